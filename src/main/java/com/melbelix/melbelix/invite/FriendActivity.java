/*
 * Shows how many invited friends the current user has in three groups, plus a total. It also
 * offers a share action. initView first binds the four count labels and then starts one POST
 * request keyed by the user's phone. The callback writes the parsed counts into those labels, so
 * the labels must be bound before the request starts. A server refusal or a network error only
 * raises a toast.
 */
package com.melbelix.melbelix.invite;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melbelix.melbelix.login.BaseActivity;
import com.melbelix.melbelix.utils.UserUtils;
import com.melbelix.melbelix.melbelix.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class FriendActivity extends BaseActivity implements View.OnClickListener {

    TextView first;
    TextView second;
    TextView third;
    TextView all;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_friends);
        setTopTitle("已邀请的好友");
        findViewById(R.id.share).setOnClickListener(this);
        findViewById(R.id.friendlist).setOnClickListener(this);
        first = (TextView) findViewById(R.id.first);
        second = (TextView) findViewById(R.id.second);
        third = (TextView) findViewById(R.id.third);
        all = (TextView) findViewById(R.id.all);
        // Called last, because the response handler writes into first, second, third and all.
        loadFriendData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share:
                showDialog();
                break;
        }
    }


    private void loadFriendData() {
        RequestParams params = new RequestParams("https://www.appserver.example/ms/api/my/myFriend");
        // Needs UserUtils.userInfo to be set before this screen opens.
        params.addParameter("phone", UserUtils.userInfo.getPhone());
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // A reply without "success" throws JSONException and nothing is shown.
                    boolean is = result.getBoolean("success");
                    if (is) {
                        JSONObject ob = result.getJSONObject("record");
                        // Each count gets "人" appended, so a "first" value of 3 shows as "3人".
                        first.setText(ob.getInt("first") + "人");
                        // The key is read exactly as spelled, "secend", so it must match the
                        // server's field name.
                        second.setText(ob.getInt("secend") + "人");
                        third.setText(ob.getInt("third") + "人");
                        all.setText(ob.getInt("all") + "人");
                    } else {
                        // On success false, the server's own "msg" text becomes the toast.
                        Toast.makeText(FriendActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(FriendActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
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
