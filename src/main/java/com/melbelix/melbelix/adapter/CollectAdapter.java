/*
 * Binds collected goods to swipeable rows that show an image, intro text and price, and wires a
 * delete button under each row. setDelete makes a touch count as a click only while the front view
 * is slid aside. delRequest then posts the removal to the server and, on success, removes the item
 * from the shared list and refreshes the adapter. Both helpers are static and take the adapter,
 * list, type and id key as parameters, so the same delete flow can serve another list with a
 * different key.
 */
package com.melbelix.melbelix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.melbelix.melbelix.bean.CollectBean;
import com.melbelix.melbelix.swipeListView.SwipeListView;
import com.melbelix.melbelix.utils.Adress;
import com.melbelix.melbelix.utils.UserUtils;
import com.melbelix.melbelix.utils.Utils;
import com.melbelix.melbelix.melbelix.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/*收藏商品适配器: 左滑露出删除*/
public class CollectAdapter extends BaseAdapter {

    /**
     * Backing data. A null list gives zero rows, and delRequest mutates this same list object
     * after a successful delete.
     */
    ArrayList<CollectBean> list;
    LayoutInflater inflater;
    Context con;
    DisplayImageOptions options;

    public CollectAdapter(Context context, ArrayList<CollectBean> list, SwipeListView listView) {
        this.list = list;
        this.con = context;
        inflater = LayoutInflater.from(context);
        // Disk caching, EXIF orientation and a 100 ms fade-in; RGB_565 stores 2 bytes per pixel
        // instead of the 4 of ARGB_8888. No placeholder images are configured.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Child views are inflated and looked up only for a new row and cached in a Holder tag, so
        // a recycled row skips the findViewById calls.
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.row_collect, parent, false);
            holder.front = convertView.findViewById(R.id.front);
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.delete = (TextView) convertView.findViewById(R.id.delete);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        CollectBean bean = list.get(position);
        ImageLoader.getInstance().displayImage(bean.img, holder.img, options, null);
        holder.name.setText(bean.intro);
        holder.price.setText("¥" + bean.price);
        // The listeners are set again on every bind, so a recycled row's button always acts on the
        // current position and bean id; type 0 with the key goodId marks a goods collection.
        setDelete(con, this, list, position, holder.delete, holder.front, 0, "goodId", bean.id);
        return convertView;
    }

    /**
     * 删除按钮在前视图下面: 行关闭时不接收点击, 点击交给 SwipeListView(onClickFrontView);
     * 行打开时点击取消收藏: collection/delete, 参数与 collection/save 相同(type 0 goodId, type 1 storeId)
     */
    static void setDelete(final Context con, final BaseAdapter adapter, final List<?> list, final int position,
                          View delete, final View front, final int type, final String key, final int id) {
        // The decision is made on ACTION_DOWN, before the view resolves a click.
        delete.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    // Translation 0 means the row is closed, so the button becomes non-clickable
                    // and the tap falls through to the list; any nonzero offset (the row is swiped
                    // open) makes it clickable.
                    view.setClickable(front.getTranslationX() != 0);
                }
                // Returning false lets the normal touch and click handling run after this check.
                return false;
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delRequest(con, adapter, list, position, type, key, id);
            }
        });
    }

    static void delRequest(final Context con, final BaseAdapter adapter, final List<?> list, final int position,
                           int type, String key, int id) {
        // Posts token, userId, type and the id under the caller's key. For example, type 0 with
        // goodId=42 removes goods 42 from the collection.
        RequestParams params = new RequestParams(Adress.Delete);
        params.addParameter("token", Utils.MyToken);
        params.addParameter("userId", UserUtils.userInfo.getId());
        params.addParameter("type", type);
        params.addParameter(key, id);
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // Only success true removes the row. Otherwise the server's msg is shown and
                    // the list stays unchanged.
                    if (result.getBoolean("success")) {
                        // Removes by the position captured when the row was bound, then
                        // notifyDataSetChanged redraws the rows from the mutated list.
                        list.remove(position);
                        adapter.notifyDataSetChanged();
                        Toast.makeText(con, "删除成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(con, result.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A response without success or msg is only logged: no toast appears and the
                    // list is not changed.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request shows a generic network-failure toast and leaves the list as it
                // was.
                Toast.makeText(con, "网络连接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    class Holder {
        View front;
        ImageView img;
        TextView name;
        TextView price;
        TextView delete;
    }
}
