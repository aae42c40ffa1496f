/*
 * Notice list screen: posts a request for notices, parses the success/record/data response into
 * NoticeMessageBean entries, and shows them in a ListView. When the list is empty or the request
 * fails, it shows a text message instead. Tapping a row passes the matching bean to
 * NoticeMessageDetaile under the "mes" key. The list field serves both as the adapter's data and
 * as the lookup for clicks, so its order must match the rows.
 */
package com.melbelix.melbelix.main;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.melbelix.melbelix.adapter.NoticeMessageAdapter;
import com.melbelix.melbelix.bean.NoticeMessageBean;
import com.melbelix.melbelix.login.BaseActivity;
import com.melbelix.melbelix.melbelix.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class NoticeMessage extends BaseActivity {
    @InjectView(R.id.list)
    ListView listView;
    @InjectView(R.id.nomessage)
    TextView nomessage;
    private NoticeMessageAdapter adapter;
    private List<NoticeMessageBean> list = new ArrayList<>();
    private GoogleApiClient client;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_notice_message);
        ButterKnife.inject(this);
        setTopTitle("公告消息");
        // A transparent selector means tapped rows show no highlight.
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        setClick();
        requestMes();
    }


    private void requestMes() {
        RequestParams params = new RequestParams("https://www.appserver.example/ms/api/strategy/getStrategy");
        params.addParameter("type", 1);
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                parseJson(result);

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures hide the list and reuse the nomessage view for the error text.
                listView.setVisibility(View.GONE);
                nomessage.setVisibility(View.VISIBLE);
                nomessage.setText("网络连接失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }


    private void setClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(NoticeMessage.this, NoticeMessageDetaile.class);
                // position indexes list directly, which holds because the adapter is built on this
                // same list.
                intent.putExtra("mes", list.get(position));
                startActivity(intent);
            }
        });
    }


    private void parseJson(String re) {
        try {
            JSONObject object = new JSONObject(re);
            boolean is = object.getBoolean("success");
            // A false success flag shows nothing: neither rows nor the empty message.
            if (is) {
                // Expects record.data to be an array; any missing key throws JSONException and
                // leaves the screen as it was.
                JSONArray array = object.getJSONObject("record").getJSONArray("data");
                int len = array.length();
                if (len > 0) {
                    for (int i = 0; i < len; i++) {

                        NoticeMessageBean bean = new NoticeMessageBean();
                        JSONObject ob1 = (JSONObject) array.get(i);
                        bean.title = ob1.getString("title");
                        bean.dateStr = ob1.getString("dateStr");
                        bean.content = ob1.getString("content");
                        // Appends rather than replaces, so entries accumulate if parseJson runs
                        // more than once.
                        list.add(bean);
                    }
                    // The adapter is created only when there is at least one entry.
                    adapter = new NoticeMessageAdapter(NoticeMessage.this, list);
                    listView.setAdapter(adapter);

                } else {
                    listView.setVisibility(View.GONE);
                    nomessage.setVisibility(View.VISIBLE);
                    nomessage.setText("暂无公告信息!");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the annotated fields again after the base onCreate returns.
        ButterKnife.inject(this);
    }
}
