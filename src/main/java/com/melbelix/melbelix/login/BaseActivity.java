/*
 * An abstract base Activity gives its subclasses a shared title bar, a five-tab bottom bar and a
 * share dialog. onCreate first creates the WeChat API client (registered with Utils.appid) and the
 * Tencent instance, then calls initView, where a subclass sets its layout and calls the helpers it
 * needs. setbottomlisener must run before choosebottom, because both use the icon views that
 * setbottomlisener looks up. The share button from setright opens showDialog, whose grid items go
 * to a WeChat chat, the WeChat timeline, QQ, Qzone, SMS or the clipboard. Each of these targets
 * carries the same invite link, built from the phone number of UserUtils.userInfo.
 */
package com.melbelix.melbelix.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.melbelix.melbelix.MainFragmentActivity;
import com.melbelix.melbelix.adapter.ShareAdapter;
import com.melbelix.melbelix.bean.ShareBean;
import com.melbelix.melbelix.myinfo.OrderListActivity;
import com.melbelix.melbelix.utils.UserUtils;
import com.melbelix.melbelix.utils.Utils;
import com.melbelix.melbelix.melbelix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 基类Activity
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * Holds the share dialog from the latest showDialog call; the cancel button and the item
     * handlers dismiss it through this field, so each new showDialog call replaces it.
     */
    Dialog dialog;
    /**
     * Window of the current dialog, used to set its animation, its bottom gravity and its
     * full-screen width.
     */
    Window dialogWindow;
    /**
     * Created and registered in onCreate, then used by both WeChat share cases in showDialog.
     */
    IWXAPI iwxapi;
    /**
     * Tencent instance from onCreate, used by onClickShare for QQ and by doShareToQzone for Qzone.
     */
    Tencent mtencent;
    /**
     * Paired with name by index: showDialog loops over icon.length and reads name[i], so name
     * needs at least as many entries; both arrays have six.
     */
    public int[] icon = {R.mipmap.weixin,R.mipmap.pengyouquan,R.mipmap.qq,R.mipmap.qqkongjian,R.mipmap.duanxin,R.mipmap.fuzhilianjie};
    Animation animation;
    Bundle shareParams;

    /**
     * The share click switch matches these exact strings, so changing one here without changing
     * its case label leaves that item with no action.
     */
    public String[] name = {"微信","朋友圈","QQ","QQ空间","短信","复制链接"};

    /**
     * Null until setTopTitle builds it, so a subclass that reads it before calling setTopTitle
     * gets null.
     */
    protected DisplayImageOptions options;


    /**
     * The clients are created before initView so that subclass setup code can already use iwxapi
     * and mtencent; registerApp needs the client returned by createWXAPI.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         iwxapi = WXAPIFactory.createWXAPI(this, Utils.appid, false);
        mtencent=Tencent.createInstance(Utils.QQappid,this);
        iwxapi.registerApp(Utils.appid);
        // 初始化其他相关
        initView(savedInstanceState);
    }

    /**
     * 初始化View
     */
    protected abstract void initView(Bundle savedInstanceState);


    RelativeLayout backView;

    /**
     * 标题相关提取
     */
    public void setTopTitle(String content) {
        // This assigns backView, which setleft() uses. setTopTitle must therefore run before
        // setleft(), or setleft() throws a NullPointerException.
        backView = (RelativeLayout) findViewById(R.id.back);
        // Back only finishes this screen, returning to whatever screen started it.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.top_title);
        title.setText(content);
        // Built here so any screen with a title also gets image options: disk caching, EXIF
        // orientation, RGB_565 at 2 bytes per pixel instead of 4 for ARGB_8888, and a 100 ms
        // fade-in.
        options = new DisplayImageOptions.Builder()

                .cacheOnDisk(true)
                .considerExifParams(true)

                .bitmapConfig(Bitmap.Config.RGB_565)

                .displayer(new FadeInBitmapDisplayer(100)).build();

    }
    /**
     * Tab containers, assigned only in setbottomlisener.
     */
    LinearLayout shouye,fenlei,youzhuan,yaoqing,wode;

    /**
     * Icon views inside the tabs; the selected tab shows its "01" resource and every other tab its
     * "02" resource.
     */
    ImageView shouyec,fenleic,youzhuanc,yaoqingc,wodec;



    /**
     * 底部导航设置
     */
    public void setbottomlisener(final Context context) {
        // These ids must exist in the subclass layout; if one is missing, findViewById returns
        // null and the setOnClickListener call below throws.
        shouye = (LinearLayout) findViewById(R.id.zhuye);
        fenlei = (LinearLayout) findViewById(R.id.fenlei);
        youzhuan = (LinearLayout) findViewById(R.id.youzhuan);
        yaoqing = (LinearLayout) findViewById(R.id.yaoqing);
        wode = (LinearLayout) findViewById(R.id.wode);

        shouyec= (ImageView) findViewById(R.id.zhuyechild);
        fenleic= (ImageView) findViewById(R.id.fenleichild);
        youzhuanc= (ImageView) findViewById(R.id.youzhuanchild);
        yaoqingc= (ImageView) findViewById(R.id.yaoqingchild);
        wodec= (ImageView) findViewById(R.id.wodechild);

        // Each tab listener highlights its own icon and then starts MainFragmentActivity; all five
        // send the same intent with no extra, so the tab choice only changes the icons on this
        // screen.
        shouye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                shouyec.setBackgroundResource(R.mipmap.zhuye01);
                fenleic.setBackgroundResource(R.mipmap.fenlei02);
                youzhuanc.setBackgroundResource(R.mipmap.youzhuanle_02);
                yaoqingc.setBackgroundResource(R.mipmap.yaoqing_02);
                wodec.setBackgroundResource(R.mipmap.wode_02);
                // Uses the context passed to setbottomlisener, not BaseActivity.this, as the
                // intent source.
                Intent intent=new Intent(context,MainFragmentActivity.class);
                startActivity(intent);
                // Passing 0 for both animations turns off the activity transition, so the tab
                // switch looks immediate.
                overridePendingTransition(0,0);
            }
        });
        fenlei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shouyec.setBackgroundResource(R.mipmap.zhuye02);
                fenleic.setBackgroundResource(R.mipmap.fenlei01);
                youzhuanc.setBackgroundResource(R.mipmap.youzhuanle_02);
                yaoqingc.setBackgroundResource(R.mipmap.yaoqing_02);
                wodec.setBackgroundResource(R.mipmap.wode_02);
                Intent intent=new Intent(context,MainFragmentActivity.class);
                startActivity(intent);
                overridePendingTransition(0,0);
            }
        });
        youzhuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shouyec.setBackgroundResource(R.mipmap.zhuye02);
                fenleic.setBackgroundResource(R.mipmap.fenlei02);
                youzhuanc.setBackgroundResource(R.mipmap.youzhuanle_01);
                yaoqingc.setBackgroundResource(R.mipmap.yaoqing_02);
                wodec.setBackgroundResource(R.mipmap.wode_02);
                Intent intent=new Intent(context,MainFragmentActivity.class);
                startActivity(intent);
                overridePendingTransition(0,0);
            }
        });
        yaoqing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shouyec.setBackgroundResource(R.mipmap.zhuye02);
                fenleic.setBackgroundResource(R.mipmap.fenlei02);
                youzhuanc.setBackgroundResource(R.mipmap.youzhuanle_02);
                yaoqingc.setBackgroundResource(R.mipmap.yaoqing_01);
                wodec.setBackgroundResource(R.mipmap.wode_02);
                Intent intent=new Intent(context,MainFragmentActivity.class);
                startActivity(intent);
                overridePendingTransition(0,0);
            }
        });
        wode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shouyec.setBackgroundResource(R.mipmap.zhuye02);
                fenleic.setBackgroundResource(R.mipmap.fenlei02);
                youzhuanc.setBackgroundResource(R.mipmap.youzhuanle_02);
                yaoqingc.setBackgroundResource(R.mipmap.yaoqing_02);
                wodec.setBackgroundResource(R.mipmap.wode_01);
                Intent intent=new Intent(context,MainFragmentActivity.class);
                startActivity(intent);
                overridePendingTransition(0,0);
            }
        });
    }

    /**
     * Title右侧设置
     */
    public void setright() {
        // Both buttons are shown only here, so a screen that never calls setright keeps whatever
        // visibility its layout sets.
        TextView share = (TextView) findViewById(R.id.fenxiang);
        share.setVisibility(View.VISIBLE);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens only when Utils.yanZhengLogin returns true; otherwise the click
                // does nothing more here.
                if (Utils.yanZhengLogin(BaseActivity.this)) {
                    showDialog();
                }
            }
        });
        TextView shop = (TextView) findViewById(R.id.shopcar);
        shop.setVisibility(View.VISIBLE);
        shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.yanZhengLogin(BaseActivity.this)) {

                    // OrderListActivity gets mode 0 and the content string; their meaning is
                    // decided in that activity.
                    Intent intent = new Intent(BaseActivity.this, OrderListActivity.class);
                    intent.putExtra("mode", 0);
                    intent.putExtra("content", "购物车");
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 删除Title左侧设置
     */
    public void setleft() {
        // GONE rather than INVISIBLE, so the back area takes no layout space.
        backView.setVisibility(View.GONE);
    }

    /**
     * 底部不同选择
     */
    public void choosebottom(String choice) {
        // Applies the same icon pattern as the tab listeners without navigating; an unmatched
        // string leaves all icons unchanged, and a null choice throws, because switching on a
        // String dereferences it.
        switch (choice) {
            case "主页":
                shouyec.setBackgroundResource(R.mipmap.zhuye01);
                fenleic.setBackgroundResource(R.mipmap.fenlei02);
                youzhuanc.setBackgroundResource(R.mipmap.youzhuanle_02);
                yaoqingc.setBackgroundResource(R.mipmap.yaoqing_02);
                wodec.setBackgroundResource(R.mipmap.wode_02);
                break;
            case "商城":
                shouyec.setBackgroundResource(R.mipmap.zhuye02);
                fenleic.setBackgroundResource(R.mipmap.fenlei01);
                youzhuanc.setBackgroundResource(R.mipmap.youzhuanle_02);
                yaoqingc.setBackgroundResource(R.mipmap.yaoqing_02);
                wodec.setBackgroundResource(R.mipmap.wode_02);
                break;
            case "又赚了":
                shouyec.setBackgroundResource(R.mipmap.zhuye02);
                fenleic.setBackgroundResource(R.mipmap.fenlei02);
                youzhuanc.setBackgroundResource(R.mipmap.youzhuanle_01);
                yaoqingc.setBackgroundResource(R.mipmap.yaoqing_02);
                wodec.setBackgroundResource(R.mipmap.wode_02);
                break;
            case "邀请":

                shouyec.setBackgroundResource(R.mipmap.zhuye02);
                fenleic.setBackgroundResource(R.mipmap.fenlei02);
                youzhuanc.setBackgroundResource(R.mipmap.youzhuanle_02);
                yaoqingc.setBackgroundResource(R.mipmap.yaoqing_01);
                wodec.setBackgroundResource(R.mipmap.wode_02);
                break;
            case "我的":
                shouyec.setBackgroundResource(R.mipmap.zhuye02);
                fenleic.setBackgroundResource(R.mipmap.fenlei02);
                youzhuanc.setBackgroundResource(R.mipmap.youzhuanle_02);
                yaoqingc.setBackgroundResource(R.mipmap.yaoqing_02);
                wodec.setBackgroundResource(R.mipmap.wode_01);
                break;
        }
    }

    /**
     * Builds an image-and-text Qzone share; UserUtils.userInfo must be non-null, since its phone
     * number is added to the link as the tjPhone query value.
     */
    private void shareToQzone() {
        shareParams = new Bundle();
        ArrayList<String> imageUrls=new ArrayList<>();
        imageUrls.add("http://www.invite.example/static/ic_launcher.png");
        shareParams.putInt("req_type", QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
        shareParams.putString("title", "朋友邀请你注册又赚了");

        shareParams.putString("summary", "9.9元红包快速领!");
        shareParams.putString("targetUrl", "http://www.invite.example/share/regest?tjPhone="+UserUtils.userInfo.getPhone());
        // Qzone takes its images as a string list under "imageUrl", while onClickShare passes a
        // single string under the same key for QQ.
        shareParams.putStringArrayList("imageUrl", imageUrls);
        doShareToQzone(shareParams);
    }
    /**
     * Reports the SDK result as a toast: the error message on failure and the response's toString
     * on success; a cancel shows nothing.
     */
    private void doShareToQzone(Bundle params) {
        mtencent.shareToQzone(this,params, new IUiListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onError(UiError uiError) {
                Toast.makeText(BaseActivity.this,uiError.errorMessage,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(Object response) {
                Toast.makeText(BaseActivity.this,response.toString(),Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Inflates the share layout into a new dialog, fills the grid from icon and name, wires each
     * item to its target, and then sizes and places the window before showing it.
     */
    public void showDialog() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View view = layoutInflater.inflate(R.layout.dialog_fenxiang, null, false);
        // A new Dialog is created on every call, so repeated taps each build a fresh dialog and
        // field values.
        dialog = new Dialog(this, R.style.Progerss);
        GridView gridView = (GridView) view.findViewById(R.id.gridView);
        TextView quxiao = (TextView) view.findViewById(R.id.quxiao);
        dialog.setContentView(view);

        dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialog_anim);
        quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Final so the item click listener can read it; it keeps icon/name order, so position i
        // matches name[i].
        final List<ShareBean> list = new ArrayList<>();

        for (int i = 0; i < icon.length;i++){
            ShareBean bean = new ShareBean();
            bean.icon = icon[i];
            bean.name = name[i];
            list.add(bean);
        }
        ShareAdapter shareAdapter = new ShareAdapter(this, list);
        gridView.setAdapter(shareAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Dispatch is by the item's name string, not by its position, so reordering the
                // arrays keeps each action tied to its label.
                switch (list.get(i).name){
                    case "微信":
                        // The dialog is dismissed before the request is built, so it closes even
                        // if sending fails.
                        dialog.dismiss();
                        WXWebpageObject webpageObject = new WXWebpageObject();
                        webpageObject.webpageUrl = "http://www.invite.example/share/regest?tjPhone="+UserUtils.userInfo.getPhone();
                        WXMediaMessage msg = new WXMediaMessage();
                        msg.description = "9.9元红包快速领!";
                        msg.title = "朋友邀请你注册又赚了";
                        msg.mediaObject = webpageObject;
                        // The launcher icon is decoded and turned into bytes by Utils.Bitmap2Bytes
                        // to serve as the WeChat thumbnail.
                        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                        msg.thumbData = Utils.Bitmap2Bytes(thumb);
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        // The current time in milliseconds tags the request, for example
                        // "1700000000000", so repeated shares get different transaction strings.
                        req.transaction = String.valueOf(System.currentTimeMillis());
                        req.message = msg;
                        // WXSceneSession sends the link to a chat; the timeline case below uses
                        // WXSceneTimeline instead.
                        req.scene = SendMessageToWX.Req.WXSceneSession;
// 调用api接口发送数据到微信
                        iwxapi.sendReq(req);
                        // Passes this activity's own intent with empty callbacks, so no WeChat
                        // response is acted on here.
                        iwxapi.handleIntent(getIntent(), new IWXAPIEventHandler() {

                            @Override
                            public void onResp(BaseResp baseResp) {

                            }

                            @Override
                            public void onReq(BaseReq baseReq) {

                            }
                        });
                        break;
                    case "朋友圈":
                        dialog.dismiss();
                        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl="http://www.invite.example/share/regest?tjPhone="+UserUtils.userInfo.getPhone();
                        WXMediaMessage msg2 = new WXMediaMessage();
                        msg2.description="9.9元红包快速领!";
                        msg2.title = "朋友邀请你注册又赚了";
                        msg2.mediaObject = webpage;
                        msg2.mediaTagName = "TagName";
                        msg2.thumbData = Utils.Bitmap2Bytes(bmp);

                        // Recycling follows Bitmap2Bytes, so the bytes are taken first; bmp must
                        // not be used after this line.
                        bmp.recycle();
                        SendMessageToWX.Req req2 = new SendMessageToWX.Req();
                        req2.transaction = ""+System.currentTimeMillis();
                        req2.message = msg2;
                        req2.scene = SendMessageToWX.Req.WXSceneTimeline;
                        iwxapi.sendReq(req2);
                        iwxapi.handleIntent(getIntent(), new IWXAPIEventHandler() {
                            @Override
                            public void onReq(BaseReq baseReq) {

                            }

                            @Override
                            public void onResp(BaseResp baseResp) {

                            }
                        });
                        break;
                    case "QQ":
                        dialog.dismiss();
                        onClickShare();
                        break;
                    case "QQ空间":
                        dialog.dismiss();
                        shareToQzone();
                        break;
                    // The SMS and copy cases do not dismiss the dialog, so it stays open after
                    // they run.
                    case "短信":
                        // The invite link is handed to Utils.sendSmsWithBody, with an empty string
                        // as its second argument.
                        Utils.sendSmsWithBody(BaseActivity.this,"","http://www.invite.example/share/regest?tjPhone="+UserUtils.userInfo.getPhone());
                        break;
                    case "复制链接":
                        // The same invite link is handed to Utils.addToClickBoard.
                        Utils.addToClickBoard(BaseActivity.this,"http://www.invite.example/share/regest?tjPhone="+UserUtils.userInfo.getPhone());
                        break;
                }
            }
        });

        // Sizing happens after setContentView and before show, so the attributes apply when the
        // window first appears.
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Sets the dialog width to the full pixel width of the default display, and the gravity
        // below pins it to the bottom, centred.
        lp.width = display.getWidth();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dialogWindow.setAttributes(lp);


        // Shown only after content, adapter, listeners and window attributes are all set.
        dialog.show();
    }

    //分享到QQ

    private void onClickShare() {
        // QQ default share with title, summary, target link carrying the user's phone, one image
        // URL string and an app name; this case also needs UserUtils.userInfo to be non-null.
        Bundle params = new Bundle();
        params.putInt("req_type", QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString("title", "朋友邀请你注册又赚了");
        params.putString("summary", "9.9元红包快速领!");
        params.putString("targetUrl", "http://www.invite.example/share/regest?tjPhone="+UserUtils.userInfo.getPhone());
        params.putString("imageUrl", "http://www.invite.example/static/ic_launcher.png");
        params.putString("appName", "又赚了");
        // Results come back as toasts prefixed "ob=" on success and "ex=" on error; a cancel shows
        // nothing.
        mtencent.shareToQQ(this, params, new IUiListener() {
            @Override
            public void onComplete(Object o) {
                Toast.makeText(BaseActivity.this,"ob="+o.toString(),Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(UiError uiError) {
                Toast.makeText(BaseActivity.this,"ex="+uiError.toString(),Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
            }
        });

    }
}
