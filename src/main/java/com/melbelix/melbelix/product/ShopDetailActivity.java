/*
 * Shows one product's detail page. initView reads the "goodid" extra and requests that product.
 * When parseJson succeeds it fills the GoodInfo field ginfo and the price, stock and sales texts,
 * loads up to three gallery images into a three-page ViewPager, and lists detail images in a
 * RecyclerView. Page changes go through a Handler that highlights one of three indicator views.
 * Taps route through onClick: the comment tab fetches reviews into cmlist, and adding to the cart
 * first checks the user's cart for this product. The cart, order, collect and store actions read
 * state that parseJson sets, so they depend on the product request having succeeded.
 */
package com.melbelix.melbelix.product;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.melbelix.melbelix.adapter.CommentAdapter;
import com.melbelix.melbelix.adapter.MainPagerAdapter;
import com.melbelix.melbelix.adapter.RecycleViewAdapter;
import com.melbelix.melbelix.bean.CommentBean;
import com.melbelix.melbelix.gson.CarGoods;
import com.melbelix.melbelix.gson.GoodInfo;
import com.melbelix.melbelix.gson.GoodSList;
import com.melbelix.melbelix.login.BaseActivity;
import com.melbelix.melbelix.myinfo.ShopInfoActivity;
import com.melbelix.melbelix.utils.GoodUtils;
import com.melbelix.melbelix.utils.MyLinearManager;
import com.melbelix.melbelix.utils.MyListView;
import com.melbelix.melbelix.utils.MyScrollView;
import com.melbelix.melbelix.utils.UserUtils;
import com.melbelix.melbelix.utils.Utils;
import com.melbelix.melbelix.melbelix.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ShopDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The three inflated gallery pages. The handler takes the selected position modulo this list's
     * size, so the list must be filled before any page-selected message arrives.
     */
    ArrayList<View> viewList = new ArrayList<>();//viewpager图
    /**
     * Page indicators, one per gallery page. The handler switches each one between the selected
     * and unselected drawables.
     */
    TextView tv1, tv2, tv3;
    //一级详情
    TextView shopname, price, oldprice, leave, sellnum;
    ImageView img1, img2, img3;
    RelativeLayout relativeLayout;
    MyListView listView;
    /**
     * scl and stl are the underline views under the comment and detail tabs; onClick paints the
     * active one red and the other gray. netinfo shows load errors next to the progress bar.
     */
    TextView scl, stl, xiadan, addcar, postmoney, netinfo;
    TextView sc, st, coment;
    RecyclerView detailImg;
    /**
     * Set in parseJson over detaillist. initView declares a local variable with the same name for
     * the ViewPager, which hides this field only inside that method.
     */
    RecycleViewAdapter adapter;

    //店铺信息
    int storeId = -1;//店铺id
    /**
     * Copied from ginfo.getStoreStr() in parseJson and passed to the order screen as the
     * "storeStr" extra.
     */
    String storStr = "";
    //商品ID
    int shopId = -1;//商品id


    /**
     * Stays 0.0 when the product's fare text equals "无邮费". Any other text is parsed with
     * Double.valueOf, so "8.5" becomes 8.5, and addCar sends it as postPrice.
     */
    double fare = 0.0;//邮费
    /**
     * First entry of the returned goods list. It is null until parseJson succeeds.
     */
    GoodInfo ginfo;
    /**
     * loadlin covers the page while the product loads; parseJson hides it and shows scroll on
     * success.
     */
    LinearLayout loadlin, bottominfo;
    MyScrollView scroll;
    ProgressBar bar;

    /**
     * Paths of images whose description contains "详情图". parseJson appends to this list and never
     * clears it.
     */
    ArrayList<String> detaillist = new ArrayList<>();
    /**
     * Cleared by the comment-tab tap just before each request, so each reply refills it from
     * empty.
     */
    ArrayList<CommentBean> cmlist = new ArrayList<>();
    int page = 1;

    DisplayImageOptions imageOptions;
    /**
     * The "goodid" intent extra, or -1 when it is absent. It keys the product request, the comment
     * request and the duplicate check in parseJson1.
     */
    int gid;

    Handler handler1;

    Runnable runnable;

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The layout must be set before listener() runs, because listener() looks up every view
        // with findViewById.
        setContentView(R.layout.shop_detail);
        setTopTitle("商品详情");
        setright();
        listener();
        gid = getIntent().getIntExtra("goodid", -1);
        // Starts the asynchronous product load. Its callbacks use bar, netinfo, loadlin and
        // scroll, which listener() has just bound.
        requestShopInfo(gid);
        relativeLayout = (RelativeLayout) findViewById(R.id.re);
        ViewPager vp = (ViewPager) findViewById(R.id.vp);
        //图片全屏
        Utils.setImageHeightByWidth(this, relativeLayout, 1, 1);
        //为viewpager添加数据源
        View v1 = LayoutInflater.from(this).inflate(R.layout.main_image1,
                null);
        // Each page layout holds one ImageView. parseJson fills them in order from zlist through
        // imgload.
        img1 = (ImageView) v1.findViewById(R.id.image1);
        View v2 = LayoutInflater.from(this).inflate(R.layout.main_image2,
                null);
        img2 = (ImageView) v2.findViewById(R.id.image2);
        View v3 = LayoutInflater.from(this).inflate(R.layout.main_image3,
                null);
        img3 = (ImageView) v3.findViewById(R.id.image3);

        // Vertical list of detail images. Its adapter is attached only after the product loads.
        detailImg = (RecyclerView) findViewById(R.id.pro_img);
        MyLinearManager manager = new MyLinearManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        detailImg.setLayoutManager(manager);
        detailImg.setItemAnimator(new DefaultItemAnimator());

        tv1 = (TextView) findViewById(R.id.v1);
        tv2 = (TextView) findViewById(R.id.v2);
        tv3 = (TextView) findViewById(R.id.v3);


        // The order of these adds fixes pages 0, 1 and 2 to img1, img2 and img3, and to indicators
        // tv1, tv2 and tv3.
        viewList.add(v1);
        viewList.add(v2);
        viewList.add(v3);
        MainPagerAdapter adapter = new MainPagerAdapter(viewList);
        vp.setAdapter(adapter);

        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Sends the page index as the message's what value. With three pages, position 2
                // gives 2 % 3 = 2, which highlights tv3.
                handler.sendEmptyMessage(position);

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Every scroll state is ignored; only onPageSelected has an effect.
                switch (state) {

                    case ViewPager.SCROLL_STATE_DRAGGING:

                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:

                        break;
                    case ViewPager.SCROLL_STATE_IDLE:

                        break;

                    default:
                        break;
                }// switch
            }
        });

    }

    /**
     * Binds the product, tab and bottom-bar views, and registers this activity as the click
     * handler for six views: cart, store, collect, order and the two tabs.
     */
    private void listener() {
        oldprice = (TextView) findViewById(R.id.oldprice);
        // Sets the paint flags to strike-through, so the old price is drawn crossed out.
        oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        shopname = (TextView) findViewById(R.id.product_name);
        price = (TextView) findViewById(R.id.price);
        listView = (MyListView) findViewById(R.id.comment_detail);
        leave = (TextView) findViewById(R.id.leave);
        postmoney = (TextView) findViewById(R.id.postmoney);
        sellnum = (TextView) findViewById(R.id.sellnum);
        sc = (TextView) findViewById(R.id.shopcomment);
        scl = (TextView) findViewById(R.id.shopcomment_line);
        st = (TextView) findViewById(R.id.shopdetail);
        stl = (TextView) findViewById(R.id.shopdetail_line);
        coment = (TextView) findViewById(R.id.comment);
        xiadan = (TextView) findViewById(R.id.xiadan);
        addcar = (TextView) findViewById(R.id.addcar);
        netinfo = (TextView) findViewById(R.id.info);
        loadlin = (LinearLayout) findViewById(R.id.loadlinear);
        bottominfo = (LinearLayout) findViewById(R.id.bottominfo);
        bar = (ProgressBar) findViewById(R.id.progress);
        scroll = (MyScrollView) findViewById(R.id.scroll);

        addcar.setOnClickListener(this);
        findViewById(R.id.shop).setOnClickListener(this);
        findViewById(R.id.collect).setOnClickListener(this);
        xiadan.setOnClickListener(this);
        sc.setOnClickListener(this);
        st.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.collect:
                //收藏商品
                if (Utils.yanZhengLogin(this))
                    addCollect();
                break;
            case R.id.shop:
                //进入店铺
                Intent intent1 = new Intent(this, ShopInfoActivity.class);
                // storeId is still -1 if the product has not loaded yet.
                intent1.putExtra("storeId", storeId);
                startActivity(intent1);
                break;

            // Detail tab: highlights the detail label and underline, hides the comment text and
            // list, and shows the detail image list.
            case R.id.shopdetail:
                //商品详情
                st.setTextColor(getResources().getColor(R.color.orange));
                sc.setTextColor(getResources().getColor(R.color.textcolor));
                stl.setBackgroundResource(R.color.red);
                scl.setBackgroundResource(R.color.gray);
                coment.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                detailImg.setVisibility(View.VISIBLE);
                break;
            // Comment tab: shows the comment text as a placeholder, empties cmlist and starts a
            // fresh request. The reply decides whether the list or the text stays visible.
            case R.id.shopcomment:
                //查看评价
                sc.setTextColor(getResources().getColor(R.color.orange));
                st.setTextColor(getResources().getColor(R.color.textcolor));
                scl.setBackgroundResource(R.color.red);
                stl.setBackgroundResource(R.color.gray);
                detailImg.setVisibility(View.GONE);
                coment.setVisibility(View.VISIBLE);
                cmlist.clear();
                requestComment(gid);
                break;
            // Queries the user's orders with status 0, which this code treats as the cart.
            // parseJson1 then decides whether to save a new cart entry.
            case R.id.addcar:
                //添加购物车
                if (Utils.yanZhengLogin(this))
                    requestOrder(0);
                break;
            case R.id.xiadan:
                if (Utils.yanZhengLogin(this)) {
                    // Rejects the order when the product has an empty name or no store string,
                    // showing a toast instead of opening the order screen.
                    if (ginfo.getName().equals("") || ginfo.getStoreStr() == null) {
                        Toast.makeText(this, "商品无效", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The order screen receives the store, name, new price, gold coin value,
                    // product id and store string, all taken from the loaded product.
                    Intent intent = new Intent(this, OrderDetailedActivity.class);
                    intent.putExtra("storeId", storeId);
                    intent.putExtra("name", ginfo.getName());
                    intent.putExtra("price", ginfo.getNewPrice());
                    intent.putExtra("goldCoin", ginfo.getGoldCoin());
                    intent.putExtra("goodId", ginfo.getId());
                    intent.putExtra("storeStr", storStr);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts the token, user id and status. On success the reply goes to parseJson1; on a network
     * error only a toast is shown.
     */
    private void requestOrder(int status) {
        //查询购物车
        RequestParams params = new RequestParams("https://shop.example/ms/api/order/getAllOrder");
        params.addParameter("token", Utils.MyToken);
        params.addParameter("userId", Utils.getUserId(this));
        params.addParameter("status", status);
        x.http().request(HttpMethod.POST, params, new CommonCallback<JSONObject>() {

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(ShopDetailActivity.this, "网络问题", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(JSONObject result) {
                parseJson1(result);

            }
        });
    }

    /**
     * Reads record.data as a list of cart entries. If any entry's goodId equals gid, it shows
     * "already added" and stops. Otherwise, including when the list is empty, it calls addCar. For
     * example, with data [{goodId:5},{goodId:9}] and gid 9, the match at i = 1 returns before
     * anything is saved. A missing record or data key throws and is only logged.
     */
    private void parseJson1(JSONObject ob) {
        try {
            JSONObject obj = ob.getJSONObject("record");
            JSONArray arr = obj.getJSONArray("data");
            int len = arr.length();

            if (len > 0) {
                //判断购物车中是否已有该商品
                Gson gson = new Gson();
                // Gson maps each entry to CarGoods, but only its goodId is compared.
                for (int i = 0; i < len; i++) {
                    JSONObject ob2 = (JSONObject) arr.get(i);
                    CarGoods car = gson.fromJson(ob2.toString(), CarGoods.class);
                    if (car.getGoodId() == gid) {
                        Toast.makeText(this, "已添加至购物车", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                addCar();
            } else
                addCar();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves one unit (the "acount" parameter is 1) of the loaded product. The new price is sent
     * both as price and as goodPrice, and fare as postPrice. The store id comes from ginfo, which
     * after parseJson equals the storeId field.
     */
    private void addCar() {
        RequestParams params = new RequestParams("https://shop.example/ms/api/order/saveOrder");
        params.addParameter("userId", Utils.getUserId(this));
        params.addParameter("goodId", ginfo.getId());
        params.addParameter("storeId", ginfo.getStoreId());
        params.addParameter("acount", 1);
        params.addParameter("price", ginfo.getNewPrice());
        params.addParameter("goldCoin", ginfo.getGoldCoin());
        params.addParameter("token", Utils.MyToken);
        params.addParameter("goodPrice", ginfo.getNewPrice());
        params.addParameter("postPrice", fare);
        x.http().request(HttpMethod.POST, params, new CommonCallback<JSONObject>() {

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(ShopDetailActivity.this, "网络问题", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // The success flag chooses between a fixed success toast and the server's msg
                    // text. A reply missing either key is only logged.
                    boolean is = result.getBoolean("success");
                    if (is)
                        Toast.makeText(ShopDetailActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(ShopDetailActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts only the good id, with no token. On success the reply goes to parseComent; on failure
     * the error text goes into coment and the list is hidden.
     */
    private void requestComment(int sid) {
        RequestParams params = new RequestParams("https://shop.example/ms/api/goods/getComent");
        params.addParameter("goodId", sid);
        x.http().request(HttpMethod.POST, params, new CommonCallback<JSONObject>() {

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                coment.setText("网络连接失败");
                listView.setVisibility(View.GONE);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(JSONObject result) {
                try {
                    boolean is = result.getBoolean("success");
                    if (is)
                        parseComent(result);
                    else {
                        coment.setText(result.getString("msg"));
                        listView.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 请求商品信息
     */
    private void requestShopInfo(int sid) {
        RequestParams params = new RequestParams("https://shop.example/ms/api/goods/getGoodsList");
        params.addParameter("goodId", sid);
        // The reply is taken as a String and parsed here, so malformed JSON lands in the catch
        // below, which hides the progress bar and shows an error.
        x.http().request(HttpMethod.POST, params, new CommonCallback<String>() {

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                bar.setVisibility(View.GONE);
                // Prints to standard output, not to the Android log.
                System.out.println("ex===" + ex.toString());
                netinfo.setText("网络故障");
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject ob = new JSONObject(result);
                    boolean is = ob.getBoolean("success");
                    // Only a reply whose success flag is true reaches parseJson; otherwise the
                    // server's msg replaces the loading text.
                    if (is)
                        parseJson(ob);
                    else {
                        bar.setVisibility(View.GONE);
                        netinfo.setText(ob.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    bar.setVisibility(View.GONE);
                    netinfo.setText("商品信息错误");
                }
            }
        });
    }

    /**
     * 解析评论
     *
     * @param object
     */
    private void parseComent(JSONObject object) {
        // Maps the coment, dateStr, phone, star and headImg keys of each entry to a CommentBean. A
        // missing key throws partway through, so beans added before it stay in cmlist and no new
        // adapter is set.
        try {
            JSONObject obj = object.getJSONObject("record");
            JSONArray array = obj.getJSONArray("data");
            if (array.length() > 0) {
                coment.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object2 = (JSONObject) array.get(i);
                    CommentBean bean = new CommentBean();
                    bean.content = object2.getString("coment");
                    bean.time = object2.getString("dateStr");
                    bean.user = object2.getString("phone");
                    bean.star = object2.getInt("star");
                    bean.headImg = object2.getString("headImg");
                    cmlist.add(bean);
                }
                // A new adapter over the same cmlist is created for each successful reply.
                CommentAdapter adapter1 = new CommentAdapter(ShopDetailActivity.this, cmlist);
                listView.setAdapter(adapter1);
            } else {
                // An empty data array shows "暂无评论" in the comment text, which the tab tap has
                // already made visible.
                coment.setText("暂无评论");
                listView.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseJson(JSONObject ob) {

        try {
            JSONObject obj = ob.getJSONObject("record");
            Gson gson = new Gson();
            // Gson maps the record object to GoodSList; only its first product is shown.
            GoodSList goodslist = gson.fromJson(obj.toString(), GoodSList.class);
            // An empty goods list leaves the loading cover in place with an error text and hides
            // only the progress bar.
            if (goodslist.getGoodsList().size() == 0) {
                netinfo.setText("商品信息错误");
                bar.setVisibility(View.GONE);
            } else {
                netinfo.setVisibility(View.GONE);
                bar.setVisibility(View.GONE);
                loadlin.setVisibility(View.GONE);
                scroll.setVisibility(View.VISIBLE);
                ginfo = goodslist.getGoodsList().get(0);
                shopname.setText(ginfo.getName());
                price.setText(ginfo.getNewPrice() + "");
                oldprice.setText(ginfo.getOldPrice() + "");
                leave.setText(ginfo.getLastAccount() + "");
                sellnum.setText(ginfo.getSallAccount() + "");
                storStr = ginfo.getStoreStr();
                postmoney.setText(ginfo.getFare());
                // The fare text is shown as is. Only a value other than the no-fare text is parsed
                // into the numeric fare.
                if (!ginfo.getFare().equals("无邮费"))
                    fare = Double.valueOf(ginfo.getFare());
                storeId = ginfo.getStoreId();
                shopId = ginfo.getId();
                // Sorts images by the markers in their description, checked in this order: "缩略图"
                // sets GoodUtils.smallPath, "展示图" appends to zlist and sets GoodUtils.ZhanshiPath,
                // and "详情图" appends to detaillist. For repeated markers the last path wins in
                // GoodUtils. A description with two markers goes only to the first one checked,
                // and images with no marker are skipped.
                int len = ginfo.getListImages().size();
                if (len > 0) {
                    for (int i = 0; i < len; i++) {
                        if (ginfo.getListImages().get(i).getDescription().contains("缩略图")) {
                            GoodUtils.smallPath = ginfo.getListImages().get(i).getPath();
                        } else if (ginfo.getListImages().get(i).getDescription().contains("展示图")) {
                            zlist.add(ginfo.getListImages().get(i).getPath());
                            GoodUtils.ZhanshiPath = ginfo.getListImages().get(i).getPath();
                        } else if (ginfo.getListImages().get(i).getDescription().contains("详情图"))
                            detaillist.add(ginfo.getListImages().get(i).getPath());
                    }
                }

                // The number of gallery paths picks how many pages get an image. For example, with
                // size 2, img1 gets zlist[0] and img2 gets zlist[1], while img3 keeps its layout
                // content. Four or more paths use only the first three.
                switch (zlist.size()) {
                    case 0:
                        break;
                    case 1:
                        imgload(img1, zlist.get(0));
                        break;
                    case 2:
                        imgload(img1, zlist.get(0));
                        imgload(img2, zlist.get(1));
                        break;
                    case 3:
                        imgload(img1, zlist.get(0));
                        imgload(img2, zlist.get(1));
                        imgload(img3, zlist.get(2));
                        break;
                    default:
                        imgload(img1, zlist.get(0));
                        imgload(img2, zlist.get(1));
                        imgload(img3, zlist.get(2));
                        break;
                }
                // The detail adapter is attached even when detaillist is empty.
                adapter = new RecycleViewAdapter(this, detaillist);
                detailImg.setAdapter(adapter);


            }
        } catch (JSONException e) {
            System.out.println("异常");
            e.printStackTrace();
            // A JSON error also hides the progress bar and shows the product error text in
            // netinfo.
            bar.setVisibility(View.GONE);
            netinfo.setText("商品信息错误");
        }
    }

    /**
     * Builds fresh options on each call: disk caching, EXIF orientation, RGB_565 bitmaps at two
     * bytes per pixel, and a 100 ms fade-in. Display goes through the ImageLoader singleton, which
     * that library requires to be initialized with a configuration beforehand.
     */
    private void imgload(ImageView v, String path) {

        DisplayImageOptions options = new DisplayImageOptions.Builder().
                cacheOnDisk(true).considerExifParams(true).
                bitmapConfig(Bitmap.Config.RGB_565).
                displayer(new FadeInBitmapDisplayer(100)).
                build();
        ImageLoader.getInstance().displayImage(path, v, options, null);

    }

    String detailpath = "";
    /**
     * Gallery image paths in the order the product lists them. The field initializer runs when the
     * activity is constructed, so the list exists before parseJson appends to it.
     */
    ArrayList<String> zlist = new ArrayList<>();

    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs the activity.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The modulo keeps the index between 0 and size - 1. Case 0 selects tv1, 1 selects tv2
            // and 2 selects tv3, and the other two indicators are reset each time.
            switch (msg.what % viewList.size()) {
                case 0:
                    tv1.setBackgroundResource(R.drawable.selcet);
                    tv2.setBackgroundResource(R.drawable.no_select);
                    tv3.setBackgroundResource(R.drawable.no_select);
                    break;
                case 1:
                    tv2.setBackgroundResource(R.drawable.selcet);
                    tv1.setBackgroundResource(R.drawable.no_select);
                    tv3.setBackgroundResource(R.drawable.no_select);
                    break;
                case 2:
                    tv3.setBackgroundResource(R.drawable.selcet);
                    tv2.setBackgroundResource(R.drawable.no_select);
                    tv1.setBackgroundResource(R.drawable.no_select);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Posts a collection entry of type 0 for shopId, which is still -1 until the product loads.
     * The user id comes from UserUtils.userInfo, unlike the cart calls, which use Utils.getUserId.
     */
    private void addCollect() {
        RequestParams params = new RequestParams("https://shop.example/ms/api/collection/save");
        params.addParameter("userId", UserUtils.userInfo.getId());
        params.addParameter("type", 0);
        params.addParameter("goodId", shopId);
        params.addParameter("token", Utils.MyToken);
        x.http().request(HttpMethod.POST, params, new CommonCallback<String>() {

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Logs the failure under the collection tag before showing the network toast.
                Log.i("产品收藏", ex.toString());
                Toast.makeText(ShopDetailActivity.this, "网络问题", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {
                try {
                    // Parses the String reply here; a malformed reply or a missing key is only
                    // logged, with no toast.
                    JSONObject ob = new JSONObject(result);
                    boolean is = ob.getBoolean("success");
                    if (is) {
                        Toast.makeText(ShopDetailActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(ShopDetailActivity.this, ob.getString("msg"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
