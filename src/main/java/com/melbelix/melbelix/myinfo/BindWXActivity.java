/*
 * Checks a phone number and a non-empty wxnum, then posts the token and wxnum to the bind
 * endpoint. The click listener is an anonymous class set up in initView, and it calls request only
 * after both checks pass. On a successful reply the entered value is stored in UserUtils.userInfo
 * and the screen finishes; otherwise the server's msg is shown.
 */
package com.melbelix.melbelix.myinfo;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melbelix.melbelix.login.BaseActivity;
import com.melbelix.melbelix.utils.UserUtils;
import com.melbelix.melbelix.utils.Utils;
import com.melbelix.melbelix.melbelix.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class BindWXActivity extends BaseActivity {
    EditText phone, wxnum;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bind_wx);
        setTopTitle("微信绑定");

        TextView com = (TextView) findViewById(R.id.commit);
        phone = (EditText) findViewById(R.id.phone);
        wxnum = (EditText) findViewById(R.id.wxnum);
        com.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The phone format is checked before wxnum, so an invalid phone always gives the
                // phone toast, even when wxnum is empty. A wxnum made only of spaces is not "" and
                // passes.
                if (Utils.isPhone(phone.getText().toString())) {
                    if (wxnum.getText().toString().equals("")) {
                        Toast.makeText(BindWXActivity.this, "微信号不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        request();
                    }
                } else {
                    Toast.makeText(BindWXActivity.this, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    private void request() {
        // BindAlipayActivity posts to the same URL; this screen sends its value under wxCard.
        RequestParams params = new RequestParams("https://www.app-server.example/ms/api/my/bunldCard");
        params.addParameter("token", Utils.MyToken);
        params.addParameter("wxCard", wxnum.getText().toString());
        // wxnum is read again inside onSuccess, so the stored value is whatever the field holds
        // when the reply arrives.
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // A missing or non-boolean success field throws JSONException, which is only
                    // printed.
                    boolean is = object.getBoolean("success");
                    if (is) {
                        // The shared user record is updated before finish so that it holds the new
                        // value.
                        UserUtils.userInfo.setWeixinCard(wxnum.getText().toString());
                        Toast.makeText(BindWXActivity.this, "微信绑定成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(BindWXActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Nothing is logged here, unlike the other bind screen; the only effect is the
                // network-error toast.
                Toast.makeText(BindWXActivity.this, "网络出问题了!", Toast.LENGTH_SHORT).show();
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
