/*
 * Confirms a password reset and sends the user back to the login screen on tap.
 */
package com.melbelix.melbelix.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melbelix.melbelix.melbelix.R;

/**
 * 找回密码成功
 */
public class UpdateSuccessActivity extends BaseActivity {

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_update_success);
        setTopTitle("修改成功");
        findViewById(R.id.tologin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UpdateSuccessActivity.this, LoginActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses a LoginActivity already in the task and closes
                // the screens above it, instead of stacking a new login. finish then removes this
                // screen if it is still open.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }
        });
    }
}
