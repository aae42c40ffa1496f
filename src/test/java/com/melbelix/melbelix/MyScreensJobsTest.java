/*
 * Drives the app's my-tab screens through Robolectric against the backend that JobTest starts,
 * checking each outcome on screen (toasts, view states, started intents) and again at the backend
 * through direct api calls. Each test registers a fresh user with newUser, signs in through the
 * UI, then reaches a screen with fromMyTab or fromMyInfo, which open the tab, tap an entry and
 * follow the intent it starts. After signIn, the signed-in user lives in static state
 * (Utils.MyToken, UserUtils.userInfo), and helpers such as collect and collections read that
 * token, so they only work once signIn has run. The touch helpers build MotionEvents by hand to
 * tap and swipe list rows, and smsCode reads the pay screen's private code field by reflection.
 */
package com.melbelix.melbelix;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.melbelix.melbelix.fragment.FenleiFragment;
import com.melbelix.melbelix.fragment.MyFragment;
import com.melbelix.melbelix.fragment.YouZhuanFragment;
import com.melbelix.melbelix.melbelix.R;
import com.melbelix.melbelix.myinfo.BindAlipayActivity;
import com.melbelix.melbelix.myinfo.BindWXActivity;
import com.melbelix.melbelix.myinfo.HelpActivity;
import com.melbelix.melbelix.myinfo.MyCollectActivity;
import com.melbelix.melbelix.myinfo.MyInfoActivity;
import com.melbelix.melbelix.myinfo.PayPasswdChangeActivity;
import com.melbelix.melbelix.myinfo.ShopInfoActivity;
import com.melbelix.melbelix.myinfo.SuggestionActivity;
import com.melbelix.melbelix.myinfo.UpdatePasswdActivity;
import com.melbelix.melbelix.product.ShopDetailActivity;
import com.melbelix.melbelix.utils.UserUtils;
import com.melbelix.melbelix.utils.Utils;
import com.melbelix.melbelix.youzhuanle.TiXianWayActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Passwords, bound accounts, collections, suggestion and help, from the my tab. */
public class MyScreensJobsTest extends JobTest {

    // ---- login password ----

    @Test
    public void changeLoginPassword() throws Exception {
        // newUser gives a unique phone with password 123456; signing in through the UI also fills
        // Utils.MyToken for the backend checks below.
        String phone = newUser();
        Activity update = fromMyInfo(signIn(phone, "123456"), R.id.updatePas, UpdatePasswdActivity.class);
        type(update, R.id.et_pwd_old, "123456");
        type(update, R.id.et_pwd_new, "654321");
        type(update, R.id.et_pwd_new2, "654321");
        click(update, R.id.bt_submit);
        // The screen finishing is the sign that the change went through, so the test steps the app
        // until it does.
        waitFor("the change", () -> update.isFinishing());
        assertEquals("修改成功", toast());
        // Both passwords are checked at the backend directly, so the result does not depend on
        // what the app cached.
        assertTrue(login(phone, "654321").getBoolean("success"));
        assertFalse(login(phone, "123456").getBoolean("success"));
    }

    @Test
    public void loginPasswordChecks() throws Exception {
        String phone = newUser();
        Activity update = fromMyInfo(signIn(phone, "123456"), R.id.updatePas, UpdatePasswdActivity.class);
        type(update, R.id.et_pwd_old, "123456");
        // Five characters, one under the minimum, so the length check answers before any request
        // is made.
        type(update, R.id.et_pwd_new, "12345");
        type(update, R.id.et_pwd_new2, "12345");
        click(update, R.id.bt_submit);
        assertEquals("新密码长度不能少于6位", toast());
        // new2 is set first, then new: both are seven characters, so the length check passes and
        // only the mismatch check can fire.
        type(update, R.id.et_pwd_new2, "1234567");
        type(update, R.id.et_pwd_new, "7654321");
        click(update, R.id.bt_submit);
        assertEquals("前后密码不一致", toast());
        // The pair now matches (7654321 twice) and only the old password is wrong, which the
        // backend decides, hence waitFor instead of an immediate toast check.
        type(update, R.id.et_pwd_old, "000000");
        type(update, R.id.et_pwd_new2, "7654321");
        click(update, R.id.bt_submit);
        waitFor("the old password refused", () -> "密码错误".equals(toast()));
        // An extra settle gives a late finish time to show before isFinishing is checked.
        StartApp.settle(500);
        assertFalse(update.isFinishing());
        assertTrue("a wrong old password changes nothing", login(phone, "123456").getBoolean("success"));
    }

    // ---- pay password ----

    @Test
    public void setPayPassword() throws Exception {
        Activity pay = fromMyInfo(signIn(newUser(), "123456"), R.id.updatePay, PayPasswdChangeActivity.class);
        // Asking for a code starts the one-minute countdown, and the button text then contains
        // 等待(.
        click(pay, R.id.getinusur);
        waitFor("the code", () -> "验证码已发送到账户手机".equals(toast()));
        assertTrue(text(pay, R.id.getinusur), text(pay, R.id.getinusur).contains("等待("));
        // The code is not shown anywhere on screen, so smsCode takes the one the activity kept
        // from updatePsw.
        type(pay, R.id.code, smsCode(pay));
        type(pay, R.id.newp1, "112233");
        click(pay, R.id.commit);
        waitFor("the pay password saved", () -> pay.isFinishing());
        assertEquals("修改成功", toast());
        // The new pay password must appear both in the cached user info and at the backend's
        // checkPwd.
        assertEquals("112233", UserUtils.userInfo.getZfPassWord());
        assertTrue(api("my/checkPwd", "token", Utils.MyToken, "zfPassWord", "112233").getBoolean("success"));
    }

    @Test
    public void payPasswordCodeRules() throws Exception {
        Activity pay = fromMyInfo(signIn(newUser(), "123456"), R.id.updatePay, PayPasswdChangeActivity.class);
        // The length rule is checked before the code, so it fires even though no code was asked
        // for.
        type(pay, R.id.newp1, "12345");
        click(pay, R.id.commit);
        assertEquals("密码长度不能少于6位", toast());
        type(pay, R.id.newp1, "112233");
        // A code typed before any was requested is expected to be refused as wrong.
        type(pay, R.id.code, "-1");
        click(pay, R.id.commit);
        assertEquals("no code asked for yet", "验证码错误", toast());

        click(pay, R.id.getinusur);
        waitFor("the code", () -> "验证码已发送到账户手机".equals(toast()));
        String code = smsCode(pay);
        // A second request inside the countdown is refused with the retry-later toast.
        click(pay, R.id.getinusur);
        assertEquals("请在一分钟后再试", toast());
        // Picks a code that surely differs from the real one: if the real code is 000000, 000001
        // is typed instead.
        type(pay, R.id.code, code.equals("000000") ? "000001" : "000000");
        click(pay, R.id.commit);
        assertEquals("验证码错误", toast());
        // Asking updatePsw for this phone directly issues a newer code outside the screen, so the
        // code the screen still holds is expected to be refused although it matches what the
        // screen kept.
        api("updatePsw", "phone", UserUtils.userInfo.getPhone());
        type(pay, R.id.code, code);
        click(pay, R.id.commit);
        StartApp.settle(1500);
        assertFalse("a code asked for again since is refused", pay.isFinishing());
        assertEquals("验证码错误", toast());

        // expireCountdown lets the real one-minute timer run out; after that even the received
        // code is expected to be refused.
        expireCountdown(pay);
        type(pay, R.id.code, code);
        click(pay, R.id.commit);
        assertEquals("an expired code", "验证码错误", toast());
        assertFalse(pay.isFinishing());
        // Nothing was saved: the pay password is still null in the cache and unknown at the
        // backend.
        assertNull(UserUtils.userInfo.getZfPassWord());
        assertFalse(api("my/checkPwd", "token", Utils.MyToken, "zfPassWord", "112233").getBoolean("success"));
    }

    // ---- bound accounts ----

    @Test
    public void bindAlipayFromMyInfo() throws Exception {
        String phone = newUser();
        FragmentActivity main = signIn(phone, "123456");
        // The iconme entry on the my tab opens MyInfoActivity.
        Activity info = fromMyTab(main, R.id.iconme, MyInfoActivity.class);
        click(info, R.id.alipay_bind);
        // The Alipay entry first shows a dialog; its update button starts the bind screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.update).performClick();
        Activity bind = follow(info, BindAlipayActivity.class);
        type(bind, R.id.phone, phone);
        type(bind, R.id.name, "张三");
        type(bind, R.id.alipaynum, "zs@pay.example");
        click(bind, R.id.commit);
        waitFor("the binding", () -> bind.isFinishing());
        assertEquals("支付宝绑定成功!", toast());
        assertEquals("zs@pay.example", UserUtils.userInfo.getZifubaoCard());
        // The backend's login record carries the bound account under record.user.zifubaoCard.
        assertEquals("zs@pay.example", login(phone, "123456").getJSONObject("record").getJSONObject("user")
                .getString("zifubaoCard"));
    }

    @Test
    public void bindWeChatFromWithdrawal() throws Exception {
        String phone = newUser();
        invitedBy(phone);   // the invite reward: 5 coins to withdraw
        FragmentActivity main = signIn(phone, "123456");
        click(main, R.id.youzhuan);
        View earnings = fragment(main, YouZhuanFragment.class).getView();
        // usemoney is parsed as a number on each step; text that is not numeric makes
        // Double.valueOf throw out of waitFor at once instead of retrying.
        waitFor("the coins", () -> Double.valueOf(text(earnings, R.id.usemoney)) >= 1);
        // The withdraw button lives in the fragment's view, so it is clicked there and the started
        // activity is then followed from the main screen.
        earnings.findViewById(R.id.tixian).performClick();
        Activity way = follow(main, TiXianWayActivity.class);
        click(way, R.id.weixin);
        Activity bind = follow(way, BindWXActivity.class);
        type(bind, R.id.phone, phone);
        type(bind, R.id.wxnum, "wx_" + phone);
        click(bind, R.id.commit);
        waitFor("the binding", () -> bind.isFinishing());
        assertEquals("微信绑定成功", toast());
        assertEquals("wx_" + phone, UserUtils.userInfo.getWeixinCard());
        // bound now: WeChat goes on to ask for the pay password instead of binding again
        click(way, R.id.weixin);
        // The dialog's content is read from its window's decor view with the View overload of
        // text, since it is not part of an activity layout.
        assertEquals("您未设置支付密码,支付前往设置?", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.content));
        // The dialog only asks; no activity starts until the user picks an answer.
        assertNull(shadowOf(way).getNextStartedActivity());
        assertEquals("wx_" + phone, login(phone, "123456").getJSONObject("record").getJSONObject("user")
                .getString("weixinCard"));
    }

    @Test
    public void bindFieldChecks() throws Exception {
        String phone = newUser();
        Activity info = fromMyTab(signIn(phone, "123456"), R.id.iconme, MyInfoActivity.class);
        click(info, R.id.alipay_bind);
        ShadowDialog.getLatestDialog().findViewById(R.id.update).performClick();
        Activity ali = follow(info, BindAlipayActivity.class);
        // Ten digits, one short of a mobile number, so the format check refuses it.
        type(ali, R.id.phone, "1380000000");
        type(ali, R.id.name, "张三");
        type(ali, R.id.alipaynum, "zs@pay.example");
        click(ali, R.id.commit);
        assertEquals("手机号码格式不正确", toast());
        type(ali, R.id.phone, phone);
        type(ali, R.id.name, "");
        click(ali, R.id.commit);
        assertEquals("姓名不能为空", toast());
        type(ali, R.id.name, "张三");
        type(ali, R.id.alipaynum, "");
        click(ali, R.id.commit);
        assertEquals("支付宝帐号不能为空", toast());

        click(info, R.id.weixin_bind);
        ShadowDialog.getLatestDialog().findViewById(R.id.update).performClick();
        Activity wx = follow(info, BindWXActivity.class);
        // An empty phone is refused with the same format message.
        type(wx, R.id.phone, "");
        type(wx, R.id.wxnum, "wx_1");
        click(wx, R.id.commit);
        assertEquals("手机号码格式不正确", toast());
        type(wx, R.id.phone, phone);
        type(wx, R.id.wxnum, "");
        click(wx, R.id.commit);
        assertEquals("微信号不能为空", toast());
        StartApp.settle(500);
        // Neither bind screen finished, and the lines below confirm the backend record has neither
        // account key.
        assertFalse(ali.isFinishing() || wx.isFinishing());
        JSONObject user = login(phone, "123456").getJSONObject("record").getJSONObject("user");
        assertFalse(user.has("zifubaoCard") || user.has("weixinCard"));
        assertNull(UserUtils.userInfo.getZifubaoCard());
    }

    // ---- collections ----

    @Test
    public void collectionsOpenGoodsAndStores() throws Exception {
        FragmentActivity main = signIn(newUser(), "123456");
        // Goods 1 and store 2, matching the ids the detail and store screens are expected to
        // receive.
        collect(0, 1);
        collect(1, 2);
        Activity mine = fromMyTab(main, R.id.collect, MyCollectActivity.class);
        ListView list = (ListView) mine.findViewById(R.id.listview);
        waitFor("the goods row", () -> list.getChildCount() == 1);
        // A tap at a quarter of the width hits the row's front, well away from the delete area at
        // the right edge.
        tap(list, 0, list.getWidth() / 4f);
        Intent detail = shadowOf(mine).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("goodid", -1));

        click(mine, R.id.shop);
        // Switching to the store tab reloads the list; the name check makes sure the row is the
        // store, not the old goods row.
        waitFor("the store row", () -> list.getChildCount() == 1
                && "数码优选专营店".equals(text(list.getChildAt(0), R.id.name)));
        tap(list, 0, list.getWidth() / 4f);
        Activity store = follow(mine, ShopInfoActivity.class);
        assertEquals(2, store.getIntent().getIntExtra("storeId", -1));

        // opened offline: the failure; online again, the store tab is shown before the goods answer
        System.setProperty("shop.backend", "http://127.0.0.1:1");
        final Activity again;
        try {
            again = fromMyTab(main, R.id.collect, MyCollectActivity.class);
        } finally {
            System.setProperty("shop.backend", backend);
        }
        waitFor("the failure", () -> "网络连接失败".equals(text(again, R.id.status)));
        // Clicking goods then stores retries the load with the backend reachable; the store list
        // must then show.
        again.findViewById(R.id.collect).performClick();
        again.findViewById(R.id.shop).performClick();
        ListView rows = (ListView) again.findViewById(R.id.listview);
        waitFor("the store row", () -> rows.isShown() && rows.getChildCount() == 1
                && "数码优选专营店".equals(text(rows.getChildAt(0), R.id.name)));
        tap(rows, 0, rows.getWidth() / 4f);
        assertEquals(2, follow(again, ShopInfoActivity.class).getIntent().getIntExtra("storeId", -1));
        click(again, R.id.collect);
        // Back on the goods tab the goods row is loaded and shown in the same list.
        waitFor("the goods row", () -> rows.isShown() && rows.getChildCount() == 1);
        tap(rows, 0, rows.getWidth() / 4f);
        assertEquals(1, shadowOf(again).getNextStartedActivity().getIntExtra("goodid", -1));
    }

    @Test
    public void deletingTheLastCollectionLeadsBackToCategories() throws Exception {
        FragmentActivity main = signIn(newUser(), "123456");
        collect(0, 3);
        Activity mine = fromMyTab(main, R.id.collect, MyCollectActivity.class);
        ListView list = (ListView) mine.findViewById(R.id.listview);
        waitFor("the goods row", () -> list.getChildCount() == 1);
        // The row is swiped open first; the tap 10 px from the right edge then lands on the
        // revealed delete button.
        swipeOpen(list, 0);
        tap(list, 0, list.getWidth() - 10f);
        waitFor("the deletion", () -> "删除成功".equals(toast()));
        // The backend confirms the collection is gone, not only the row.
        assertEquals(0, collections(0));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.nothing).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("您还没有添加任何收藏", text(mine, R.id.status));

        // toshop starts the main screen and finishes the collection screen.
        click(mine, R.id.toshop);
        Intent back = shadowOf(mine).getNextStartedActivity();
        assertEquals(MainFragmentActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(mine.isFinishing());
        ((MainFragmentActivity) main).onNewIntent(back);   // singleTask: the running main screen gets it
        StartApp.settle(300);
        // The intent selects the categories tab: its fragment is shown and the my fragment hidden.
        assertFalse(fragment(main, FenleiFragment.class).isHidden());
        assertTrue(fragment(main, MyFragment.class).isHidden());
    }

    @Test
    public void collectionSwipeRules() throws Exception {
        FragmentActivity main = signIn(newUser(), "123456");
        collect(0, 4);
        collect(0, 5);
        Activity mine = fromMyTab(main, R.id.collect, MyCollectActivity.class);
        ListView list = (ListView) mine.findViewById(R.id.listview);
        // One row each for goods 4 and 5.
        waitFor("the goods rows", () -> list.getChildCount() == 2);
        // no stores: that tab shows the empty message at once; back on goods the list returns
        click(mine, R.id.shop);
        // No stores were collected, so the empty view shows as soon as the store tab is picked.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.nothing).getVisibility());
        click(mine, R.id.collect);
        assertEquals(View.VISIBLE, list.getVisibility());
        waitFor("the goods rows again", () -> list.getChildCount() == 2);

        // a tap where the delete button lies under a closed row opens the goods instead
        tap(list, 0, list.getWidth() - 10f);
        // Row 0 holds goods 5, the later of the two collected.
        assertEquals(5, shadowOf(mine).getNextStartedActivity().getIntExtra("goodid", -1));
        // The tap opened goods, so nothing was deleted at the backend.
        assertEquals(2, collections(0));

        // deleting one of two leaves the other listed, no empty message
        swipeOpen(list, 0);
        tap(list, 0, list.getWidth() - 10f);
        waitFor("the deletion", () -> "删除成功".equals(toast()));
        assertEquals(1, collections(0));
        waitFor("one row left", () -> list.getChildCount() == 1);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.nothing).getVisibility());
    }

    // ---- suggestion ----

    @Test
    public void sendSuggestion() throws Exception {
        Activity suggest = fromMyTab(signIn(newUser(), "123456"), R.id.yijian, SuggestionActivity.class);
        // Empty content is refused on the screen and the activity stays open.
        click(suggest, R.id.commit);
        assertEquals("请填写您的建议", toast());
        assertFalse(suggest.isFinishing());
        type(suggest, R.id.content, "希望多上架一些水果");
        click(suggest, R.id.commit);
        waitFor("the suggestion sent", () -> suggest.isFinishing());
        assertEquals("提交成功,感谢您的建议", toast());
    }

    // ---- help ----

    @Test
    public void helpShowsNumberAndQrAndCalls() throws Exception {
        // Help is reached without signing in, so mainScreen is enough here.
        Activity help = fromMyTab(mainScreen(), R.id.help, HelpActivity.class);
        // The number and the QR image load after the screen opens, so each is waited for.
        waitFor("the number", () -> "一键呼叫客服400-800-1234".equals(text(help, R.id.comit_login)));
        waitFor("the QR image", () -> ((ImageView) help.findViewById(R.id.erwei)).getDrawable() != null);
        click(help, R.id.comit_login);
        // Without CALL_PHONE granted the click starts nothing.
        assertNull("no call without the permission", shadowOf(help).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(help, R.id.comit_login);
        Intent call = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-800-1234", call.getDataString());
    }

    // ---- helpers ----

    private static <T extends Fragment> T fragment(FragmentActivity main, Class<T> cls) {
        // Returns the first fragment of the given class; if there is none an AssertionError names
        // the class, so a missing tab fails clearly.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** Opens the my tab and taps one of its entries. */
    private static Activity fromMyTab(FragmentActivity main, int id, Class<? extends Activity> expected) throws Exception {
        click(main, R.id.wode);
        // The entry lives in MyFragment's view, so it is found there rather than in the activity
        // layout.
        fragment(main, MyFragment.class).getView().findViewById(id).performClick();
        return follow(main, expected);
    }

    private static Activity fromMyInfo(FragmentActivity main, int id, Class<? extends Activity> expected) throws Exception {
        // fromMyInfo goes through the iconme entry to MyInfoActivity first, then taps the given
        // entry there.
        Activity info = fromMyTab(main, R.id.iconme, MyInfoActivity.class);
        click(info, id);
        return follow(info, expected);
    }

    /**
     * A View overload of text, for fragment views, list rows and dialog windows that JobTest's
     * Activity version cannot take.
     */
    private static String text(View parent, int id) {
        return ((android.widget.TextView) parent.findViewById(id)).getText().toString();
    }

    private static JSONObject login(String phone, String password) throws Exception {
        // Signs in at the backend only; api does not touch Utils.MyToken, so the app's session is
        // unchanged.
        return api("firstLogin", "userName", phone, "possWord", password);
    }

    /** Registers a friend with {@code phone} as the invite code (the inviter earns the reward). */
    private static void invitedBy(String phone) throws Exception {
        // Same 139-plus-eight-digit form as newUser: e.g. nanoTime/1000 + 4321 = 1234567890123
        // gives 67890123 after the modulo and phone 13967890123.
        String friend = "139" + String.format("%08d", (System.nanoTime() / 1000 + 4321) % 100000000);
        String code = api("getCode", "phone", friend).getJSONObject("record").getString("code");
        // tjPhone names the inviter, who is expected to earn the reward.
        assertTrue(api("setPsAndName", "phone", friend, "name", "好友", "passWord", "123456", "tjPhone", phone,
                "code", code).getBoolean("success"));
    }

    /** Adds a collection of the signed-in user at the backend: type 0 a goods id, type 1 a store id. */
    private static void collect(int type, int id) throws Exception {
        // The id key follows the type: goodId for 0, storeId for 1.
        JSONObject r = api("collection/save", "token", Utils.MyToken, "type", type, type == 0 ? "goodId" : "storeId", id);
        assertTrue(r.toString(), r.getBoolean("success"));
    }

    private static int collections(int type) throws Exception {
        // The count is the length of record.data in the backend's list answer.
        return api("collection/getList", "token", Utils.MyToken, "type", type).getJSONObject("record")
                .getJSONArray("data").length();
    }

    /** The code the SMS brought: the one the screen received from updatePsw. */
    private static String smsCode(Activity pay) throws Exception {
        // The field is private, so it is read by reflection and made accessible first.
        Field code = PayPasswdChangeActivity.class.getDeclaredField("code");
        code.setAccessible(true);
        String value = (String) code.get(pay);
        // "-1" or an empty string means no code arrived, so the test fails here instead of typing
        // it.
        assertFalse("-1".equals(value) || "".equals(value));
        return value;
    }

    private static void touch(ListView list, long downTime, int action, float x, float y) {
        // All events of one gesture share downTime; event time is now, meta state 0, and the event
        // is recycled once dispatched.
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        list.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void tap(ListView list, int row, float x) throws Exception {
        // y is the row's vertical centre: e.g. top 200 and height 100 give 250.
        float y = list.getChildAt(row).getTop() + list.getChildAt(row).getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Down and up at the same point with no move, so the list sees a tap, not a drag.
        touch(list, down, MotionEvent.ACTION_DOWN, x, y);
        touch(list, down, MotionEvent.ACTION_UP, x, y);
        StartApp.settle(300);
    }

    /** Drags a row to the left far enough to open it, and lets it settle open. */
    private static void swipeOpen(ListView list, int row) throws Exception {
        View item = list.getChildAt(row);
        float y = item.getTop() + item.getHeight() / 2f;
        // The drag starts at 90% of the width and six moves of an eighth each end at 15%: for
        // width 800, from 720 to 120.
        float x = list.getWidth() * 0.9f;
        long down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 6; i++) {
            touch(list, down, MotionEvent.ACTION_MOVE, x - i * list.getWidth() / 8f, y);
        }
        touch(list, down, MotionEvent.ACTION_UP, x - 6 * list.getWidth() / 8f, y);
        StartApp.settle(500);
        // A front view moved left means the row stayed open after settling.
        assertTrue("the row opened", item.findViewById(R.id.front).getTranslationX() < 0);
    }
}
