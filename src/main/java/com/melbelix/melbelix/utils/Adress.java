package com.melbelix.melbelix.utils;

public class Adress {

    /*登录,注册,发送验证码,修改密码，修改昵称，密码，保存头像,我的收入,我的积分,我的朋友,，激活VIP,修改用户信息，增加收货地址,提现
    * 验证支付密码，是否存在邀请码，提交建议，分享得积分，查询邀请码是否存在
    * */

    public static final String Register = "http://www.shop-api.example/ms/api/checkPhone";

    public static final String RegisterCode = "http://www.shop-api.example/ms/api/getCode";

    public static final String RegisterPass = "http://www.shop-api.example/ms/api/setPsAndName";

    public static final String RegisterCommit = "http://www.shop-api.example/ms/api/setPsAndName";

    public static final String Login = "http://www.shop-api.example/ms/api/firstLogin";

    public static final String PasswordForget = "http://www.shop-api.example/ms/api/updatePsw";


    public static final String Icon = "http://www.shop-api.example/ms/api/my/saveHead";


    public static final String ALLZhanBi = "http://www.shop-api.example/ms/api/my/myGold";

    public static final String ShouRu = "http://www.shop-api.example/ms/api/my/getCoinLog";

    public static final String Friends = "http://www.shop-api.example/ms/api/my/myFriend";

    public static final String VIP  = "http://www.shop-api.example/ms/api/my/beVip";

    public static final String UpdateMy = "http://www.shop-api.example/ms/api/my/updateMy";

    public static final String Adress = "http://www.shop-api.example/ms/api/my/saveAdress";

    public static final String TiXian  = "http://www.shop-api.example/ms/api/my/getWithDraw";

    public static final String YanZPwd = "http://www.shop-api.example/ms/api/my/checkPwd";

    public static final String YaoQingCode = "http://www.shop-api.example/ms/api/my/checkCode";

    public static final String Sugesstion = "http://www.shop-api.example/ms/api/my/takeSugget";

    public static final String ShareFriend = "http://www.shop-api.example/ms/api/my/shareFriend";


//    客服电话
    public static final String KFphone = "http://www.shop-api.example/ms/api/parameter/getKhPhone";

//    banner(主界面标签，中间标签)
    public static final String MainImage = "http://www.shop-api.example/ms/api/adert/getAdert";
//   商品分类
    public static final String MainVarity = "http://www.shop-api.example/ms/api/goods/getGoodsType";

//     赚钱攻略
    public static final String PlateMessage = "http://www.shop-api.example/ms/api/strategy/getStrategy";

//    我的收藏(删除)(插入)
    public static final String MyCollection = "http://www.shop-api.example/ms/api/collection/getList";

    public static final String Delete = "http://www.shop-api.example/ms/api/collection/delete";

    public static final String CollectInsert = "http://www.shop-api.example/ms/api/collection/save";

//    服饰鞋包一级分类
    public static final String FirstVarity = "http://www.shop-api.example/ms/api/goods/getFirstType";

//    服饰鞋包二级分类
    public static final String SecondVarity = "http://www.shop-api.example/ms/api/goods/getSecendType";

//    详单商品详情
    public static final String XianDanDetail = "http://www.shop-api.example/ms/api/goods/getColorAndSize";

//    商品信息
    public static final String GoodInfo = "http://www.shop-api.example/ms/api/goods/getGoodsList";

//    评论(存储客户评论)(商品客户评论信息)
    public static final String AddComment = "http://www.shop-api.example/ms/api/goods/saveComent";

    public static final String CommentShop = "http://www.shop-api.example/ms/api/goods/getComent";

//    添加至购物车
    public static final String AddCar = "http://www.shop-api.example/ms/api/order/saveOrder";

//    删除购物车订单
    public static final String DelCar = "http://www.shop-api.example/ms/api/order/deleteOrder";

//    获取付款确认订单商品信息
    public static final String GetOrderINFO = "http://www.shop-api.example/ms/api/order/getOrderInfo";

//    支付宝RSA
    public static final String RSA = "http://www.shop-api.example/ms/api/pay/ali/getRSA";

    //	微信支付
    public static final String WXPay = "http://www.shop-api.example/api/pay/wxPay";

//    卓币支付
    public static final String ZBPay = "http://www.shop-api.example/ms/api/pay/zbPay";

//    绑定银行卡
    public static final String BindPay = "http://www.shop-api.example/ms/api/my/bunldCard";

//    获取所有订单
    public static final String OrderInfo = "http://www.shop-api.example/ms/api/order/getAllOrder";

//    微信支付VIP
    public static final String WXVipPay = "http://www.shop-api.example/api/pay/wxPayVip";

//    商品收藏
    public static final String ShopStore = "http://www.shop-api.example/ms/api/goods/getStore";

//    为你优选
    public static final String GreatGoods = "http://www.shop-api.example/ms/api/goods/getYPTJ";

//    主题优品
    public static final String ThemeGoods = "http://www.shop-api.example/ms/api/goods/getZTYP";

//    热销优品
    public static final String HotGoods = "http://www.shop-api.example/ms/api/goods/getZRYP";

//    无品牌搜索
    public static final String NoVaritySearch = "http://www.shop-api.example/ms/api/goods/findGoodByGoodsName";

//    附近商家
    public static final String FuJinGoods = "http://www.shop-api.example/ms/api/goods/getFujinGoods";

//    确认收货
    public static final String WaitReceive = "http://www.shop-api.example/ms/api/order/sureReceiv";

//   支付成功
    public static final String PaySuccess = "http://www.shop-api.example/ms/api/order/successPay";

//    获取邀请码
    public static final String InviteInfo = "http://www.shop-api.example/ms/api/adert/getAdert";


}
