/*
 * Binds the money field and the commit button of TiXianMoneyActivity from its layout;
 * findRequiredView fails if either view is missing.
 */
package com.melbelix.melbelix.youzhuanle;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melbelix.melbelix.melbelix.R;

public class TiXianMoneyActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, TiXianMoneyActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.money, "field 'money'");
        target.money = (EditText) view;
        view = finder.findRequiredView(source, R.id.commit, "field 'commit'");
        target.commit = (TextView) view;
    }

    /**
     * Clears both bindings so the activity no longer refers to those views.
     */
    public static void reset(TiXianMoneyActivity target) {
        target.money = null;
        target.commit = null;
    }
}
