/*
 * Robolectric tests that drive the app's payment, order-list, review and cart screens against the
 * backend, which is reached through api(...). Each test checks both what the screens show (toasts,
 * texts, visibility) and the backend state afterwards. The tests build their own state through the
 * helpers: token logs in at the backend, unpaidOrder saves an address and an order, and
 * orderStatus and coins read the results back. payFromCart and myTabList walk the UI from the main
 * screen to an order list or to the order confirmation. Because the screens load asynchronously,
 * every UI step is followed by a settle or a waitFor.
 */
package com.melbelix.melbelix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melbelix.melbelix.bean.HotBean;
import com.melbelix.melbelix.gson.CarGoods;
import com.melbelix.melbelix.main.ShopCar;
import com.melbelix.melbelix.melbelix.R;
import com.melbelix.melbelix.melbelix.wxapi.OrderInfurmActivity;
import com.melbelix.melbelix.myinfo.OrderListActivity;
import com.melbelix.melbelix.myinfo.PayPasswdChangeActivity;
import com.melbelix.melbelix.product.CommentActivity;
import com.melbelix.melbelix.product.MoneyPayActivity;
import com.melbelix.melbelix.product.ShopDetailActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WeChat Pay, Alipay, coin pay, order lists, review, ShopCar. */
public class OrderJobsTest extends JobTest {

    /**
     * These accounts are shared, and their backend state persists between tests. The coin test
     * compares against the balance it reads before paying, not the 1000 in the note, so earlier
     * debits don't break it.
     */
    private static final String COINS = "13700000750";       // 1000 coins, pay password 246810
    private static final String NO_PAY_PW = "13700000751";   // 1000 coins, no pay password
    private static final String ORDERS = "13700000752";      // orders in statuses 1, 2, 3, 4
    private static final String REVIEWER = "13700000753";    // good 4 received, awaiting a review

    @Test
    public void weChatPayIsAnsweredUnpaidToWXPayHandlerBack() throws Exception {
        String phone = newUser();
        int orderId = unpaidOrder(phone, 12);
        Activity confirm = payFromCart(phone);
        // Cleared so that the request read afterwards can only have come from this click.
        WXAPIFactory.lastReq = null;
        // The WeChat result is only reported by printing to System.out ("shibai" and "errCode="),
        // so stdout is captured. Autoflush is on so that waitFor sees each print at once.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            click(confirm, R.id.weixinpay);
            waitFor("the WeChat answer", () -> printed.toString("UTF-8").contains("shibai"));
        } finally {
            // Restored in finally, so a timeout in waitFor doesn't leave stdout redirected for the
            // tests that run after this one.
            System.setOut(out);
        }
        // The click must have built a PayReq carrying the prepay id for the order and the fixed
        // package value.
        PayReq req = (PayReq) WXAPIFactory.lastReq;
        assertTrue(req.prepayId, req.prepayId.startsWith("wx"));
        assertEquals("Sign=WXPay", req.packageValue);
        assertTrue(printed.toString("UTF-8").contains("errCode="));
        // Status 0 means the order is still unpaid, because the pay attempt was answered as
        // failed.
        assertEquals(0, orderStatus(phone, orderId));
    }

    @Test
    public void alipayIsAnsweredUnpaidAndTheUserTold() throws Exception {
        String phone = newUser();
        int orderId = unpaidOrder(phone, 12);
        Activity confirm = payFromCart(phone);
        click(confirm, R.id.alipay);
        waitFor("the Alipay answer", () -> "支付失败".equals(toast()));
        assertEquals(0, orderStatus(phone, orderId));
    }

    @Test
    public void weChatPayAndAlipayShowTheRefusalOfAnOrderPaidMeanwhile() throws Exception {
        // The order is paid at the backend after the confirmation screen has opened, so the screen
        // still shows it as unpaid when its buttons are pressed.
        int orderId = unpaidOrder(COINS, 12);
        Activity confirm = payFromCart(COINS);
        String token = token(COINS);
        assertTrue(api("pay/zbPay", "token", token, "orderId", orderId).getBoolean("success"));
        assertTrue(api("order/successPay", "token", token, "orderId", orderId).getBoolean("success"));
        WXAPIFactory.lastReq = null;
        click(confirm, R.id.weixinpay);
        waitFor("the WeChat refusal", () -> "订单已支付".equals(toast()));
        // No WeChat request was sent, so the refusal comes before the SDK is called.
        assertNull(WXAPIFactory.lastReq);
        // Reset so that the next wait can't pass on the toast left by the WeChat click.
        org.robolectric.shadows.ShadowToast.reset();
        click(confirm, R.id.alipay);
        waitFor("the Alipay refusal", () -> "订单已支付".equals(toast()));
    }

    @Test
    public void coinPayDebitsTheCoinsAndTheOrderLeavesTheUnpaidList() throws Exception {
        int orderId = unpaidOrder(COINS, 12);
        double before = coins(COINS);
        Activity confirm = payFromCart(COINS);
        click(confirm, R.id.goldcoinpay);
        Activity pay = follow(confirm, MoneyPayActivity.class);
        // 29.9 is the amount for one piece of good 12. The same figure is checked against the drop
        // in the balance below.
        assertEquals("29.9", text(pay, R.id.money));
        click(pay, R.id.commit);
        keys(ShadowDialog.getLatestDialog(), "246810");
        // Status 1 is the paid state, so the unpaid (waitpay) list must no longer contain this
        // order id.
        waitFor("the order paid", () -> orderStatus(COINS, orderId) == 1);
        waitFor("the success", () -> "支付成功".equals(toast()));
        assertEquals(before - 29.9, coins(COINS), 0.001);
        assertTrue(pay.isFinishing());
        Activity list = myTabList(mainScreen(), R.id.waitpay);
        // Each row's CarGoods is checked, so the order must be gone from the list and not just
        // moved down in it.
        for (int i = 0; i < rows(list).getCount(); i++) {
            assertTrue(((CarGoods) rows(list).getItemAtPosition(i)).getOrderId() != orderId);
        }
    }

    @Test
    public void coinPayRefusesShortCoinsAndLeadsToThePayPasswordWithoutOne() throws Exception {
        String poor = newUser();
        unpaidOrder(poor, 12);
        Activity confirm = payFromCart(poor);
        click(confirm, R.id.goldcoinpay);
        // A fresh user's coins don't cover the price, so the screen stops at a toast and starts no
        // activity.
        waitFor("the coins check", () -> "当前赚币不足!".equals(toast()));
        assertNull(shadowOf(confirm).getNextStartedActivity());

        signedOut();
        unpaidOrder(NO_PAY_PW, 12);
        confirm = payFromCart(NO_PAY_PW);
        click(confirm, R.id.goldcoinpay);
        Activity pay = follow(confirm, MoneyPayActivity.class);
        click(pay, R.id.commit);
        Dialog ask = ShadowDialog.getLatestDialog();
        // This account has no pay password, so commit asks the user to set one instead of opening
        // the digit dialog. The dialog's update button leads to PayPasswdChangeActivity.
        assertEquals("您未设置支付密码,支付前往设置?", ((TextView) ask.findViewById(R.id.content)).getText().toString());
        ask.findViewById(R.id.update).performClick();
        follow(pay, PayPasswdChangeActivity.class);
    }

    @Test
    public void payDialogTakesDigitsOnlyAndShowsTheServersRefusal() throws Exception {
        int orderId = unpaidOrder(COINS, 12);
        Activity confirm = payFromCart(COINS);
        click(confirm, R.id.goldcoinpay);
        Activity pay = follow(confirm, MoneyPayActivity.class);
        double before = coins(COINS);
        click(pay, R.id.commit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        keys(dialog, "12");
        // A letter key is refused with a toast, and only the two digits typed so far stay masked:
        // num2 shows "*" and num3 stays empty.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        assertEquals("密码只能为数字", toast());
        assertEquals("*", ((TextView) dialog.findViewById(R.id.num2)).getText().toString());
        assertEquals("", ((TextView) dialog.findViewById(R.id.num3)).getText().toString());
        // KEYCODE_DEL removes the last digit, which clears num2.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        assertEquals("", ((TextView) dialog.findViewById(R.id.num2)).getText().toString());
        // After the delete only "1" is left, so these five digits make the six-digit password
        // 199999. The server refuses it, since it isn't 246810.
        keys(dialog, "99999");
        waitFor("the server's refusal", () -> "支付密码错误".equals(toast()));
        // A refused password neither debits coins nor changes the order.
        assertEquals(before, coins(COINS), 0.001);
        assertEquals(0, orderStatus(COINS, orderId));

        // the order is paid elsewhere meanwhile: the right password then shows the pay's refusal, not a success
        assertTrue(api("pay/zbPay", "token", token(COINS), "orderId", orderId).getBoolean("success"));
        // The dialog is opened again, because the earlier one was used up by the refused password.
        click(pay, R.id.commit);
        keys(ShadowDialog.getLatestDialog(), "246810");
        waitFor("the pay's refusal", () -> "订单已支付".equals(toast()));
        // On a refusal the pay screen stays open, unlike after the success at 109.
        assertTrue(!pay.isFinishing());
    }

    @Test
    public void orderListsFromTheMyTabShowEachStatusWithItsAction() throws Exception {
        // The ORDERS account has no status-0 order, so the waitpay list shows its empty note and
        // hides the ListView.
        FragmentActivity main = signIn(ORDERS, "123456");
        Activity list = myTabList(main, R.id.waitpay);
        assertEquals("待付款", text(list, R.id.top_title));
        assertEquals("暂无商品信息", text(list, R.id.nofound));
        assertEquals(View.GONE, list.findViewById(R.id.listview).getVisibility());

        list = myTabList(main, R.id.waitpost);
        assertEquals("待发货", text(list, R.id.top_title));
        View row = row(list, 0);
        assertEquals("待发货", text(row, R.id.status));
        assertEquals("多功能电饭煲", text(row, R.id.name));
        // Rows waiting for shipment offer no action.
        assertEquals(View.GONE, row.findViewById(R.id.action).getVisibility());

        list = myTabList(main, R.id.waitreceive);
        assertEquals("确认收货", text(list, R.id.top_title));
        row = row(list, 0);
        assertEquals("待收货", text(row, R.id.status));
        // Confirming receipt on this row removes it from the waitreceive list.
        row.findViewById(R.id.action).performClick();
        Activity received = list;
        waitFor("the receipt", () -> "已确认收货".equals(toast()));
        assertEquals(0, rows(received).getAdapter().getCount());

        list = myTabList(main, R.id.waitcomment);
        assertEquals("待评论", text(list, R.id.top_title));
        assertEquals(2, rows(list).getAdapter().getCount());
        assertEquals("轻便透气跑步鞋", text(row(list, 1), R.id.name));
        row = row(list, 0);
        assertEquals("海南金钻凤梨", text(row, R.id.name));
        assertEquals("评价", text(row, R.id.action));
        row.findViewById(R.id.action).performClick();
        // The review action starts CommentActivity and passes the good's id as "goodId". Here that
        // is 13, for row 0.
        Intent review = shadowOf(list).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), review.getComponent().getClassName());
        assertEquals(13, review.getIntExtra("goodId", -1));

        // The fukuan entry opens the completed orders (已完成).
        list = myTabList(main, R.id.fukuan);
        assertEquals("已完成", text(list, R.id.top_title));
        assertEquals("已完成", text(row(list, 0), R.id.status));
    }

    @Test
    public void cartFromTheDetailShowsOrdersAfterAnEmptyLoadAndDeletes() throws Exception {
        String phone = newUser();
        FragmentActivity main = signIn(phone, "123456");
        Activity detail = openGood(main, 9);
        click(detail, R.id.shopcar);
        // The detail's cart button opens OrderListActivity as the cart. The list starts empty for
        // a fresh user.
        Activity cart = follow(detail, OrderListActivity.class);
        waitFor("the empty cart", () -> "暂无商品信息".equals(text(cart, R.id.nofound)));
        assertEquals("购物车", text(cart, R.id.top_title));

        // The order is made at the backend while the cart is showing, so only a reload can bring
        // it onto the screen.
        unpaidOrder(phone, 9);
        // the user leaves the cart and comes back to it
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(cart);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(cart);
        View row = row(cart, 0);
        assertEquals(View.VISIBLE, cart.findViewById(R.id.listview).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.nofound).getVisibility());
        assertEquals("便携充电宝", text(row, R.id.name));
        assertEquals("付款", text(row, R.id.action));
        // Deleting the row also removes the order at the backend, as the status-0 query below
        // shows.
        row.findViewById(R.id.del).performClick();
        waitFor("the delete", () -> "删除成功".equals(toast()));
        assertEquals(0, rows(cart).getAdapter().getCount());
        assertEquals(0, api("order/getAllOrder", "token", token(phone), "status", 0)
                .getJSONObject("record").getJSONArray("data").length());
    }

    @Test
    public void reviewIsSavedAndShownOnTheCommentsTab() throws Exception {
        FragmentActivity main = signIn(REVIEWER, "123456");
        Activity list = myTabList(main, R.id.waitcomment);
        row(list, 0).findViewById(R.id.action).performClick();
        Activity review = follow(list, CommentActivity.class);
        // Star 4 is chosen, then text is typed; both are needed, as reviewNeedsAStarAndText shows.
        click(review, R.id.star4);
        type(review, R.id.comment, "面料舒服，版型不错");
        click(review, R.id.commit);
        waitFor("the review saved", () -> "评价成功".equals(toast()));
        assertTrue(review.isFinishing());

        Activity detail = openGood(main, 4);
        click(detail, R.id.shopcomment);
        waitFor("the comments", () -> detail.findViewById(R.id.comment_detail).getVisibility() == View.VISIBLE);
        ListView comments = (ListView) detail.findViewById(R.id.comment_detail);
        // The good may hold other reviews, but row 0 must contain the text just saved, so the list
        // has to show the newest review first.
        assertTrue(comments.getAdapter().getCount() >= 1);
        String shown = texts(comments.getAdapter().getView(0, null, comments));
        assertTrue(shown, shown.contains("面料舒服，版型不错"));
    }

    @Test
    public void reviewNeedsAStarAndText() throws Exception {
        FragmentActivity main = signIn(ORDERS, "123456");
        Activity list = myTabList(main, R.id.waitcomment);
        row(list, 0).findViewById(R.id.action).performClick();
        Activity review = follow(list, CommentActivity.class);
        // Commit without a star or text is refused with a toast. A star alone is refused too, and
        // the screen stays open.
        click(review, R.id.commit);
        assertEquals("请评论后提交", toast());
        click(review, R.id.star3);
        click(review, R.id.commit);
        assertEquals("请评论后提交", toast());
        assertTrue(!review.isFinishing());
    }

    @Test
    public void shopCarSumsTheCheckedRows() throws Exception {
        // ShopCar is opened directly, not from the main screen, and is left to settle before its
        // rows are read.
        Activity car = StartApp.open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ShopCar.class));
        StartApp.settle(300);
        ListView rows = (ListView) car.findViewById(R.id.listview);
        // The bar is the third child of the list's parent. It holds the select-all checkbox and
        // the total.
        ViewGroup bar = (ViewGroup) ((ViewGroup) rows.getParent()).getChildAt(2);
        TextView total = (TextView) bar.findViewById(R.id.money);
        assertEquals(5, rows.getAdapter().getCount());
        assertEquals("0.00", total.getText().toString());
        // Worked totals: all five rows checked give 502.75 (5 × 100.55). Unchecking row 1 gives
        // 402.20. The bar checkbox then clears every row to 0.00, and checking row 0 alone gives
        // 100.55.
        assertEquals("100.55", text(rows.getChildAt(0), R.id.money));
        click(bar, R.id.checkbox);
        assertEquals("502.75", total.getText().toString());
        rows.getChildAt(1).findViewById(R.id.checkbox).performClick();
        assertEquals("402.20", total.getText().toString());
        click(bar, R.id.checkbox);
        assertEquals("0.00", total.getText().toString());
        rows.getChildAt(0).findViewById(R.id.checkbox).performClick();
        assertEquals("100.55", total.getText().toString());

        // deleting: refused while logged out; once done, the checked row leaves the total
        rows.getChildAt(0).findViewById(R.id.del).performClick();
        // While logged out, the delete is refused with "请先登录".
        waitFor("the refusal", () -> "请先登录".equals(toast()));
        String phone = newUser();
        // Setting Utils.MyToken signs the user in without the UI.
        com.melbelix.melbelix.utils.Utils.MyToken = token(phone);
        ((com.melbelix.melbelix.bean.ShopCarBean) rows.getAdapter().getItem(0)).orderId = unpaidOrder(phone, 9);
        rows.getChildAt(1).findViewById(R.id.checkbox).performClick();
        // Rows 0 and 1 are checked: 2 × 100.55 = 201.10.
        assertEquals("201.10", total.getText().toString());
        rows.getChildAt(0).findViewById(R.id.del).performClick();
        waitFor("the delete", () -> "删除成功".equals(toast()));
        StartApp.settle(300);
        // After the delete, 4 rows remain and the total drops to 100.55. The former row 1 moves to
        // position 0 and stays checked, and the new row 1 is unchecked.
        assertEquals(4, rows.getAdapter().getCount());
        assertEquals("100.55", total.getText().toString());
        assertTrue(((android.widget.CheckBox) rows.getChildAt(0).findViewById(R.id.checkbox)).isChecked());
        assertTrue(!((android.widget.CheckBox) rows.getChildAt(1).findViewById(R.id.checkbox)).isChecked());
    }

    // ---- helpers ----

    private static String token(String phone) throws Exception {
        // Logs in anew on each call with password 123456, which every account used here must have.
        // It returns the token from record.user.
        return api("firstLogin", "userName", phone, "possWord", "123456")
                .getJSONObject("record").getJSONObject("user").getString("token");
    }

    /** An unpaid order of one piece of the good, with an address, made at the backend. */
    private static int unpaidOrder(String phone, int goodId) throws Exception {
        String token = token(phone);
        // An address is saved first, because the pay buttons stop at a missing address (see
        // ShopJobsTest).
        api("my/saveAdress", "token", token, "adress", "深圳市南山区1号", "phone", "13912345678", "name", "张三", "post", "518000");
        JSONObject made = api("order/saveOrder", "token", token, "goodId", goodId, "acount", 1);
        assertTrue(made.toString(), made.getBoolean("success"));
        // The new order's id is read from record.data.id.
        return made.getJSONObject("record").getJSONObject("data").getInt("id");
    }

    /**
     * Scans all the user's orders for the id. Returns -1 when the id is absent, which fails every
     * status check in these tests.
     */
    private static int orderStatus(String phone, int orderId) throws Exception {
        JSONArray all = api("order/getAllOrder", "token", token(phone)).getJSONObject("record").getJSONArray("data");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("id") == orderId) {
                return all.getJSONObject(i).getInt("status");
            }
        }
        return -1;
    }

    private static double coins(String phone) throws Exception {
        // The coin balance is read from ktxPrice in record.data.
        return api("my/myGold", "token", token(phone)).getJSONObject("record").getJSONObject("data").getDouble("ktxPrice");
    }

    /** Signs in, opens the unpaid list from the my tab and pays its newest order. */
    private static Activity payFromCart(String phone) throws Exception {
        Activity list = myTabList(signIn(phone, "123456"), R.id.waitpay);
        // The row's action button opens the order confirmation (OrderInfurmActivity). Its title is
        // checked before the screen is handed back.
        row(list, 0).findViewById(R.id.action).performClick();
        Activity confirm = follow(list, OrderInfurmActivity.class);
        assertEquals("订单确认", text(confirm, R.id.top_title));
        return confirm;
    }

    private static Activity myTabList(FragmentActivity main, int entry) throws Exception {
        click(main, R.id.wode);
        click(main, entry);
        Activity list = follow(main, OrderListActivity.class);
        // Waits until either an adapter is set or the empty note is visible, so an empty list ends
        // the wait as well.
        waitFor("the order list", () -> rows(list).getAdapter() != null
                || list.findViewById(R.id.nofound).getVisibility() == View.VISIBLE);
        return list;
    }

    private static ListView rows(Activity list) {
        return (ListView) list.findViewById(R.id.listview);
    }

    private static View row(Activity list, int i) throws Exception {
        ListView rows = rows(list);
        // getChildAt counts only rows laid out on screen. The wait therefore needs an adapter and
        // more than i children, and i must be within the visible rows.
        waitFor("row " + i, () -> rows.getAdapter() != null && rows.getChildCount() > i);
        return rows.getChildAt(i);
    }

    /** Opens the good's detail from the home tab's hot list. */
    private static Activity openGood(FragmentActivity main, int goodId) throws Exception {
        // Switches to the home tab and searches its hot grid for the good. performItemClick passes
        // i as both the position and the id.
        click(main, R.id.zhuye);
        android.widget.GridView hot = (android.widget.GridView) main.findViewById(R.id.hotshop);
        waitFor("the hot list", () -> hot.getAdapter() != null && hot.getAdapter().getCount() > 0);
        for (int i = 0; i < hot.getAdapter().getCount(); i++) {
            if (((HotBean) hot.getAdapter().getItem(i)).id == goodId) {
                hot.performItemClick(null, i, i);
                Activity detail = follow(main, ShopDetailActivity.class);
                StartApp.settle(1000);
                return detail;
            }
        }
        // Reached only when no item in the hot grid has that id.
        throw new AssertionError("good " + goodId + " not in the hot list");
    }

    private static void keys(Dialog dialog, String digits) throws Exception {
        for (char c : digits.toCharArray()) {
            // The digits must be 0–9, each mapped onto its key code. For example, '2' gives
            // KEYCODE_0 + 2, which is KEYCODE_2.
            int code = KeyEvent.KEYCODE_0 + (c - '0');
            // A down and an up are sent for each key. The settle after the last key lets the
            // dialog submit and the answer arrive.
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        StartApp.settle(300);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void click(View parent, int id) throws Exception {
        parent.findViewById(id).performClick();
        // Settles 300 ms so that work posted by the click runs before the next check.
        StartApp.settle(300);
    }

    /**
     * Flattens a view tree into text. Each TextView adds its text and a space, groups are walked
     * in child order, and any other view adds nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
