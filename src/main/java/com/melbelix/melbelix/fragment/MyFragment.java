/*
 * Shows the user's profile page. onCreateView looks up the views and wires clicks, then fills the
 * name and score according to Utils.MyToken, where an empty token counts as logged out. It then
 * shows the avatar from a saved local file and, when logged in, from the remote URL. Each resume
 * refreshes the name and the VIP badge, and for a logged-in user it also reloads the gold balance
 * into Utils.KtxZb and the avatar again. The click handler opens activities, and most of its
 * targets go through the Utils.yanZhengLogin check first.
 */
package com.melbelix.melbelix.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.melbelix.melbelix.main.VipActivity;
import com.melbelix.melbelix.myinfo.HelpActivity;
import com.melbelix.melbelix.myinfo.MyCollectActivity;
import com.melbelix.melbelix.myinfo.MyInfoActivity;
import com.melbelix.melbelix.myinfo.OrderListActivity;
import com.melbelix.melbelix.myinfo.SuggestionActivity;
import com.melbelix.melbelix.utils.CircleImageView;
import com.melbelix.melbelix.utils.FileUtils;
import com.melbelix.melbelix.utils.UserUtils;
import com.melbelix.melbelix.utils.Utils;
import com.melbelix.melbelix.melbelix.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyFragment extends Fragment implements View.OnClickListener {

    View view;
    CircleImageView myicon;
    TextView name;

    LinearLayout collect;
    LinearLayout help;
    LinearLayout yijian;
    LinearLayout shopcar;

    TextView score;

    TextView vip;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.myfragment, container, false);
        dataset();
        loadheadimg();
        return view;
    }

    private void dataset() {
        myicon = (CircleImageView) view.findViewById(R.id.iconme);
        myicon.setOnClickListener(this);
        name = (TextView) view.findViewById(R.id.name);
        help = (LinearLayout) view.findViewById(R.id.help);
        help.setOnClickListener(this);
        yijian = (LinearLayout) view.findViewById(R.id.yijian);
        yijian.setOnClickListener(this);
        collect = (LinearLayout) view.findViewById(R.id.collect);
        collect.setOnClickListener(this);
        shopcar = (LinearLayout) view.findViewById(R.id.shopcarm);
        score = (TextView) view.findViewById(R.id.myscore);
        shopcar.setOnClickListener(this);

        // An empty token means logged out. Otherwise the nickname comes from UserUtils.userInfo,
        // which this branch expects to be set.
        if (Utils.MyToken.equals("")) {
            name.setText("未登录");
            score.setText("0");
        } else {
            name.setText(UserUtils.userInfo.getNickName());
        }

        // These six views get no fields, only this fragment as listener; onClick tells them apart
        // by id.
        view.findViewById(R.id.waitpay).setOnClickListener(this);
        view.findViewById(R.id.waitcomment).setOnClickListener(this);
        view.findViewById(R.id.waitpost).setOnClickListener(this);
        view.findViewById(R.id.waitreceive).setOnClickListener(this);
        view.findViewById(R.id.fukuan).setOnClickListener(this);
        view.findViewById(R.id.chongzhi).setOnClickListener(this);

        vip = (TextView) view.findViewById(R.id.vip);
    }

    private void loadheadimg() {
        // Reads a local file path saved under "headimg" in the private "user" preferences. The
        // empty default skips the local image.
        SharedPreferences preferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        String path = preferences.getString("headimg", "");
        if (!path.equals("")) {
            // The local file is shown first. For a logged-in user the remote image below then
            // loads into the same view.
            myicon.setImageBitmap(FileUtils.getDiskBitmap(path));
        }

        // RGB_565 stores 2 bytes per pixel instead of 4, which halves the memory the avatar bitmap
        // uses. The displayer fades the image in over 100 ms.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(100))
                .build();
        // A logged-out user gets a score of 0 and no remote image load.
        if (Utils.MyToken.equals("")) {
            score.setText("0");
        } else {
            ImageLoader.getInstance().displayImage(UserUtils.userInfo.getHeadImg(), myicon, options, null);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        if (Utils.MyToken.equals("")) {
            name.setText("未登录");
            score.setText("0");
            vip.setVisibility(View.INVISIBLE);
        } else {
            name.setText(UserUtils.userInfo.getNickName());
            // Status 2 shows the badge; any other status hides it.
            if (UserUtils.userInfo.getStatus() == 2) {
                vip.setVisibility(View.VISIBLE);
            } else {
                vip.setVisibility(View.INVISIBLE);
            }
            // Fetches the balance again on every resume while logged in, so the score picks up
            // changes made on other screens.
            request();

            // Reloads the avatar so a picture changed on another screen is shown on return.
            loadheadimg();
        }
    }

    private void request() {
        RequestParams params = new RequestParams("https://www.shop.example/ms/api/my/myGold");
        params.addParameter("token", Utils.MyToken);

        // With a JSONObject result type, xUtils parses the response body before calling onSuccess.
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // Stores the balance globally before showing it. Joining with "" prints the
                    // double as Java does, so 12.5 shows as "12.5" and 3 shows as "3.0".
                    Utils.KtxZb = result.getJSONObject("record").getJSONObject("data").getDouble("ktxPrice");
                    score.setText("" + Utils.KtxZb);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Errors are ignored, so the score keeps the last value shown.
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
    public void onClick(View v) {
        // Stays null when the login check fails, and then nothing is started.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.collect:
                // An intent is built only when yanZhengLogin returns true.
                if (Utils.yanZhengLogin(getActivity())) {
                    intent = new Intent(getActivity(), MyCollectActivity.class);
                }
                break;
            case R.id.iconme:
                if (Utils.yanZhengLogin(getActivity())) {
                    intent = new Intent(getActivity(), MyInfoActivity.class);
                }
                break;
            case R.id.waitpay:
                if (Utils.yanZhengLogin(getActivity())) {
                    intent = new Intent(getActivity(), OrderListActivity.class);
                    // The order list gets a mode number from 0 to 4 and a title. The cart entry
                    // below reuses mode 0 but sends a different title.
                    intent.putExtra("mode", 0);
                    intent.putExtra("content", "待付款");
                }

                break;
            case R.id.waitpost:
                if (Utils.yanZhengLogin(getActivity())) {
                    intent = new Intent(getActivity(), OrderListActivity.class);
                    intent.putExtra("mode", 1);
                    intent.putExtra("content", "待发货");
                }

                break;
            case R.id.waitreceive:
                if (Utils.yanZhengLogin(getActivity())) {
                    intent = new Intent(getActivity(), OrderListActivity.class);
                    intent.putExtra("mode", 2);
                    intent.putExtra("content", "确认收货");
                }

                break;
            case R.id.waitcomment:
                if (Utils.yanZhengLogin(getActivity())) {
                    intent = new Intent(getActivity(), OrderListActivity.class);
                    intent.putExtra("mode", 3);
                    intent.putExtra("content", "待评论");
                }

                break;
            case R.id.fukuan:
                if (Utils.yanZhengLogin(getActivity())) {
                    intent = new Intent(getActivity(), OrderListActivity.class);
                    intent.putExtra("mode", 4);
                    intent.putExtra("content", "已完成");
                }
                break;
            case R.id.chongzhi:
                // The recharge entry and the help entry open without the login check.
                intent = new Intent(getActivity(), VipActivity.class);
                break;
            case R.id.shopcarm:
                if (Utils.yanZhengLogin(getActivity())) {
                    intent = new Intent(getActivity(), OrderListActivity.class);
                    intent.putExtra("mode", 0);
                    intent.putExtra("content", "购物车");
                }

                break;
            case R.id.yijian:
                if (Utils.yanZhengLogin(getActivity())) {
                    intent = new Intent(getActivity(), SuggestionActivity.class);
                }

                break;
            case R.id.help:
                intent = new Intent(getActivity(), HelpActivity.class);
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }
}
