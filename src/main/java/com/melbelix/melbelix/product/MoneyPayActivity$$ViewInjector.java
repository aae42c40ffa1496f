/*
 * Binds MoneyPayActivity's money and commit TextViews from the given source by resource id;
 * findRequiredView gets the quoted field name to report if a view is absent.
 */
package com.melbelix.melbelix.product;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melbelix.melbelix.melbelix.R;

public class MoneyPayActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, MoneyPayActivity target, Object source) {
    View view;

    view = finder.findRequiredView(source, R.id.money, "field 'money'");
    target.money = (TextView) view;

    view = finder.findRequiredView(source, R.id.commit, "field 'commit'");
    target.commit = (TextView) view;
  }

  /**
   * Drops both view references so the target no longer holds its views.
   */
  public static void reset(MoneyPayActivity target) {

    target.money = null;
    target.commit = null;
  }
}
