/*
 * Stand-in for com.tencent.mm.sdk.openapi.WXAPIFactory of the old WeChat SDK, which no package
 * registry serves. The WeChat app that would take the requests is not here, so:
 * - sendReq keeps the request in the public static field lastReq (where a run can read it),
 *   marks it as pending on that IWXAPI, and returns true;
 * - handleIntent answers the pending request of that IWXAPI through the handler's onResp, on the
 *   main thread after handleIntent has returned: a share (SendMessageToWX.Req) with errCode 0, a
 *   payment (PayReq) always unpaid, errCode -2 (the user cancelled). With nothing pending it
 *   returns false and calls nothing.
 * registerApp returns true.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    /** The last request any IWXAPI sent. */
    public static volatile BaseReq lastReq;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api();
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api();
    }

    private static final class Api implements IWXAPI {

        private BaseReq pending;

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public synchronized boolean sendReq(BaseReq req) {
            lastReq = req;
            pending = req;
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, final IWXAPIEventHandler handler) {
            final BaseReq req;
            synchronized (this) {
                req = pending;
                pending = null;
            }
            if (req == null) {
                return false;
            }
            final BaseResp resp = new BaseResp();
            if (req instanceof PayReq) {
                resp.errCode = -2;
                resp.errStr = "支付未完成";
            } else {
                resp.errCode = 0;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    handler.onResp(resp);
                }
            });
            return true;
        }
    }
}
