/*
 * Drives the invite tab, the earnings tab and the withdrawal screens under Robolectric, signing in
 * seeded or newly created accounts and checking what each screen shows, starts or sends. The tests
 * build on a few helpers. openTab clicks a bottom tab and returns the visible fragment's view.
 * shareAll and pick walk the six-tile share sheet, reading the latest dialog and the last request
 * recorded on WXAPIFactory and Tencent. pullDown synthesizes a drag on the earnings tab, and keys
 * feeds digits to the pay-password dialog as key presses. pick and keys only work once the
 * matching dialog has been shown, so each share or submit step runs first.
 */
package com.melbelix.melbelix;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melbelix.melbelix.bean.ShareBean;
import com.melbelix.melbelix.fragment.MyFragment;
import com.melbelix.melbelix.fragment.YaoQingFragment;
import com.melbelix.melbelix.fragment.YouZhuanFragment;
import com.melbelix.melbelix.invite.FriendActivity;
import com.melbelix.melbelix.invite.HowToInviteFriend;
import com.melbelix.melbelix.invite.InvitationListActivity;
import com.melbelix.melbelix.invite.InviteFriendActivity;
import com.melbelix.melbelix.login.LoginActivity;
import com.melbelix.melbelix.login.TempActivity;
import com.melbelix.melbelix.melbelix.R;
import com.melbelix.melbelix.myinfo.BindWXActivity;
import com.melbelix.melbelix.myinfo.MyInfoActivity;
import com.melbelix.melbelix.myinfo.PayPasswdChangeActivity;
import com.melbelix.melbelix.youzhuanle.MoneyDetailedActivity;
import com.melbelix.melbelix.youzhuanle.MoneyTixianActivity;
import com.melbelix.melbelix.youzhuanle.TiXianMoneyActivity;
import com.melbelix.melbelix.youzhuanle.TiXianWayActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import androidx.test.platform.app.InstrumentationRegistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The invite tab and share, invite screens, earnings tab, income and withdrawal records, withdrawal. */
public class InviteJobsTest extends JobTest {

    private static final String INVITER = "13700000900";   // 2 first-level, 1 second, 1 third friend; 1 withdrawal
    private static final String PAYER = "13700000910";     // 300 coins, pay password 654321, WeChat and Alipay bound
    private static final String NO_PAYPW = "13700000912";  // 200 coins, Alipay bound, no WeChat, no pay password
    /**
     * Share title expected both on the WeChat web-page message and in the QQ share bundle.
     */
    private static final String TITLE = "朋友邀请你注册又赚了";

    // ---- invite tab ----

    @Test
    public void inviteTabLoggedOutKeepsDefaultsAndAsksToLogIn() throws Exception {
        FragmentActivity main = mainScreen();
        View tab = openTab(main, R.id.yaoqing, YaoQingFragment.class);
        ShadowDialog.getLatestDialog().dismiss();   // the login prompt of the tab
        // With no user logged in, the tab keeps its layout defaults: zero dividend and zero
        // friends.
        assertEquals("0.0", text(tab, R.id.fenhong));
        assertEquals("0", text(tab, R.id.haoyou));
        tap(tab, R.id.share);
        assertEquals("请先登录", toast());
    }

    @Test
    public void inviteTabShowsStatsAndQrCodeUntilLogout() throws Exception {
        // The QR image is deleted first so that the later length check can only pass if this run
        // wrote the file again.
        File qr = new File(Environment.getExternalStorageDirectory(), "erwei.jpg");
        qr.delete();
        FragmentActivity main = signIn(INVITER, "123456");
        final View tab = openTab(main, R.id.yaoqing, YaoQingFragment.class);
        // The count of 4 is the inviter's 2 + 1 + 1 friends across three levels; the other fields
        // are read only after it appears, so they are checked against loaded data.
        waitFor("invite stats", () -> text(tab, R.id.haoyou).equals("4"));
        assertEquals("12.5", text(tab, R.id.fenhong));
        assertEquals("10.0", text(tab, R.id.registerget));
        assertEquals("20.0", text(tab, R.id.vipget));
        assertTrue(((ImageView) tab.findViewById(R.id.qrcode)).getDrawable() instanceof BitmapDrawable);
        assertTrue(qr.length() > 0);

        // logging out in the profile screen and coming back shows the logged-out zeros again
        View me = openTab(main, R.id.wode, MyFragment.class);
        me.findViewById(R.id.iconme).performClick();
        Activity info = follow(main, MyInfoActivity.class);
        click(info, R.id.bt_user_quit);
        assertTrue(info.isFinishing());
        // A pause and resume of the main activity is driven by hand, and the reset to zeros is
        // expected only after this cycle.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        waitFor("stats reset", () -> text(tab, R.id.haoyou).equals("0"));
        assertEquals("0.0", text(tab, R.id.fenhong));
    }

    @Test
    public void shareFromInviteTab() throws Exception {
        final FragmentActivity main = signIn(INVITER, "123456");
        final View tab = openTab(main, R.id.yaoqing, YaoQingFragment.class);
        // The expected link carries the inviter's phone as the tjPhone parameter.
        shareAll(main, () -> tap(tab, R.id.share), "http://www.invitehub.example/share/regest?tjPhone=" + INVITER);
    }

    @Test
    public void shareFromFriendsScreen() throws Exception {
        FragmentActivity main = signIn(INVITER, "123456");
        View tab = openTab(main, R.id.yaoqing, YaoQingFragment.class);
        tab.findViewById(R.id.friends).performClick();
        final Activity friends = follow(main, FriendActivity.class);
        // The friends screen is expected to share a link on a different host from the invite tab,
        // with the same tjPhone parameter.
        shareAll(friends, () -> click(friends, R.id.share), "http://www.invite.example/share/regest?tjPhone=" + INVITER);
    }

    @Test
    public void inviteRulesHowToInviteAndFriends() throws Exception {
        FragmentActivity main = signIn(INVITER, "123456");
        View tab = openTab(main, R.id.yaoqing, YaoQingFragment.class);

        tap(tab, R.id.rule);
        Activity rules = follow(main, InviteFriendActivity.class);
        assertEquals("邀请规则", text(rules, R.id.top_title));

        tab.findViewById(R.id.how_to_invite_friend).performClick();
        final Activity how = follow(main, HowToInviteFriend.class);
        // Both the text and the image are polled, since they fill in some time after the screen
        // opens.
        waitFor("advert type 6", () -> text(how, R.id.info).startsWith("把你的手机号作为邀请码"));
        waitFor("advert image", () -> ((ImageView) how.findViewById(R.id.img)).getDrawable() != null);

        tab.findViewById(R.id.friends).performClick();
        final Activity friends = follow(main, FriendActivity.class);
        // Total of 4 must equal the first, second and third level counts, 2 + 1 + 1, asserted
        // below.
        waitFor("friend counts", () -> text(friends, R.id.all).equals("4人"));
        assertEquals("2人", text(friends, R.id.first));
        assertEquals("1人", text(friends, R.id.second));
        assertEquals("1人", text(friends, R.id.third));
    }

    // ---- earnings tab, income log, withdrawal records ----

    @Test
    public void earningsTabShowsBalancesAndReloadsOnPullDown() throws Exception {
        String phone = newUser();
        FragmentActivity main = signIn(phone, "123456");
        final View tab = openTab(main, R.id.youzhuan, YouZhuanFragment.class);
        // Lets the first load finish, so the zero balance is read after it rather than before.
        StartApp.settle(500);
        assertEquals("0.0", text(tab, R.id.usemoney));
        // a friend registers with this user's phone as invite code: 5 coins of reward, earned today
        String friend = "136" + phone.substring(3);
        // The friend's phone swaps the first three digits of the user's phone for 136, e.g.
        // 13712345678 becomes 13612345678; a verification code is fetched for it and then used to
        // register with tjPhone set to this user.
        String code = api("getCode", "phone", friend).getJSONObject("record").getString("code");
        api("setPsAndName", "phone", friend, "name", "好友", "passWord", "123456", "tjPhone", phone, "code", code);
        pullDown(tab);
        // After the pull-down reload the 5-coin reward appears in the usable, account and earned
        // fields, while the frozen and extra fields stay at 0.0.
        waitFor("reloaded balances", () -> text(tab, R.id.usemoney).equals("5.0"));
        assertEquals("5.0", text(tab, R.id.account_money));
        assertEquals("0.0", text(tab, R.id.icemoney));
        assertEquals("5.0", text(tab, R.id.earnmoney));
        assertEquals("0.0", text(tab, R.id.extramoney));
        // The loading indicator must be hidden again once the reload is done.
        assertEquals(View.GONE, tab.findViewById(R.id.load).getVisibility());
    }

    @Test
    public void earningsTabLoggedOut() throws Exception {
        FragmentActivity main = mainScreen();
        View tab = openTab(main, R.id.youzhuan, YouZhuanFragment.class);
        ShadowDialog.getLatestDialog().dismiss();
        // Every one of the five balance fields keeps its 0.0 default while logged out.
        for (int id : new int[]{R.id.account_money, R.id.icemoney, R.id.usemoney, R.id.earnmoney, R.id.extramoney}) {
            assertEquals("0.0", text(tab, id));
        }
        // A pull-down while logged out must leave the loading indicator hidden.
        pullDown(tab);
        assertEquals(View.GONE, tab.findViewById(R.id.load).getVisibility());
        // Each of the three buttons, income log, withdrawal records and withdraw, must lead to the
        // login screen when no user is signed in.
        for (int id : new int[]{R.id.moneyf, R.id.moneyto, R.id.tixian}) {
            tap(tab, id);
            follow(main, LoginActivity.class);
        }
    }

    @Test
    public void incomeLogAndWithdrawalRecordsShowRows() throws Exception {
        FragmentActivity main = signIn(INVITER, "123456");
        View tab = openTab(main, R.id.youzhuan, YouZhuanFragment.class);
        tap(tab, R.id.moneyf);
        Activity log = follow(main, MoneyDetailedActivity.class);
        final ListView logs = (ListView) log.findViewById(R.id.listview);
        waitFor("income rows", () -> logs.getAdapter() != null);
        // Three income rows are expected, with the VIP reward of +20.00 as the first, newest row.
        assertEquals(3, logs.getAdapter().getCount());
        View newest = logs.getAdapter().getView(0, null, logs);
        assertEquals("VIP奖励", text(newest, R.id.type));
        assertEquals("+20.00", text(newest, R.id.money));

        tap(tab, R.id.moneyto);
        Activity draws = follow(main, MoneyTixianActivity.class);
        final ListView rows = (ListView) draws.findViewById(R.id.listview);
        waitFor("withdrawal rows", () -> rows.getAdapter() != null);
        // The inviter's single seeded withdrawal shows as one row, already paid out.
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("¥100.0", text(row, R.id.money));
        assertEquals("已到账", text(row, R.id.status));
        assertEquals("2024-04-21 11:00", text(row, R.id.date));
    }

    @Test
    public void incomeLogAndWithdrawalRecordsWhenEmpty() throws Exception {
        FragmentActivity main = signIn(newUser(), "123456");
        View tab = openTab(main, R.id.youzhuan, YouZhuanFragment.class);
        tap(tab, R.id.moneyf);
        final Activity log = follow(main, MoneyDetailedActivity.class);
        // With no income, the empty-state text is shown and the list itself is hidden.
        waitFor("no income", () -> log.findViewById(R.id.nomin).isShown());
        assertEquals("无收入记录!", text(log, R.id.nomin));
        assertEquals(View.GONE, log.findViewById(R.id.listview).getVisibility());

        tap(tab, R.id.moneyto);
        final Activity draws = follow(main, MoneyTixianActivity.class);
        // The withdrawal screen has its own empty-state view, checked the same way.
        waitFor("no withdrawals", () -> draws.findViewById(R.id.notixian).isShown());
        assertEquals("无提现记录!", text(draws, R.id.notixian));
        assertEquals(View.GONE, draws.findViewById(R.id.listview).getVisibility());
    }

    // ---- withdrawal ----

    @Test
    public void withdrawByAlipayShowsInRecordsAndLowersBalance() throws Exception {
        FragmentActivity main = signIn(PAYER, "123456");
        final View tab = openTab(main, R.id.youzhuan, YouZhuanFragment.class);
        // The balance must reach at least 100, the amount withdrawn below; it is captured to check
        // the drop later.
        waitFor("balance", () -> Double.valueOf(text(tab, R.id.usemoney)) >= 100);
        final double before = Double.valueOf(text(tab, R.id.usemoney));
        tap(tab, R.id.tixian);
        Activity way = follow(main, TiXianWayActivity.class);
        click(way, R.id.alipay);
        final Activity amount = follow(way, TiXianMoneyActivity.class);
        // The alipay option opens the amount screen with type 0; the weixin option uses 2, as the
        // later test checks.
        assertEquals(0, amount.getIntent().getIntExtra("type", -1));
        type(amount, R.id.money, "100");
        click(amount, R.id.commit);
        typePayPassword("654321");
        // The amount screen finishing marks the withdrawal as accepted; the toast is checked only
        // after that.
        waitFor("withdrawal submitted", amount::isFinishing);
        assertTrue(toast().startsWith("您的提现请求已提交"));

        tap(tab, R.id.moneyto);
        Activity draws = follow(main, MoneyTixianActivity.class);
        final ListView rows = (ListView) draws.findViewById(R.id.listview);
        waitFor("withdrawal rows", () -> rows.getAdapter() != null);
        View newest = rows.getAdapter().getView(0, null, rows);
        assertEquals("¥100.0", text(newest, R.id.money));
        // The new withdrawal is expected as the first row, still pending.
        assertEquals("审核中", text(newest, R.id.status));

        pullDown(tab);
        // The balance must drop by exactly the amount withdrawn, e.g. 300 becomes 200.
        waitFor("lower balance", () -> Double.valueOf(text(tab, R.id.usemoney)) == before - 100);
    }

    @Test
    public void withdrawBelowThresholdShowsWarning() throws Exception {
        FragmentActivity main = signIn(newUser(), "123456");
        View tab = openTab(main, R.id.youzhuan, YouZhuanFragment.class);
        // A new user has a 0 balance, below the threshold, so withdraw must show a warning dialog
        // stating 100.0 instead of opening a screen.
        StartApp.settle(500);
        tap(tab, R.id.tixian);
        Dialog warn = ShadowDialog.getLatestDialog();
        assertTrue(warn.isShowing());
        assertEquals("100.0", ((TextView) warn.findViewById(R.id.money)).getText().toString());
        // No activity may have been started by the refused withdraw tap.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void withdrawWayLeadsToBindingOrPayPassword() throws Exception {
        FragmentActivity main = signIn(NO_PAYPW, "123456");
        final View tab = openTab(main, R.id.youzhuan, YouZhuanFragment.class);
        waitFor("balance", () -> text(tab, R.id.usemoney).equals("200.0"));
        tap(tab, R.id.tixian);
        Activity way = follow(main, TiXianWayActivity.class);
        // The weixin option for an account without that binding leads to the binding screen.
        click(way, R.id.weixin);                       // WeChat not bound
        follow(way, BindWXActivity.class);
        click(way, R.id.alipay);                       // Alipay bound, no pay password
        // With alipay bound but no pay password, a prompt dialog appears instead of the amount
        // screen.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("您未设置支付密码,支付前往设置?", ((TextView) ask.findViewById(R.id.content)).getText().toString());
        // Confirming the prompt must open the pay-password screen and close the dialog.
        ask.findViewById(R.id.update).performClick();
        follow(way, PayPasswdChangeActivity.class);
        assertFalse(ask.isShowing());
    }

    @Test
    public void withdrawAmountAndPayPasswordChecks() throws Exception {
        FragmentActivity main = signIn(PAYER, "123456");
        View tab = openTab(main, R.id.youzhuan, YouZhuanFragment.class);
        StartApp.settle(500);
        tap(tab, R.id.tixian);
        Activity way = follow(main, TiXianWayActivity.class);
        click(way, R.id.weixin);
        Activity amount = follow(way, TiXianMoneyActivity.class);
        assertEquals(2, amount.getIntent().getIntExtra("type", -1));

        // An empty amount is refused with its own toast before any number parsing.
        click(amount, R.id.commit);
        assertEquals("提现金额不能为空", toast());
        // A lone dot is refused with the same minimum-amount toast as 99.5, so non-numbers are
        // treated as too small rather than crashing.
        type(amount, R.id.money, ".");                  // not a number: refused, no crash
        click(amount, R.id.commit);
        assertEquals("微信提现金额不能少于100元", toast());
        type(amount, R.id.money, "99.5");
        click(amount, R.id.commit);
        assertEquals("微信提现金额不能少于100元", toast());
        // Neither refused amount may have opened the pay-password dialog, so the latest dialog has
        // no digit slots.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.num1));   // no pay-password dialog

        type(amount, R.id.money, "100");
        click(amount, R.id.commit);
        Dialog pay = ShadowDialog.getLatestDialog();
        // After two digits the second slot shows a star and the third is still empty, so each slot
        // fills one key at a time.
        keys(pay, "12");
        assertEquals("*", ((TextView) pay.findViewById(R.id.num2)).getText().toString());
        assertEquals("", ((TextView) pay.findViewById(R.id.num3)).getText().toString());
        // 3456 completes the six digits 123456, which differ from the account's 654321, so the
        // server refuses and the screen stays open.
        keys(pay, "3456");                              // wrong pay password
        waitFor("refusal", () -> "支付密码错误".equals(toast()));
        assertFalse(amount.isFinishing());

        // 100000 exceeds the account's 300 coins, so even the right pay password ends in the
        // insufficient-balance refusal.
        type(amount, R.id.money, "100000");
        click(amount, R.id.commit);
        typePayPassword("654321");
        waitFor("refusal", () -> "可提现赚币不足".equals(toast()));
        assertFalse(amount.isFinishing());
    }

    // ---- screens opened directly ----

    @Test
    public void invitationListOpenedDirectly() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Opened with no login and no extras; the list still has ten rows.
        Activity list = StartApp.open(new Intent(app, InvitationListActivity.class));
        ListView rows = (ListView) list.findViewById(R.id.listview);
        assertEquals(10, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("10000000000", text(row, R.id.phone));
        assertEquals("注册时间:2016-05-13", text(row, R.id.register));
        // The tab background is compared by the resource it was created from, through the
        // drawable's shadow.
        int icon = shadowOf(list.findViewById(R.id.yaoqingchild).getBackground()).getCreatedFromResId();
        assertEquals(R.mipmap.yaoqing_01, icon);
        click(list, R.id.zhuye);
        follow(list, MainFragmentActivity.class);
    }

    @Test
    public void tempActivityGoesOnToLogin() throws Exception {
        // TempActivity shows its title, then starts login and finishes itself.
        Activity temp = StartApp.open(new Intent(RuntimeEnvironment.getApplication(), TempActivity.class));
        assertEquals("跳转登录中", text(temp, R.id.top_title));
        follow(temp, LoginActivity.class);
        assertTrue(temp.isFinishing());
    }

    // ---- helpers ----

    private interface Step {
        /**
         * Lets test lambdas throw checked exceptions from the helpers they call, which Runnable
         * would not allow.
         */
        void run() throws Exception;
    }

    /** Opens the share sheet with {@code open} and checks each of its six targets. */
    private static void shareAll(Activity host, Step open, String link) throws Exception {
        // The sheet is opened again before each target, so every pick works on a freshly shown
        // dialog.
        open.run();
        pick("微信");
        // The WeChat chat target is read back from the last request recorded on WXAPIFactory; the
        // timeline target below differs only in scene.
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(link, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals(TITLE, req.message.title);
        assertTrue(req.message.thumbData.length > 0);

        open.run();
        pick("朋友圈");
        req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals(link, ((WXWebpageObject) req.message.mediaObject).webpageUrl);

        open.run();
        pick("QQ");
        // The QQ target is checked through the bundle recorded on Tencent, including the fixed
        // summary and an image URL ending in the launcher icon.
        Bundle qq = Tencent.lastQQShare;
        assertEquals(TITLE, qq.getString("title"));
        assertEquals("9.9元红包快速领!", qq.getString("summary"));
        assertEquals(link, qq.getString("targetUrl"));
        assertTrue(qq.getString("imageUrl").endsWith("/static/ic_launcher.png"));

        // Sharing to the QQ space twice and finding one image URL each time shows that the image
        // list does not keep growing between shares.
        for (int i = 0; i < 2; i++) {                   // the image list does not grow from share to share
            open.run();
            pick("QQ空间");
            Bundle qzone = Tencent.lastQzoneShare;
            assertEquals(link, qzone.getString("targetUrl"));
            assertEquals(1, qzone.getStringArrayList("imageUrl").size());
        }

        open.run();
        pick("短信");
        // The SMS target must start an ACTION_SENDTO intent to a bare smsto: address with the link
        // as the message body.
        Intent sms = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        assertEquals(link, sms.getStringExtra("sms_body"));

        open.run();
        pick("复制链接");
        // Copy link is checked through the clipboard's primary clip, whose first item must be the
        // link.
        ClipboardManager clip = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    private static void pick(String name) throws Exception {
        // Works on whatever dialog was shown last, so the share sheet must already be open.
        GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridView);
        assertEquals(6, grid.getAdapter().getCount());
        // Tiles are matched by the ShareBean name, and the position doubles as the item id in the
        // click.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((ShareBean) grid.getAdapter().getItem(i)).name.equals(name)) {
                grid.performItemClick(grid.getChildAt(i), i, i);
                // Gives the chosen target time to run before its result is read.
                StartApp.settle(300);
                return;
            }
        }
        // Reached only when no tile has that name.
        fail("no share tile " + name);
    }

    /** Clicks a bottom tab and returns the view of the fragment it shows. */
    private static View openTab(FragmentActivity main, int tab, Class<? extends Fragment> cls) throws Exception {
        // After the click, the fragment is found by exact class, not subclass, and must be
        // visible.
        click(main, tab);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == cls) {
                assertTrue(f.isVisible());
                return f.getView();
            }
        }
        // Thrown when the tab click did not attach a fragment of that class.
        throw new AssertionError(cls.getSimpleName() + " missing");
    }

    private static void tap(View root, int id) throws Exception {
        root.findViewById(id).performClick();
        // Every tap waits afterwards, so the next check sees the effects of the click.
        StartApp.settle(300);
    }

    private static String text(View root, int id) {
        // The cast holds for any TextView subclass, so buttons and edit fields can be read too.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Drags down on the earnings tab and lets go. */
    private static void pullDown(View tab) throws Exception {
        // The gesture goes to the tab's parent layout: down at y 5, a move to y 305, a 300-pixel
        // drag, then up.
        View parent = tab.findViewById(R.id.parentlinear);
        long t = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 5, 305, 0));
        // The loading indicator is sampled before the finger lifts; a reload is awaited only if it
        // appeared, so a refused pull, as when logged out, returns at once.
        boolean shown = tab.findViewById(R.id.load).getVisibility() == View.VISIBLE;
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 5, 305, 0));
        if (shown) {
            StartApp.settle(300);
        }
    }

    /** Types digits into the pay-password dialog that is showing, as key presses. */
    private static void typePayPassword(String digits) throws Exception {
        // Reads the latest dialog, so the pay-password dialog must be the one shown last.
        keys(ShadowDialog.getLatestDialog(), digits);
    }

    private static void keys(Dialog dialog, String digits) throws Exception {
        // A closed dialog would silently drop the key events, so it must be showing.
        assertTrue(dialog.isShowing());
        for (char c : digits.toCharArray()) {
            // Digits map to key codes by offset from KEYCODE_0, e.g. '6' gives KEYCODE_0 + 6,
            // which is KEYCODE_6.
            int code = KeyEvent.KEYCODE_0 + (c - '0');
            // A down and an up event are sent per digit, as a real key press would produce.
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        // One wait after all digits lets the last digit's handling, such as submitting a full
        // password, run before the caller checks the result.
        StartApp.settle(300);
    }
}
