/*
 * Shows one notice's title, date and content, taken from the NoticeMessageBean the caller put in
 * the intent under "mes".
 */
package com.melbelix.melbelix.main;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.melbelix.melbelix.bean.NoticeMessageBean;
import com.melbelix.melbelix.login.BaseActivity;
import com.melbelix.melbelix.melbelix.R;

public class NoticeMessageDetaile extends BaseActivity {
    @InjectView(R.id.titleA)
    TextView titleA;
    @InjectView(R.id.time)
    TextView time;
    @InjectView(R.id.contenta)
    TextView contenta;
    NoticeMessageBean bean;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_noticemessage_detail);
        // Requires the "mes" extra; without it bean is null and the next line throws.
        bean = (NoticeMessageBean) getIntent().getSerializableExtra("mes");
        setTopTitle(bean.title);
        // Injection must follow setContentView, and setData must follow injection, because setData
        // writes to the bound views.
        ButterKnife.inject(this);
        setData();

    }

    private void setData() {
        titleA.setText(bean.title);
        contenta.setText(bean.content);
        time.setText(bean.dateStr);
    }



}
