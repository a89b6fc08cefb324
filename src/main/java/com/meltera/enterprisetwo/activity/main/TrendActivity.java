/*
 * Shows one notice passed in through the launching intent and marks it as read on the server.
 * onCreate finds the views first, then showNews fills them from the notice and calls
 * loadNewsDetail with the notice uuid. A successful reply posts an EventBus count event, and a 401
 * refreshes the token and retries once. The right action bar item sends the same read request
 * again.
 */
package com.meltera.enterprisetwo.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.base.BaseActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.domain.IDPnotice;
import com.meltera.enterprisetwo.net.response.BaseResponse;
import com.meltera.enterprisetwo.view.MyNormalActionBar;
import com.squareup.picasso.Picasso;

import unnamed.Logger2;
import unnamed.VpnProxyUtils;
import unnamed.CountHolder;
import unnamed.DateLabelFormatter;
import unnamed.JsonGetRequest;
import unnamed.ApiConfig;
import unnamed.VolleyProvider;
import unnamed.RequestRetryHelper;
import unnamed.TokenRefresher;
import unnamed.ToastUtil2;
import org.greenrobot.eventbus.EventBus;

public class TrendActivity extends BaseActivity {

    protected ImageView topImage;
    protected TextView contentView;
    protected TextView titleView;
    protected IDPnotice notice;
    private MyNormalActionBar actionBar;
    protected TextView timeView;
    // 401 刷新令牌后的重试次数
    private static final int[] retryCount = {0};

    private BaseResponse response;
    private String newsUuid;

    /**
     * The notice travels as a Serializable extra under "trend_news", the key showNews reads back.
     */
    public static void start(Activity activity, IDPnotice notice) {
        Intent intent = new Intent(activity, TrendActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("trend_news", notice);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_trend);
        // This must come before showNews, which writes into the views found here.
        handlePushNotification();
        showNews();
    }

    /**
     * Sets up the action bar with a back icon and title, registers its click handler, and looks up
     * the four content views.
     */
    private void handlePushNotification() {
        actionBar = (MyNormalActionBar) findViewById(R.id.my_top_bar);
        actionBar.setVisibility(View.VISIBLE);
        actionBar.setLeftRes(R.drawable.ba_back);
        actionBar.setCenterStr(getString(R.string.news_detail));
        actionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    // The left button and the whole left area both close the screen.
                    case R.id.btn_actionbar_left:
                    case R.id.ll_actionbar_left:
                        Logger2.log("TAG", "TAG-->btn_actionbar_left");
                        finish();
                        break;
                    case R.id.tv_right:
                        Logger2.log("TAG", "TAG-->btn_actionbar_right");

                        newsUuid = notice.uuid;
                        loadNewsDetail(newsUuid);

                        break;

                }
            }
        });
        topImage = (ImageView) findViewById(R.id.iv_top_trend);
        contentView = (TextView) findViewById(R.id.tv_trend_content);
        timeView = (TextView) findViewById(R.id.tv_trend_time);
        titleView = (TextView) findViewById(R.id.tv_trend_title);


    }

    /**
     * Each call queues a new GET with the bearer header and the default retry policy. errorNumber
     * 0 posts CountHolder(8) through EventBus.getDefault().d; any other reply shows its errors as a toast when
     * present.
     */
    private void loadNewsDetail(String uuid) {
        RequestQueue queue = VolleyProvider.getQueue(getApplicationContext());
        JsonGetRequest<BaseResponse> request = new JsonGetRequest<>(
                ApiConfig.getAnnouncementReadUrl(uuid),
                BaseResponse.class,
                ApiConfig.getBearerHeader(),
                new Response.Listener<BaseResponse>() {
                    @Override
                    public void onResponse(BaseResponse response) {

                        // Any reply, even a failed one, is kept in the field and ends the 401
                        // retry cycle.
                        TrendActivity.this.response = response;
                        retryCount[0] = 0;
                        if (null != response && response.errorNumber == 0) {
                            EventBus.getDefault().post(new CountHolder(8));
                        } else {
                            if (null != response && null != response.errors)
                                ToastUtil2.showToast(TrendActivity.this, response.errors.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A 401 refreshes the token and retries. retryCount is static, so the
                        // limit spans all instances in the process; it goes back to 0 once a
                        // reply arrives or the retry gives up. The first 401 makes it 1 and
                        // retries; the second makes it 2 and shows a toast instead.
                        if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                            retryCount[0]++;
                            TokenRefresher.getInstance().refreshAccessToken(MelteRaApplication.getInstance(), new TokenRefresher.TokenRefreshCallback() {
                                @Override
                                public void onRefreshed() {
                                    if (retryCount[0] < 2) {
                                        loadNewsDetail(notice.uuid);
                                    } else {
                                        retryCount[0] = 0;
                                        ToastUtil2.showToastRes(TrendActivity.this, R.string.net_word_error_info);
                                    }
                                }
                            });
                        } else {
                            ToastUtil2.showToastRes(TrendActivity.this, R.string.net_word_error_info);
                        }

                        // Logged for every error, whether or not a retry follows.
                        Logger2.log("TrendActivity", "TrendActivityerror>>>>>BookAccountInfoResponse");

                    }
                },
                queue);
        // The tag lets all requests from this screen be cancelled together through the queue.
        request.setTag("TrendActivity");
        // The retry policy must be set before the request is added to the queue, or it has no
        // effect on this request.
        RequestRetryHelper.setDefaultRetryPolicy(request);
        queue.add(request);
    }

    /**
     * With no extras or no notice, the screen keeps its layout defaults and sends no read request.
     */
    private void showNews() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            notice = (IDPnotice) bundle.getSerializable("trend_news");
            if (notice == null) {
                return;
            } else {
                // With an image URL, the image loads through the proxy URL rewrite, shows the same
                // drawable while loading and on error, and is scaled to fit 300 by 400. Without
                // one, the image view is hidden.
                if (!TextUtils.isEmpty(notice.imageUrl)) {
                    Picasso.with(this).load(VpnProxyUtils.rewriteUrlIfProxied(this, notice.imageUrl))
                            .placeholder(R.drawable.comment)
                            .error(R.drawable.comment)
                            .resize(300, 400)
                            .centerInside()
                            .into(topImage);
                } else {
                    topImage.setVisibility(View.GONE);
                }

                // An empty title or time leaves the layout text unchanged, while empty content
                // falls back to the no_content string.
                if (!TextUtils.isEmpty(notice.title)) {
                    titleView.setText(notice.title);
                }
                if (!TextUtils.isEmpty(notice.createTime)) {
                    timeView.setText(DateLabelFormatter.formatRelativeDate(notice.createTime));
                }
                if (!TextUtils.isEmpty(notice.content)) {
                    contentView.setText(notice.content);
                } else {
                    contentView.setText(R.string.no_content);
                }

                newsUuid = notice.uuid;
                loadNewsDetail(newsUuid);

            }
        }
    }

}
