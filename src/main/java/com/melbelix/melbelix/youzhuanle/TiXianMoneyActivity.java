/*
 * Collects a withdrawal amount and a six-digit payment password, then submits both. The commit
 * button checks the amount against the channel passed in the type extra and opens a bottom dialog.
 * That dialog's key listener builds numStr one digit at a time and masks the boxes with asterisks,
 * and at six digits it calls YanzhengPay before dismissing. The dismiss listener resets numStr so
 * each dialog starts empty, and YanzhengPay reads the amount and channel from fields set earlier.
 */
package com.melbelix.melbelix.youzhuanle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.melbelix.melbelix.login.BaseActivity;
import com.melbelix.melbelix.utils.Utils;
import com.melbelix.melbelix.melbelix.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

//提现金额
public class TiXianMoneyActivity extends BaseActivity {

    /**
     * ButterKnife.inject in initView fills this field, so it is null until then.
     */
    @InjectView(R.id.money)
    EditText money;
    @InjectView(R.id.commit)
    TextView commit;
    /**
     * Recreated on each dialogPay call; the field lets the listeners inside reach the current
     * dialog.
     */
    Dialog paydialog;
    Window paywindow;
    /**
     * The six password boxes of the current dialog; each shows "*" for a typed digit and never the
     * digit itself.
     */
    EditText num1, num2, num3, num4, num5, num6;
    /**
     * Digits typed so far, from 0 to 6 characters; cleared when the dialog is dismissed.
     */
    String numStr = "";
    /**
     * Amount text read on the last commit click; YanzhengPay parses it again for the request.
     */
    String moneyStr;
    /**
     * Channel from the launching intent. 0 and 2 are the handled cases, and 0 is also the default
     * when the extra is absent.
     */
    int type;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_money_tixian);
        ButterKnife.inject(this);
        setTopTitle("提现金额");
        type = getIntent().getIntExtra("type", 0);
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moneyStr = money.getText().toString();
                // Both handled channels need an amount of at least 100. For example, "99.5" is
                // refused with a toast, and so is a non-numeric one such as ".", while "100" opens
                // the password dialog.
                if (moneyStr.equals("")) {
                    Toast.makeText(TiXianMoneyActivity.this, "提现金额不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    double amount;
                    try {
                        amount = Double.valueOf(moneyStr);
                    } catch (NumberFormatException e) {
                        amount = 0;
                    }
                    // 支付宝最低提现100元
                    switch (type) {
                        // Only 0 and 2 have cases. Any other type matches none, so the click does
                        // nothing once the amount is parsed.
                        case 0:
                            if (amount < 100) {
                                Toast.makeText(TiXianMoneyActivity.this, "支付宝提现金额不能少于100元", Toast.LENGTH_SHORT).show();
                            } else {
                                dialogPay(TiXianMoneyActivity.this);
                            }
                            break;
                        // Uses the same minimum as case 0; only the toast text names the other
                        // channel.
                        case 2:
                            if (amount < 100) {
                                Toast.makeText(TiXianMoneyActivity.this, "微信提现金额不能少于100元", Toast.LENGTH_SHORT).show();
                            } else {
                                dialogPay(TiXianMoneyActivity.this);
                            }
                            break;
                    }

                }
            }
        });
    }

    private void dialogPay(Activity context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_pay, null, false);
        paydialog = new Dialog(context, R.style.Progerss);
        // Tapping anywhere in the dialog toggles the soft keyboard, since numStr is built from key
        // events in the key listener below.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                m.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        num1 = (EditText) view.findViewById(R.id.num1);
        num2 = (EditText) view.findViewById(R.id.num2);
        num3 = (EditText) view.findViewById(R.id.num3);
        num4 = (EditText) view.findViewById(R.id.num4);
        num5 = (EditText) view.findViewById(R.id.num5);
        num6 = (EditText) view.findViewById(R.id.num6);
        final TextView cancel = (TextView) view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing also runs the dismiss listener, which empties numStr.
                paydialog.dismiss();
            }
        });

        paydialog.setCanceledOnTouchOutside(false);
        paydialog.setContentView(view);
        paywindow = paydialog.getWindow();
        paywindow.setWindowAnimations(R.style.dialog_anim);
        // Opens the keyboard as soon as the dialog appears, so digits can be typed without a tap
        // first.
        paydialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                m.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        WindowManager manager = context.getWindowManager();
        Display d = manager.getDefaultDisplay();
        WindowManager.LayoutParams lp = paywindow.getAttributes();
        // The dialog spans the display width and a quarter of its height. On a 1080x1920 display
        // that is 1080 by 480 pixels, anchored at the bottom.
        lp.width = d.getWidth();
        lp.height = d.getHeight() / 4;
        paywindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        paywindow.setAttributes(lp);
        paydialog.show();

        paydialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only key-up events are handled, so each press adds one digit rather than two for
                // its down and up events.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    int k = -1;
                    // Maps KEYCODE_0 through KEYCODE_9 to their digit; any other key leaves k at
                    // -1.
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_0:
                            k = 0;
                            break;
                        case KeyEvent.KEYCODE_1:
                            k = 1;
                            break;
                        case KeyEvent.KEYCODE_2:
                            k = 2;
                            break;
                        case KeyEvent.KEYCODE_3:
                            k = 3;
                            break;
                        case KeyEvent.KEYCODE_4:
                            k = 4;
                            break;
                        case KeyEvent.KEYCODE_5:
                            k = 5;
                            break;
                        case KeyEvent.KEYCODE_6:
                            k = 6;
                            break;
                        case KeyEvent.KEYCODE_7:
                            k = 7;
                            break;
                        case KeyEvent.KEYCODE_8:
                            k = 8;
                            break;
                        case KeyEvent.KEYCODE_9:
                            k = 9;
                            break;
                    }
                    if (k != -1) {
                        // After the digit is appended, boxes 0 to numStr.length()-1 are marked
                        // again, which keeps the asterisks in step with the digit count. For
                        // example, after "358" the first three boxes show "*".
                        numStr = numStr + k;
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
                        // YanzhengPay must run before dismiss. The dismiss listener resets numStr
                        // to "", and the request takes the password from numStr when it is built.
                        if (numStr.length() == 6) {
                            YanzhengPay();
                            paydialog.dismiss();
                        }
                    } else {
                        if (KeyEvent.KEYCODE_DEL != keyCode) {
                            if (paydialog.isShowing()) {
                            }
                        }
                    }
                    // Delete clears all six boxes, drops the last digit and marks the rest again.
                    // For example, "3581" becomes "358" with three asterisks. With nothing typed,
                    // delete does nothing.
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
                // Returning false leaves every key unconsumed, so the dialog's default handling,
                // such as Back closing it, still runs.
                return false;
            }
        });
        paydialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Each dismissal, whether by cancel, a full password or Back, makes the next
                // dialog start with an empty password.
                numStr = "";
            }
        });
    }

    /**
     * Sends the token, the six typed digits, the amount parsed again from moneyStr and the channel
     * type to checkPwd. On success the screen closes and a confirmation toast shows. On failure
     * the server's msg is shown, and on a network error "网络连接失败".
     */
    private void YanzhengPay() {
        RequestParams params = new RequestParams("https://www.moneyapp.example/ms/api/my/checkPwd");
        params.addParameter("token", Utils.MyToken);
        params.addParameter("zfPassWord", numStr);
        // moneyStr holds text that parsed to 100 or more before the dialog opened, so
        // Double.valueOf below gets parsable text.
        if (!moneyStr.equals("")) {
            params.addParameter("money", Double.valueOf(moneyStr));
            params.addParameter("type", type);
            // The callback is typed JSONObject, so the response body arrives already parsed and is
            // read for success and msg.
            x.http().request(HttpMethod.POST, params, new org.xutils.common.Callback.CommonCallback<JSONObject>() {

                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        boolean suc = result.getBoolean("success");
                        if (suc) {
                            finish();
                            Toast.makeText(TiXianMoneyActivity.this, "您的提现请求已提交，工作人员将于2-3个工作日为您转账，请注意查收。", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(TiXianMoneyActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A response without success, or with success false and no msg, throws
                        // here and is reported through onError as a network failure.
                        onError(e, true);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Only the exception text is logged to standard output; the user sees just the
                    // generic failure toast.
                    System.out.println("ex=" + ex.toString());
                    Toast.makeText(TiXianMoneyActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {

                }
            });
        }
    }
}
