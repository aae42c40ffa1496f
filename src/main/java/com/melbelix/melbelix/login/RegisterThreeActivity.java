/*
 * Final registration step. It takes phone and smsCode from the intent extras and collects a
 * nickname, a password of at least 6 characters and an optional invite code. With an empty invite
 * code, datacommit runs at once. Otherwise getInviteCode checks the code against checkCode and
 * calls datacommit only on "success": true. datacommit posts everything to setPsAndName and
 * finishes on success.
 */
package com.melbelix.melbelix.login;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.melbelix.melbelix.melbelix.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RegisterThreeActivity extends BaseActivity{

    /**
     * Set in onClick before either request starts; datacommit reads it to decide whether to send
     * tjPhone, so it must be set first.
     */
    String code;
    EditText niname;
    EditText passwd;
    EditText invite;
    String phone;
    String smsCode;
    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_register_three);
        setTopTitle("注册");
        niname= (EditText) findViewById(R.id.register_niname);
        passwd= (EditText) findViewById(R.id.register_passwd);
        invite= (EditText) findViewById(R.id.register_invite);
        // getStringExtra returns null when the starting intent lacks the extra; these values are
        // passed to setPsAndName without any check.
        phone=getIntent().getStringExtra("phone");
        smsCode=getIntent().getStringExtra("smsCode");

        findViewById(R.id.register_complate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String user=niname.getText().toString();
                String pas=passwd.getText().toString();
                code=invite.getText().toString();
                if (user.equals("")){
                    Toast.makeText(RegisterThreeActivity.this,"昵称不能为空",Toast.LENGTH_SHORT).show();
                }else if (passwd.length()<6){
                    Toast.makeText(RegisterThreeActivity.this,"密码长度不能少于6位",Toast.LENGTH_SHORT).show();
                }else if (code.equals("")){
                    datacommit(user,pas);
                }else {
                    getInviteCode(code,user,pas);
                }
            }
        });
    }

    /**
     * The code parameter shadows the field, but onClick passes the same value. On a failed check
     * only the server's msg is shown and nothing is registered.
     */
    public void getInviteCode(String code,final String user,final String passwd){
        RequestParams params = new RequestParams("https://www.service.example/ms/api/my/checkCode");
        params.addParameter("code",code);
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    boolean is=result.getBoolean("success");
                    if (is){
                        datacommit(user,passwd);
                    }else {
                        Toast.makeText(RegisterThreeActivity.this,result.getString("msg"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(RegisterThreeActivity.this,"服务器或者网络故障",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    public void datacommit(String user,String passwd){
        RequestParams params = new RequestParams("https://www.service.example/ms/api/setPsAndName");
        // tjPhone is added only when an invite code was entered.
        if (!code.equals("")){
            params.addParameter("tjPhone",code);
        }
        params.addParameter("phone",phone);
        params.addParameter("name",user);
        params.addParameter("passWord",passwd);
        // smsCode is forwarded unchanged from the intent and is not checked here.
        params.addParameter("code",smsCode);
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    boolean is=result.getBoolean("success");
                    if (is){
                        Toast.makeText(RegisterThreeActivity.this,"注册成功",Toast.LENGTH_SHORT).show();
                        // On success the screen finishes and returns to the previous activity,
                        // after a success toast.
                        finish();
                    }else {
                        Toast.makeText(RegisterThreeActivity.this,result.getString("msg"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(RegisterThreeActivity.this,"服务器或者网络故障",Toast.LENGTH_SHORT).show();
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
