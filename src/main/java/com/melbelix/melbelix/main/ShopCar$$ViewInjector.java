/*
 * Binds ShopCar's swipe list, checkbox, money label and jiesuan label by id, casting each found
 * view to its field's type, so a wrong view type in the layout surfaces as a ClassCastException
 * here. reset nulls all four fields. findRequiredView throws when an id is not in the layout.
 */
package com.melbelix.melbelix.main;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melbelix.melbelix.swipeListView.SwipeListView;
import com.melbelix.melbelix.melbelix.R;

public class ShopCar$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final ShopCar target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.listview, "field 'listview'");
        target.listview = (SwipeListView) view;
        view = finder.findRequiredView(source, R.id.checkbox, "field 'checkbox'");
        target.checkbox = (CheckBox) view;
        view = finder.findRequiredView(source, R.id.money, "field 'money'");
        target.money = (TextView) view;
        view = finder.findRequiredView(source, R.id.jiesuan, "field 'jiesuan'");
        target.jiesuan = (TextView) view;
    }

    public static void reset(ShopCar target) {
        target.listview = null;
        target.checkbox = null;
        target.money = null;
        target.jiesuan = null;
    }
}
