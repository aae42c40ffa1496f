/*
 * Renders product comments as rows with an avatar, user name, time, content and a five-star
 * rating. Each bind fills a cached Holder and repaints all five stars, so a recycled row never
 * keeps an earlier rating. Avatars fall back to a default image while loading, when the URI is
 * empty and when loading fails.
 */
package com.melbelix.melbelix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbelix.melbelix.bean.CommentBean;
import com.melbelix.melbelix.melbelix.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/*商品评论适配器: 头像, 用户, 时间, 星级, 内容*/
public class CommentAdapter extends BaseAdapter {

    /**
     * Backing data; a null list yields zero rows.
     */
    ArrayList<CommentBean> list;
    LayoutInflater inflater;
    DisplayImageOptions options;

    public CommentAdapter(Context context, ArrayList<CommentBean> list) {
        this.list = list;
        inflater = LayoutInflater.from(context);
        // The default image covers loading, empty URI and failure, so a reused avatar slot is
        // replaced at once instead of waiting on the network.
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
            convertView = inflater.inflate(R.layout.item_comment, parent, false);
            holder.head = (ImageView) convertView.findViewById(R.id.item_comment_head);
            holder.user = (TextView) convertView.findViewById(R.id.item_comment_user);
            holder.time = (TextView) convertView.findViewById(R.id.item_comment_time);
            holder.content = (TextView) convertView.findViewById(R.id.item_comment_content);
            // The star views are kept in order, so index i is star i+1 in the layout.
            holder.stars = new ImageView[]{
                    (ImageView) convertView.findViewById(R.id.item_comment_star1),
                    (ImageView) convertView.findViewById(R.id.item_comment_star2),
                    (ImageView) convertView.findViewById(R.id.item_comment_star3),
                    (ImageView) convertView.findViewById(R.id.item_comment_star4),
                    (ImageView) convertView.findViewById(R.id.item_comment_star5)};
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        CommentBean bean = list.get(position);
        ImageLoader.getInstance().displayImage(bean.headImg, holder.head, options);
        holder.user.setText(bean.user);
        holder.time.setText(bean.time);
        holder.content.setText(bean.content);
        // star颗黄星, 其余灰星
        for (int i = 0; i < holder.stars.length; i++) {
            // Example: star 3 paints indices 0 to 2 yellow and 3 to 4 grey. A star of 0 or less
            // leaves all five grey, and 5 or more makes all yellow.
            if (i < bean.star) {
                holder.stars[i].setImageResource(R.mipmap.star_yellow);
            } else {
                holder.stars[i].setImageResource(R.mipmap.star_gray);
            }
        }
        return convertView;
    }

    /**
     * Row views cached as the row's tag.
     */
    class Holder {
        ImageView head;
        TextView user;
        TextView time;
        TextView content;
        ImageView[] stars;
    }
}
