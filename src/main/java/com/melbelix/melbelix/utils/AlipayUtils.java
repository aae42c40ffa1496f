/*
 * Pays an order with Alipay in two steps. pay POSTs the order fields and token to Adress.RSA; on
 * success it reads record.orderInfo and hands it to payV2, which runs the SDK's PayTask on a new
 * thread and reports through a toast on the UI thread. A refusal from the server shows its "msg",
 * and a transport error or malformed reply shows a connection-failure toast. Nothing is returned
 * to the caller; every outcome is visible only as a toast.
 */
package com.melbelix.melbelix.utils;

import android.app.Activity;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.Map;

/**
 * 支付宝支付:向服务器获取签名后的订单信息,再调起支付宝
 */
public class AlipayUtils {

    /**
     * @param activity 当前界面
     * @param subject  商品名称
     * @param body     商品描述
     * @param price    支付金额
     * @param orderId  订单id
     */
    public static void pay(final Activity activity, String subject, String body, String price, int orderId) {
        RequestParams params = new RequestParams(Adress.RSA);
        params.addParameter("token", Utils.MyToken);
        params.addParameter("orderId", orderId);
        params.addParameter("price", price);
        params.addParameter("subject", subject);
        params.addParameter("body", body);
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    if (result.getBoolean("success")) {
                        // Throws JSONException when "record" or "orderInfo" is missing, which goes
                        // to the catch below.
                        String orderInfo = result.getJSONObject("record").getString("orderInfo");
                        payV2(activity, orderInfo);
                    } else {
                        Toast.makeText(activity, result.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Calling the callback's own onError makes a malformed reply show the same
                    // toast as a failed connection.
                    onError(e, true);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(activity, "网络连接失败", Toast.LENGTH_SHORT).show();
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
     * 支付宝支付需在子线程中调用,结果在主线程提示
     */
    private static void payV2(final Activity activity, final String orderInfo) {
        // PayTask.payV2 blocks until the user finishes in the Alipay UI, so it runs off the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                // true asks the SDK to show its own loading indicator while it works.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                // Only the status string "9000" counts as paid; any other value, or a missing key
                // (null), shows the failure toast.
                final boolean paid = "9000".equals(result.get("resultStatus"));
                // Toasts have to be shown from the UI thread, hence the hop back.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, paid ? "支付成功" : "支付失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }
}
