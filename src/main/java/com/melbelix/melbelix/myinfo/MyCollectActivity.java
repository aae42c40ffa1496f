/*
 * Shows two collection lists, saved goods and saved shops, in one SwipeListView, with two tabs to
 * switch between them. dataset starts both requests at launch. Each reply appends to its own list
 * (clist or slist) and sets its own status code (statusGood or statusShop: -1 network failure, 0
 * has items, 1 empty). Only the list whose tab is selected, as given by isshop, redraws the screen
 * through statusMethod. Tapping a tab requests its list again only when the last request failed;
 * otherwise it replays the stored status and sets a fresh adapter.
 */
package com.melbelix.melbelix.myinfo;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melbelix.melbelix.MainFragmentActivity;
import com.melbelix.melbelix.adapter.CollectAdapter;
import com.melbelix.melbelix.adapter.ShopAdapter;
import com.melbelix.melbelix.bean.CollectBean;
import com.melbelix.melbelix.bean.ShopBean;
import com.melbelix.melbelix.login.BaseActivity;
import com.melbelix.melbelix.product.ShopDetailActivity;
import com.melbelix.melbelix.swipeListView.SwipeListView;
import com.melbelix.melbelix.swipeListView.SwipeListViewListener;
import com.melbelix.melbelix.utils.UserUtils;
import com.melbelix.melbelix.melbelix.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyCollectActivity extends BaseActivity implements View.OnClickListener {


    SwipeListView listView;
    CollectAdapter adapter;
    ShopAdapter adapter1;
    /**
     * The lists are only ever appended to. A request is repeated only after a failure, and a
     * failure adds nothing, so a list is not filled twice.
     */
    ArrayList<CollectBean> clist = new ArrayList<>();
    ArrayList<ShopBean> slist = new ArrayList<>();
    TextView collect, shop;
    View collect_line, shop_line;
    /**
     * false means the goods tab is selected. It starts false, so the goods reply is the one drawn
     * at launch.
     */
    boolean isshop = false;
    TextView toshop;
    /**
     * Both start at 0. A tab tapped before its reply arrives therefore shows the list view, which
     * is still empty.
     */
    int statusGood, statusShop;
    LinearLayout nothing;
    TextView status;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_collect);
        setTopTitle("我的收藏");
        lisenter();
        dataset();

    }

    private void lisenter() {
        listView = (SwipeListView) findViewById(R.id.listview);
        nothing = (LinearLayout) findViewById(R.id.nothing);
        toshop = (TextView) findViewById(R.id.toshop);
        status = (TextView) findViewById(R.id.status);
        toshop.setOnClickListener(this);
        Display display = getWindowManager().getDefaultDisplay();
        int w = display.getWidth();
        // Worked example: on a display 1080 px wide, the offset is 1080 * 2 / 3 = 720.
        listView.setOffsetLeft(w * 2 / 3);
        collect = (TextView) findViewById(R.id.collect);
        collect.setOnClickListener(this);
        collect_line = findViewById(R.id.collect_line);
        shop = (TextView) findViewById(R.id.shop);
        shop.setOnClickListener(this);
        shop_line = findViewById(R.id.shop_line);
        listView.setSwipeListViewListener(new SwipeListViewListener() {
            @Override
            public void onOpened(int position, boolean toRight) {

            }

            @Override
            public void onClosed(int position, boolean fromRight) {

            }

            // When the list being shown becomes empty, this switches to the empty panel and
            // records status 1, so that a later tap on the tab shows the same state.
            @Override
            public void onListChanged() {
                if (isshop) {
                    if (slist.size() == 0) {
                        statusMethod(1);
                        statusShop = 1;
                    }
                } else {
                    if (clist.size() == 0) {
                        statusMethod(1);
                        statusGood = 1;
                    }
                }

            }

            @Override
            public void onMove(int position, float x) {

            }

            @Override
            public void onStartOpen(int position, int action, boolean right) {

            }

            @Override
            public void onStartClose(int position, boolean right) {

            }

            @Override
            public void onClickFrontView(int position) {
                // position indexes straight into slist or clist, so the adapter rows must keep the
                // same order as these lists.
                if (isshop) {
                    Intent intent = new Intent(MyCollectActivity.this, ShopInfoActivity.class);
                    intent.putExtra("storeId", slist.get(position).id);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MyCollectActivity.this, ShopDetailActivity.class);
                    intent.putExtra("goodid", clist.get(position).id);
                    MyCollectActivity.this.startActivity(intent);
                }
            }

            @Override
            public void onClickBackView(int position) {

            }

            @Override
            public void onDismiss(int[] reverseSortedPositions) {

            }

            @Override
            public int onChangeSwipeMode(int position) {
                // Every row swipes left only.
                return SwipeListView.SWIPE_MODE_LEFT;
            }

            @Override
            public void onChoiceChanged(int position, boolean selected) {

            }

            @Override
            public void onChoiceStarted() {

            }

            @Override
            public void onChoiceEnded() {

            }

            @Override
            public void onFirstListItem() {

            }

            @Override
            public void onLastListItem() {

            }

        });
    }

    /**
     * Parses the goods reply. Each data entry becomes a CollectBean with name, url, price and id.
     * The adapter is built here only when the goods tab is showing; if the shop tab is showing,
     * the goods adapter is built later, when collect is tapped.
     */
    private void jsonParseC(String re) {
        try {
            JSONObject object = new JSONObject(re);
            boolean is = object.getBoolean("success");
            if (is) {
                JSONObject record = object.getJSONObject("record");
                JSONArray arr = record.getJSONArray("data");
                int len = arr.length();
                if (len > 0) {
                    statusGood = 0;
                    for (int i = 0; i < len; i++) {
                        JSONObject child = (JSONObject) arr.get(i);
                        CollectBean bean = new CollectBean();
                        bean.intro = child.getString("name");
                        bean.img = child.getString("url");
                        bean.price = child.getString("price");
                        bean.id = child.getInt("id");
                        clist.add(bean);
                    }
                    if (!isshop) {
                        statusMethod(statusGood);
                        adapter = new CollectAdapter(MyCollectActivity.this, clist, listView);
                        listView.setAdapter(adapter);
                        // Removes the default row highlight.
                        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
                    }
                } else {
                    // An empty data array records status 1, so the empty panel with the toshop
                    // link is shown now or when the tab is next selected.
                    statusGood = 1;
                    if (!isshop) {
                        statusMethod(statusGood);
                    }
                }
            } else {
                // When success is false, statusGood keeps its value, 0 by default, so the goods
                // tab still shows the list view, which stays empty.
                Toast.makeText(this, object.getString("msg"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the shop reply into ShopBeans with name, url and id. Unlike jsonParseC, it builds no
     * adapter. It only calls notifyDataSetChanged on adapter1 when the shop tab is showing,
     * because adapter1 is created only by a tap on the shop tab, the only place that sets isshop
     * to true.
     */
    private void jsonParseS(String re) {
        try {
            JSONObject object = new JSONObject(re);
            boolean is = object.getBoolean("success");
            if (is) {
                JSONObject record = object.getJSONObject("record");
                JSONArray arr = record.getJSONArray("data");
                int len = arr.length();
                if (len > 0) {
                    statusShop = 0;
                    for (int i = 0; i < len; i++) {
                        JSONObject child = (JSONObject) arr.get(i);
                        ShopBean bean = new ShopBean();
                        bean.name = child.getString("name");
                        bean.icon = child.getString("url");
                        bean.id = child.getInt("id");
                        slist.add(bean);
                    }
                } else {
                    statusShop = 1;
                }
                // If the shop tab is not selected yet, slist is already filled when the tab is
                // tapped, and the ShopAdapter built then picks up its contents.
                if (isshop) {
                    statusMethod(statusShop);
                    adapter1.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, object.getString("msg"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for collection type 0, which jsonParseC turns into goods entries.
     */
    private void requestgood() {
        RequestParams params = new RequestParams("https://www.app-server.example/ms/api/collection/getList");
        params.addParameter("userId", UserUtils.userInfo.getId());
        params.addParameter("type", 0);
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                jsonParseC(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // -1 makes the next tap on the collect tab send the request again instead of
                // replaying a status.
                statusGood = -1;
                if (!isshop) {
                    statusMethod(statusGood);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Both requests start together; they write separate lists and status fields, so the order of
     * their replies does not matter.
     */
    private void dataset() {
        requestgood();
        requestShop();
    }

    /**
     * Asks for collection type 1, which jsonParseS turns into shop entries.
     */
    private void requestShop() {
        RequestParams params1 = new RequestParams("https://www.app-server.example/ms/api/collection/getList");
        params1.addParameter("userId", UserUtils.userInfo.getId());
        params1.addParameter("type", 1);
        x.http().request(HttpMethod.POST, params1, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                jsonParseS(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // -1 makes the next tap on the shop tab send this request again.
                statusShop = -1;
                if (isshop) {
                    statusMethod(statusShop);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.collect:
                // After a failure, the status view is left as it was until the new reply arrives.
                if (statusGood == -1) {
                    requestgood();
                } else {
                    statusMethod(statusGood);
                }
                collect_line.setBackgroundResource(R.color.red);
                collect.setTextColor(getResources().getColor(R.color.red));
                shop_line.setBackgroundResource(R.color.gray);
                shop.setTextColor(getResources().getColor(R.color.textcolor));
                // A new adapter is built over the same clist on every tap, so the list always
                // shows the current contents.
                adapter = new CollectAdapter(MyCollectActivity.this, clist, listView);
                listView.setAdapter(adapter);
                // isshop is cleared only after the adapter is set; the replies are delivered in
                // later callbacks, so they see the new value.
                isshop = false;
                break;
            case R.id.shop:
                // isshop is set before anything else, so a shop reply that arrives after this tap
                // redraws the screen through adapter1.
                isshop = true;
                if (statusShop == -1) {
                    requestShop();
                } else {
                    statusMethod(statusShop);
                }
                shop_line.setBackgroundResource(R.color.red);
                shop.setTextColor(getResources().getColor(R.color.red));
                collect_line.setBackgroundResource(R.color.gray);
                collect.setTextColor(getResources().getColor(R.color.textcolor));
                // adapter1 is assigned here before any later jsonParseS call can use it through
                // notifyDataSetChanged.
                adapter1 = new ShopAdapter(MyCollectActivity.this, slist, listView);
                listView.setAdapter(adapter1);
                listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
                break;
            case R.id.toshop:
                Intent intent = new Intent(this, MainFragmentActivity.class);
                // Tells MainFragmentActivity that it was opened from this screen; this screen then
                // finishes so it is not left on the back stack.
                intent.putExtra("fromCollection", true);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * Maps a status code to what is shown: -1 shows the empty panel with a network-error message
     * and hides toshop; 0 shows the list and hides the panel; 1 shows the panel with the
     * no-collections message and the toshop link. Any other code changes nothing.
     */
    private void statusMethod(int code) {
        switch (code) {
            case -1:
                nothing.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                toshop.setVisibility(View.GONE);
                status.setText("网络连接失败");
                break;
            case 0:
                // Case 0 leaves toshop and the status text alone, because they sit inside the
                // panel that is being hidden.
                nothing.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                break;
            case 1:
                nothing.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                toshop.setVisibility(View.VISIBLE);
                status.setText("您还没有添加任何收藏");
                break;
        }
    }
}
