/*
 * Looks up NoticeMessageDetaile's title, time and content TextViews by id and stores them in its
 * fields, and reset sets all three back to null. findRequiredView throws if a view is absent,
 * naming the field in the message.
 */
package com.melbelix.melbelix.main;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melbelix.melbelix.melbelix.R;

public class NoticeMessageDetaile$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final NoticeMessageDetaile target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.titleA, "field 'titleA'");
        target.titleA = (TextView) view;
        view = finder.findRequiredView(source, R.id.time, "field 'time'");
        target.time = (TextView) view;
        view = finder.findRequiredView(source, R.id.contenta, "field 'contenta'");
        target.contenta = (TextView) view;
    }

    public static void reset(NoticeMessageDetaile target) {
        target.titleA = null;
        target.time = null;
        target.contenta = null;
    }
}
