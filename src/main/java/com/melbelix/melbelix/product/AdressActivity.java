/*
 * Edits the shipping address for one order. initView fills the four fields from intent extras and
 * reads orderId, -1 when absent. The close button finishes without a result, and the commit button
 * calls request. request validates the fields, then posts them with Utils.MyToken and orderId. On
 * success saveLocalAdr stores the values, they go back to the caller through setResult with code
 * 1, and the activity finishes.
 */
package com.melbelix.melbelix.product;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.melbelix.melbelix.login.BaseActivity;
import com.melbelix.melbelix.utils.Utils;
import com.melbelix.melbelix.melbelix.R;
import com.melbelix.melbelix.melbelix.wxapi.OrderInfurmActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

/**
 * 填写地址信息
 */
public class AdressActivity extends BaseActivity {
    /**
     * Assigned in initView by findViewById. request, saveLocalAdr and the success callback each
     * read the current text of these fields.
     */
    EditText adress, recevier, post, phone;
    int orderId;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.shop_adress);
        setTopTitle("订单确认");
        // Finishing here sets no result, so the caller receives RESULT_CANCELED.
        findViewById(R.id.chacha).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

        findViewById(R.id.comit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                request();
            }
        });
        // String extras that are absent come back null. The prefilled values use the keys person,
        // phone, adress and post.
        Intent intent = getIntent();
        orderId = intent.getIntExtra("orderId", -1);
        String phone1 = intent.getStringExtra("phone");
        String post1 = intent.getStringExtra("post");
        String person1 = intent.getStringExtra("person");
        String adress1 = intent.getStringExtra("adress");


        recevier = (EditText) findViewById(R.id.recevier);
        phone = (EditText) findViewById(R.id.phone);
        adress = (EditText) findViewById(R.id.adress);
        post = (EditText) findViewById(R.id.post);

        recevier.setText(person1);
        phone.setText(phone1);
        adress.setText(adress1);
        post.setText(post1);
    }

    private void request() {
        // Checks run in this order and stop at the first failure: address not empty, phone exactly
        // 11 characters, receiver not empty, postcode exactly 6 characters. Only lengths are
        // tested, so "abcdefghijk" passes as a phone number. A space-only address also passes.
        if (adress.getText().toString().equals("")) {
            Toast.makeText(AdressActivity.this, "地址信息不能为空", Toast.LENGTH_SHORT)
                    .show();
        } else if (phone.getText().toString().length() != 11) {
            Toast.makeText(AdressActivity.this, "电话格式不对", Toast.LENGTH_SHORT)
                    .show();
        } else if (recevier.getText().toString().equals("")) {
            Toast.makeText(AdressActivity.this, "收货人不能为空", Toast.LENGTH_SHORT)
                    .show();
        } else if (post.getText().toString().length() != 6) {
            Toast.makeText(AdressActivity.this, "邮政编码格式不对", Toast.LENGTH_SHORT)
                    .show();
        } else {
            RequestParams params = new RequestParams("https://www.shop.example/ms/api/my/saveAdress");
            params.addParameter("token", Utils.MyToken);
            params.addParameter("adress", adress.getText().toString());
            params.addParameter("phone", phone.getText().toString());
            params.addParameter("name", recevier.getText().toString());
            params.addParameter("post", post.getText().toString());
            // Sent as -1 when the intent carried no orderId.
            params.addParameter("orderId", orderId);
            org.xutils.x.http().request(HttpMethod.POST,
                    params, new org.xutils.common.Callback.CommonCallback<JSONObject>() {
                        @Override
                        public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                            // Transport errors are only printed to standard output, and the user
                            // sees no message.
                            System.out.println("返回结果=" + ex.toString());

                        }

                        @Override
                        public void onFinished() {

                        }

                        @Override
                        public void onSuccess(JSONObject result) {
                            try {
                                boolean is = result.getBoolean("success");
                                if (is) {
                                    // Runs before setResult and finish, so the stored values are
                                    // written by the time the caller gets the result.
                                    saveLocalAdr();

                                    // This intent is only handed to setResult, not started. The
                                    // caller reads the four extras from its result, under the same
                                    // keys that initView reads.
                                    Intent intent = new Intent(AdressActivity.this, OrderInfurmActivity.class);
                                    intent.putExtra("person", recevier.getText().toString());
                                    intent.putExtra("adress", adress.getText().toString());
                                    intent.putExtra("phone", phone.getText().toString());
                                    intent.putExtra("post", post.getText().toString());
                                    // The caller sees result code 1 only on a server-confirmed
                                    // save. Every other path returns without a result.
                                    setResult(1, intent);
                                    finish();
                                } else {
                                    Toast.makeText(AdressActivity.this,
                                            result.getString("msg"),
                                            Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
        }
    }

    /**
     * Writes to the private preferences file "adress" under the keys phone, adr, post and
     * receiver. These differ from the intent keys adress and person, so readers must use these
     * names. commit writes synchronously, and its boolean result is ignored.
     */
    private void saveLocalAdr() {
        SharedPreferences sharedPreferences = getSharedPreferences("adress",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("phone", phone.getText().toString());
        editor.putString("adr", adress.getText().toString());
        editor.putString("post", post.getText().toString());
        editor.putString("receiver", recevier.getText().toString());
        editor.commit();
    }
}
