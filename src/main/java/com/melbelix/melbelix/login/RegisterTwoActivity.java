/*
 * Second registration step: requests an SMS code for the phone number passed in as "user", runs a
 * 60-second resend countdown, and moves on only when the typed code equals the one the server
 * returned. The server response fills the shared code field. The Timer thread decrements timeleft
 * and posts to handler, which redraws the label on the UI thread and, at zero, clears code and
 * requests a fresh one. Tapping the label cancels any running timer before starting a new one, so
 * only one Timer ticks at a time.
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

import com.melbelix.melbelix.melbelix.R;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 注册第二步--填写验证码
 *
 */
public class RegisterTwoActivity extends BaseActivity {
    /**
     * Countdown label, which also acts as the resend button.
     */
    TextView time;
    int timeleft = 60;// 倒计时60一秒
    /**
     * True while a Timer started by timetsk is running, so the resend click cancels only a live
     * timer.
     */
    boolean ison = false;
    Timer timer;
    EditText recode;
    String pphone;
    String phone;
    /**
     * Code from the last successful response; the next-button handler compares the typed text
     * against it.
     */
    String code = "";
    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_register_two);
        setTopTitle("注册");
        time = (TextView) findViewById(R.id.timethread);
        TextView phoneinfo = (TextView) findViewById(R.id.phoneinfo);
        recode = (EditText) findViewById(R.id.register_code);
        pphone = getIntent().getStringExtra("user");
        phoneinfo.setText("验证码已发送到手机:" + pphone);
        // Requests the first code right away; the countdown itself starts at the end of initView.
        getYanZhengCode(pphone);
        findViewById(R.id.register_next).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String re = recode.getText().toString();
                        // "" marks that no valid code has been received
                        if (!code.equals("") && code.equals(re)) {
                            // Forwards the phone and the matched code so the next step can submit
                            // them.
                            Intent intent = new Intent(RegisterTwoActivity.this,
                                    RegisterThreeActivity.class);
                            intent.putExtra("phone", pphone);
                            intent.putExtra("smsCode", re);
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(RegisterTwoActivity.this, "验证码错误",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        time.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (ison) {
                    // Cancels the old timer before timetsk replaces the field; otherwise the old
                    // one would keep decrementing the same timeleft.
                    timer.cancel();
                }
                timetsk();
                getYanZhengCode(pphone);
            }
        });
        timetsk();

    }

    /**
     * 请求验证码
     *
     * @param phonenum
     */
    private void getYanZhengCode(String phonenum) {
        RequestParams params = new RequestParams("https://www.appserver.example/ms/api/getCode");
        params.addParameter("phone", phonenum);
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    final JSONObject ob = new JSONObject(result);
                    boolean issucess = ob.getBoolean("success");
                    if (issucess) {
                        JSONObject object = ob.getJSONObject("record");
                        // Overwrites any earlier code, so only the most recent code is accepted.
                        code = object.getString("code");
                    } else {
                        Toast.makeText(RegisterTwoActivity.this,
                                ob.getString("msg"), Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (JSONException e) {
                    // Malformed JSON leaves code unchanged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(RegisterTwoActivity.this, "服务器或者网络故障",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the UI thread after the timer thread has already decremented timeleft, so
            // the first tick shows 59s.
            time.setText("重新发送验证码(" + timeleft + "s)");
            if (timeleft == 0) {

                timer.cancel();
                code= "";
                ison = false;
                timeleft = 60;
                // Requests a new code but starts no timer; the countdown resumes only when the
                // label is tapped.
                getYanZhengCode(pphone);
            }
        }
    };

    private void timetsk() {
        timer = new Timer();
        ison = true;
        timeleft = 60;
        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {
                // Runs on the Timer's own thread, so the label is updated through handler rather
                // than directly.
                timeleft--;
                handler.sendEmptyMessage(0);
            }
        };
        // The first run happens at 0 ms and then every 1000 ms: timeleft drops from 60 to 59
        // immediately and reaches 0 after about 59 more seconds.
        timer.schedule(timerTask, 0, 1000);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            // Stops the ticks when the screen goes away; timer is null only if initView never
            // reached timetsk.
            timer.cancel();
        }
    }
}
