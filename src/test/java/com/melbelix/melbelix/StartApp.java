/*
 * Drives the app under Robolectric from its launcher activity through the splash to the main
 * screen, printing the visible text of each screen and each tab. launch resolves the launcher
 * intent and passes it to open, which builds the activity and records its controller in OPENED.
 * waitForNext and settle both pump the main looper through step in real time, so worker threads
 * get time to post results back. show and print walk the view tree depth first, printing shown
 * text and the hints of empty EditTexts. start calls these in order: the server, the splash, a
 * wait of up to 20 seconds, the main screen, then each tab.
 */
package com.melbelix.melbelix;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbelix.melbelix.melbelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a device would: the backend stand-in, then the launcher activity named in the
 * manifest, then whatever the splash opens. Prints what each screen shows.
 * Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** The screens opened so far, which a job test closes when it ends. */
    static final List<ActivityController<? extends Activity>> OPENED = new ArrayList<>();

    @Test
    public void start() throws Exception {
        // Started before the splash is built, so it is already running when the screens' setup
        // runs; its return value is printed as it comes.
        System.out.println("backend: " + server.ShopServer.start());
        Activity splash = launch();
        show(splash);
        // The advert is only read after this wait, by which time delayed work posted by the splash
        // has had its chance to run.
        Intent next = waitForNext(splash, 20000);
        ImageView advert = (ImageView) splash.findViewById(R.id.begin);
        System.out.println("  advert: " + (advert.getDrawable() != null ? "shown, faded in" : "none"));
        if (next == null) {
            System.out.println("the splash opened nothing");
            return;
        }
        // Assumes the splash's target is a FragmentActivity; any other activity throws
        // ClassCastException here.
        FragmentActivity main = (FragmentActivity) open(next);
        settle(3000);
        show(main);
        // zhuye is last, so the loop ends back on it after visiting the other four.
        int[] tabs = {R.id.fenlei, R.id.youzhuan, R.id.yaoqing, R.id.wode, R.id.zhuye};
        for (int tab : tabs) {
            main.findViewById(tab).performClick();
            settle(1000);
            // Each visible fragment is printed, so if two are visible at once both appear under
            // the same click.
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                if (fragment.isVisible()) {
                    System.out.println("-- tab " + fragment.getClass().getSimpleName());
                    print(fragment.getView());
                }
            }
        }
    }

    /** Builds the manifest's MAIN/LAUNCHER activity. */
    static Activity launch() throws Exception {
        // Restricting resolution to this package keeps another installed app's launcher from being
        // picked.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Null when the manifest declares no MAIN/LAUNCHER activity, and the next line then throws
        // NullPointerException.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return open(intent);
    }

    static Activity open(Intent intent) throws Exception {
        // The intent needs an explicit component: getComponent() is null for an implicit one, and
        // asSubclass throws if the class is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through creation to resumed and visible before it is
        // returned.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, intent).setup();
        // Never cleared here; whoever ends the job closes what is listed.
        OPENED.add(screen);
        return screen.get();
    }

    /** Runs the main looper and lets worker threads (HTTP, image loading) work for the given real time. */
    static void settle(long millis) throws InterruptedException {
        // Real wall time, not looper time: settle(1000) makes about 1000 / 150 ≈ 6 or 7 steps.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    static void step() throws InterruptedException {
        // Advances the paused main looper's clock by 100 ms and runs what falls due, then sleeps
        // 50 ms of real time so HTTP and image threads can post their results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(50);
    }

    /** The next activity the given one starts, or null after the timeout (real milliseconds). */
    static Intent waitForNext(Activity activity, long timeout) throws InterruptedException {
        long end = System.currentTimeMillis() + timeout;
        while (System.currentTimeMillis() < end) {
            step();
            // Taking the intent removes it from the shadow's queue, so a later call will not
            // return it again.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getName());
        print(activity.getWindow().getDecorView());
        // The latest toast of the whole run, which may come from an earlier screen.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void print(View view) {
        // False when this view or any ancestor is hidden, which skips the whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Text wins over a hint; the bracketed hint shows only for an EditText whose text is
            // empty.
            if (text.getText().length() > 0) {
                System.out.println("  " + text.getText());
            } else if (view instanceof EditText && text.getHint() != null) {
                System.out.println("  [" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
