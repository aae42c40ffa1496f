/*
 * Renders the orders of one status tab, chosen by mode, as rows with store, image, name, colour
 * and size, price and quantity. Each bind first hides the action and delete buttons, then the
 * switch shows and wires only the buttons that mode uses. Pay opens the order form with the order
 * as JSON, delete and confirm-receipt go through orderRequest, and review opens CommentActivity
 * with the store, good and order ids. orderRequest posts the order id with the token and user id,
 * and on success removes the row from the shared list and refreshes the adapter.
 */
package com.melbelix.melbelix.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.melbelix.melbelix.gson.CarGoods;
import com.melbelix.melbelix.melbelix.wxapi.OrderInfurmActivity;
import com.melbelix.melbelix.product.CommentActivity;
import com.melbelix.melbelix.utils.Adress;
import com.melbelix.melbelix.utils.Utils;
import com.melbelix.melbelix.melbelix.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/*订单适配器: mode 0 待付款(购物车), 1 待发货, 2 待收货, 3 待评价, 4 已完成*/
public class OrderAdapter extends BaseAdapter {

    /**
     * Backing data, shared with orderRequest, which removes entries from it after a successful
     * request.
     */
    ArrayList<CarGoods> list;
    LayoutInflater inflater;
    Context con;
    /**
     * Status tab index, fixed for the adapter's life. For any value other than 0 to 4, the status
     * text is not set and both buttons stay hidden.
     */
    int mode;
    DisplayImageOptions options;

    public OrderAdapter(Context context, ArrayList<CarGoods> list, IWXAPI iwxapi, int mode) {
        this.list = list;
        this.con = context;
        this.mode = mode;
        inflater = LayoutInflater.from(context);
        // Disk caching, EXIF orientation, RGB_565 and a 100 ms fade-in, with no placeholder image.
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
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.row_order, parent, false);
            holder.store = (TextView) convertView.findViewById(R.id.store);
            holder.status = (TextView) convertView.findViewById(R.id.status);
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.style = (TextView) convertView.findViewById(R.id.style);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.count = (TextView) convertView.findViewById(R.id.count);
            holder.action = (TextView) convertView.findViewById(R.id.action);
            holder.del = (TextView) convertView.findViewById(R.id.del);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        final CarGoods good = list.get(position);
        ImageLoader.getInstance().displayImage(good.getImageUrl(), holder.img, options, null);
        holder.store.setText(good.getStoreName());
        holder.name.setText(good.getGoodName());
        // Colour and size joined by two spaces; for example, red and XL give "red  XL".
        holder.style.setText(good.getColor() + "  " + good.getSize());
        holder.price.setText("¥" + good.getNewPrice());
        // Quantity after an x; for example, 2 shows x2.
        holder.count.setText("x" + good.getAcount());
        // Reset before the switch so a recycled row never shows buttons from another mode; each
        // case turns on only the buttons it needs.
        holder.action.setVisibility(View.GONE);
        holder.del.setVisibility(View.GONE);
        switch (mode) {
            case 0:
                holder.status.setText("待付款");
                holder.action.setVisibility(View.VISIBLE);
                holder.action.setText("付款");
                // The listeners are replaced on every bind, so a click acts on this row's good and
                // position.
                holder.action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(con, OrderInfurmActivity.class);
                        // Marks the launch with fromOrderList and passes the whole CarGoods,
                        // serialised by Gson, as the order extra.
                        intent.putExtra("fromOrderList", true);
                        intent.putExtra("order", new Gson().toJson(good));
                        con.startActivity(intent);
                    }
                });
                holder.del.setVisibility(View.VISIBLE);
                holder.del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deletes the unpaid order; on success the row is removed and the delete
                        // message is shown.
                        orderRequest("https://api.example/ms/api/order/deleteOrder", position, "删除成功");
                    }
                });
                break;
            case 1:
                holder.status.setText("待发货");
                break;
            case 2:
                holder.status.setText("待收货");
                holder.action.setVisibility(View.VISIBLE);
                holder.action.setText("确认收货");
                holder.action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Confirms receipt at Adress.WaitReceive; on success the row leaves this
                        // list.
                        orderRequest(Adress.WaitReceive, position, "已确认收货");
                    }
                });
                break;
            case 3:
                holder.status.setText("待评价");
                holder.action.setVisibility(View.VISIBLE);
                holder.action.setText("评价");
                holder.action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the store, good and order ids as extras.
                        Intent intent = new Intent(con, CommentActivity.class);
                        intent.putExtra("storeId", good.getStoreId());
                        intent.putExtra("goodId", good.getGoodId());
                        intent.putExtra("orderId", good.getOrderId());
                        con.startActivity(intent);
                    }
                });
                break;
            // Modes 1 and 4 only set the status text; their buttons stay hidden because of the
            // reset above.
            case 4:
                holder.status.setText("已完成");
                break;
        }
        return convertView;
    }

    /**
     * 删除待付款订单(order/deleteOrder), 确认收货(order/sureReceiv): 成功后从列表移除
     */
    public void orderRequest(String url, final int positon, final String done) {
        // Posts the token, the user id from Utils.getUserId and the order id read from the list
        // when the request is sent.
        RequestParams params = new RequestParams(url);
        params.addParameter("token", Utils.MyToken);
        params.addParameter("userId", Utils.getUserId(con));
        params.addParameter("orderId", list.get(positon).getOrderId());
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // success true removes the row and shows the done message passed in; false
                    // shows the server's msg and leaves the list unchanged.
                    if (result.getBoolean("success")) {
                        list.remove(positon);
                        notifyDataSetChanged();
                        Toast.makeText(con, done, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(con, result.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A response without success or msg is only logged, with no toast and no
                    // change to the list.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request shows a generic network-failure toast and keeps the row.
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

    /**
     * Row views cached as the row's tag.
     */
    class Holder {
        TextView store;
        TextView status;
        ImageView img;
        TextView name;
        TextView style;
        TextView price;
        TextView count;
        TextView action;
        TextView del;
    }
}
