/*
 * Fills the share panel with one icon and name per ShareBean, reusing row views through a Holder
 * kept in each view's tag.
 */
package com.melbelix.melbelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbelix.melbelix.bean.ShareBean;
import com.melbelix.melbelix.melbelix.R;

import java.util.List;

/*分享面板适配器: 图标和名称, 点击由页面处理*/
public class ShareAdapter extends BaseAdapter {

    List<ShareBean> list;
    LayoutInflater inflater;

    public ShareAdapter(Context context, List<ShareBean> list) {
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getItem and getView are never reached for it.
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
        // Only a new row is inflated and searched for its views; a recycled row already carries
        // its Holder.
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.item_share, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.item_share_icon);
            holder.name = (TextView) convertView.findViewById(R.id.item_share_name);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // icon is a drawable resource id passed straight to setImageResource. Both icon and name
        // are set on every bind, so a recycled row shows the current entry.
        holder.icon.setImageResource(list.get(position).icon);
        holder.name.setText(list.get(position).name);
        return convertView;
    }

    class Holder {
        ImageView icon;
        TextView name;
    }
}
