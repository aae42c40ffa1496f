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
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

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

/** Issue 6: home tab, its shortcuts, search, theme lists, category tab. */
public class HomeJobsTest extends JobTest {

    /** Seed user of this class (stubs/server/shop-data.txt): status 2, a VIP. */
    private static final String VIP = "13700000600";

    @Test
    public void homeBannersCycleWithTheirDotsAndOpenTheTappedAdvertsGood() throws Exception {
        JSONArray ads = api("adert/getAdert", "type", 1, "num", 3).getJSONObject("record").getJSONArray("imageList");
        final FragmentActivity main = mainScreen();
        final ViewPager pager = (ViewPager) main.findViewById(R.id.vp);
        int[] images = {R.id.image1, R.id.image2, R.id.image3};
        int[] dots = {R.id.v1, R.id.v2, R.id.v3};
        for (int page = 1; page <= 4; page++) {
            final int p = page;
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
        pager.findViewById(R.id.image2).performClick();
        Activity detail = follow(main, ShopDetailActivity.class);
        assertEquals(ads.getJSONObject(1).getInt("goodId"), detail.getIntent().getIntExtra("goodid", -1));
    }

    @Test
    public void homeAdImagesShowTheirAdvertAndOpenTheirThemeList() throws Exception {
        FragmentActivity main = mainScreen();
        int[] views = {R.id.moreimg, R.id.moreimg1, R.id.moreimg3};
        for (int i = 0; i < 3; i++) {
            assertShows(advert(8 + i).getString("url"), main.findViewById(views[i]));
            click(main, views[i]);
            Activity list = follow(main, ShopListActivity.class);
            assertEquals(i + 1, list.getIntent().getIntExtra("shop", -1));
        }
    }

    @Test
    public void homeGridsAndHotListShowGoodsAndOpenTheTappedGood() throws Exception {
        FragmentActivity main = mainScreen();
        Object[][] grids = {{R.id.gridView, "goods/getYPTJ", 0}, {R.id.themegridView, "goods/getZTYP", 1},
                {R.id.themegridView1, "goods/getZTYP", 2}, {R.id.themegridView3, "goods/getZTYP", 3}};
        for (Object[] g : grids) {
            JSONArray goods = api((String) g[1], "modleType", g[2], "page", 1).getJSONObject("record").getJSONArray("data");
            final AdapterView<?> grid = (AdapterView<?>) main.findViewById((Integer) g[0]);
            final int n = Math.min(6, goods.length());
            waitFor(g[1] + " " + g[2] + " in its grid", () -> grid.getCount() == n && grid.getChildCount() == n);
            int last = n - 1;
            assertShows(goods.getJSONObject(last).getString("url"), grid.getChildAt(last).findViewById(R.id.item_main_image_img));
            tapCell(grid, last);
            Activity detail = follow(main, ShopDetailActivity.class);
            assertEquals(goods.getJSONObject(last).getInt("id"), detail.getIntent().getIntExtra("goodid", -1));
        }
        JSONArray hot = api("goods/getZRYP", "modleType", 5, "page", 1).getJSONObject("record").getJSONArray("data");
        final AdapterView<?> hotList = (AdapterView<?>) main.findViewById(R.id.hotshop);
        waitFor("the hot list", () -> hotList.getChildCount() == 6);
        View cell = hotList.getChildAt(5);
        JSONObject good = hot.getJSONObject(5);
        assertEquals(good.getString("name"), ((TextView) cell.findViewById(R.id.item_hot_intro)).getText().toString());
        assertEquals("¥" + good.getString("price"), ((TextView) cell.findViewById(R.id.item_hot_money)).getText().toString());
        assertShows(good.getString("url"), cell.findViewById(R.id.item_hot_img));
        tapCell(hotList, 5);
        Activity detail = follow(main, ShopDetailActivity.class);
        assertEquals(good.getInt("id"), detail.getIntent().getIntExtra("goodid", -1));
    }

    @Test
    public void hotListLoadsTheNextPageAtTheBottomUntilAnEmptyPageEndsIt() throws Exception {
        FragmentActivity main = mainScreen();
        int total = countAll("goods/getZRYP", "modleType", 5);
        final AdapterView<?> hotList = (AdapterView<?>) main.findViewById(R.id.hotshop);
        final ScrollView scroll = (ScrollView) main.findViewById(R.id.scroll);
        final View load = main.findViewById(R.id.load);
        final View end = main.findViewById(R.id.reachbottom);
        waitFor("the first hot page", () -> hotList.getCount() == 6);
        int shown = 6;
        while (shown < total) {
            pullAtBottom(scroll);
            final int before = shown;
            waitFor("the next hot page", () -> hotList.getCount() > before && load.getVisibility() == View.GONE);
            shown = hotList.getCount();
            assertEquals(View.GONE, end.getVisibility());
        }
        assertEquals(total, shown);
        pullAtBottom(scroll);
        waitFor("the end of the hot list", () -> end.getVisibility() == View.VISIBLE && load.getVisibility() == View.GONE);
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getHeight());
        touch(scroll, MotionEvent.ACTION_MOVE);
        StartApp.settle(500);
        assertEquals("no footer once the end is reached", View.GONE, load.getVisibility());
        assertEquals(total, hotList.getCount());
    }

    @Test
    public void homeShortcutsOpenGuideNoticesMoneyGuideSearchAndMoreThemes() throws Exception {
        FragmentActivity main = mainScreen();
        click(main, R.id.newplayer);
        final Activity guide = follow(main, NewPlayerActivity.class);
        assertDrawn(advert(2).getString("url"), () -> guide.findViewById(R.id.imge).getBackground());
        assertEquals(View.GONE, guide.findViewById(R.id.loadlinear).getVisibility());

        click(main, R.id.message);
        Activity notices = follow(main, NoticeMessage.class);
        JSONObject notice = assertRows(notices, 1).getJSONObject(1);
        tapCell((AdapterView<?>) notices.findViewById(R.id.list), 1);
        Activity detail = follow(notices, NoticeMessageDetaile.class);
        assertEquals(notice.getString("title"), text(detail, R.id.titleA));
        assertEquals(notice.getString("dateStr"), text(detail, R.id.time));
        assertEquals(notice.getString("content"), text(detail, R.id.contenta));

        click(main, R.id.moneymethod);
        assertRows(follow(main, MoneyMethodActivity.class), 2);

        click(main, R.id.more1);
        follow(main, SearchActivity.class);

        click(main, R.id.more3);
        follow(main, GridMoreActivity.class);
        click(main, R.id.more2);
        Activity more = follow(main, GridMoreActivity.class);
        int[] banners = {R.id.part1, R.id.part2, R.id.part3, R.id.part4, R.id.part5, R.id.part6};
        int[] grids = {R.id.grid1, R.id.grid2, R.id.grid3, R.id.grid4, R.id.grid5, R.id.grid6};
        int[] types = {4, 6, 7, 9, 10, 11};
        int[] adverts = {11, 12, 13, 15, 16, 17};
        for (int i = 0; i < 6; i++) {
            assertShows(advert(adverts[i]).getString("url"), more.findViewById(banners[i]));
            final AdapterView<?> grid = (AdapterView<?>) more.findViewById(grids[i]);
            final int n = api("goods/getZTYP", "modleType", types[i], "page", 1).getJSONObject("record").getJSONArray("data").length();
            waitFor("theme " + types[i], () -> grid.getCount() == n);
        }
        click(more, R.id.part3);
        assertEquals(7, follow(more, ShopListActivity.class).getIntent().getIntExtra("shop", -1));
    }

    @Test
    public void vipPageShowsItsAdvertAndItsWeChatPaymentIsAnsweredUnpaid() throws Exception {
        FragmentActivity main = signIn(newUser(), "123456");
        click(main, R.id.vip);
        Activity vip = follow(main, VipActivity.class);
        String picture = advert(14).getString("url");
        assertShows(picture, vip.findViewById(R.id.imgtop));
        click(vip, R.id.pay);
        Activity pay = follow(vip, VipPayActivity.class);
        assertShows(picture, pay.findViewById(R.id.img));
        WXAPIFactory.lastReq = null;
        click(pay, R.id.pay);
        waitFor("the payment's answer", () -> "支付失败".equals(toast()));
        assertTrue(WXAPIFactory.lastReq instanceof PayReq);
        assertTrue(((PayReq) WXAPIFactory.lastReq).prepayId.length() > 0);
    }

    @Test
    public void vipPayButtonAsksToLogInWhenLoggedOutAndIsGreyForAVip() throws Exception {
        FragmentActivity main = mainScreen();
        click(main, R.id.vip);
        Activity vip = follow(main, VipActivity.class);
        tap(vip.findViewById(R.id.pay));
        follow(vip, LoginActivity.class);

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
        FragmentActivity main = mainScreen();
        click(main, R.id.more1);
        Activity search = follow(main, SearchActivity.class);
        AdapterView<?> grid = (AdapterView<?>) search.findViewById(R.id.gridView);
        waitForGoods(grid, api("goods/getYPTJ", "page", 1));
        search(search, "纯棉");
        JSONArray found = waitForGoods(grid, api("goods/findGoodByGoodsName", "name", "纯棉", "type", 0, "page", 1));
        tapCell(grid, 1);
        assertEquals(found.getJSONObject(1).getInt("id"),
                follow(search, ShopDetailActivity.class).getIntent().getIntExtra("goodid", -1));
    }

    @Test
    public void searchPagesToTheEndRefusesEmptyTextAndShowsNoDataWhenNothingMatches() throws Exception {
        FragmentActivity main = mainScreen();
        click(main, R.id.more1);
        final Activity search = follow(main, SearchActivity.class);
        final AdapterView<?> grid = (AdapterView<?>) search.findViewById(R.id.gridView);
        final int total = countAll("goods/getYPTJ");
        waitFor("the first recommendations", () -> grid.getCount() == 6);
        while (grid.getCount() < total) {
            final int before = grid.getCount();
            pullAtBottom((ScrollView) search.findViewById(R.id.scroll));
            waitFor("the next recommendations", () -> grid.getCount() > before);
        }
        assertEquals(View.GONE, search.findViewById(R.id.reachbottom).getVisibility());
        pullAtBottom((ScrollView) search.findViewById(R.id.scroll));
        waitFor("the end of the recommendations", () -> search.findViewById(R.id.reachbottom).getVisibility() == View.VISIBLE);
        assertEquals(total, grid.getCount());

        search(search, "");
        assertEquals("搜索物品不能为空", toast());
        assertEquals(total, grid.getCount());

        search(search, "没有这种东西");
        waitFor("no data", () -> search.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, search.findViewById(R.id.huan).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.refresh).getVisibility());
    }

    @Test
    public void themeListShowsItsAdvertAndItsGoodsUntilAnEmptyPage() throws Exception {
        FragmentActivity main = mainScreen();
        click(main, R.id.moreimg);
        final Activity list = follow(main, ShopListActivity.class);
        assertEquals("主题优品", text(list, R.id.top_title));
        JSONObject ad = advert(8);
        assertShows(ad.getString("url"), list.findViewById(R.id.foodtopimg));
        assertEquals(ad.getString("content"), text(list, R.id.introduce));
        AdapterView<?> grid = (AdapterView<?>) list.findViewById(R.id.gridView);
        JSONArray goods = waitForGoods(grid, api("goods/getZTYP", "modleType", 1, "page", 1));
        JSONObject good = goods.getJSONObject(goods.length() - 1);
        String fare = good.getString("fare");
        assertEquals(fare.equals("无邮费") ? fare : "邮费¥" + fare,
                ((TextView) grid.getChildAt(goods.length() - 1).findViewById(R.id.item_hot_post)).getText().toString());
        assertEquals(0, api("goods/getZTYP", "modleType", 1, "page", 2).getJSONObject("record").getJSONArray("data").length());
        pullAtBottom((ScrollView) list.findViewById(R.id.scroll));
        waitFor("the end of the theme", () -> list.findViewById(R.id.reachbottom).getVisibility() == View.VISIBLE
                && list.findViewById(R.id.load).getVisibility() == View.GONE);
        assertEquals(goods.length(), grid.getCount());
        tapCell(grid, goods.length() - 1);
        assertEquals(good.getInt("id"), follow(list, ShopDetailActivity.class).getIntent().getIntExtra("goodid", -1));
    }

    @Test
    @Config(shadows = Geocoding.class)
    public void categoryTabListsKindsLoadsSubKindsTogglesNearbyAndShowsTheAddress() throws Exception {
        Geocoding.line = "广东省深圳市南山区科技园路1号";
        placeUser();
        final FragmentActivity main = mainScreen();
        click(main, R.id.fenlei);
        JSONArray kinds = api("goods/getGoodsType", "key", "GOODS_TYPE").getJSONObject("record").getJSONArray("data");
        final AdapterView<?> list = (AdapterView<?>) main.findViewById(R.id.listview);
        AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.gridView);
        assertKinds(list, kinds, 0);
        waitForSubKinds(grid, kinds.getJSONObject(0).getString("val"));
        tapCell(list, 2);
        assertKinds(list, kinds, 2);
        waitForSubKinds(grid, kinds.getJSONObject(2).getString("val"));

        final TextView address = (TextView) main.findViewById(R.id.addres);
        waitFor("the address", () -> address.getVisibility() == View.VISIBLE);
        assertEquals(Geocoding.line, address.getText().toString());
        assertEquals(Geocoding.line, Utils.MyPos);
        assertEquals(View.GONE, main.findViewById(R.id.map).getVisibility());
        click(main, R.id.near_product);
        assertEquals(View.VISIBLE, main.findViewById(R.id.map).getVisibility());
        click(main, R.id.mall_product);
        assertEquals(View.GONE, main.findViewById(R.id.map).getVisibility());
    }

    @Test
    @Config(shadows = Geocoding.class)
    public void withoutALocationTheCategoryTabSaysLocationErrorAndTheLocateIconRetries() throws Exception {
        Geocoding.line = "广东省深圳市福田区深南大道2号";
        final FragmentActivity main = mainScreen();
        click(main, R.id.fenlei);
        click(main, R.id.near_product);
        final TextView address = (TextView) main.findViewById(R.id.addres);
        waitFor("the location's answer", () -> address.getVisibility() == View.VISIBLE);
        assertEquals("定位出错", address.getText().toString());
        assertEquals("", Utils.MyPos);
        placeUser();
        click(main, R.id.getaddress);
        waitFor("the address", () -> Geocoding.line.equals(address.getText().toString()));
        assertEquals(Geocoding.line, Utils.MyPos);
    }

    @Test
    public void categorySearchBoxSavesTheSearchShowsItOnOpenSearchesATappedEntryAndClears() throws Exception {
        final FragmentActivity main = mainScreen();
        click(main, R.id.fenlei);
        Activity search = openCategorySearch(main);
        assertEquals(View.GONE, search.findViewById(R.id.recordparent).getVisibility());
        search(search, "纯棉");
        JSONObject found = api("goods/findGoodByGoodsName", "name", "纯棉", "page", 1);
        waitForGoods((AdapterView<?>) search.findViewById(R.id.gridView), found);

        search = openCategorySearch(main);
        assertEquals(Arrays.asList("纯棉"), history(search));
        tapCell((AdapterView<?>) search.findViewById(R.id.record), 0);
        assertEquals(View.GONE, search.findViewById(R.id.recordparent).getVisibility());
        assertEquals("纯棉", text(search, R.id.content));
        waitForGoods((AdapterView<?>) search.findViewById(R.id.gridView), found);

        search = openCategorySearch(main);
        click(search, R.id.clearsearch);
        assertEquals(View.GONE, search.findViewById(R.id.recordparent).getVisibility());
        search = openCategorySearch(main);
        assertEquals(View.GONE, search.findViewById(R.id.recordparent).getVisibility());
    }

    @Test
    public void searchHistoryRefusesEmptyTextKeepsNoRepeatsAndOnlyTheFiveNewest() throws Exception {
        final FragmentActivity main = mainScreen();
        click(main, R.id.fenlei);
        Activity search = openCategorySearch(main);
        search(search, "");
        assertEquals("搜索物品不能为空", toast());
        for (String name : new String[]{"苹果", "耳机", "锅", "耳机", "棉", "坚果", "饼干"}) {
            search(search, name);
        }
        assertEquals(Arrays.asList("饼干", "坚果", "棉", "锅", "耳机"), history(openCategorySearch(main)));
    }

    @Test
    @Config(shadows = Geocoding.class)
    public void subKindCellListsItsGoodsOrThoseNearTheUserAndEnterFiltersThemByName() throws Exception {
        Geocoding.line = "广东省深圳市南山区科技园路1号";
        placeUser();
        final FragmentActivity main = mainScreen();
        click(main, R.id.fenlei);
        JSONArray kinds = api("goods/getGoodsType", "key", "GOODS_TYPE").getJSONObject("record").getJSONArray("data");
        AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.gridView);
        JSONObject kind = waitForSubKinds(grid, kinds.getJSONObject(0).getString("val")).getJSONObject(0);
        tapCell(grid, 0);
        Activity goods = follow(main, ProductKindsListActivity.class);
        assertEquals(kind.getString("name"), goods.getIntent().getStringExtra("name"));
        AdapterView<?> list = (AdapterView<?>) goods.findViewById(R.id.gridView);
        waitForGoods(list, api("goods/getSecendType", "typeId", kind.getInt("id"), "page", 1));
        search(goods, "T恤");
        waitForGoods(list, api("goods/getSecendType", "typeId", kind.getInt("id"), "name", "T恤", "page", 1));

        tapCell((AdapterView<?>) main.findViewById(R.id.listview), 1);
        kind = waitForSubKinds(grid, kinds.getJSONObject(1).getString("val")).getJSONObject(0);
        click(main, R.id.near_product);
        waitFor("the address", () -> Geocoding.line.equals(Utils.MyPos));
        tapCell(grid, 0);
        goods = follow(main, ProductKindsListActivity.class);
        assertTrue(goods.getIntent().getBooleanExtra("isnear", false));
        JSONArray near = waitForGoods((AdapterView<?>) goods.findViewById(R.id.gridView),
                api("goods/getFujinGoods", "area", Utils.MyPos, "typeId", kind.getInt("id"), "page", 1));
        assertTrue(near.length() < api("goods/getSecendType", "typeId", kind.getInt("id"), "page", 1)
                .getJSONObject("record").getJSONArray("data").length());
    }

    @Test
    public void nearbyListingWithoutAPositionListsTheWholeKindAndPagingEndsWithNoMore() throws Exception {
        final FragmentActivity main = mainScreen();
        click(main, R.id.fenlei);
        JSONArray kinds = api("goods/getGoodsType", "key", "GOODS_TYPE").getJSONObject("record").getJSONArray("data");
        AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.gridView);
        JSONObject kind = waitForSubKinds(grid, kinds.getJSONObject(0).getString("val")).getJSONObject(0);
        click(main, R.id.near_product);
        waitFor("the location's answer", () -> main.findViewById(R.id.addres).getVisibility() == View.VISIBLE);
        tapCell(grid, 0);
        final Activity goods = follow(main, ProductKindsListActivity.class);
        final AdapterView<?> list = (AdapterView<?>) goods.findViewById(R.id.gridView);
        final int n = waitForGoods(list, api("goods/getSecendType", "typeId", kind.getInt("id"), "page", 1)).length();
        assertEquals(0, api("goods/getSecendType", "typeId", kind.getInt("id"), "page", 2).getJSONObject("record")
                .getJSONArray("data").length());
        assertEquals(View.GONE, goods.findViewById(R.id.nomore).getVisibility());
        pullAtBottom((ScrollView) goods.findViewById(R.id.scroll));
        waitFor("no more", () -> goods.findViewById(R.id.nomore).getVisibility() == View.VISIBLE
                && goods.findViewById(R.id.load).getVisibility() == View.GONE);
        assertEquals(n, list.getCount());
    }

    // ---- helpers ----

    /** Answers every address look-up with {@link #line} (Robolectric's own Geocoder shadow answers per instance). */
    @Implements(Geocoder.class)
    public static class Geocoding {
        static volatile String line;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setAddressLine(0, line);
            return Collections.singletonList(address);
        }
    }

    /** Gives the device a last known position. */
    private static void placeUser() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(113.95);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Waits for the category list to show the main kinds, the given one marked. */
    private static void assertKinds(final AdapterView<?> list, JSONArray kinds, int selected) throws Exception {
        final int n = kinds.length();
        waitFor("the main kinds", () -> list.getChildCount() == n);
        for (int i = 0; i < n; i++) {
            View row = list.getChildAt(i);
            assertEquals(kinds.getJSONObject(i).getString("cname"), ((TextView) row.findViewById(R.id.item_kinds_name)).getText().toString());
            assertEquals("row " + i, i == selected ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.item_kinds_line).getVisibility());
        }
    }

    /** Waits for the category grid to show the sub-kinds of the main kind, and returns them. */
    private static JSONArray waitForSubKinds(final AdapterView<?> grid, String kind) throws Exception {
        final JSONArray subKinds = api("goods/getFirstType", "key", kind).getJSONObject("record").getJSONArray("data");
        waitFor("the sub-kinds of " + kind, () -> {
            if (grid.getVisibility() != View.VISIBLE || grid.getChildCount() != subKinds.length()) {
                return false;
            }
            for (int i = 0; i < subKinds.length(); i++) {
                if (!subKinds.getJSONObject(i).getString("name").equals(
                        ((TextView) grid.getChildAt(i).findViewById(R.id.item_grid_name)).getText().toString())) {
                    return false;
                }
            }
            return true;
        });
        assertShows(subKinds.getJSONObject(0).getString("url"), grid.getChildAt(0).findViewById(R.id.item_grid_icon));
        return subKinds;
    }

    private static Activity openCategorySearch(Activity main) throws Exception {
        click(main, R.id.content);
        return follow(main, ProductKindsListActivity.class);
    }

    /** The search history the screen shows, or an empty list when it shows none. */
    private static List<String> history(Activity screen) {
        List<String> names = new ArrayList<>();
        AdapterView<?> record = (AdapterView<?>) screen.findViewById(R.id.record);
        if (screen.findViewById(R.id.recordparent).getVisibility() == View.VISIBLE) {
            for (int i = 0; i < record.getChildCount(); i++) {
                names.add(((TextView) record.getChildAt(i).findViewById(R.id.item_record_name)).getText().toString());
            }
        }
        return names;
    }

    private static Bitmap frameBuffer;

    /** Robolectric draws no frames; this draws one, so what ends in a draw pass (a pager's smooth scroll) ends. */
    private static void frame(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        if (frameBuffer == null || frameBuffer.getWidth() != decor.getWidth() || frameBuffer.getHeight() != decor.getHeight()) {
            frameBuffer = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        }
        decor.draw(new Canvas(frameBuffer));
    }

    private static JSONObject advert(int type) throws Exception {
        return api("adert/getAdert", "type", type, "num", 1).getJSONObject("record").getJSONArray("imageList").getJSONObject(0);
    }

    /** Waits for the list of the screen to show the notices of that type and returns them. */
    private static JSONArray assertRows(Activity screen, int type) throws Exception {
        JSONArray data = api("strategy/getStrategy", "type", type).getJSONObject("record").getJSONArray("data");
        final AdapterView<?> list = (AdapterView<?>) screen.findViewById(R.id.list);
        final int n = data.length();
        waitFor("notices of type " + type, () -> list.getChildCount() == n);
        for (int i = 0; i < n; i++) {
            assertEquals(data.getJSONObject(i).getString("title"),
                    ((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return data;
    }

    private static void assertShows(String url, View view) throws Exception {
        final ImageView image = (ImageView) view;
        assertDrawn(url, () -> image.getDrawable());
    }

    /** Waits until the drawable is the picture served at the url (same colour, give or take RGB_565). */
    private static void assertDrawn(String url, final Callable<Drawable> drawable) throws Exception {
        final int want;
        try (InputStream in = new URL(url).openStream()) {
            want = BitmapFactory.decodeStream(in).getPixel(0, 0);
        }
        waitFor("image " + url, () -> {
            Drawable d = drawable.call();
            if (!(d instanceof BitmapDrawable)) {
                return false;
            }
            int got = ((BitmapDrawable) d).getBitmap().getPixel(0, 0);
            for (int shift = 0; shift <= 16; shift += 8) {
                if (Math.abs(((got >> shift) & 0xff) - ((want >> shift) & 0xff)) > 8) {
                    return false;
                }
            }
            return true;
        });
    }

    /** How many goods all the pages of a goods list hold, at the backend. */
    private static int countAll(String path, Object... keysAndValues) throws Exception {
        int n = 0;
        for (int page = 1; ; page++) {
            Object[] q = Arrays.copyOf(keysAndValues, keysAndValues.length + 2);
            q[q.length - 2] = "page";
            q[q.length - 1] = page;
            int got = api(path, q).getJSONObject("record").getJSONArray("data").length();
            if (got == 0) {
                return n;
            }
            n += got;
        }
    }

    /** Waits for the goods grid to show exactly these goods (name, price, picture) and returns them. */
    private static JSONArray waitForGoods(final AdapterView<?> grid, JSONObject answer) throws Exception {
        final JSONArray goods = answer.getJSONObject("record").getJSONArray("data");
        waitFor(goods.length() + " goods", () -> {
            if (grid.getCount() != goods.length() || grid.getChildCount() != goods.length()) {
                return false;
            }
            for (int i = 0; i < goods.length(); i++) {
                if (!goods.getJSONObject(i).getString("name").equals(
                        ((TextView) grid.getChildAt(i).findViewById(R.id.item_hot_intro)).getText().toString())) {
                    return false;
                }
            }
            return true;
        });
        for (int i = 0; i < goods.length(); i++) {
            assertEquals("¥" + goods.getJSONObject(i).getString("price"),
                    ((TextView) grid.getChildAt(i).findViewById(R.id.item_hot_money)).getText().toString());
        }
        assertShows(goods.getJSONObject(0).getString("url"), grid.getChildAt(0).findViewById(R.id.item_hot_img));
        return goods;
    }

    /** Taps the search box, types the text and presses Enter (down and up, what the keyboard sends). */
    private static void search(Activity screen, String text) throws Exception {
        tap(screen.findViewById(R.id.content));
        type(screen, R.id.content, text);
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        StartApp.settle(300);
    }

    /** A finger tap on the view: down and up. */
    private static void tap(View view) throws Exception {
        touch(view, MotionEvent.ACTION_DOWN);
        touch(view, MotionEvent.ACTION_UP);
        StartApp.settle(300);
    }

    /** Taps a grid cell as a finger does: the cell's own click listener if it has one, else the grid's item click. */
    private static void tapCell(AdapterView<?> grid, int position) throws Exception {
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        if (cell.hasOnClickListeners()) {
            cell.performClick();
        } else {
            grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
        }
        StartApp.settle(300);
    }

    /** Scrolls to the bottom and drags there, then lifts the finger: the scroll view's own touch handling. */
    private static void pullAtBottom(ScrollView scroll) throws Exception {
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getHeight());
        touch(scroll, MotionEvent.ACTION_MOVE);
        StartApp.settle(200);
        touch(scroll, MotionEvent.ACTION_UP);
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }
}
