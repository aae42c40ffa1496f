/*
 * Runs the invite tab: it shows the user's invite earnings and a QR code for their personal invite
 * link, and lets them share that link. onResume fetches four figures from the shareFriend endpoint
 * and, when a token is set, draws the QR code. The share button opens a bottom dialog whose grid
 * is built from the parallel icon and name arrays. A tapped item's name picks the channel: WeChat
 * chat or timeline through iwxapi, QQ or Qzone through mtencent, SMS, or the clipboard. Each
 * channel sends the same link, which carries UserUtils.userInfo's phone as tjPhone.
 */
package com.melbelix.melbelix.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.melbelix.melbelix.adapter.ShareAdapter;
import com.melbelix.melbelix.bean.ShareBean;
import com.melbelix.melbelix.invite.FriendActivity;
import com.melbelix.melbelix.invite.HowToInviteFriend;
import com.melbelix.melbelix.invite.InviteFriendActivity;
import com.melbelix.melbelix.utils.QRCodeUtils;
import com.melbelix.melbelix.utils.UserUtils;
import com.melbelix.melbelix.utils.Utils;
import com.melbelix.melbelix.melbelix.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Hosts the invite page; the WeChat and QQ clients are created per view in onCreateView and reused
 * by every share action.
 */
public class YaoQingFragment extends Fragment {

    /**
     * Grid icons, index-aligned with name; showDialog walks icon.length, so name must have at
     * least as many entries.
     */
    public int[] icon = {R.mipmap.weixin, R.mipmap.pengyouquan,
            R.mipmap.qq, R.mipmap.qqkongjian,
            R.mipmap.duanxin, R.mipmap.fuzhilianjie};
    /**
     * Labels double as dispatch keys: onItemClick switches on these exact strings, and the switch
     * has no default, so a renamed entry silently does nothing.
     */
    public String[] name = {"微信", "朋友圈", "QQ", "QQ空间", "短信", "复制链接"};
    /**
     * Rebuilt on every showDialog call; onItemClick reads the tapped position from it.
     */
    List<ShareBean> list;
    TextView reget;
    TextView vipget;
    TextView money;
    TextView haoyou;
    ImageView imageView;
    IWXAPI iwxapi;
    /**
     * Replaced by a fresh Dialog on each showDialog call; the cancel button and the WeChat
     * branches dismiss whichever one is current.
     */
    Dialog dialog;

    Tencent mtencent;
    /**
     * Holds the last Qzone share bundle built by shareToQzone.
     */
    Bundle params1;
    String filePath;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.yaoqingfragment, container, false);
        // The WeChat API object is created and registered with the same Utils.appid before any
        // share can call sendReq on it.
        iwxapi = WXAPIFactory.createWXAPI(getActivity(), Utils.appid, false);
        mtencent = Tencent.createInstance(Utils.QQappid, getActivity());
        iwxapi.registerApp(Utils.appid);

        view.findViewById(R.id.back).setVisibility(View.GONE);
        TextView tpt = (TextView) view.findViewById(R.id.top_title);
        TextView rule = (TextView) view.findViewById(R.id.rule);
        TextView share = (TextView) view.findViewById(R.id.share);
        reget = ((TextView) view.findViewById(R.id.registerget));
        vipget = ((TextView) view.findViewById(R.id.vipget));
        money = (TextView) view.findViewById(R.id.fenhong);
        haoyou = (TextView) view.findViewById(R.id.haoyou);
        imageView = (ImageView) view.findViewById(R.id.qrcode);
        LinearLayout friends = (LinearLayout) view.findViewById(R.id.friends);
        // Builds a timestamped file name under getFileRoot, so each new view gets a distinct path.
        filePath = getFileRoot(getActivity()) + File.separator + "qr_" + System.currentTimeMillis() + ".jpg";
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty MyToken means no login, so the share dialog stays closed and only a
                // toast appears.
                if (Utils.MyToken.equals("")) {
                    Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
                } else {
                    showDialog();
                }
            }
        });

        rule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), InviteFriendActivity.class);
                startActivity(intent);
            }
        });

        friends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Utils.yanZhengLogin decides whether to open the friend list; the share button
                // checks MyToken directly instead.
                if (Utils.yanZhengLogin(getActivity())) {
                    Intent intent = new Intent(getActivity(), FriendActivity.class);
                    startActivity(intent);
                }

            }
        });

        LinearLayout invitefriend = (LinearLayout) view.findViewById(R.id.how_to_invite_friend);
        invitefriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HowToInviteFriend.class);
                startActivity(intent);
            }
        });

        tpt.setText("邀请");

        return view;
    }

    /**
     * Renders a 200x200 QR code of the invite link into the ImageView, passing a file path at the
     * external storage root to QRCodeUtils along with it.
     */
    private void getErWei() {
        imageView.setImageBitmap(QRCodeUtils.createQRImage("http://www.invitehub.example/share/regest?tjPhone="+UserUtils.userInfo.getPhone(), 200, 200, null, android.os.Environment.getExternalStorageDirectory().getPath() + File.separator + "erwei.jpg"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // request runs either way, since it omits the token when none is set; the QR code is drawn
        // only with a token because its link embeds the user's phone.
        if (Utils.MyToken.equals("")) {
            request();
        } else {
            request();
            getErWei();
        }
    }

    /**
     * Returns the app-specific external files directory when storage is mounted and that directory
     * exists; otherwise it returns internal app storage.
     */
    private String getFileRoot(Context context) {
        // getExternalFilesDir can return null even when the state says mounted, hence the second
        // check.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File external = context.getExternalFilesDir(null);
            if (external != null) {
                return external.getAbsolutePath();
            }
        }
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Posts to shareFriend and writes the dividend, friend count, registration reward and VIP
     * figures into the four TextViews.
     */
    private void request() {
        RequestParams requestParams = new RequestParams("https://www.invitehub.example/ms/api/my/shareFriend");

        // The token parameter is sent only when logged in; otherwise the request goes out with no
        // parameters.
        if (!Utils.MyToken.equals("")) {
            requestParams.addParameter("token", Utils.MyToken);
        }


        x.http().request(HttpMethod.POST, requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // Expects record.data in the response; any missing key throws JSONException,
                    // and the TextViews keep their previous text.
                    JSONObject object = result.getJSONObject("record").getJSONObject("data");
                    money.setText(object.getDouble("fenhong") + "");
                    haoyou.setText(object.getInt("allFrind") + "");
                    reget.setText(object.getDouble("hyjl") + "");
                    vipget.setText(object.getDouble("vip") + "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or server failures only toast; the displayed figures are left unchanged.
                Toast.makeText(getActivity(), "服务器或者网络故障", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Builds and shows the share sheet: a grid of the six channels plus a cancel button, in a
     * dialog pinned to the bottom of the screen at full width.
     */
    public void showDialog() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_fenxiang, null, false);
        dialog = new Dialog(getActivity(), R.style.Progerss);
        GridView gridView = (GridView) view.findViewById(R.id.gridView);
        // A transparent selector removes the default highlight on grid items.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        TextView textView = (TextView) view.findViewById(R.id.quxiao);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        list = new ArrayList<>();

        // Pairs icon[i] with name[i] into a ShareBean for the adapter.
        for (int i = 0; i < icon.length; i++) {
            ShareBean bean = new ShareBean();
            bean.icon = icon[i];
            bean.name = name[i];
            list.add(bean);
        }

        ShareAdapter adapter = new ShareAdapter(getActivity(), list);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dispatches on the label string, not the position, so reordering the arrays keeps
                // each branch tied to its channel.
                switch (list.get(position).name) {
                    case "微信":
                        dialog.dismiss();
                        WXWebpageObject webpageObject = new WXWebpageObject();
                        webpageObject.webpageUrl = "http://www.invitehub.example/share/regest?tjPhone="+UserUtils.userInfo.getPhone();
                        WXMediaMessage webpageObjMsg = new WXMediaMessage();
                        webpageObjMsg.description = "9.9元红包快速领!";
                        webpageObjMsg.title = "朋友邀请你注册又赚了";//分享文字
                        webpageObjMsg.mediaObject = webpageObject;
                        // The launcher icon is converted to bytes as the link's thumbnail.
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                        webpageObjMsg.thumbData = Utils.Bitmap2Bytes(bitmap);
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        // The current time in milliseconds serves as the transaction id attached
                        // to the request.
                        req.transaction = String.valueOf(System.currentTimeMillis());
                        req.message = webpageObjMsg;
                        // WXSceneSession sends to a chat; the timeline branch below differs mainly
                        // in using WXSceneTimeline.
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                        iwxapi.sendReq(req);

                        // Passes the host activity's intent to handleIntent with empty callbacks,
                        // so any request or response arriving that way is ignored.
                        iwxapi.handleIntent(getActivity().getIntent(), new IWXAPIEventHandler() {
                            @Override
                            public void onReq(BaseReq baseReq) {

                            }

                            @Override
                            public void onResp(BaseResp baseResp) {

                            }
                        });
                        break;
                    case "朋友圈":
                        dialog.dismiss();
                        Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                        WXWebpageObject webpageObject1 = new WXWebpageObject();
                        webpageObject1.webpageUrl = "http://www.invitehub.example/share/regest?tjPhone="+UserUtils.userInfo.getPhone();
                        WXMediaMessage webpageObjMsg1 = new WXMediaMessage();
                        webpageObjMsg1.description = "9.9元红包快速领!";//分享概述
                        webpageObjMsg1.title = "朋友邀请你注册又赚了";//分享文字
                        webpageObjMsg1.mediaObject = webpageObject1;
                        webpageObjMsg1.mediaTagName = "TagName";
                        webpageObjMsg1.thumbData = Utils.Bitmap2Bytes(bitmap1);
                        // Recycled only after Bitmap2Bytes has read the pixels; recycling earlier
                        // would leave nothing to convert.
                        bitmap1.recycle();
                        SendMessageToWX.Req req1 = new SendMessageToWX.Req();
                        req1.transaction = String.valueOf(System.currentTimeMillis());
                        req1.message = webpageObjMsg1;
                        req1.scene = SendMessageToWX.Req.WXSceneTimeline;
                        iwxapi.sendReq(req1);

                        iwxapi.handleIntent(getActivity().getIntent(), new IWXAPIEventHandler() {
                            @Override
                            public void onReq(BaseReq baseReq) {

                            }

                            @Override
                            public void onResp(BaseResp baseResp) {

                            }
                        });
                        break;
                    // The QQ and Qzone branches leave the dialog open, unlike the two WeChat
                    // branches.
                    case "QQ":
                        onClickShare();
                        break;
                    case "QQ空间":
                        shareToQzone();
                        break;
                    case "短信":
                        // The SMS branch passes an empty recipient with the link as the body.
                        Utils.sendSmsWithBody(getActivity(), "", "http://www.invitehub.example/share/regest?tjPhone="+UserUtils.userInfo.getPhone());
                        break;
                    case "复制链接":
                        // Places the invite link on the clipboard through Utils.addToClickBoard.
                        Utils.addToClickBoard(getActivity(), "http://www.invitehub.example/share/regest?tjPhone="+UserUtils.userInfo.getPhone());
                        break;
                }
            }
        });
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialog_anim);
        WindowManager m = getActivity().getWindowManager();
        Display d = m.getDefaultDisplay();   // 获取屏幕宽、高用
        WindowManager.LayoutParams p = dialogWindow.getAttributes();  // 获取对话框当前的参数值
        //设置尺寸
        p.width = d.getWidth();
        //设置显示位置
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Writes back the full-screen width set above; combined with bottom gravity this makes the
        // dialog a full-width bottom sheet.
        dialogWindow.setAttributes(p);
        dialog.show();
    }

    /**
     * Shares the invite link to QQ as a default link card with title, summary, remote image and
     * app name; the listener toasts the raw result or error.
     */
    private void onClickShare() {
        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, "朋友邀请你注册又赚了");//分享标题
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "9.9元红包快速领!");//分享概述
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, "http://www.invitehub.example/share/regest?tjPhone="+UserUtils.userInfo.getPhone());//目标URL
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, "http://www.invitehub.example/static/ic_launcher.png");//图片URL
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "9.9元红包快速领");
        // onComplete and onError echo the SDK's response object or UiError text directly to the
        // user.
        mtencent.shareToQQ(getActivity(),params,new IUiListener(){
            @Override
            public void onComplete(Object o) {
                Toast.makeText(getActivity(),"ob="+o.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(UiError uiError) {
                Toast.makeText(getActivity(),"ex="+uiError.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Builds an image-and-text Qzone share; unlike QQ, the image must be given as a list of URLs,
     * here holding one entry.
     */
    private void shareToQzone() {
        params1 = new Bundle();
        ArrayList<String> ar = new ArrayList<>();
        ar.add("http://www.invitehub.example/static/ic_launcher.png");
        params1.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
        params1.putString(QzoneShare.SHARE_TO_QQ_TITLE, "朋友邀请你注册又赚了");
        params1.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, "9.9元红包快速领!");
        params1.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, "http://www.invitehub.example/share/regest?tjPhone="+UserUtils.userInfo.getPhone());
        params1.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, ar);
        doShareToQzone(params1);
    }

    /**
     * Hands the bundle to the Tencent client; errors show UiError.errorMessage and success shows
     * the response's toString.
     */
    private void doShareToQzone(Bundle params) {
        mtencent.shareToQzone(getActivity(),params,new IUiListener(){

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(UiError e) {
                Toast.makeText(getActivity(),e.errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(Object response) {
                Toast.makeText(getActivity(),response.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
