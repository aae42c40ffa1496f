/*
 * Shows six themed sections, each made of a banner image and a one-row GridView of products, and
 * fills them from two server endpoints. initView loads the layout and calls loaddata. loaddata
 * binds the views and gives each GridView an adapter over its own list. It then sends six banner
 * requests through requst and six product requests through goodrequest. Product replies pass
 * through jsonDecodeForShopList, which appends to the list the adapter already holds, resizes the
 * grid with measureWidth and then notifies the adapter. Tapping a banner opens ShopListActivity
 * for the theme that banner's grid previews.
 */
package com.melbelix.melbelix.product;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.melbelix.melbelix.adapter.MainImageAdapter;
import com.melbelix.melbelix.bean.MainHorizontalBean;
import com.melbelix.melbelix.login.BaseActivity;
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

public class GridMoreActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	int[] imageResIds = { R.mipmap.p1,R.mipmap.p2,R.mipmap.p3,
			R.mipmap.p1,R.mipmap.p2,R.mipmap.p3,
			R.mipmap.p1,R.mipmap.p2,R.mipmap.p3};
	GridView gridView1, gridView2, gridView3, gridView4, gridView5, gridView6;
	ImageView p1, p2, p3, p4, p5, p6;
	ScrollView scrollView;
	TextView bot;
	// 声明ArrayAdapter
	MainImageAdapter arrayAdapter, arrayAdapter1, arrayAdapter2, arrayAdapter3,
			arrayAdapter4, arrayAdapter5;
	/**
	 * Each list is the data of the adapter with the same index (tlist with arrayAdapter, tlist1
	 * with arrayAdapter1, and so on), and goodrequest fills it in place, so the pairing must be
	 * kept.
	 */
	ArrayList<MainHorizontalBean> tlist = new ArrayList<MainHorizontalBean>();
	ArrayList<MainHorizontalBean> tlist1 = new ArrayList<MainHorizontalBean>();
	ArrayList<MainHorizontalBean> tlist2 = new ArrayList<MainHorizontalBean>();
	ArrayList<MainHorizontalBean> tlist3 = new ArrayList<MainHorizontalBean>();
	ArrayList<MainHorizontalBean> tlist4 = new ArrayList<MainHorizontalBean>();
	ArrayList<MainHorizontalBean> tlist5 = new ArrayList<MainHorizontalBean>();

	// 图片缓存jar
	DisplayImageOptions options;
	int size; // 元素个数
	int gridviewWidth; // GridView的宽度
	int itemWidth; // 每一个图片的宽度

	@Override
	protected void initView(Bundle savedInstanceState) {
		// The content view has to be set before loaddata, because every findViewById call there
		// depends on it.
		setContentView(R.layout.activity_more);
		setTopTitle("更多的主题优品");
		loaddata();
	}

	/**
	 * 加载主界面数据
	 */
	private void loaddata() {
		// 实例化主界面ScrollView
		scrollView = (ScrollView) findViewById(R.id.myscroll);
		bot = (TextView) findViewById(R.id.bottomis);
		bot.setVisibility(View.GONE);
		// 设置ScrollView滚动的监听触摸事件监听器，监听ScrollView滚动到底部
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The single child of a ScrollView is its content, so its measured height is the
				// full scrollable height.
				View mchild = ((ScrollView) v).getChildAt(0);
				switch (event.getAction()) {
				// 当触碰屏幕的状态是手指抬起的时候去执行操作逻辑程序
				case MotionEvent.ACTION_UP:
						// 监听滚动Y坐标以及获取ScrollView层布局的总高度
					if (mchild != null) {
						// The bottom has been reached when content height is at most scroll offset
						// plus visible height; for example, 2000 <= 1200 + 800 shows the footer.
						// Nothing here hides it again afterwards.
						if ((mchild.getMeasuredHeight()) <= (scrollView
								.getScrollY() + scrollView.getHeight())) {
							bot.setVisibility(View.VISIBLE);
						
						}
					}
					break;
				default:
					break;
				}

				// Returning false leaves the event unconsumed, so the ScrollView still scrolls
				// normally.
				return false;
			}
		});

		// 实例化GridView控件
		gridView1 = (GridView) findViewById(R.id.grid1);
		gridView2 = (GridView) findViewById(R.id.grid2);
		gridView3 = (GridView) findViewById(R.id.grid3);
		gridView4 = (GridView) findViewById(R.id.grid4);
		gridView5 = (GridView) findViewById(R.id.grid5);
		gridView6 = (GridView) findViewById(R.id.grid6);

		gridView1.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 设置GridView控件无点击事件效果
		gridView2.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView3.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView4.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView5.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView6.setSelector(new ColorDrawable(Color.TRANSPARENT));

		p1 = (ImageView) findViewById(R.id.part1);
		p2 = (ImageView) findViewById(R.id.part2);
		p3 = (ImageView) findViewById(R.id.part3);
		p4 = (ImageView) findViewById(R.id.part4);
		p5 = (ImageView) findViewById(R.id.part5);
		p6 = (ImageView) findViewById(R.id.part6);
		p1.setOnClickListener(this);
		p2.setOnClickListener(this);
		p3.setOnClickListener(this);
		p4.setOnClickListener(this);
		p5.setOnClickListener(this);
		p6.setOnClickListener(this);
		Utils.setImageHeightByWidth(GridMoreActivity.this, p1, 5,3);
		Utils.setImageHeightByWidth(GridMoreActivity.this, p2, 5,3);
		Utils.setImageHeightByWidth(GridMoreActivity.this, p3, 5,3);
		Utils.setImageHeightByWidth(GridMoreActivity.this, p4, 5,3);
		Utils.setImageHeightByWidth(GridMoreActivity.this, p5, 5,3);
		Utils.setImageHeightByWidth(GridMoreActivity.this, p6, 5,3);
		// The callback picks the target view by comparing type with 11, 12, 13, 15, 16 and 17, so
		// a new banner type also needs a new branch in requst.
		requst(11, p1);
		requst(12, p2);
		requst(13, p3);
		requst(15, p4);
		requst(16, p5);
		requst(17, p6);
		// The adapters are built and attached before any reply can arrive, so
		// jsonDecodeForShopList only has to notify them.
		arrayAdapter = new MainImageAdapter(GridMoreActivity.this, tlist);
		arrayAdapter1 = new MainImageAdapter(GridMoreActivity.this, tlist1);
		arrayAdapter2 = new MainImageAdapter(GridMoreActivity.this, tlist2);
		arrayAdapter3 = new MainImageAdapter(GridMoreActivity.this, tlist3);
		arrayAdapter4 = new MainImageAdapter(GridMoreActivity.this, tlist4);
		arrayAdapter5 = new MainImageAdapter(GridMoreActivity.this, tlist5);

		gridView1.setAdapter(arrayAdapter);
		gridView2.setAdapter(arrayAdapter1);
		gridView3.setAdapter(arrayAdapter2);
		gridView4.setAdapter(arrayAdapter3);
		gridView5.setAdapter(arrayAdapter4);
		gridView6.setAdapter(arrayAdapter5);
		// Module types 4, 6, 7, 9, 10 and 11 are the same values onClick sends for part1 to part6,
		// so each banner opens the full list of the theme its grid shows.
		goodrequest(4, gridView1, tlist, arrayAdapter);
		goodrequest(6, gridView2, tlist1, arrayAdapter1);
		goodrequest(7, gridView3, tlist2, arrayAdapter2);
		goodrequest(9, gridView4, tlist3, arrayAdapter3);
		goodrequest(10, gridView5, tlist4, arrayAdapter4);
		goodrequest(11, gridView6, tlist5, arrayAdapter5);
		// 图片加载jar
		options = new DisplayImageOptions.Builder().cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(100)).build();
	}

	/**
	 * 计算每一个GridView的宽度
	 *
	 */
	private void measureWidth(ArrayList<MainHorizontalBean> list,
			GridView gridView) {
		// Sizes are in dp and multiplied by density to get pixels. With 5 items at density 2.0,
		// the width is 5*100*2 + 6*10*2 = 1120 px, the column width is 200 px and the spacing is
		// 20 px.
		int itemWidth = 100;// item的宽度
		int gapWidth = 10;
		int size = list.size();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;// 屏幕密度（像素比例：0.75/1.0/1.5/2.0）
		int gridviewWidth = (int) (size * (itemWidth) * density + (size + 1)
				* (gapWidth) * density);
		int itemWidth1 = (int) (itemWidth * density);
		int gapwidth = (int) (gapWidth * density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		// Fixing the width to the total of columns and gaps, with numColumns equal to the item
		// count, keeps every item in one row instead of wrapping.
		gridView.setLayoutParams(params); // 重点
		gridView.setColumnWidth(itemWidth1); // 重点
		gridView.setFocusable(false);
		gridView.setHorizontalSpacing(gapwidth); // 间距
		// NO_STRETCH keeps each column at exactly itemWidth1, so the columns match the width
		// computed above.
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setNumColumns(size); // 重点
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * 按主题类型加载第一页商品并展示到对应的GridView
	 */
	public void goodrequest(int type, final GridView gridView,
			final ArrayList<MainHorizontalBean> list,
			final MainImageAdapter mAdapter) {
		// Only page 1 is ever requested, so each grid shows at most the first page of its theme.
		String url = "https://www.shop.example/ms/api/goods/getZTYP";
		RequestParams params = new RequestParams(url);
		params.addParameter("modleType", type);
		params.addParameter("page", 1);
		x.http().request(HttpMethod.POST, params,
				new org.xutils.common.Callback.CacheCallback<String>() {

					@Override
					public void onSuccess(String result) {
						try {
							JSONObject ob = new JSONObject(result);
							// If success is false, the server's msg is shown in a toast. A missing
							// field throws JSONException, which is only printed.
							boolean issuce = ob.getBoolean("success");
							if (issuce) {
								jsonDecodeForShopList(ob, gridView, list,
										mAdapter);
							} else {
								Toast.makeText(GridMoreActivity.this,
										ob.getString("msg"), Toast.LENGTH_SHORT)
										.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						// On a network error the failure is only logged, and the grid stays empty.
						System.out.println("goodgoods=" + ex.toString());
					}

					@Override
					public void onCancelled(
							org.xutils.common.Callback.CancelledException cex) {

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

	/**
	 * 解析商品数据转成所需数据并展示
	 */
	private void jsonDecodeForShopList(JSONObject result, GridView gridView,
			ArrayList<MainHorizontalBean> mlist, MainImageAdapter mAdapter)
			throws JSONException {
		try {
			// The reply must contain record.data, an array of objects that each have url and id. A
			// bad entry throws and stops the loop, and beans added before it stay in the list
			// without the grid being remeasured.
			JSONObject record = result.getJSONObject("record");
			JSONArray jsonArray = record.getJSONArray("data");
			int len = jsonArray.length();
			// An empty array leaves the grid's size and the adapter untouched.
			if (len > 0) {
				for (int i = 0; i < len; i++) {
					MainHorizontalBean bean = new MainHorizontalBean();
					JSONObject jsonobj = (JSONObject) jsonArray.get(i);
					bean.url = jsonobj.getString("url");
					bean.id = jsonobj.getInt("id");
					// Beans are appended and the list is never cleared, so a second reply for the
					// same list would add to it rather than replace it.
					mlist.add(bean);
				}
				// 重新计算图片控件宽高
				measureWidth(mlist, gridView);
				// This runs after measureWidth, so the adapter redraws into a grid that already
				// has one column per item.
				mAdapter.notifyDataSetChanged();// 重点
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Asks for one advert of the given type and shows the first image in imageList on the banner
	 * that matches that type.
	 */
	private void requst(final int type, final ImageView imageView) {
		String url = "https://www.shop.example/ms/api/adert/getAdert";
		RequestParams params = new RequestParams(url);
		params.addParameter("type", type);
		params.addParameter("num", 1);
		x.http().request(HttpMethod.POST, params,
				new CommonCallback<JSONObject>() {

					@Override
					public void onSuccess(JSONObject result) {
						try {
							boolean is = result.getBoolean("success");
							if (is) {
								String url = "";
								JSONObject record = result
										.getJSONObject("record");
								JSONArray imageList = record
										.getJSONArray("imageList");
								// An empty imageList leaves the banner unchanged.
								if (imageList.length() > 0) {
									JSONObject object = (JSONObject) imageList
											.get(0);
									url = object.getString("url");
									// A type outside the six handled values fetches a URL but
									// displays nothing.
									if (type == 11) {
										ImageLoader.getInstance()
												.displayImage(url, p1, options,
														null);
									} else if (type == 12) {
										ImageLoader.getInstance()
												.displayImage(url, p2, options,
														null);
									} else if (type == 13) {
										ImageLoader.getInstance()
												.displayImage(url, p3, options,
														null);
									} else if (type == 15) {
										ImageLoader.getInstance()
												.displayImage(url, p4, options,
														null);
									} else if (type == 16) {
										ImageLoader.getInstance()
												.displayImage(url, p5, options,
														null);
									} else if (type == 17) {
										ImageLoader.getInstance()
												.displayImage(url, p6, options,
														null);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						// Banner errors are only logged, and the image stays as it was.
						System.out.println("首页展示图err" + ex.toString());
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
	public void onClick(View v) {
		Intent intent = new Intent(GridMoreActivity.this,ShopListActivity.class);
		// The default of 1 is used only for a view id outside the six cases. Only the six banners
		// register this listener.
		int se=1;
		switch (v.getId()) {
		case R.id.part1:
			se=4;
			break;
		case R.id.part2:
			se=6;
			break;
		case R.id.part3:
			se=7;
			break;
		case R.id.part4:
			se=9;
			break;
		case R.id.part5:
			se=10;
			break;
		case R.id.part6:
			se=11;
			break;
		default:
			break;
		}
		// The theme type is passed under the key "shop" to the list screen.
		intent.putExtra("shop", se);
		startActivity(intent);
	}

}
