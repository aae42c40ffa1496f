/*
 * Lists notice messages as rows of title, date string and content copied from each bean. Accepts
 * any List, gives zero rows for a null one, and reuses each row's cached Holder.
 */
package com.melbelix.melbelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melbelix.melbelix.bean.NoticeMessageBean;
import com.melbelix.melbelix.melbelix.R;

import java.util.List;

/*公告消息适配器*/
public class NoticeMessageAdapter extends BaseAdapter {

    /**
     * Backing data; getItem expects a non-null list and a position in range.
     */
    List<NoticeMessageBean> list;
    LayoutInflater inflater;

    public NoticeMessageAdapter(Context context, List<NoticeMessageBean> list) {
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Inflate and look up the child views only for a new row, then reuse them from the tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.row_notice_message, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        NoticeMessageBean bean = list.get(position);
        holder.title.setText(bean.title);
        // The time view shows the preformatted dateStr; no date formatting happens here.
        holder.time.setText(bean.dateStr);
        holder.content.setText(bean.content);
        return convertView;
    }

    /**
     * Row views cached as the row's tag.
     */
    class Holder {
        TextView title;
        TextView time;
        TextView content;
    }
}
