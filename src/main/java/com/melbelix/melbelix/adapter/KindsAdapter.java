/*
 * Fills the left-hand main category list with category names and highlights the row whose position
 * equals selected. The selected row gets a white background, red text and a visible indicator
 * line; every other row gets a fixed grey background, the normal text colour and a hidden line.
 */
package com.melbelix.melbelix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melbelix.melbelix.bean.GoodBean;
import com.melbelix.melbelix.melbelix.R;

import java.util.ArrayList;

/*分类页左侧主分类列表适配器, 选中的一项高亮*/
public class KindsAdapter extends BaseAdapter {

    ArrayList<GoodBean> list;
    LayoutInflater inflater;
    Context con;
    /**
     * Position of the highlighted row, set at construction. A value outside 0 to count-1 leaves
     * every row unhighlighted.
     */
    int selected;
    ListView listView;

    public KindsAdapter(Context context, ArrayList<GoodBean> list, int selected, ListView listView) {
        this.list = list;
        this.con = context;
        this.selected = selected;
        this.listView = listView;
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
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.item_kinds, parent, false);
            holder.name = (TextView) convertView.findViewById(R.id.item_kinds_name);
            holder.line = convertView.findViewById(R.id.item_kinds_line);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // The name is taken from the cname field of the category.
        holder.name.setText(list.get(position).cname);
        // Both branches set the background, text colour and line, so a recycled row never carries
        // the highlight to another position.
        if (position == selected) {
            convertView.setBackgroundColor(Color.WHITE);
            holder.name.setTextColor(con.getResources().getColor(R.color.red));
            holder.line.setVisibility(View.VISIBLE);
        } else {
            convertView.setBackgroundColor(0xffeeeeee);
            holder.name.setTextColor(con.getResources().getColor(R.color.textcolor));
            // INVISIBLE keeps the line's layout space, so switching the highlight does not shift
            // the text.
            holder.line.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    class Holder {
        TextView name;
        View line;
    }
}
