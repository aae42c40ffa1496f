/*
 * Shows one themed goods list. init() reads the "shop" extra and uses it to start two POST
 * requests. requst() fills the header image and intro text, and requestData() fetches one page of
 * goods that parseJson() appends to arrayList and puts into the grid. More pages load on touch:
 * when an ACTION_MOVE lands exactly at the ScrollView bottom, the load footer shows, and the next
 * ACTION_UP starts another page if none is pending. The fields page, loading, isbot and the
 * reachBottom visibility carry that state between the callbacks, and khandler shows or hides the
 * footer.
 */
package com.melbelix.melbelix.product;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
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
import com.melbelix.melbelix.bean.HotBean;
import com.melbelix.melbelix.login.BaseActivity;
import com.melbelix.melbelix.utils.Adress;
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

public class ShopListActivity extends BaseActivity{

	ImageView imageView;
	TextView intro;
	TextView reachBottom;
	com.melbelix.melbelix.utils.RefreshLayout refreshLayout;
	GridView gridView;
	ScrollView scrollView;
	LinearLayout load;
	/**
	 * Collects every parsed item across pages in arrival order; grid clicks index into this list
	 * by position.
	 */
	ArrayList<HotBean> arrayList = new ArrayList<>();
	/**
	 * Holds the next page number sent to the goods endpoint, starting at 1.
	 */
	int page = 1;
	HotGridAdapter adapter1;
	/**
	 * Holds the value of the "shop" extra, or -1 when it is absent; -1 stops every goods request,
	 * including the scroll-triggered ones.
	 */
	int id;
	
	@Override
	protected void initView(Bundle savedInstanceState) {
		
		setContentView(R.layout.shoplist);
		setTopTitle("主题优品");
		
		init();
	}

	private void init()
	{
		
		imageView = (ImageView) findViewById(R.id.foodtopimg);
		Utils.setImageHeightByWidth(ShopListActivity.this, imageView, 5, 3);
		
		gridView = (GridView)findViewById(R.id.gridView);
		intro = (TextView) findViewById(R.id.introduce);
		
		reachBottom = (TextView) findViewById(R.id.reachbottom);
		refreshLayout = (com.melbelix.melbelix.utils.RefreshLayout) findViewById(R.id.refresh);
		refreshLayout.setColorSchemeResources(R.color.red);
		// The spinner shows from the start and is cleared when the first page request succeeds,
		// fails or returns JSON that does not parse.
		refreshLayout.setRefreshing(true);
		// Pulling to refresh reloads nothing; it only hides the spinner after 1500 ms.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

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
		gridView.setFocusable(false);
		scrollView = (ScrollView) findViewById(R.id.scroll);
		// Bottom detection and load-more run from raw touch events on the ScrollView; see
		// TouchListenerImpl.
		scrollView.setOnTouchListener(new TouchListenerImpl());
		
		load = (LinearLayout) findViewById(R.id.load);
		
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent =new Intent(ShopListActivity.this,ShopDetailActivity.class);
				// position indexes arrayList directly, which matches the grid because every
				// adapter is built over this same list.
				intent.putExtra("goodid", arrayList.get(position).id);
				ShopListActivity.this.startActivity(intent);
			}
		});
		// This adapter is a local variable; parseJson sets a new one over the same list after each
		// page.
		HotGridAdapter adapter1 =new HotGridAdapter(this,arrayList);
		gridView.setAdapter(adapter1);
		
		id = getIntent().getIntExtra("shop",-1);
		if(id!=-1)
		{
			// Maps the shop id to the banner type passed to requst: for example, id 1 sends type 8
			// and id 9 sends type 15. Other ids, such as 5 or 8, fetch no banner but still load
			// goods.
			if(id==1)
			{
				requst(8);
				
			}else if(id==2)
			{
				requst(9);
			}else if(id==3)
			{
				requst(10);
			}else if(id==4)
			{
				requst(11);
			}else if(id==6)
			{
				requst(12);
			}else if(id==7)
			{
				requst(13);
			}else if(id==9)
			{
				requst(15);
			}else if(id==10)
			{
				requst(16);
			}else if(id==11)
			{
				requst(17);
			}
			// Goods load only while the end-of-list marker is hidden.
			if(reachBottom.getVisibility()!=View.VISIBLE)
				requestData(id);
		}
	}

	private void requst(int type)
	{
		
		// Posts type and num=1, and then uses only the first entry of record.imageList, which
		// supplies the header image URL and the intro text.
		RequestParams requestParams = new RequestParams(Adress.InviteInfo);
		requestParams.addParameter("type",type);
		requestParams.addParameter("num",1);
		x.http().request(HttpMethod.POST, requestParams, new Callback.CommonCallback<JSONObject>() {
			
			@Override
			public void onSuccess(JSONObject result) {
				JSONObject jo;
				try {
					boolean is =result.getBoolean("success");
					
					if(is)
					{
						jo = result.getJSONObject("record");
						JSONArray arr = jo.getJSONArray("imageList");
						// An empty imageList leaves the header image and the intro unchanged.
						if(arr.length()>0)
						{
							JSONObject ob =(JSONObject) arr.get(0);
							String url =ob.getString("url");
							String intr = ob.getString("content");
							intro.setText(intr);
							
							// Shows the default image while loading, for an empty URI and on
							// failure; RGB_565 uses 2 bytes per pixel instead of the 4 that
							// ARGB_8888 needs.
							DisplayImageOptions imageOptions1 =new DisplayImageOptions.Builder()
							.showImageOnLoading(R.mipmap.ic_default_img)
							.showImageForEmptyUri(R.mipmap.ic_default_img)
							.showImageOnFail(R.mipmap.ic_default_img)
							.cacheOnDisk(true)
							.considerExifParams(true)
							.bitmapConfig(Bitmap.Config.RGB_565)
							.displayer(new FadeInBitmapDisplayer(100))
							.build();
							
							ImageLoader.getInstance().displayImage(url, imageView, imageOptions1, null);
							
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// Banner failures are ignored; the goods list loads on its own.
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
	
	private void requestData(int id)
	{
		
		// Posts modleType (the shop id) and the current page.
		RequestParams params = new RequestParams(Adress.ThemeGoods);
		params.addParameter("modleType",id);
		params.addParameter("page",page);
		x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {

				// The page advances on every successful response before parsing, so the next
				// request asks for the following page even if this body fails to parse.
				page ++;
				parseJson(result);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				System.out.println("shoplist.err"+ex.toString());
				refreshLayout.setRefreshing(false);
				Toast.makeText(ShopListActivity.this,"服务器或者网络故障",Toast.LENGTH_SHORT).show();
				// Message 1 hides the load footer; onFinished sends it again, which only sets GONE
				// a second time.
				Message m = new Message();
				m.what =1;
				khandler.sendMessage(m);
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {
				// Clearing loading here, after success, error or cancel, lets the next ACTION_UP
				// at the bottom start another page.
				loading = false;
				Message m = new Message();
				m.what =1;
				khandler.sendMessage(m);
			}
		});
	}

	private void parseJson(String response)
	{
		try {
			// Expects success, msg and record.data with price, name, url, id and fare on each
			// item; any missing key throws into the catch below.
			JSONObject ob = new JSONObject(response);
			boolean is = ob.getBoolean("success");
			if(is){
				JSONArray arr = ob.getJSONObject("record").getJSONArray("data");
				// An empty data array means there are no more pages, and showing reachBottom
				// blocks every further scroll-triggered request.
				if(arr!=null&&arr.length()>0){
					for(int i=0;i<arr.length();i++)
					{
						HotBean bean = new HotBean();
						JSONObject obchild =(JSONObject) arr.get(i);
						bean.money = obchild.getString("price");
						bean.intro =obchild.getString("name");
						bean.imgpath =obchild.getString("url");
						bean.id =obchild.getInt("id");
						bean.post =obchild.getString("fare");
						arrayList.add(bean);
					}
					
					// A new adapter over the whole list redraws the grid with all items loaded so
					// far.
					HotGridAdapter adapter1 = new HotGridAdapter(this,arrayList);
					gridView.setAdapter(adapter1);
					
				}else {
					reachBottom.setVisibility(View.VISIBLE);
				}
			}else {
				// When success is false, the server's msg is shown as a toast.
				Toast.makeText(this,ob.getString("msg"),Toast.LENGTH_SHORT).show();
			}
			
			refreshLayout.setRefreshing(false);
		} catch (JSONException e) {
			e.printStackTrace();
			refreshLayout.setRefreshing(false);
			Toast.makeText(this,"服务器或者网络故障",Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * Set when ACTION_MOVE finds the ScrollView at its exact bottom, and consumed by the next
	 * qualifying ACTION_UP.
	 */
	boolean isbot = false;
	// true while a page request is pending; init() starts the first one
	boolean loading = true;
	private class TouchListenerImpl implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_UP:
					System.out.println("action_up");
					// A page loads only if the list has not ended, the bottom was reached, and no
					// request is pending.
					if(reachBottom.getVisibility()!=View.VISIBLE&&isbot&&!loading)
					{
						//加载更多
						isbot = false;
						loading = true;
						// loading is already true before the thread starts, so further touches
						// during the 1 s pause cannot start a second request.
						new Thread(){
							@Override
							public void run() {
								super.run();
								try {
									sleep(1000);
									if(id!=-1)
										requestData(id);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}	
							}
						}.start();
						
					}
					break;
					
				case MotionEvent.ACTION_MOVE:
					
					if(reachBottom.getVisibility()!=View.VISIBLE)
					{
						int scrollY = view.getScrollY();
						int height = view.getHeight();
						int scrollViewMeasuredHeight = scrollView.getChildAt(0).getMeasuredHeight();
						// Counts as the bottom only on exact equality: scrollY 1200 plus height
						// 800 equals content height 2000, but a one-pixel gap does not.
						if(scrollY+height==scrollViewMeasuredHeight)
						{
							//到底显示菊花
							 isbot = true;
							 Message message =new Message();
							 message.what =0;
							 khandler.sendMessage(message);
						}
					}
					break;
				default: break;
			}
			// Returning false leaves the event to the ScrollView, so normal scrolling still works.
			return false;
		}
	}
	
	
	/**
	 * Message what 0 shows the load footer and 1 hides it; other values do nothing.
	 */
	private Handler khandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch(msg.what)
			{
			case 0:
				load.setVisibility(View.VISIBLE);
				break;
			case 1:
				load.setVisibility(View.GONE);
				break;
			}
		};
	};
}
