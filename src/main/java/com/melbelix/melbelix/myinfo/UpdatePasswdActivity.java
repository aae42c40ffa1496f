/*
 * Changes the signed-in user's password in two server steps. The submit listener checks the new
 * password locally, then request sends the old password with Utils.MyToken. Only when that reply
 * has success true does requpdate send the new password. On that second success the activity shows
 * a toast and finishes. A server refusal shows its msg, and a transport failure shows a network
 * toast. A malformed reply is only printed.
 */
package com.melbelix.melbelix.myinfo;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.melbelix.melbelix.login.BaseActivity;
import com.melbelix.melbelix.utils.Utils;
import com.melbelix.melbelix.melbelix.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 修改密码
 */
public class UpdatePasswdActivity extends BaseActivity {
    /**
     * Assigned in initView by findViewById; the click listener reads all three fields on each
     * press.
     */
    EditText old, newp, newp2;
    Button submit;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_passwd_change);
        setTopTitle("密码修改");
        old = (EditText) findViewById(R.id.et_pwd_old);
        newp = (EditText) findViewById(R.id.et_pwd_new);
        newp2 = (EditText) findViewById(R.id.et_pwd_new2);
        submit = (Button) findViewById(R.id.bt_submit);
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String pwold = old.getText().toString();
                String pwnew = newp.getText().toString();
                String pwnew2 = newp2.getText().toString();

                // Length is checked before the match, so "12345" twice fails on length, while
                // "123456" and "123457" fail on the mismatch. The old password is not checked here
                // and may be sent empty.
                if (pwnew.length() < 6) {
                    Toast.makeText(UpdatePasswdActivity.this,
                            "新密码长度不能少于6位", Toast.LENGTH_SHORT).show();
                } else if (pwnew.equals(pwnew2)) {
                    request(pwold, pwnew);
                } else {
                    Toast.makeText(UpdatePasswdActivity.this, "前后密码不一致",
                            Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    /**
     * newp is final so the callback can hand it to requpdate; inside this method it hides the
     * EditText field of the same name.
     */
    private void request(String oldPwd, final String newp) {
        RequestParams params = new RequestParams("https://www.shop.example/ms/api/my/checkPwd");
        params.addParameter("token", Utils.MyToken);
        params.addParameter("passWord", oldPwd);
        // The callback takes the body already parsed as a JSONObject, so onSuccess reads keys
        // directly.
        x.http().request(HttpMethod.POST, params,
                new Callback.CommonCallback<JSONObject>() {
                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        Toast.makeText(UpdatePasswdActivity.this, "网络出问题了!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        try {
                            boolean is = result.getBoolean("success");
                            if (is) {
                                // The update is sent only after the server has accepted the old
                                // password, so both requests run strictly one after the other.
                                requpdate(newp);
                            } else {
                                Toast.makeText(UpdatePasswdActivity.this,
                                        result.getString("msg"),
                                        Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

    }

    /**
     * Sends the new password with the same token. This runs only from request's success branch.
     */
    private void requpdate(String newp) {
        RequestParams params = new RequestParams("https://www.shop.example/ms/api/my/updateMy");
        params.addParameter("token", Utils.MyToken);
        params.addParameter("passWord", newp);
        x.http().request(HttpMethod.POST, params,
                new Callback.CommonCallback<JSONObject>() {
                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        Toast.makeText(UpdatePasswdActivity.this, "网络出问题了!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        try {
                            boolean is = result.getBoolean("success");
                            if (is) {
                                Toast.makeText(UpdatePasswdActivity.this,
                                        "修改成功", Toast.LENGTH_SHORT).show();
                                // Closes the screen only after the server confirms the change; on
                                // a refusal the form stays open for another try.
                                finish();
                            } else {
                                Toast.makeText(UpdatePasswdActivity.this,
                                        result.getString("msg"),
                                        Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            // A reply missing success or msg is only printed, and no toast
                            // appears.
                            e.printStackTrace();
                        }

                    }
                });

    }

}
