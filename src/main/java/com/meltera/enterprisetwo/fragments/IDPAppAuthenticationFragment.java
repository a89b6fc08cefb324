/*
 * Shows the IDP apps kept in a local OTP database as a list, keeps that database in step with a
 * server list, and lets the user delete an app by long-pressing it. createContentView binds the
 * views and sets up the store, OTP provider and clock. onResume starts an async server fetch and
 * at once reloads the list from the database. A fetched list that changes the database triggers a
 * second reload, and every reload with items restarts a ticker that pushes one progress value into
 * every item. The delete and fetch requests both refresh the access token on HTTP 401 and retry;
 * OkHttp callbacks run off the UI thread, so every view change is posted with runOnUiThread.
 */
package com.meltera.enterprisetwo.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.otp.AboutOtpActivity;
import com.meltera.enterprisetwo.adapter.IdpAppsAdapter;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.domain.AccessTokenDto;
import com.meltera.enterprisetwo.domain.AddIdpAppBean;
import com.meltera.enterprisetwo.domain.BackupIdpAppList;
import com.meltera.enterprisetwo.domain.DeleteIdpAppBean;
import com.meltera.enterprisetwo.net.response.BaseResponse;
import com.meltera.enterprisetwo.otputils.OtpProvider;
import com.meltera.enterprisetwo.otputils.TotpClock;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.internal.http2.StreamResetException;
import okhttp3.internal.tls.OkHostnameVerifier;

import unnamed.OtpDatabase;
import unnamed.SecurityCancelOrGoOnDialog;
import unnamed.ApiConfig;
import unnamed.HeaderInterceptor;
import unnamed.TotpTicker;
import unnamed.TimeStepCounter;
import unnamed.DeviceInfoUtils;
import unnamed.DialogManager;
import unnamed.GsonUtils;
import unnamed.Logger2;
import unnamed.NetworkUtils;
import unnamed.TokenRefresher;
import unnamed.ToastUtil2;
import unnamed.DeviceIdUtils;
import unnamed.VpnProxyUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * IDP认证
 */
public class IDPAppAuthenticationFragment extends BaseAppFragment implements SwipeRefreshLayout.OnRefreshListener, IdpAppsAdapter.ItemActionListener {
    //唯一tag
    private static final String TAG = "IDPAppAuthenticationFragment";

    /**
     * These four fields are filled by the generated ViewBinder in ButterKnife.bind and are null
     * before that call.
     */
    @Bind(R.id.rcl_idp_apps)
    RecyclerView rclIdpApps;

    // 当没有IDP应用-------
    @Bind(R.id.ll_idp_apps_is_null)
    LinearLayout llIdpAppsIsNull;
    @Bind(R.id.tv_about_this_ll_null)
    TextView tvAboutLl;
    @Bind(R.id.idp_app_no_apps_swr)
    SwipeRefreshLayout swrNoIdpApps;

    /**
     * Opened in createContentView and reopened in the fetch callback if it is still null there.
     */
    private OtpDatabase idpAppStore;

    /**
     * Rebuilt on every reloadAppList that finds items, and stays null until the first such reload.
     */
    private IdpAppsAdapter adapter;
    /**
     * Replaced by the database's list on each reload, and indexed by position in the long-press
     * and progress code.
     */
    private List<AddIdpAppBean> appList = new ArrayList<>();
    private OtpProvider otpProvider;
    /**
     * Holds only the most recent list fetch, so onDestroy cancels that one.
     */
    private Call activeCall;
    private SecurityCancelOrGoOnDialog deleteDialog;
    public TimeStepCounter otpGenerator;
    public TotpClock totpClock;
    public TotpTicker progressTicker;
    /**
     * Consecutive-401 counters shared by all instances because the array is static. Slot 0 is for
     * delete and slot 1 for fetch, and any response other than 401 resets its slot to 0.
     */
    private final static int[] retryCounts = {0,0};

    /**
     * Set in createContentView so that code outside the fragment can reach the live fragment, for
     * example to call fetchAppsQuietly.
     */
    public static IDPAppAuthenticationFragment currentInstance;//供外部访问的自身实例
    /**
     * Passed as the last argument to TotpTicker in startProgressTicker.
     */
    public long refreshPeriod = 100L;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window flag is added on every view creation and forces the host window out of
        // fullscreen.
        View view = inflater.inflate(R.layout.fragment_authentication_idp_app, container, false);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        setHasOptionsMenu(true);
        ButterKnife.bind(this, view);
        // Must run after ButterKnife.bind, because refreshUi uses rclIdpApps and tvAboutLl, which
        // are null before binding.
        refreshUi();
        // The store is created here, before onResume, so the first reloadAppList has a database to
        // read.
        idpAppStore = OtpDatabase.getInstance(getActivity());
        otpProvider = new OtpProvider(getActivity());
        // The clock and the time step from the provider are kept for startProgressTicker, which
        // builds the ticker from them.
        totpClock = otpProvider.getClock();
        currentInstance = this;
        otpGenerator = otpProvider.getTimeStep();
        // 点击跳转到静态展示页面
        tvAboutLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the static about page and adds an int extra keyed fragment_idp_auth with
                // the value 1.
                Intent intent = new Intent(getActivity(), AboutOtpActivity.class);
                intent.putExtra("fragment_idp_auth",1);
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    protected void refreshUi() {
        super.refreshUi();
        //加载布局
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity());
        rclIdpApps.setLayoutManager(mLinearLayoutManager);

        // setFlags replaces all paint flags with the underline flag alone, so anti-aliasing has to
        // be set again on the next line.
        tvAboutLl.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        tvAboutLl.getPaint().setAntiAlias(true);//抗锯齿


    }

    @Override
    public void onResume() {
        super.onResume();
        Logger2.info(TAG,"onResume");
        // The fetch is async, so hideLoadingViews below shows the cached database list right away.
        // Fetched data only redraws the list later, through the insert check in the fetch
        // callback.
        if (NetworkUtils.isNetworkAvailable(getActivity())){
            fetchIdpApps(true);
        } else {
            ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.net_word_error_info);
        }
        hideLoadingViews();
        // The refresh listener and colours are set again on every resume, and only the empty-state
        // swipe layout gets them.
        swrNoIdpApps.setOnRefreshListener(this);
        swrNoIdpApps.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

    }

    /**
     * 加载数据
     */
    private void reloadAppList() {
        //获取数据表组装数据绑定到适配器
        appList = idpAppStore.getIdpApps();
        // Every reload builds a new adapter and replaces the old one instead of updating it in
        // place.
        Logger2.info(TAG,"mData.size-->"+appList.size());

        // With items, the empty panel is hidden and the ticker restarted. With none, only the
        // empty panel is shown, and the old adapter and any running ticker are left as they were.
        if (appList.size() > 0) {
            updateEmptyState(true);
            // When the fragment is detached, the app's top activity is used as the adapter
            // context. The method returns without setting an adapter if there is none or it is
            // finishing.
            if(getActivity() == null){
                Activity activity = MelteRaApplication.getInstance().getTopActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                adapter = new IdpAppsAdapter(activity, appList,this,otpProvider);
            }else{
                adapter = new IdpAppsAdapter(getActivity(), appList,this,otpProvider);
            }
            rclIdpApps.setAdapter(adapter);
            startProgressTicker();
        } else {
            updateEmptyState(false);
        }

    }
    /**
     * 是否显示没有IDPApp应用的空状态页
     *
     * @param hasApp
     */
    private void updateEmptyState(boolean hasApp) {
        // true hides the empty panel. false shows it and enables its swipe layout, so the user can
        // pull to refresh from the empty page.
        if (hasApp) {
            llIdpAppsIsNull.setVisibility(View.GONE);
        } else {
            llIdpAppsIsNull.setVisibility(View.VISIBLE);
            swrNoIdpApps.setEnabled(true);
        }
    }

    //内容列表单击事件
    @Override
    public void onItemClick(IdpAppsAdapter.IdpAppsHolder holder, int position) {
        Logger2.info(TAG, "position-->" + position);
    }

    //内容列表长按
    @Override
    public void onItemLongClick(IdpAppsAdapter.IdpAppsHolder holder, int position) {
        Logger2.info(TAG, "onItemLongClick-->position-->" + position);
        //弹出删除确认对话框
        showDeleteConfirm(appList.get(position), position);
    }

    /**
     * Returns early if the activity is finishing or a delete dialog is already showing, so
     * repeated long presses build no second dialog.
     */
    protected void showDeleteConfirm(final AddIdpAppBean appBean, final int position) {
        Activity context = getActivity();
        if (context.isFinishing()) {
            return;
        }
        if (deleteDialog != null && deleteDialog.isShowing()) {
            return;
        }
        deleteDialog = new SecurityCancelOrGoOnDialog(context, getString(R.string.del_otp_title), getString(R.string.del_idp_content),
                getString(R.string.cancel), getString(R.string.confirm),
                new DialogManager.HintCallback() {
                    @Override
                    public void onConfirm() {
                        // Both buttons dismiss the dialog first, and only confirm goes on to the
                        // server delete.
                        if (deleteDialog != null) {
                            deleteDialog.dismiss();
                        }
                        deleteIdpApp(appBean, position);
                    }

                    @Override
                    public void onCancel() {
                        if (deleteDialog != null) {
                            deleteDialog.dismiss();
                        }
                    }

                });
    }

    //删除IDPApp
    private void deleteIdpApp(final AddIdpAppBean appBean, final int position) {
        //查看是否设置上了RegistrationId
        if (TextUtils.isEmpty(DeviceInfoUtils.getPushRegistrationId())) {
            // Without a push registration id no request is sent, because that id is part of the
            // delete body. Push is resumed so the id can be obtained, and the user is told.
            JPushInterface.resumePush(MelteRaApplication.getAppContext());
            ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.no_deviceId);
            return;
        }
        showContentLoading();

        String url = ApiConfig.getRemoveOtpUserUrl();
        Logger2.info(TAG, "url-->" + url);
        OkHttpClient httpClient = null;

        //判断是否配置证书
        final boolean isCertified = DeviceIdUtils.isCertified(MelteRaApplication.getAppContext());
        // With a configured certificate the client adds the header interceptor and OkHttp's
        // standard hostname verifier; otherwise a default client is used. Each call builds a new
        // client.
        if (isCertified) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.addInterceptor(new HeaderInterceptor().create(getActivity()));
            builder.hostnameVerifier(OkHostnameVerifier.INSTANCE);
            httpClient = builder.build();
        } else {
            httpClient = new OkHttpClient();
        }
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        Gson gson = new Gson();
        // The JSON body carries the app's application id, its username and the push registration
        // id.
        final String param = gson.toJson(new DeleteIdpAppBean(appBean.getApplicationId(), appBean.getUsername(), DeviceInfoUtils.getPushRegistrationId()));
        RequestBody body = RequestBody.create(JSON, param);
        // The token is read again on every call, so a retry after a token refresh sends the
        // refreshed value.
        final String accessToken = AccessTokenDto.getAccessTokenDto(MelteRaApplication.getAppContext()).accessToken;
        Logger2.info(TAG, "param-->" + param);
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Authorization", "bearer " + accessToken)
                .post(body)
                .build();

        // Both callbacks run on an OkHttp background thread.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger2.info(TAG, "error-->" + e.getMessage());
                Activity activity = getActivity();
                // If the fragment is detached there is nothing to update, so the failure is only
                // logged.
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideAllStates();
                        VpnProxyUtils.initVpnForUser();
                        ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.net_word_error_info);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                if (code != 401) {
                    retryCounts[0] = 0;
                }
                // Trace: the first 401 sets the slot to 1, and since 1 < 2 the refresh callback
                // calls deleteIdpApp again from the start. A second 401 in a row makes it 2, so
                // the user gets the error toast and the slot goes back to 0. A chain therefore
                // retries once.
                if (code == 401) {
                    response.close();
                    retryCounts[0]++;
                    TokenRefresher.getInstance().refreshAccessToken(MelteRaApplication.getAppContext(), new TokenRefresher.TokenRefreshCallback() {
                        @Override
                        public void onRefreshed() {
                            if (retryCounts[0] < 2) {//不成功时刷新，重试不要超过两次
                                deleteIdpApp(appBean, position);
                            } else {
                                retryCounts[0] = 0;
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideAllStates();
                                        ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.net_word_error_info);
                                    }
                                });
                            }
                        }
                    });
                } else if (response.code() == 200) {
                    // The body is read here, on the background thread, before switching to the UI
                    // thread.
                    final String result = response.body().string();
                    Logger2.info(TAG, "result-->" + result);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideAllStates();
                            Gson gson = new Gson();
                            // An empty body clears the loading view and changes nothing else.
                            if (TextUtils.isEmpty(result)) {
                                return;
                            }
                            BaseResponse baseResponse = gson.fromJson(result, BaseResponse.class);
                            // errorNumber 0 removes the app from the database and its row at the
                            // long-pressed position. The empty page is shown if appList then has
                            // no entries.
                            if (baseResponse.errorNumber == 0) {
                                //数据库删除
                                idpAppStore.deleteIdpApp(appBean);
                                //刷新界面
                                adapter.removeItem(position);
                                ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.delete_idp_app_success);
                                if (appList.size() <= 0) {
                                    updateEmptyState(false);
                                }
                            } else if (baseResponse.errorNumber == 451) {//没有找到对应的Idp应用
                                ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.not_find_idp_app);
                            } else if (baseResponse.errorNumber == 456) {//账号不存在
                                ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.not_find_user_info);
                            } else {
                                // Any other errorNumber is only logged, and the user sees nothing
                                // beyond the loading view going away.
                                Logger2.info(TAG, "baseResponse.errorNumber-->" + baseResponse.errorNumber);
                            }
                        }
                    });
                } else {
                    // Any HTTP code other than 200 and 401 closes the response and shows the
                    // generic network error.
                    response.close();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideAllStates();
                            ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.net_word_error_info);
                        }
                    });
                }
            }
        });

    }

    public void hideLoadingViews() {
        reloadAppList();
    }

    /**
     * refresh=true shows the loading view and reports every outcome. refresh=false, as used by
     * fetchAppsQuietly, only updates the UI after a 200 response.
     */
    private void fetchIdpApps(final boolean refresh) {
        if (refresh) {
            showContentLoading();
        }
        String url = ApiConfig.getOtpUserListUrl();
        OkHttpClient httpClient = null;
        //判断是否配置证书
        final boolean isCertified = DeviceIdUtils.isCertified(MelteRaApplication.getAppContext());
        if (isCertified) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.addInterceptor(new HeaderInterceptor().create(MelteRaApplication.getAppContext()));
            builder.hostnameVerifier(OkHostnameVerifier.INSTANCE);
            httpClient = builder.build();
        } else {
            httpClient = new OkHttpClient();
        }
        //组装其他参数
        final String accessToken = AccessTokenDto.getAccessTokenDto(MelteRaApplication.getAppContext()).accessToken;
        //查看是否设置上了RegistrationId
        if (TextUtils.isEmpty(DeviceInfoUtils.getPushRegistrationId())) {
            // The registration id is part of the request path, so without it no request is sent
            // and the loading view is cleared.
            JPushInterface.resumePush(MelteRaApplication.getAppContext());
            ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.no_deviceId);
            hideAllStates();
            return;
        }
        // The final URL is the base list URL plus the registration id plus "?access_token=" and
        // the token. The token goes in the query string here, unlike the delete call's bearer
        // header.
        url = url + DeviceInfoUtils.getPushRegistrationId() + "?access_token=" + accessToken;

        Request request = new Request.Builder()
                .url(url)
                .build();

        // Stored before enqueue, so onDestroy can cancel it while it is pending.
        activeCall = httpClient.newCall(request);
        activeCall.enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                if (code != 401) {
                    retryCounts[1] = 0;
                }
                if (code == 401) {
                    response.close();
                    retryCounts[1]++;
                    // The retry calls fetchIdpApps with the same refresh flag, so a quiet fetch
                    // stays quiet. Slot 1 limits a chain to one retry, as in the delete flow.
                    TokenRefresher.getInstance().refreshAccessToken(getActivity(), new TokenRefresher.TokenRefreshCallback() {
                        @Override
                        public void onRefreshed() {
                            if (retryCounts[1] < 2) {//不成功时刷新，重试不要超过两次
                                fetchIdpApps(refresh);
                            } else {
                                retryCounts[1] = 0;
                                // After giving up, only refresh mode resets the loading and swipe
                                // views and shows a toast.
                                if (refresh) {
                                    if (getActivity() == null || getActivity().isFinishing()) {
                                        return;
                                    }
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideAllStates();
                                            swrNoIdpApps.setRefreshing(false);
                                            ToastUtil2.showToast(MelteRaApplication.getAppContext(), "111111");
                                        }
                                    });
                                }
                            }
                        }
                    });
                } else if (code == 200) {
                    // The body is read into a string and the response closed on the background
                    // thread, before the UI work runs.
                    final String result = response.body().string();
                    Logger2.info(TAG, "result===" + result);
                    response.close();
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (refresh) {
                                    hideAllStates();
                                    swrNoIdpApps.setRefreshing(false);
                                }
                                // A null parse result shows a result-error toast and leaves the
                                // database untouched.
                                BackupIdpAppList backupIdpAppList = GsonUtils.fromJson(result, BackupIdpAppList.class);
                                if (backupIdpAppList == null) {
                                    Toast.makeText(getActivity(), R.string.result_error, Toast.LENGTH_SHORT).show();
                                    return;
                                } else {
                                    if (idpAppStore == null) {
                                        idpAppStore = OtpDatabase.getInstance(getActivity());
                                    }
                                    if (backupIdpAppList != null && backupIdpAppList.getOtpUserList() != null) {
                                        // insertBackupIdpApps returns an int. Only a non-zero
                                        // result reloads the list, so a fetch that changes nothing
                                        // does not rebuild the adapter.
                                        int backupInsertResult = idpAppStore.insertBackupIdpApps(backupIdpAppList.getOtpUserList(), DeviceInfoUtils.getPushRegistrationId());
                                        if (backupInsertResult != 0) {//成功的或者有更新的才刷新界面
                                            reloadAppList();
                                        }
                                    }
                                }
                            }
                        });
                } else {
                    // Other HTTP codes close the response, and the error is shown only in refresh
                    // mode.
                    response.close();
                    if (refresh) {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideAllStates();
                                swrNoIdpApps.setRefreshing(false);
                                VpnProxyUtils.initVpnForUser();
                                ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.net_word_error_info);
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Failures of a quiet fetch are ignored entirely.
                if (refresh) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideAllStates();
                            swrNoIdpApps.setRefreshing(false);
                            VpnProxyUtils.initVpnForUser();
                            ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.net_word_error_info);
                        }
                    });
                }
            }
        });

    }

    /**
     * Fetches without the loading view and without error toasts; the list redraws only when the
     * database changes.
     */
    public void fetchAppsQuietly(){
        fetchIdpApps(false);
    }

    /**
     * Example: a remaining value of 100.0 gives (500 - 100) * 1500 / 500 = 1200. A value of 0
     * gives 1500, 500 gives 0, and values above 500 give a negative progress.
     */
    private void updateProgressFromRemaining(double remainingTime) {
        int progress = (500 - (int)remainingTime) * 1500 / 500;
        applyProgressToItems(progress);
    }
    private void updateRemainingTime(long value) {
        // Divides the tick value by 60 in floating point; for example, 6000 becomes 100.0, which
        // leads to a progress of 1200.
        double remainingTime = value;
        remainingTime = remainingTime/60;
        updateProgressFromRemaining(remainingTime);
    }

    public void startProgressTicker() {
        // Stops any previous ticker first, so only one ticker updates the items. Each tick goes to
        // updateRemainingTime, and step changes are ignored.
        stopProgressTicker();
        progressTicker = new TotpTicker(otpGenerator, totpClock, 0, refreshPeriod);
        progressTicker.setListener(new TotpTicker.TickListener() {
            @Override
            public void onTick(long ms) {
                updateRemainingTime(ms);
            }

            @Override
            public void onStepChanged() {
            }
        });
        progressTicker.start();
    }

    /**
     * Can be called when no ticker exists. Nulling the field lets startProgressTicker and later
     * calls tell that it is stopped.
     */
    public void stopProgressTicker() {
        if (progressTicker != null) {
            progressTicker.stop();
            progressTicker = null;
        }
    }

    /**
     * Every item gets the same progress value, and each row is then redrawn with
     * notifyItemChanged. The loop runs over the RecyclerView adapter's count but indexes appList,
     * and it skips all rows when appList is empty.
     */
    private void applyProgressToItems(int progress) {
        if (adapter==null || adapter.getItemCount()==0 ){
            return;
        }
        for (int i = 0; i < rclIdpApps.getAdapter().getItemCount(); i++){
            if (appList == null || appList.size()<=0) continue;
            appList.get(i).setProgress(progress);
            adapter.notifyItemChanged(i);
        }
    }

    @Override
    public void onRefresh() {
        fetchIdpApps(true);
        hideLoadingViews();
    }

    @Override
    public void onStop() {
        // The ticker stops while the fragment is not visible. It restarts only through
        // reloadAppList, which onResume reaches when the list has items.
        stopProgressTicker();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Cancels the pending list fetch. OkHttp then reports the cancel through onFailure, which
        // returns early once getActivity is null.
        super.onDestroy();
        if (activeCall != null)
            activeCall.cancel();
    }
}
