/*
 * Binds the back area and the weixin and alipay buttons of TiXianWayActivity from its layout;
 * findRequiredView fails, naming the field, when a view is missing.
 */
package com.melbelix.melbelix.youzhuanle;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melbelix.melbelix.melbelix.R;

public class TiXianWayActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, TiXianWayActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.back, "field 'back'");
        target.back = (RelativeLayout) view;
        view = finder.findRequiredView(source, R.id.weixin, "field 'weixin'");
        target.weixin = (TextView) view;
        view = finder.findRequiredView(source, R.id.alipay, "field 'alipay'");
        target.alipay = (TextView) view;
    }

    /**
     * Nulls all three bindings so the activity stops holding those views.
     */
    public static void reset(TiXianWayActivity target) {
        target.back = null;
        target.weixin = null;
        target.alipay = null;
    }
}
