/*
 * An adapter for shopping-cart rows that keeps a checked flag per position in checkmap and a
 * running total of the checked rows' money, which it writes formatted into the TextView the caller
 * passes in. The constructor seeds both: in mode 1 every row starts checked and summed, otherwise
 * every row starts unchecked and the total is 0. getView binds each row through a Holder and
 * attaches listeners: the edit text opens OrderDetailedActivity, the delete text calls delRequest,
 * and the checkbox adds or subtracts its row's money. delRequest asks the server to delete the
 * order and, on success, removes the row, shifts the flags and refreshes the list.
 */
package com.melbelix.melbelix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melbelix.melbelix.bean.ShopCarBean;
import com.melbelix.melbelix.main.ShopCar;
import com.melbelix.melbelix.product.OrderDetailedActivity;
import com.melbelix.melbelix.utils.Utils;
import com.melbelix.melbelix.melbelix.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/*购物车适配器*/
public class ShopCarAdapter extends BaseAdapter {

    /**
     * This is the caller's list object itself, so a successful delete also removes the item from
     * the caller's list.
     */
    List<ShopCarBean> list;
    LayoutInflater inflater;
    Context con;
    TextView textView;
    /**
     * While this is 1, checkbox events leave the total alone; it drops to 0 once the row at
     * ShopCar.count minus one fires its listener.
     */
    int mode;
    /**
     * This is the sum of money over the checked positions, and it is the value shown in textView.
     */
    double allMoney=0;
    int lastPosition;
    /**
     * While setIsscroll(true) is in force, checkbox events change neither checkmap nor the total.
     */
    boolean isscroll=false;
    /**
     * Keys run from 0 to list size minus 1 and follow list positions, so delRequest must shift
     * them when a row goes.
     */
    HashMap<Integer,Boolean> checkmap=new HashMap<>();
    public ShopCarAdapter(Context context,  List<ShopCarBean> list,TextView textView,int mode) {
        this.list=list;
        inflater=LayoutInflater.from(context);
        this.con=context;
        this.textView=textView;
        this.mode=mode;

        // For example, in mode 1 with money 10.5 and 4.5 the map is {0:true,1:true} and the total
        // is 15.0; in any other mode both flags are false and the total stays 0.
        for(int i=0;i<list.size();i++){
            if(mode==1) {
                checkmap.put(i,true);
                allMoney=allMoney+list.get(i).money;
            }
            else {
                checkmap.put(i, false);
            }
        }

        textView.setText(Utils.fmtMicrometerdian(allMoney));
    }

    @Override
    public int getCount() {
        return list==null?0:list.size();
    }

    public void setIsscroll(boolean alback){
        isscroll=alback;
    }
    @Override
    public Object getItem(int positon) {
        return list!=null&&list.size()>0?list.get(positon):null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        lastPosition=position;
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.shop_car_item, parent, false);
            holder.checkBox=(CheckBox)convertView.findViewById(R.id.checkbox);
            holder.icon=(ImageView)convertView.findViewById(R.id.icon);
            holder.bianji=(TextView)convertView.findViewById(R.id.bianji);
            holder.shopname=(TextView)convertView.findViewById(R.id.shopname);
            holder.del=(TextView)convertView.findViewById(R.id.del);
            holder.money=(TextView)convertView.findViewById(R.id.money);
            holder.commodityname=(TextView)convertView.findViewById(R.id.commodityname);
            holder.quantity=(TextView)convertView.findViewById(R.id.quantity);
            holder.model=(TextView)convertView.findViewById(R.id.model);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // A position past the end of the list leaves the recycled view as it was, with its old
        // listeners.
        if (list.size() > position) {
            holder.money.setText(""+list.get(position).money);
            holder.model.setText(list.get(position).model);
            holder.shopname.setText(list.get(position).shopname);
            holder.bianji.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(con, OrderDetailedActivity.class);
                    con.startActivity(intent);
                }
            });
            holder.quantity.setText(""+list.get(position).quantity);
            holder.icon.setBackgroundResource(R.mipmap.p1);
            holder.del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    delRequest(position);
                }
            });
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // The event is dropped before the equality check, so checkmap is not updated
                    // for it either.
                    if(isscroll||mode==1){
                        if(position==ShopCar.count-1){
                            mode=0;
                        }

                        return;
                    }
                    // A rebound row set to the state already kept for it is no change of the total.
                    if(checkmap.get(position)==b){
                        return;
                    }

                    if(compoundButton.isChecked()){
                        allMoney=allMoney+list.get(position).money;
                        checkmap.put(position,true);
                    }else {
                        allMoney=allMoney-list.get(position).money;
                        checkmap.put(position,false);

                    }
                    textView.setText(Utils.fmtMicrometerdian(allMoney));
                }
            });
            // The listener is attached before the state is restored, so restoring a recycled row
            // fires the new listener with the kept value, and the equality check turns that into
            // no change.
            holder.checkBox.setChecked(checkmap.get(position));
        }
        return convertView;
    }

    /**
     * Only a reply with success true changes local state; a false reply shows the server's msg,
     * and a network error shows a toast.
     */
    public void delRequest(final int positon){
        RequestParams params=new RequestParams("https://api.example/ms/api/order/deleteOrder");
        params.addParameter("token", Utils.MyToken);
        params.addParameter("userId",Utils.getUserId(con));
        params.addParameter("orderId",list.get(positon).orderId);
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // A missing success or msg key throws JSONException, which is only printed, so
                    // the user sees nothing.
                    boolean is=result.getBoolean("success");
                    if(is){
                        // The removed row leaves the total, and the rows below it take their
                        // checked states one place up.
                        if(checkmap.get(positon)){
                            allMoney=allMoney-list.get(positon).money;
                        }
                        // Shifting must run before list.remove, because the loop bound and the
                        // money read use the old size. For example, with flags
                        // {0:true,1:false,2:true}, deleting 0 gives {0:false,1:true}.
                        for(int i=positon;i<list.size()-1;i++){
                            checkmap.put(i,checkmap.get(i+1));
                        }
                        // After the shift, the last key holds a copy of its upper neighbour, so it
                        // is dropped to keep the keys matching the shorter list.
                        checkmap.remove(list.size()-1);
                        list.remove(positon);
                        textView.setText(Utils.fmtMicrometerdian(allMoney));
                        // This rebinds the visible rows, and their restored states pass through
                        // the equality guard without touching the total.
                        notifyDataSetChanged();
                        Toast.makeText(con,"删除成功",Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(con,result.getString("msg"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(con,"网络连接失败",Toast.LENGTH_SHORT).show();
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
     * This returns the live map, not a copy, so callers see and share later changes.
     */
    public HashMap<Integer,Boolean> checkmap(){
        return checkmap;
    }
    class Holder {
        CheckBox checkBox;
        ImageView icon;
        TextView bianji;
        TextView shopname;
        TextView money;
        TextView del;
        TextView model;
        TextView commodityname;
        TextView quantity;
    }
}
