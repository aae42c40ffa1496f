/*
 * Lists invited friends with an avatar, phone number, registration time and reward amount. Rows
 * reuse a cached Holder; avatars load with disk caching, RGB_565 and a 100 ms fade-in, but no
 * placeholder image is set.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.melbelix.melbelix.bean.InvateBean;
import com.melbelix.melbelix.melbelix.R;

import java.util.ArrayList;

/*邀请的好友适配器*/
public class InvitationAdapter extends BaseAdapter {

    /**
     * A null list yields zero rows; getItem expects a non-null list and a position in range.
     */
    ArrayList<InvateBean> list;
    LayoutInflater inflater;
    DisplayImageOptions options;

    public InvitationAdapter(Context context, ArrayList<InvateBean> list) {
        this.list = list;
        inflater = LayoutInflater.from(context);
        options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(100)).build();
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
        // Child views are inflated and looked up only once per new row, then read back from the
        // tag on reuse.
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.row_invitation, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.phone = (TextView) convertView.findViewById(R.id.phone);
            holder.register = (TextView) convertView.findViewById(R.id.register);
            holder.money = (TextView) convertView.findViewById(R.id.money);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        InvateBean bean = list.get(position);
        // The null listener leaves loading entirely to the display options.
        ImageLoader.getInstance().displayImage(bean.icon, holder.icon, options, null);
        holder.phone.setText(bean.phone);
        // The registration value appears after a fixed label.
        holder.register.setText("注册时间:" + bean.register);
        // The reward is prefixed with a plus sign; for example, money 5 shows +5.
        holder.money.setText("+" + bean.money);
        return convertView;
    }

    /**
     * Row views cached as the row's tag.
     */
    class Holder {
        ImageView icon;
        TextView phone;
        TextView register;
        TextView money;
    }
}
