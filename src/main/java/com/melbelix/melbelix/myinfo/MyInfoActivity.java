/*
 * Shows the user's profile screen and lets the user replace the avatar. The avatar flow runs
 * through a gallery pick or camera shot, then a system crop step, then an upload. listener() first
 * draws the avatar file path remembered in the "user" preferences, then asks ImageLoader for the
 * head-image URL held in UserUtils.userInfo. Picking an avatar goes dialog() → camera or gallery
 * result in onActivityResult → startImageZoom → crop result → saveBitmap, which stores the new
 * file path in preferences → uploadImg, which on success writes the server's head-image path back
 * into UserUtils.userInfo. The quit row clears Utils.MyToken before finishing.
 */
package com.melbelix.melbelix.myinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.melbelix.melbelix.bean.ShareBean;
import com.melbelix.melbelix.utils.CircleImageView;
import com.melbelix.melbelix.utils.ClipImgUtils;
import com.melbelix.melbelix.utils.FileUtils;
import com.melbelix.melbelix.utils.UserUtils;
import com.melbelix.melbelix.utils.Utils;
import com.melbelix.melbelix.melbelix.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyInfoActivity extends Activity implements View.OnClickListener {

    /**
     * Request codes that onActivityResult uses to tell the camera, gallery and crop results apart
     * by equality alone, so the three values must stay distinct.
     */
    private static int CAMERA_REQUEST_CODE = 1;
    private static int GALLERY_REQUEST_CODE = 2;
    private static int CROP_REQUEST_CODE = 3;

    LinearLayout icon;
    CircleImageView im;
    LinearLayout layout;
    TextView nickname;
    Dialog dialog1;
    List<ShareBean> list;
    AlertDialog dialog;
    /**
     * File URI the camera is told to write its photo to. dialog() sets it before the capture
     * starts, and onActivityResult reads it back when the camera returns no thumbnail.
     */
    private Uri uri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);

        listener();
    }

    /**
     * 事件监听初始化
     */
    private void listener() {
        icon = (LinearLayout) findViewById(R.id.ll_hand);
        im = (CircleImageView) findViewById(R.id.iv_user_hind);
        layout = (LinearLayout) findViewById(R.id.ll_user_nickName);
        layout.setOnClickListener(this);
        // A previously saved avatar file is drawn from local disk first, so the view has an image
        // before the network load. An empty default means no avatar has been saved on this device
        // yet.
        SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        String path = sharedPreferences.getString("headimg", "");
        if (!path.equals("")) {
            Bitmap bm = FileUtils.getDiskBitmap(path);
            im.setImageBitmap(bm);
        }

        //显示头像
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(100)).build();
        // displayImage loads the server URL into the same view and replaces the local bitmap when
        // it completes. The options cache on disk, honour EXIF rotation and use RGB_565, which
        // stores 2 bytes per pixel instead of 4.
        ImageLoader.getInstance().displayImage(UserUtils.userInfo.getHeadImg(), im, options, null);

        nickname = (TextView) findViewById(R.id.tv_nickname);
        TextView phone = (TextView) findViewById(R.id.tv_phone);
        nickname.setText(UserUtils.userInfo.getNickName());
        phone.setText(UserUtils.userInfo.getPhone());
        findViewById(R.id.alipay_bind).setOnClickListener(this);
        findViewById(R.id.weixin_bind).setOnClickListener(this);
        findViewById(R.id.bt_user_quit).setOnClickListener(this);
        findViewById(R.id.updatePas).setOnClickListener(this);
        findViewById(R.id.updatePay).setOnClickListener(this);
        icon.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view id. The two binding rows share showDialog1 and differ
        // only in the type code, 0 or 2, which showDialog1 maps to the screen it opens.
        switch (v.getId()) {
            case R.id.ll_hand:
                dialog();
                break;
            case R.id.ll_user_nickName:
                Intent intent1 = new Intent(this, NickNameActivity.class);
                startActivity(intent1);
                break;
            case R.id.updatePas:
                Intent passwdIntent = new Intent(this, UpdatePasswdActivity.class);
                startActivity(passwdIntent);
                break;
            case R.id.updatePay:
                Intent intent2 = new Intent(this, PayPasswdChangeActivity.class);
                startActivity(intent2);
                break;
            case R.id.alipay_bind:
                showDialog1(0);
                break;
            case R.id.weixin_bind:
                showDialog1(2);
                break;
            case R.id.bt_user_quit:
                // uploadImg and the request methods in the other screens here send Utils.MyToken,
                // so after this they carry an empty token.
                Utils.MyToken = "";
                finish();
                break;
            default:
                break;
        }
    }


    private void dialog() {
        String[] items = new String[]{"从相册中上传", "照相上传"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("修改头像");
        // Item index chooses the source: 0 starts a gallery pick for any image type, and any other
        // index starts the camera.
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    startActivityForResult(intent, GALLERY_REQUEST_CODE);
                } else {
                    // 调用照相机
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The photo goes to a fresh cache file named "<current millis>.jpg". Its URI
                    // is kept in the field because the camera result is checked against it later.
                    File file = new File(FileUtils.getCacheImageFiles(MyInfoActivity.this), System.currentTimeMillis() + ".jpg");
                    uri = Uri.fromFile(file);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri); // 指定图片输出地址
                    startActivityForResult(intent, CAMERA_REQUEST_CODE);
                }
            }
        });
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_REQUEST_CODE) { // 调用相机拍照
            // Only the camera branch checks RESULT_OK; the gallery and crop branches go by whether
            // data is non-null.
            if (resultCode != RESULT_OK)
                return;
            // 指定了输出地址时相机不返回缩略图, 照片在uri处
            if (data == null || data.getExtras() == null || data.getExtras().getParcelable("data") == null) {
                if (uri != null)
                    startImageZoom(uri);
            } else {
                // When a thumbnail bitmap does come back, it is first written to a cache PNG, so
                // the crop step receives a file URI rather than an in-memory bitmap.
                Bundle extras = data.getExtras();
                if (extras != null) {
                    Bitmap bm = extras.getParcelable("data");
                    Uri uri = saveBitmap(bm);
                    startImageZoom(uri);
                }
            }
        } else if (requestCode == GALLERY_REQUEST_CODE) { // 直接从相册获取
            // A cancelled pick returns no intent, so null data leaves nothing to crop.
            if (data != null) {
                Uri uri = data.getData();
                startImageZoom(uri);
            }
        } else if (requestCode == CROP_REQUEST_CODE) {
            if (data == null)
                return;
            try {
                // Because the crop was requested with return-data, the 200x200 result arrives as
                // the "data" extra. It is previewed at once, written to disk by saveBitmap, and
                // its resolved path is handed to uploadImg.
                Bundle extras = data.getExtras();
                if (extras != null) {
                    Bitmap bm = extras.getParcelable("data");
                    if (bm != null) {
                        im.setImageBitmap(bm);
                        Uri uri = saveBitmap(bm);
                        String path = ClipImgUtils.getPath(this, uri);
                        uploadImg(path);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 上传头像
     */
    private void uploadImg(String picPath) {
        // Posts the image as a "file" body part together with the session token. The result is
        // parsed by xUtils into a JSONObject.
        RequestParams params = new RequestParams("https://www.app-backend.example/ms/api/my/saveHead");
        params.addBodyParameter("file", new File(picPath));
        params.addParameter("token", Utils.MyToken);
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // A true success flag means the response carries record.data.headImg, the
                    // server path of the new avatar. That path replaces the one in
                    // UserUtils.userInfo, and the shared Utils.newhead flag is raised.
                    boolean is = result.getBoolean("success");
                    if (is) {
                        Utils.newhead = true;
                        JSONObject object = result.getJSONObject("record");
                        String impath = object.getJSONObject("data").getString("headImg");
                        UserUtils.userInfo.setHeadImg(impath);
                        Toast.makeText(MyInfoActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // On a false flag the server's msg text is shown. A missing key in either
                        // branch throws JSONException, which is printed without any toast.
                        Toast.makeText(MyInfoActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(MyInfoActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /*
        * 调用系统的裁剪
        */
    private void startImageZoom(Uri uri) {
        System.currentTimeMillis();
        // Builds an intent for the system crop action. On KitKat and later, the URI is first
        // resolved to a file path by ClipImgUtils.getPath and rewrapped as a file URI; on older
        // versions it is passed through unchanged.
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String url = ClipImgUtils.getPath(this, uri);
            intent.setDataAndType(Uri.fromFile(new File(url)), "image/*");
        } else {
            intent.setDataAndType(uri, "image/*");
        }
        // An aspect of 1:1 with a 200x200 output gives a square crop. return-data asks for the
        // bitmap in the result extras rather than a file, which is what the crop branch of
        // onActivityResult reads.
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, CROP_REQUEST_CODE);
    }


    /**
     * 保存bitmap对象
     *
     * @param bm 传递的拍照完成之后获得的bitmap对象
     * @return 返回uri
     */
    private Uri saveBitmap(Bitmap bm) {
        // Stays null when the file cannot be opened or written, because it is only assigned after
        // the stream is closed; the caller then receives null.
        Uri uri2 = null;
        File img = new File(FileUtils.getCacheImageFiles(this), System.currentTimeMillis() + ".png");
        // The path is committed to the "user" preferences before the image is written. commit()
        // stores it synchronously, so listener() finds this path on the next start.
        SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("headimg", img.getAbsolutePath());
        edit.commit();
        try {
            FileOutputStream fos = new FileOutputStream(img);
            // PNG is lossless, so the quality argument 60 has no effect on the written file.
            bm.compress(Bitmap.CompressFormat.PNG, 60, fos);
            fos.flush();
            fos.close();
            uri2 = Uri.fromFile(img);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return uri2;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the nickname on each return, so a change made to UserUtils.userInfo while
        // another screen, such as NickNameActivity, was in front shows up here.
        nickname.setText(UserUtils.userInfo.getNickName());
    }

    /**
     * Shows a custom dialog with update and cancel actions. Update opens BindAlipayActivity for
     * type 0 and BindWXActivity for type 2, and with any other type it just dismisses the dialog.
     */
    public void showDialog1(final int type) {
        final View viewa = LayoutInflater.from(this).inflate(R.layout.dialog_havebind, null, false);
        // A new Dialog using the R.style.notitle theme is built on every call. It is kept in
        // dialog1 so both click listeners can dismiss it.
        dialog1 = new Dialog(this, R.style.notitle);
        TextView update = (TextView) viewa.findViewById(R.id.update);
        TextView cancel = (TextView) viewa.findViewById(R.id.cancel);

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
                if (type == 0) {
                    Intent intent = new Intent(MyInfoActivity.this, BindAlipayActivity.class);
                    MyInfoActivity.this.startActivity(intent);
                } else if (type == 2) {
                    Intent intent = new Intent(MyInfoActivity.this, BindWXActivity.class);
                    MyInfoActivity.this.startActivity(intent);
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
            }
        });
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(viewa.getWidth(), viewa.getHeight());
        viewa.setLayoutParams(params);
        dialog1.setContentView(viewa);
        dialog1.show();
    }


}
