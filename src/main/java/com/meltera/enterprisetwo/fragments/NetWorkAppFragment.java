/*
 * Shows the list of network-authorized OTP apps, each with a code that can be copied and a
 * progress value that a timer keeps updating. Entries come from the local OtpDatabase. When it
 * holds none, the list is fetched over HTTP, written to the database and read again, and each
 * entry gets an OtpProvider built from the period and algorithm in its QR code URI. Showing the
 * list starts one ticker per entry, and its ticks update that entry's progress and redraw its row.
 * A long press asks for confirmation and then deletes the app on the server and locally, and both
 * requests retry after a token refresh on 401, using a static counter array that every instance of
 * this fragment shares.
 */
package com.meltera.enterprisetwo.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.otp.AboutOtpActivity;
import com.meltera.enterprisetwo.adapter.NetWorkAppsAdapter;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.domain.AccessTokenDto;
import com.meltera.enterprisetwo.domain.NetwordOtpBean;
import com.meltera.enterprisetwo.domain.NetworkAppBean;
import com.meltera.enterprisetwo.net.response.BaseResponse;
import com.meltera.enterprisetwo.otputils.OtpProvider;
import com.meltera.enterprisetwo.otputils.TotpClock;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.util.List;

import okhttp3.internal.http2.StreamResetException;

import unnamed.DeviceIdUtils;
import unnamed.CountHolder;
import unnamed.DialogManager;
import unnamed.GsonUtils;
import unnamed.HeaderInterceptor;
import unnamed.OtpDatabase;
import unnamed.UriUtils;
import unnamed.SecurityCancelOrGoOnDialog;
import android.support.v7.widget.SimpleItemAnimator;
import unnamed.TimeStepCounter;
import unnamed.TokenRefresher;
import unnamed.ToastUtil2;
import unnamed.TotpTicker;
import unnamed.ApiConfig;
import unnamed.VpnProxyUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NetWorkAppFragment extends BaseAppFragment implements SwipeRefreshLayout.OnRefreshListener, NetWorkAppsAdapter.NetworkItemActionListener {
    @Bind(R.id.rcl_idp_apps)
    RecyclerView rclIdpApps;
    @Bind(R.id.ll_idp_apps_is_null)
    LinearLayout llIdpAppsIsNull;
    @Bind(R.id.tv_about_this_ll_null)
    TextView tvAboutLl;
    private OtpDatabase appStore;
    private List<NetworkAppBean> networkApps;
    private NetWorkAppsAdapter adapter;
    @Bind(R.id.idp_app_no_apps_swr)
    SwipeRefreshLayout swrNoIdpApps;
    private Call currentCall;
    private NetwordOtpBean otpResponse;
    private AlertDialog dialog;
    /**
     * Index 0 counts consecutive 401 replies for the list request and index 1 for the delete
     * request. Because the array is static, the counts are shared by all instances and outlive a
     * recreated fragment.
     */
    private static final int[] retryCounts = {0, 0};
    private SecurityCancelOrGoOnDialog deleteDialog;
    /**
     * Interval passed to each TotpTicker created in hideLoadingViews.
     */
    private long tickMillis=100L;
    /**
     * The views are bound before anything touches them, because refreshUi and the item-animator
     * call below read the bound fields. Change animations are turned off because each tick calls
     * notifyItemChanged, which would otherwise cross-fade the row on every update. The cast
     * assumes the list's animator is a SimpleItemAnimator, as RecyclerView's default one is.
     */
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_authentication_idp_app, container, false);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        setHasOptionsMenu(true);
        ButterKnife.bind(this, view);
        // The isRegistered check stops a recreated view from registering this fragment a second
        // time, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(NetWorkAppFragment.this)) {
            EventBus.getDefault().register(this);
        }
        appStore = OtpDatabase.getInstance(getActivity());
        refreshUi();
        ((SimpleItemAnimator) rclIdpApps.getItemAnimator()).setSupportsChangeAnimations(false);
        return view;
    }

    @Override
    protected void refreshUi() {
        super.refreshUi();
        // setFlags replaces the whole flag set with underline only, so anti-aliasing has to be
        // switched back on afterwards. The same pair of calls is repeated wherever the empty view
        // is shown.
        tvAboutLl.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tvAboutLl.getPaint().setAntiAlias(true);//抗锯齿
    }

    /**
     * Reads the network apps from the database again. When there are any, it prepares each one and
     * shows the list. A null or empty result starts a server fetch instead, and that fetch's
     * success path stores the apps and calls this method again.
     */
    private void loadApps() {
        if (networkApps != null) {
            networkApps.clear();
        }
        networkApps = appStore.getNetworkOtps();
        if (networkApps != null && networkApps.size() > 0) {
            for(NetworkAppBean item :networkApps){
                Uri uri = UriUtils.parse(item.getQrCodeStr());
                String period = uri.getQueryParameter("period");
                // A missing query value falls back to a period of 30 and an algorithm of HmacSHA1.
                period = TextUtils.isEmpty(period) ? "30" : period;
                String algorithm = uri.getQueryParameter("algorithm");
                algorithm = TextUtils.isEmpty(algorithm) ? "HmacSHA1" : algorithm;
                item.setAlgorithm(algorithm);
                item.setPeriod(period);
                // The period is parsed as a float and truncated, so "30" gives 30 and "45.9" gives
                // 45. A zero or negative result falls back to 30, and text that is not a number
                // makes Float.valueOf throw NumberFormatException.
                int periodTime = Float.valueOf(period).intValue();
                periodTime = periodTime > 0 ? periodTime : 30;

                // Each item gets its own OtpProvider with its own period. The progress code later
                // reads the clock, time step and period from it.
                item.setOtpProvider(new OtpProvider(getActivity(),periodTime));
            }


            showApps(networkApps);
        } else {
            requestAppList();
        }

    }

    /**
     * Swaps the empty view for the list and installs a new adapter over the given list, with this
     * fragment as item listener, then starts the tickers. hideLoadingViews reads the apps back
     * from the new adapter, so it must run after the adapter is set.
     */
    private void showApps(List<NetworkAppBean> networkApps) {
        llIdpAppsIsNull.setVisibility(View.GONE);
        rclIdpApps.setVisibility(View.VISIBLE);
        adapter = new NetWorkAppsAdapter(getContext(), networkApps, NetWorkAppFragment.this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        rclIdpApps.setLayoutManager(linearLayoutManager);
        rclIdpApps.setAdapter(adapter);
        hideLoadingViews();
    }

    /**
     * 网络授权应用列表
     */
    private void requestAppList() {
        // Fetches the app list with a GET that carries the stored access token as a query
        // parameter. Certified devices get a client whose requests pass through the interceptor
        // from HeaderInterceptor, and others use a plain client. OkHttp runs the callbacks on a
        // background thread, so every view change is posted with runOnUiThread, and each post
        // first checks that the fragment still has an activity that is not finishing.
        showContentLoading();
        String url = ApiConfig.getOtpNetworkAppListUrl();
        OkHttpClient httpClient;
        if (DeviceIdUtils.isCertified(MelteRaApplication.getAppContext())) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.addInterceptor(new HeaderInterceptor().create(getActivity()));
            httpClient = builder.build();
        } else {
            httpClient = new OkHttpClient();
        }
        AccessTokenDto accessTokenDto = AccessTokenDto.getAccessTokenDto(MelteRaApplication.getAppContext());
        url = url + "?access_token=" + accessTokenDto.accessToken;
        Request request = new Request.Builder().url(url).build();
        currentCall = httpClient.newCall(request);
        currentCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On network failure this stops the refresh spinner, re-enables
                            // pull-to-refresh and shows the empty view with an error toast. It
                            // also calls VpnProxyUtils.initVpnForUser.
                            hideAllStates();
                            VpnProxyUtils.initVpnForUser();
                            swrNoIdpApps.setRefreshing(false);
                            ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.net_word_error_info);
                            llIdpAppsIsNull.setVisibility(View.VISIBLE);
                            swrNoIdpApps.setEnabled(true);
                            tvAboutLl.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
                            tvAboutLl.getPaint().setAntiAlias(true);//抗锯齿
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A 401 closes the unread body and refreshes the token before deciding. With the
                // counter at 0, the first 401 raises it to 1 and the request is sent again. A
                // second 401 raises it to 2, so the counter is reset and the error state is shown
                // instead of a third attempt.
                if (response.code() == 401) {
                    retryCounts[0]++;
                    response.close();
                    TokenRefresher.getInstance().refreshAccessToken(getActivity(), new TokenRefresher.TokenRefreshCallback() {
                        @Override
                        public void onRefreshed() {
                            if (retryCounts[0] < 2) {
                                requestAppList();
                            } else {
                                retryCounts[0] = 0;
                                if (getActivity() == null || getActivity().isFinishing()) {
                                    return;
                                }
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideAllStates();
                                        swrNoIdpApps.setRefreshing(false);
                                        ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.net_word_error_info);
                                        llIdpAppsIsNull.setVisibility(View.VISIBLE);
                                        swrNoIdpApps.setEnabled(true);
                                        tvAboutLl.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
                                        tvAboutLl.getPaint().setAntiAlias(true);//抗锯齿
                                    }
                                });
                            }
                        }
                    });
                } else if (response.code() == 200) {
                    retryCounts[0] = 0;
                    // Reading the body as a string consumes and closes it, so this branch needs no
                    // explicit close. The parsed result goes into the otpResponse field, which the
                    // posted runnable reads later.
                    String result = response.body().string();
                    otpResponse = GsonUtils.fromJson(result, NetwordOtpBean.class);
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideAllStates();
                            swrNoIdpApps.setRefreshing(false);
                            // A null parse result only shows a toast, and the empty view is not
                            // shown on this path.
                            if (otpResponse == null) {
                                Toast.makeText(getActivity(), R.string.result_error, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // Only a zero error number with a non-empty list replaces the stored
                            // apps: the old rows are deleted, the new ones inserted, and loadApps
                            // reads them back so each gets its period, algorithm and provider. An
                            // empty list leaves the database untouched and does not show the list.
                            if (otpResponse.getErrorNumber() == 0) {
                                List<NetworkAppBean> networkApplications = otpResponse.getNetworkApplications();
                                if (networkApplications != null && networkApplications.size() > 0) {
                                    appStore.deleteNetworkOtps();
                                    appStore.insertNetworkOtps(networkApplications);
                                    loadApps();
                                }
                            }
                        }
                    });

                } else {
                    // Any other status closes the body, clears the counter and shows the same
                    // error state as a network failure, without the VpnProxyUtils call.
                    response.close();
                    retryCounts[0] = 0;

                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideAllStates();
                            swrNoIdpApps.setRefreshing(false);
                            ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.net_word_error_info);
                            llIdpAppsIsNull.setVisibility(View.VISIBLE);
                            swrNoIdpApps.setEnabled(true);

                            tvAboutLl.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
                            tvAboutLl.getPaint().setAntiAlias(true);//抗锯齿
                        }
                    });
                }
            }
        });
    }

    /**
     * Opens the about screen with the extra fragment_idp_auth set to 2. This is also the click
     * handler bound to the empty view's link.
     */
    @OnClick(R.id.tv_about_this_ll_null)
    public void AboutOtp() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), AboutOtpActivity.class);
        intent.putExtra("fragment_idp_auth", 2);
        startActivity(intent);
    }

    /**
     * 删除网络授权应用 当前应用列表为网络授权应用列表
     */
    private void deleteApp(final NetworkAppBean bean, final int position) {
        // Asks the server to remove one app, addressed by appending its uuid to the remove URL
        // ahead of the token query, and picks the client the same way as requestAppList. The
        // position is carried through so that, on success, the matching adapter row can be
        // removed.
        showContentLoading();
        String url = ApiConfig.getOtpNetworkAppRemoveUrl();
        OkHttpClient httpClient;
        if (DeviceIdUtils.isCertified(MelteRaApplication.getAppContext())) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.addInterceptor(new HeaderInterceptor().create(getActivity()));
            httpClient = builder.build();
        } else {
            httpClient = new OkHttpClient();
        }
        AccessTokenDto accessTokenDto = AccessTokenDto.getAccessTokenDto(MelteRaApplication.getAppContext());
        String accessToken = accessTokenDto.accessToken;
        url = url +  bean.getUuid() + "?access_token=" + accessToken;
        Request request = new Request.Builder()
                .url(url)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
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
                // 401 handling follows the list request but uses index 1: the first 401 repeats
                // the whole delete after a token refresh, and the second stops, resets the counter
                // and shows an error. Here the activity is checked before deciding, so a detached
                // fragment leaves the counter unchanged.
                if (response.code() == 401) {
                    response.close();
                    retryCounts[1]++;
                    TokenRefresher.getInstance().refreshAccessToken(getActivity(), new TokenRefresher.TokenRefreshCallback() {
                        @Override
                        public void onRefreshed() {
                            if (getActivity() == null || getActivity().isFinishing()) {
                                return;
                            }
                            if (retryCounts[1] >= 2) {
                                retryCounts[1] = 0;
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideAllStates();
                                        ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.net_word_error_info);
                                    }
                                });
                            } else {
                                NetWorkAppFragment.this.deleteApp(bean, position);
                            }
                        }
                    });

                } else if (response.code() == 200) {
                    retryCounts[1] = 0;
                    String json = response.body().string();
                    final BaseResponse result = new Gson().fromJson(json, BaseResponse.class);
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideAllStates();
                            // Error numbers 0 and 475 both remove the app from the database and
                            // the adapter and then recheck the empty state. 475 shows a different
                            // message but still treats the app as gone. Any other number keeps the
                            // item and shows a failure toast.
                            switch (result.errorNumber) {
                                case 0:
                                    ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.del_success);
                                    appStore.deleteNetworkOtpByUuid(bean.getUuid());
                                    adapter.removeItem(position);
                                    updateEmptyState();
                                    break;
                                case 475:
                                    ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.network_app_no_exist);
                                    appStore.deleteNetworkOtpByUuid(bean.getUuid());
                                    adapter.removeItem(position);
                                    updateEmptyState();
                                    break;
                                default:
                                    ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.del_fail);
                                    break;
                            }
                        }
                    });
                } else {
                    // Other status codes close the body and show an error toast. The delete
                    // counter is not reset on this path.
                    response.close();
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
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

    /**
     * 删除本地OTP应用后更新列表状态
     */
    private void updateEmptyState() {
        // After a removal this checks the database rather than the adapter. When no network apps
        // remain, it shows the empty view and enables pull-to-refresh. It never hides anything, so
        // a non-empty result changes nothing on screen.
        List<NetworkAppBean> networkOtps = appStore.getNetworkOtps();
        if (networkOtps == null || networkOtps.size() == 0) {
            llIdpAppsIsNull.setVisibility(View.VISIBLE);
            swrNoIdpApps.setEnabled(true);
            tvAboutLl.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
            tvAboutLl.getPaint().setAntiAlias(true);//抗锯齿
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        tvAboutLl.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tvAboutLl.getPaint().setAntiAlias(true);//抗锯齿
        // The refresh listener and colors are set on every resume, and loadApps runs each time.
        // Returning to the fragment therefore reads the database again and rebuilds the adapter
        // and tickers.
        swrNoIdpApps.setOnRefreshListener(this);
        swrNoIdpApps.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        loadApps();
    }

    @Subscribe
    public void onEvent(CountHolder count) {
        // Only an event whose count is exactly 1 reloads the list, and other counts are ignored.
        if (count.getCount() == 1) {
            loadApps();
        }
    }

    /**
     * 复制
     */
    @Override
    public void onItemClick(NetworkAppBean bean,int position) {
        // Copies the item's current code from getSixNumber to the clipboard under the label
        // SixNumber and confirms with a long toast.
        Log.d("NetWorkAppFragment","onItemClick: "+bean.toString()+"="+position);
        ClipboardManager clipboard = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("SixNumber", bean.getSixNumber());
        clipboard.setPrimaryClip(clip);
        Toast.makeText(getContext(),"复制成功",Toast.LENGTH_LONG).show();
    }

    @Override
    public void onItemLongClick(NetworkAppBean bean ,int position) {
        showDeleteConfirm(bean,position);
    }

    /**
     * Returns early while the activity is finishing or a previous confirm dialog is still showing,
     * so repeated long presses don't stack dialogs. Confirm dismisses the dialog and starts the
     * server delete, while cancel only dismisses it.
     */
    protected void showDeleteConfirm(final NetworkAppBean bean ,final int position) {
        if (getActivity().isFinishing()) {
            return;
        }
        if (deleteDialog != null && deleteDialog.isShowing()) {
            return;
        }
        deleteDialog = new SecurityCancelOrGoOnDialog(getActivity(),
                getString(R.string.del_otp_title),
                getString(R.string.del_otp_content),
                getString(R.string.cancel),
                getString(R.string.confirm),
                new DialogManager.HintCallback() {
                    @Override
                    public void onConfirm() {
                        if (deleteDialog != null) {
                            deleteDialog.dismiss();
                        }
                        deleteApp(bean,position);
                    }

                    @Override
                    public void onCancel() {
                        if (deleteDialog != null) {
                            deleteDialog.dismiss();
                        }

                    }
                });
    }

    /**
     * Starts one TotpTicker per app held by the adapter, built from that app's own clock and time
     * step with a start value of 0 and the tickMillis interval. Each listener captures its row
     * index and item, so every tick redraws only that row. Step changes are ignored.
     */
    public void hideLoadingViews() {
        final List<NetworkAppBean> appStores =adapter.getNetworkApps();
        for (int i=0;i<appStores.size();i++){
            final NetworkAppBean accountDto=appStores.get(i);
            TotpClock totpClock = accountDto.getOtpProvider().getClock();
            TimeStepCounter counter=accountDto.getOtpProvider().getTimeStep();
            TotpTicker ticker = new TotpTicker(counter, totpClock,0L, tickMillis);
            final int index=i;
            ticker.setListener(new TotpTicker.TickListener() {
                @Override public void onTick(long remainingMillis) {
                    NetWorkAppFragment.this.onTick(remainingMillis,index,accountDto);
                }
                @Override public void onStepChanged() {
                }
            });
            ticker.start();
        }
    }
    private void onTick(long remainingMillis,int index,NetworkAppBean accountDto) {
        // The remaining value is divided by 60.0 to give the distance used by updateProgress. For
        // example, 15000 becomes 250.0.
        double progressRatio=remainingMillis/60.0;
        updateProgress(progressRatio,index,accountDto);

    }

    private void updateProgress(double distance,int index,NetworkAppBean accountDto) {
        // numberOfPeriods is period / 30 in integer division, at least 1, so a period of 30 gives
        // 1 and a period of 60 gives 2.
        int numberOfPeriods=Math.max(1, accountDto.getOtpProvider().getPeriod()/30);
        // With a period of 30 there is one period, so a remaining value of 15000 gives a distance
        // of 250 and (1*500 - 250) * 1500 / 500 = 750. setProgressAndRefresh then stores 750 / 1 =
        // 750, while a remaining value of 0 gives 1500. The cast truncates the distance before the
        // integer arithmetic.
        int progressBarPositionMillis = (numberOfPeriods*500 - (int) distance) * 1500 / 500;
        setProgressAndRefresh(progressBarPositionMillis,index,accountDto,numberOfPeriods);
    }
    private void setProgressAndRefresh(
            int progressBarPositionMillis,int index,NetworkAppBean accountDto,int numberOfPeriods) {
        // Ticks that arrive before an adapter exists, or while it is empty, are skipped. Otherwise
        // the position is divided by the number of periods, stored on the item, and only that row
        // is redrawn.
        if(adapter==null||adapter.getItemCount()==0){
            return;
        }
        accountDto.setProgress(progressBarPositionMillis/numberOfPeriods);
        adapter.notifyItemChanged(index);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from EventBus, pairing with the registration in createContentView, and
        // dismisses the dialog field if it is showing.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh always goes to the server, even when the database already holds apps.
        // The spinner is stopped in the request's callbacks.
        requestAppList();
    }

    @Override
    public void onStop() {
        super.onStop();

    }
}
