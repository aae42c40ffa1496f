/*
 * Cart screen filled with five identical sample items and shown in a SwipeListView, whose left
 * offset is set to two thirds of the screen width. The checkbox rebuilds the ShopCarAdapter with a
 * mode flag of 1 when checked and 0 when unchecked, and the adapter receives the money TextView. A
 * scroll listener tells the adapter whether the list is moving and records the visible row count
 * in a static field.
 */
package com.melbelix.melbelix.main;

import android.os.Bundle;
import android.view.Display;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.melbelix.melbelix.adapter.ShopCarAdapter;
import com.melbelix.melbelix.bean.ShopCarBean;
import com.melbelix.melbelix.login.BaseActivity;
import com.melbelix.melbelix.swipeListView.SwipeListView;
import com.melbelix.melbelix.melbelix.R;

import java.util.ArrayList;
import java.util.List;

public class ShopCar extends BaseActivity {
    @InjectView(R.id.listview)
    SwipeListView listview;
    @InjectView(R.id.checkbox)
    CheckBox checkbox;
    @InjectView(R.id.money)
    TextView money;
    @InjectView(R.id.jiesuan)
    TextView jiesuan;
    List<ShopCarBean> list = new ArrayList<>();
    ShopCarAdapter adapter;
    /**
     * Static, so it is shared by all ShopCar instances and readable without one; it holds the
     * latest visibleItemCount.
     */
    public static int count;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.shop_car);
        setTopTitle("购物车");
        ButterKnife.inject(this);
        Display display = getWindowManager().getDefaultDisplay();
        int w = display.getWidth();
        // For a 1080-pixel-wide display this gives 1080 * 2 / 3 = 720. Multiplying first avoids
        // truncating before the division.
        listview.setOffsetLeft(w * 2 / 3);
        setData();
    }

    private void setData() {
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle builds a new adapter over the same list. The scroll listener below
                // reaches it through the adapter field, so it follows the replacement.
                if (buttonView.isChecked()) {
                    adapter = new ShopCarAdapter(ShopCar.this, list, money,
                            1);
                    listview.setAdapter(adapter);
                } else {
                    adapter = new ShopCarAdapter(ShopCar.this, list, money,
                            0);
                    listview.setAdapter(adapter);
                }
            }
        });

        // Fills the list with sample data: five entries, each of quantity 1 at 100.55.
        for (int i = 0; i < 5; i++) {
            ShopCarBean bean = new ShopCarBean();
            bean.shopname = "实在商店";
            bean.commodityname = "汽车坐垫";
            bean.model = "5坐";
            bean.money = 100.55;
            bean.quantity = 1;
            bean.orderId = 4;
            list.add(bean);
        }

        adapter = new ShopCarAdapter(this, list, money, 0);
        listview.setAdapter(adapter);
        // 滚动的时候不加载;
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int state) {
                switch (state) {
                    // 空闲状态
                    case SCROLL_STATE_IDLE:
                        // Only the idle state clears the flag; touch scrolling and flinging both
                        // set it.
                        adapter.setIsscroll(false);
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        adapter.setIsscroll(true);
                        break;
                    case SCROLL_STATE_FLING:
                        adapter.setIsscroll(true);
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Called on every scroll step, so count tracks the number of rows currently
                // visible.
                count = visibleItemCount;
            }

        });
    }

}
