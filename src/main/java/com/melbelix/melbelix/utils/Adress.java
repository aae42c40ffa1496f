/*
 * Keeps the server endpoint URLs as string constants for callers to pass to xUtils RequestParams.
 * ShopListActivity, for example, posts to ThemeGoods and InviteInfo. InviteInfo holds the same URL
 * as MainImage, and ShopListActivity sends type and num to it to get its header banner.
 */
package com.melbelix.melbelix.utils;

/**
 * Every field is a static final String initialised with a literal, so each value is compiled into
 * the classes that read it, and changing a URL needs those classes rebuilt.
 */
public class Adress {

    /*登录,注册,发送验证码,修改密码，修改昵称，密码，保存头像,我的收入,我的积分,我的朋友,，激活VIP,修改用户信息，增加收货地址,提现
    * 验证支付密码，是否存在邀请码，提交建议，分享得积分，查询邀请码是否存在
    * */

    public static final String Register = "https://www.shop-api.example/ms/api/checkPhone";

    /**
     * Register, RegisterCode and the password endpoints all sit directly under the api path, while
     * the account endpoints from Icon onward sit under its my subpath.
     */
    public static final String RegisterCode = "https://www.shop-api.example/ms/api/getCode";

    /**
     * RegisterPass and RegisterCommit hold the identical URL, so either name reaches the same
     * endpoint.
     */
    public static final String RegisterPass = "https://www.shop-api.example/ms/api/setPsAndName";

    public static final String RegisterCommit = "https://www.shop-api.example/ms/api/setPsAndName";

    public static final String Login = "https://www.shop-api.example/ms/api/firstLogin";

    public static final String PasswordForget = "https://www.shop-api.example/ms/api/updatePsw";


    public static final String Icon = "https://www.shop-api.example/ms/api/my/saveHead";


    /**
     * ALLZhanBi and ShouRu are separate my endpoints, myGold and getCoinLog.
     */
    public static final String ALLZhanBi = "https://www.shop-api.example/ms/api/my/myGold";

    public static final String ShouRu = "https://www.shop-api.example/ms/api/my/getCoinLog";

    public static final String Friends = "https://www.shop-api.example/ms/api/my/myFriend";

    public static final String VIP  = "https://www.shop-api.example/ms/api/my/beVip";

    public static final String UpdateMy = "https://www.shop-api.example/ms/api/my/updateMy";

    /**
     * This field has the same name as its class, so other code reads it as Adress.Adress.
     */
    public static final String Adress = "https://www.shop-api.example/ms/api/my/saveAdress";

    public static final String TiXian  = "https://www.shop-api.example/ms/api/my/getWithDraw";

    public static final String YanZPwd = "https://www.shop-api.example/ms/api/my/checkPwd";

    public static final String YaoQingCode = "https://www.shop-api.example/ms/api/my/checkCode";

    public static final String Sugesstion = "https://www.shop-api.example/ms/api/my/takeSugget";

    public static final String ShareFriend = "https://www.shop-api.example/ms/api/my/shareFriend";


//    客服电话
    public static final String KFphone = "https://www.shop-api.example/ms/api/parameter/getKhPhone";

//    banner(主界面标签，中间标签)
    public static final String MainImage = "https://www.shop-api.example/ms/api/adert/getAdert";
//   商品分类
    public static final String MainVarity = "https://www.shop-api.example/ms/api/goods/getGoodsType";

//     赚钱攻略
    public static final String PlateMessage = "https://www.shop-api.example/ms/api/strategy/getStrategy";

//    我的收藏(删除)(插入)
    public static final String MyCollection = "https://www.shop-api.example/ms/api/collection/getList";

    /**
     * Delete, CollectInsert and MyCollection all use the collection path, so Delete acts on
     * collection entries and not on goods or orders.
     */
    public static final String Delete = "https://www.shop-api.example/ms/api/collection/delete";

    public static final String CollectInsert = "https://www.shop-api.example/ms/api/collection/save";

//    服饰鞋包一级分类
    public static final String FirstVarity = "https://www.shop-api.example/ms/api/goods/getFirstType";

//    服饰鞋包二级分类
    public static final String SecondVarity = "https://www.shop-api.example/ms/api/goods/getSecendType";

//    详单商品详情
    public static final String XianDanDetail = "https://www.shop-api.example/ms/api/goods/getColorAndSize";

//    商品信息
    public static final String GoodInfo = "https://www.shop-api.example/ms/api/goods/getGoodsList";

//    评论(存储客户评论)(商品客户评论信息)
    public static final String AddComment = "https://www.shop-api.example/ms/api/goods/saveComent";

    /**
     * CommentShop reads comments from the same goods path that AddComment saves them to.
     */
    public static final String CommentShop = "https://www.shop-api.example/ms/api/goods/getComent";

//    添加至购物车
    public static final String AddCar = "https://www.shop-api.example/ms/api/order/saveOrder";

//    删除购物车订单
    public static final String DelCar = "https://www.shop-api.example/ms/api/order/deleteOrder";

//    获取付款确认订单商品信息
    public static final String GetOrderINFO = "https://www.shop-api.example/ms/api/order/getOrderInfo";

//    支付宝RSA
    public static final String RSA = "https://www.shop-api.example/ms/api/pay/ali/getRSA";

    //	微信支付
    public static final String WXPay = "https://www.shop-api.example/api/pay/wxPay";

//    卓币支付
    public static final String ZBPay = "https://www.shop-api.example/ms/api/pay/zbPay";

//    绑定银行卡
    public static final String BindPay = "https://www.shop-api.example/ms/api/my/bunldCard";

//    获取所有订单
    public static final String OrderInfo = "https://www.shop-api.example/ms/api/order/getAllOrder";

//    微信支付VIP
    public static final String WXVipPay = "https://www.shop-api.example/api/pay/wxPayVip";

//    商品收藏
    public static final String ShopStore = "https://www.shop-api.example/ms/api/goods/getStore";

//    为你优选
    public static final String GreatGoods = "https://www.shop-api.example/ms/api/goods/getYPTJ";

//    主题优品
    public static final String ThemeGoods = "https://www.shop-api.example/ms/api/goods/getZTYP";

//    热销优品
    public static final String HotGoods = "https://www.shop-api.example/ms/api/goods/getZRYP";

//    无品牌搜索
    public static final String NoVaritySearch = "https://www.shop-api.example/ms/api/goods/findGoodByGoodsName";

//    附近商家
    public static final String FuJinGoods = "https://www.shop-api.example/ms/api/goods/getFujinGoods";

//    确认收货
    public static final String WaitReceive = "https://www.shop-api.example/ms/api/order/sureReceiv";

//   支付成功
    public static final String PaySuccess = "https://www.shop-api.example/ms/api/order/successPay";

//    获取邀请码
    public static final String InviteInfo = "https://www.shop-api.example/ms/api/adert/getAdert";


}
