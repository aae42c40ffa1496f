/*
 * Lists goods in a grid and runs product searches, in one of two modes chosen by the "shopid"
 * extra. With a type id, it loads that type's goods from one of two endpoints, the nearby one
 * being used when isnear is set and Utils.MyPos is non-empty. Without one, it shows the saved
 * search history (read and written through imp over a writable SQLite database) and searches by
 * name only. Every request sends the shared page counter, and parseJson appends each page's goods
 * to arrayList, which adapter1 shows. Releasing the scroll view at its bottom loads the next page,
 * gated by isloading and reachbottom, while khandler shows or hides the load view.
 */
package com.melbelix.melbelix.product;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.melbelix.melbelix.adapter.HotGridAdapter;
import com.melbelix.melbelix.adapter.RecordAdapter;
import com.melbelix.melbelix.bean.HotBean;
import com.melbelix.melbelix.database.DBInterfaceImp;
import com.melbelix.melbelix.database.MySQLiteHelper;
import com.melbelix.melbelix.login.BaseActivity;
import com.melbelix.melbelix.utils.MainGridView;
import com.melbelix.melbelix.utils.RefreshLayout;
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

/**
 * 商品分类,及商品搜索
 */
public class ProductKindsListActivity extends BaseActivity {
    /**
     * Binds arrayList to gridView; the list is changed in place and then announced with
     * notifyDataSetChanged.
     */
    HotGridAdapter adapter1;
    /**
     * Goods currently shown. Its size decides whether a failed request only shows a toast or the
     * nodata screen, and whether scrolling may load more.
     */
    ArrayList<HotBean> arrayList = new ArrayList<HotBean>();
    /**
     * Search history strings from imp.querAll; only filled by getdatabase, so only in the mode
     * where id is -1.
     */
    ArrayList<String> arrayList1;
    MainGridView gridView;
    /**
     * Type id from the "shopid" extra; -1 when the extra is absent, which selects the
     * search-by-name mode.
     */
    int id;
    /**
     * Last page number requested; 0 before any request, so the first call sends page 1.
     */
    int page = 0;
    LinearLayout nodata;
    LinearLayout load;
    TextView huan;
    EditText content;
    TextView clearsearch;
    DBInterfaceImp imp;
    RecordAdapter readapter;
    MySQLiteHelper helper;
    SQLiteDatabase db;
    ListView record;
    LinearLayout recordParent;
    /**
     * Set when a bottom release starts a page load and cleared in onFinished, so a second load
     * cannot start while one is pending.
     */
    boolean isloading = false;
    /**
     * Holds the names of goods already listed, each after a "|". parseJson skips a good whose
     * name is already one of them (an exact match).
     */
    StringBuffer strbffer = new StringBuffer("begintag");
    ScrollView scrollView;
    boolean isnear = false;
    /**
     * Whether later page loads from the scroll listener also send name.
     */
    boolean isSearch = false;
    /**
     * Set when a page comes back empty while items are already listed; it stops further loading
     * until an Enter search clears it.
     */
    boolean reachbottom = false;
    TextView nomore;
    RefreshLayout refreshLayout;
    int scrollViewMeasuredHeight;

    int scrollY = 0;
    int height;
    boolean isbottom = false;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.shop_fenlei);
        gridView = (MainGridView) this.findViewById(R.id.gridView);
        refreshLayout = (RefreshLayout) this.findViewById(R.id.refresh);
        nodata = (LinearLayout) findViewById(R.id.nodata);
        load = (LinearLayout) findViewById(R.id.load);
        huan = (TextView) findViewById(R.id.huan);
        record = (ListView) findViewById(R.id.record);
        recordParent = (LinearLayout) findViewById(R.id.recordparent);
        scrollView = (ScrollView) findViewById(R.id.scroll);
        nomore = (TextView) findViewById(R.id.nomore);
        clearsearch = (TextView) findViewById(R.id.clearsearch);
        // Deletes every saved term through imp, then hides the history and shows the results area.
        clearsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < arrayList1.size(); i++) {
                    imp.delete(arrayList1.get(i));
                }
                arrayList1.clear();
                recordParent.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);

            }
        });
        content = (EditText) findViewById(R.id.content);
        helper = new MySQLiteHelper(ProductKindsListActivity.this);
        db = helper.getWritableDatabase();
        imp = new DBInterfaceImp(db);
        // Makes the field focusable again, since the type mode turns focus off; returning false
        // lets the EditText handle the touch as usual.
        content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                content.setFocusable(true);
                content.setFocusableInTouchMode(true);
                content.requestFocus();
                content.findFocus();
                return false;
            }
        });
        scrollView.setOnTouchListener(new TouchListenerImpl());
        refreshLayout.setColorSchemeResources(R.color.red);
        // Pull-to-refresh reloads nothing; it only hides the spinner after 1000 ms.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refreshLayout.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);

                    }
                }, 1000);
            }
        });
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        isnear = this.getIntent().getBooleanExtra("isnear", false);
        name = this.getIntent().getStringExtra("name");
        id = this.getIntent().getIntExtra("shopid", -1);
        adapter1 = new HotGridAdapter(this, arrayList);
        gridView.setAdapter(adapter1);
        // No type id: show the history if any terms are saved, else the empty results area.
        if (id == -1) {
            getdatabase();
            if (arrayList1.size() == 0) {
                recordParent.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
            } else {
                recordParent.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
            }
        } else {
            // In type mode, content is not focusable until touched, so no keyboard comes up on
            // start.
            content.setFocusable(false);
            if (isnear) {
                // Mode 2 sends Utils.MyPos as "area", so it is chosen only when a position is
                // known.
                if (Utils.MyPos.equals("")) {
                    requestData(id, 1, false);
                } else {
                    requestData(id, 2, false);
                }
            } else {
                System.out.println("没有定位");
                requestData(id, 1, false);
            }

        }


    }

    /**
     * Reads the saved terms, shows the history panel only when there are any, and makes a tap on
     * an entry start a fresh search for that term.
     */
    private void getdatabase() {
        arrayList1 = imp.querAll();
        if (arrayList1.size() == 0) {
            recordParent.setVisibility(View.GONE);
        } else {
            recordParent.setVisibility(View.VISIBLE);
        }
        readapter = new RecordAdapter(ProductKindsListActivity.this, arrayList1);
        record.setAdapter(readapter);
        record.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                recordParent.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                // The tapped term becomes the current name and is shown in the search field.
                name = arrayList1.get(position);
                content.setText(name);
                if (name.equals("")) {
                    Toast.makeText(ProductKindsListActivity.this, "搜索物品不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A new search starts again from page 1 with an empty list.
                page = 0;
                arrayList.clear();
                isSearch = true;
                // The qualified field is needed here because the onItemClick parameter named id
                // hides it.
                if (ProductKindsListActivity.this.id == -1) {
                    recordParent.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    requestNoVarity();
                } else {
                    if (isnear) {
                        if (Utils.MyPos.equals("")) {
                            requestData(ProductKindsListActivity.this.id, 1, true);
                        } else {
                            requestData(ProductKindsListActivity.this.id, 2, true);
                        }
                    } else {
                        requestData(ProductKindsListActivity.this.id, 1, true);
                    }
                }


            }
        });

    }


    /**
     * Mode 1 asks the type endpoint and mode 2 the nearby endpoint with "area". When is is true,
     * the name field is also sent to filter by the current search term.
     */
    private void requestData(int id, int mode, final boolean is) {
        RequestParams params;
        if (mode == 1) {
            params = new RequestParams("https://www.shop.example/ms/api/goods/getSecendType");
        } else {
            params = new RequestParams("https://www.shop.example/ms/api/goods/getFujinGoods");
            params.addParameter("area", Utils.MyPos);
        }
        params.addParameter("typeId", id);
        // Each call advances the page; a failed request lowers it back, so the next attempt asks
        // for the same page again.
        params.addParameter("page", ++page);
        if (is) {
            params.addParameter("name", name);
        }
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("result====" + result);
                parseJson(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                System.out.println("result====" + ex.toString());
                page--;
                if (arrayList.size() > 0) {
                    Toast.makeText(ProductKindsListActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The nodata screen replaces the results only when nothing has been listed yet.
                refreshLayout.setVisibility(View.GONE);
                nodata.setVisibility(View.VISIBLE);
                huan.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            // Runs after either success or error, so the load view is always hidden and isloading
            // is released.
            @Override
            public void onFinished() {
                Message m = new Message();
                m.what = 1;
                khandler.sendMessage(m);
                isloading = false;
            }
        });
    }

    /**
     * Expects an object with "success", and either "record.data" as an array of goods or "msg" for
     * the failure text. Each good becomes a HotBean read from its "price", "name", "url", "id" and
     * "fare" fields.
     */
    private void parseJson(String re) {

        JSONObject ob;
        try {
            ob = new JSONObject(re);

            boolean is = ob.getBoolean("success");
            if (is) {
                JSONObject ob1 = ob.getJSONObject("record");
                JSONArray arr = ob1.getJSONArray("data");
                // A non-empty page brings the results back into view and hides nodata, which an
                // earlier failure may have shown.
                if (arr != null && arr.length() > 0) {
                    refreshLayout.setVisibility(View.VISIBLE);
                    nodata.setVisibility(View.GONE);
                    for (int i = 0; i < arr.length(); i++) {
                        HotBean bean = new HotBean();
                        JSONObject obchild = (JSONObject) arr.get(i);
                        bean.money = obchild.getString("price");
                        bean.intro = obchild.getString("name");
                        bean.imgpath = obchild.getString("url");
                        bean.id = obchild.getInt("id");
                        bean.post = obchild.getString("fare");
                        // skip goods whose name was already added
                        if (!(strbffer + "|").contains("|" + bean.intro + "|")) {
                            // The check adds a trailing "|" so the last stored name is delimited
                            // too: with a buffer "begintag|Tea", "begintag|Tea|" contains "|Tea|",
                            // so a second "Tea" is skipped, while "Te" is still added.
                            strbffer.append("|" + bean.intro);
                            arrayList.add(bean);
                        }
                    }
                    adapter1.notifyDataSetChanged();

                } else {
                    // An empty page after earlier items marks the end of the list; with no items
                    // at all, the nodata screen is shown.
                    if (arrayList.size() > 0) {
                        refreshLayout.setVisibility(View.VISIBLE);
                        nomore.setVisibility(View.VISIBLE);
                        reachbottom = true;
                        nodata.setVisibility(View.GONE);
                    } else {
                        refreshLayout.setVisibility(View.GONE);
                        nodata.setVisibility(View.VISIBLE);
                    }

                }
            } else {
                // When success is false, msg is shown in a toast and the list stays as it was.
                Toast.makeText(ProductKindsListActivity.this, ob.getString("msg"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Message 0 shows the load view and message 1 hides it; the scroll listener sends 0 and every
     * finished request sends 1.
     */
    private Handler khandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    load.setVisibility(View.VISIBLE);
                    break;

                case 1:
                    load.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Enter starts a new search with the text in content; an empty text only shows a toast and
     * consumes the key.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            name = content.getText().toString();
            if (name.equals("")) {
                Toast.makeText(ProductKindsListActivity.this, "搜索物品不能为空", Toast.LENGTH_SHORT).show();
                return true;
            }
            reachbottom = false;
            huan.setVisibility(View.VISIBLE);
            nomore.setVisibility(View.GONE);
            // A term not yet saved is stored through imp, with a delete call before the insert
            // when imp.hasFive() reports true.
            if (!imp.queryExist(name)) {
                if (!imp.hasFive()) {
                    imp.insert(name);
                } else {
                    imp.delete("");
                    imp.insert(name);
                }
            }
            // Clearing the name buffer here lets goods shown by an earlier search be listed again
            // in the new one.
            page = 0;
            arrayList.clear();
            strbffer.delete(0, strbffer.length());
            adapter1.notifyDataSetChanged();
            isSearch = true;
            // Same choice of endpoint and mode as in initView, now always sending the search term.
            if (id == -1) {
                recordParent.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                requestNoVarity();
            } else {
                if (isnear) {
                    if (Utils.MyPos.equals("")) {
                        requestData(id, 1, true);
                    } else {
                        requestData(id, 2, true);
                    }
                } else {
                    requestData(id, 1, true);
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }


    /**
     * Searches by name without a type id, with a 2000 ms connect timeout, and shares page and
     * parseJson with requestData.
     */
    private void requestNoVarity() {
        RequestParams params = new RequestParams("https://www.shop.example/ms/api/goods/findGoodByGoodsName");
        params.addParameter("name", name);
        params.addParameter("page", ++page);
        params.setConnectTimeout(2000);
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                parseJson(result);

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                page--;
                // As in requestData, a failed page load leaves the items already shown in place.
                if (arrayList.size() > 0) {
                    Toast.makeText(ProductKindsListActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                refreshLayout.setVisibility(View.GONE);
                nodata.setVisibility(View.VISIBLE);

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                Message m = new Message();
                m.what = 1;
                khandler.sendMessage(m);
                isloading = false;
            }
        });
    }

    /**
     * Current search term: first taken from the "name" extra, later from the search field or a
     * tapped history entry.
     */
    String name;

    /**
     * Loads the next page when the scroll view is released at its bottom.
     */
    private class TouchListenerImpl implements View.OnTouchListener {
        /**
         * A move records the scroll state and flags isbottom when the view's bottom edge meets the
         * content's end; the release then starts the next page load.
         */
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    scrollY = view.getScrollY();
                    height = view.getHeight();

                    if (reachbottom) {
                        break;
                    }

                    // With nothing listed, the move is consumed, so the scroll view does not
                    // scroll and no load is flagged.
                    if (arrayList.size() == 0) {
                        return true;

                    }
                    scrollViewMeasuredHeight = scrollView.getChildAt(0).getMeasuredHeight();
                    if (scrollY == 0) {

                    }
                    // Example: scrollY 1200 and height 800 reach 2000, so a child measured at 2000
                    // counts as the bottom and the load view is shown.
                    if ((scrollY + height) >= scrollViewMeasuredHeight) {
                        if (isloading) {
                            break;
                        }
                        isbottom = true;
                        Message message = new Message();
                        message.what = 0;
                        khandler.sendMessage(message);

                    }
                    break;
                // A release loads only if a bottom was flagged during the move and no load is
                // running or finished.
                case MotionEvent.ACTION_UP:
                    if (reachbottom) {
                        break;
                    }
                    if (!isbottom) {
                        break;
                    }
                    if (isloading) {
                        break;
                    }
                    isloading = true;
                    isbottom = false;
                    // Waits 1000 ms on a background thread and then requests the next page,
                    // choosing the endpoint as in initView. isSearch decides whether the search
                    // term is sent.
                    new Thread() {

                        @Override
                        public void run() {
                            super.run();
                            try {
                                sleep(1000);


                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (id == -1) {
                                requestNoVarity();
                            } else {
                                if (isnear) {
                                    if (Utils.MyPos.equals("")) {
                                        requestData(id, 1, isSearch);
                                    } else {
                                        requestData(id, 2, isSearch);
                                    }
                                } else {
                                    requestData(id, 1, isSearch);
                                }
                            }
                        }
                    }.start();


                    break;
                default:
                    break;
            }
            // Returning false lets the scroll view keep handling the touch and scroll normally.
            return false;
        }

    }
}
