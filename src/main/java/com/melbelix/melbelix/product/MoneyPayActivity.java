/*
 * Lets the user pay an order amount with a six-digit payment password typed into a bottom dialog.
 * initView reads the amount and order id from the launching intent and wires the commit button.
 * That button asks the user to set a password if none exists, and otherwise opens the pay dialog.
 * The dialog's key listener gathers digits into numStr and masks them in six boxes. At six digits
 * it starts a chain of POSTs (checkPwd, then zbPay, then successPay), and each step runs only if
 * the previous response has success true. numStr, moneydb and orderId are the state those requests
 * read.
 */
package com.melbelix.melbelix.product;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.melbelix.melbelix.login.BaseActivity;
import com.melbelix.melbelix.myinfo.PayPasswdChangeActivity;
import com.melbelix.melbelix.utils.UserUtils;
import com.melbelix.melbelix.utils.Utils;
import com.melbelix.melbelix.melbelix.R;
import com.melbelix.melbelix.melbelix.wxapi.OrderInfurmActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 支付页面
 */
public class MoneyPayActivity extends BaseActivity {

    @InjectView(R.id.money)
    TextView money;
    @InjectView(R.id.commit)
    TextView commit;
    /**
     * Password prompt, kept as a field so its button listeners can dismiss it.
     */
    Dialog dialog1;
    /**
     * Password dialog and its window, replaced on each call to dialogPay.
     */
    Dialog paydialog;
    Window paywindow;
    /**
     * Amount as passed in the intent: the string is displayed, and the double is sent as money to
     * checkPwd and as price to zbPay.
     */
    String moneyStr;
   double moneydb;
    /**
     * Masked digit boxes; box i shows "*" once numStr holds more than i digits.
     */
    EditText num1, num2, num3, num4, num5, num6;

    /**
     * Order being paid; -1 when the intent has no orderId extra.
     */
    int orderId;

    /**
     * Digits typed so far, from 0 to 6 characters; emptied whenever the pay dialog is dismissed.
     */
    String numStr = "";

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_goldpay);
        ButterKnife.inject(this);
        setTopTitle("赚币支付");

        // The launcher must supply a decimal string under "money" and an int under "orderId".
        moneyStr = getIntent().getStringExtra("money");
        orderId = getIntent().getIntExtra("orderId",-1);

        // Double.valueOf throws on null or non-numeric text, so a missing amount fails here;
        // "12.50" gives 12.5.
        moneydb = Double.valueOf(moneyStr).doubleValue();

        money.setText(moneyStr);

        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null password in the user info means none is set, so the user is sent to set
                // one instead of paying.
                if (UserUtils.userInfo.getZfPassWord() == null) {
                    showDialog1(1);
                } else {
                    dialogPay(MoneyPayActivity.this);
                }
            }
        });

    }

    /**
     * Reuses the dialog_havebind layout with new button and message text; confirm opens the
     * password settings screen and cancel only closes.
     */
    public void showDialog1(int type) {
        View viewa = LayoutInflater.from(this)
                .inflate(R.layout.dialog_havebind, null, false);
        dialog1 = new Dialog(this, R.style.notitle);

        TextView update = (TextView) viewa.findViewById(R.id.update);
        update.setText("确定");
        TextView title = (TextView) viewa.findViewById(R.id.content);
        title.setText("您未设置支付密码,支付前往设置?");

        TextView cancel = (TextView) viewa.findViewById(R.id.cancel);

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Dismissing first means the prompt is already gone when the user comes back from
                // the password screen.
                dialog1.dismiss();
                Intent intent3 = new Intent(MoneyPayActivity.this, PayPasswdChangeActivity.class);
                startActivity(intent3);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
            }
        });
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                viewa.getWidth(), viewa.getHeight());
        viewa.setLayoutParams(params);
        dialog1.setContentView(viewa);

        dialog1.show();

    }

    /**
     * Each call inflates fresh views and replaces paydialog and num1..num6, so the boxes always
     * start blank.
     */
    private void dialogPay(final Activity context) {
        View viewa = LayoutInflater.from(context)
                .inflate(R.layout.dialog_pay, null, false);
        paydialog = new Dialog(context, R.style.Progerss);
        // Tapping the dialog content toggles the soft keyboard, because digits arrive only as key
        // events from it.
        viewa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 调出键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
            }

        });

        num1 = (EditText) viewa.findViewById(R.id.num1);
        num2 = (EditText) viewa.findViewById(R.id.num2);
        num3 = (EditText) viewa.findViewById(R.id.num3);
        num4 = (EditText) viewa.findViewById(R.id.num4);
        num5 = (EditText) viewa.findViewById(R.id.num5);
        num6 = (EditText) viewa.findViewById(R.id.num6);

        TextView cancel = (TextView) viewa.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paydialog.dismiss();
            }
        });
        // Outside taps must not close the dialog, since any dismiss clears numStr mid-entry.
        paydialog.setCanceledOnTouchOutside(false);
        paydialog.setContentView(viewa);
        paywindow = paydialog.getWindow();
        paywindow.setWindowAnimations(R.style.dialog_anim);
        WindowManager m = context.getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
        WindowManager.LayoutParams p = paywindow.getAttributes(); // 获取对话框当前的参数值
        // Full screen width and half the height, anchored at the bottom: on a 1080x1920 display
        // the dialog is 1080x960.
        p.width = d.getWidth();
        p.height = d.getHeight() / 2;
        paywindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        // Edits to p take effect only once written back with setAttributes.
        paywindow.setAttributes(p);

        // Opens the keyboard as soon as the dialog appears, so typing can start without a tap.
        paydialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager imm = (InputMethodManager) getSystemService(MoneyPayActivity.this.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        paydialog.show();

        paydialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only key-up events count, so each press adds one digit rather than one for down
                // and one for up.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    int temp = -1;
                    // Digit keycodes map to 0-9; any other key leaves temp at -1.
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_0:
                            temp = 0;
                            break;
                        case KeyEvent.KEYCODE_1:
                            temp = 1;
                            break;
                        case KeyEvent.KEYCODE_2:
                            temp = 2;
                            break;
                        case KeyEvent.KEYCODE_3:
                            temp = 3;
                            break;
                        case KeyEvent.KEYCODE_4:
                            temp = 4;
                            break;
                        case KeyEvent.KEYCODE_5:
                            temp = 5;
                            break;
                        case KeyEvent.KEYCODE_6:
                            temp = 6;
                            break;
                        case KeyEvent.KEYCODE_7:
                            temp = 7;
                            break;
                        case KeyEvent.KEYCODE_8:
                            temp = 8;
                            break;
                        case KeyEvent.KEYCODE_9:
                            temp = 9;
                            break;
                        default:
                            break;
                    }
                    if (temp != -1) {
                        // Append, then star boxes 0 to length-1: after keys 4 and 7, numStr is
                        // "47" and num1 and num2 show "*".
                        numStr = numStr + temp;
                        for (int i = 0; i < numStr.length(); i++) {
                            switch (i) {
                                case 0:
                                    num1.setText("*");
                                    break;
                                case 1:
                                    num2.setText("*");
                                    break;
                                case 2:
                                    num3.setText("*");
                                    break;
                                case 3:
                                    num4.setText("*");
                                    break;
                                case 4:
                                    num5.setText("*");
                                    break;
                                case 5:
                                    num6.setText("*");
                                    break;
                            }
                        }
                        // YanzhengPay copies numStr into its request before dismiss, whose
                        // listener empties numStr, so this order matters.
                        if (numStr.length() == 6) {
                            YanzhengPay();

                            paydialog.dismiss();

                        }
                    } else {
                        // Non-digit keys other than delete and back get a warning toast; delete is
                        // handled below and back is left to the dialog.
                        if (KeyEvent.KEYCODE_DEL != keyCode && KeyEvent.KEYCODE_BACK != keyCode) {
                            if (paydialog.isShowing()) {
                                Toast.makeText(MoneyPayActivity.this,
                                        "密码只能为数字", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    // Delete blanks all six boxes and re-stars the shortened string: "123" becomes
                    // "12", leaving num1 and num2 starred. With nothing typed it does nothing.
                    if (KeyEvent.KEYCODE_DEL == keyCode) {
                        if (numStr.length() > 0) {
                            num6.setText("");
                            num1.setText("");
                            num2.setText("");
                            num3.setText("");
                            num4.setText("");
                            num5.setText("");

                            numStr = numStr.substring(0, numStr.length() - 1);
                            for (int i = 0; i < numStr.length(); i++) {
                                switch (i) {
                                    case 0:
                                        num1.setText("*");
                                        break;
                                    case 1:
                                        num2.setText("*");
                                        break;
                                    case 2:
                                        num3.setText("*");
                                        break;
                                    case 3:
                                        num4.setText("*");
                                        break;
                                    case 4:
                                        num5.setText("*");
                                        break;
                                    case 5:
                                        num6.setText("*");
                                        break;
                                }
                            }
                        }
                    }
                }
                // Returning false leaves the event unconsumed, so the dialog still applies its own
                // default key handling.
                return false;
            }
        });
        paydialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Resets entry, so the next password attempt starts from zero digits.
                numStr = "";
            }
        });
    }

    /**
     * First step: the server checks the typed password together with the amount. If success is
     * true, the chain moves on to payinfocommit; otherwise the server's msg is toasted. A missing
     * success or msg field only prints the stack trace, with no toast.
     */
    private void YanzhengPay() {
        RequestParams params = new RequestParams("https://www.shop.example/ms/api/my/checkPwd");
        params.addParameter("token", Utils.MyToken);
        params.addParameter("zfPassWord", numStr);
        params.addParameter("money", moneydb);
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    boolean is = result.getBoolean("success");
                    if (is) {

                        payinfocommit(orderId);
                    } else {
                        Toast.makeText(MoneyPayActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or server failure logs the exception and shows a generic toast, and the
                // chain stops here.
                System.out.println("ex=" + ex.toString());
                Toast.makeText(MoneyPayActivity.this, "网络或服务器错误", Toast.LENGTH_SHORT).show();
            }

            // Cancellation and completion need no UI work in any of the three requests.
            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {


            }
        });

    }


    /**
     * Last step: reports the order as paid. If success is true, the screen closes and a success
     * toast shows; otherwise the server's msg is shown. A parse problem shows the generic error.
     */
    private void paySuccess(int orderId) {
        RequestParams params = new RequestParams("https://www.shop.example/ms/api/order/successPay");
        params.addParameter("token", Utils.MyToken);
        params.addParameter("orderId", orderId);

        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    boolean is = result.getBoolean("success");
                    if (is) {
                        finish();
                        Toast.makeText(MoneyPayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MoneyPayActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(MoneyPayActivity.this, "网络或服务器错误", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                System.out.println("支付结果" + ex.toString());
                Toast.makeText(MoneyPayActivity.this, "网络或服务器错误", Toast.LENGTH_SHORT).show();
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
     * Second step, after the password check: pays moneydb as price for orderId, attaching
     * OrderInfurmActivity.comment. On success it hands the same orderId to paySuccess, which is
     * why the parameter is final, so the callback can read it.
     */
    private void payinfocommit(final int orderId) {
        RequestParams params = new RequestParams("https://www.shop.example/ms/api/pay/zbPay");
        params.addParameter("token", Utils.MyToken);
        params.addParameter("orderId", orderId);
        params.addParameter("price", moneydb);
        params.addParameter("comment", OrderInfurmActivity.comment);

        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    boolean is = result.getBoolean("success");
                    System.out.println("支付结果1111111111111" + result.toString());
                    if (is) {
                        paySuccess(orderId);
                    } else {
                        Toast.makeText(MoneyPayActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unlike YanzhengPay, a malformed response here also tells the user with the
                    // generic error toast.
                    Toast.makeText(MoneyPayActivity.this, "网络或服务器错误", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Any failure of the payment request stops the chain before successPay, leaving
                // the dialog closed and the screen open.
                System.out.println("支付结果" + ex.toString());
                Toast.makeText(MoneyPayActivity.this, "网络或服务器错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {


            }
        });
    }

}
