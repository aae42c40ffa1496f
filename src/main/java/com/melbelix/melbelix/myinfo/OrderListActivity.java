/*
 * Lists the user's orders for one status and fetches them from the server each time the screen
 * resumes. initView reads the title and the "mode" extra from the launching intent and registers
 * an SDK API instance with Utils.appid. Then onResume → requestOrder(mode) → parseJson turns
 * record.data into CarGoods items with Gson and binds them through OrderAdapter, which also
 * receives the API instance and the mode. An empty array or a network error hides the list and
 * shows a message in its place.
 */
package com.melbelix.melbelix.myinfo;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.melbelix.melbelix.adapter.OrderAdapter;
import com.melbelix.melbelix.gson.CarGoods;
import com.melbelix.melbelix.login.BaseActivity;
import com.melbelix.melbelix.utils.Utils;
import com.melbelix.melbelix.melbelix.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class OrderListActivity extends BaseActivity {

    /**
     * Reused across refreshes. parseJson clears it before refilling, so repeated resumes do not
     * append duplicates.
     */
    ArrayList<CarGoods> list=new ArrayList<>();
    ListView listView;
    IWXAPI iwxapi;
    TextView nofind;
    int mode;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.order_list);
        String title=getIntent().getStringExtra("content");
        setTopTitle(title);
        iwxapi = WXAPIFactory.createWXAPI(this, Utils.appid, false);
        iwxapi.registerApp(Utils.appid);
        listView= (ListView) findViewById(R.id.listview);
        nofind= (TextView) findViewById(R.id.nofound);
        // Defaults to -1 when the intent has no "mode" extra. The same value goes to the server as
        // status and to the adapter.
        mode=getIntent().getIntExtra("mode",-1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requesting here rather than in initView reloads the list every time the screen returns
        // to the foreground.
        requestOrder(mode);
    }

    private void requestOrder(int status){
        RequestParams params = new RequestParams("https://www.app-backend.example/ms/api/order/getAllOrder");
        params.addParameter("token",Utils.MyToken);
        params.addParameter("userId",Utils.getUserId(this));
        // The server filters the orders by this status value, which is the mode read in initView.
        params.addParameter("status",status);
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                parseJson(result);
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                listView.setVisibility(View.GONE);
                nofind.setVisibility(View.VISIBLE);
                nofind.setText("网络连接失败");
            }
            @Override
            public void onCancelled(CancelledException cex) {
            }
            @Override
            public void onFinished() {
            }
        });
    }

    private void parseJson(JSONObject ob){
        try {
            JSONArray arr=ob.getJSONObject("record").getJSONArray("data");
            list.clear();
            int len=arr.length();
            // A new adapter is created for each non-empty load. An empty array hides the list and
            // shows the no-goods text instead.
            if (len>0){
                Gson gson=new Gson();
                for (int i=0;i<len;i++){
                    JSONObject ob2=(JSONObject)arr.get(i);
                    CarGoods car=gson.fromJson(ob2.toString(),CarGoods.class);
                    list.add(car);
                }
                OrderAdapter adapter=new OrderAdapter(this,list,iwxapi,mode);
                listView.setAdapter(adapter);
                listView.setVisibility(View.VISIBLE);
                nofind.setVisibility(View.GONE);
            }else{
                listView.setVisibility(View.GONE);
                nofind.setVisibility(View.VISIBLE);
                nofind.setText("暂无商品信息");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
