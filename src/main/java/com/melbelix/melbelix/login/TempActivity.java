/*
 * Interim screen that waits one second on a background thread, then opens LoginActivity and closes
 * itself.
 */
package com.melbelix.melbelix.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.melbelix.melbelix.melbelix.R;

public class TempActivity extends BaseActivity {


    /**
     * Created on the main thread along with the activity, so handleMessage runs there and may
     * start activities.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intent = new Intent(TempActivity.this,
                    LoginActivity.class);
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_temp);
        setTopTitle("跳转登录中");
        new Thread() {
            public void run() {
                super.run();
                try {
                    // Sleeping off the main thread keeps the screen responsive during the
                    // one-second delay.
                    sleep(1000);
                    handler.sendEmptyMessage(0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }.start();
    }

}
