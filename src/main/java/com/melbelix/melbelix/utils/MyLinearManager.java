/*
 * A vertical LinearLayoutManager that never scrolls vertically, so a RecyclerView using it leaves
 * vertical scrolling to its parent.
 */
package com.melbelix.melbelix.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 嵌套在ScrollView中的RecyclerView使用:自身不纵向滚动,由外层ScrollView滚动
 */
public class MyLinearManager extends LinearLayoutManager {

    public MyLinearManager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollVertically() {
        // With false here the RecyclerView passes vertical drags on to its parent.
        return false;
    }
}
