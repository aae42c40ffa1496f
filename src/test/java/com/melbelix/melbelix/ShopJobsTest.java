/*
 * Robolectric tests of the product detail, collecting, the cart, the store page, the buy screen,
 * order confirmation and the address form. Each checks what the screens show against the backend's
 * JSON read through api(...). openGood finds a good in the home screen's hot grid and waits for
 * its detail to load. buyScreen follows the detail's buy button to the colour and size screen.
 * unpaid reads status-0 orders with whatever token Utils.MyToken holds, so it is only meaningful
 * after a sign-in. showsServerImage tells loaded backend images from layout placeholders by their
 * 64 × 64 size.
 */
package com.melbelix.melbelix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melbelix.melbelix.bean.GoodDetailBean;
import com.melbelix.melbelix.bean.HotBean;
import com.melbelix.melbelix.gson.CarGoods;
import com.melbelix.melbelix.login.LoginActivity;
import com.melbelix.melbelix.melbelix.R;
import com.melbelix.melbelix.melbelix.wxapi.OrderInfurmActivity;
import com.melbelix.melbelix.myinfo.MyCollectActivity;
import com.melbelix.melbelix.myinfo.OrderListActivity;
import com.melbelix.melbelix.myinfo.ShopInfoActivity;
import com.melbelix.melbelix.product.AdressActivity;
import com.melbelix.melbelix.product.OrderDetailedActivity;
import com.melbelix.melbelix.product.ShopDetailActivity;
import com.melbelix.melbelix.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Product detail, collecting, the cart, the store page, buying, order confirmation and address. */
public class ShopJobsTest extends JobTest {

    /** A hot goods cell opens its detail: the good's data, the pager's 展示图, the 详情图 list, its comments. */
    @Test
    public void productDetailShowsTheGoodAndItsComments() throws Exception {
        Activity detail = openGood(mainScreen(), 1);
        // Good 1 is read at the backend so the expected figures come from the same data. A double
        // prints as, for example, "1299.0", the form the screen shows.
        JSONObject g = api("goods/getGoodsList", "goodId", 1).getJSONObject("record").getJSONArray("goodsList").getJSONObject(0);
        assertEquals("碎花雪纺连衣裙", text(detail, R.id.product_name));
        assertEquals(g.getDouble("newPrice") + "", text(detail, R.id.price));
        assertEquals(g.getDouble("oldPrice") + "", text(detail, R.id.oldprice));
        assertEquals(g.getInt("lastAccount") + "", text(detail, R.id.leave));
        assertEquals(g.getInt("sallAccount") + "", text(detail, R.id.sellnum));
        assertEquals("无邮费", text(detail, R.id.postmoney));
        ViewPager pager = (ViewPager) detail.findViewById(R.id.vp);
        int[] images = {R.id.image1, R.id.image2, R.id.image3};
        int[] dots = {R.id.v1, R.id.v2, R.id.v3};
        for (int i = 0; i < 3; i++) {
            // Each page is shown in turn, and its dot i must then have the selcet drawable as its
            // background.
            pager.setCurrentItem(i);
            StartApp.settle(300);
            ImageView page = (ImageView) pager.findViewById(images[i]);
            waitFor("展示图 " + i + " in the pager", () -> showsServerImage(page));
            assertEquals(R.drawable.selcet, shadowOf(detail.findViewById(dots[i]).getBackground()).getCreatedFromResId());
        }
        // The 详情图 list holds two images for good 1.
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.pro_img)).getAdapter().getItemCount());

        // At least two comments are required, so the list's count shows them all and not just one.
        // After the comments tab is tapped, the empty-note view is hidden.
        int comments = api("goods/getComent", "goodId", 1).getJSONObject("record").getJSONArray("data").length();
        assertTrue(comments >= 2);
        click(detail, R.id.shopcomment);
        ListView list = (ListView) detail.findViewById(R.id.comment_detail);
        waitFor("the comments", () -> list.isShown() && list.getAdapter() != null && list.getAdapter().getCount() == comments);
        assertFalse(detail.findViewById(R.id.comment).isShown());
    }

    /** Rules: a good without comments says so; collect, cart and buy ask a logged-out user to log in. */
    @Test
    public void detailWithoutCommentsOrLoginAsks() throws Exception {
        Activity detail = openGood(mainScreen(), 9);
        // Good 9 has no comments at the backend, so the tab shows "暂无评论" instead of the list.
        assertEquals(0, api("goods/getComent", "goodId", 9).getJSONObject("record").getJSONArray("data").length());
        click(detail, R.id.shopcomment);
        waitFor("暂无评论", () -> "暂无评论".equals(text(detail, R.id.comment)));
        assertFalse(detail.findViewById(R.id.comment_detail).isShown());
        for (int button : new int[]{R.id.collect, R.id.addcar, R.id.xiadan}) {
            click(detail, button);
            // A logged-out user is sent to LoginActivity by each of the three buttons.
            follow(detail, LoginActivity.class);
        }
    }

    /** The good (type 0) and, on its store page, the store (type 1) are collected and listed in my collections. */
    @Test
    public void collectGoodAndStoreThenBothAreInMyCollections() throws Exception {
        FragmentActivity main = signIn(newUser(), "123456");
        Activity detail = openGood(main, 2);
        click(detail, R.id.collect);
        waitFor("收藏成功", () -> "收藏成功".equals(toast()));
        click(detail, R.id.shop);
        Activity store = follow(detail, ShopInfoActivity.class);
        click(store, R.id.collect);
        waitFor("收藏成功 (store)", () -> "收藏成功".equals(toast()));
        // A second collect of the same store is refused with "已经收藏过了".
        click(store, R.id.collect);
        waitFor("the refusal of a second collect", () -> "已经收藏过了".equals(toast()));

        click(main, R.id.wode);
        // My collections opens on goods. The shop tab at 520 switches the same ListView to stores.
        click(main, R.id.collect);
        Activity mine = follow(main, MyCollectActivity.class);
        ListView list = (ListView) mine.findViewById(R.id.listview);
        waitFor("the collected good", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        waitFor("its row", () -> list.getChildCount() == 1);
        assertEquals("纯棉圆领女士T恤", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        click(mine, R.id.shop);
        waitFor("the collected store", () -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
        // A down and up pair at the row's centre. The opened store page gets storeId 1, the store
        // reached from good 2's detail.
        tap(list, list.getChildAt(0));
        Intent opened = shadowOf(mine).getNextStartedActivity();
        assertEquals(ShopInfoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("storeId", -1));
    }

    /** Rules: a user without collections is told so. */
    @Test
    public void myCollectionsWhenEmpty() throws Exception {
        FragmentActivity main = signIn(newUser(), "123456");
        click(main, R.id.wode);
        click(main, R.id.collect);
        Activity mine = follow(main, MyCollectActivity.class);
        // With nothing collected, the status text tells the user so and the list is hidden.
        waitFor("the empty note", () -> "您还没有添加任何收藏".equals(text(mine, R.id.status)));
        assertFalse(mine.findViewById(R.id.listview).isShown());
    }

    /** A good not in the cart is saved and shows in the cart; the second time it is refused. */
    @Test
    public void addToCartOnceThenItIsAlreadyThere() throws Exception {
        String phone = newUser();
        FragmentActivity main = signIn(phone, "123456");
        Activity detail = openGood(main, 4);
        click(detail, R.id.addcar);
        waitFor("添加成功", () -> "添加成功".equals(toast()));
        click(detail, R.id.shopcar);
        Activity cart = follow(detail, OrderListActivity.class);
        ListView list = (ListView) cart.findViewById(R.id.listview);
        waitFor("the cart", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The cart entry is good 4, so adding to the cart makes an order that the cart list shows.
        assertEquals(4, ((CarGoods) list.getAdapter().getItem(0)).getGoodId());

        click(detail, R.id.addcar);
        waitFor("已添加至购物车", () -> "已添加至购物车".equals(toast()));
        StartApp.settle(500);
        // The second add is refused, and the backend still holds one unpaid order. Cart entries
        // are these status-0 orders.
        assertEquals(1, unpaid().length());
    }

    /** The detail's shop button opens the store page: name, icon, its goods; a goods cell opens its detail. */
    @Test
    public void storePageListsItsGoodsAndOpensOne() throws Exception {
        Activity detail = openGood(mainScreen(), 7);
        click(detail, R.id.shop);
        Activity store = follow(detail, ShopInfoActivity.class);
        AdapterView<?> grid = (AdapterView<?>) store.findViewById(R.id.hotshop);
        // The store of good 7 lists five goods, with ids 7 to 11 in order.
        waitFor("the store's goods", () -> grid.getAdapter() != null && grid.getChildCount() == 5);
        assertEquals("数码优选专营店", text(store, R.id.shopname));
        ImageView icon = (ImageView) store.findViewById(R.id.shopicon);
        waitFor("the store's icon", () -> showsServerImage(icon));
        for (int i = 0; i < 5; i++) {
            assertEquals(7 + i, ((HotBean) grid.getAdapter().getItem(i)).id);
        }
        // Cell 2 is good 9 (7 + 2), whose detail is named 便携充电宝.
        grid.getChildAt(2).performClick();
        Activity other = follow(store, ShopDetailActivity.class);
        waitFor("the good's detail", () -> "便携充电宝".equals(text(other, R.id.product_name)));
    }

    /** Colours and sizes, the tapped size's price and stock, the quantity; confirm orders the chosen ones. */
    @Test
    public void buyChoosesColourSizeAndQuantityThenConfirms() throws Exception {
        FragmentActivity main = signIn(newUser(), "123456");
        Activity buy = buyScreen(openGood(main, 7));
        AdapterView<?> colours = (AdapterView<?>) buy.findViewById(R.id.gridView);
        AdapterView<?> sizes = (AdapterView<?>) buy.findViewById(R.id.gridView1);
        assertEquals("曜石黑", style(colours, 0));
        assertEquals("冰川白", style(colours, 1));
        assertEquals(2, sizes.getAdapter().getCount());
        // The variants are indexed [colour][size], matching the grids: [0][1] is 曜石黑 256G and
        // [1][0] is 冰川白 128G.
        JSONArray variants = api("goods/getColorAndSize", "goodId", 7).getJSONObject("record").getJSONArray("data");
        ImageView big = (ImageView) buy.findViewById(R.id.bigimg);
        // Picking size 1 (256G) of colour 0 shows its price of ¥1428.9 and its stock, and loads
        // its image.
        pick(sizes, 1);
        assertEquals("256G", style(sizes, 1));
        assertEquals("¥1428.9", text(buy, R.id.money));
        assertEquals(variants.getJSONArray(0).getJSONObject(1).getInt("account") + "", text(buy, R.id.account));
        waitFor("the size's image", () -> showsServerImage(big));
        // 冰川白 128G shares its price with 曜石黑 128G: only the choice sent tells them apart.
        pick(colours, 1);
        // 冰川白 has only one size, so the size grid shrinks to 1, and size 0's price and stock are
        // shown.
        assertEquals(1, sizes.getAdapter().getCount());
        assertEquals("¥1299.0", text(buy, R.id.money));
        assertEquals(variants.getJSONArray(1).getJSONObject(0).getInt("account") + "", text(buy, R.id.account));
        click(buy, R.id.add);
        assertEquals("2", text(buy, R.id.num));

        click(buy, R.id.comit);
        Activity confirm = follow(buy, OrderInfurmActivity.class);
        // The style is shown as the colour, two spaces, then the size.
        assertEquals("冰川白  128G", text(confirm, R.id.style));
        assertEquals("2", text(confirm, R.id.num));
        assertEquals("八核智能手机", text(confirm, R.id.name));
        assertEquals("数码优选专营店", text(confirm, R.id.shop_name));
        // The total is quantity × price, 2 × 1299, formatted by Utils.fmtMicrometerdian.
        assertEquals("¥" + Utils.fmtMicrometerdian(2 * 1299), text(confirm, R.id.total));
        // The confirm button has already saved the order at the backend with the chosen quantity,
        // colour and size.
        JSONObject order = unpaid().getJSONObject(0);
        assertEquals(2, order.getInt("acount"));
        assertEquals("冰川白", order.getString("color"));
        assertEquals("128G", order.getString("size"));
        click(main, R.id.wode);
        click(main, R.id.waitpay);
        ListView list = (ListView) follow(main, OrderListActivity.class).findViewById(R.id.listview);
        waitFor("the 待付款 row", () -> list.getChildCount() == 1);
        assertEquals("冰川白  128G", ((TextView) list.getChildAt(0).findViewById(R.id.style)).getText().toString());
    }

    /** Rules: the quantity stays within 1..99 with toasts; an order over the stock is refused with the server's msg. */
    @Test
    public void quantityStaysWithinOneToNinetyNine() throws Exception {
        FragmentActivity main = signIn(newUser(), "123456");
        Activity buy = buyScreen(openGood(main, 7));
        // At quantity 1, sub is refused with a toast and the number stays 1.
        click(buy, R.id.sub);
        assertEquals("商品数量不能少于1件", toast());
        assertEquals("1", text(buy, R.id.num));
        // 98 presses take the quantity from 1 to 99.
        for (int i = 0; i < 98; i++) {
            buy.findViewById(R.id.add).performClick();
        }
        assertEquals("99", text(buy, R.id.num));
        click(buy, R.id.add);
        assertEquals("商品数量不能多于99件", toast());
        assertEquals("99", text(buy, R.id.num));
        click(buy, R.id.comit);
        // 99 pieces exceed good 7's stock, so the server refuses the order with its msg, shown as
        // a toast, and no screen opens.
        waitFor("库存不足", () -> "库存不足".equals(toast()));
        assertEquals(null, shadowOf(buy).getNextStartedActivity());
    }

    /** Without an address a pay button asks for one; the edited address is saved, shown and kept for the next order. */
    @Test
    public void confirmationAddressIsEditedSavedAndShown() throws Exception {
        FragmentActivity main = signIn(newUser(), "123456");
        Activity buy = buyScreen(openGood(main, 9));
        click(buy, R.id.comit);
        Activity confirm = follow(buy, OrderInfurmActivity.class);
        // A fresh user has no address, so the field is empty and a pay button asks for one.
        assertEquals("", text(confirm, R.id.adress));
        click(confirm, R.id.weixinpay);
        assertEquals("请输入收货地址", toast());

        click(confirm, R.id.adr);
        // The address screen is started for a result by confirm.
        Activity adr = follow(confirm, AdressActivity.class);
        fillAddress(adr, "深圳市南山区1号", "13912345678", "张三", "518000");
        click(adr, R.id.comit);
        waitFor("the saved address", adr::isFinishing);
        // Robolectric doesn't pass the started activity's result back by itself. The test checks
        // result code 1 and then feeds adr's result intent into confirm.
        assertEquals(1, shadowOf(adr).getResultCode());
        shadowOf(confirm).receiveResult(shadowOf(confirm).getNextStartedActivityForResult().intent, 1,
                shadowOf(adr).getResultIntent());
        assertEquals("张三", text(confirm, R.id.receiver));
        assertEquals("13912345678", text(confirm, R.id.phone));
        assertEquals("深圳市南山区1号", text(confirm, R.id.adress));
        // Saving the address also writes it onto the unpaid order at the backend.
        JSONObject order = unpaid().getJSONObject(0);
        assertEquals("深圳市南山区1号", order.getString("receiverAdress"));
        assertEquals("518000", order.getString("receiverPost"));

        // A second order from the same buy screen finds the saved address already filled in.
        click(buy, R.id.comit);
        Activity next = follow(buy, OrderInfurmActivity.class);
        assertEquals("深圳市南山区1号", text(next, R.id.adress));
        assertEquals("张三", text(next, R.id.receiver));
    }

    /** Rules: every pay button needs an address; the address form checks each field before it sends. */
    @Test
    public void addressIsCheckedFieldByField() throws Exception {
        FragmentActivity main = signIn(newUser(), "123456");
        Activity buy = buyScreen(openGood(main, 9));
        click(buy, R.id.comit);
        Activity confirm = follow(buy, OrderInfurmActivity.class);
        // Alipay and coin pay make the same address check as WeChat pay. The toast is reset so
        // that each press has to raise its own toast.
        for (int pay : new int[]{R.id.alipay, R.id.goldcoinpay}) {
            ShadowToast.reset();
            click(confirm, pay);
            assertEquals("请输入收货地址", toast());
        }
        click(confirm, R.id.adr);
        Activity adr = follow(confirm, AdressActivity.class);
        // Each case breaks one field: an empty address, a 10-digit phone, an empty receiver or a
        // 5-digit postcode. The last column is the expected toast.
        String[][] cases = {
                {"", "13912345678", "张三", "518000", "地址信息不能为空"},
                {"深圳市", "1391234567", "张三", "518000", "电话格式不对"},
                {"深圳市", "13912345678", "", "518000", "收货人不能为空"},
                {"深圳市", "13912345678", "张三", "51800", "邮政编码格式不对"},
        };
        for (String[] c : cases) {
            fillAddress(adr, c[0], c[1], c[2], c[3]);
            click(adr, R.id.comit);
            assertEquals(c[4], toast());
            // A refused form stays open and doesn't send the address.
            assertFalse(adr.isFinishing());
        }
        // No refused address reached the order at the backend.
        assertFalse(unpaid().getJSONObject(0).has("receiverAdress"));
    }

    // ---- helpers ----

    /** Taps the home screen's hot goods cell of the good and waits for its detail to load. */
    private static Activity openGood(FragmentActivity main, int goodId) throws Exception {
        AdapterView<?> hot = (AdapterView<?>) main.findViewById(R.id.hotshop);
        // A one-element array, because the lambda can't assign a local variable. When several
        // cells match, the last one's position is kept.
        int[] at = {-1};
        waitFor("good " + goodId + " in the hot list", () -> {
            // The null check keeps the wait polling until the grid has an adapter.
            for (int i = 0; hot.getAdapter() != null && i < hot.getAdapter().getCount(); i++) {
                if (((HotBean) hot.getAdapter().getItem(i)).id == goodId) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        });
        hot.performItemClick(null, at[0], at[0]);
        Activity detail = follow(main, ShopDetailActivity.class);
        // The detail counts as loaded once its scroll view becomes visible.
        waitFor("the detail of good " + goodId, () -> detail.findViewById(R.id.scroll).getVisibility() == View.VISIBLE);
        return detail;
    }

    /** Taps the detail's buy button and waits for the colours and sizes. */
    private static Activity buyScreen(Activity detail) throws Exception {
        click(detail, R.id.xiadan);
        Activity buy = follow(detail, OrderDetailedActivity.class);
        AdapterView<?> sizes = (AdapterView<?>) buy.findViewById(R.id.gridView1);
        // The buy screen counts as ready when the size grid has at least one entry.
        waitFor("the sizes", () -> sizes.getAdapter() != null && sizes.getAdapter().getCount() > 0);
        return buy;
    }

    private static String style(AdapterView<?> grid, int position) {
        // The style field of GoodDetailBean holds the colour or size name shown in the grid.
        return ((GoodDetailBean) grid.getAdapter().getItem(position)).style;
    }

    private static void pick(AdapterView<?> grid, int position) throws Exception {
        // No view is passed, and the position doubles as the id.
        grid.performItemClick(null, position, position);
        StartApp.settle(300);
    }

    private static void fillAddress(Activity adr, String address, String phone, String receiver, String post) {
        type(adr, R.id.adress, address);
        type(adr, R.id.phone, phone);
        type(adr, R.id.recevier, receiver);
        type(adr, R.id.post, post);
    }

    /** The signed-in user's unpaid orders at the backend. */
    private static JSONArray unpaid() throws Exception {
        // Uses Utils.MyToken, the token of the signed-in user.
        return api("order/getAllOrder", "token", Utils.MyToken, "status", 0).getJSONObject("record").getJSONArray("data");
    }

    /** Shows one of the backend's images (64 x 64 px; the layouts' placeholders have other sizes). */
    private static boolean showsServerImage(ImageView view) {
        // Placeholders that are not BitmapDrawables, or that have other sizes, don't count as
        // backend images.
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return b != null && b.getWidth() == 64 && b.getHeight() == 64;
    }

    /** A finger's tap (down, up) on a row of a list. */
    private static void tap(ListView list, View row) throws Exception {
        // The row's centre in the list's own coordinates, since getLeft and getTop are relative to
        // the list. The up comes 50 ms after the down, well under the long-press timeout, so the
        // pair reads as a tap.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
        StartApp.settle(300);
    }
}
