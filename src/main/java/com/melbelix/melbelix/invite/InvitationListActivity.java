/*
 * Lists invited friends on a screen with a bottom bar selected on "邀请". The rows come from
 * setdata, which builds placeholder beans locally with no request. The filled list is then handed
 * to InvitationAdapter.
 */
package com.melbelix.melbelix.invite;

import android.os.Bundle;
import android.widget.ListView;

import com.melbelix.melbelix.adapter.InvitationAdapter;
import com.melbelix.melbelix.bean.InvateBean;
import com.melbelix.melbelix.login.BaseActivity;
import com.melbelix.melbelix.melbelix.R;

import java.util.ArrayList;

public class InvitationListActivity extends BaseActivity {

    ListView listView;
    /**
     * This same list instance is passed to the adapter, so it is filled before the adapter is
     * created.
     */
    ArrayList<InvateBean> ls = new ArrayList<InvateBean>();

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_invatelist);
        listView = (ListView) findViewById(R.id.listview);
        setTopTitle("邀请的好友");
        setbottomlisener(this);
        choosebottom("邀请");
        setdata();
        InvitationAdapter adapter = new InvitationAdapter(this, ls);
        listView.setAdapter(adapter);

    }

    // Fills the list with sample entries.
    private void setdata() {
        // Each call appends 10 more beans, so calling it twice gives 20 rows.
        for (int i = 0; i < 10; i++) {
            InvateBean bean = new InvateBean();
            bean.money = 10.00;
            // Every bean gets an empty icon and the same phone, date and amount, so all ten rows
            // look identical.
            bean.icon = "";
            bean.phone = "10000000000";
            bean.register = "2016-05-13";
            ls.add(bean);
        }
    }
}
