/*
 * Shows a help screen with an image and a call button, and fetches both the image URL and the
 * phone number from the server. initView injects the views, sizes the image, then starts both POST
 * requests without waiting for either reply. phone starts as "" and is set only on requestPhone's
 * success path, so a tap before that reply dials "tel:" with no number. The call starts only if
 * CALL_PHONE is already granted; otherwise the tap does nothing and no permission is requested.
 */
package com.melbelix.melbelix.myinfo;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.melbelix.melbelix.login.BaseActivity;
import com.melbelix.melbelix.utils.Utils;
import com.melbelix.melbelix.melbelix.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HelpActivity extends BaseActivity {
    @InjectView(R.id.erwei)
    ImageView erwei;
    @InjectView(R.id.comit_login)
    TextView comitLogin;
    ImageView img;
    /**
     * Read by the click listener each time it fires, so it always holds the latest number from the
     * server.
     */
    String phone = "";

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_help);
        ButterKnife.inject(this);
        setTopTitle("帮助");
        // img is the same view as the injected erwei (both use R.id.erwei), so the sizing here
        // applies to the view that getErWei later loads into.
        img = (ImageView) findViewById(R.id.erwei);
        Utils.setImageWidth(this, img, 2, 1);
        Utils.setImageHeightByWidth(this, img, 2, 1);

        requestPhone();
        getErWei();
        comitLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //激活系统拨号组件
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                //拨号：激活系统的拨号组件
                if (ActivityCompat.checkSelfPermission(HelpActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(intent);
                }
            }
        });
    }

    private void requestPhone() {
        RequestParams params = new RequestParams("https://www.app-server.example/ms/api/parameter/getKhPhone");
        // With a JSONObject result type, xUtils parses the body before onSuccess, so no manual
        // JSON parsing is needed here.
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    boolean is = result.getBoolean("success");
                    if (is) {
                        // record holds the number as a string; it replaces phone and is added to
                        // the button label.
                        phone = result.getString("record");
                        comitLogin.setText("一键呼叫客服" + phone);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On failure phone stays "" and the label keeps its layout text.
                System.out.println("呼叫客服结果=" + ex.toString());
                Toast.makeText(HelpActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void getErWei() {
        RequestParams params = new RequestParams("https://www.app-server.example/ms/api/adert/getAdert");
        // These values are sent as they are; only the first entry of the returned imageList is
        // used below.
        params.addParameter("type", 4);
        params.addParameter("num", 1);
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    boolean is = result.getBoolean("success");
                    if (is) {
                        JSONObject record = result.getJSONObject("record");
                        JSONArray array = record.getJSONArray("imageList");
                        int len = array.length();
                        // An empty imageList leaves the image view as it was laid out.
                        if (len > 0) {
                            JSONObject jso = (JSONObject) array.get(0);
                            String url = jso.getString("url");
                            // Caches on disk, applies EXIF orientation, decodes as RGB_565 (2
                            // bytes per pixel instead of 4 for ARGB_8888) and fades in over 100
                            // ms.
                            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                                    .cacheOnDisk(true)
                                    .considerExifParams(true)
                                    .bitmapConfig(Bitmap.Config.RGB_565)
                                    .displayer(new FadeInBitmapDisplayer(100))
                                    .build();
                            // No loading listener is passed, so load failures are not reported.
                            ImageLoader.getInstance().displayImage(url, erwei, defaultOptions, null);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed request leaves the image empty and shows no message.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
