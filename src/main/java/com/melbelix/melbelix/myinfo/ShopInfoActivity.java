/*
 * Shows one store: its name, its icon and a grid of its goods loaded from the server, plus collect
 * and share actions. initView reads storeId from the intent, then dataset attaches click listeners
 * and posts storeId with page 1. The success callback passes the raw body to jsonParse, which
 * fills the name and icon, appends one HotBean per good to arrayList and sets a HotGridAdapter on
 * hotshop. onClick runs collect or share only after Utils.yanZhengLogin returns true. addCollect
 * posts the store as a collection entry and reports the outcome in a toast.
 */
package com.melbelix.melbelix.myinfo;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.melbelix.melbelix.adapter.HotGridAdapter;
import com.melbelix.melbelix.bean.HotBean;
import com.melbelix.melbelix.login.BaseActivity;
import com.melbelix.melbelix.utils.CircleImageView;
import com.melbelix.melbelix.utils.MainGridView;
import com.melbelix.melbelix.utils.UserUtils;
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

public class ShopInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The view fields are filled by ButterKnife.inject in initView and stay null until then.
     */
    @InjectView(R.id.hotshop)
    MainGridView hotshop;
    @InjectView(R.id.shoplin)
    LinearLayout shoplin;
    @InjectView(R.id.collect)
    LinearLayout collect;
    @InjectView(R.id.share)
    LinearLayout share;
    @InjectView(R.id.shopicon)
    CircleImageView shopicon;
    @InjectView(R.id.shopname)
    TextView shopname;
    /**
     * Backs the goods grid; jsonParse only appends to this list and never clears it.
     */
    ArrayList<HotBean> arrayList = new ArrayList<HotBean>();
    /**
     * Taken from the "storeId" extra, or -1 when that extra is absent; both server requests send
     * it.
     */
    int storeId;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_shop_info);
        // Must follow setContentView, because the finder looks the ids up in the content that was
        // just set.
        ButterKnife.inject(this);
        setTopTitle("店铺");
        hotshop.setFocusable(false);
        // Read before dataset runs, since the store request sends it.
        storeId = getIntent().getIntExtra("storeId", -1);
        dataset();
    }

    private void dataset() {
        share.setOnClickListener(this);
        collect.setOnClickListener(this);
        RequestParams params = new RequestParams("https://www.shop.example/ms/api/goods/getStore");
        params.addParameter("storeId", storeId);
        // Only the first page of goods is requested, and no later page is ever fetched.
        params.addParameter("page", 1);
        x.http().request(HttpMethod.POST, // 请求方式
                params, new Callback.CommonCallback<String>() {

                    // Cancel, error and finish do nothing, so a failed load leaves the name, icon
                    // and grid empty with no message.
                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onSuccess(String re) {

                        jsonParse(re);

                    }

                    @Override
                    public void onFinished() {

                    }

                });
    }

    @Override
    public void onClick(View v) {
        // Ids other than collect and share fall through without any action.
        switch (v.getId()) {
            case R.id.collect:
                if (Utils.yanZhengLogin(this)) {
                    addCollect();
                }
                break;
            case R.id.share:
                if (Utils.yanZhengLogin(this)) {
                    showDialog();
                }
                break;
        }

    }

    /**
     * Expects success, then record.store with image and name, then record.goods as an array. Any
     * missing key throws JSONException, which is only printed, and fields set before it stay set.
     * For example, a reply with a store but no goods shows the name and icon and leaves the grid
     * unchanged.
     */
    private void jsonParse(String re) {
        try {
            JSONObject ob = new JSONObject(re);
            boolean is = ob.getBoolean("success");
            // When success is false nothing is shown and the grid keeps its current state.
            if (is) {
                JSONObject obj = ob.getJSONObject("record");
                JSONObject storeinfo = obj.getJSONObject("store");
                String url = storeinfo.getString("image");
                String name = storeinfo.getString("name");
                shopname.setText(name);
                ImageLoader.getInstance().displayImage(url, shopicon, options, null);
                JSONArray goodslist = obj.getJSONArray("goods");

                int len = goodslist.length();
                // An empty goods array skips the adapter entirely, so on a first load the grid
                // stays empty.
                if (len > 0) {

                    for (int i = 0; i < len; i++) {
                        JSONObject objchild = (JSONObject) goodslist.get(i);

                        HotBean bean = new HotBean();
                        // Server keys map onto differently named bean fields: url to imgpath, name
                        // to intro, price to money and fare to post.
                        bean.imgpath = objchild.getString("url");
                        bean.id = objchild.getInt("id");
                        bean.intro = objchild.getString("name");
                        bean.money = objchild.getString("price");
                        bean.post = objchild.getString("fare");
                        arrayList.add(bean);
                    }

                    // A new adapter is built over the whole accumulated list on every successful
                    // parse.
                    HotGridAdapter adapter = new HotGridAdapter(this, arrayList);
                    hotshop.setAdapter(adapter);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached only from onClick after the login check, and it sends the user id, type 1, storeId
     * and Utils.MyToken.
     */
    private void addCollect() {
        RequestParams params = new RequestParams("https://www.shop.example/ms/api/collection/save");
        params.addParameter("userId", UserUtils.userInfo.getId());
        params.addParameter("type", 1);
        params.addParameter("storeId", storeId);
        params.addParameter("token", Utils.MyToken);
        org.xutils.x.http().request(HttpMethod.POST,
                params, new org.xutils.common.Callback.CommonCallback<String>() {
                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                        // A transport failure shows a network toast. A reply with success false
                        // shows the server's msg instead.
                        Toast.makeText(ShopInfoActivity.this, "网络问题",
                                Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject ob = new JSONObject(result);
                            boolean is = ob.getBoolean("success");
                            if (is) {
                                Toast.makeText(ShopInfoActivity.this, "收藏成功",
                                        Toast.LENGTH_SHORT).show();

                            } else {
                                Toast.makeText(ShopInfoActivity.this,
                                        ob.getString("msg"), Toast.LENGTH_SHORT)
                                        .show();
                            }

                        } catch (JSONException e) {
                            // A reply that is not valid JSON or lacks success is only printed, and
                            // the user sees no toast.
                            e.printStackTrace();
                        }
                    }

                });
    }
}
