/*
 * Builds the home screen: a three-page banner pager, three single ad images, four horizontal
 * product grids and a paged hot-item grid, all filled from POST requests made through xUtils. init
 * finds the views, binds each adapter to a list field and sets click listeners. A posted runnable
 * then shows the refresh spinner and, after a one-second pause on a new thread, calls initRequest.
 * Each response callback parses JSON, appends to its list and notifies the matching adapter. The
 * hot list's page count and its bottom flags are shared between the scroll touch listener and
 * hotRequest's callbacks; khandler shows or hides the loading footer, handler moves the page dots,
 * and mhandler receives the banner timing messages.
 */
package com.melbelix.melbelix.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.melbelix.melbelix.adapter.HotGridAdapter;
import com.melbelix.melbelix.adapter.MainImageAdapter;
import com.melbelix.melbelix.adapter.MainPagerAdapter;
import com.melbelix.melbelix.bean.GoodBean;
import com.melbelix.melbelix.bean.HotBean;
import com.melbelix.melbelix.bean.MainHorizontalBean;
import com.melbelix.melbelix.login.NewPlayerActivity;
import com.melbelix.melbelix.main.MoneyMethodActivity;
import com.melbelix.melbelix.main.NoticeMessage;
import com.melbelix.melbelix.main.VipActivity;
import com.melbelix.melbelix.product.GridMoreActivity;
import com.melbelix.melbelix.product.SearchActivity;
import com.melbelix.melbelix.product.ShopDetailActivity;
import com.melbelix.melbelix.product.ShopListActivity;
import com.melbelix.melbelix.utils.ImageHandler;
import com.melbelix.melbelix.utils.MainGridView;
import com.melbelix.melbelix.utils.RefreshLayout;
import com.melbelix.melbelix.utils.Utils;
import com.melbelix.melbelix.melbelix.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.Callback.CacheCallback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Also serves as the click listener for the fixed entry views. onClick maps each view id to the
 * activity it opens.
 */
public class ShouYeFragment extends Fragment implements View.OnClickListener{
	public  ViewPager viewPager;
	int[] imageResIds = {R.mipmap.p1, R.mipmap.p2, R.mipmap.p3, R.mipmap.p1, R.mipmap.p2, R.mipmap.p3, R.mipmap.p1, R.mipmap.p2,
			R.mipmap.p3};
	public static boolean status=true;
	MainGridView hotshop;
	GridView gridView,themegridView,themegridView1;
	ImageView image1, image2, image3;
	private LinearLayout message;
	LinearLayout moneymethod;
	View view;
	ArrayList<HotBean> arrayList = new ArrayList<HotBean>();
	ArrayList<GoodBean> imglist = new ArrayList<GoodBean>();
	TextView dot1, dot2, dot3;
	/**
	 * tlist feeds themegridView, tlist1 feeds themegridView1, tlist3 feeds themegridView3 and
	 * tlist2 feeds gridView. Each adapter is built over one of these exact list objects, so they
	 * are appended to in place and never replaced.
	 */
	ArrayList<MainHorizontalBean> tlist = new ArrayList<MainHorizontalBean>();
	ArrayList<MainHorizontalBean> tlist1 = new ArrayList<MainHorizontalBean>();
	ArrayList<MainHorizontalBean> tlist3 = new ArrayList<MainHorizontalBean>();
	ArrayList<MainHorizontalBean> tlist2 = new ArrayList<MainHorizontalBean>();
	MainImageAdapter adapter0;
	MainImageAdapter adapter1;
	MainImageAdapter adapter2;
	MainImageAdapter adapter4;
	HotGridAdapter adapter3;
	GridView themegridView3;
	LinearLayout more1,more2;
	TextView more3,reachbottom;
	ImageView img1,img2,img3;

	/**
	 * Holds the fragment only through a WeakReference. It is sent the banner messages from init,
	 * onResume and the pager listener.
	 */
	public ImageHandler mhandler = new ImageHandler(new WeakReference<ShouYeFragment>(this));
	LinearLayout load;
	private ArrayList<View> viewList = new ArrayList<View>();
	/**
	 * Names of hot items already added, as "begintag" followed by "|name" for each one. A new item
	 * is skipped when its name occurs anywhere in this text, including inside a longer name added
	 * earlier.
	 */
	StringBuffer strbffer = new StringBuffer("begintag");
	MainPagerAdapter adapter;
	/**
	 * Hot list page last asked for. It is raised before each load-more request and lowered again
	 * when hotRequest fails or is refused, so the next pull asks for the same page again.
	 */
	int page=1;
	ScrollView mScrollView;
	RefreshLayout refreshLayout;
	/**
	 * Searchbottom becomes true once a hot page comes back empty, and then blocks every later
	 * load-more. isbottom is set when a drag reaches the bottom of the scroll view and is cleared
	 * when the finger lifts.
	 */
	boolean Searchbottom=false,isbottom=false;
	DisplayImageOptions imageOptions;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// view must be set before init, because init looks up every child view through it.
		view = inflater.inflate(R.layout.shou_fragment, container, false);
		init();
		return view;
	}

	private void initRequest(){
		// The three single ad images are requested on every call, without the empty-list check
		// used for the other sections.
		requst(9);
		requst(8);
		requst(10);
		// The lists are fields of the fragment and outlive a recreated view, and every decoder
		// appends. Requesting only when a list is empty keeps a second pass from doubling its
		// items.
		if(imglist.size()==0)
			requestImagelist();
		if(tlist.size()==0)
			goodrequest(1);
		if(tlist1.size()==0)
			goodrequest(2);
		if(tlist3.size()==0)
			goodrequest(3);
		if(tlist2.size()==0)
			greatRequest();
		if(arrayList.size()==0)
			hotRequest(page);
	}


	// Sizes a horizontally scrolling grid so that all items sit in one row.
	private void measureWidth(ArrayList<MainHorizontalBean> list,GridView v){
		// Worked example: 6 items at density 2 gives a width of 6*100*2 + 7*10*2 = 1340 px, with
		// 200 px columns and 20 px gaps. Because numColumns equals the item count, every item sits
		// in a single row.
		int size= list.size();
		int length =100;
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		int gridviewWidth = (int) (size * length * density + (size + 1) * 10 * density);
		int itemWidth = (int) (length *density);
		int gapwidth = (int) (10*density);
		LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		v.setLayoutParams(params);
		v.setColumnWidth(itemWidth);
		v.setFocusable(false);
		v.setHorizontalSpacing(gapwidth);
		v.setStretchMode(GridView.NO_STRETCH);
		v.setNumColumns(size);
		v.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * Fetches one image for ad slot type1. Slot 8 goes to img1, 9 to img2 and 10 to img3, and any
	 * other type is parsed but not shown. On an error nothing happens, and the image view stays as
	 * it was.
	 */
	private void requst(final int type1){
		RequestParams requestParams = 
				new RequestParams("https://shop.example/ms/api/adert/getAdert");
		requestParams.addParameter("type", type1);
		requestParams.addParameter("num", 1);
		x.http().request(HttpMethod.POST,requestParams, new Callback.CommonCallback<JSONObject>() {

			@Override
			public void onSuccess(JSONObject result) {
				try {
					boolean is = result.getBoolean("success");
					if(is){
						// Only the first entry of imageList is used, because "num" asks for a
						// single image.
						JSONArray array = result.getJSONObject("record").getJSONArray("imageList");
						if(array.length()>0){
							JSONObject obj= (JSONObject) array.get(0);
							String url = obj.getString("url");
							if(type1==8){
								ImageLoader.getInstance().displayImage(url,
										img1, imageOptions, null);
							}else if(type1==9){
								ImageLoader.getInstance().displayImage(url,
										img2, imageOptions, null);
							}else if(type1==10){
								ImageLoader.getInstance().displayImage(url,
										img3, imageOptions, null);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {

			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}





	@TargetApi(23)
	private void init() {
		// The ad images share these options. They cache on disk, decode as RGB_565 (two bytes per
		// pixel instead of four) and fade in over 100 ms.
		imageOptions = new DisplayImageOptions.Builder()
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(100))
				.build();
		
		LinearLayout newP = (LinearLayout) view.findViewById(R.id.newplayer);
		newP.setOnClickListener(this);
		LinearLayout textView =(LinearLayout) view.findViewById(R.id.newplayer);
		textView.setOnClickListener(this);
		more1=(LinearLayout) view.findViewById(R.id.more1);
		more2=(LinearLayout) view.findViewById(R.id.more2);
		more3=(TextView) view.findViewById(R.id.more3);
		img1=(ImageView) view.findViewById(R.id.moreimg);
		img3=(ImageView) view.findViewById(R.id.moreimg3);
		mScrollView = (ScrollView)view.findViewById(R.id.scroll);
		// This touch listener drives the hot list's load-more; see TouchListenerImpl.
		mScrollView.setOnTouchListener(new TouchListenerImpl());
		refreshLayout=(RefreshLayout)view.findViewById(R.id.refresh);
		refreshLayout.setColorSchemeResources(R.color.red);
		// A pull-to-refresh only hides the spinner after 1.5 seconds. No request is sent again.
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				refreshLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshLayout.setRefreshing(false);
					}
				}, 1500);
			}
		});
		// Posting makes this run after the layout is attached, so the spinner can show. After the
		// one-second sleep, initRequest is called from the new thread. The spinner is turned off
		// only by dismissRefresh, in requestImagelist's callbacks.
		refreshLayout.post(new Runnable() {

			@Override
			public void run() {
				refreshLayout.setRefreshing(true);
				new Thread(){
					@Override
					public void run() {
						super.run();
						try {
							sleep(1000);
							initRequest();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}.start();
				
			}
		});
		img2=(ImageView) view.findViewById(R.id.moreimg1);
		moneymethod=(LinearLayout) view.findViewById(R.id.moneymethod);
		message=(LinearLayout) view.findViewById(R.id.message);
		moneymethod.setOnClickListener(this);
		Utils.setImageHeightByWidth(getActivity(), img1, 5, 3);
		Utils.setImageHeightByWidth(getActivity(), img2, 5, 3);
		Utils.setImageHeightByWidth(getActivity(), img3, 5, 3);
		more1.setOnClickListener(this);
		more2.setOnClickListener(this);
		more3.setOnClickListener(this);
		img1.setOnClickListener(this);
		img2.setOnClickListener(this);
		img3.setOnClickListener(this);
		message.setOnClickListener(this);
		viewPager = (ViewPager) view.findViewById(R.id.vp);
		Utils.setImageHeightByWidth(getActivity(), viewPager, 2, 1);
		gridView = (GridView) view.findViewById(R.id.gridView);
		themegridView = (GridView) view.findViewById(R.id.themegridView);
		themegridView1 = (GridView) view.findViewById(R.id.themegridView1);
		themegridView3 = (GridView) view.findViewById(R.id.themegridView3);
		LinearLayout vip = (LinearLayout) view.findViewById(R.id.vip);
		reachbottom = (TextView) view.findViewById(R.id.reachbottom);
		vip.setOnClickListener(this);
		hotshop = (MainGridView) view.findViewById(R.id.hotshop);
		// The three banner pages are inflated without a parent. loadimage fills their image views,
		// and the listeners from topOnclickListener open the matching product.
		View v1 = LayoutInflater.from(getActivity()).inflate(
				R.layout.main_image1, null);
		image1 = (ImageView) v1.findViewById(R.id.image1);
		View v2 = LayoutInflater.from(getActivity()).inflate(
				R.layout.main_image2, null);
		image2 = (ImageView) v2.findViewById(R.id.image2);
		View v3 = LayoutInflater.from(getActivity()).inflate(
				R.layout.main_image3, null);

		image3 = (ImageView) v3.findViewById(R.id.image3);
		topOnclickListener();
		dot1 = (TextView) view.findViewById(R.id.v1);
		dot2 = (TextView) view.findViewById(R.id.v2);
		dot3 = (TextView) view.findViewById(R.id.v3);
		load = (LinearLayout) view.findViewById(R.id.load);
		// A recreated view brings new pages; the old ones belong to the old pager.
		viewList.clear();
		viewList.add(v1);
		viewList.add(v2);
		viewList.add(v3);
		adapter = new MainPagerAdapter(viewList);
		viewPager.setAdapter(adapter);
		// Starts the banner auto-scroll timer once the pager has its adapter.
		mhandler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE, ImageHandler.MSG_DELAY);
		viewPager.addOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int arg0) {
				// The page position goes to mhandler as arg1, so the timer continues from the page
				// the user chose. It goes to handler as what, to update the dots.
				mhandler.sendMessage(Message.obtain(mhandler,
						ImageHandler.MSG_PAGE_CHANGED, arg0, 0));
				handler.sendEmptyMessage(arg0);
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
				// pause the auto-scroll while dragging, resume it once idle
				switch (arg0) {
				case ViewPager.SCROLL_STATE_DRAGGING:
					mhandler.sendEmptyMessage(ImageHandler.MSG_KEEP_SILENT);
					break;

				case ViewPager.SCROLL_STATE_IDLE:
					mhandler.sendEmptyMessageDelayed(
							ImageHandler.MSG_UPDATE_IMAGE,
							ImageHandler.MSG_DELAY);
					break;
				default:
					break;
				}
			}
		});
		hotshop.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(getActivity(),
						ShopDetailActivity.class);
				// The grid position is used directly as an index into arrayList. This holds
				// because adapter3 shows that same list in order.
				intent.putExtra("goodid", arrayList.get(arg2).id);
				startActivity(intent);
			}
		});
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(getActivity(),
						ShopDetailActivity.class);
				intent.putExtra("goodid", tlist2.get(arg2).id);
				startActivity(intent);
			}
		});

		themegridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(getActivity(),
						ShopDetailActivity.class);
				intent.putExtra("goodid", tlist.get(arg2).id);
				startActivity(intent);
			}
		});
		themegridView1.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(getActivity(),
						ShopDetailActivity.class);
				intent.putExtra("goodid", tlist1.get(arg2).id);
				startActivity(intent);
			}
		});
		// Each adapter gets the same list object that its decoder appends to, so
		// notifyDataSetChanged after appending is all that is needed to show new items.
		adapter0 = new MainImageAdapter(getActivity(), tlist);
		themegridView.setFocusable(false);
		themegridView.setAdapter(adapter0);
		adapter1 = new MainImageAdapter(getActivity(), tlist1);
		themegridView1.setFocusable(false);
		themegridView1.setAdapter(adapter1);
		adapter4 = new MainImageAdapter(getActivity(), tlist3);
		themegridView3.setFocusable(false);
		themegridView3.setAdapter(adapter4);
		adapter2 = new MainImageAdapter(getActivity(), tlist2);
		gridView.setFocusable(false);
		gridView.setAdapter(adapter2);
		adapter3 = new HotGridAdapter(getActivity(), arrayList);
		hotshop.setFocusable(false);
		hotshop.setAdapter(adapter3);
	}


	@Override
	public void onResume() {
		super.onResume();
		// Restarts the banner auto-scroll when the fragment becomes visible again.
		mhandler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE, ImageHandler.MSG_DELAY);
	}

	@Override
	public void onClick(View v) {
		// For an id not listed below, intent stays null and nothing is started.
		Intent intent =null;
		switch (v.getId()) {
		case R.id.newplayer:
			intent = new Intent(getActivity(), NewPlayerActivity.class);
			break;
		case R.id.message:
			intent = new Intent(getActivity(), NoticeMessage.class);
			break;
		case R.id.vip:
			intent = new Intent(getActivity(), VipActivity.class);
			break;
		case R.id.moneymethod:
			intent = new Intent(getActivity(), MoneyMethodActivity.class);
			break;
		case R.id.more1:
			intent = new Intent(getActivity(), SearchActivity.class);
			break;
		case R.id.more2:
			intent = new Intent(getActivity(), GridMoreActivity.class);
			break;
		// moreimg, moreimg1 and moreimg3 are img1, img2 and img3. They open the shop list with
		// "shop" set to 1, 2 and 3 respectively.
		case R.id.moreimg:
			intent = new Intent(getActivity(), ShopListActivity.class);
			intent.putExtra("shop", 1);
			break;
		case R.id.moreimg1:
			intent = new Intent(getActivity(), ShopListActivity.class);
			intent.putExtra("shop", 2);
			break;
		case R.id.more3:
			intent = new Intent(getActivity(), GridMoreActivity.class);
			break;
		case R.id.moreimg3:
			intent = new Intent(getActivity(), ShopListActivity.class);
			intent.putExtra("shop", 3);
			break;
		default:
			break;
		}
		if(intent!=null)
			startActivity(intent);
	}

	/**
	 * Requests up to three banner entries (type 1). Both onSuccess and onFinished call
	 * dismissRefresh. It checks isRefreshing first, so the second call does nothing.
	 */
	private void requestImagelist() {
		final RequestParams params = new RequestParams("https://shop.example/ms/api/adert/getAdert");
		params.addParameter("type", 1);
		params.addParameter("num", 3);
		x.http().request(HttpMethod.POST, params,
				new CommonCallback<String>() {

					@Override
					public void onCancelled(CancelledException arg0) {
					}

					@Override
					public void onError(Throwable arg0, boolean arg1) {

					}

					@Override
					public void onFinished() {
						dismissRefresh();
					}

					@Override
					public void onSuccess(String arg0) {
						dismissRefresh();
						jsonDecode(arg0);
					}

				});
	}

	/**
	 * Appends one GoodBean per imageList entry and calls loadimage only when at least one entry
	 * arrived. If a JSONException is thrown partway, the entries parsed so far stay in imglist and
	 * loadimage is not called.
	 */
	private void jsonDecode(String json) {
		try {
			JSONObject ob = new JSONObject(json);
			boolean issucess = ob.getBoolean("success");
			if (issucess) {
				JSONArray array = ob.getJSONObject("record").getJSONArray(
						"imageList");
				int length = array.length();
				if (length > 0) {
					for (int i = 0; i < length; i++) {
						JSONObject obj = (JSONObject) array.get(i);
						GoodBean bean = new GoodBean();
						bean.val = obj.getString("url");
						bean.goodId = obj.getInt("goodId");
						imglist.add(bean);
					}
					loadimage();
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the first three entries of imglist on the three pages in order. Entries beyond three
	 * are never shown, and with fewer than three the remaining pages keep their previous image.
	 * The options built here match imageOptions.
	 */
	private void loadimage() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheOnDisk(true).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(100))
		.build();
		if (imglist.size() >= 3) {
			ImageLoader.getInstance().displayImage(imglist.get(0).val, image1, options, null);
			ImageLoader.getInstance().displayImage(imglist.get(1).val, image2, options, null);
			ImageLoader.getInstance().displayImage(imglist.get(2).val, image3, options, null);
		} else if (imglist.size() == 2) {
			ImageLoader.getInstance().displayImage(imglist.get(0).val, image1, options, null);
			ImageLoader.getInstance().displayImage(imglist.get(1).val, image2, options, null);
		} else if (imglist.size() == 1) {
			ImageLoader.getInstance().displayImage(imglist.get(0).val, image1, options, null);
		}
	}



	/**
	 * Loads page page1 of the hot list (modleType 5) into arrayList. onCache returns false, so
	 * xUtils does not settle for a cached copy and goes on to the network.
	 */
	public void hotRequest(int page1) {
		final	RequestParams params = new RequestParams("https://shop.example/ms/api/goods/getZRYP");
		params.addParameter("modleType", 5);
		params.addParameter("page", page1);
		x.http().request(HttpMethod.POST, params,
				new CacheCallback<String>() {
					@Override
					public void onCancelled(CancelledException arg0) {
					}

					@Override
					public void onError(Throwable arg0, boolean arg1) {
						// The page is lowered so the next pull at the bottom asks for the same
						// page again. Message 1 hides the loading footer that the drag showed.
						page--;
						Message message = new Message();
						message.what = 1;
						khandler.sendMessage(message);
					}

					@Override
					public void onFinished() {
					}

					@Override
					public void onSuccess(String arg0) {

						try {
							JSONObject ob = new JSONObject(arg0);
							boolean issuce = ob.getBoolean("success");

							if (issuce) {
								jsonDecodeForShopList(3,ob);
							}else{
								// When the server reports failure, its "msg" is shown, and as in
								// onError the page is lowered again and the loading footer hidden.
								page--;
								khandler.sendEmptyMessage(1);
								Toast.makeText(getActivity(), ob.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public boolean onCache(String arg0) {
						return false;
					}
				});
	}

	/**
	 * Loads the first page of the recommended list into tlist2 and gridView, decoded as type 2. A
	 * failed or refused response is ignored.
	 */
	public void greatRequest() {
		RequestParams params = new RequestParams("https://shop.example/ms/api/goods/getYPTJ");
		params.addParameter("page", 1);
		x.http().request(HttpMethod.POST, params,
				new CacheCallback<String>() {
					@Override
					public void onSuccess(String arg0) {
						try {
							JSONObject ob = new JSONObject(arg0);
							boolean issuce = ob.getBoolean("success");
							if (issuce) {
								jsonDecodeForShopList(2,ob);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(Throwable arg0, boolean arg1) {
					}

					@Override
					public void onCancelled(CancelledException arg0) {
					}

					@Override
					public void onFinished() {
					}

					@Override
					public boolean onCache(String arg0) {
						return false;
					}
				});
	}

	/**
	 * Maps the server's modleType to a decoder type. 1 becomes 0 (tlist, themegridView), 2 becomes
	 * 1 (tlist1, themegridView1) and 3 becomes 5 (tlist3, themegridView3).
	 */
	public void goodrequest(final int type) {
		RequestParams params = new RequestParams("https://shop.example/ms/api/goods/getZTYP");
		params.addParameter("modleType", type);
		params.addParameter("page", 1);
		x.http().request(HttpMethod.POST, params,
				new CacheCallback<String>() {
					@Override
					public void onSuccess(String arg0) {
						try {
							JSONObject ob = new JSONObject(arg0);
							boolean issuce = ob.getBoolean("success");
							if (issuce) {
								if(type==3)
									jsonDecodeForShopList(5,ob);
								else jsonDecodeForShopList(type-1,ob);
							}else{
								Toast.makeText(getActivity(), ob.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(Throwable arg0, boolean arg1) {
					}

					@Override
					public void onCancelled(CancelledException arg0) {
					}

					@Override
					public void onFinished() {
					}

					@Override
					public boolean onCache(String arg0) {
						return false;
					}
				});
	}


	// type 3 is the paged hot list; the other types fill the horizontal grids with at most six items
	private void jsonDecodeForShopList(int type,JSONObject json)
			throws JSONException {
		try {
			JSONArray array = json.getJSONObject("record").getJSONArray("data");
			int len = array.length();
			if (len > 0) {
				// The horizontal grids take at most six items. For example, 10 results add 6 items
				// and 4 results add all 4.
				int nlen = len;
				if (len > 6) {
					nlen = 6;
				}
				if(type==0){
					for (int i = 0; i < nlen; i++) {
						MainHorizontalBean bean = new MainHorizontalBean();
						JSONObject object1 = (JSONObject) array.get(i);
						bean.url = object1.getString("url");
						bean.id = object1.getInt("id");
						tlist.add(bean);
					}
					measureWidth(tlist, themegridView);
					adapter0.notifyDataSetChanged();
				}else if(type==5){
					for (int i = 0; i < nlen; i++) {
						MainHorizontalBean bean = new MainHorizontalBean();
						JSONObject object1 = (JSONObject) array.get(i);
						bean.url = object1.getString("url");
						bean.id = object1.getInt("id");
						tlist3.add(bean);
					}
					measureWidth(tlist3, themegridView3);
					adapter4.notifyDataSetChanged();
				}else if(type==1){
					for (int i = 0; i < nlen; i++) {
						MainHorizontalBean bean = new MainHorizontalBean();
						JSONObject object1 = (JSONObject) array.get(i);
						bean.url = object1.getString("url");
						bean.id = object1.getInt("id");
						tlist1.add(bean);
					}
					measureWidth(tlist1, themegridView1);
					adapter1.notifyDataSetChanged();
				}else if(type==2){
					for (int i = 0; i < nlen; i++) {
						MainHorizontalBean bean = new MainHorizontalBean();
						JSONObject object1 = (JSONObject) array.get(i);
						bean.url = object1.getString("url");
						bean.id = object1.getInt("id");
						tlist2.add(bean);
					}
					measureWidth(tlist2, gridView);
					adapter2.notifyDataSetChanged();
				}else if(type==3){
					// The hot list adds every result on the page, not the six-item cap, and skips
					// items whose names are already recorded in strbffer.
					for (int i = 0; i < len; i++) {
						JSONObject object1 = (JSONObject) array.get(i);
						HotBean bean = new HotBean();
						bean.money = object1.getString("price");
						bean.intro = object1.getString("name");
						bean.imgpath = object1.getString("url");
						bean.id= object1.getInt("id");
						if (!strbffer.toString().contains(bean.intro)) {
							strbffer.append("|" + bean.intro);
							arrayList.add(bean);
						}
					}
					// The footer is hidden only for page 2 and later. It is shown only by reaching
					// the bottom, which also starts a load-more, so the first page never shows it.
					if(page>1){
						Message message = new Message();
						message.what = 1;
						khandler.sendMessage(message);
					}
					adapter3.notifyDataSetChanged();
				}
			} else {
				// An empty hot page marks the end of the list. The "reached bottom" text appears
				// and Searchbottom stops further requests. page is not lowered here.
				if(type==3){
					if(page>1){
						Message message = new Message();
						message.what = 1;
						khandler.sendMessage(message);
					}
					reachbottom.setVisibility(View.VISIBLE);
					Searchbottom = true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hides the spinner only if it is showing, so calling this more than once is harmless.
	 */
	private void dismissRefresh() {
		if (refreshLayout.isRefreshing()) {
			refreshLayout.setRefreshing(false);
		}
	}

	/**
	 * Each banner page opens the product of the imglist entry at the same index. A tap does
	 * nothing until that entry exists and has an image url.
	 */
	private void topOnclickListener() {
		image1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(imglist.size()>0&&imglist.get(0).val!=null){
					Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
					intent.putExtra("goodid", imglist.get(0).goodId);  
					startActivity(intent);
				}
			}
		});
		image2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(imglist.size()>1&&imglist.get(1).val!=null){
					Intent intent =new Intent(getActivity(), ShopDetailActivity.class);
					intent.putExtra("goodid", imglist.get(1).goodId);  
					startActivity(intent);
				}
			}
		});
		image3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(imglist.size()>2&&imglist.get(2).val!=null){
					Intent intent = new Intent(getActivity(),ShopDetailActivity.class);
					intent.putExtra("goodid", imglist.get(2).goodId);  
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * On a drag, the position is checked against the content height: with a content height of
	 * 3000, a view height of 1200 and a scrollY of 1800, 1800 + 1200 = 3000, so isbottom is set
	 * and the footer is shown. When the finger lifts with isbottom set, the flag is cleared, page
	 * is raised and the next page is requested. Returning false lets the ScrollView still handle
	 * the touch and scroll.
	 */
	private class TouchListenerImpl implements View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			switch(motionEvent.getAction()) {
			case MotionEvent.ACTION_UP:
				if(Searchbottom==false){
					if(isbottom){
						new Thread(){
							@Override
							public void run() {
								super.run();
								try {
									sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}

							}
						}.start();
						isbottom=false;
						page++;
						hotRequest(page);
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int scrollY = view.getScrollY();
				if(Searchbottom==false){
					int height = view.getHeight();
					int scrollViewMeasuredHeight = mScrollView.getChildAt(0).getMeasuredHeight();
					// Exact equality means the bottom counts only when the content is scrolled
					// fully to its end. Message 0 may be sent several times during one drag, which
					// only keeps the footer visible.
					if((scrollY + height) == scrollViewMeasuredHeight){  
						isbottom=true;
						Message message = new Message();
						message.what = 0;
						khandler.sendMessage(message);
					}  
				}
				break;
			}
			return false;
		}
	}

	/**
	 * Message 0 shows the loading footer and message 1 hides it. Built with the no-argument
	 * constructor, it handles messages on the looper of the thread that constructed the fragment.
	 */
	private Handler khandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				load.setVisibility(View.GONE);
				break;
			case 0:
				load.setVisibility(View.VISIBLE);
				break;
			}
		}

	};

	/**
	 * Highlights the dot for the current banner page and clears the other two.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// The page position is reduced modulo the page count, so with three pages, position 4
			// gives 1 and lights the second dot. viewList holds three pages from init before any
			// page change can arrive.
			switch (msg.what % viewList.size()) {
			case 0:
				dot1.setBackgroundResource(R.drawable.selcet);
				dot2.setBackgroundResource(R.drawable.no_select);
				dot3.setBackgroundResource(R.drawable.no_select);

				break;
			case 1:
				dot2.setBackgroundResource(R.drawable.selcet);
				dot1.setBackgroundResource(R.drawable.no_select);
				dot3.setBackgroundResource(R.drawable.no_select);

				break;
			case 2:
				dot3.setBackgroundResource(R.drawable.selcet);
				dot2.setBackgroundResource(R.drawable.no_select);
				dot1.setBackgroundResource(R.drawable.no_select);

				break;
			}
		}
	};
}
