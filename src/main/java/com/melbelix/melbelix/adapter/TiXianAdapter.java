/*
 * Lists withdrawal records, one row per TiXianBean with its date, amount and status text. Row
 * views are reused through a Holder kept in each view's tag.
 */
package com.melbelix.melbelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melbelix.melbelix.bean.TiXianBean;
import com.melbelix.melbelix.melbelix.R;

import java.util.ArrayList;

/*提现记录适配器*/
public class TiXianAdapter extends BaseAdapter {

    ArrayList<TiXianBean> list;
    LayoutInflater inflater;

    public TiXianAdapter(Context context, ArrayList<TiXianBean> list) {
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is never reached for it.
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
        // Only a new row is inflated and searched for its three text views; a recycled row already
        // carries its Holder.
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.row_tixian, parent, false);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.money = (TextView) convertView.findViewById(R.id.money);
            holder.status = (TextView) convertView.findViewById(R.id.status);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // All three texts are set on every bind, so a recycled row never shows an older record.
        TiXianBean bean = list.get(position);
        holder.date.setText(bean.date);
        // The amount text is the yuan sign followed by money's own string form, with no rounding
        // or padding added.
        holder.money.setText("¥" + bean.money);
        holder.status.setText(bean.status);
        return convertView;
    }

    class Holder {
        TextView date;
        TextView money;
        TextView status;
    }
}
