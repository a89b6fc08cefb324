/*
 * Shows the current user's notices in a pull-to-refresh list and lets the user mark them all as
 * read. onCreate sets up the title bar, the list and the refresh spinner, then handles any URI
 * carried by the launching intent; onNewIntent does the same for later intents. handleUri routes a
 * link to binding, login, the main screen or WiFi setup. loadNotices and markAllNoticesRead each
 * send an authorised GET through the shared Volley queue, then update the notices list, the
 * empty-state views and the colour of the right-hand title text. Both retry once after refreshing
 * an expired token, counting attempts in the static retryCounts array.
 */
package com.meltera.enterprisetwo.activity.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.BindDeviceActivity;
import com.meltera.enterprisetwo.activity.base.BaseLoadNoRevealActivity;
import com.meltera.enterprisetwo.activity.login.AccountActivity;
import com.meltera.enterprisetwo.activity.wifi.WiFiConnectActivity;
import com.meltera.enterprisetwo.adapter.NoticeListLinearAdapter;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.db.UserLoginAndLockManager;
import com.meltera.enterprisetwo.domain.IDPUser;
import com.meltera.enterprisetwo.domain.IDPnotice;
import com.meltera.enterprisetwo.net.response.BaseResponse;
import com.meltera.enterprisetwo.net.response.NoticListResponse;
import com.meltera.enterprisetwo.view.MyNormalActionBar;

import java.util.ArrayList;

import unnamed.CountHolder;
import unnamed.DeviceStateChecker;
import unnamed.DialogManager;
import unnamed.JsonGetRequest;
import unnamed.ApiConfig;
import unnamed.RequestRetryHelper;
import unnamed.SecurityCancelOrGoOnDialog;
import unnamed.TokenRefresher;
import unnamed.ToastUtil2;
import unnamed.VolleyProvider;
import unnamed.AppPreferences;
import unnamed.AppPrefs;
import unnamed.Logger2;
import unnamed.NetworkUtils;
import unnamed.WifiDataStore;
import unnamed.UriQueryParser;
import org.greenrobot.eventbus.EventBus;

/**
 * 尾部推送通知   消息界面
 */
public class NoticeListActivity extends BaseLoadNoRevealActivity implements SwipeRefreshLayout.OnRefreshListener {

    @Bind(R.id.notice_srl_refresh)
    SwipeRefreshLayout srlRefresh;
    @Bind(R.id.notice_rv_list)
    RecyclerView mRvPersonalAppsLinear;
    //网络请求是否重试（自动重试一次，刷新一次token就重试一次）只重试一次
    private final static int[] retryCounts = {0, 0};


    @Bind(R.id.my_top_bar)
    MyNormalActionBar mTopBar;

    @Bind(R.id.tv_no_notice)
    TextView tvNoNotice;

    @Bind(R.id.iv_notice_nomsg)
    ImageView iv_noMsg;

    private SecurityCancelOrGoOnDialog confirmDialog;

    /**
     * The last fetched notices; its size decides whether the mark-all-read confirmation is offered
     * at all.
     */
    private ArrayList<IDPnotice> notices = new ArrayList<>();
    private AlertDialog dialog;
    private BaseResponse response;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_list);
        ButterKnife.bind(this);
        mTopBar = (MyNormalActionBar) findViewById(R.id.my_top_bar);

        mTopBar.setVisibility(View.VISIBLE);
        mTopBar.setCenterStr(getString(R.string.my_news));
        // The right-hand "all read" text starts in the disabled colour; loadNotices switches it to
        // the enabled colour once notices arrive.
        mTopBar.setTVRightStr(getString(R.string.all_read));
        mTopBar.setTVRightStrColor(getResources().getColor(R.color.title_tv_and_view_false));
        mTopBar.setLeftRes(R.drawable.ba_back);
        // One listener serves the whole bar: the left button or its layout closes the screen, and
        // the right text asks to mark all notices read.
        mTopBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_actionbar_left://左边关闭按钮
                    case R.id.ll_actionbar_left:
                        finish();
                        break;
                    case R.id.tv_right://全部已读
                        // Offline, a tap only shows a toast; online, the guards below ignore the
                        // tap when there is nothing to mark or a dialog is already up.
                        if (NetworkUtils.isNetworkAvailable(NoticeListActivity.this)) {
                            //没有消息不让调用全部已读接口
                            if (notices.size() > 0) {
                                //界面正在关闭时 不弹出
                                if (NoticeListActivity.this.isFinishing()) {
                                    return;
                                }
                                //confirmDialog显示中时，不在弹出
                                if (confirmDialog != null && confirmDialog.isShowing()) {
                                    return;
                                }
                                //全部已读前先弹出确认提醒
                                confirmDialog = new SecurityCancelOrGoOnDialog(NoticeListActivity.this, getString(R.string.reminder), getString(R.string.remove_all_notice), getString(R.string.cancel), getString(R.string.confirm), new DialogManager.HintCallback() {
                                    @Override
                                    public void onConfirm() {
                                        if (confirmDialog != null) {
                                            confirmDialog.dismiss();
                                        }
                                        //确认后将全部消息标记为已读
                                        markAllNoticesRead();
                                    }

                                    @Override
                                    public void onCancel() {
                                        if (confirmDialog != null) {
                                            confirmDialog.dismiss();
                                        }
                                    }
                                });
                            }
                        } else {
                            ToastUtil2.showToast(NoticeListActivity.this, NoticeListActivity.this.getResources().getString(R.string.no_net));
                        }
                        break;
                }
            }
        });
        // A grid with a single column lays the notices out as a plain vertical list.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        mRvPersonalAppsLinear.setLayoutManager(layoutManager);
        srlRefresh.setOnRefreshListener(this);
        srlRefresh.setColorSchemeResources(
                android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // Posted so the spinner starts after the view is laid out; the success or error callback
        // of loadNotices stops it.
        srlRefresh.post(new Runnable() {
            @Override
            public void run() {
                srlRefresh.setRefreshing(true);
            }
        });
        // 处理通知
        handlePushNotification();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent instead of the one that
        // first launched the screen.
        setIntent(intent);
        Uri uri = intent.getData();
        // A link is routed by handleUri; an intent without data just reloads the list.
        if (uri != null) {
            handleUri(uri);
        } else {
            onRefresh();
        }
    }

    private void handleUri(Uri uri) {
        // With neither a bound account nor a bound device, every open screen is closed and binding
        // starts, with the WiFi-login flag set for the flow that follows.
        if (TextUtils.isEmpty(AppPrefs.getBoundAccount(this)) && TextUtils.isEmpty(AppPrefs.getBoundDevice(this))) {//从未绑定进入绑定界面
            //记录WiFi登录状态
            AppPreferences.putBoolean(this, "WiFiLoginState", true);
            //关闭所有存活的界面
            MelteRaApplication.getInstance().finishAllActivities();
            Intent it = new Intent();
            it.setClass(this, BindDeviceActivity.class);
            startActivity(it);
            finish();
        } else {
            Uri URI = uri;
            //带有AndroidFacetId参数时保存该标识并打开主界面
            if (uri.getQuery() != null && uri.getQuery().contains("AndroidFacetId")) {
                String facetId = "";
                if (URI.getQueryParameter("AndroidFacetId") != null) {
                    facetId = URI.getQueryParameter("AndroidFacetId");
                }
                AppPreferences.setAndroidAppId(MelteRaApplication.getAppContext(), facetId);
                IDPMainActivity.startWithDemoLogin(this, false, true);
                IDPMainActivity.setDemoLogin(true);
                finish();
            } else {
                //已登录且不是演示用户
                if (AppPreferences.getBooleanObject(MelteRaApplication.getAppContext(), "islogin_status") && !"683777773951403015".equals(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId)) {
                    UserLoginAndLockManager userLoginAndLockManager = new UserLoginAndLockManager(this);
                    // The current user's lock record is looked up; any lock type other than 0 sets
                    // the WiFi-login flag before the WiFi data is saved.
                    int lockType = userLoginAndLockManager.findByUserId(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId).getLockType();
                    if (lockType != 0) {
                        //记录WiFi登录状态
                        AppPreferences.putBoolean(this, "WiFiLoginState", true);
                    }
                    //保存二维码中的WiFi数据
                    WifiDataStore.saveWifiData(this, UriQueryParser.parse(uri.getQuery()));
                    Intent intent = new Intent();
                    intent.setClass(this, WiFiConnectActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    //记录WiFi登录状态
                    AppPreferences.putBoolean(this, "WiFiLoginState", true);
                    // Login opens with the WiFi-login flag set, the lock check turned off and the
                    // prompt marked as handled, and then this screen closes.
                    AccountActivity.launchLoginAt(this, null);
                    DeviceStateChecker.setLockChecking(MelteRaApplication.getAppContext(), false);
                    DeviceStateChecker.setPromptHandled(MelteRaApplication.getAppContext(), true);
                    finish();
                }
            }
        }
    }


    /**
     * 处理点击通知逻辑
     */
    private void handlePushNotification() {
        // 从Intent中获取通知携带的数据
        Intent intent = getIntent();
        // Only a URI in the launching intent is handled here; when the intent has no data, nothing
        // is loaded from onCreate, and onResume, which runs right after, fetches the list.
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                handleUri(uri);
            }
        } else {
            onRefresh();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing is dismissed so it is not left attached to the destroyed window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 将全部消息标记为已读
     */
    private void markAllNoticesRead() {
        // The loading view stays up until one of the two callbacks calls hideLoading.
        showLoading();
        RequestQueue mRequest = VolleyProvider.getQueue(getApplicationContext());
        JsonGetRequest<BaseResponse> timeGetRequest = new JsonGetRequest<>(ApiConfig.getAnnouncementReadAllUrl(), BaseResponse.class, ApiConfig.getBearerHeader(),
                new Response.Listener<BaseResponse>() {
                    @Override
                    public void onResponse(BaseResponse response) {
                        hideLoading();
                        NoticeListActivity.this.response = response;
                        // Any success resets the mark-all retry count, so a later 401 again gets
                        // one retry.
                        retryCounts[1] = 0;
                        if (NoticeListActivity.this.response.errorNumber == 0) {
                            ToastUtil2.showToastRes(NoticeListActivity.this, R.string.all_news_read);
                            // Emptying notices makes later taps on the right text do nothing until
                            // the list is reloaded; the screen then shows its empty state and the
                            // title text goes back to the disabled colour.
                            notices = new ArrayList<>();
                            mTopBar.setTVRightStr(getString(R.string.all_read));
                            mTopBar.setTVRightStrColor(getResources().getColor(R.color.title_tv_and_view_false));
                            mRvPersonalAppsLinear.setVisibility(View.GONE);
                            tvNoNotice.setVisibility(View.VISIBLE);
                            iv_noMsg.setVisibility(View.VISIBLE);
                            //设置消息条数消息不可见
                            EventBus.getDefault().post(new CountHolder(View.GONE));
                        } else {
                            // A non-zero error number shows the text of the errors object as the
                            // toast.
                            ToastUtil2.showToast(NoticeListActivity.this, NoticeListActivity.this.response.errors.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                // A 401 is treated as an expired token: the count rises, the token is refreshed,
                // and the request is sent again only while the count is below 2. Example: the
                // first 401 makes it 1 and retries; a second 401 makes it 2, so the count resets
                // to 0 and a toast shows instead.
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    retryCounts[1]++;
                    TokenRefresher.getInstance().refreshAccessToken(MelteRaApplication.getAppContext(), new TokenRefresher.TokenRefreshCallback() {
                        @Override
                        public void onRefreshed() {
                            if (retryCounts[1] < 2)
                                markAllNoticesRead();
                            else {
                                retryCounts[1] = 0;
                                ToastUtil2.showToast(MelteRaApplication.getAppContext(), "10101010");
                            }
                        }
                    });
                } else {
                    // Any other failure, including one with no network response, shows the generic
                    // network error toast.
                    ToastUtil2.showToastRes(NoticeListActivity.this, R.string.net_word_error_info);
                }
                // This log line is written for every failure, whichever branch ran.
                Logger2.log("NoticeListActivity", "NoticeListActivityerror>>>>>BookAccountInfoResponse");
            }
        }, mRequest);
        // Tags the request with the screen name; the list request below is queued without a tag.
        timeGetRequest.setTag("NoticeListActivity");
        // The shared default retry policy is applied before queuing and is separate from the 401
        // token retry above.
        RequestRetryHelper.setDefaultRetryPolicy(timeGetRequest);
        mRequest.add(timeGetRequest);
    }

    /**
     * 消息列表
     */
    private void loadNotices() {
        RequestQueue mRequest = VolleyProvider.getQueue(getApplicationContext());
        JsonGetRequest<NoticListResponse> timeGetRequest = new JsonGetRequest<>(ApiConfig.getAnnouncementListUrl(), NoticListResponse.class, ApiConfig.getBearerHeader(),
                new Response.Listener<NoticListResponse>() {
                    @Override
                    public void onResponse(NoticListResponse response) {
                        // retryCounts[0] serves this request and retryCounts[1] the mark-all
                        // request; because the array is static, every instance of this screen
                        // shares both counts.
                        retryCounts[0] = 0;
                        // The server's list replaces notices, so the mark-all tap guard sees the
                        // latest count.
                        notices = (ArrayList<IDPnotice>) response.announcements;
                        // An empty list hides the list view and shows the empty text and image
                        // instead.
                        if (notices.size() <= 0) {
                            mRvPersonalAppsLinear.setVisibility(View.GONE);
                            tvNoNotice.setVisibility(View.VISIBLE);
                            iv_noMsg.setVisibility(View.VISIBLE);
                            //没有消息的时候全部已读button设置为灰色
                            mTopBar.setTVRightStrColor(getResources().getColor(R.color.title_tv_and_view_false));
                        } else {
                            tvNoNotice.setVisibility(View.GONE);
                            iv_noMsg.setVisibility(View.GONE);
                            mRvPersonalAppsLinear.setVisibility(View.VISIBLE);
                            // A new adapter over the fetched list is set on every load instead of
                            // updating the old one.
                            mRvPersonalAppsLinear.setAdapter(new NoticeListLinearAdapter(notices, NoticeListActivity.this, false));
                            //有消息的时候全部已读button设置为可用颜色
                            mTopBar.setTVRightStrColor(getResources().getColor(R.color.title_tv_and_view_true));
                        }
                        // The spinner stops on both success and failure, ending the one started in
                        // onCreate or by a pull.
                        srlRefresh.setRefreshing(false);

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                srlRefresh.setRefreshing(false);
                Logger2.log("NoticeListActivity", "NoticeListActivity>>>>>获取APPs失败");
                // The same 401 handling as the mark-all request, counted in retryCounts[0]; the
                // spinner is already stopped, so a retried load runs without it.
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    retryCounts[0]++;
                    TokenRefresher.getInstance().refreshAccessToken(MelteRaApplication.getAppContext(), new TokenRefresher.TokenRefreshCallback() {
                        @Override
                        public void onRefreshed() {
                            if (retryCounts[0] < 2) {
                                loadNotices();
                            } else {
                                retryCounts[0] = 0;
                                ToastUtil2.showToastRes(NoticeListActivity.this, R.string.net_word_error_info);
                            }
                        }
                    });
                } else {
                    ToastUtil2.showToastRes(NoticeListActivity.this, R.string.net_word_error_info);
                }
            }
        }, mRequest);
        RequestRetryHelper.setDefaultRetryPolicy(timeGetRequest);
        mRequest.add(timeGetRequest);
    }

    @Override
    public void onRefresh() {
        // Called by the swipe gesture and by onNewIntent; offline, only a toast is shown.
        if (NetworkUtils.isNetworkAvailable(NoticeListActivity.this)) {
            loadNotices();
        } else {
            ToastUtil2.showToast(this, getResources().getString(R.string.no_net));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is reloaded each time the screen comes to the front, including right after
        // onCreate; offline, the reload is skipped without a toast.
        if (NetworkUtils.isNetworkAvailable(NoticeListActivity.this)) {
            loadNotices();
        }

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, so the spinner is stopped by a posted task after the
        // back action has already been handled.
        super.onBackPressed();
        if (srlRefresh != null && srlRefresh.isRefreshing()) {
            srlRefresh.post(new Runnable() {
                @Override
                public void run() {
                    srlRefresh.setRefreshing(false);
                }
            });
        }
    }
}
