/*
 * Shows the user's coin log as a list. initView inflates the layout, finds the list and the
 * message view, then calls requestMes, which posts the stored user id and the shared token.
 * parseJson then fills list from the response and binds a MoneyDetailAdapter. The message view
 * takes the list's place when the request fails or the returned array is empty.
 */
package com.melbelix.melbelix.youzhuanle;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melbelix.melbelix.adapter.MoneyDetailAdapter;
import com.melbelix.melbelix.bean.MoneyDetailBean;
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

public class MoneyDetailedActivity extends BaseActivity {
    ListView listView;
    TextView nomin;
    /**
     * Rows handed to the adapter. Only parseJson fills it and nothing clears it, so it holds one
     * response's entries as long as requestMes runs once per screen.
     */
    ArrayList<MoneyDetailBean> list = new ArrayList<>();

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.moneydetail);
        setTopTitle("收入明细");
        listView = (ListView) findViewById(R.id.listview);
        nomin = (TextView) findViewById(R.id.nomin);
        requestMes();
    }

    private void requestMes() {
        RequestParams params = new RequestParams("https://www.moneyapp.example/ms/api/my/getCoinLog");
        // Falls back to -1 when no user id has been stored, and -1 is then sent as is.
        int id = getSharedPreferences("user", MODE_PRIVATE).getInt("userId", -1);
        params.addParameter("userId", id);
        params.addParameter("token", Utils.MyToken);
        x.http().request(HttpMethod.POST, params, new org.xutils.common.Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                parseJson(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A transport failure hides the list and shows the failure text in its place.
                nomin.setVisibility(View.VISIBLE);
                nomin.setText("网络连接失败!");
                listView.setVisibility(View.GONE);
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
            // When success is false nothing changes on screen: no rows are bound and the message
            // view keeps its layout state.
            if (success) {
                JSONObject obj = object.getJSONObject("record");
                JSONArray array = obj.getJSONArray("data");
                int len = array.length();
                if (len > 0) {
                    for (int i = 0; i < len; i++) {
                        MoneyDetailBean bean = new MoneyDetailBean();
                        // Each entry must be an object with coin, type and timeStr. A missing key
                        // throws JSONException, which skips the adapter for the whole response, so
                        // no partial list is shown.
                        JSONObject ob = (JSONObject) array.get(i);
                        bean.money = ob.getString("coin");
                        bean.nametype = ob.getString("type");
                        bean.date = ob.getString("timeStr");
                        list.add(bean);
                    }
                    MoneyDetailAdapter detailAdapter = new MoneyDetailAdapter(MoneyDetailedActivity.this, list);
                    listView.setAdapter(detailAdapter);
                } else {
                    nomin.setVisibility(View.VISIBLE);
                    nomin.setText("无收入记录!");
                    listView.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
