/*
 * Binds six views of the shop page layout to the matching ShopInfoActivity fields, and clears them
 * again. inject looks up each id in source through the ButterKnife finder and casts the view to
 * the field's declared type. reset sets the same six fields back to null so the activity stops
 * holding the views.
 */
package com.melbelix.melbelix.myinfo;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melbelix.melbelix.utils.CircleImageView;
import com.melbelix.melbelix.utils.MainGridView;
import com.melbelix.melbelix.melbelix.R;

public class ShopInfoActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ShopInfoActivity target, Object source) {
    View view;
    // findRequiredView throws when the id is not in source, so a layout without any of these ids
    // stops injection at that field.
    view = finder.findRequiredView(source, R.id.collect, "field 'collect'");
    target.collect = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.share, "field 'share'");
    target.share = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.shoplin, "field 'shoplin'");
    target.shoplin = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.hotshop, "field 'hotshop'");
    target.hotshop = (MainGridView) view;
    view = finder.findRequiredView(source, R.id.shopicon, "field 'shopicon'");
    target.shopicon = (CircleImageView) view;
    view = finder.findRequiredView(source, R.id.shopname, "field 'shopname'");
    target.shopname = (TextView) view;
  }

  /**
   * Nulls exactly the fields that inject assigned, in the same order.
   */
  public static void reset(ShopInfoActivity target) {
    target.collect = null;
    target.share = null;
    target.shoplin = null;
    target.hotshop = null;
    target.shopicon = null;
    target.shopname = null;
  }
}
