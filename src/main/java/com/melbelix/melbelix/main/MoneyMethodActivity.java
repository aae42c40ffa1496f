/*
 * Loads money-making guide entries from the server, lists them, and opens a detail screen on tap.
 * initView sets up the list and starts requestMes. The POST result goes to parseJson, which fills
 * the shared list and sets the adapter. When the response is empty or the request fails, a message
 * replaces the list. The click handler reads the same list the adapter shows, so a tapped position
 * maps to the matching bean.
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

import com.melbelix.melbelix.adapter.NoticeMessageAdapter;
import com.melbelix.melbelix.bean.NoticeMessageBean;
import com.melbelix.melbelix.login.BaseActivity;
import com.melbelix.melbelix.utils.Adress;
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

/**
 * 赚钱攻略: strategy/getStrategy 的 type 2 (type 1 为公告消息)
 */
public class MoneyMethodActivity extends BaseActivity {
    ListView listView;
    TextView nomessage;
    /**
     * Filled by parseJson and shared with the adapter and the click handler. It is never cleared,
     * so a second parse would append to it.
     */
    private List<NoticeMessageBean> list = new ArrayList<>();

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_money_method);
        setTopTitle("赚钱攻略");
        listView = (ListView) findViewById(R.id.list);
        nomessage = (TextView) findViewById(R.id.nomessage);
        // A transparent selector removes the pressed highlight from rows.
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(MoneyMethodActivity.this, NoticeMessageDetaile.class);
                // The whole bean goes into the intent under the key "mes" for the detail screen.
                intent.putExtra("mes", list.get(position));
                startActivity(intent);
            }
        });
        requestMes();
    }

    private void requestMes() {
        RequestParams params = new RequestParams(Adress.PlateMessage);
        params.addParameter("type", 2);
        // xUtils runs these callbacks on the main thread, so they can change the views directly.
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                parseJson(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On any request error the list is hidden and a failure message is shown in its
                // place.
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

    private void parseJson(String re) {
        try {
            JSONObject object = new JSONObject(re);
            // When success is false nothing changes on screen and the list stays empty.
            boolean is = object.getBoolean("success");
            if (is) {
                JSONArray array = object.getJSONObject("record").getJSONArray("data");
                int len = array.length();
                // An empty data array hides the list and shows the no-guides message instead.
                if (len > 0) {
                    for (int i = 0; i < len; i++) {
                        NoticeMessageBean bean = new NoticeMessageBean();
                        // title, dateStr and content must all be present. getString throws on a
                        // missing key, which ends the parse before the adapter is set, so no part
                        // of the list is shown.
                        JSONObject ob1 = (JSONObject) array.get(i);
                        bean.title = ob1.getString("title");
                        bean.dateStr = ob1.getString("dateStr");
                        bean.content = ob1.getString("content");
                        list.add(bean);
                    }
                    listView.setAdapter(new NoticeMessageAdapter(MoneyMethodActivity.this, list));
                } else {
                    listView.setVisibility(View.GONE);
                    nomessage.setVisibility(View.VISIBLE);
                    nomessage.setText("暂无攻略信息!");
                }
            }
        } catch (JSONException e) {
            // JSON errors are only printed, and the screen stays as it was.
            e.printStackTrace();
        }
    }
}
