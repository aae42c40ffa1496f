/*
 * Lists product detail images for a RecyclerView, one image per row, loaded by URL through
 * Universal Image Loader. The display options are built once in the constructor and shared by
 * every bind. onCreateViewHolder inflates a row and its Holder finds the ImageView once, so
 * onBindViewHolder only starts a load.
 */
package com.melbelix.melbelix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melbelix.melbelix.melbelix.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/*商品详情图适配器: 每行一张图*/
public class RecycleViewAdapter extends RecyclerView.Adapter<RecycleViewAdapter.Holder> {

    ArrayList<String> list;
    LayoutInflater inflater;
    DisplayImageOptions options;

    public RecycleViewAdapter(Context context, ArrayList<String> list) {
        this.list = list;
        inflater = LayoutInflater.from(context);
        // The same default image is shown while loading, for a null or empty URL and after a
        // failed load, so a recycled row does not keep the previous image. RGB_565 uses two bytes
        // per pixel instead of four and has no transparency.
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
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_detail_image, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The view is handed to ImageLoader with the URL for this position, which replaces any
        // earlier load for that view.
        ImageLoader.getInstance().displayImage(list.get(position), holder.img, options);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero items, so no holder is bound.
        return list == null ? 0 : list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView img;

        Holder(View itemView) {
            super(itemView);
            // The lookup runs once per holder, so binding needs no view search.
            img = (ImageView) itemView.findViewById(R.id.item_detail_image_img);
        }
    }
}
