/*
 * Changes the payment password after a verification code has been sent to the account's phone.
 * Tapping the get-code text starts a 60-second countdown via timetsk() and requests a code for the
 * stored phone number; the code the server returns is kept in the code field. Submitting requires
 * a new password of at least 6 characters and a typed code equal to the stored one before
 * requestupdate posts the password, token and code. The countdown runs on a Timer thread that
 * posts to handler each second. At zero, handler resets code, ison and timeleft, so a fresh code
 * must be requested.
 */
package com.melbelix.melbelix.myinfo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melbelix.melbelix.login.BaseActivity;
import com.melbelix.melbelix.utils.UserUtils;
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

public class PayPasswdChangeActivity extends BaseActivity {

    EditText newp1, ycode;
    TextView getins;
    Button commit;
    /**
     * Receives the server's code from getYanZhengCode and keeps it until handler blanks it at the
     * end of the countdown. A code is therefore accepted only while its countdown is running.
     */
    String code = "-1";
    Timer timer;
    /**
     * Seconds remaining. It is decremented on the timer thread and read on the main thread by
     * handler.
     */
    int timeleft = 60;
    /**
     * True while a countdown is running. It blocks a second code request until handler clears it
     * at zero.
     */
    boolean ison = false;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_change_paywd);
        setTopTitle("密码修改");
        ycode = (EditText) findViewById(R.id.code);
        getins = (TextView) findViewById(R.id.getinusur);
        getins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ison) {
                    Toast.makeText(PayPasswdChangeActivity.this, "请在一分钟后再试", Toast.LENGTH_SHORT).show();
                } else {
                    // The countdown starts before the request is sent, so a failed request still
                    // locks the button for the full minute.
                    timetsk();
                    getYanZhengCode(UserUtils.userInfo.getPhone());
                }
            }
        });
        newp1 = (EditText) findViewById(R.id.newp1);
        commit = (Button) findViewById(R.id.commit);
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String np1 = newp1.getText().toString();
                // Only the length is checked. For example, "12345" (5 characters) is rejected,
                // while "123456" (6) goes on to the code check.
                if (np1.length() < 6) {
                    Toast.makeText(PayPasswdChangeActivity.this, "密码长度不能少于6位", Toast.LENGTH_SHORT).show();
                } else {
                    // "-1" and "" mark that no valid code has been received
                    if (!code.equals("-1") && !code.equals("") && code.equals(ycode.getText().toString())) {
                        requestupdate(np1);
                    } else {
                        Toast.makeText(PayPasswdChangeActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * 获取验证码
     */
    private void getYanZhengCode(String phonenum) {
        // Posts the stored phone number and parses the reply from a raw string. On success,
        // record.code is kept for the comparison at submit.
        RequestParams params = new RequestParams("https://www.app-backend.example/ms/api/updatePsw");
        params.addParameter("phone", phonenum);
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject ob = new JSONObject(result);
                            boolean issucess = ob.getBoolean("success");
                            if (issucess) {
                                JSONObject object = ob.getJSONObject("record");
                                Toast.makeText(PayPasswdChangeActivity.this, "验证码已发送到账户手机", Toast.LENGTH_SHORT).show();
                                code = object.getString("code");
                            } else {
                                Toast.makeText(PayPasswdChangeActivity.this, ob.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        System.out.println("ex=" + ex.toString());
                        Toast.makeText(PayPasswdChangeActivity.this, "服务器或者网络故障", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                }
        );
    }

    /**
     * Created on the main thread, so handleMessage updates the label there. Because run()
     * decrements before sending, the first tick shows 59, and the tick that brings timeleft to 0
     * shows 0 and then resets.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            getins.setText(" 等待(" + (timeleft) + "s) ");
            if (timeleft == 0) {
                getins.setText("获取验证码");
                // Cancelling stops further ticks; without it, timeleft would keep falling below 0.
                timer.cancel();
                // Blanking code makes any code entered after the countdown fail the submit check.
                code = "";
                ison = false;
                timeleft = 60;
            }
        }

    };

    /**
     * 启动定时器
     */
    private void timetsk() {
        timer = new Timer();
        ison = true;
        timeleft = 60;
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                timeleft--;
                handler.sendEmptyMessage(0);
            }
        };
        // A delay of 0 and a period of 1000 ms make the first tick run at once. The 60th tick,
        // which reaches 0, therefore fires about 59 seconds after the tap.
        timer.schedule(timerTask, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a countdown that is still running, so its thread stops posting to this activity's
        // handler.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Sends the new payment password with the session token and the code from the input field. On
     * success, UserUtils.userInfo gets the field's current text, and the screen closes.
     */
    private void requestupdate(String np) {
        RequestParams params = new RequestParams("https://www.app-backend.example/ms/api/my/updateMy");
        params.addParameter("zfPassWord", np);
        params.addParameter("token", Utils.MyToken);
        params.addParameter("code", ycode.getText().toString());
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        try {
                            boolean is = result.getBoolean("success");
                            if (is) {
                                UserUtils.userInfo.setZfPassWord(newp1.getText().toString());
                                Toast.makeText(PayPasswdChangeActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                // On a false flag the server's msg text is shown and the screen
                                // stays open for another attempt.
                                Toast.makeText(PayPasswdChangeActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        System.out.println("修改支付密码err=" + ex.toString());
                        Toast.makeText(PayPasswdChangeActivity.this, "服务器或者网络故障", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                    }
                }

        );
    }
}
