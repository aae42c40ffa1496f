package com.melbelix.melbelix;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.melbelix.melbelix.melbelix.R;

import org.junit.Test;

import static org.robolectric.Shadows.shadowOf;

public class HomeJobsTest extends JobTest {

    @Test
    public void explore() throws Exception {
        long t0 = System.currentTimeMillis();
        FragmentActivity main = mainScreen();
        System.out.println("start took " + (System.currentTimeMillis() - t0));
        ViewPager vp = (ViewPager) main.findViewById(R.id.vp);
        for (int i = 0; i < 30; i++) {
            StartApp.settle(300);
            ImageView img = (ImageView) main.findViewById(R.id.moreimg);
            Drawable d = img.getDrawable();
            System.out.println("cur=" + vp.getCurrentItem() + " childs=" + vp.getChildCount() + " d=" + d + " res=" + shadowOf(d).getCreatedFromResId()
                    + (d instanceof BitmapDrawable ? " bmp " + ((BitmapDrawable) d).getBitmap().getWidth() + "x" + ((BitmapDrawable) d).getBitmap().getHeight()
                    + " px=" + Integer.toHexString(((BitmapDrawable) d).getBitmap().getPixel(1, 1)) : ""));
        }
    }
}
