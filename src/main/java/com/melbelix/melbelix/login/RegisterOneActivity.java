/*
 * First registration step. It checks the phone with Utils.isPhone and posts it to checkPhone. On
 * "success": true it opens RegisterTwoActivity with the phone as the "user" extra and finishes;
 * otherwise it shows the server's msg.
 */
package com.melbelix.melbelix.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.melbelix.melbelix.utils.Utils;
import com.melbelix.melbelix.melbelix.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RegisterOneActivity extends BaseActivity{

    EditText phone;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_register);
        setTopTitle("注册");
        phone= (EditText) findViewById(R.id.register_phone);
        findViewById(R.id.register_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNum=phone.getText().toString();
                boolean is=Utils.isPhone(phoneNum);
                if (is){
                    getYanZhengCode(phoneNum);
                }else {
                    Toast.makeText(RegisterOneActivity.this,"手机号码格式不对",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * phonenum is final so the callback can pass it on. A parse failure is only printed, so the
     * user sees nothing.
     */
    private void getYanZhengCode(final String phonenum){
        RequestParams params = new RequestParams("https://www.service.example/ms/api/checkPhone");
        params.addParameter("phone",phonenum);
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject ob=new JSONObject(result);
                    boolean issucess=ob.getBoolean("success");
                    if (issucess){
                        Intent intent=new Intent(RegisterOneActivity.this,RegisterTwoActivity.class);
                        intent.putExtra("user",phonenum);
                        startActivity(intent);
                        // Finishing means that pressing back in step two skips this screen.
                        finish();
                    }else {
                        Toast.makeText(RegisterOneActivity.this,ob.getString("msg"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures show a toast and leave the screen open so the user can retry.
                Toast.makeText(RegisterOneActivity.this,"连接失败",Toast.LENGTH_SHORT).show();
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
