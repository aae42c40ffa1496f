/*
 * Robolectric tests that drive account screens through their views and check the results both on
 * screen and directly on the server through api. They cover three-step registration with an
 * inviter reward and each refusal, login, password reset, the my tab logged in and out, and the
 * my-info screen: avatar from the gallery or the camera, nickname change and logout. Static
 * session state such as Utils.MyToken and UserUtils.userInfo is asserted directly. The helpers
 * below make unused phone numbers, walk through the login prompt, read a screen's SMS code by
 * reflection, find views inside MyFragment, and compare centre pixels of images.
 */
package com.melbelix.melbelix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.melbelix.melbelix.fragment.MyFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melbelix.melbelix.login.ForgetActivity;
import com.melbelix.melbelix.login.LoginActivity;
import com.melbelix.melbelix.login.RegisterOneActivity;
import com.melbelix.melbelix.login.RegisterThreeActivity;
import com.melbelix.melbelix.login.RegisterTwoActivity;
import com.melbelix.melbelix.login.UpdateSuccessActivity;
import com.melbelix.melbelix.main.VipActivity;
import com.melbelix.melbelix.melbelix.R;
import com.melbelix.melbelix.myinfo.HelpActivity;
import com.melbelix.melbelix.myinfo.MyCollectActivity;
import com.melbelix.melbelix.myinfo.MyInfoActivity;
import com.melbelix.melbelix.myinfo.NickNameActivity;
import com.melbelix.melbelix.myinfo.OrderListActivity;
import com.melbelix.melbelix.myinfo.SuggestionActivity;
import com.melbelix.melbelix.utils.UserUtils;
import com.melbelix.melbelix.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, login, forgotten password, the my tab, my info. */
public class AccountJobsTest extends JobTest {

    /** Seed user of this class (shop-data.txt): VIP, 88.5 coins. */
    private static final String VIP = "13700000800";
    /**
     * A counter added to the clock, so two phones made within the same microsecond still differ.
     */
    private static final AtomicInteger PHONES = new AtomicInteger();

    @Test
    public void register() throws Exception {
        // The invite field takes the inviter's phone number.
        String inviter = newUser();
        String phone = freshPhone();
        Activity three = registerUpToThree(phone);
        type(three, R.id.register_niname, "新人");
        type(three, R.id.register_passwd, "abcdef");
        type(three, R.id.register_invite, inviter);
        click(three, R.id.register_complate);
        waitFor("注册成功", () -> "注册成功".equals(toast()));
        // A successful registration closes the third screen.
        assertTrue(three.isFinishing());
        // Logging in through the API confirms the server stored the nickname and password typed on
        // screen.
        JSONObject login = api("firstLogin", "userName", phone, "possWord", "abcdef");
        assertEquals("新人", login.getJSONObject("record").getJSONObject("user").getString("nickName"));
        // The test expects exactly 5.0 in the inviter's withdrawable balance after one invitee
        // registers, so it relies on a freshly made inviter.
        assertEquals(5.0, gold(inviter), 0.001);
    }

    @Test
    public void registerRefusals() throws Exception {
        Activity one = promptTo(RegisterOneActivity.class, R.id.toregister);
        // Ten digits are refused on the spot, which is why the toast is asserted at once; server
        // refusals below are awaited instead.
        type(one, R.id.register_phone, "1380000000");
        click(one, R.id.register_next);
        assertEquals("手机号码格式不对", toast());
        // This number is expected to exist already, so the server refuses it and the screen stays
        // open.
        type(one, R.id.register_phone, "13800000001");
        click(one, R.id.register_next);
        waitFor("phone in use refused", () -> "该手机号已注册".equals(toast()));
        assertFalse(one.isFinishing());

        String phone = freshPhone();
        type(one, R.id.register_phone, phone);
        click(one, R.id.register_next);
        Activity two = follow(one, RegisterTwoActivity.class);
        // The screen's code field is filled only when the server answers, so the test waits until
        // it is non-empty.
        waitFor("the code", () -> !sentCode(two).isEmpty());
        // A wrong code is refused on the screen itself, without a request.
        type(two, R.id.register_code, "abc");
        click(two, R.id.register_next);
        assertEquals("验证码错误", toast());
        type(two, R.id.register_code, sentCode(two));
        click(two, R.id.register_next);
        Activity three = follow(two, RegisterThreeActivity.class);

        type(three, R.id.register_passwd, "abcdef");
        click(three, R.id.register_complate);
        // The nickname is checked before the password length, so an empty nickname is reported
        // first.
        assertEquals("昵称不能为空", toast());
        type(three, R.id.register_niname, "新人");
        type(three, R.id.register_passwd, "abcde");
        click(three, R.id.register_complate);
        assertEquals("密码长度不能少于6位", toast());
        type(three, R.id.register_passwd, "abcdef");
        // A phone that has no account is an unknown invite code to the server.
        type(three, R.id.register_invite, freshPhone());
        click(three, R.id.register_complate);
        waitFor("unknown inviter refused", () -> "邀请码不存在".equals(toast()));
        assertFalse(three.isFinishing());
        // An empty invite code is accepted.
        type(three, R.id.register_invite, "");
        click(three, R.id.register_complate);
        waitFor("注册成功", () -> "注册成功".equals(toast()));
        assertTrue(api("firstLogin", "userName", phone, "possWord", "abcdef").getBoolean("success"));

        // a code asked for again since step two: the server refuses the one typed there
        String again = freshPhone();
        Activity stale = registerUpToThree(again);
        // Requesting a new code for the same phone makes the one entered on screen two stale.
        api("getCode", "phone", again);
        type(stale, R.id.register_niname, "新人");
        type(stale, R.id.register_passwd, "abcdef");
        click(stale, R.id.register_complate);
        waitFor("a stale code refused", () -> "验证码错误".equals(toast()));
        assertFalse(stale.isFinishing());
        // The refused registration must not have created the account.
        assertFalse(api("firstLogin", "userName", again, "possWord", "abcdef").getBoolean("success"));
    }

    @Test
    public void login() throws Exception {
        Activity login = promptTo(LoginActivity.class, R.id.tologin);
        type(login, R.id.login_user, VIP);
        type(login, R.id.login_passwd, "654321");
        click(login, R.id.comit_login);
        waitFor("密码错误", () -> "密码错误".equals(toast()));
        // A refused login leaves the token in its logged-out state.
        assertEquals("", Utils.MyToken);
        type(login, R.id.login_passwd, "123456");
        click(login, R.id.comit_login);
        FragmentActivity main = (FragmentActivity) follow(login, MainFragmentActivity.class);
        assertTrue(login.isFinishing());
        assertFalse(Utils.MyToken.isEmpty());
        assertEquals(VIP, UserUtils.userInfo.getPhone());
        // Login must have saved the user name, nickname and id in the "user" preferences.
        SharedPreferences prefs = main.getSharedPreferences("user", Context.MODE_PRIVATE);
        assertEquals(VIP, prefs.getString("username", ""));
        assertEquals("赚客小八", prefs.getString("nickname", ""));
        assertEquals(UserUtils.userInfo.getId(), Utils.getUserId(main));
        click(main, R.id.wode);
        assertEquals("赚客小八", myText(main, R.id.name));
        // The coins arrive later than the name, hence the wait; the text must read exactly "88.5".
        waitFor("the coins", () -> "88.5".equals(myText(main, R.id.myscore)));
    }

    @Test
    public void loginRefusals() throws Exception {
        Activity login = promptTo(LoginActivity.class, R.id.tologin);
        // Local checks run in order (user name, then password) before the server is asked.
        type(login, R.id.login_user, "");
        click(login, R.id.comit_login);
        assertEquals("用户名不能为空", toast());
        type(login, R.id.login_user, freshPhone());
        click(login, R.id.comit_login);
        assertEquals("密码不能为空", toast());
        type(login, R.id.login_passwd, "123456");
        click(login, R.id.comit_login);
        waitFor("用户不存在", () -> "用户不存在".equals(toast()));
        assertFalse(login.isFinishing());
    }

    @Test
    public void forgotPassword() throws Exception {
        String phone = newUser();
        Activity login = promptTo(LoginActivity.class, R.id.tologin);
        click(login, R.id.forget_login);
        Activity forget = follow(login, ForgetActivity.class);
        type(forget, R.id.forget_phone, phone);
        click(forget, R.id.getinusur);
        // On this screen the code field reads "-1" until the server answers, unlike the register
        // screen's empty string.
        waitFor("the code", () -> !"-1".equals(sentCode(forget)));
        type(forget, R.id.insurenum, sentCode(forget));
        type(forget, R.id.newpasswd, "654321");
        click(forget, R.id.comit_forget);
        Activity done = follow(forget, UpdateSuccessActivity.class);
        click(done, R.id.tologin);
        Activity again = follow(done, LoginActivity.class);
        type(again, R.id.login_user, phone);
        type(again, R.id.login_passwd, "123456");
        click(again, R.id.comit_login);
        // The old password must be refused after a reset.
        waitFor("old password refused", () -> "密码错误".equals(toast()));
        type(again, R.id.login_passwd, "654321");
        click(again, R.id.comit_login);
        follow(again, MainFragmentActivity.class);
        assertEquals(phone, UserUtils.userInfo.getPhone());
    }

    @Test
    public void forgotPasswordRefusals() throws Exception {
        String phone = newUser();
        Activity login = promptTo(LoginActivity.class, R.id.tologin);
        click(login, R.id.forget_login);
        Activity unknown = follow(login, ForgetActivity.class);
        type(unknown, R.id.forget_phone, "12345");
        click(unknown, R.id.getinusur);
        assertEquals("请输入正确的手机号码", toast());
        type(unknown, R.id.forget_phone, freshPhone());
        click(unknown, R.id.getinusur);
        waitFor("unknown phone refused", () -> "该手机号未注册".equals(toast()));

        click(login, R.id.forget_login);
        Activity forget = follow(login, ForgetActivity.class);
        type(forget, R.id.forget_phone, phone);
        click(forget, R.id.getinusur);
        waitFor("the code", () -> !"-1".equals(sentCode(forget)));
        // A second request within the countdown is refused on the spot.
        click(forget, R.id.getinusur);
        assertEquals("请在一分钟后再试", toast());
        type(forget, R.id.insurenum, "abc");
        type(forget, R.id.newpasswd, "654321");
        click(forget, R.id.comit_forget);
        assertEquals("验证码错误", toast());
        type(forget, R.id.insurenum, sentCode(forget));
        type(forget, R.id.newpasswd, "65432");
        click(forget, R.id.comit_forget);
        // A five-character new password is refused locally.
        assertEquals("密码太短", toast());
        // the countdown ran out and cleared the code: an empty code is refused
        expireCountdown(forget);
        type(forget, R.id.insurenum, "");
        type(forget, R.id.newpasswd, "654321");
        click(forget, R.id.comit_forget);
        // The refusal is given time to arrive, then the test checks that no screen followed and
        // that the old password still logs in.
        StartApp.settle(1000);
        assertEquals("验证码错误", toast());
        assertNull(shadowOf(forget).getNextStartedActivity());
        assertTrue(api("firstLogin", "userName", phone, "possWord", "123456").getBoolean("success"));
    }

    @Test
    public void myTab() throws Exception {
        FragmentActivity main = signIn(VIP, "123456");
        click(main, R.id.wode);
        assertEquals("赚客小八", myText(main, R.id.name));
        assertEquals(View.VISIBLE, myView(main, R.id.vip).getVisibility());
        waitFor("the coins", () -> "88.5".equals(myText(main, R.id.myscore)));
        // The expected colour is the centre pixel of the avatar the server serves.
        int head = served(UserUtils.userInfo.getHeadImg());
        waitFor("the avatar", () -> pixel((ImageView) myView(main, R.id.iconme)) == head);

        // OrderListActivity serves several entries, which are told apart here only by the title
        // each sets.
        assertEquals("我的收藏", title(open(main, R.id.collect, MyCollectActivity.class)));
        assertEquals("待付款", title(open(main, R.id.waitpay, OrderListActivity.class)));
        assertEquals("待发货", title(open(main, R.id.waitpost, OrderListActivity.class)));
        assertEquals("确认收货", title(open(main, R.id.waitreceive, OrderListActivity.class)));
        assertEquals("待评论", title(open(main, R.id.waitcomment, OrderListActivity.class)));
        assertEquals("已完成", title(open(main, R.id.fukuan, OrderListActivity.class)));
        assertEquals("购物车", title(open(main, R.id.shopcarm, OrderListActivity.class)));
        assertEquals("意见反馈", title(open(main, R.id.yijian, SuggestionActivity.class)));
        assertEquals("成为赚客", title(open(main, R.id.chongzhi, VipActivity.class)));
        assertEquals("帮助", title(open(main, R.id.help, HelpActivity.class)));
        assertEquals("赚客小八", text(open(main, R.id.iconme, MyInfoActivity.class), R.id.tv_nickname));
    }

    @Test
    public void myTabLoggedOut() throws Exception {
        FragmentActivity main = mainScreen();
        click(main, R.id.wode);
        assertEquals("未登录", myText(main, R.id.name));
        assertEquals("0", myText(main, R.id.myscore));
        assertEquals(View.INVISIBLE, myView(main, R.id.vip).getVisibility());
        // Each of these entries must send a logged-out user to LoginActivity.
        int[] gated = {R.id.collect, R.id.iconme, R.id.waitpay, R.id.waitpost, R.id.waitreceive,
                R.id.waitcomment, R.id.fukuan, R.id.shopcarm, R.id.yijian};
        for (int id : gated) {
            myView(main, id).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            // The message is the entry's resource name, so a failure names the entry that was not
            // gated.
            assertEquals(main.getResources().getResourceEntryName(id), LoginActivity.class.getName(),
                    next.getComponent().getClassName());
        }
        // Help and the VIP entry open without login.
        myView(main, R.id.help).performClick();
        assertEquals(HelpActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        myView(main, R.id.chongzhi).performClick();
        assertEquals(VipActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myInfo() throws Exception {
        String phone = newUser();
        FragmentActivity main = signIn(phone, "123456");
        click(main, R.id.wode);
        assertEquals(View.INVISIBLE, myView(main, R.id.vip).getVisibility());
        // The my-info screen will cover main, so main is paused as the system would; resume(main)
        // below stands for returning to it.
        pause(main);
        Activity info = open(main, R.id.iconme, MyInfoActivity.class);
        assertEquals(phone, text(info, R.id.tv_phone));
        ImageView avatar = (ImageView) info.findViewById(R.id.iv_user_hind);
        // Waiting until no load is pending for this view keeps a late load of the old avatar from
        // overwriting the crop checked below.
        waitFor("the old avatar", () -> ImageLoader.getInstance().getLoadingUriForView(avatar) == null);

        // avatar from the gallery, cropped, saved and uploaded
        Intent gallery = pickAvatar(info, 0);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // The picked image is blue and the crop result magenta, so the avatar check proves the
        // crop is shown, not the original.
        File picked = png(info, Color.BLUE);
        shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop request must be for the file the gallery returned.
        assertEquals(picked.getPath(), crop.intent.getData().getPath());
        Bitmap cropped = solid(Color.MAGENTA);
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        waitFor("上传成功", () -> "上传成功".equals(toast()));
        assertEquals(Color.MAGENTA, pixel(avatar));
        String head = UserUtils.userInfo.getHeadImg();
        // The new head image URL must point at the server's upload folder and match what the
        // server returns at login.
        assertTrue(head, head.contains("/static/upload_"));
        assertEquals(head, api("firstLogin", "userName", phone, "possWord", "123456")
                .getJSONObject("record").getJSONObject("user").getString("headImg"));
        String saved = info.getSharedPreferences("user", 0).getString("headimg", "");
        assertTrue(saved, new File(saved).isFile());

        // nickname
        pause(info);
        click(info, R.id.ll_user_nickName);
        Activity nick = follow(info, NickNameActivity.class);
        type(nick, R.id.nickname, "");
        click(nick, R.id.commit);
        assertEquals("昵称不能为空", toast());
        type(nick, R.id.nickname, "改过的");
        click(nick, R.id.commit);
        // The nickname screen closing is taken as the sign of success.
        waitFor("修改成功", () -> nick.isFinishing());
        resume(info);
        // Resuming the info screen must show the new nickname.
        assertEquals("改过的", text(info, R.id.tv_nickname));

        // back on the my tab: the new avatar and nickname; then logout
        resume(main);
        assertEquals("改过的", myText(main, R.id.name));
        ImageView icon = (ImageView) myView(main, R.id.iconme);
        waitFor("the new avatar", () -> ImageLoader.getInstance().getLoadingUriForView(icon) == null);
        // Back on the my tab, the avatar must be the uploaded crop.
        assertEquals(Color.MAGENTA, pixel(icon));
        pause(main);
        info = open(main, R.id.iconme, MyInfoActivity.class);
        click(info, R.id.bt_user_quit);
        // Logging out clears the token and closes the info screen, and the tab then shows the
        // logged-out name.
        assertEquals("", Utils.MyToken);
        assertTrue(info.isFinishing());
        resume(main);
        assertEquals("未登录", myText(main, R.id.name));
    }

    @Test
    public void avatarFromCamera() throws Exception {
        FragmentActivity main = signIn(newUser(), "123456");
        click(main, R.id.wode);
        Activity info = open(main, R.id.iconme, MyInfoActivity.class);
        // A cancelled camera must not start a crop; next may be null or some other request.
        shadowOf(info).receiveResult(pickAvatar(info, 1), Activity.RESULT_CANCELED, null);
        ShadowActivity.IntentForResult next = shadowOf(info).getNextStartedActivityForResult();
        assertTrue("a cancelled camera crops nothing", next == null || !"com.android.camera.action.CROP".equals(next.intent.getAction()));
        Intent camera = pickAvatar(info, 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is simulated by writing a green image to the file named in EXTRA_OUTPUT.
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File shot = new File(out.getPath());
        try (FileOutputStream o = new FileOutputStream(shot)) {
            solid(Color.GREEN).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        // A null result intent means the screen has to crop the file at the output Uri.
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(shot.getPath(), crop.intent.getData().getPath());
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", solid(Color.GREEN)));
        waitFor("上传成功", () -> "上传成功".equals(toast()));
        assertTrue(UserUtils.userInfo.getHeadImg().contains("/static/upload_"));

        // a camera answering with extras but no thumbnail: the photo written at the output is cropped
        camera = pickAvatar(info, 1);
        out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shot = new File(out.getPath());
        try (FileOutputStream o = new FileOutputStream(shot)) {
            solid(Color.RED).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
        assertEquals(shot.getPath(), shadowOf(info).getNextStartedActivityForResult().intent.getData().getPath());
    }

    // ---- helpers of this class ----

    /** A phone no account has. */
    private static String freshPhone() {
        // For a clock value of 1234567890123 µs and counter 1, (1234567890124 % 100000000) is
        // 67890124, giving "13567890124"; %08d pads small values, so the result always has 11
        // digits and matches Utils.isPhone.
        return "135" + String.format("%08d", (System.nanoTime() / 1000 + PHONES.incrementAndGet()) % 100000000);
    }

    /** Main screen, the 有赚 tab's login prompt, and the prompt's login or register button. */
    private static Activity promptTo(Class<? extends Activity> expected, int button) throws Exception {
        FragmentActivity main = mainScreen();
        // While logged out, the 有赚 tab shows a prompt dialog with login and register buttons.
        click(main, R.id.youzhuan);
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(button).performClick();
        return follow(main, expected);
    }

    private static Activity registerUpToThree(String phone) throws Exception {
        Activity one = promptTo(RegisterOneActivity.class, R.id.toregister);
        type(one, R.id.register_phone, phone);
        click(one, R.id.register_next);
        Activity two = follow(one, RegisterTwoActivity.class);
        waitFor("the code", () -> !sentCode(two).isEmpty());
        type(two, R.id.register_code, sentCode(two));
        click(two, R.id.register_next);
        return follow(two, RegisterThreeActivity.class);
    }

    /** The SMS code the screen got from the server's answer (kept only in its field "code"). */
    private static String sentCode(Activity screen) throws Exception {
        // Reads the screen's private field by name, so renaming that field breaks these tests.
        Field f = screen.getClass().getDeclaredField("code");
        f.setAccessible(true);
        return (String) f.get(screen);
    }

    private static double gold(String phone) throws Exception {
        // Logs in with "123456", so it only works for accounts with that password, such as those
        // made by newUser.
        String token = api("firstLogin", "userName", phone, "possWord", "123456")
                .getJSONObject("record").getJSONObject("user").getString("token");
        // ktxPrice is the withdrawable balance compared in register.
        return api("my/myGold", "token", token).getJSONObject("record").getJSONObject("data").getDouble("ktxPrice");
    }

    private static View myView(FragmentActivity main, int id) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment) {
                return f.getView().findViewById(id);
            }
        }
        // Raised when main holds no MyFragment, for example when the my tab was never opened.
        throw new AssertionError("no MyFragment");
    }

    private static String myText(FragmentActivity main, int id) {
        return ((TextView) myView(main, id)).getText().toString();
    }

    /** Clicks an entry of the my tab and opens the screen it starts. */
    private static Activity open(FragmentActivity main, int id, Class<? extends Activity> expected) throws Exception {
        myView(main, id).performClick();
        return follow(main, expected);
    }

    private static String title(Activity screen) {
        return text(screen, R.id.top_title);
    }

    /** Taps the avatar row and the dialog's item (0 gallery, 1 camera); returns the intent started for a result. */
    private static Intent pickAvatar(Activity info, int item) throws Exception {
        // The avatar row opens a list dialog whose item 0 is the gallery and item 1 the camera.
        click(info, R.id.ll_hand);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
        ShadowActivity.IntentForResult started = shadowOf(info).getNextStartedActivityForResult();
        assertNotNull(started);
        return started.intent;
    }

    private static Bitmap solid(int color) {
        // A plain 200x200 image in one colour, so any centre pixel tells which image is shown.
        Bitmap bm = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bm.eraseColor(color);
        return bm;
    }

    private static File png(Context context, int color) throws Exception {
        // The same file name is used on each call, so the last call's colour wins.
        File f = new File(context.getCacheDir(), "picked.png");
        try (FileOutputStream o = new FileOutputStream(f)) {
            solid(color).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return f;
    }

    /** The centre pixel of an image the server serves, decoded as the my tab decodes it (RGB_565). */
    private static int served(String url) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 keeps 5-6-5 bits per channel, so exact pixel equality needs the same decoding
        // the tab uses.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        try (InputStream in = new URL(url).openStream()) {
            Bitmap bm = BitmapFactory.decodeStream(in, null, options);
            return bm.getPixel(bm.getWidth() / 2, bm.getHeight() / 2);
        }
    }

    private static int pixel(ImageView view) {
        // 0 for a placeholder or empty view never equals an opaque colour, so waits on this keep
        // waiting.
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bm = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bm.getPixel(bm.getWidth() / 2, bm.getHeight() / 2);
    }

    /** The system pausing / resuming a screen below the one in front. */
    private static void pause(Activity a) {
        // Only the lifecycle callback runs; no other screen is started or brought forward.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
    }

    private static void resume(Activity a) throws Exception {
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        // Gives work started by onResume up to 1000 before callers assert on what it refreshed.
        StartApp.settle(1000);
    }
}
