/*
 * Checks startup and main-screen behaviour in Robolectric, reusing StartApp's launch, wait and
 * settle helpers. One test follows the splash to the main screen and switches tabs. Another
 * recreates the main screen and checks there is still one fragment per tab. The third checks that
 * the back key asks before closing. After each tab click, only that tab's fragment may be visible,
 * and only its icon may show the selected image. fragment() looks fragments up by exact class.
 */
package com.melbelix.melbelix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.melbelix.melbelix.fragment.FenleiFragment;
import com.melbelix.melbelix.fragment.MyFragment;
import com.melbelix.melbelix.fragment.ShouYeFragment;
import com.melbelix.melbelix.fragment.YaoQingFragment;
import com.melbelix.melbelix.fragment.YouZhuanFragment;
import com.melbelix.melbelix.melbelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Five parallel arrays indexed by tab position, so all must keep the same length and order:
     * for tab i, ICONS[i] must show SELECTED[i] when chosen and UNSELECTED[i] otherwise, and
     * FRAGMENTS[i] is its fragment.
     */
    private static final int[] TABS = {R.id.zhuye, R.id.fenlei, R.id.youzhuan, R.id.yaoqing, R.id.wode};
    private static final int[] ICONS = {R.id.zhuyechild, R.id.fenleichild, R.id.youzhuanchild, R.id.yaoqingchild, R.id.wodechild};
    private static final int[] SELECTED = {R.mipmap.zhuye01, R.mipmap.fenlei01, R.mipmap.youzhuanle_01, R.mipmap.yaoqing_01, R.mipmap.wode_01};
    private static final int[] UNSELECTED = {R.mipmap.zhuye02, R.mipmap.fenlei02, R.mipmap.youzhuanle_02, R.mipmap.yaoqing_02, R.mipmap.wode_02};
    private static final Class<?>[] FRAGMENTS = {ShouYeFragment.class, FenleiFragment.class, YouZhuanFragment.class,
            YaoQingFragment.class, MyFragment.class};

    @Test
    public void splashOpensMainScreenWhoseTabsSwitch() throws Exception {
        server.ShopServer.start();
        Activity splash = StartApp.launch();
        // The manifest's launcher must be BeginAppActivity.
        assertTrue(splash instanceof BeginAppActivity);
        Intent next = StartApp.waitForNext(splash, 20000);
        assertNotNull("splash opened nothing", next);
        assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());

        FragmentActivity main = (FragmentActivity) StartApp.open(next);
        StartApp.settle(1000);
        // Before any click, tab 0's fragment is already shown.
        assertTrue(fragment(main, 0).isVisible());
        // Visits 1 to 4 and then returns to 0, so every tab is both selected and deselected at
        // least once.
        for (int tab : new int[]{1, 2, 3, 4, 0}) {
            assertTrue(main.findViewById(TABS[tab]).isShown());
            main.findViewById(TABS[tab]).performClick();
            StartApp.settle(300);
            for (int i = 0; i < TABS.length; i++) {
                // Exactly one visible: after clicking tab 2, fragment 2 must be visible and
                // fragments 0, 1, 3 and 4 hidden.
                assertEquals("tab " + tab + ", fragment " + i, i == tab, fragment(main, i).isVisible());
                // getCreatedFromResId gives the resource id the background was loaded from, so
                // icons are compared by id, not by pixels.
                int icon = shadowOf(main.findViewById(ICONS[i]).getBackground()).getCreatedFromResId();
                assertEquals("tab " + tab + ", icon " + i, i == tab ? SELECTED[i] : UNSELECTED[i], icon);
            }
        }
    }

    /** A recreated main screen keeps one copy of each tab, the chosen one still shown. */
    @Test
    public void recreatedMainScreenKeepsOneFragmentPerTab() throws Exception {
        server.ShopServer.start();
        org.robolectric.android.controller.ActivityController<MainFragmentActivity> screen =
                org.robolectric.Robolectric.buildActivity(MainFragmentActivity.class).setup();
        // Tab 1 is chosen before recreation, so the restore of a non-default tab is exercised.
        screen.get().findViewById(TABS[1]).performClick();
        StartApp.settle(300);
        FragmentActivity main = screen.recreate().get();
        StartApp.settle(300);
        // Exactly 5: recreation must not add fresh fragments on top of the restored ones.
        assertEquals(5, main.getSupportFragmentManager().getFragments().size());
        // Tab 1 was chosen before recreation, and tab 4 is a different one.
        for (int tab : new int[]{1, 4}) {
            main.findViewById(TABS[tab]).performClick();
            StartApp.settle(300);
            for (int i = 0; i < TABS.length; i++) {
                assertEquals("tab " + tab + ", fragment " + i, i == tab, fragment(main, i).isVisible());
            }
        }
    }

    /** Back asks first: 取消 keeps the app open, 确定 closes it, and closing asks nothing more. */
    @Test
    public void backAsksBeforeClosing() throws Exception {
        server.ShopServer.start();
        FragmentActivity main = (FragmentActivity) StartApp.open(StartApp.waitForNext(StartApp.launch(), 20000));
        // onKeyDown must consume back by returning true, instead of letting the default handling
        // finish the activity.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("是否退出又赚了?", ((TextView) ask.findViewById(R.id.intro)).getText().toString());
        // The tologin button dismisses the dialog and leaves the activity running.
        ask.findViewById(R.id.tologin).performClick();
        assertFalse(ask.isShowing());
        assertFalse(main.isFinishing());

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Read again, because the second back press must open a new dialog.
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.toregister).performClick();
        assertTrue(main.isFinishing());
        // isFinishing alone does not run onDestroy, so destruction is driven here; the assertion
        // then checks that it opened no new dialog.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        assertEquals(again, ShadowDialog.getLatestDialog());
    }

    /**
     * Matches by exact class, so a subclass would not count; the first match wins, and none at all
     * throws AssertionError.
     */
    private static Fragment fragment(FragmentActivity activity, int index) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == FRAGMENTS[index]) {
                return f;
            }
        }
        throw new AssertionError("no " + FRAGMENTS[index].getSimpleName());
    }
}
