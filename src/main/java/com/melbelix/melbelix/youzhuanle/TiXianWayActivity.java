/*
 * Lets the user pick a withdrawal channel and sends them to the step that is still missing. Each
 * button checks the shared UserUtils.userInfo. With no bound account for that channel it opens the
 * matching bind screen, and with no payment password it shows the prompt from showDialog1.
 * Otherwise it opens TiXianMoneyActivity with the type that screen's switch expects: 2 for weixin
 * and 0 for alipay.
 */
package com.melbelix.melbelix.youzhuanle;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.melbelix.melbelix.login.BaseActivity;
import com.melbelix.melbelix.myinfo.BindAlipayActivity;
import com.melbelix.melbelix.myinfo.BindWXActivity;
import com.melbelix.melbelix.myinfo.PayPasswdChangeActivity;
import com.melbelix.melbelix.utils.UserUtils;
import com.melbelix.melbelix.melbelix.R;

//提现方式
public class TiXianWayActivity extends BaseActivity {
    @InjectView(R.id.weixin)
    TextView weixin;
    @InjectView(R.id.alipay)
    TextView alipay;
    @InjectView(R.id.back)
    RelativeLayout back;
    /**
     * Recreated on each showDialog1 call, so its buttons dismiss the dialog currently shown.
     */
    Dialog dialog1;


    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.tixianway);
        setTopTitle("提现");
        ButterKnife.inject(this);

        weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The bound-account check comes first, so a user with neither an account nor a
                // password is sent to bind before being asked for a password.
                if (UserUtils.userInfo.getWeixinCard() != null) {
                    // An empty string counts as no password, the same as null.
                    if (UserUtils.userInfo.getZfPassWord() == null || UserUtils.userInfo.getZfPassWord().equals("")) {
                        showDialog1();
                    } else {
                        Intent intent = new Intent(TiXianWayActivity.this, TiXianMoneyActivity.class);
                        // 2 selects the weixin branch in TiXianMoneyActivity; a value that screen
                        // has no case for would make its commit button do nothing.
                        intent.putExtra("type", 2);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(TiXianWayActivity.this, BindWXActivity.class);
                    startActivity(intent);
                }
            }
        });
        alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Follows the same order as the weixin button, using the alipay account and type
                // 0.
                if (UserUtils.userInfo.getZifubaoCard() != null) {
                    if (UserUtils.userInfo.getZfPassWord() == null || UserUtils.userInfo.getZfPassWord().equals("")) {
                        showDialog1();
                    } else {
                        Intent intent = new Intent(TiXianWayActivity.this, TiXianMoneyActivity.class);
                        intent.putExtra("type", 0);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(TiXianWayActivity.this, BindAlipayActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    public void showDialog1() {
        View view = LayoutInflater.from(TiXianWayActivity.this).inflate(R.layout.dialog_havebind, null, false);
        dialog1 = new Dialog(TiXianWayActivity.this, R.style.notitle);
        TextView update = (TextView) view.findViewById(R.id.update);
        update.setText("确定");
        TextView content = (TextView) view.findViewById(R.id.content);
        content.setText("您未设置支付密码,支付前往设置?");
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        // The prompt is dismissed before the password screen opens, so it is gone when the user
        // returns.
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
                Intent intent = new Intent(TiXianWayActivity.this, PayPasswdChangeActivity.class);
                startActivity(intent);

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog1.dismiss();

            }
        });
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(view.getWidth(), view.getHeight());
        view.setLayoutParams(params);
        dialog1.setContentView(view);
        dialog1.show();
    }
}
