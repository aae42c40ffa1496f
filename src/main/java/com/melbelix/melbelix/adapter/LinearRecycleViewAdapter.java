/*
 * An empty RecyclerView adapter: it reports zero items, so a RecyclerView that uses it never calls
 * onCreateViewHolder, which returns null.
 */
package com.melbelix.melbelix.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/*横向列表适配器: 只作为 OrderDetailedActivity 的字段类型声明, 没有数据*/
public class LinearRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
