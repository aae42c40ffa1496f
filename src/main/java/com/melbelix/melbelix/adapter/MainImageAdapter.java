/*
 * Shows featured goods as images in a horizontal list, one image per item, with default-image
 * fallbacks. If the hosting AdapterView has no item click listener, tapping an image opens
 * ShopDetailActivity with that good's id.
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

import com.melbelix.melbelix.bean.MainHorizontalBean;
import com.melbelix.melbelix.melbelix.R;
import com.melbelix.melbelix.product.ShopDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/*主题优品横向图片适配器*/
public class MainImageAdapter extends BaseAdapter {

    /**
     * Backing data; a null list gives zero items.
     */
    ArrayList<MainHorizontalBean> list;
    LayoutInflater inflater;
    Context con;
    DisplayImageOptions options;

    public MainImageAdapter(Context context, ArrayList<MainHorizontalBean> list) {
        this.list = list;
        this.con = context;
        inflater = LayoutInflater.from(context);
        // The default image covers loading, an empty URI and failure. RGB_565 halves the bitmap
        // memory of ARGB_8888.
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
            convertView = inflater.inflate(R.layout.item_main_image, parent, false);
            holder.img = (ImageView) convertView.findViewById(R.id.item_main_image_img);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final MainHorizontalBean bean = list.get(position);
        // A null or empty url shows the default image through showImageForEmptyUri.
        ImageLoader.getInstance().displayImage(bean.url, holder.img, options);
        // 页面没有给这个GridView设置点击事件时, 点击图片打开商品详情
        if (parent instanceof AdapterView && ((AdapterView) parent).getOnItemClickListener() == null) {
            // The bean is final, so the click opens the good bound to this item, not a later one.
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
     * The item's image view, cached as its tag.
     */
    class Holder {
        ImageView img;
    }
}
