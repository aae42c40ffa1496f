/*
 * Displays goods in a grid with an image, intro, price and postage line. Postage text depends on
 * the bean: null hides the line, the exact no-postage marker is shown as it is, and any other
 * value is shown as a fee. Unless the host AdapterView has its own item click listener, tapping a
 * cell opens ShopDetailActivity for that good's id.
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

import com.melbelix.melbelix.bean.HotBean;
import com.melbelix.melbelix.melbelix.R;
import com.melbelix.melbelix.product.ShopDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/*商品网格适配器: 图片, 名称, 价格, 邮费*/
public class HotGridAdapter extends BaseAdapter {

    /**
     * Backing data; a null list gives zero cells.
     */
    ArrayList<HotBean> list;
    LayoutInflater inflater;
    Context con;
    DisplayImageOptions options;

    public HotGridAdapter(Context context, ArrayList<HotBean> list) {
        this.list = list;
        this.con = context;
        inflater = LayoutInflater.from(context);
        // The default image covers loading, empty URI and failure.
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
            convertView = inflater.inflate(R.layout.item_hot_grid, parent, false);
            holder.img = (ImageView) convertView.findViewById(R.id.item_hot_img);
            holder.intro = (TextView) convertView.findViewById(R.id.item_hot_intro);
            holder.money = (TextView) convertView.findViewById(R.id.item_hot_money);
            holder.post = (TextView) convertView.findViewById(R.id.item_hot_post);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final HotBean bean = list.get(position);
        ImageLoader.getInstance().displayImage(bean.imgpath, holder.img, options);
        holder.intro.setText(bean.intro);
        // Shows the raw money value after a yuan sign with no formatting; for example, 59.9 shows
        // ¥59.9.
        holder.money.setText("¥" + bean.money);
        // Visibility is set in both branches, so a recycled cell never keeps the postage line
        // state of an earlier item.
        if (bean.post != null) {
            holder.post.setVisibility(View.VISIBLE);
            // Exact match only: 无邮费 is shown unchanged, while a value such as 8 becomes 邮费¥8.
            if (bean.post.equals("无邮费")) {
                holder.post.setText(bean.post);
            } else {
                holder.post.setText("邮费¥" + bean.post);
            }
        } else {
            holder.post.setVisibility(View.GONE);
        }
        // 页面没有给这个GridView设置点击事件时(搜索, 分类商品列表, 店铺), 点击商品打开商品详情
        if (parent instanceof AdapterView && ((AdapterView) parent).getOnItemClickListener() == null) {
            // The listener captures the final bean, so the goodid extra matches the cell bound
            // here.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(con, ShopDetailActivity.class);
                    intent.putExtra("goodid", bean.id);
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
        ImageView img;
        TextView intro;
        TextView money;
        TextView post;
    }
}
