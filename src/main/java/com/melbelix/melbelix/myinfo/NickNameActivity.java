/*
 * Lets the user change their nickname. The field is prefilled from UserUtils.userInfo, and a tap
 * on commit either refuses an empty entry with a toast or POSTs the token and the new name to
 * Adress.UpdateMy through xUtils. Only a reply whose "success" is true writes the name back to
 * UserUtils.userInfo and closes the screen. A false reply shows the server's "msg", and a
 * transport error shows a generic network toast.
 */
package com.melbelix.melbelix.myinfo;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melbelix.melbelix.login.BaseActivity;
import com.melbelix.melbelix.utils.Adress;
import com.melbelix.melbelix.utils.UserUtils;
import com.melbelix.melbelix.utils.Utils;
import com.melbelix.melbelix.melbelix.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 修改昵称
 */
public class NickNameActivity extends BaseActivity {
    EditText nickname;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_nick_name);
        setTopTitle("修改昵称");
        nickname = (EditText) findViewById(R.id.nickname);
        // Needs UserUtils.userInfo to be non-null, so this screen is only usable with a logged-in
        // session.
        nickname.setText(UserUtils.userInfo.getNickName());
        TextView commit = (TextView) findViewById(R.id.commit);
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the exact empty string is refused; a name made of spaces passes and is sent
                // as typed.
                if (nickname.getText().toString().equals("")) {
                    Toast.makeText(NickNameActivity.this, "昵称不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    request(nickname.getText().toString());
                }
            }
        });
    }

    /**
     * name is final so the callback stores exactly the string that was sent, not whatever the
     * field holds by the time the reply arrives.
     */
    private void request(final String name) {
        RequestParams params = new RequestParams(Adress.UpdateMy);
        params.addParameter("token", Utils.MyToken);
        params.addParameter("nickName", name);
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // getBoolean throws JSONException when "success" is absent; that lands in the
                    // catch below, so no toast shows and the screen stays open.
                    if (result.getBoolean("success")) {
                        // The shared user object changes only after the server confirms, so
                        // screens that read it later (the my tab on resume, for example) show the
                        // saved name.
                        UserUtils.userInfo.setNickName(name);
                        Toast.makeText(NickNameActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(NickNameActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On any request failure the local nickname stays as it was and the screen stays
                // open for another try.
                Toast.makeText(NickNameActivity.this, "网络出问题了!", Toast.LENGTH_SHORT).show();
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
