/*
 * Fetches a product's color and size options from a server, lets the user pick a color, then a
 * size of that color, set a quantity between 1 and 99, and place an order. initView reads the
 * intent extras, binds the views and fires requestData, whose reply goes to parseGoodInfo; that
 * method fills the color and size lists, lays out the color grid and selects the first color
 * through getTemplist. Tapping a color rebuilds the size list through getTemplist, and tapping a
 * size updates the images, stock text, price, fare and style. The fields color, style, price and
 * fare hold the current selection, and addCar reads them when the commit button posts the order.
 */
package com.melbelix.melbelix.product;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.melbelix.melbelix.adapter.LinearRecycleViewAdapter;
import com.melbelix.melbelix.adapter.ShopStypeAdapter;
import com.melbelix.melbelix.bean.GoodDetailBean;
import com.melbelix.melbelix.login.BaseActivity;
import com.melbelix.melbelix.utils.Utils;
import com.melbelix.melbelix.melbelix.R;
import com.melbelix.melbelix.melbelix.wxapi.OrderInfurmActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class OrderDetailedActivity extends BaseActivity {
    /**
     * One bean per color, with the color name stored in style; filled by parseGoodInfo.
     */
    ArrayList<GoodDetailBean> list = new ArrayList<GoodDetailBean>();
    /**
     * Every size of every color; each bean's position is the index in list of the color it belongs
     * to.
     */
    ArrayList<GoodDetailBean> list1 = new ArrayList<GoodDetailBean>();
    /**
     * The sizes of the currently selected color, taken from list1 by getTemplist; it backs the
     * size grid.
     */
    ArrayList<GoodDetailBean> templist = new ArrayList<GoodDetailBean>();
    GridView gridView, gridView1;
    TextView intro, money, num, add, sub;
    ShopStypeAdapter adapter, adapter1;
    LinearRecycleViewAdapter adapter3;
    ImageView chacha, big, small;
    TextView account;
    RecyclerView gridRecycle;
    /**
     * Selected color name; addCar sends it as color, and style is sent as size.
     */
    String color;
    /**
     * totalprice is the quantity times the unit price, built only when an order succeeds.
     */
    String style,totalprice;
    String imgbig = "", imgsmall = "";

    String storeStr = "";
    /**
     * Shipping fee string of the selected size, sent as postPrice and passed on to the next
     * screen.
     */
    String fare = "";
    int goodId;
    int storeId,goldCoin;
    /**
     * Unit price: it starts from the intent extra and is replaced by the selected size's newPrice.
     */
    double price;
    String name;
    DisplayImageOptions options;
    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.choose_sop_result);
        setTopTitle("商品详情");
        // Missing extras give -1 for the two ids and 0 for price and goldCoin; name is shown as
        // the title text and is also sent as goodName when fetching options.
        storeId = getIntent().getIntExtra("storeId",-1);
        goodId = getIntent().getIntExtra("goodId",-1);
        price = getIntent().getDoubleExtra("price", 0);
        goldCoin = getIntent().getIntExtra("goldCoin",0);
        storeStr = getIntent().getStringExtra("storeStr");
        name = getIntent().getStringExtra("name");
        findViewById(R.id.comit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCar();
            }
        });
        gridView = (GridView) findViewById(R.id.gridView);
        gridView1 = (GridView) findViewById(R.id.gridView1);
        intro = (TextView) findViewById(R.id.introduce);
        money = (TextView) findViewById(R.id.money);
        account = (TextView) findViewById(R.id.account);
        chacha = (ImageView) findViewById(R.id.chacha);
        intro.setText(name);
        money.setText("¥" + price);
        add = (TextView) findViewById(R.id.add);
        sub = (TextView) findViewById(R.id.sub);
        num = (TextView) findViewById(R.id.num);
        big = (ImageView) findViewById(R.id.bigimg);
        small = (ImageView) findViewById(R.id.smallimg);
        // Both adapters start on the still empty lists, with 0 in the third argument, the slot the
        // click handlers later fill with the tapped position.
        adapter = new ShopStypeAdapter(this, list, 0);
        adapter1 = new ShopStypeAdapter(this, list1, 0);
        gridView1.setAdapter(adapter1);

        gridView.setAdapter(adapter);
        imageloadoption();
        // The request is asynchronous, so color, style and fare keep their initial values until
        // the reply is parsed.
        requestData();


        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                measureNum(1);
            }
        });
        sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                measureNum(0);
            }
        });
        // A new adapter is built with the tapped position so that item is drawn as chosen;
        // getTemplist then resets the size choice to the first size of that color.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                color = list.get(position).style;
                adapter = new ShopStypeAdapter(OrderDetailedActivity.this, list, position);
                gridView.setAdapter(adapter);
                getTemplist(position);
            }
        });
        chacha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Positions here index templist, not list1, because this grid shows only the chosen
        // color's sizes; price parses cleanly since parseGoodInfo stored it from getDouble.
        gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter1 = new ShopStypeAdapter(OrderDetailedActivity.this, templist, position);
                gridView1.setAdapter(adapter1);
                ImageLoader.getInstance().displayImage(templist.get(position).imgbig, big,options,null);
                ImageLoader.getInstance().displayImage(templist.get(position).imgsmall, small,options,null);
                account.setText(templist.get(position).acount);
                price = Double.valueOf(templist.get(position).price);
                money.setText("¥" + templist.get(position).price);
                intro.setText(templist.get(position).name);
                fare = templist.get(position).fare;
                style = templist.get(position).style;
            }
        });
    }

    private void imageloadoption() {
        // Caches on disk, honors EXIF orientation, decodes at 2 bytes per pixel with RGB_565, and
        // fades each image in over 100 ms.
        options = new DisplayImageOptions.Builder().cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(100)).build();
    }

    // Collects the sizes of the chosen color and shows the first one
    private void getTemplist(int position) {
        // Filters by color index: with Red at 0 and Blue at 1, and list1 holding Red S, Red M and
        // Blue S, a position of 1 yields templist [Blue S].
        templist.clear();
        for (int i = 0; i < list1.size(); i++) {
            if (position == list1.get(i).position) {
                templist.add(list1.get(i));
            }
        }
        adapter1 = new ShopStypeAdapter(this, templist, 0);
        measureWidth(templist,gridView1);
        gridView1.setAdapter(adapter1);
        // Index 0 exists because parseGoodInfo adds a color only when its array is non-empty, then
        // adds that array's sizes under the same index.
        fare = templist.get(0).fare;
        ImageLoader.getInstance().displayImage(templist.get(0).imgbig, big,options);
        ImageLoader.getInstance().displayImage(templist.get(0).imgsmall, small,options);
        style = templist.get(0).style;
        price = Double.valueOf(templist.get(0).price);
        account.setText(templist.get(0).acount);
        money.setText("¥" + templist.get(0).price);
        intro.setText(templist.get(0).name);
    }

    /**
     * Mode 0 decrements and any other value increments, with the count kept within 1 to 99; at 1,
     * mode 0 only shows a toast and the text stays 1.
     */
    private void measureNum(int mode) {
        String numstr = num.getText().toString();
        int goodnum = Integer.parseInt(numstr);
        if (mode == 0) {
            if (goodnum == 1) {
                Toast.makeText(this, "商品数量不能少于1件", Toast.LENGTH_SHORT).show();
            } else {
                num.setText("" + --goodnum);
            }
        } else {
            if (goodnum == 99) {
                Toast.makeText(this, "商品数量不能多于99件", Toast.LENGTH_SHORT).show();
            } else {
                num.setText("" + ++goodnum);
            }
        }
    }



    /**
     * Sizes the grid to a single row of fixed cells: width = size*70dp + (size+1)*10dp, e.g. 3
     * items at density 2 give 420 + 80 = 500 px, with 140 px columns and 20 px spacing.
     */
    private void measureWidth(ArrayList<GoodDetailBean> list,GridView v) {
        int size = list.size();
        int length = 70;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);// 获取分辨率
        float density = dm.density;
        int gridviewWidth = (int) (size * (length) * density + (size + 1) * 10 * density);

        int itemWidth = (int) (length * density);
        int gapwidth = (int) (10 * density);
        // LinearLayout params are used, so the grid is sized as a child of a LinearLayout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        v.setLayoutParams(params);
        v.setColumnWidth(itemWidth);
        v.setFocusable(false);
        v.setHorizontalSpacing(gapwidth); // 间距
        v.setStretchMode(GridView.NO_STRETCH);
        // One column per item keeps every item on one row.
        v.setNumColumns(size);
        v.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    /*

       获得商品颜色尺寸
     */

    private void requestData() {
        // Posts token, storeId and goodName; a reply goes to parseGoodInfo, while a failure is
        // printed and shown as a toast.
        RequestParams params = new RequestParams("https://www.shop.example/ms/api/goods/getColorAndSize");
        params.addParameter("token",Utils.MyToken);
        params.addParameter("storeId",storeId);
        params.addParameter("goodName",name);
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                parseGoodInfo(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                System.out.println("商品详情返回="+ex.toString());
                Toast.makeText(OrderDetailedActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    private void addCar()
    {
        // Posts the current selection as an order; goodPrice is the unit price times the quantity,
        // e.g. 12.5 * 3 = 37.5.
        RequestParams params = new RequestParams("https://www.shop.example/ms/api/order/saveOrder");
        params.addParameter("userId", Utils.getUserId(this));
        params.addParameter("goodId",goodId);
        params.addParameter("storeId",storeId);
        // The quantity is read from the counter text, which measureNum keeps within 1 to 99.
        int count = Integer.parseInt(num.getText().toString());
        params.addParameter("acount",count);
        params.addParameter("price", price);
        params.addParameter("goldCoin",goldCoin);
        params.addParameter("token", Utils.MyToken);
        params.addParameter("goodPrice",price*count);
        params.addParameter("postPrice",fare);
        params.addParameter("color",color);
        params.addParameter("size",style);
        x.http().request(HttpMethod.POST, params,new Callback.CommonCallback<JSONObject>(){

            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // On success record.data.id becomes the order id handed to
                    // OrderInfurmActivity; otherwise the server's msg is shown.
                    boolean is = result.getBoolean("success");
                    if (is) {
                        JSONObject record = result.getJSONObject("record");
                        JSONObject data = record.getJSONObject("data");
                        int odId = data.getInt("id");
                        Intent intent = new Intent(OrderDetailedActivity.this, OrderInfurmActivity.class);
                        intent.putExtra("num",num.getText().toString());
                        intent.putExtra("color",color);
                        // Recomputed from the counter text when the reply arrives, so it reflects
                        // the count shown at that moment.
                        totalprice = "" + Integer.parseInt(num.getText().toString()) * price;
                        intent.putExtra("price", totalprice);
                        intent.putExtra("style", style);
                        intent.putExtra("storeStr",storeStr);
                        intent.putExtra("fare",fare);
                        intent.putExtra("orderId",odId);
                        intent.putExtra("name",intro.getText().toString());
                        startActivity(intent);
                    } else {
                        Toast.makeText(OrderDetailedActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                System.out.println("评论返回="+ex.toString());
                Toast.makeText(OrderDetailedActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /*
      解析商品详情
     */

    private void parseGoodInfo(JSONObject ob) {
        // Expects record.data to be an array of arrays: one inner array per color, each element a
        // size object with color, size, account, newPrice, name, fare, urlHead and url.
        try {
            JSONObject data = ob.getJSONObject("record");
            JSONArray array1 = data.getJSONArray("data");
            int len1 = array1.length();
            if (len1 > 0) {

                for (int k = 0; k < len1; k++) {
                    JSONArray array2 = (JSONArray) array1.get(k);
                    int len2 = array2.length();
                    if (len2 > 0) {
                        JSONObject jsonObject1 = (JSONObject) array2.get(0);
                        // The color name is read only from the first size of the group.
                        String color = jsonObject1.getString("color");

                        GoodDetailBean goodDetailBean1 = new GoodDetailBean();

                        goodDetailBean1.style = color;
                        list.add(goodDetailBean1);

                        for (int i = 0; i < len2; i++) {
                           JSONObject jsonObject2 = (JSONObject) array2.get(i);
                            GoodDetailBean goodDetailBean2 = new GoodDetailBean();
                            goodDetailBean2.style = jsonObject2.getString("size");
                            // list.size() - 1 is the index of the color just added, which ties
                            // this size to its color for getTemplist.
                            goodDetailBean2.position = list.size() - 1;
                            goodDetailBean2.acount = ""+jsonObject2.getInt("account");
                           goodDetailBean2.price =""+ jsonObject2.getDouble("newPrice");
                            goodDetailBean2.name = jsonObject2.getString("name");
                            goodDetailBean2.fare = jsonObject2.getString("fare");
                            goodDetailBean2.imgbig = jsonObject2.getString("urlHead");
                            goodDetailBean2.imgsmall = jsonObject2.getString("url");
                            list1.add(goodDetailBean2);

                        }
                    }
                }
                // If every inner array was empty, no grid is laid out and nothing is selected.
                if (list.isEmpty()) return;

                measureWidth(list,gridView);
                // Setting the adapter again after measureWidth redraws the grid with the new
                // column count over the filled list.
                gridView.setAdapter(adapter);
                getTemplist(0);
                // list1's first entry is the first size of the first color, because list1 is
                // filled in the same order as list.
                color = list.get(0).style;
                style = list1.get(0).style;
            }
        } catch (JSONException e) {
            // A JSON error is only printed; beans parsed before it stay in the lists, but the grid
            // setup and first selection are skipped.
            e.printStackTrace();
        }
    }
}
