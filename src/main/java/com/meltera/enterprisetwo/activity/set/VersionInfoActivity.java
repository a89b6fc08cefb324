/*
 * Shows the installed client version, the enterprise names and logo read from stored scan data,
 * and a server version fetched when the screen opens, and lets the user check for a client update.
 * onCreate fills the views and then calls handlePushNotification, which wires the check button and
 * starts loadServerVersion, an asynchronous OkHttp request whose results reach the UI through
 * runOnUiThread. Tapping the check button posts device data in checkUnlockRequired. A successful
 * body is passed through messageHandler to handleVersionResponse on the main thread, which builds
 * an optional or forced update dialog, and downloads run in DownFileService. The preference keys
 * "ignoreApkVersion" and "forceApkVersion" carry state between the response handler, the click
 * handler and onResume. Installation is triggered by a CodeMessage event with code 0 or by an
 * activity result with request code 10012.
 */
package com.meltera.enterprisetwo.activity.set;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.base.BaseNoDrawerActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.domain.CheckVersion;
import com.meltera.enterprisetwo.domain.ScanData;
import com.meltera.enterprisetwo.net.response.CheckVersionResponse;
import com.meltera.enterprisetwo.net.response.ServerVersionResponse;
import com.meltera.enterprisetwo.service.DownFileService;
import com.meltera.enterprisetwo.view.MyNormalActionBar;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;

import okhttp3.internal.http2.StreamResetException;

import com.bumptech.glide.Glide;
import unnamed.ApiCallback;
import unnamed.ApiConfig;
import unnamed.ApiRequestHelper;
import unnamed.AppPrefs;
import unnamed.AppPreferences;
import unnamed.CodeMessage;
import unnamed.DeviceIdUtils;
import unnamed.DeviceInfoUtils;
import unnamed.DialogManager;
import unnamed.DownloadNotification;
import unnamed.ErrorReporter;
import unnamed.GsonUtils;
import unnamed.HeaderInterceptor;
import unnamed.Logger2;
import unnamed.NetworkTypeUtil;
import unnamed.ToastUtil2;
import unnamed.UpdateForceDialog;
import unnamed.UpdateOptionalDialog;
import unnamed.VpnProxyUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 关于页面
 */
public class VersionInfoActivity extends BaseNoDrawerActivity implements View.OnClickListener {
    private final static String TAG = "VersionInfoActivity";

    @Bind(R.id.iv_fragment_about)
    ImageView ivAbout;
    @Bind(R.id.my_top_bar)
    MyNormalActionBar mTopBar;
    @Bind(R.id.tv_version)
    TextView tvVersion;
    @Bind(R.id.tv_company_name)
    TextView tvCompanyName;
    @Bind(R.id.tv_company_long_name)
    TextView tvCompanyLongName;
    @Bind(R.id.img_company_logo)
    ImageView imgCompanyLogo;
    @Bind(R.id.tv_check_new_version)
    TextView tvCheckNewVersion;
    @Bind(R.id.tv_server_version)
    TextView tvServerVersion;

    /**
     * Read once in onCreate from stored preferences. It supplies the short name, full name and
     * logo URL shown on the page.
     */
    private ScanData scanData;
    private UpdateOptionalDialog updateDialog;
    /**
     * The last parsed check result. The dialog callbacks read its download URL, type and new
     * version after handleVersionResponse has returned, so it must stay set while a dialog is
     * open.
     */
    private CheckVersionResponse baseResponse;
    private UpdateForceDialog forceUpdateDialog;
    /**
     * The Handler is created during construction on the main thread, so it is bound to the main
     * looper. The check request's success callback posts here with what == 1 and the body under
     * the key "data". Returning false lets the Handler's own handleMessage run afterwards.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    hideLoading();
                    String data = msg.getData().getString("data");
                    handleVersionResponse(data);
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_info);
        ButterKnife.bind(this);
        // The guard avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }


        scanData = AppPrefs.getScanData(MelteRaApplication.getAppContext());
        // An empty or null short name falls back to fixed placeholder text, and an empty full name
        // falls back to a string resource.
        if (TextUtils.isEmpty(scanData.enterpriseShortName)) {
            tvCompanyName.setText("- 2131689628 -");
        } else {
            tvCompanyName.setText(scanData.enterpriseShortName);
        }
        if (TextUtils.isEmpty(scanData.enterpriseFullName)) {
            tvCompanyLongName.setText(R.string._jz_company);
        } else {
            tvCompanyLongName.setText(scanData.enterpriseFullName);
        }
        // An empty URL is turned into a null load, so Picasso shows only the placeholder drawable.
        // NO_CACHE makes Picasso skip its disk cache and load a present URL from the network.
        Picasso.with(this).load(TextUtils.isEmpty(scanData.logoUrl) ? null : scanData.logoUrl).
                networkPolicy(NetworkPolicy.NO_CACHE).
                placeholder(R.drawable.logo).error(R.drawable.logo)
                .into(imgCompanyLogo);
        mTopBar.setVisibility(View.VISIBLE);
        mTopBar.setLeftRes(R.drawable.ba_back);
        mTopBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_actionbar_left:
                    case R.id.ll_actionbar_left:
                        finish();
                        break;
                }
            }
        });
        mTopBar.setCenterStr(getString(R.string.description_about));
        // Wires the check button, sets the client version label and the background image, and
        // starts the server version request.
        handlePushNotification();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the check button, which is disabled once an optional download has been
        // started.
        if (tvCheckNewVersion != null) tvCheckNewVersion.setClickable(true);

        // A forced-update recheck runs only when a forced version was saved, the installed version
        // name differs from it, and the forced dialog exists but is not visible. For example, with
        // "2.1" saved, "2.0" installed and the dialog hidden, the key is cleared and a new check
        // is sent. A type 2 response then stores "2.1" again and rebuilds the dialog. Clearing the
        // key first stops this block from firing again until a new forced response arrives.
        if (!TextUtils.isEmpty(AppPreferences.getString(this, "forceApkVersion"))) {
            if (!DeviceIdUtils.getVersionName((Context) this).equals(AppPreferences.getString(this, "forceApkVersion"))) {
                if (forceUpdateDialog != null && !forceUpdateDialog.isVisible()) {
                    AppPreferences.putString(this, "forceApkVersion", "");
                    checkUnlockRequired();
                }
            }
        }
    }

    /**
     * Sends the device id and installed version name as JSON to the version-check URL, after
     * passing the URL through VpnProxyUtils.rewriteUrlIfProxied. The loading indicator shown here
     * is hidden on each exit path: through messageHandler on success, and through runOnUiThread on
     * a body read error, an error response or a network failure.
     */
    private void checkUnlockRequired() {
        showLoading();

        CheckVersion checkVersion = new CheckVersion(DeviceInfoUtils.getDeviceId(),
                DeviceIdUtils.getVersionName((Context) VersionInfoActivity.this));
        Gson gson = new Gson();
        String deviceData = gson.toJson(checkVersion);

        ApiRequestHelper.getInstance().post(this,
                VpnProxyUtils.rewriteUrlIfProxied(VersionInfoActivity.this, ApiConfig.getCheckAndroidVersionUrl()),
                true,
                deviceData, new ApiCallback() {
                    @Override
                    public void onSuccess(Call call, Response response) {
                        try {
                            // Reading the body can throw IOException. That path reports the error,
                            // hides loading and shows the network error toast instead of posting a
                            // message.
                            String data = response.body().string();
                            Message message = Message.obtain();
                            message.what = 1;
                            Bundle bundle = new Bundle();
                            bundle.putString("data", data);
                            message.setData(bundle);
                            messageHandler.sendMessage(message);
                        } catch (IOException e) {
                            ErrorReporter.report(e);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.net_word_error_info);
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Response response) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.net_word_error_info);
                            }
                        });
                    }

                    @Override
                    public void onNetworkFailure() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                // Unlike the error-response path, a network failure also calls
                                // VpnProxyUtils.initVpnForUser before the toast.
                                VpnProxyUtils.initVpnForUser();
                                ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.net_word_error_info);
                            }
                        });
                    }
                });
    }

    private void handlePushNotification() {
        tvCheckNewVersion.setOnClickListener(this);
        // The label is the client_version string followed directly by the installed version name.
        tvVersion.setText(getString(R.string.client_version) + DeviceIdUtils.getVersionName(MelteRaApplication.getAppContext()));
        // Loads the local drawable as a bitmap. DiskCacheStrategy.SOURCE makes Glide cache only
        // the source data, not the resized result.
        Glide.with(this)
                .load(Integer.valueOf(R.drawable.bg2))
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(ivAbout);
        loadServerVersion();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_check_new_version:
                // Clearing the skipped version makes an explicit check show the optional dialog
                // again, even for a version the user chose to skip earlier.
                AppPreferences.putString(this, "ignoreApkVersion", "");
                checkUnlockRequired();
                break;
        }
    }

    /**
     * Picks the outcome from errorNumber, then from the response type. An empty body, or a body
     * that GsonUtils cannot turn into an object, returns silently, and loading has already been
     * hidden by messageHandler.
     */
    private void handleVersionResponse(String data) {
        Gson gson = new Gson();
        if (TextUtils.isEmpty(data)) return;
        baseResponse = GsonUtils.fromJson(data, CheckVersionResponse.class);
        if (baseResponse == null) {
            return;
        }

        switch (baseResponse.errorNumber) {
            case 0: {
                // The label passed to the dialogs is the mobile string for type 0, the Wi-Fi
                // string for type 1, and empty for any other value.
                int netType = NetworkTypeUtil.getNetworkType();
                String network = "";
                if (netType == 0) {
                    network = getResources().getString(R.string.net_state_mobile);
                } else if (netType == 1) {
                    network = getResources().getString(R.string.net_state_wifi);
                }

                // Type 1 is an optional update and is offered unless its new version equals the
                // skipped one. For example, if "ignoreApkVersion" is "3.0" and the server offers
                // "3.0", control reaches the final else and shows the is_new_apk toast.
                if (baseResponse.getType() == 1 && !baseResponse.getNewVersion().equals(AppPreferences.getString(this, "ignoreApkVersion"))) {
                    //普通更新版本
                    updateDialog = new UpdateOptionalDialog(VersionInfoActivity.this, baseResponse.getVersionInfo(), network, new DialogManager.ConnectionCallback() {
                        @Override
                        public void onConnect() {
                            // The download starts only when DownloadNotification.downloadedSize is
                            // 0. Otherwise the dialog is only dismissed and no second
                            // DownFileService start is issued.
                            if (DownloadNotification.downloadedSize == 0) {
                                Intent intent = new Intent(VersionInfoActivity.this, DownFileService.class);
                                intent.putExtra("apkUrl", baseResponse.getDownloadURL());
                                intent.putExtra("type", baseResponse.getType());
                                startService(intent);
                                updateDialog.dismiss();
                                // Checking stays disabled until the next onResume.
                                tvCheckNewVersion.setClickable(false);
                            } else
                                updateDialog.dismiss();
                        }

                        @Override
                        public void onDisconnect() {
                            updateDialog.dismiss();
                        }

                        @Override
                        public void onRetry() {
                            // The user's skip stores the offered version under "ignoreApkVersion",
                            // so later automatic comparisons suppress the dialog for that version
                            // until the check button clears it.
                            AppPreferences.putString(VersionInfoActivity.this, "ignoreApkVersion", baseResponse.getNewVersion());
                            updateDialog.dismiss();
                        }
                    });
                } else if (baseResponse.getType() == 2) {
                    // The forced version is stored before the dialog is built, so onResume can
                    // tell that it is still not installed and send another check.
                    AppPreferences.putString(this, "forceApkVersion", baseResponse.getNewVersion());
                    //强制更新版本
                    forceUpdateDialog = new UpdateForceDialog(this, baseResponse.getVersionInfo(), network, new DialogManager.HintCallback() {
                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent(VersionInfoActivity.this, DownFileService.class);
                            intent.putExtra("apkUrl", baseResponse.getDownloadURL());
                            intent.putExtra("type", baseResponse.getType());
                            startService(intent);
                            forceUpdateDialog.dismiss();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                } else {
                    ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.is_new_apk);
                }
                break;
            }
            // An errorNumber of 400 shows the parameter error toast. Any other nonzero value shows
            // the errors text and logs the number.
            case 400: {
                ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.parameter_error);
                break;
            }
            default: {
                ToastUtil2.showToast(MelteRaApplication.getAppContext(), "" + baseResponse.errors.toString());
                Logger2.log("VersionInfoActivity", "baseResponse.errorNumber-->" + "" + baseResponse.errorNumber);
            }
        }
    }

    /**
     * Fetches the server version with a GET request and builds a new OkHttpClient on each call.
     * When DeviceIdUtils.isCertified is true, the client gets the interceptor from
     * HeaderInterceptor; otherwise a plain client is used.
     */
    private void loadServerVersion() {
        showLoading();
        String requestUrl = ApiConfig.getIdpVersionUrl();
        OkHttpClient httpClient;
        if (DeviceIdUtils.isCertified((Context) VersionInfoActivity.this)) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            HeaderInterceptor headerInterceptor = new HeaderInterceptor();
            builder.addInterceptor(headerInterceptor.create(VersionInfoActivity.this));
            httpClient = builder.build();
        } else {
            httpClient = new OkHttpClient();
        }
        Request httpRequest = new Request.Builder()
                .url(requestUrl).build();
        Call httpCall = httpClient.newCall(httpRequest);
        // OkHttp runs enqueue callbacks off the main thread, so every view or toast change below
        // goes through runOnUiThread.
        httpCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger2.log(TAG, "error-->" + e.getMessage());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        VpnProxyUtils.initVpnForUser();
                        ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.net_word_error_info);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    // The body is read on the callback thread because string() performs I/O, and
                    // only the resulting text is handed to the UI.
                    final String result = response.body().string();
                    Logger2.log(TAG, "result-->" + result);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            Gson gson = new Gson();
                            if (TextUtils.isEmpty(result)) return;
                            try {
                                // If parsing throws, the error is reported and the server version
                                // label stays in its layout state.
                                ServerVersionResponse bean = gson.fromJson(result, ServerVersionResponse.class);
                                tvServerVersion.setVisibility(View.VISIBLE);
                                tvServerVersion.setText(getString(R.string.server_version) + bean.getIdpVersion());
                            } catch (Exception e) {
                                ErrorReporter.report(e);
                            }
                        }
                    });

                } else {
                    // The body is not read on a non-200 response, so it is closed to release the
                    // connection.
                    response.close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.net_word_error_info);
                        }
                    });
                }

            }
        });
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread. Only code 0 triggers installation,
     * and other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CodeMessage codeMessage) {
        if (codeMessage.getCode() == 0) {
            DeviceIdUtils.installApk(VersionInfoActivity.this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for request code 10012 triggers installation, whatever the result code is.
        if (requestCode == 10012) {
            DeviceIdUtils.installApk(VersionInfoActivity.this);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration made in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
