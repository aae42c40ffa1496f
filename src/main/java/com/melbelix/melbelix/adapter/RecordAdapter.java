/*
 * Shows search history strings as one text row each, reusing row views through a Holder kept in
 * each view's tag. The list reference is kept, not copied, so changes to that list appear once the
 * adapter is notified.
 */
package com.melbelix.melbelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melbelix.melbelix.melbelix.R;

import java.util.ArrayList;

/*搜索历史适配器, 点击由页面处理*/
public class RecordAdapter extends BaseAdapter {

    ArrayList<String> list;
    LayoutInflater inflater;

    public RecordAdapter(Context context, ArrayList<String> list) {
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the ListView never calls getItem or getView for it.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row, not the entry, when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Only a new row is inflated and searched for its text view; a recycled row already
        // carries its Holder as the tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.item_record, parent, false);
            holder.name = (TextView) convertView.findViewById(R.id.item_record_name);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.name.setText(list.get(position));
        return convertView;
    }

    class Holder {
        TextView name;
    }
}
