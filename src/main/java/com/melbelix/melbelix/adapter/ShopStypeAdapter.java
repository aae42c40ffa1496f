/*
 * Shows a product's colour or size choices as text cells and highlights one of them. The
 * highlighted position comes from the constructor and is checked on every bind. Row views are
 * reused through a Holder kept in each view's tag.
 */
package com.melbelix.melbelix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melbelix.melbelix.bean.GoodDetailBean;
import com.melbelix.melbelix.melbelix.R;

import java.util.ArrayList;

/*商品颜色/尺码选择适配器, 第三个参数是选中的格子*/
public class ShopStypeAdapter extends BaseAdapter {

    ArrayList<GoodDetailBean> list;
    LayoutInflater inflater;
    Context con;
    /**
     * Position of the highlighted cell. A value outside 0 to count-1, such as -1, highlights no
     * cell.
     */
    int selected;

    public ShopStypeAdapter(Context context, ArrayList<GoodDetailBean> list, int selected) {
        this.list = list;
        this.con = context;
        this.selected = selected;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero cells.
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
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.item_shop_stype, parent, false);
            holder.style = (TextView) convertView.findViewById(R.id.item_shop_stype_text);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.style.setText(list.get(position).style);
        // Both branches set background and text colour, because a recycled cell that was red must
        // be reset. For example, with selected 2, cell 2 is red with white text and cells 0, 1 and
        // 3 are light grey with dark grey text.
        if (position == selected) {
            holder.style.setBackgroundColor(con.getResources().getColor(R.color.red));
            holder.style.setTextColor(Color.WHITE);
        } else {
            holder.style.setBackgroundColor(0xffeeeeee);
            holder.style.setTextColor(0xff333333);
        }
        return convertView;
    }

    class Holder {
        TextView style;
    }
}
