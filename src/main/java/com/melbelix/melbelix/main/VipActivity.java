/*
 * Membership page: fetches one advertisement image, shows it at the top with a fade-in, and keeps
 * its URL for the pay button. Pay opens VipPayActivity with that URL as "content", but only after
 * Utils.yanZhengLogin returns true. On every resume, the button is grayed out and made unclickable
 * when the stored user's status is 2. Until the image request succeeds, url stays empty, and the
 * pay screen receives that empty value.
 */
package com.melbelix.melbelix.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.melbelix.melbelix.login.BaseActivity;
import com.melbelix.melbelix.utils.UserUtils;
import com.melbelix.melbelix.utils.Utils;
import com.melbelix.melbelix.melbelix.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class VipActivity extends BaseActivity {
    ImageView view;
    TextView pay;
    /**
     * Filled from the first image in the response and read by the pay click.
     */
    String url = "";

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_vip);
        setTopTitle("成为赚客");
        view = (ImageView) findViewById(R.id.imgtop);
        pay = (TextView) findViewById(R.id.pay);
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.yanZhengLogin(VipActivity.this)) {
                    Intent intent = new Intent(VipActivity.this, VipPayActivity.class);
                    intent.putExtra("content", url);
                    startActivity(intent);
                }
            }
        });
        // Sizes the header image from its width, using the factors 3 and 2, before the image
        // arrives.
        Utils.setImageHeightByWidth(this, view, 3, 2);
        requestZ();
    }


    private void requestZ() {
        RequestParams requestParams = new RequestParams("https://www.appserver.example/ms/api/adert/getAdert");
        requestParams.addParameter("type", 14);
        requestParams.addParameter("num", 1);
        // Typed as JSONObject, so xUtils hands over the parsed body instead of a string.
        x.http().request(HttpMethod.POST, requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    boolean is = result.getBoolean("success");
                    if (is) {
                        JSONObject ob = result.getJSONObject("record");
                        JSONArray array = ob.getJSONArray("imageList");
                        // Only the first element is used; an empty array leaves url and the image
                        // untouched.
                        if (array.length() > 0) {
                            JSONObject object1 = (JSONObject) array.get(0);
                            url = object1.getString("url");
                            // Disk cache, EXIF-based rotation, RGB_565 decoding at 2 bytes per
                            // pixel instead of 4 for ARGB_8888, and a 100 ms fade-in.
                            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true)
                                    .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                                    .displayer(new FadeInBitmapDisplayer(100)).build();
                            ImageLoader.getInstance().displayImage(url, VipActivity.this.view, options, null);
                        }


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failures are silent: the image stays blank and url keeps its previous value.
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


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, so a status change made on another screen is applied on return;
        // nothing here re-enables the button for other statuses.
        if (Utils.MyToken != "") {
            if (UserUtils.userInfo.getStatus() == 2) {
                pay.setBackgroundResource(R.color.gray);
                pay.setClickable(false);
            }

        }
    }
}
