/*
 * Lets the user rate a purchased good from one to five stars, add text and post both to the
 * server. initView binds the views, reads storeId, goodId and orderId from the intent and sends
 * all six clicks to onClick. A star click sets star and repaints the row through setStar. Commit
 * calls tijiao only after a star is chosen and the text is not empty. tijiao posts the rating with
 * the ids. On success it shows the server's msg and finishes.
 */
package com.melbelix.melbelix.product;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.melbelix.melbelix.login.BaseActivity;
import com.melbelix.melbelix.utils.UserUtils;
import com.melbelix.melbelix.utils.Utils;
import com.melbelix.melbelix.melbelix.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 评价
 */
public class CommentActivity extends BaseActivity implements View.OnClickListener {
    @InjectView(R.id.star1)
    ImageView star1;
    @InjectView(R.id.star2)
    ImageView star2;
    @InjectView(R.id.star3)
    ImageView star3;
    @InjectView(R.id.star4)
    ImageView star4;
    @InjectView(R.id.star5)
    ImageView star5;
    @InjectView(R.id.comment)
    EditText comment;
    @InjectView(R.id.commit)
    TextView commit;
    /**
     * The three ids come from intent extras and are -1 when absent; tijiao sends them as they are.
     */
    int storeId;
    int goodId;
    int orderId;
    /**
     * 0 means no star chosen yet, which blocks submitting. Star clicks only ever set it to 1
     * through 5, so it never returns to 0.
     */
    int star = 0;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_comment);
        // Must run after setContentView, since the star and commit fields are looked up in that
        // layout.
        ButterKnife.inject(this);
        setTopTitle("评价");
        storeId = getIntent().getIntExtra("storeId", -1);
        goodId = getIntent().getIntExtra("goodId", -1);
        orderId = getIntent().getIntExtra("orderId", -1);
        star1.setOnClickListener(this);
        star2.setOnClickListener(this);
        star3.setOnClickListener(this);
        star4.setOnClickListener(this);
        star5.setOnClickListener(this);
        commit.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commit:
                // Both conditions must hold. For example, star 3 with empty text shows the prompt,
                // and so does star 0 with "good". Text made only of spaces counts as written.
                if (star != 0 && !comment.getText().toString().equals("")) {
                    tijiao();
                } else {
                    Toast.makeText(this, "请评论后提交", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.star1:
                star = 1;
                // Each star case stores its value first and then repaints, so star always matches
                // the row shown.
                setStar(star);
                break;
            case R.id.star2:
                star = 2;
                setStar(star);
                break;
            case R.id.star3:
                star = 3;
                setStar(star);
                break;
            case R.id.star4:
                star = 4;
                setStar(star);
                break;
            case R.id.star5:
                star = 5;
                setStar(star);
                break;
        }
    }

    /**
     * Sends the token, goodId, storeId, comment text, user id, star and orderId in one request.
     */
    private void tijiao() {
        RequestParams params = new RequestParams("https://www.shop.example/ms/api/goods/saveComent");
        params.addParameter("token", Utils.MyToken);
        params.addParameter("goodId", goodId);
        params.addParameter("storeId", storeId);
        params.addParameter("coment", comment.getText().toString());
        params.addParameter("userId", UserUtils.userInfo.getId());
        params.addParameter("star", star);
        params.addParameter("orderId", orderId);
        x.http().request(HttpMethod.POST, params,
                new Callback.CommonCallback<JSONObject>() {

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Prints the failure and shows a network toast. The activity stays open,
                        // so the user can submit again.
                        System.out.println("ex=" + ex.toString());
                        Toast.makeText(CommentActivity.this, "网络连接失败", Toast.LENGTH_SHORT)
                                .show();
                    }

                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        try {
                            // When success is false nothing is shown and the screen stays open
                            // with the entered rating.
                            if (result.getBoolean("success")) {
                                Toast.makeText(CommentActivity.this, result.getString("msg"),
                                        Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        } catch (JSONException e) {
                            // A reply missing success or msg goes through onError, so the user
                            // sees the same network toast as for a transport failure.
                            onError(e, true);
                        }

                    }

                });

    }

    /**
     * Paints the first n stars yellow and the rest gray. For example, 3 gives yellow on star1 to
     * star3 and gray on star4 and star5. Any value outside 1 to 5 leaves all five unchanged.
     */
    private void setStar(int star) {

        switch (star) {
            case 1:
                star1.setBackgroundResource(R.mipmap.star_yellow);
                star2.setBackgroundResource(R.mipmap.star_gray);
                star3.setBackgroundResource(R.mipmap.star_gray);
                star4.setBackgroundResource(R.mipmap.star_gray);
                star5.setBackgroundResource(R.mipmap.star_gray);
                break;
            case 2:
                star1.setBackgroundResource(R.mipmap.star_yellow);
                star2.setBackgroundResource(R.mipmap.star_yellow);
                star3.setBackgroundResource(R.mipmap.star_gray);
                star4.setBackgroundResource(R.mipmap.star_gray);
                star5.setBackgroundResource(R.mipmap.star_gray);
                break;
            case 3:
                star1.setBackgroundResource(R.mipmap.star_yellow);
                star2.setBackgroundResource(R.mipmap.star_yellow);
                star3.setBackgroundResource(R.mipmap.star_yellow);
                star4.setBackgroundResource(R.mipmap.star_gray);
                star5.setBackgroundResource(R.mipmap.star_gray);
                break;
            case 4:
                star1.setBackgroundResource(R.mipmap.star_yellow);
                star2.setBackgroundResource(R.mipmap.star_yellow);
                star3.setBackgroundResource(R.mipmap.star_yellow);
                star4.setBackgroundResource(R.mipmap.star_yellow);
                star5.setBackgroundResource(R.mipmap.star_gray);
                break;
            case 5:
                star1.setBackgroundResource(R.mipmap.star_yellow);
                star2.setBackgroundResource(R.mipmap.star_yellow);
                star3.setBackgroundResource(R.mipmap.star_yellow);
                star4.setBackgroundResource(R.mipmap.star_yellow);
                star5.setBackgroundResource(R.mipmap.star_yellow);
                break;
        }

    }

}
