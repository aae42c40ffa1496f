/*
 * Binds NoticeMessage's list and empty-message views by id, and reset clears those fields again;
 * findRequiredView throws when a view is missing, naming the field in the message.
 */
package com.melbelix.melbelix.main;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melbelix.melbelix.melbelix.R;

public class NoticeMessage$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final NoticeMessage target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.list, "field 'listView'");
        target.listView = (ListView) view;
        view = finder.findRequiredView(source, R.id.nomessage, "field 'nomessage'");
        target.nomessage = (TextView) view;
    }

    public static void reset(NoticeMessage target) {
        target.listView = null;
        target.nomessage = null;
    }
}
