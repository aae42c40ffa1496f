/*
 * Stand-in for com.tencent.tauth.Tencent of the QQ connect SDK, which no package registry serves.
 * The QQ app that would take the shares is not here: shareToQQ and shareToQzone keep the Bundle in
 * the public static fields lastQQShare and lastQzoneShare (where a run can read them) and answer
 * the listener with onComplete({"ret":0}) on the main thread, after the call has returned.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    /** The Bundle of the last shareToQQ call. */
    public static volatile Bundle lastQQShare;
    /** The Bundle of the last shareToQzone call. */
    public static volatile Bundle lastQzoneShare;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        lastQQShare = params;
        complete(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        lastQzoneShare = params;
        complete(listener);
    }

    private static void complete(final IUiListener listener) {
        final JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }
}
