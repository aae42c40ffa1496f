/*
 * Handles the WeChat API callback for a payment response and prints its error string and an
 * outcome line. An errCode of 0 takes the success branch, and incoming requests are ignored.
 */
package com.melbelix.melbelix.melbelix.wxapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXPayHandlerBack implements IWXAPIEventHandler {

    @Override
    public void onReq(BaseReq baseReq) {
    }

    /**
     * 打印微信支付的返回结果
     */
    @Override
    public void onResp(BaseResp baseResp) {
        System.out.println("errCode="+baseResp.errStr);
        if (baseResp.errCode == 0) {
            System.out.println("微信支付成功,向服务器提交订单");
        } else {
            System.out.println("微信支付成功,向服务器提交订单shibai");
        }
    }
}
