/*
 * Shows favourite shops as swipeable rows: a front part with the shop image and name, and a delete
 * view. getView loads the bean's icon URL through Universal Image Loader, sets the name, and hands
 * the list, position, delete view, front view and shop id to CollectAdapter.setDelete on every
 * bind. Row views are reused through a Holder kept in each view's tag.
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
import com.melbelix.melbelix.bean.ShopBean;
import com.melbelix.melbelix.swipeListView.SwipeListView;
import com.melbelix.melbelix.melbelix.R;

import java.util.ArrayList;


/*收藏店铺适配器: 左滑露出删除*/
public class ShopAdapter extends BaseAdapter {

    ArrayList<ShopBean> list;
    LayoutInflater inflater;
    Context con;
    DisplayImageOptions options;

    public ShopAdapter(Context context, ArrayList<ShopBean> list, SwipeListView listView) {
        this.list = list;
        this.con = context;
        inflater = LayoutInflater.from(context);
        // Images are cached on disk and fade in over 100 ms. Unlike the detail image adapter,
        // these options set no default image.
        options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(100)).build();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Only a new row is inflated and searched for its four views; a recycled row already
        // carries its Holder.
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.row_shop, parent, false);
            holder.front = convertView.findViewById(R.id.front);
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.delete = (TextView) convertView.findViewById(R.id.delete);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // The bean is read again on each bind, because a recycled row view may have shown a
        // different shop before.
        ShopBean bean = list.get(position);
        ImageLoader.getInstance().displayImage(bean.icon, holder.img, options, null);
        holder.name.setText(bean.name);
        // This runs on every bind, not only on inflation, so the reused delete and front views are
        // tied to the current position and bean.id. The values 1 and "storeId" are passed along
        // with the id.
        CollectAdapter.setDelete(con, this, list, position, holder.delete, holder.front, 1, "storeId", bean.id);
        return convertView;
    }

    class Holder {
        View front;
        ImageView img;
        TextView name;
        TextView delete;
    }
}
