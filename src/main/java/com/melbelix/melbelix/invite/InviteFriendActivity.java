/*
 * Shows the invite rules screen as a fixed layout and title, with no data loading or click
 * handling.
 */
package com.melbelix.melbelix.invite;

import android.os.Bundle;

import com.melbelix.melbelix.login.BaseActivity;
import com.melbelix.melbelix.melbelix.R;

/**
 * 邀请规则(静态文字)
 */
public class InviteFriendActivity extends BaseActivity {

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_invite_friend);
        setTopTitle("邀请规则");
    }
}
