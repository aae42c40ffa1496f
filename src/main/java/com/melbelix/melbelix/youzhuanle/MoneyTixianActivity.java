/*
 * Lists the user's withdrawal records. initView sets up the views and calls requestMes, which
 * posts the token, the stored user id and a fixed status of 2. parseJson turns record.data into
 * TiXianBean rows and binds a TiXianAdapter. The notixian view takes the list's place on a network
 * error or an empty array.
 */
package com.melbelix.melbelix.youzhuanle;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melbelix.melbelix.adapter.TiXianAdapter;
import com.melbelix.melbelix.bean.TiXianBean;
import com.melbelix.melbelix.login.BaseActivity;
import com.melbelix.melbelix.utils.Utils;
import com.melbelix.melbelix.melbelix.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MoneyTixianActivity extends BaseActivity {
    ListView listView;
    TextView notixian;
    ArrayList<TiXianBean> list = new ArrayList<>();
    TiXianAdapter adapter;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_tixian);
        setTopTitle("提现记录");
        listView = (ListView) findViewById(R.id.listview);
        notixian = (TextView) findViewById(R.id.notixian);
        requestMes();
    }

    private void requestMes() {
        RequestParams params = new RequestParams("https://www.moneyapp.example/ms/api/my/getWithDraw");
        // The user id comes from the same stored-id lookup as the coin log screen, and -1 is sent
        // when no id is saved.
        int id = getSharedPreferences("user", MODE_PRIVATE).getInt("userId", -1);
        params.addParameter("token", Utils.MyToken);
        params.addParameter("userId", id);
        params.addParameter("status", 2);
        x.http().request(HttpMethod.POST, params, new org.xutils.common.Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                parseJson(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                notixian.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                notixian.setText("网络连接失败");
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void parseJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            boolean success = object.getBoolean("success");
            // A response with success false leaves the screen untouched, with neither rows nor a
            // message.
            if (success) {
                JSONObject obj = object.getJSONObject("record");
                JSONArray array = obj.getJSONArray("data");
                int len = array.length();
                if (len > 0) {
                    for (int i = 0; i < len; i++) {
                        JSONObject ob = (JSONObject) array.get(i);
                        TiXianBean bean = new TiXianBean();
                        bean.date = ob.getString("dateStr");
                        // account is read as a double, so a numeric string such as "12.5" also
                        // parses. A non-numeric value throws JSONException, and the catch below
                        // then discards the whole response without binding the adapter.
                        bean.money = ob.getDouble("account");
                        bean.status = ob.getString("status");
                        list.add(bean);
                    }
                    adapter = new TiXianAdapter(MoneyTixianActivity.this, list);
                    listView.setAdapter(adapter);
                } else {
                    notixian.setVisibility(View.VISIBLE);
                    notixian.setText("无提现记录!");
                    listView.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            // Parse failures are only logged, and the screen then shows neither rows nor the
            // empty-list message.
            e.printStackTrace();
        }
    }

}
