/*
 * Stand-in for com.alipay.sdk.app.PayTask of the Alipay SDK, which no package registry serves.
 * The Alipay app and its billing service are not here, so payV2 always answers unpaid:
 * resultStatus "6001", memo "支付未完成", result "".
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "支付未完成");
        result.put("result", "");
        return result;
    }
}
