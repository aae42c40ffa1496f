/*
 * Runs the earnings tab: onStart either zeroes five balance figures when no token is set or
 * fetches them from the myGold endpoint. A touch listener on the main layout implements
 * pull-to-refresh: dragging down over 100 px while logged in shows the load hint, and releasing
 * while it is visible refetches after 500 ms. The fetch hides that hint on success or error and
 * also stores the withdrawable amount in Utils.KtxZb. The withdraw button reads the displayed
 * withdrawable amount back from its TextView and either opens the withdrawal screen or, below 1,
 * shows a warning dialog.
 */
package com.melbelix.melbelix.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melbelix.melbelix.utils.Utils;
import com.melbelix.melbelix.youzhuanle.MoneyDetailedActivity;
import com.melbelix.melbelix.youzhuanle.MoneyTixianActivity;
import com.melbelix.melbelix.youzhuanle.TiXianWayActivity;
import com.melbelix.melbelix.melbelix.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class YouZhuanFragment extends Fragment {

    View view;
    TextView acountMoney, iceMoney, useMoney, earnMoney, extraMoney;
    TextView tptitle;
    /**
     * Withdrawable amount parsed from useMoney when withdraw is tapped; showDialog reads it
     * afterwards.
     */
    double ktxmoney;
    LinearLayout parentLinear;
    /**
     * Load hint; its visibility is the flag linking the MOVE and UP branches of the
     * pull-to-refresh gesture.
     */
    TextView load;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.youzhuanfragment, container, false);
        view.findViewById(R.id.back).setVisibility(View.GONE);
        tptitle = (TextView) view.findViewById(R.id.top_title);
        acountMoney = (TextView) view.findViewById(R.id.account_money);
        iceMoney = (TextView) view.findViewById(R.id.icemoney);
        load = (TextView) view.findViewById(R.id.load);
        // Starts hidden so a refresh fires only after a qualifying drag makes it visible.
        load.setVisibility(View.GONE);
        useMoney = (TextView) view.findViewById(R.id.usemoney);
        parentLinear = (LinearLayout) view.findViewById(R.id.parentlinear);
        earnMoney = ((TextView) view.findViewById(R.id.earnmoney));
        extraMoney = ((TextView) view.findViewById(R.id.extramoney));
        tptitle.setText("又赚了");

        // Pull-down to refresh: show the loading hint while dragging, reload on release
        parentLinear.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // True only for ACTION_DOWN; consuming the down event is what makes Android
                // deliver the following MOVE and UP events to this listener.
                boolean isdown = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        starty = event.getY();
                        isdown = true;
                        break;
                    // On release, refresh only if the drag made the hint visible; a short drag or
                    // a logged-out user leaves it hidden and nothing is sent.
                    case MotionEvent.ACTION_UP:
                        endy = event.getY();
                        if (load.getVisibility() == View.VISIBLE) {
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    try {
                                        // Waits 500 ms on a new thread before calling request,
                                        // which then issues the POST.
                                        sleep(500);
                                        request();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }.start();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        endy = event.getY();
                        // A downward drag over 100 px (for example, a start at y=200 and a current
                        // y=320) shows the hint, but only when a token exists.
                        if ((endy - starty > 100) && !Utils.MyToken.equals("")) {
                            load.setVisibility(View.VISIBLE);
                        }
                        break;
                }
                return isdown;
            }
        });

        view.findViewById(R.id.moneyf).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.yanZhengLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), MoneyDetailedActivity.class));
                }
            }
        });


        view.findViewById(R.id.moneyto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.yanZhengLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), MoneyTixianActivity.class));
                }
            }
        });

        view.findViewById(R.id.tixian).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.yanZhengLogin(getActivity())) {
                    // Parses the text that onStart or request last wrote into useMoney, for
                    // example "0.5" becomes 0.5.
                    ktxmoney = Double.valueOf(useMoney.getText().toString());
                    // Below 1 the warning dialog appears instead of the withdrawal screen; exactly
                    // 1 goes through.
                    if (ktxmoney < 1) {
                        showDialog();
                    } else {
                        startActivity(new Intent(getActivity(), TiXianWayActivity.class));
                    }

                }
            }
        });

        return view;
    }


    /**
     * Posts the token to myGold and fills five figures from record.data: balance, frozen amount,
     * withdrawable, earned, and member-dividend amounts.
     */
    private void request() {
        RequestParams params = new RequestParams("https://www.invitehub.example/ms/api/my/myGold");
        params.addParameter("token", Utils.MyToken);
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    JSONObject data = result.getJSONObject("record").getJSONObject("data");
                    acountMoney.setText(data.getDouble("price") + "");//余额
                    iceMoney.setText(data.getDouble("djPrice") + ""); //冻结金额
                    useMoney.setText(data.getDouble("ktxPrice") + "");
                    earnMoney.setText(data.getDouble("jrPrice") + "");
                    extraMoney.setText(data.getDouble("hyfhPrice") + "");
                    // Also stores the withdrawable amount in static Utils state, shared beyond
                    // this fragment.
                    Utils.KtxZb = data.getDouble("ktxPrice");
                    // A successful parse ends the refresh by hiding the load hint.
                    load.setVisibility(View.GONE);

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed response goes through the same path as a network error, so the
                    // hint is hidden and the failure toast shows.
                    onError(e, false);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                load.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "服务器或者网络故障", Toast.LENGTH_SHORT).show();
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
     * Runs on every start, so the figures refresh on each return to this tab; logged-out users see
     * zeros without any request.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (Utils.MyToken.equals("")) {
            acountMoney.setText("0.0");
            iceMoney.setText("0.0");
            useMoney.setText("0.0");
            earnMoney.setText("0.0");
            extraMoney.setText("0.0");

        } else {
            request();
        }
    }

    Dialog dialog;
    /**
     * Touch Y coordinates for the pull gesture, set on DOWN and on MOVE or UP.
     */
    double starty, endy;

    /**
     * Shows a centered warning dialog whose size follows the screen width; on a 1080 px wide
     * screen it is 540 by 360 px.
     */
    public void showDialog() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_warn, null, false);
        dialog = new Dialog(getActivity(), R.style.Progerss);
        TextView money = (TextView) view.findViewById(R.id.money);

        // Shows the gap to 100 from the withdrawable amount: with ktxmoney 0.5 it displays "99.5".
        money.setText((100.0 - ktxmoney) + "");

        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialog_anim);
        WindowManager m = getActivity().getWindowManager();
        Display d = m.getDefaultDisplay();   // 获取屏幕宽、高用
        WindowManager.LayoutParams p = dialogWindow.getAttributes();  // 获取对话框当前的参数值
        //设置尺寸
        p.width = d.getWidth() / 2;
        // Height is also derived from the width, a third of it, not from the screen height.
        p.height = d.getWidth() / 3;

        //设置显示位置
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(p);
        dialog.show();
    }
}
