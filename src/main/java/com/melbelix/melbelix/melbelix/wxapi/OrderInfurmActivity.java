/*
 * Shows an order confirmation screen and starts payment for one order by WeChat, Alipay or the
 * user's coin balance. setlisenter fills the screen either from a JSON OrderInfo sent by the order
 * list or from separate checkout extras. Both paths set orderId, the four receiver strings,
 * hasAddress and the amount, which is kept as text in bprice and as a number in bpricedouble.
 * onClick lets each of the three payment buttons proceed only when hasAddress is true, and the
 * address screen can set it through onActivityResult. Each payment first posts the current
 * receiver fields through requestAdr, then fetches WeChat prepay data or checks the coin balance.
 */
package com.melbelix.melbelix.melbelix.wxapi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.melbelix.melbelix.gson.OrderInfo;
import com.melbelix.melbelix.login.BaseActivity;
import com.melbelix.melbelix.product.AdressActivity;
import com.melbelix.melbelix.product.MoneyPayActivity;
import com.melbelix.melbelix.utils.AlipayUtils;
import com.melbelix.melbelix.utils.GoodUtils;
import com.melbelix.melbelix.utils.Utils;
import com.melbelix.melbelix.melbelix.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class OrderInfurmActivity extends BaseActivity implements View.OnClickListener {

    TextView shop_name,name,price,num,fare,wxpay,style,total,intro,recever,phone,adress,intor1;
    ImageView smallimg;
    private IWXAPI api;
    /**
     * Static, so it outlives this instance. initView clears it, and it is filled from comment1
     * just before coin payment.
     */
    public static String comment ="";
    /**
     * Amount due as a number, compared against the coin balance in request().
     */
    double bpricedouble = 0;
    /**
     * Amount due as text, sent to WeChat, Alipay and MoneyPayActivity. The order list path stores
     * the raw sum, while the checkout path stores the value formatted by Utils.fmtMicrometerdian.
     */
    String bprice;
    int orderId;
    EditText comment1;
    /**
     * Gates all three payment buttons. It becomes true from order data, a stored address or a
     * result from the address screen.
     */
    boolean hasAddress = false;
    /**
     * Receiver fields that requestAdr uploads and AdressActivity receives. They start empty so
     * that the equals checks and the text views never see null from this initializer.
     */
    String receverStr ="",phoneStr ="",adressStr ="",postStr = "";

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.order_infrm);
        setTopTitle("订单确认");
        setlisenter();
        // The API must be created and registered with Utils.appid before wxPay calls sendReq on
        // it.
        api = WXAPIFactory.createWXAPI(this,Utils.appid);
        api.registerApp(Utils.appid);
        comment = "";
    }

    private void setlisenter() {
        findViewById(R.id.adr).setOnClickListener(this);
        findViewById(R.id.alipay).setOnClickListener(this);
        shop_name = (TextView) findViewById(R.id.shop_name);
        name = (TextView) findViewById(R.id.name);
        price = (TextView) findViewById(R.id.price);
        findViewById(R.id.goldcoinpay).setOnClickListener(this);
        num = (TextView) findViewById(R.id.num);
        comment1 = (EditText) findViewById(R.id.comment1);
        fare = (TextView) findViewById(R.id.fare);
        style = (TextView) findViewById(R.id.style);
        wxpay = (TextView) findViewById(R.id.weixinpay);
        wxpay.setOnClickListener(this);
        smallimg = (ImageView) findViewById(R.id.imgsmall);
        total = (TextView) findViewById(R.id.total);
        intro = (TextView) findViewById(R.id.intro);
        intor1 = (TextView) findViewById(R.id.intor1);
        recever = (TextView) findViewById(R.id.receiver);
        phone = (TextView) findViewById(R.id.phone);
        adress = (TextView) findViewById(R.id.adress);
        //按订单配置详情配置
        Intent intent = getIntent();
        // Selects the fill path. When the extra is missing it defaults to false, which means the
        // checkout path.
        boolean is = intent.getBooleanExtra("fromOrderList",false);
        if (is) {//如果从订单列表界面进入
            String orde = intent.getStringExtra("order");
            Gson gson = new Gson();
            OrderInfo oinfo = gson.fromJson(orde, OrderInfo.class);
            shop_name.setText(oinfo.getStoreName());
            price.setText(oinfo.getNewPrice() + "");
            name.setText(oinfo.getGoodName());
            num.setText(oinfo.getAcount() + "");
            recever.setText(oinfo.getReceiverMan());
            phone.setText(oinfo.getReceiverPhone());
            loadimg(oinfo.getImageUrl());
            adress.setText(oinfo.getReceiverAdress());
            postStr = oinfo.getReceiverPost();
            adressStr = oinfo.getReceiverAdress();
            receverStr = oinfo.getReceiverMan();
            phoneStr = oinfo.getReceiverPhone();
            // Only post code and address are tested for null. When either is missing,
            // getLocalAdress replaces all four receiver strings, including the receiver and phone
            // just read from the order.
            if (postStr != null && adressStr != null) {//如果存在有收货地址则无需收货地址设置
                hasAddress = true;
            } else {
                getLocalAdress();
            }
            style.setText(oinfo.getColor()+"  "+oinfo.getSize());
            fare.setText(oinfo.getPostPrice() + "");
            orderId = oinfo.getOrderId();
            // The total is unit price times count plus postage. For example, price 50, count 2 and
            // postage 10 give 110 in intor1, total, bprice and bpricedouble.
            intro.setText("¥" + (oinfo.getNewPrice() * oinfo.getAcount()) + "+" + oinfo.getPostPrice() + "运费");
            intor1.setText("需付" + Utils.fmtMicrometerdian(oinfo.getNewPrice() * oinfo.getAcount() + oinfo.getPostPrice()));
            total.setText(Utils.fmtMicrometerdian(oinfo.getNewPrice() * oinfo.getAcount() + oinfo.getPostPrice()) + "");
            bprice = (oinfo.getNewPrice() * oinfo.getAcount() + oinfo.getPostPrice())+"";
            bpricedouble = oinfo.getNewPrice() * oinfo.getAcount() + oinfo.getPostPrice();
        }else {//结算界面进入
            //获取当前的地址信息展示在上面
            getLocalAdress();
            String colorin = intent.getStringExtra("color");
            String stylein = intent.getStringExtra("style");
            String farein = intent.getStringExtra("fare");
            loadimg(GoodUtils.smallPath);
            String nameg = intent.getStringExtra("name");
            String num1 = intent.getStringExtra("num");
            String shopname = intent.getStringExtra("storeStr");
            String priceg = intent.getStringExtra("price");
            // -1 marks a checkout that arrived without an orderId extra.
            orderId = intent.getIntExtra("orderId", -1);
            Integer.parseInt(num1);
            shop_name.setText(shopname);
            price.setText(priceg);
            name.setText(nameg);
            num.setText(num1);
            double f = 0;
            // The text "无邮费" means no postage and counts as 0. Any other fare text must parse as a
            // number, or Double.valueOf throws.
            if (farein.equals("无邮费")) f = 0;
            else
                f = Double.valueOf(farein);
            // The price extra is added to postage as given and is not multiplied by num. For
            // example, price "99.5" and fare "10" give 109.5.
            String aprice = "¥" + Utils.fmtMicrometerdian(Double.valueOf(priceg) + f);
            bprice = Utils.fmtMicrometerdian(Double.valueOf(priceg) + f) + "";
            bpricedouble = Double.valueOf(priceg) + f;
            style.setText(colorin + "  " + stylein);
            fare.setText(farein);
            total.setText(aprice);
            intro.setText("¥" + Double.valueOf(priceg) + "+" + f + "运费");
            intor1.setText("需付"+bprice);
        }
        // This runs after either path, so the views show whichever source last set the strings:
        // the order itself, the stored preferences or the empty defaults.
        recever.setText(receverStr);
        phone.setText(phoneStr);
        adress.setText(adressStr);
    }

    /**
     * 从私有文件获取存储的信息
     */
    private void getLocalAdress() {
        // Reads the address saved in the private "adress" preferences file. Each missing key
        // yields "".
        SharedPreferences sharedPreferences = getSharedPreferences("adress",MODE_PRIVATE);
        phoneStr = sharedPreferences.getString("phone","");
        adressStr = sharedPreferences.getString("adr","");
        postStr = sharedPreferences.getString("post","");
        receverStr = sharedPreferences.getString("receiver","");
        // Only the address string decides hasAddress. Phone, receiver and post may still be empty.
        if (!adressStr.equals("")) {
            hasAddress = true;
        } else {
            hasAddress = false;
        }
    }

    /**
     * Loads the image at the given URL into smallimg with disk caching, EXIF orientation and a 100
     * ms fade-in. RGB_565 halves the bitmap memory compared with ARGB_8888.
     */
    private void loadimg(String imgg) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)//设置最低配置
                .displayer(new FadeInBitmapDisplayer(100))
                .build();
        ImageLoader.getInstance().displayImage(imgg, smallimg, options, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.adr: {
                // Sends the current receiver fields so the address screen can prefill them.
                // Request code 0 is matched in onActivityResult.
                Intent intent = new Intent(this, AdressActivity.class);
                intent.putExtra("orderId",orderId);
                intent.putExtra("person", receverStr);
                intent.putExtra("phone", phoneStr);
                intent.putExtra("adress", adressStr);
                intent.putExtra("post",postStr);
                startActivityForResult(intent, 0);
            }
            break;
            case R.id.weixinpay:
                if (hasAddress){
                    // Both calls are asynchronous and start together, so the address upload is not
                    // awaited before the prepay request.
                    requestAdr();
                    wxOrderPay();
                }
                else Toast.makeText(this,"请输入收货地址",Toast.LENGTH_SHORT).show();
                break;
            case R.id.alipay:
                if (hasAddress) {
                    requestAdr();
                    // The goods name is passed twice, and bprice is passed as the amount.
                    AlipayUtils.pay(this,name.getText().toString(),name.getText().toString(),bprice,orderId);
                }
                else Toast.makeText(this,"请输入收货地址",Toast.LENGTH_SHORT).show();
                break;
            case R.id.goldcoinpay:
                //判断地址信息是否完整
                if(hasAddress) {
                    requestAdr();//上传地址信息
                    // The note is captured here so that it is set before request() opens
                    // MoneyPayActivity.
                    comment = comment1.getText().toString();
                    request();//校验赚币余额后进入赚币支付
                }
                else Toast.makeText(this, "请输入收货地址",Toast.LENGTH_SHORT).show();
            default:
                break;
        }
    }

    /**
     * 利用RequestParams请求微信支付的预支付参数,之后调用WxPay去执行支付操作
     */
    private void wxOrderPay() {
        // Posts the amount, user token, goods name and order id to get WeChat prepay parameters.
        RequestParams params = new RequestParams("https://www.shop.example/api/pay/wxPay");
        params.addParameter("price",bprice);
        params.addParameter("token",Utils.MyToken);
        params.addParameter("goodName",name.getText().toString());
        params.addParameter("orderId",orderId);
        x.http().request(HttpMethod.POST, params, new org.xutils.common.Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // The record is read before success is checked. optJSONObject yields null when
                    // it is missing, and wxPay then does nothing.
                    JSONObject json = result.optJSONObject("record");//获取返回结果
                    if (result.getBoolean("success")){
                        wxPay(json);//执行微信支付
                    }else {
                        Toast.makeText(OrderInfurmActivity.this,result.getString("msg"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A missing or mistyped success field gives the same toast as a network
                    // failure.
                    onError(e, true);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(OrderInfurmActivity.this,"网络连接失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 from request 0 updates the address. Any other result leaves the
        // fields and hasAddress unchanged.
        if (requestCode == 0 && resultCode == 1) {//设置收货地址更新
            recever.setText(data.getStringExtra("person"));
            phone.setText(data.getStringExtra("phone"));
            adress.setText(data.getStringExtra("adress"));
            receverStr = data.getStringExtra("person");
            postStr = data.getStringExtra("post");
            phoneStr = data.getStringExtra("phone");
            adressStr = data.getStringExtra("adress");
            hasAddress = true;
        }
    }

    /**
     * 微信支付操作
     *
     * @param json  服务器返回的预支付结果
     */
    private void wxPay(JSONObject json) {
        try {
            // Nothing is sent when the record is null or carries a retcode key. Any missing field
            // below throws and is only logged.
            if(null != json && !json.has("retcode") ){
                PayReq req = new PayReq();
                req.appId			= json.getString("appid");
                req.partnerId		= json.getString("partnerid");
                req.prepayId		= json.getString("prepayid");
                req.nonceStr		= json.getString("noncestr");
                req.timeStamp		= json.getString("timestamp");
                req.packageValue	= json.getString("package");
                req.sign			= json.getString("sign");
                // 在支付之前，如果应用没有注册到IWXMSG，则先调用IWXMSG.registerApp将应用注册到微信
                api.sendReq(req);
                api.handleIntent(getIntent(), new WXPayHandlerBack());
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * 校验当前用户的赚币是否足够
     */
    private void request() {
        // Fetches the user's coin balance before coin payment is allowed.
        RequestParams params = new RequestParams("https://www.shop.example/ms/api/my/myGold");
        params.addParameter("token",Utils.MyToken);
        x.http().request(HttpMethod.POST, params, new org.xutils.common.Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // The balance is stored in the shared Utils.KtxZb. For example, a balance of
                    // 80 against 109.5 shows the shortage toast, while 120 opens MoneyPayActivity
                    // with bprice and orderId.
                    Utils.KtxZb = result.getJSONObject("record").getJSONObject("data").getDouble("ktxPrice");
                    if (Utils.KtxZb < bpricedouble ) Toast.makeText(OrderInfurmActivity.this,"当前赚币不足!",Toast.LENGTH_SHORT).show();
                    else {//购买的商品价格不大于可提现价格,进入确认支付页面
                        Intent intent = new Intent(OrderInfurmActivity.this, MoneyPayActivity.class);
                        intent.putExtra("money",bprice);
                        intent.putExtra("orderId",orderId);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    // An unexpected response shape is only logged, and the user sees no message.
                    e.printStackTrace();
                }
            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(OrderInfurmActivity.this,"网络连接失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Uploads the current receiver fields together with the order id and user token.
     */
    private void requestAdr() {
        RequestParams params = new RequestParams("https://www.shop.example/ms/api/my/saveAdress");
        params.addParameter("token",Utils.MyToken);
        params.addParameter("adress",adressStr);
        params.addParameter("phone",phoneStr);
        params.addParameter("name",receverStr);
        params.addParameter("post",postStr);
        params.addParameter("orderId",orderId);
        x.http().request(HttpMethod.POST, params, new org.xutils.common.Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    boolean is = result.getBoolean("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
