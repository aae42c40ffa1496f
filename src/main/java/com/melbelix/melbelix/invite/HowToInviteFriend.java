/*
 * Fetches one image entry of type 6 from the server and shows its text and picture on a help
 * screen. The screen does this once, after binding and sizing the image view. Only the first entry
 * of the returned "imageList" is used. A false "success", an empty list, a JSON error or a network
 * error all leave the layout's original views in place without any message.
 */
package com.melbelix.melbelix.invite;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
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

public class HowToInviteFriend extends BaseActivity {

    ImageView img;
    TextView info;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.howtoinvitefriend);
        setTopTitle("如何邀请好友");
        img = (ImageView) findViewById(R.id.img);
        info = (TextView) findViewById(R.id.info);
        // Runs before the request, so the view already has its size when the image arrives.
        Utils.setImageHeightByWidth(this, img, 4, 5);
        requestMes();
    }


    private void requestMes() {
        RequestParams params = new RequestParams("https://www.appserver.example/ms/api/adert/getAdert");
        params.addParameter("type", 6);
        // Asks for a single entry, and the handler below reads only index 0.
        params.addParameter("num", 1);
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    boolean is = result.getBoolean("success");
                    if (is) {
                        JSONObject ob = result.getJSONObject("record");
                        JSONArray array = ob.getJSONArray("imageList");
                        // An empty list is skipped, so the text and image stay as laid out.
                        if (array.length() > 0) {
                            JSONObject object = (JSONObject) array.get(0);
                            // Both strings are read before either view is touched. If "content" is
                            // missing, neither the text nor the image is set.
                            String url = object.getString("url");
                            String content = object.getString("content");
                            info.setText(content);
                            // options is not declared in this class, so it is inherited from
                            // BaseActivity.
                            ImageLoader.getInstance().displayImage(url, img, options, null);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network failures are ignored here, so the user sees no error message.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }
}
