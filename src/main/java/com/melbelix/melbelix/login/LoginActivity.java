/*
 * Login screen that prefills the username from the "user" SharedPreferences and requires both
 * fields to be non-empty. It then posts the credentials to firstLogin and shows a progress dialog
 * through Utils.loginDialog, passing it the pending request. jsonDec parses the reply. On success
 * it fills UserUtils.userInfo and Utils.MyToken, writes userId, username and nickname back to the
 * same preferences, opens MainFragmentActivity and finishes. Network errors, server refusals and
 * parse failures each end with Utils.dissDialog. Separate buttons open ForgetActivity and
 * RegisterOneActivity.
 */
package com.melbelix.melbelix.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melbelix.melbelix.MainFragmentActivity;
import com.melbelix.melbelix.gson.UserInfo;
import com.melbelix.melbelix.utils.UserUtils;
import com.melbelix.melbelix.utils.Utils;
import com.melbelix.melbelix.melbelix.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LoginActivity extends Activity implements View.OnClickListener {


    TextView loginCommit;
    TextView cancelLogin;
    TextView loginRegister;
    TextView loginForget;
    EditText loginUser;
    EditText loginPasswd;
    Dialog dialog;

    /**
     * Handle of the latest login request, given to Utils.loginDialog; it stays null until login is
     * first called.
     */
    Callback.Cancelable loginRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        init();

    }

    private void init() {
        loginUser = (EditText) findViewById(R.id.login_user);
        loginPasswd = (EditText) findViewById(R.id.login_passwd);
        loginForget= (TextView) findViewById(R.id.forget_login);
        loginRegister= (TextView) findViewById(R.id.register_login);
        loginRegister.setOnClickListener(this);
        loginCommit= (TextView) findViewById(R.id.comit_login);
        cancelLogin= (TextView) findViewById(R.id.cancel_login);
        cancelLogin.setOnClickListener(this);
        loginCommit.setOnClickListener(this);
        loginForget.setOnClickListener(this);

        // jsonDec writes to this same "user" file, so the username from the last successful login
        // appears here.
        SharedPreferences prefs1=getSharedPreferences("user", Context.MODE_PRIVATE);
        String username=prefs1.getString("username","");
        loginUser.setText(username);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.comit_login:
                String user=loginUser.getText().toString();
                String passwd=loginPasswd.getText().toString();
                if (user.equals("")){
                    Toast.makeText(this,"用户名不能为空",Toast.LENGTH_SHORT).show();
                }else if (passwd.equals("")){
                    Toast.makeText(this,"密码不能为空",Toast.LENGTH_SHORT).show();
                }else {
                    // login runs first so loginRequest already holds this request's handle when it
                    // is passed to loginDialog. Swapping the two calls would pass the previous
                    // handle, or null.
                    login(user,passwd);
                    Utils.loginDialog(this,loginRequest);
                }
                break;
            case R.id.cancel_login:
                finish();
                break;
            case R.id.forget_login:
                Intent intent = new Intent(this, ForgetActivity.class);
                startActivity(intent);
                break;
            case R.id.register_login:
                Intent intent2 = new Intent(this, RegisterOneActivity.class);
                startActivity(intent2);
                break;
            default:
                break;
        }
    }

    private void login(String user,String passwd){
        RequestParams params = new RequestParams("https://www.service.example/ms/api/firstLogin");
        params.addParameter("userName", user);
        params.addParameter("possWord", passwd);
        Callback.CommonCallback<String> callback= new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                jsonDec(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure shows a toast and closes the dialog; the screen stays open for
                // another try.
                Toast.makeText(LoginActivity.this,"连接失败",Toast.LENGTH_SHORT).show();
                Utils.dissDialog();
            }

            @Override
            public void onCancelled(CancelledException cex) {}

            @Override
            public void onFinished() {}
        };
        loginRequest=x.http().request(HttpMethod.POST, params, callback);
    }



    /**
     * Expects {"success": bool, "msg": string, "record": {"user": {..., "id": int, "token":
     * string}}}. msg is read before the branch, so a reply without it goes to the catch even when
     * success is true.
     */
    private void jsonDec(String jsonString){
        try {
            JSONObject object=new JSONObject(jsonString);
            boolean success=object.getBoolean("success");
            String msg=object.getString("msg");
            if (success){
                JSONObject obj2=object.getJSONObject("record").getJSONObject("user");
                Gson gson=new Gson();
                String string1=obj2.toString();
                // Gson maps the whole user object into UserInfo; the token is also read on its own
                // into Utils.MyToken.
                UserUtils.userInfo = gson.fromJson(string1, UserInfo.class);
                Utils.MyToken=obj2.getString("token");
                SharedPreferences prefs=getSharedPreferences("user", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("userId", obj2.getInt("id"));
                editor.putString("username", loginUser.getText().toString());
                editor.putString("nickname", UserUtils.userInfo.getNickName());
                // commit writes synchronously, so the values are stored before the next screen
                // starts.
                editor.commit();
                Intent intent1 = new Intent( LoginActivity.this, MainFragmentActivity.class);
                startActivity(intent1);
                // Finishing removes the login screen from the back stack after a successful login.
                finish();
            }else {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
            Utils.dissDialog();
        } catch (JSONException e) {
            e.printStackTrace();
            Utils.dissDialog();
            Toast.makeText(this,"服务器或者网络故障",Toast.LENGTH_SHORT).show();
        }
    }





}
