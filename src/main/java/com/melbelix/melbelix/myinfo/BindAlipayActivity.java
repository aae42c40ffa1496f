/*
 * Collects a phone number, a name and an account number, checks them when commit is tapped, and
 * posts the token and the account number to the server's bind endpoint. initView finds the three
 * fields and hooks the commit button to onClick. onClick runs the checks in a fixed order and
 * calls request only when all of them pass. When the reply's success flag is true, the callback
 * writes the number into the shared UserUtils.userInfo and closes the screen; otherwise it shows
 * the server's msg.
 */
package com.melbelix.melbelix.myinfo;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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

public class BindAlipayActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Filled in initView and read again in onClick and in the request callback.
     */
    EditText phone, name, alipaynum;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bind_alipay);
        setTopTitle("支付宝绑定");
        phone = (EditText) findViewById(R.id.phone);
        name = (EditText) findViewById(R.id.name);
        alipaynum = (EditText) findViewById(R.id.alipaynum);
        findViewById(R.id.commit).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.commit:
                // The phone format is checked first; name and then alipaynum are checked only
                // after it passes, so each tap shows at most one toast. Empty means exactly "", so
                // a value made only of spaces passes.
                if (Utils.isPhone(phone.getText().toString())) {
                    if (name.getText().toString().equals("")) {
                        Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
                    } else if (alipaynum.getText().toString().equals("")) {
                        Toast.makeText(this, "支付宝帐号不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        request();
                    }
                }else{
                    Toast.makeText(this,"手机号码格式不正确",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void request() {
        // This is the same endpoint that BindWXActivity uses; here the value goes under zfbCard
        // instead of wxCard.
        RequestParams params = new RequestParams("https://www.app-server.example/ms/api/my/bunldCard");
        params.addParameter("token", Utils.MyToken);
        params.addParameter("zfbCard", alipaynum.getText().toString());
        // The callback reads alipaynum again when the reply arrives, so an edit made while the
        // request is in flight is the value stored locally.
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject ob = new JSONObject(result);
                    // If success is missing or not a boolean, getBoolean throws JSONException,
                    // which is only printed, so the user sees no message.
                    boolean is = ob.getBoolean("success");
                    if (is) {
                        // The local user record is updated before finish, so it already holds the
                        // new account when this screen closes.
                        UserUtils.userInfo.setZifubaoCard(alipaynum.getText().toString());
                        Toast.makeText(BindAlipayActivity.this, "支付宝绑定成功!", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(BindAlipayActivity.this, ob.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network and HTTP failures end here: the exception is printed to stdout and a
                // generic network-error toast is shown.
                System.out.println("绑定错误="+ex.toString());
                Toast.makeText(BindAlipayActivity.this, "网络出问题了!", Toast.LENGTH_SHORT).show();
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
