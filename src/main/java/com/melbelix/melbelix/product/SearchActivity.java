/*
 * Shows a grid of goods: at start it pages through recommended goods from the shop server, and
 * after the user presses Enter with text it pages through name-search results instead.
 * greatRequest and requestSearch post the current page number and pass successful answers to
 * jsonparse or parseJson, which append beans to arrayList, raise page and switch between the grid,
 * empty and end-of-list views. TouchListenerImpl notices a drag to the bottom of the ScrollView
 * and, on release, asks for the next page of whichever list is active. The shared fields are read
 * and written on the main thread, and searchNo lets each callback drop answers that belong to a
 * search the user has since replaced.
 */
package com.melbelix.melbelix.product;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.melbelix.melbelix.adapter.HotGridAdapter;
import com.melbelix.melbelix.bean.HotBean;
import com.melbelix.melbelix.utils.MainGridView;
import com.melbelix.melbelix.utils.RefreshLayout;
import com.melbelix.melbelix.melbelix.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SearchActivity extends Activity{
    EditText content;
    LinearLayout nodata,backs,load;
    TextView huan,reachbottom;
    ScrollView scrollView;
	MainGridView gridView;
	RefreshLayout refreshLayout;
/**
 * Next page to ask for; starts at 1, goes back to 1 on each Enter search, and rises only when a
 * page comes back with at least one item.
 */
int page=1;
String mode="";
ArrayList<HotBean> arrayList=new ArrayList<HotBean>();
 HotGridAdapter adapter;
 /**
  * False while recommendations are shown; set by the first Enter search. It picks which request
  * paging sends and whether huan is shown on an empty first page.
  */
 boolean havesearch=false;
 /**
  * Set when a request fails and cleared by the next success; while set, the touch listener ignores
  * the bottom of the list, so paging stops.
  */
 boolean netWorkError=false;
 /**
  * Set by a drag that reaches the bottom and cleared on release, so only a release after such a
  * drag loads a page.
  */
 boolean isbot=false;
 /**
  * True while a page request is pending (onCreate starts the first); a release at the bottom then
  * loads nothing, so one page is not requested twice.
  */
 boolean loading=true;
 /**
  * Raised by each Enter search; an answer to a request sent before it is stale and dropped.
  */
 int searchNo=0;
 /**
  * Message 0, sent when a drag reaches the bottom, shows the load bar; message 1, sent when a
  * paging request finishes, hides it.
  */
 private Handler khandler=new Handler() {
     @Override
     public void handleMessage(Message msg) {
         super.handleMessage(msg);
         switch (msg.what){
             case 0://显示进度条
                 load.setVisibility(View.VISIBLE);
                 break;
             case 1://隐藏进度条
                 load.setVisibility(View.GONE);
                 break;

         }

     }
 };
 @Override
 protected void onCreate(Bundle savedInstanceState) {
     super.onCreate(savedInstanceState);
     setContentView(R.layout.shop_search);
     content=(EditText)findViewById(R.id.content);
    nodata=(LinearLayout)findViewById(R.id.nodata);
     huan=(TextView)findViewById(R.id.huan);
     scrollView=(ScrollView)findViewById(R.id.scroll);
     backs=(LinearLayout)findViewById(R.id.backs);
     reachbottom=(TextView)findViewById(R.id.reachbottom);
     scrollView.setOnTouchListener(new TouchListenerImpl());
     refreshLayout=(RefreshLayout)findViewById(R.id.refresh);
     refreshLayout.setColorSchemeResources(R.color.red);
     // The spinner runs until the first recommendation answer stops it in onSuccess or onFinished.
     refreshLayout.setRefreshing(true);
     // Pulling down only shows the spinner for one second; it reloads nothing.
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
	gridView=(MainGridView)findViewById(R.id.gridView);
	 load=(LinearLayout)findViewById(R.id.load);
     mode=getIntent().getStringExtra("mode");
	 adapter=new HotGridAdapter(this,arrayList);
	 gridView.setAdapter(adapter);
	 backs.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			finish();
		}
	});
	 // Loads page 1 of recommendations; loading stays true until this request finishes.
	 greatRequest();
 }
 public void greatRequest(){
     RequestParams params=new RequestParams("https://www.shop.example/ms/api/goods/getYPTJ");
     params.addParameter("page",page);
     // Remembers which search this request belongs to, so its callbacks can tell whether Enter was
     // pressed since.
     final int no=searchNo;
     x.http().request(HttpMethod.POST, params, new Callback.CacheCallback<JSONObject>() {
         @Override
         public boolean onCache(JSONObject result) {
             return false;
         }

         @Override
         public void onSuccess(JSONObject result) {
             if(no!=searchNo)return;
             try {
                 // Any answer counts as reachable network, so paging works again after an earlier
                 // failure.
                 netWorkError=false;
                 boolean issuce= result.getBoolean("success");
                 if (issuce){
                     jsonparse(result);
                 }
                 else {
                     Toast.makeText(SearchActivity.this,result.getString("msg"),Toast.LENGTH_SHORT).show();
                 }
                 // Not reached if the answer lacks "success" or "msg"; onFinished still stops the
                 // spinner when page is 1.
                 refreshLayout.setRefreshing(false);
             } catch (JSONException e) {
                 e.printStackTrace();
             }
         }

         @Override
         public void onError(Throwable ex, boolean isOnCallback) {
             System.out.println("优品推荐="+ex.toString());
             if(no!=searchNo)return;
            netWorkError=true;
         }

         @Override
         public void onCancelled(CancelledException cex) {

         }
         @Override
         public void onFinished() {
             // For example, a first page that holds items raises page to 2, so this hides the load
             // bar (onSuccess has already stopped the spinner), while an empty first page leaves
             // page at 1 and stops the spinner here.
             if(no!=searchNo)return;
             loading=false;
             if(page==1)
             refreshLayout.setRefreshing(false);
             else {
                 Message m=new Message();
                 m.what=1;
                 khandler.sendMessage(m);
             }
         }

     });
 }
 /**
  * Expects record.data as an array of goods; the caller has already checked "success".
  */
 private void jsonparse(JSONObject json){
     try {
         JSONArray array=json.getJSONObject("record").getJSONArray("data");
         int len=array.length();
         // A page with items raises page by one and shows the grid. A missing key in an item stops
         // the loop, leaving page raised and the items read so far in arrayList without notifying
         // the adapter.
         if(len>0){
             page++;
             refreshLayout.setVisibility(View.VISIBLE);
             nodata.setVisibility(View.GONE);
             for (int i=0;i<len;i++){
                 JSONObject object1= (JSONObject) array.get(i);
                 HotBean bean=new HotBean();
                 bean.money=object1.getString("price");
                 bean.intro=object1.getString("name");
                 bean.imgpath=object1.getString("url");
                 bean.id=object1.getInt("id");
                 arrayList.add(bean);
             }
             adapter.notifyDataSetChanged();
         }
         else {
             // An empty later page shows the end-of-list text, which the touch listener checks to
             // stop paging.
             if(page!=1){
                 reachbottom.setVisibility(View.VISIBLE);
             }
             else {
                 // An empty first page hides the grid; huan appears only if a search produced the
                 // empty result.
                 if (havesearch){
                     refreshLayout.setVisibility(View.GONE);
                     nodata.setVisibility(View.VISIBLE);
                     huan.setVisibility(View.VISIBLE);
                 }
                 else {
                     refreshLayout.setVisibility(View.GONE);
                     nodata.setVisibility(View.VISIBLE);
                     huan.setVisibility(View.GONE);
                 }
             }
         }
     } catch (JSONException e) {
         e.printStackTrace();
     }
 }
 private void requestSearch(){
    RequestParams params=new RequestParams("https://www.shop.example/ms/api/goods/findGoodByGoodsName");
    // Sends the current text with type 0, so a page request after Enter keeps using whatever is
    // typed when it is sent.
    params.addParameter("name",content.getText().toString());
    params.addParameter("type",0);
     params.addParameter("page",page);
    final int no=searchNo;
    x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
        @Override
        public void onSuccess(String result) {
            if(no!=searchNo)return;
            netWorkError=false;
            parseJson(result);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            System.out.println("ex="+ex.toString());
            if(no!=searchNo)return;
            netWorkError=true;
        }

        @Override
        public void onCancelled(CancelledException cex) {

        }

        @Override
        public void onFinished() {
            // Always hides the load bar, including for the first page of a new search, which never
            // showed it.
            if(no!=searchNo)return;
            loading=false;
            Message m=new Message();
            m.what=1;
            khandler.sendMessage(m);
        }
    });
}
    /**
     * Works like jsonparse but parses the raw string itself, checks "success" here, and also reads
     * each item's "fare" into post.
     */
    private void parseJson(String re){
    try {
        JSONObject ob=new JSONObject(re);
        boolean is=ob.getBoolean("success");
        if (is){
            JSONArray arr= ob.getJSONObject("record").getJSONArray("data");
            if (arr!=null&&arr.length()>0){
                page++;
                refreshLayout.setVisibility(View.VISIBLE);
                nodata.setVisibility(View.GONE);
                for (int i=0;i<arr.length();i++){
                    HotBean bean=new HotBean();
                    JSONObject obchild= (JSONObject) arr.get(i);
                    bean.money=obchild.getString("price");
                    bean.intro=obchild.getString("name");
                    bean.imgpath=obchild.getString("url");
                    bean.id=obchild.getInt("id");
                    bean.post=obchild.getString("fare");
                    arrayList.add(bean);
                }
                adapter.notifyDataSetChanged();
            }
            else {
                // Also runs on an empty answer, so the list cleared by an Enter search disappears
                // from the grid when nothing matches.
                adapter.notifyDataSetChanged();
                if(page!=1){
                    reachbottom.setVisibility(View.VISIBLE);
                }
                else {
                    if (havesearch){
                        refreshLayout.setVisibility(View.GONE);
                        nodata.setVisibility(View.VISIBLE);
                        huan.setVisibility(View.VISIBLE);
                    }
                    else {
                        refreshLayout.setVisibility(View.GONE);
                        nodata.setVisibility(View.VISIBLE);
                        huan.setVisibility(View.GONE);
                    }
                }
            }
        }
        else {
            // A failed answer only shows the server's message; page and the list stay as they are.
            Toast.makeText(SearchActivity.this,ob.getString("msg"),Toast.LENGTH_SHORT).show();
        }

    } catch (JSONException e) {
        e.printStackTrace();
    }

}
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_ENTER){
            // Empty text shows a message and consumes the key, so nothing is cleared or sent.
            if(content.getText().toString().equals("")){
                Toast.makeText(this, "搜索物品不能为空", Toast.LENGTH_SHORT).show();
                return true;
            }
            // The reset has to come before requestSearch, which sends page and relies on a cleared
            // list; raising searchNo makes answers from older requests drop themselves.
            page=1;
            reachbottom.setVisibility(View.GONE);
            arrayList.clear();
            havesearch=true;
            loading=true;
            searchNo++;
            requestSearch();
        }
        return super.onKeyUp(keyCode, event);
    }
    /**
     * 继续拖动滑动条加载更多
     */
    private class TouchListenerImpl implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()){
                case MotionEvent.ACTION_UP:
                    // Once the end-of-list text is shown, releases and drags do nothing until an
                    // Enter search hides it again.
                    if(reachbottom.getVisibility()!=View.VISIBLE){
                        if(!netWorkError){
                            // Only a release after reaching the bottom, with no request pending,
                            // starts one; loading is set at once, so releases during the
                            // one-second wait start no second request.
                            if (isbot&&!loading){
                                loading=true;
                                final int no=searchNo;
                                new Thread(){
                                    @Override
                                    public void run() {
                                        super.run();
                                        try {
                                            sleep(1000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        // The request reads page and the text on the main
                                        // thread, and is dropped if Enter started a new search.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (no!=searchNo){
                                                    return;
                                                }
                                                if (havesearch){
                                                    requestSearch();
                                                }
                                                else {
                                                    greatRequest();
                                                }
                                            }
                                        });
                                    }
                                }.start();
                            }
                        // Cleared on every release that gets this far, so the next page needs a
                        // new drag to the bottom.
                        isbot=false;
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if(reachbottom.getVisibility()!=View.VISIBLE){
                        if(!netWorkError){
                            int scrollY = scrollView.getScrollY();

                            //滑动视图的高度
                            int height = v.getHeight();

                            //ScrollView内容的高度
                            int scrollViewMeasuredHeight = scrollView.getChildAt(0).getMeasuredHeight();

                            // For example, scrollY 800 plus a view height of 600 against content
                            // 1400 tall counts as the bottom, since 1400 >= 1400.
                            if(scrollY+height>=scrollViewMeasuredHeight){
                                isbot=true;
                                Message message=new Message();
                                message.what=0;
                                khandler.sendMessage(message);
                            }
                        }
                    }
                    break;
                    default:
                        break;
            }
            // Returns false so the ScrollView still handles the touch and scrolls as usual.
            return false;
        }

    }
}
