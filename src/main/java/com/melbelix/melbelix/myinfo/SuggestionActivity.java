/*
 * Sends free-text feedback. A tap on commit refuses empty text with a toast; otherwise the text
 * and Utils.MyToken are POSTed to Adress.Sugesstion through xUtils. A reply with "success" true
 * thanks the user and closes the screen, a false one shows the server's "msg", and a transport
 * error shows a network toast.
 */
package com.melbelix.melbelix.myinfo;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melbelix.melbelix.login.BaseActivity;
import com.melbelix.melbelix.utils.Adress;
import com.melbelix.melbelix.utils.Utils;
import com.melbelix.melbelix.melbelix.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 意见反馈
 */
public class SuggestionActivity extends BaseActivity {
    EditText content;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_suggestion);
        setTopTitle("意见反馈");
        content = (EditText) findViewById(R.id.content);
        TextView commit = (TextView) findViewById(R.id.commit);
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the exact empty string is refused; whitespace-only feedback is sent.
                if (content.getText().toString().equals("")) {
                    Toast.makeText(SuggestionActivity.this, "请填写您的建议", Toast.LENGTH_SHORT).show();
                } else {
                    request(content.getText().toString());
                }
            }
        });
    }

    /**
     * The text is not kept after sending; success just closes the screen, so nothing here needs
     * the value once the request is built.
     */
    private void request(String text) {
        RequestParams params = new RequestParams(Adress.Sugesstion);
        params.addParameter("token", Utils.MyToken);
        params.addParameter("content", text);
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // A reply without "success" throws JSONException, caught below: no toast, and
                    // the screen stays open with the text still in the field.
                    if (result.getBoolean("success")) {
                        Toast.makeText(SuggestionActivity.this, "提交成功,感谢您的建议", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(SuggestionActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The typed text stays in the field on failure, so the user can tap commit again.
                Toast.makeText(SuggestionActivity.this, "网络出问题了!", Toast.LENGTH_SHORT).show();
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
