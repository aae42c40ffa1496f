/*
 * Lists income records as rows of type name, date and amount, each copied from the bean as it is.
 * Rows reuse a cached Holder to avoid repeated view lookups, and a null list gives zero rows.
 */
package com.melbelix.melbelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melbelix.melbelix.bean.MoneyDetailBean;
import com.melbelix.melbelix.melbelix.R;

import java.util.ArrayList;

/*收入明细适配器*/
public class MoneyDetailAdapter extends BaseAdapter {

    /**
     * Backing data; getItem expects a non-null list and a position in range.
     */
    ArrayList<MoneyDetailBean> list;
    LayoutInflater inflater;

    public MoneyDetailAdapter(Context context, ArrayList<MoneyDetailBean> list) {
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
            convertView = inflater.inflate(R.layout.row_money_detail, parent, false);
            holder.type = (TextView) convertView.findViewById(R.id.type);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.money = (TextView) convertView.findViewById(R.id.money);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        MoneyDetailBean bean = list.get(position);
        holder.type.setText(bean.nametype);
        holder.date.setText(bean.date);
        // The amount is shown exactly as stored, with no currency sign or plus prefix.
        holder.money.setText(bean.money);
        return convertView;
    }

    /**
     * Row views cached as the row's tag.
     */
    class Holder {
        TextView type;
        TextView date;
        TextView money;
    }
}
