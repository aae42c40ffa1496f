/*
 * Drives a two-level category browser with a location header. onCreateView looks up the views,
 * then asks the server for the main kinds. parseJson puts those kinds into mainlist, shows them in
 * listView with the first one selected, and calls dataRequestFirst for that kind. parseJsonFirst
 * fills firstlist and rebuilds the grid. Tapping a row in the list repeats that second request for
 * the tapped kind. The two tabs set isnear, which goes into every new GridAdapter, and only the
 * near tab shows the map row. Each resume starts a location request, and its listener writes the
 * address both to the header and to Utils.MyPos.
 */
package com.melbelix.melbelix.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.melbelix.melbelix.adapter.GridAdapter;
import com.melbelix.melbelix.adapter.KindsAdapter;
import com.melbelix.melbelix.bean.GoodBean;
import com.melbelix.melbelix.bean.ShopBean;
import com.melbelix.melbelix.product.ProductKindsListActivity;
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

public class FenleiFragment extends Fragment implements View.OnClickListener {

    View view;
    TextView content;
    ImageView search;
    GridView gridView;
    ArrayList<ShopBean> list = new ArrayList<>();
    LinearLayout allvar;
    GridAdapter adapter;

    int[] payIcons = {R.mipmap.alipay, R.mipmap.weixin};

    TextView address;
    ImageView getadd;

    TextView mall, near;
    TextView mallline, nearline;
    /**
     * Java passes this boolean into GridAdapter by value when the adapter is built. Changing the
     * flag later does not affect an existing adapter, so each tab switch and each parse builds a
     * new one.
     */
    boolean isnear = false;

    ListView listView;

    /**
     * load, progressBar and info are the status views for the grid area. load1, progressBar1 and
     * info1 are the status views for the whole main-kind area.
     */
    LinearLayout load;
    ProgressBar progressBar;
    TextView info;
    LinearLayout load1;
    ProgressBar progressBar1;
    TextView info1;
    /**
     * Spinner shown in place of the address text while a location request is pending.
     */
    ProgressBar bar;

    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    LinearLayout map;

    /**
     * Main kinds, in the same order as the rows of listView, so a row position indexes straight
     * into this list. Each entry's val is the key sent to getFirstType.
     */
    ArrayList<GoodBean> mainlist = new ArrayList<>();
    KindsAdapter kadapter;
    /**
     * Sub kinds for the selected main kind. Every GridAdapter built in this class shares this one
     * list, so clearing it and notifying empties the grid that is showing.
     */
    ArrayList<ShopBean> firstlist = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        view = inflater.inflate(R.layout.fenleifragment, container, false);

        // Must run before mainKindsRequest: the response path uses the looked-up views, and
        // dataRequestFirst calls notifyDataSetChanged on adapter, which is set only here.
        setlistener();

        mainKindsRequest();
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // This runs after onCreateView, so address and bar are already looked up. Each resume
        // starts a new location request on the one client and shows the spinner until the listener
        // answers.
        initOption();
    }

    private void setlistener() {

        map = (LinearLayout) view.findViewById(R.id.map);
        // Starts hidden because isnear starts false, which is the mall tab.
        map.setVisibility(View.GONE);

        allvar = (LinearLayout) view.findViewById(R.id.allvar);

        content = (TextView) view.findViewById(R.id.content);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ProductKindsListActivity.class);
                startActivity(intent);
            }
        });
        search = (ImageView) view.findViewById(R.id.search);
        search.setOnClickListener(this);

        gridView = (GridView) view.findViewById(R.id.gridView);
        load = (LinearLayout) view.findViewById(R.id.loadlinear);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        info = (TextView) view.findViewById(R.id.info);

        load1 = (LinearLayout) view.findViewById(R.id.loadlinear1);
        progressBar1 = (ProgressBar) view.findViewById(R.id.progress1);
        info1 = (TextView) view.findViewById(R.id.info1);

        bar = (ProgressBar) view.findViewById(R.id.progressBar2);

        // Built over the still-empty firstlist so that adapter is non-null before the first
        // sub-kind request clears and notifies it.
        adapter = new GridAdapter(getActivity(), firstlist, isnear);
        gridView.setAdapter(adapter);

        address = (TextView) view.findViewById(R.id.addres);
        getadd = (ImageView) view.findViewById(R.id.getaddress);
        getadd.setOnClickListener(this);

        mall = (TextView) view.findViewById(R.id.mall_product);
        mall.setOnClickListener(this);
        near = (TextView) view.findViewById(R.id.near_product);
        near.setTextColor(getActivity().getResources().getColor(R.color.textcolor));
        near.setOnClickListener(this);
        mallline = (TextView) view.findViewById(R.id.mall_product_line);
        nearline = (TextView) view.findViewById(R.id.near_product_line);

        listView = (ListView) view.findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Swaps the grid for the loading row until parseJsonFirst or onError decides what
                // to show.
                gridView.setVisibility(View.GONE);
                load.setVisibility(View.VISIBLE);
                info.setText("加载中");
                progressBar.setVisibility(View.VISIBLE);

                // The adapter is rebuilt with the tapped position, just as parseJson passes 0 for
                // the first load.
                kadapter = new KindsAdapter(getActivity(), mainlist, position, listView);
                listView.setAdapter(kadapter);

                // For example, tapping row 2 sends mainlist.get(2).val as the request key.
                String name = mainlist.get(position).val;
                dataRequestFirst(name);
            }
        });
    }

    private void initOption() {
        // The client takes the application context, so it holds no reference to the activity. It is
        // made on the first resume only; later resumes locate again with the same client.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(getActivity().getApplicationContext());
        }
        // A new option object is made on each call and applied to the client before startLocation.
        locationOption = new AMapLocationClientOption();

        address.setVisibility(View.GONE);
        bar.setVisibility(View.VISIBLE);
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Replaces the listener from any earlier resume, so only the latest one gets results.
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // A null result changes nothing, so the spinner stays visible.
                if (aMapLocation != null) {
                    if (aMapLocation.getErrorCode() == 0) {
                        address.setText(aMapLocation.getAddress());
                        // Shared through Utils: it holds the address on success and the empty
                        // string on error.
                        Utils.MyPos = aMapLocation.getAddress();
                        // Marquee scrolling only runs on a selected, focusable TextView. A repeat
                        // limit of -1 makes a long address scroll without end.
                        address.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        address.setMarqueeRepeatLimit(-1);
                        address.setFocusable(true);
                        address.setFocusableInTouchMode(true);
                        address.setSelected(true);
                    } else {
                        Utils.MyPos = "";
                        address.setText("定位出错");
                    }
                    address.setVisibility(View.VISIBLE);
                    bar.setVisibility(View.GONE);
                }
            }
        });
        // Without setNeedAddress(true), getAddress() in the listener would have no address text to
        // show.
        locationOption.setNeedAddress(true);
        locationOption.setGpsFirst(false);
        locationOption.setLocationCacheEnable(true);
        locationOption.setOnceLocationLatest(true);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search:
                break;
            case R.id.mall_product:
                // Both tab cases rebuild the adapter over the same firstlist, so the grid items
                // stay the same and only the flag given to GridAdapter changes.
                isnear = false;
                mallline.setBackgroundResource(R.color.colorAccent);
                // The active tab gets opaque red text (Color.RED) and a colorAccent underline.
                // The other tab gets gray text (0xff707070) and a gray underline.
                mall.setTextColor(Color.RED);
                nearline.setBackgroundResource(R.color.gray);
                near.setTextColor(0xff707070);
                map.setVisibility(View.GONE);

                adapter = new GridAdapter(getActivity(), firstlist, isnear);
                gridView.setAdapter(adapter);
                break;
            case R.id.near_product:
                isnear = true;
                // The map row is visible only on the near tab.
                map.setVisibility(View.VISIBLE);
                address.setFocusableInTouchMode(true);
                mallline.setBackgroundResource(R.color.gray);
                mall.setTextColor(0xff707070);
                nearline.setBackgroundResource(R.color.colorAccent);
                near.setTextColor(Color.RED);

                adapter = new GridAdapter(getActivity(), firstlist, isnear);
                gridView.setAdapter(adapter);
                break;
            case R.id.getaddress:
                address.setVisibility(View.GONE);
                bar.setVisibility(View.VISIBLE);
                // Uses the client, options and listener that initOption set on resume, so the
                // result arrives in the same listener.
                locationClient.startLocation();
                break;
            default:
                break;
        }
    }

    /**
     * Fills mainlist with the main kinds, then selects the first one and loads its grid. If success
     * is true but data is empty, no view changes. A missing key throws JSONException, which is only
     * logged, so the loading views stay as they were.
     */
    private void parseJson(String re) {
        try {
            JSONObject object = new JSONObject(re);
            boolean is = object.getBoolean("success");
            if (is) {
                JSONObject object1 = object.getJSONObject("record");
                JSONArray arr = object1.getJSONArray("data");
                if (arr != null && arr.length() > 0) {
                    load1.setVisibility(View.GONE);
                    allvar.setVisibility(View.VISIBLE);
                    // Cleared before refilling so a repeated response does not double the list.
                    mainlist.clear();
                    for (int i = 0; i < arr.length(); i++) {
                        GoodBean bean = new GoodBean();
                        JSONObject child = (JSONObject) arr.get(i);
                        bean.cname = child.getString("cname");
                        bean.val = child.getString("val");

                        mainlist.add(bean);
                    }

                    kadapter = new KindsAdapter(getActivity(), mainlist, 0, listView);
                    listView.setAdapter(kadapter);
                    // Index 0 exists here because the loop above added at least one entry.
                    dataRequestFirst(mainlist.get(0).val);
                }
            } else {
                // When success is false, the spinner is hidden, a message is shown in the load1
                // row and the main area is hidden.
                progressBar1.setVisibility(View.GONE);
                info1.setText("无分类信息");
                allvar.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void mainKindsRequest() {

        RequestParams params = new RequestParams("https://www.shop.example/ms/api/goods/getGoodsType");
        // The key is fixed, so every call asks for the same set of main kinds.
        params.addParameter("key", "GOODS_TYPE");

        x.http().request(HttpMethod.POST, params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                parseJson(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a network error only the status row changes, and allvar keeps whatever
                // visibility it had.
                progressBar1.setVisibility(View.GONE);
                info1.setText("网络连接错误");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public boolean onCache(String result) {
                // Returning false keeps xUtils from taking a cached copy as the answer, so the
                // network reply is waited for.
                return false;
            }
        });
    }


    /**
     * Fills firstlist, which dataRequestFirst cleared before sending the request and which is
     * cleared again here, so that the answers to two quick taps never mix their kinds. Each entry
     * must have name, url (stored as icon) and an integer id, or the whole parse stops at that
     * entry.
     */
    private void parseJsonFirst(String re) {
        try {
            JSONObject object = new JSONObject(re);
            boolean is = object.getBoolean("success");
            if (is) {
                JSONObject object1 = object.getJSONObject("record");
                JSONArray arr = object1.getJSONArray("data");
                if (arr != null && arr.length() > 0) {
                    gridView.setVisibility(View.VISIBLE);
                    load.setVisibility(View.GONE);
                    firstlist.clear();
                    for (int i = 0; i < arr.length(); i++) {
                        ShopBean bean = new ShopBean();
                        JSONObject child = (JSONObject) arr.get(i);
                        bean.name = child.getString("name");
                        bean.icon = child.getString("url");
                        bean.id = child.getInt("id");

                        firstlist.add(bean);
                    }

                    adapter = new GridAdapter(getActivity(), firstlist, isnear);
                    gridView.setAdapter(adapter);
                } else {
                    progressBar.setVisibility(View.GONE);
                    info.setText("无相关分类信息");
                }
            } else {
                // Sets every status view itself rather than relying on the state the tap handler
                // left.
                gridView.setVisibility(View.GONE);
                load.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                info.setText("无相关分类信息");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void dataRequestFirst(String str) {
        // Empties the shared list and notifies the adapter at once, so the previous kind's items
        // vanish while the request is in flight.
        firstlist.clear();
        adapter.notifyDataSetChanged();

        RequestParams params = new RequestParams("https://www.shop.example/ms/api/goods/getFirstType");
        params.addParameter("key", str);

        x.http().request(HttpMethod.POST, params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                parseJsonFirst(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Shows the failure message in the same status row that an empty result uses.
                gridView.setVisibility(View.GONE);
                load.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                info.setText("网络请求失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public boolean onCache(String result) {
                return false;
            }
        });
    }

}
