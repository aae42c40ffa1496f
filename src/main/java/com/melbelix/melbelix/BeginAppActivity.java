/*
 * Two asynchronous stages chain the splash screen to the main screen. requestMes posts to the
 * server, and its callback takes the first entry of record.imageList. That entry's url goes to
 * ImageLoader, and the shared listener field gets the outcome. Only a completed image load starts
 * the fade held in animationSet. The fade's end listener then opens the main screen, so a shown
 * advert stays on screen for the fade's full 3000 ms. onCreate must build animationSet before
 * calling requestMes, because the listener starts it.
 */
package com.melbelix.melbelix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.melbelix.melbelix.melbelix.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Splash screen: asks the server for one advert image, fades it in, then opens
 * MainFragmentActivity and closes itself. Every outcome, a response with success false or a JSON
 * parse error too, leads on to the main screen.
 */
public class BeginAppActivity extends Activity {

    /**
     * A single alpha fade from 0.3 to full opacity over 3000 ms; its end callback is the
     * navigation step after a good image load.
     */
    AnimationSet animationSet;

    /**
     * Receives the advert bitmap and is the view the fade runs on.
     */
    ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_begin);

        imageView= (ImageView) findViewById(R.id.begin);
        animationSet=new AnimationSet(true);
        AlphaAnimation alphaAnimation=new AlphaAnimation(0.3f,1.0f);
        alphaAnimation.setDuration(3000);
        animationSet.addAnimation(alphaAnimation);
        // Finishing after startActivity takes the splash off the back stack, so Back from the main
        // screen does not return here.
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                System.out.println("start");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                System.out.println("end");

                Intent intent=new Intent(BeginAppActivity.this, com.melbelix.melbelix.MainFragmentActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Called last so that animationSet and its listener exist before any network callback can
        // start the fade.
        requestMes();

    }
    private void requestMes(){
        // Asks for one advert (num 1) of type 7; a connection not made within 2000 ms fails
        // instead of holding the splash screen.
        RequestParams params=new RequestParams("https://api.example/ms/api/adert/getAdert");
        params.addParameter("type",7);
        params.addParameter("num",1);
        params.setConnectTimeout(2000);
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // A missing "success" key throws JSONException and ends in the catch below,
                    // the same as a malformed record.
                    boolean is=result.getBoolean("success");
                    if(is){

                        JSONObject object=result.getJSONObject("record");
                        JSONArray array=object.getJSONArray("imageList");
                        // An empty imageList skips both the image and the fade and goes straight
                        // to the main screen.
                        if(array.length()>0){
                            JSONObject object1=(JSONObject) array.get(0);
                            String url=object1.getString("url");
                            DisplayImageOptions options = new DisplayImageOptions.Builder()
                                    .cacheOnDisk(true)
                                    .considerExifParams(true)
                                    .bitmapConfig(Bitmap.Config.RGB_565)
                                    .displayer(new FadeInBitmapDisplayer(100))
                                    .build();
                            // Returns at once; what happens next is decided by the listener field
                            // below.
                            ImageLoader.getInstance().displayImage(url,
                                    imageView,options,listener);
                        }else{
                            Intent intent=new Intent(BeginAppActivity.this, com.melbelix.melbelix.MainFragmentActivity.class);
                            startActivity(intent);
                            finish();
                        }

                    }else{
                        // Reuses onError with a null cause so a false "success" takes the same
                        // exit as a network failure.
                        onError(null,false);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    onError(e,false);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Intent intent=new Intent(BeginAppActivity.this, com.melbelix.melbelix.MainFragmentActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });


    }


    /**
     * Failure and cancellation navigate at once, while completion only starts the fade and leaves
     * navigation to its end callback.
     */
    ImageLoadingListener listener=new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            Intent intent=new Intent(BeginAppActivity.this, com.melbelix.melbelix.MainFragmentActivity.class);
            startActivity(intent);
            finish();
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            imageView.startAnimation(animationSet);



        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            Intent intent=new Intent(BeginAppActivity.this, com.melbelix.melbelix.MainFragmentActivity.class);
            startActivity(intent);
            finish();
        }
    };

}
