/*
 * Shows first-level shop categories in a grid, each as an icon and a name. When the hosting
 * AdapterView has no item click listener, each cell opens ProductKindsListActivity with the
 * category id, its name and the isnear flag. A host that sets its own item listener handles the
 * clicks instead.
 */
package com.melbelix.melbelix.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbelix.melbelix.bean.ShopBean;
import com.melbelix.melbelix.melbelix.R;
import com.melbelix.melbelix.product.ProductKindsListActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/*分类页一级分类网格适配器, 点击分类打开该分类的商品列表(商城或附近)*/
public class GridAdapter extends BaseAdapter {

    ArrayList<ShopBean> list;
    LayoutInflater inflater;
    Context con;
    /**
     * Forwarded unchanged as the isnear extra to the product list, where it picks the nearby list
     * over the mall list.
     */
    boolean isnear;
    DisplayImageOptions options;

    public GridAdapter(Context context, ArrayList<ShopBean> list, boolean isnear) {
        this.list = list;
        this.con = context;
        this.isnear = isnear;
        inflater = LayoutInflater.from(context);
        // The default image is shown while loading, for an empty URI and on failure, so a reused
        // cell never waits blank.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_default_img)
                .showImageForEmptyUri(R.mipmap.ic_default_img)
                .showImageOnFail(R.mipmap.ic_default_img)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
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
            convertView = inflater.inflate(R.layout.item_grid, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.item_grid_icon);
            holder.name = (TextView) convertView.findViewById(R.id.item_grid_name);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // final so that the click callback created below reads this cell's id and name.
        final ShopBean bean = list.get(position);
        ImageLoader.getInstance().displayImage(bean.icon, holder.icon, options);
        holder.name.setText(bean.name);
        // Checked at bind time, so it sees only the listener the host had set before this cell was
        // drawn. When the check fails, no listener is set here, and a recycled view keeps whatever
        // click listener it already had.
        if (parent instanceof AdapterView && ((AdapterView) parent).getOnItemClickListener() == null) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(con, ProductKindsListActivity.class);
                    intent.putExtra("shopid", bean.id);
                    intent.putExtra("name", bean.name);
                    intent.putExtra("isnear", isnear);
                    con.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    /**
     * Cell views cached as the cell's tag.
     */
    class Holder {
        ImageView icon;
        TextView name;
    }
}
