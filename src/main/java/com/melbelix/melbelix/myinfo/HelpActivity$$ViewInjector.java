/*
 * Assigns HelpActivity's erwei and comitLogin fields from views found in source; findRequiredView
 * gets a description of each field for its error message. reset sets both fields back to null.
 */
package com.melbelix.melbelix.myinfo;

import android.view.View;

import butterknife.ButterKnife;

import com.melbelix.melbelix.melbelix.R;

public class HelpActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.melbelix.melbelix.myinfo.HelpActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.erwei, "field 'erwei'");
    target.erwei = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.comit_login, "field 'comitLogin'");
    target.comitLogin = (android.widget.TextView) view;
  }

  public static void reset(com.melbelix.melbelix.myinfo.HelpActivity target) {
    target.erwei = null;
    target.comitLogin = null;
  }
}
