/*
 * Resets a forgotten password in two phone-keyed steps. Tapping getNum validates the phone, starts
 * a 60-second countdown and asks the server for a code, which requestCode stores in the code
 * field. Tapping forgetCommit compares the typed code with that stored value and calls commitInfo
 * only when they match; commitInfo then sends the phone, the new password and the code. The
 * countdown runs on a Timer thread that decrements timeleft once a second and posts to handler.
 * handler updates the button on the main thread and, at zero, stops the timer, clears code and
 * allows a new request.
 */
package com.melbelix.melbelix.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melbelix.melbelix.utils.Utils;
import com.melbelix.melbelix.melbelix.R;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ForgetActivity extends BaseActivity{


    TextView forgetCommit;
    EditText phone;
    EditText insurNum;
    EditText passwd;
    TextView getNum;
    /**
     * Last code received from the server. "-1" means none has arrived yet, and the countdown sets
     * it to "" when it expires, so the submit check accepts a code only between its arrival and
     * the end of its minute.
     */
    String code="-1";

    Timer timer;
    /**
     * Seconds left in the countdown; handleMessage puts it back to 60 when it reaches zero.
     */
    int timeleft=60;
    /**
     * True while the countdown runs; the getNum listener uses it to refuse a second code request.
     */
    boolean ison=false;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_forget);
        setTopTitle("忘记密码");
        forgetCommit= (TextView) findViewById(R.id.comit_forget);
        phone= (EditText) findViewById(R.id.forget_phone);
        insurNum= (EditText) findViewById(R.id.insurenum);
        passwd= (EditText) findViewById(R.id.newpasswd);
        getNum= (TextView) findViewById(R.id.getinusur);

        forgetCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "-1" and "" mark that no valid code has been received
                if (!code.equals("-1") && !code.equals("") && code.equals(insurNum.getText().toString())){
                    // The typed code matched the stored one; commitInfo still checks the phone
                    // format and password length before anything is sent.
                    commitInfo();
                }else {
                    Toast.makeText(ForgetActivity.this,"验证码错误",Toast.LENGTH_SHORT).show();
                }
            }
        });

        getNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isPhone(phone.getText().toString())){
                    // A second tap during the countdown only shows a toast, so this screen sends
                    // at most one code request per 60 seconds.
                    if (ison){
                        Toast.makeText(ForgetActivity.this,"请在一分钟后再试",Toast.LENGTH_SHORT).show();
                    }else {
                        // The countdown starts before the request is sent, so the wait applies
                        // even when the request fails.
                        timetsk();
                        requestCode();
                    }
                }else {
                    Toast.makeText(ForgetActivity.this,"请输入正确的手机号码",Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    /**
     * Sends the phone number alone. On "success": true it stores record.code in the code field;
     * otherwise it shows the server's msg. A parse error is only printed, which leaves code
     * unchanged.
     */
    private void requestCode(){
        RequestParams params=new RequestParams("https://www.service.example/ms/api/updatePsw");
        params.addParameter("phone",phone.getText().toString());
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                //result 服务器端返回json
                try {
                    JSONObject object1=new JSONObject(result);
                    boolean is=object1.getBoolean("success");
                    if (is){
                        JSONObject object2=object1.getJSONObject("record");
                        code=object2.getString("code");
                    }else {
                        Toast.makeText(ForgetActivity.this,object1.getString("msg"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(ForgetActivity.this,"服务器或者网络故障",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {}

            @Override
            public void onFinished() {}
        });
    }

    private void commitInfo(){
        // Same endpoint as requestCode, but this request also carries passWord and code.
        RequestParams params=new RequestParams("https://www.service.example/ms/api/updatePsw");
        if (!Utils.isPhone(phone.getText().toString())){
            Toast.makeText(this,"号码格式不对",Toast.LENGTH_SHORT).show();
        }else if (passwd.getText().toString().length()<6){
            Toast.makeText(this,"密码太短",Toast.LENGTH_SHORT).show();
        }else {
            params.addParameter("phone",phone.getText().toString());
            params.addParameter("passWord",passwd.getText().toString());
            // This is the typed code, which onClick has already matched against the stored one.
            params.addParameter("code",insurNum.getText().toString());
            x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    //result 服务器端返回json
                    try {
                        JSONObject object1=new JSONObject(result);
                        boolean is=object1.getBoolean("success");
                        if (is){
                            Intent intent1 = new Intent(ForgetActivity.this, UpdateSuccessActivity.class);
                            // On success this opens UpdateSuccessActivity without finishing this
                            // screen.
                            startActivity(intent1);
                        }else {
                            Toast.makeText(ForgetActivity.this,object1.getString("msg"),Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Toast.makeText(ForgetActivity.this,"服务器或者网络故障",Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancelled(CancelledException cex) {}

                @Override
                public void onFinished() {}
            });
        }


    }

    /**
     * 重发短信倒数
     */
    private void timetsk(){
        // Each call creates a fresh Timer and resets the count. The getNum listener calls this
        // only while ison is false, so only one timer runs at a time.
        timer=new Timer();
        ison=true;
        timeleft=60;
        TimerTask timerTask=new TimerTask() {
            public void run() {
                timeleft--;
                handler.sendEmptyMessage(0);
            }
        };
        // The first tick runs at once, so the button first shows 59. The 60th tick, about 59
        // seconds later, brings timeleft to 0.
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Created on the main thread, so messages sent from the Timer thread are handled where views
     * can be touched.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            getNum.setText(" 等待("+timeleft+"s) ");
            // At zero the timer stops, and code is set to "" so the submit check fails until a new
            // code is requested.
            if (timeleft == 0){
                getNum.setText("获取验证码");
                timer.cancel();
                code="";
                ison=false;
                timeleft=60;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timer is null if no code was ever requested. Cancelling it stops further ticks from
        // posting to handler after the screen is gone.
        if (timer != null){
            timer.cancel();
        }
    }

}
