/*
 * Robolectric tests drive the app's home tab, search screens, theme lists, VIP screens and
 * category tab with simulated clicks, finger touches and Enter keys. Each test compares what the
 * views show against answers fetched from the backend through api, data and advert. The helpers
 * below fall into three kinds: input helpers (click, tap, tapCell, search, pullAtBottom, touch)
 * that send an input and then let the app settle; wait helpers (waitForCells, waitForGoods,
 * waitForSubKinds, assertDrawn) that poll until a list or picture matches the backend's JSON; and
 * location helpers (the Geocoding shadow and placeUser). Tests share static state: Utils.MyPos,
 * set once a position is resolved, and WXAPIFactory.lastReq.
 */
package com.melbelix.melbelix;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melbelix.melbelix.fragment.FenleiFragment;
import com.melbelix.melbelix.login.LoginActivity;
import com.melbelix.melbelix.login.NewPlayerActivity;
import com.melbelix.melbelix.main.MoneyMethodActivity;
import com.melbelix.melbelix.main.NoticeMessage;
import com.melbelix.melbelix.main.NoticeMessageDetaile;
import com.melbelix.melbelix.main.VipActivity;
import com.melbelix.melbelix.main.VipPayActivity;
import com.melbelix.melbelix.melbelix.R;
import com.melbelix.melbelix.product.GridMoreActivity;
import com.melbelix.melbelix.product.ProductKindsListActivity;
import com.melbelix.melbelix.product.SearchActivity;
import com.melbelix.melbelix.product.ShopDetailActivity;
import com.melbelix.melbelix.product.ShopListActivity;
import com.melbelix.melbelix.utils.Utils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab, its shortcuts, search, theme lists, category tab. Pictures are compared by their pixels. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeJobsTest extends JobTest {

    /** This class's seed user (stubs/server/shop-data.txt), a VIP. */
    private static final String VIP = "13700000600";
    /**
     * The Geocoding shadow returns this value for every look-up, so the tests expect it in the
     * address label, in Utils.MyPos and as the "area" of the nearby-goods query.
     */
    private static final String ADDRESS = "广东省深圳市南山区科技园路1号";

    @Test
    public void homeBannersCycleWithTheirDotsAndOpenTheTappedAdvertsGood() throws Exception {
        // Fetches three banner adverts, indexed 0 to 2, which the pager's three image views show
        // in order.
        JSONArray ads = api("adert/getAdert", "type", 1, "num", 3).getJSONObject("record").getJSONArray("imageList");
        FragmentActivity main = mainScreen();
        ViewPager pager = main.findViewById(R.id.vp);
        int[] images = {R.id.image1, R.id.image2, R.id.image3};
        int[] dots = {R.id.v1, R.id.v2, R.id.v3};
        // Pager pages 1 to 4 run past the three images, so page p is expected to show advert p % 3
        // with dot p % 3 selected. For example, page 3 gives advert 0 and dot v1, and page 4 gives
        // advert 1 and dot v2.
        for (int page = 1; page <= 4; page++) {
            final int p = page;
            // Draws one frame on each poll, because the pager's smooth scroll to the next page
            // only finishes inside a draw pass.
            waitFor("banner page " + p, () -> {
                frame(main);
                return pager.getCurrentItem() == p;
            });
            for (int d = 0; d < 3; d++) {
                assertEquals("page " + p + " dot " + d, d == p % 3 ? R.drawable.selcet : R.drawable.no_select,
                        shadowOf(main.findViewById(dots[d]).getBackground()).getCreatedFromResId());
            }
            assertShows(ads.getJSONObject(p % 3).getString("url"), pager.findViewById(images[p % 3]));
        }
        // image2 holds advert index 1, so the opened detail screen must carry that advert's
        // goodId.
        pager.findViewById(R.id.image2).performClick();
        assertEquals(ads.getJSONObject(1).getInt("goodId"), goodOpened(main));
    }

    @Test
    public void homeAdImagesShowTheirAdvertAndOpenTheirThemeList() throws Exception {
        FragmentActivity main = mainScreen();
        int[] views = {R.id.moreimg, R.id.moreimg1, R.id.moreimg3};
        for (int i = 0; i < 3; i++) {
            // Advert types 8, 9 and 10 map to the three images in order. Each image opens a theme
            // list whose "shop" extra is i + 1, so 1, 2 or 3.
            assertShows(advert(8 + i).getString("url"), main.findViewById(views[i]));
            click(main, views[i]);
            assertEquals(i + 1, follow(main, ShopListActivity.class).getIntent().getIntExtra("shop", -1));
        }
    }

    @Test
    public void homeGridsAndHotListShowGoodsAndOpenTheTappedGood() throws Exception {
        FragmentActivity main = mainScreen();
        int[] grids = {R.id.gridView, R.id.themegridView, R.id.themegridView1, R.id.themegridView3};
        for (int i = 0; i < 4; i++) {
            // Grid 0 lists the recommendations (getYPTJ). Grids 1 to 3 list the theme goods of
            // modleType 1 to 3.
            JSONArray goods = data(i == 0 ? "goods/getYPTJ" : "goods/getZTYP", "modleType", i, "page", 1);
            AdapterView<?> grid = main.findViewById(grids[i]);
            // A home grid shows at most six goods, so the last cell index is min(6, count) - 1.
            // With ten goods it is 5; with four goods it is 3.
            int last = Math.min(6, goods.length()) - 1;
            // Checking getChildCount as well as getCount ensures the last cell is laid out before
            // getChildAt reads it.
            waitFor("grid " + i, () -> grid.getCount() == last + 1 && grid.getChildCount() == last + 1);
            assertShows(goods.getJSONObject(last).getString("url"), grid.getChildAt(last).findViewById(R.id.item_main_image_img));
            tapCell(grid, last);
            assertEquals(goods.getJSONObject(last).getInt("id"), goodOpened(main));
        }
        AdapterView<?> hot = main.findViewById(R.id.hotshop);
        // The hot list is modleType 5. Tapping cell 5 relies on its first page holding at least
        // six goods.
        JSONArray goods = waitForGoods(hot, data("goods/getZRYP", "modleType", 5, "page", 1));
        tapCell(hot, 5);
        assertEquals(goods.getJSONObject(5).getInt("id"), goodOpened(main));
    }

    @Test
    public void hotListLoadsTheNextPageAtTheBottomUntilAnEmptyPageEndsIt() throws Exception {
        FragmentActivity main = mainScreen();
        // The total counts every page at the backend, so the loop below knows when the screen has
        // every good.
        int total = countAll("goods/getZRYP", "modleType", 5);
        AdapterView<?> hot = main.findViewById(R.id.hotshop);
        ScrollView scroll = main.findViewById(R.id.scroll);
        View load = main.findViewById(R.id.load);
        View end = main.findViewById(R.id.reachbottom);
        // The first hot page holds six goods.
        waitFor("the first hot page", () -> hot.getCount() == 6);
        // Each pull at the bottom must add a page and hide the loading footer. The end marker
        // stays hidden while goods remain.
        while (hot.getCount() < total) {
            int before = hot.getCount();
            pullAtBottom(scroll);
            waitFor("the next hot page", () -> hot.getCount() > before && load.getVisibility() == View.GONE);
            assertEquals(View.GONE, end.getVisibility());
        }
        // With every good shown, one more pull gets an empty page, which reveals the end marker
        // and hides the loader.
        pullAtBottom(scroll);
        waitFor("the end of the hot list", () -> end.getVisibility() == View.VISIBLE && load.getVisibility() == View.GONE);
        // A drag at the bottom after the end is reached must not bring the loading footer back,
        // and it must not add goods.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getHeight());
        touch(scroll, MotionEvent.ACTION_MOVE);
        StartApp.settle(300);
        assertEquals("no footer once the end is reached", View.GONE, load.getVisibility());
        assertEquals(total, hot.getCount());
    }

    @Test
    public void homeShortcutsOpenGuideNoticesMoneyGuideSearchAndMoreThemes() throws Exception {
        FragmentActivity main = mainScreen();
        click(main, R.id.newplayer);
        Activity guide = follow(main, NewPlayerActivity.class);
        // The guide picture is a view background rather than an ImageView drawable, so assertDrawn
        // is given getBackground directly.
        assertDrawn(advert(2).getString("url"), () -> guide.findViewById(R.id.imge).getBackground());

        click(main, R.id.message);
        Activity notices = follow(main, NoticeMessage.class);
        // Notices are strategy type 1. Tapping the second row must open a detail screen showing
        // its title, dateStr and content.
        JSONArray data = data("strategy/getStrategy", "type", 1);
        waitForCells(notices.findViewById(R.id.list), R.id.title, data, "title");
        tapCell(notices.findViewById(R.id.list), 1);
        Activity detail = follow(notices, NoticeMessageDetaile.class);
        JSONObject notice = data.getJSONObject(1);
        assertEquals(notice.getString("title"), text(detail, R.id.titleA));
        assertEquals(notice.getString("dateStr"), text(detail, R.id.time));
        assertEquals(notice.getString("content"), text(detail, R.id.contenta));

        // The money guide lists strategy type 2 in the same row layout.
        click(main, R.id.moneymethod);
        waitForCells(follow(main, MoneyMethodActivity.class).findViewById(R.id.list), R.id.title,
                data("strategy/getStrategy", "type", 2), "title");

        // more3 and more2 both open the theme overview. Only the screen opened by more2 is
        // inspected.
        click(main, R.id.more3);
        follow(main, GridMoreActivity.class);
        click(main, R.id.more2);
        Activity more = follow(main, GridMoreActivity.class);
        // Each row is {header view, grid, advert type, theme modleType}. For example, part3 shows
        // advert 13, and grid3 lists page 1 of modleType 7.
        int[][] themes = {{R.id.part1, R.id.grid1, 11, 4}, {R.id.part2, R.id.grid2, 12, 6}, {R.id.part3, R.id.grid3, 13, 7},
                {R.id.part4, R.id.grid4, 15, 9}, {R.id.part5, R.id.grid5, 16, 10}, {R.id.part6, R.id.grid6, 17, 11}};
        for (int[] t : themes) {
            assertShows(advert(t[2]).getString("url"), more.findViewById(t[0]));
            AdapterView<?> grid = more.findViewById(t[1]);
            int n = data("goods/getZTYP", "modleType", t[3], "page", 1).length();
            // Each theme grid must hold exactly the goods of that theme's first page.
            waitFor("theme " + t[3], () -> grid.getCount() == n);
        }
        click(more, R.id.part3);
        // part3's theme is modleType 7, so the theme list it opens must get "shop" 7.
        assertEquals(7, follow(more, ShopListActivity.class).getIntent().getIntExtra("shop", -1));
    }

    @Test
    public void vipPageShowsItsAdvertAndItsWeChatPaymentIsAnsweredUnpaid() throws Exception {
        // A fresh user is signed in, so the pay button is usable, unlike the VIP's in the next
        // test.
        FragmentActivity main = signIn(newUser(), "123456");
        click(main, R.id.vip);
        Activity vip = follow(main, VipActivity.class);
        // Advert type 14 must appear on both the VIP screen and the payment screen.
        String picture = advert(14).getString("url");
        assertShows(picture, vip.findViewById(R.id.imgtop));
        click(vip, R.id.pay);
        Activity pay = follow(vip, VipPayActivity.class);
        assertShows(picture, pay.findViewById(R.id.img));
        // Clears the last recorded request so the check below sees only the request made by this
        // tap.
        WXAPIFactory.lastReq = null;
        click(pay, R.id.pay);
        // The payment is answered with the "支付失败" toast, yet the request that was sent must carry
        // a non-empty prepayId.
        waitFor("the payment's answer", () -> "支付失败".equals(toast()));
        assertTrue(((PayReq) WXAPIFactory.lastReq).prepayId.length() > 0);
    }

    @Test
    public void vipPayButtonAsksToLogInWhenLoggedOutAndIsGreyForAVip() throws Exception {
        // No one is signed in here, so tapping pay must lead to the login screen.
        FragmentActivity main = mainScreen();
        click(main, R.id.vip);
        Activity vip = follow(main, VipActivity.class);
        tap(vip.findViewById(R.id.pay));
        follow(vip, LoginActivity.class);

        // For the seed VIP the pay button has a grey background, and tapping it starts no screen.
        main = signIn(VIP, "123456");
        click(main, R.id.vip);
        vip = follow(main, VipActivity.class);
        View pay = vip.findViewById(R.id.pay);
        assertEquals(R.color.gray, shadowOf(pay.getBackground()).getCreatedFromResId());
        tap(pay);
        assertNull(shadowOf(vip).getNextStartedActivity());
    }

    @Test
    public void searchShowsRecommendationsThenTheGoodsNamedLikeTheEnteredText() throws Exception {
        Activity search = openSearch();
        AdapterView<?> grid = search.findViewById(R.id.gridView);
        // The search screen first shows page 1 of the recommendations, with no modleType.
        waitForGoods(grid, data("goods/getYPTJ", "page", 1));
        // a search entered while the next recommendations are on their way gets none of them
        tap(search.findViewById(R.id.content));
        pullAtBottom(search.findViewById(R.id.scroll));
        Thread.sleep(1500);
        type(search, R.id.content, "纯棉");
        // Only the key-up of Enter is sent here, unlike search(), which sends down and up.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        JSONArray found = waitForGoods(grid, data("goods/findGoodByGoodsName", "name", "纯棉", "type", 0, "page", 1));
        // After the results arrive, a further 1.5 s of settling gives a late recommendations page
        // time to land. The count must still equal the search results alone.
        StartApp.settle(1500);
        assertEquals(found.length(), grid.getCount());
        tapCell(grid, 1);
        assertEquals(found.getJSONObject(1).getInt("id"), goodOpened(search));
    }

    @Test
    public void searchPagesToTheEndRefusesEmptyTextAndShowsNoDataWhenNothingMatches() throws Exception {
        Activity search = openSearch();
        AdapterView<?> grid = search.findViewById(R.id.gridView);
        View end = search.findViewById(R.id.reachbottom);
        // The test pages through the whole recommendation list. countAll gives the total to stop
        // at.
        int total = countAll("goods/getYPTJ");
        waitFor("the first recommendations", () -> grid.getCount() == 6);
        while (grid.getCount() < total) {
            int before = grid.getCount();
            ScrollView scroll = search.findViewById(R.id.scroll);
            pullAtBottom(scroll);
            // a second release at the bottom before the page arrives loads it no second time
            scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getHeight());
            touch(scroll, MotionEvent.ACTION_MOVE);
            touch(scroll, MotionEvent.ACTION_UP);
            waitFor("the next recommendations", () -> grid.getCount() > before);
        }
        // The end marker stays hidden until a pull gets an empty page.
        assertEquals(View.GONE, end.getVisibility());
        pullAtBottom(search.findViewById(R.id.scroll));
        waitFor("the end of the recommendations", () -> end.getVisibility() == View.VISIBLE);
        assertEquals(total, grid.getCount());

        // Empty text is refused with a toast and leaves the listed goods untouched.
        search(search, "");
        assertEquals("搜索物品不能为空", toast());
        assertEquals(total, grid.getCount());

        // A name with no match shows the no-data view with the huan view and without the refresh
        // view.
        search(search, "没有这种东西");
        waitFor("no data", () -> search.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, search.findViewById(R.id.huan).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.refresh).getVisibility());
    }

    @Test
    public void themeListShowsItsAdvertAndItsGoodsUntilAnEmptyPage() throws Exception {
        FragmentActivity main = mainScreen();
        click(main, R.id.moreimg);
        Activity list = follow(main, ShopListActivity.class);
        // moreimg opens theme 1, whose screen shows advert 8's picture and content as its header.
        assertEquals("主题优品", text(list, R.id.top_title));
        JSONObject ad = advert(8);
        assertShows(ad.getString("url"), list.findViewById(R.id.foodtopimg));
        assertEquals(ad.getString("content"), text(list, R.id.introduce));
        AdapterView<?> grid = list.findViewById(R.id.gridView);
        JSONArray goods = waitForGoods(grid, data("goods/getZTYP", "modleType", 1, "page", 1));
        int last = goods.length() - 1;
        // Page 2 of this theme is empty at the backend, so a single pull reaches the end.
        assertEquals(0, data("goods/getZTYP", "modleType", 1, "page", 2).length());
        pullAtBottom(list.findViewById(R.id.scroll));
        waitFor("the end of the theme", () -> list.findViewById(R.id.reachbottom).getVisibility() == View.VISIBLE
                && list.findViewById(R.id.load).getVisibility() == View.GONE);
        // Reaching the end adds no goods.
        assertEquals(goods.length(), grid.getCount());
        tapCell(grid, last);
        assertEquals(goods.getJSONObject(last).getInt("id"), goodOpened(list));
    }

    @Test
    @Config(shadows = Geocoding.class)
    public void categoryTabListsKindsLoadsSubKindsTogglesNearbyAndLocates() throws Exception {
        View tab = categoryTab(mainScreen());
        JSONArray kinds = data("goods/getGoodsType", "key", "GOODS_TYPE");
        AdapterView<?> list = tab.findViewById(R.id.listview);
        // Kind 0 is checked as the default selection. Kind 2 is then tapped to move the selection.
        for (int kind : new int[]{0, 2}) {
            if (kind > 0) {
                tapCell(list, kind);
            }
            waitForCells(list, R.id.item_kinds_name, kinds, "cname");
            for (int i = 0; i < kinds.length(); i++) {
                // Only the selected row's underline is visible. The others are INVISIBLE, not
                // GONE.
                assertEquals("row " + i, i == kind ? View.VISIBLE : View.INVISIBLE,
                        list.getChildAt(i).findViewById(R.id.item_kinds_line).getVisibility());
            }
            // The sub-kind grid is queried with the selected kind's "val".
            waitForSubKinds(tab.findViewById(R.id.gridView), kinds.getJSONObject(kind).getString("val"));
        }
        // The location bar stays hidden until the nearby mode is chosen.
        assertEquals(View.GONE, tab.findViewById(R.id.map).getVisibility());
        click(tab, R.id.near_product);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.map).getVisibility());
        TextView address = tab.findViewById(R.id.addres);
        // No last known position is set yet, so the label shows "定位出错" and Utils.MyPos stays
        // empty.
        waitFor("the location's answer", () -> address.getVisibility() == View.VISIBLE);
        assertEquals("定位出错", address.getText().toString());
        assertEquals("", Utils.MyPos);
        // With a position set, getaddress resolves it through the Geocoding shadow. Both the label
        // and Utils.MyPos then hold ADDRESS.
        placeUser();
        click(tab, R.id.getaddress);
        waitFor("the address", () -> ADDRESS.equals(address.getText().toString()));
        assertEquals(ADDRESS, Utils.MyPos);
        // Going back to the mall mode hides the location bar again.
        click(tab, R.id.mall_product);
        assertEquals(View.GONE, tab.findViewById(R.id.map).getVisibility());
    }

    @Test
    public void categorySearchBoxSavesTheSearchShowsItOnOpenSearchesATappedEntryAndClears() throws Exception {
        FragmentActivity main = mainScreen();
        Activity search = openCategorySearch(main);
        // The category search is the ProductKindsListActivity screen. Its history box is hidden
        // before anything is searched.
        assertEquals(Collections.emptyList(), history(search));
        search(search, "纯棉");
        JSONArray found = data("goods/findGoodByGoodsName", "name", "纯棉", "page", 1);
        waitForGoods(search.findViewById(R.id.gridView), found);

        // Reopening the screen shows the saved search.
        search = openCategorySearch(main);
        assertEquals(Arrays.asList("纯棉"), history(search));
        // Tapping a history entry hides the history box, puts the entry's text in the box and
        // lists its goods.
        tapCell(search.findViewById(R.id.record), 0);
        assertEquals(Collections.emptyList(), history(search));
        assertEquals("纯棉", text(search, R.id.content));
        waitForGoods(search.findViewById(R.id.gridView), found);

        search = openCategorySearch(main);
        // Clearing empties the history both now and after reopening.
        click(search, R.id.clearsearch);
        assertEquals(Collections.emptyList(), history(search));
        assertEquals(Collections.emptyList(), history(openCategorySearch(main)));
    }

    @Test
    public void searchHistoryRefusesEmptyTextKeepsNoRepeatsAndOnlyTheFiveNewest() throws Exception {
        FragmentActivity main = mainScreen();
        Activity search = openCategorySearch(main);
        // The empty search is refused and saves nothing.
        search(search, "");
        assertEquals("搜索物品不能为空", toast());
        // Seven searches are entered and the list is shown newest first. The repeated entry keeps
        // its first place instead of moving up: after 苹果, 耳机, 锅 the repeat of 耳机 changes nothing,
        // and 棉, 坚果, 饼干 push the oldest entry, 苹果, out of the five.
        for (String name : new String[]{"苹果", "耳机", "锅", "耳机", "棉", "坚果", "饼干"}) {
            search(search, name);
        }
        assertEquals(Arrays.asList("饼干", "坚果", "棉", "锅", "耳机"), history(openCategorySearch(main)));
    }

    @Test
    @Config(shadows = Geocoding.class)
    public void subKindCellListsItsGoodsOrThoseNearTheUserAndEnterFiltersThemByName() throws Exception {
        // Sets the position before the screens open, so the nearby mode below can resolve ADDRESS.
        placeUser();
        FragmentActivity main = mainScreen();
        View tab = categoryTab(main);
        JSONArray kinds = data("goods/getGoodsType", "key", "GOODS_TYPE");
        AdapterView<?> grid = tab.findViewById(R.id.gridView);
        // kind is the id of the first sub-kind of the first main kind. Tapping its cell must list
        // that sub-kind's goods.
        int kind = waitForSubKinds(grid, kinds.getJSONObject(0).getString("val")).getJSONObject(0).getInt("id");
        tapCell(grid, 0);
        Activity goods = follow(main, ProductKindsListActivity.class);
        waitForGoods(goods.findViewById(R.id.gridView), data("goods/getSecendType", "typeId", kind, "page", 1));
        search(goods, "T恤"); // 女士T恤 is listed after 纯棉圆领女士T恤, whose name holds its name
        // Enter filters the same sub-kind by name through the query's "name" key.
        waitForGoods(goods.findViewById(R.id.gridView), data("goods/getSecendType", "typeId", kind, "name", "T恤", "page", 1));

        // A second main kind is selected. In nearby mode its first sub-kind's cell must list only
        // the goods whose area is ADDRESS, which are fewer than the whole sub-kind.
        tapCell(tab.findViewById(R.id.listview), 1);
        kind = waitForSubKinds(grid, kinds.getJSONObject(1).getString("val")).getJSONObject(0).getInt("id");
        click(tab, R.id.near_product);
        waitFor("the address", () -> ADDRESS.equals(Utils.MyPos));
        tapCell(grid, 0);
        goods = follow(main, ProductKindsListActivity.class);
        JSONArray near = waitForGoods(goods.findViewById(R.id.gridView),
                data("goods/getFujinGoods", "area", ADDRESS, "typeId", kind, "page", 1));
        assertTrue(near.length() < data("goods/getSecendType", "typeId", kind, "page", 1).length());
    }

    @Test
    public void nearbyListingWithoutAPositionListsTheWholeKindAndPagingEndsWithNoMore() throws Exception {
        // No position is ever set here, so Utils.MyPos stays empty even in nearby mode.
        FragmentActivity main = mainScreen();
        View tab = categoryTab(main);
        AdapterView<?> grid = tab.findViewById(R.id.gridView);
        int kind = waitForSubKinds(grid, data("goods/getGoodsType", "key", "GOODS_TYPE")
                .getJSONObject(0).getString("val")).getJSONObject(0).getInt("id");
        click(tab, R.id.near_product);
        waitFor("the location's answer", () -> tab.findViewById(R.id.addres).getVisibility() == View.VISIBLE);
        assertEquals("", Utils.MyPos);
        tapCell(grid, 0);
        Activity goods = follow(main, ProductKindsListActivity.class);
        AdapterView<?> list = goods.findViewById(R.id.gridView);
        // Without a position, the nearby listing shows the whole sub-kind (getSecendType), not the
        // nearby query.
        int n = waitForGoods(list, data("goods/getSecendType", "typeId", kind, "page", 1)).length();
        // Page 2 is empty, so one pull must show nomore, hide the loader and add no goods.
        assertEquals(0, data("goods/getSecendType", "typeId", kind, "page", 2).length());
        assertEquals(View.GONE, goods.findViewById(R.id.nomore).getVisibility());
        pullAtBottom(goods.findViewById(R.id.scroll));
        waitFor("no more", () -> goods.findViewById(R.id.nomore).getVisibility() == View.VISIBLE
                && goods.findViewById(R.id.load).getVisibility() == View.GONE);
        assertEquals(n, list.getCount());
    }

    // ---- helpers ----

    /** Every address look-up finds ADDRESS (Robolectric's own Geocoder shadow answers per instance only). */
    @Implements(Geocoder.class)
    public static class Geocoding {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setAddressLine(0, ADDRESS);
            return Collections.singletonList(address);
        }
    }

    /** Gives the device a last known position. */
    private static void placeUser() {
        // The coordinates only need to exist, because the Geocoding shadow ignores them. The fix
        // is stamped with the current time so it reads as recent.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(113.95);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private static Activity openSearch() throws Exception {
        FragmentActivity main = mainScreen();
        // The more1 shortcut on the home tab opens the search screen.
        click(main, R.id.more1);
        return follow(main, SearchActivity.class);
    }

    /** Opens the category tab; returns its view (the home tab, first, has views of the same ids). */
    private static View categoryTab(FragmentActivity main) throws Exception {
        // The lookup goes through the FenleiFragment's own view because main.findViewById would
        // find the home tab's same-id views first.
        click(main, R.id.fenlei);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FenleiFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no category tab");
    }

    private static Activity openCategorySearch(FragmentActivity main) throws Exception {
        // Clicks the content box of the category tab, not the home tab. That click opens
        // ProductKindsListActivity as the category search.
        click(categoryTab(main), R.id.content);
        return follow(main, ProductKindsListActivity.class);
    }

    /** The search history the screen shows (none when its box is hidden). */
    private static List<String> history(Activity screen) {
        // A hidden history box counts as an empty history, whatever cells its list still holds.
        return screen.findViewById(R.id.recordparent).getVisibility() != View.VISIBLE ? Collections.<String>emptyList()
                : cells(screen.findViewById(R.id.record), R.id.item_record_name);
    }

    /**
     * performClick runs only the click listener, with no touch events. The 300 ms settle lets
     * posted work and started screens happen.
     */
    private static void click(View parent, int id) throws Exception {
        parent.findViewById(id).performClick();
        StartApp.settle(300);
    }

    private static JSONArray data(String path, Object... keysAndValues) throws Exception {
        // Goods and strategy lists sit under record.data in every answer read here.
        return api(path, keysAndValues).getJSONObject("record").getJSONArray("data");
    }

    private static JSONObject advert(int type) throws Exception {
        // Asks for one advert of the given type and returns its first image entry, which has url
        // and content.
        return api("adert/getAdert", "type", type, "num", 1).getJSONObject("record").getJSONArray("imageList").getJSONObject(0);
    }

    /** How many goods all the pages of a goods list hold, at the backend. */
    private static int countAll(String path, Object... keysAndValues) throws Exception {
        // Arrays.copyOf adds two null slots, which are filled with "page" and the page number. For
        // example, ("modleType", 5) becomes ("modleType", 5, "page", 1), then page 2, and so on.
        // Counting stops at the first empty page.
        Object[] q = Arrays.copyOf(keysAndValues, keysAndValues.length + 2);
        q[q.length - 2] = "page";
        int n = 0;
        for (int page = 1; ; page++) {
            q[q.length - 1] = page;
            int got = data(path, q).length();
            if (got == 0) {
                return n;
            }
            n += got;
        }
    }

    /** The texts of one view of each cell the list shows. */
    private static List<String> cells(AdapterView<?> list, int textId) {
        List<String> texts = new ArrayList<>();
        // Reads only the laid-out children, not the adapter's count, so callers also compare
        // getCount.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** Waits for the list to show exactly these items, their key in the cells' text view. */
    private static void waitForCells(AdapterView<?> list, int textId, JSONArray items, String key) throws Exception {
        List<String> want = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            want.add(items.getJSONObject(i).getString(key));
        }
        // The texts must match in order and in number, and the adapter's count must equal the
        // list's size. A partly laid-out list does not pass.
        waitFor("cells " + want, () -> list.getCount() == want.size() && want.equals(cells(list, textId)));
    }

    /** Waits for a goods grid to show exactly these goods (name, price, picture) and returns them. */
    private static JSONArray waitForGoods(AdapterView<?> grid, JSONArray goods) throws Exception {
        // Goods match by "name". Prices are shown as the backend's price string after a "¥" sign.
        // Only the first good's picture is compared.
        waitForCells(grid, R.id.item_hot_intro, goods, "name");
        for (int i = 0; i < goods.length(); i++) {
            assertEquals("¥" + goods.getJSONObject(i).getString("price"), cells(grid, R.id.item_hot_money).get(i));
        }
        assertShows(goods.getJSONObject(0).getString("url"), grid.getChildAt(0).findViewById(R.id.item_hot_img));
        return goods;
    }

    /** Waits for the category grid to show the sub-kinds (name, icon) of the main kind, and returns them. */
    private static JSONArray waitForSubKinds(AdapterView<?> grid, String kind) throws Exception {
        // Sub-kinds are fetched with the main kind's val as "key". The first one's icon is
        // compared.
        JSONArray subKinds = data("goods/getFirstType", "key", kind);
        waitForCells(grid, R.id.item_grid_name, subKinds, "name");
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertShows(subKinds.getJSONObject(0).getString("url"), grid.getChildAt(0).findViewById(R.id.item_grid_icon));
        return subKinds;
    }

    /** The good id the detail screen that the screen opens was given. */
    private static int goodOpened(Activity screen) throws Exception {
        // Returns -1 when the detail screen got no "goodid" extra.
        return follow(screen, ShopDetailActivity.class).getIntent().getIntExtra("goodid", -1);
    }

    private static void assertShows(String url, View view) throws Exception {
        // The view must be an ImageView. The check reads the drawable again on each poll, so a
        // picture that loads late still passes.
        assertDrawn(url, () -> ((ImageView) view).getDrawable());
    }

    /** Waits until the drawable is the picture served at the url (its colour, to RGB_565's precision). */
    private static void assertDrawn(String url, Callable<Drawable> drawable) throws Exception {
        int want;
        // Only the served picture's top-left pixel is read and compared.
        try (InputStream in = new URL(url).openStream()) {
            want = BitmapFactory.decodeStream(in).getPixel(0, 0);
        }
        // The mask 0xf8fcf8 keeps the top 5 red, 6 green and 5 blue bits and drops alpha. For
        // example, 0xFF123456 masks to 0x103450, so a picture decoded as RGB_565 still matches.
        waitFor("image " + url, () -> drawable.call() instanceof BitmapDrawable
                && (((BitmapDrawable) drawable.call()).getBitmap().getPixel(0, 0) & 0xf8fcf8) == (want & 0xf8fcf8));
    }

    /** Robolectric draws no frames; this draws one, so what ends in a draw pass (a pager's smooth scroll) ends. */
    private static void frame(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws when the decor view has a zero width or height, so the
        // activity must be laid out first.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.RGB_565)));
    }

    /** Taps the search box, types the text and presses Enter (down and up, what the keyboard sends). */
    private static void search(Activity screen, String text) throws Exception {
        // Taps the box before typing and sends Enter down then up. The 300 ms settle lets the
        // search request start.
        tap(screen.findViewById(R.id.content));
        type(screen, R.id.content, text);
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        StartApp.settle(300);
    }

    /** A finger tap on the view: down and up. */
    private static void tap(View view) throws Exception {
        // Sends real touch events through dispatchTouchEvent, unlike click, so touch listeners and
        // pressed-state handling run.
        touch(view, MotionEvent.ACTION_DOWN);
        touch(view, MotionEvent.ACTION_UP);
        StartApp.settle(300);
    }

    /** Taps a cell as a finger does: the cell's own click listener if it has one, else the grid's item click. */
    private static void tapCell(AdapterView<?> grid, int position) throws Exception {
        // Children are indexed from the first visible position. For example, position 5 with first
        // visible 2 is child 3, and a cell that is not laid out gives null.
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        // A cell with its own click listener takes the tap, as it would under a finger. Otherwise
        // the grid's item click runs with the adapter's id.
        if (cell.hasOnClickListeners()) {
            cell.performClick();
        } else {
            grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
        }
        StartApp.settle(300);
    }

    /** Scrolls to the bottom and drags there, then lifts the finger: the scroll view's own touch handling. */
    private static void pullAtBottom(ScrollView scroll) throws Exception {
        // Scrolling to content height minus viewport height puts the view at its lowest offset.
        // The move and the up are then sent there, with a 200 ms settle between them.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getHeight());
        touch(scroll, MotionEvent.ACTION_MOVE);
        StartApp.settle(200);
        touch(scroll, MotionEvent.ACTION_UP);
    }

    private static void touch(View view, int action) {
        // Down time and event time are both now, and the touch sits at the view's centre with no
        // meta state. The event is recycled once it has been dispatched.
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }
}
