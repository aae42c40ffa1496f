/*
 * Stand-in for com.tencent.connect.share.QQShare of the QQ connect SDK, which no package registry
 * serves: the Bundle keys and type of a QQ share. The values are the literal keys the app's
 * BaseActivity puts in the same Bundle ("req_type" 1, "title", "summary", "targetUrl",
 * "imageUrl", "appName").
 */
package com.tencent.connect.share;

public class QQShare {

    public static final String SHARE_TO_QQ_KEY_TYPE = "req_type";
    public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;
    public static final String SHARE_TO_QQ_TITLE = "title";
    public static final String SHARE_TO_QQ_SUMMARY = "summary";
    public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
    public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";
    public static final String SHARE_TO_QQ_APP_NAME = "appName";

    private QQShare() {
    }
}
