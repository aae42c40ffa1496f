/*
 * The same views are shared by many page numbers. instantiateItem therefore detaches a view from
 * any current parent before adding it, and destroyItem leaves views attached.
 */
package com.melbelix.melbelix.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/*轮播图适配器: 页数很大, 第position页显示第position % size个View, 这样可以一直向后轮播*/
public class MainPagerAdapter extends PagerAdapter {

    ArrayList<View> list;

    public MainPagerAdapter(ArrayList<View> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null or empty list reports zero pages, which also keeps instantiateItem from taking a
        // modulo by zero.
        return list == null || list.size() == 0 ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself, so an identity comparison pairs each page with
        // its view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Example: with 3 views, page 7 shows view 7 % 3 = 1, the same view as pages 1 and 4.
        View view = list.get(position % list.size());
        // 同一个View会被不同的页号复用, 先从原来的位置移除再加入
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // 不移除: 向前滑动时, 这个View可能刚被instantiateItem加给另一个页号
    }
}
