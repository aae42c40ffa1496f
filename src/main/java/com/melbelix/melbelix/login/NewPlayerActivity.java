/*
 * Shows a guide image fetched from the server. Each onResume posts type 2 and num 1 to getAdert,
 * takes the url of the first entry in record.imageList and loads it with Universal Image Loader.
 * loadresult switches between the scrollView that holds the image and the loader panel: code 0
 * shows the image, and codes 1 to 3 hide the progress bar and show a reason. Once loaded, the
 * image's height is scaled to the screen width so its aspect ratio is kept.
 */
package com.melbelix.melbelix.login;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.melbelix.melbelix.utils.Utils;
import com.melbelix.melbelix.melbelix.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class NewPlayerActivity extends BaseActivity{

    ImageButton imge;
    ScrollView scrollView;
    LinearLayout loader;
    ProgressBar bar;
    TextView info;
    Drawable drawable;
    /**
     * heg and width start at 1 but are overwritten from the bitmap before they are used in the
     * height calculation.
     */
    int heg=1;
    int width=1;
    String url;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.newplayer);
        imge= (ImageButton) findViewById(R.id.imge);
        scrollView= (ScrollView) findViewById(R.id.scroll);
        loader= (LinearLayout) findViewById(R.id.loadlinear);
        bar= (ProgressBar) findViewById(R.id.progress);
        info= (TextView) findViewById(R.id.info);
        setTopTitle("新手指引");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requesting in onResume reloads the image every time the screen comes back to the
        // foreground.
        requestData();
    }

    private void requestData(){
        RequestParams params = new RequestParams("https://www.service.example/ms/api/adert/getAdert");
        params.addParameter("type",2);
        params.addParameter("num",1);
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // If imageList is empty, get(0) throws a JSONException. The catch then routes
                    // it to onError, which shows code 2 rather than code 1.
                    JSONObject ob1=(JSONObject)result.getJSONObject("record").getJSONArray("imageList").get(0);
                    url=ob1.getString("url");
                    // An empty url shows the "no information" state (code 1) without calling the
                    // image loader.
                    if (url!=null&&url.length()>0){
                        ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {}

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                System.out.println("加载图片失败");
                                loadresult(3);
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                System.out.println("加载图片完成");
                                heg=bitmap.getHeight();
                                width=bitmap.getWidth();
                                drawable=new BitmapDrawable(bitmap);
                                // The image panel becomes visible before the background is set,
                                // and both happen in the same callback.
                                loadresult(0);
                                // Multiplying before dividing keeps integer precision. Example: a
                                // 800×400 bitmap on a 1080-pixel-wide screen gives 400*1080/800 =
                                // 540.
                                imge.setMinimumHeight(heg* Utils.getScreenWidth(NewPlayerActivity.this)/width);
                                imge.setBackgroundDrawable(drawable);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {}
                        });
                    }else {
                        loadresult(1);
                    }
                } catch (JSONException e) {
                    // malformed response is handled like a request error
                    onError(e, true);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Also reached from the JSON catch above, so network and parse failures show the
                // same message.
                loadresult(2);
            }

            @Override
            public void onCancelled(CancelledException cex) {}

            @Override
            public void onFinished() {}
        });
    }

    /**
     *
     * @param code 0  成功加载图片
     *             1  没有图片信息
     *             2  网络失败
     *             3  加载图片失败
     */
    private void loadresult(int code){
        // Any code other than 0 to 3 leaves the views unchanged. Case 0 leaves the progress bar
        // alone because the loader panel that contains it is hidden.
        switch (code){
            case 0:
                loader.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                break;
            case 1:
                loader.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
                bar.setVisibility(View.GONE);
                info.setText("没有信息");
                break;
            case 2:
                loader.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
                bar.setVisibility(View.GONE);
                info.setText("网络出错");
                break;
            case 3:
                loader.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
                bar.setVisibility(View.GONE);
                info.setText("加载图片失败");
                break;
        }

    }
}
