/*
 * Holds app-wide session state in static fields (login token, location text, withdrawable coins,
 * an avatar flag, app ids) and small helpers around it. The helpers gate screens behind login,
 * validate phone numbers, read the saved user id, format amounts, size views from the screen
 * width, turn bitmaps into PNG bytes, open the SMS app, copy to the clipboard, and show one shared
 * login progress dialog. Every member is static, so all screens see the same values.
 */
package com.melbelix.melbelix.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.melbelix.melbelix.login.LoginActivity;

import org.xutils.common.Callback;

import java.io.ByteArrayOutputStream;
import java.util.Locale;
import java.util.regex.Pattern;

public class Utils {

    /** 登录后的token,未登录时为"" */
    public static String MyToken = "";
    /** 定位得到的地址,没有定位时为"" */
    public static String MyPos = "";
    /** 可提现赚币 */
    public static double KtxZb;
    /** 头像已重新上传 */
    public static boolean newhead;
    /** 微信开放平台 appid */
    public static String appid = "wx0000000000000000";
    /** QQ互联 appid */
    public static String QQappid = "100000000";

    /**
     * Eleven digits, a 1 then 3-9: "13800000001" matches, while "1380000000" (ten digits) and
     * "12000000000" (second digit 2) do not.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * One dialog for the whole app; loginDialog replaces it and dissDialog clears it.
     */
    private static ProgressDialog dialog;

    /**
     * 验证是否登录,未登录时跳转到登录界面
     */
    public static boolean yanZhengLogin(Context context) {
        if (MyToken.equals("")) {
            Intent intent = new Intent(context, LoginActivity.class);
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            // Returns false after the login screen has been started, so the caller stops what it
            // was about to do.
            return false;
        }
        return true;
    }

    /**
     * 是否为手机号(11位)
     */
    public static boolean isPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    /**
     * 登录时保存的用户id
     */
    public static int getUserId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        // 0 when no id has been saved yet.
        return prefs.getInt("userId", 0);
    }

    /**
     * 保留两位小数,不分组
     */
    public static String fmtMicrometerdian(double value) {
        // Locale.US forces a dot as the separator on any device; 88.5 becomes "88.50" and 2.005 is
        // rounded to two places.
        return String.format(Locale.US, "%.2f", value);
    }

    /**
     * 屏幕宽度(px)
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 按宽高比 w:h 设置控件高度(宽度未测量时按屏幕宽度)
     */
    public static void setImageHeightByWidth(Context context, View view, int w, int h) {
        // Before layout getWidth() is 0, so the screen width is used instead.
        int width = view.getWidth() > 0 ? view.getWidth() : getScreenWidth(context);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        }
        // Integer arithmetic truncates: width 1080 at 16:9 gives 1080 * 9 / 16 = 607; w of 0
        // throws ArithmeticException.
        params.height = width * h / w;
        view.setLayoutParams(params);
    }

    /**
     * 设置控件宽度为屏幕宽度的 h/w
     */
    public static void setImageWidth(Context context, View view, int w, int h) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Screen width 1080 with w 3 and h 1 gives 360.
        params.width = getScreenWidth(context) * h / w;
        view.setLayoutParams(params);
    }

    /**
     * Bitmap 转 PNG 字节
     */
    public static byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * 调用系统短信发送内容
     */
    public static void sendSmsWithBody(Context context, String number, String body) {
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
        // "sms_body" is the extra the messaging app reads to prefill the text.
        sendIntent.putExtra("sms_body", body);
        context.startActivity(sendIntent);
    }

    /**
     * 复制到剪贴板
     */
    public static void addToClickBoard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * 登录等待框,取消时取消请求
     */
    public static void loginDialog(Context context, final Callback.Cancelable cancelable) {
        // Any earlier dialog is dismissed before a new one is stored, so only one can be showing.
        dissDialog();
        dialog = new ProgressDialog(context);
        dialog.setMessage("正在登录...");
        // A touch outside does not cancel, but Back still does, and that cancels the request too.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (cancelable != null) {
                    cancelable.cancel();
                }
            }
        });
        dialog.show();
    }

    /**
     * Does nothing when no dialog is stored, so it can be called more than once.
     */
    public static void dissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
