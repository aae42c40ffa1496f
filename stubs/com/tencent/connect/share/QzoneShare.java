/*
 * Stand-in for com.tencent.connect.share.QzoneShare of the QQ connect SDK, which no package
 * registry serves: the Bundle keys and type of a Qzone share. The values are the literal keys the
 * app's BaseActivity puts in the same Bundle ("req_type" 1, "title", "summary", "targetUrl", and
 * "imageUrl" holding a list of image URLs).
 */
package com.tencent.connect.share;

public class QzoneShare {

    public static final String SHARE_TO_QZONE_KEY_TYPE = "req_type";
    public static final int SHARE_TO_QZONE_TYPE_IMAGE_TEXT = 1;
    public static final String SHARE_TO_QQ_TITLE = "title";
    public static final String SHARE_TO_QQ_SUMMARY = "summary";
    public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
    public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";

    private QzoneShare() {
    }
}
