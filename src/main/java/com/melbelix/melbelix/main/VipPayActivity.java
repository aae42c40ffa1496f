/*
 * Pays a fee through WeChat from this screen. initView registers the app with the WeChat API and
 * shows an image from the "content" extra. Tapping pay calls wxVipPay, which posts the user token
 * and, on success, passes the returned record to wxPay. wxPay builds and sends a PayReq. The
 * WeChat result comes back through onResp, because the activity implements IWXAPIEventHandler.
 */
package com.melbelix.melbelix.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.melbelix.melbelix.login.BaseActivity;
import com.melbelix.melbelix.utils.Adress;
import com.melbelix.melbelix.utils.Utils;
import com.melbelix.melbelix.melbelix.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 成为赚客: 微信支付开通赚客
 */
public class VipPayActivity extends BaseActivity implements IWXAPIEventHandler {
    ImageView img;
    TextView pay;
    private IWXAPI api;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_vip_pay);
        setTopTitle("赚客支付");
        api = WXAPIFactory.createWXAPI(this, Utils.appid);
        // The app is registered under the same appid before any request is sent.
        api.registerApp(Utils.appid);
        img = (ImageView) findViewById(R.id.img);
        pay = (TextView) findViewById(R.id.pay);
        Utils.setImageHeightByWidth(this, img, 3, 2);
        String content = getIntent().getStringExtra("content");
        ImageLoader.getInstance().displayImage(content, img, options, null);
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wxVipPay();
            }
        });
    }

    /**
     * 请求微信支付的预支付参数,之后调用wxPay去执行支付操作
     */
    private void wxVipPay() {
        RequestParams params = new RequestParams(Adress.WXVipPay);
        params.addParameter("token", Utils.MyToken);
        // xUtils parses the response into a JSONObject before onSuccess runs.
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // optJSONObject returns null when record is missing, so this line cannot
                    // throw; wxPay then sends nothing.
                    JSONObject json = result.optJSONObject("record");
                    if (result.getBoolean("success")) {
                        wxPay(json);
                    } else {
                        Toast.makeText(VipPayActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A missing success or msg key gives the same toast as a network failure.
                    onError(e, true);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(VipPayActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 微信支付操作
     *
     * @param json 服务器返回的预支付结果
     */
    private void wxPay(JSONObject json) {
        try {
            // A null record, or one carrying retcode, sends no request and shows no message.
            if (null != json && !json.has("retcode")) {
                PayReq req = new PayReq();
                // All seven keys are required. getString throws on a missing one, and that error
                // is only printed, so the user sees no message.
                req.appId = json.getString("appid");
                req.partnerId = json.getString("partnerid");
                req.prepayId = json.getString("prepayid");
                req.nonceStr = json.getString("noncestr");
                req.timeStamp = json.getString("timestamp");
                req.packageValue = json.getString("package");
                req.sign = json.getString("sign");
                api.sendReq(req);
                // The activity's launch intent is passed to the API with this activity as handler.
                // onReq or onResp run only if that intent carries a WeChat message.
                api.handleIntent(getIntent(), this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // errCode 0 means success. Any other value, including a user cancel, shows the failure
        // toast.
        if (baseResp.errCode == 0) {
            Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
        }
    }
}
