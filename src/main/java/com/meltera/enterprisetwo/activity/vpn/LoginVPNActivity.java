/*
 * Drives the VPN login screen: it shows the enterprise name from the stored scan result, connects
 * the VPN through vpnController when the login button is pressed, and moves on once the helper
 * reports it is ready. When ready, a plain login closes any open account screen and starts the
 * account login. A binding run, set by the launching intent, first downloads the company info,
 * decrypts it and stores server, keys and login state through saveScanData. A separate scan path
 * opens the camera scanner, decrypts the QR payload and either hands an administrator code to
 * handleVpnQrCode or saves a user's VPN credentials, while server error codes and bad payloads end
 * in a single error dialog whose buttons disconnect the VPN.
 */
package com.meltera.enterprisetwo.activity.vpn;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.BindDeviceActivity;
import com.meltera.enterprisetwo.activity.base.BaseLoadNoRevealActivity;
import com.meltera.enterprisetwo.activity.login.AccountActivity;
import com.meltera.enterprisetwo.activity.scan.CaptureActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.domain.ScanData;
import com.meltera.enterprisetwo.domain.UserVpnInfoBean;
import com.meltera.enterprisetwo.domain.VPNScanBean;
import com.meltera.enterprisetwo.net.response.QRResponse;
import com.meltera.enterprisetwo.otputils.OtpProvider;
import com.meltera.enterprisetwo.utils.JzytJin;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppFragmentListener;
import unnamed.ApiConfig;
import unnamed.AppPrefs;
import unnamed.AppPreferences;
import unnamed.AesUtils;
import unnamed.DeviceIdUtils;
import unnamed.ErrorReporter;
import unnamed.HttpClient2;
import unnamed.HttpUrlPrefs;
import unnamed.LoadingView;
import unnamed.Logger2;
import unnamed.NetworkUtils;
import unnamed.QrScanHandler;
import unnamed.ResponseCallback;
import unnamed.GarsadexVpnHelper;
import unnamed.ToastUtil2;
import unnamed.VpnCertHelper;
import unnamed.VpnProxyUtils;
import unnamed.VpnScanStore;
import unnamed.VpnConfigStore;
import okhttp3.Call;

/**
 * 登录Vpn
 */
public class LoginVPNActivity extends BaseLoadNoRevealActivity implements View.OnClickListener, AppFragmentListener, LoadingView {

    private static String scanInfo = "";

    @Bind(R.id.company_logo_vpn_login)
    ImageView imgCompanyLogo;
    @Bind(R.id.tv_company_long_name_vpn_login)
    TextView tvCompanyLongName;
    @Bind(R.id.tv_vpn_is_open_vpn_login)
    TextView tvVpnIsOpen;
    @Bind(R.id.tv_get_vpn_info_vpn_login)
    TextView tvGetVpnInfo;
    @Bind(R.id.btn_vpn_login)
    Button btnVpnLogin;
    @Bind(R.id.tv_scan_bind_vpn_secret)
    TextView tvScanBind;
    @Bind(R.id.tv_bottom_company_vpn_login)
    TextView tvBottomCompany;
    @Bind(R.id.exit_vpn)
    TextView exit_vpn;

    /**
     * Created in onCreate with this activity as listener, so readiness and connection results
     * arrive in onVpnReady and onVpnStateChanged.
     */
    private GarsadexVpnHelper vpnController;

    private OtpProvider otpProvider;
    /**
     * Read from the launching intent, false when absent; finishLogin uses it to choose between
     * fetching company info and going straight to the account login.
     */
    private boolean isBinding;

    private AlertDialog.Builder dialogBuilder;
    /**
     * Kept so showErrorDialog can refuse to open a second dialog while this one is still showing.
     */
    private AlertDialog errorDialog;
    private final int permissionRequestCode = 123;

    private final int timeoutMillis = 8000;

    Resources resources;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_vpn);
        ButterKnife.bind(this);
        // Must be set before showEnterpriseInfo, which reads a string through it.
        resources = getResources();
        showEnterpriseInfo();
        String tvGetVpnInfoContent = resources.getString(R.string.tv_get_vpn_info_vpn_login);
        tvGetVpnInfo.setText(Html.fromHtml(tvGetVpnInfoContent));
        // These calls replace the debounced listeners that ButterKnife.bind just set on the login
        // button and exit view with this activity, so those two clicks reach onClick directly; the
        // scan-bind view keeps the debounced listener.
        findViewById(R.id.btn_vpn_login).setOnClickListener(this);
        exit_vpn.setOnClickListener(this);
        otpProvider = new OtpProvider(LoginVPNActivity.this);
        vpnController = new GarsadexVpnHelper(this, getApplication(), 0);
        vpnController.setListener(this);
        Intent i = getIntent();
        isBinding = i.getBooleanExtra("is_binging", false);
    }

    @Override
    public void onVpnReady() {
        finishLogin();
    }

    @Override
    public void onVpnStateChanged(int status) {
        // Status 0 only clears the loading view, 1 also shows a connection failure toast, and any
        // other value is ignored.
        switch (status) {
            case 0:
                hideLoading();
                break;
            case 1:
                hideLoading();
                Toast.makeText(this, R.string.connect_vpn_fail, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void showEnterpriseInfo() {
        // Reads the scan result saved by an earlier scan; the enterprise name fills three views,
        // and the bottom one wraps it as "- name -".
        VPNScanBean scanBean = VpnScanStore.getScanResult(MelteRaApplication.getAppContext());
        String isOpenString = scanBean.getEnterpriseName() + resources.getString(R.string.tv_vpn_is_open_vpn_login);
        tvVpnIsOpen.setText(isOpenString);
        tvCompanyLongName.setText(scanBean.getEnterpriseName());
        tvBottomCompany.setText("- " + scanBean.getEnterpriseName() + " -");
    }

    /**
     * Requests company info from the given address on the shared HTTP client; both callbacks hide
     * the loading view that onClick showed before connecting.
     */
    private void fetchVpnInfo(String companyInfoUrl) {
        HttpClient2.getInstance()
                .url(companyInfoUrl)
                .build()
                .enqueue(new ResponseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a network failure it reinitialises the user VPN setup through
                        // VpnProxyUtils and reports no network; nothing is stored.
                        VpnProxyUtils.initVpnForUser();
                        ToastUtil2.showToastRes(LoginVPNActivity.this, R.string.no_net);
                        hideLoading();
                        Logger2.log("LoginVPNActivity=======", "id->" + id + ";" + "e->" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String value, int id) {
                        Logger2.log("LoginVPNActivity=======", "response->" + value);
                        hideLoading();
                        Gson gson = new Gson();
                        QRResponse response;
                        try {
                            response = gson.fromJson(value, QRResponse.class);
                        } catch (JsonParseException e) {
                            response = null;
                        }
                        if (response == null) {
                            showErrorDialog(getResources().getString(R.string.qr_error));
                            return;
                        }
                        int number = response.errorNumber;
                        Logger2.log("SUMMER", "number-->" + number);
                        // errorNumber 0 is success; 401, 425 and 426 each map to their own
                        // message, and any other code, such as 500, falls back to qr_error.
                        if (number == 0) {
                            JzytJin jin = new JzytJin();
                            // The AES key is derived from the response's authKey through JzytJin,
                            // and the decrypted info is kept in qrInfo before being parsed as
                            // ScanData.
                            String finalKey = jin.getValueData(response.getAuthKey());
                            qrInfo = AesUtils.decrypt(response.getInfo(), finalKey);
                            saveScanData(gson, qrInfo);
                        } else if (number == 401) {
                            showErrorDialog(getResources().getString(R.string.toast_qr_no_our_company));
                        } else if (number == 425) {
                            showErrorDialog(getResources().getString(R.string.toast_qr_useless));
                        } else if (number == 426) {
                            showErrorDialog(getResources().getString(R.string.vpn_company_info_outtime));
                        } else {
                            showErrorDialog(getResources().getString(R.string.qr_error));
                        }
                    }
                });
    }

    /**
     * Holds the last decrypted company info from fetchVpnInfo.
     */
    private String qrInfo = "";

    /**
     * Stores the decrypted company settings and moves to the account login when they are complete.
     * Any exception stops the remaining steps and is reported, including a JSON error or a null or
     * empty enterpriseHost (charAt(-1) on an empty string throws), so the key, secret and login
     * type may already be saved at that point.
     */
    private void saveScanData(Gson gson, String info) {
        try {
            ScanData scanData = gson.fromJson(info, ScanData.class);
            AppPrefs.setAppKey(MelteRaApplication.getAppContext(), scanData.appKey);
            AppPrefs.setAppSecret(MelteRaApplication.getAppContext(), scanData.appSecret);
            if (scanData.loginType != null) {
                AppPrefs.setLoginType(MelteRaApplication.getAppContext(), scanData.loginType);
            }
            String enterpriseHost = scanData.enterpriseHost;
            Logger2.log("LoginVPNActivity", "绑定公司！");
            // Only one trailing slash is removed: "host/" becomes "host", while "host//" becomes
            // "host/".
            if (scanData.enterpriseHost.charAt(scanData.enterpriseHost.length() - 1) == '/') {
                //去掉scanData.enterpriseHost的“/”后缀
                scanData.enterpriseHost = scanData.enterpriseHost.substring(0, scanData.enterpriseHost.length() - 1);
                Logger2.log("LoginVPNActivity=======", "9999->" + scanData.enterpriseHost);
            }
            Logger2.log("TAG", "scanData.enterpriseHost-->" + scanData.enterpriseHost);

            Logger2.log("HTTP_URL", "scanData.enterpriseHost-->" + scanData.enterpriseHost);
            // The trimmed host becomes the in-memory server url as well as the stored http url and
            // base url.
            ApiConfig.serverUrl = scanData.enterpriseHost;

            HttpUrlPrefs.setHttpUrl(this, scanData.enterpriseHost);
            HttpUrlPrefs.setHttpBaseUrl(this, scanData.enterpriseHost);
            Logger2.log("httpUrl", "4444" + scanData.enterpriseHost);

            AppPrefs.saveScanData(MelteRaApplication.getAppContext(), scanData);
            AppPrefs.setPkiCode(MelteRaApplication.getAppContext(), scanData.pkiCode);
            // The logged-in and VPN-finished flags are set before the completeness check below, so
            // they stay set even if the screen does not move on.
            AppPrefs.setLoggedIn(MelteRaApplication.getAppContext(), true);

            VpnConfigStore.setVpnFinished(MelteRaApplication.getAppContext(), true);

            // All four of appKey, appSecret, enterpriseHost and logoUrl must be non-empty;
            // otherwise the activity stays open and nothing further is shown.
            if (!TextUtils.isEmpty(scanData.appKey) && !TextUtils.isEmpty(scanData.appSecret)
                    && !TextUtils.isEmpty(scanData.enterpriseHost) && !TextUtils.isEmpty(scanData.logoUrl)
                    ) {
                finish();
                // AccountActivity.instance is closed first so the newly launched login is the only
                // account screen; the launch starts from the login button's screen position.
                if (AccountActivity.instance != null) {
                    AccountActivity.instance.finish();
                }
                AccountActivity.launchLoginAt(LoginVPNActivity.this, DeviceIdUtils.getLocationOnScreen(btnVpnLogin));
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }


    /**
     * Called from onVpnReady once the VPN is up.
     */
    private void finishLogin() {
        VPNScanBean scanBean = VpnScanStore.getScanResult(LoginVPNActivity.this);
        if (isBinding) {
            // In a binding run the loading view stays up until one of fetchVpnInfo's callbacks
            // hides it.
            fetchVpnInfo(scanBean.getQrCodeLinkUrl());
        } else {
            if (AccountActivity.instance != null) {
                AccountActivity.instance.finish();
            }
            hideLoading();
            AccountActivity.launchLoginAt(LoginVPNActivity.this, DeviceIdUtils.getLocationOnScreen(btnVpnLogin));
            VpnConfigStore.setVpnFinished(MelteRaApplication.getAppContext(), true);
            finish();
        }
    }

    /**
     * Does nothing while the activity is finishing or while an earlier error dialog is still
     * showing, so repeated failures never stack dialogs.
     */
    private void showErrorDialog(String notice) {
        if (isFinishing())
            return;

        if (errorDialog != null && errorDialog.isShowing())
            return;

        dialogBuilder = new AlertDialog.Builder(LoginVPNActivity.this);
        dialogBuilder.setTitle(R.string.reminder);
        dialogBuilder.setMessage(notice);
        dialogBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both buttons disconnect the VPN, so dismissing the error either way ends the
                // connection made for this login.
                vpnController.disconnect();
            }
        });

        dialogBuilder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                vpnController.disconnect();
            }
        });

        errorDialog = dialogBuilder.show();
    }

    @Override
    @OnClick({R.id.btn_vpn_login, R.id.tv_scan_bind_vpn_secret,R.id.exit_vpn})
    public void onClick(View v) {
        switch (v.getId()) {
            //断开vpn与时间盒子连接
            case R.id.exit_vpn:
                vpnController.disconnect();
                break;
            case R.id.btn_vpn_login:
                // Login needs the helper to be configured, for example by an administrator scan;
                // otherwise the user is asked to scan that code.
                if (!vpnController.isReady()) {
                    Toast.makeText(this, R.string.scan_admin_qr, Toast.LENGTH_LONG).show();
                    return;
                }
                // When the VPN is not yet connected, the loading view is shown and the outcome
                // comes back through onVpnStateChanged or onVpnReady; an already connected VPN
                // only gets a toast.
                if (!DeviceIdUtils.isVpnConnected()) {
                    showLoading();
                    vpnController.connect();
                } else {
                    Toast.makeText(this, R.string.vpn_is_function, Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.tv_scan_bind_vpn_secret:

                // Camera permission is requested at runtime only from API 23 on.
                if (Build.VERSION.SDK_INT >= 23) {
                    requestCameraPermission();
                } else {
                    startQrScan();
                }

                break;
        }
    }

    private void requestCameraPermission() {
        int hasPermission = checkSelfPermission(Manifest.permission.CAMERA);
        // Without permission it only asks for it under request code 123 and returns; the scanner
        // opens from here only when permission is already granted.
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            // Otherwise, request permission
            requestPermissions(new String[]{Manifest.permission.CAMERA}, permissionRequestCode);
            return;
        }

        startQrScan();
    }

    private void startQrScan() {
        // The scanner opens only when a network is available; request code 273 is the one
        // onActivityResult checks.
        if (NetworkUtils.isNetworkAvailable(this)) {
            Intent intent = new Intent(this, CaptureActivity.class);
            intent.putExtra("title", getString(R.string.string_scan_code));
            intent.putExtra("scan_type", 2);
            startActivityForResult(intent, 273);
            // The certificate_of_failure preference is set to true as soon as the scanner is
            // launched, before any result arrives.
            AppPreferences.putBoolean(this, "certificate_of_failure", true);
        } else {
            ToastUtil2.showToastRes(this, R.string.no_net);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result with data for request 273 is handled; cancelled scans are
        // ignored.
        if (data != null && resultCode == RESULT_OK) {
            if (requestCode == 273) {
                String result = data.getStringExtra("RESULT_SCAN");
                try {
                    final Gson gson = new Gson();
                    // The scanned text must be JSON with authKey and info; the key derived from
                    // authKey decrypts info, and any failure in parsing, field lookup or
                    // decryption ends in the qr_error toast below.
                    JSONObject jobj = new JSONObject(result);
                    String qrCodeQuery = jobj.getString("authKey");
                    JzytJin jin = new JzytJin();
                    String finalKey = jin.getValueData(qrCodeQuery);
                    String info = jobj.getString("info");
                    String content = AesUtils.decrypt(info, finalKey);
                    Logger2.log("LoginVPNActivity=======", "scan content length->" + content.length());
                    // The payload is classified by substrings, with qrCodeLinkUrl checked first,
                    // so text that also has the user fields is treated as an administrator code; a
                    // user code needs all four of vpnHost, vpnPort, username and userSecret.
                    if (content.contains("qrCodeLinkUrl")) {
                        handleVpnQrCode(content);
                    } else if (content.contains("vpnHost") && content.contains("vpnPort") && content.contains("username") && content.contains("userSecret")) {
                        // 用户绑定信息的扫描，而非管理员
                        vpnController.disconnect();
                        // The current connection is dropped before the new credentials are parsed;
                        // a null parse result, which Gson gives for empty input, shows the QR
                        // error instead of saving.
                        UserVpnInfoBean userVpnInfoBean = gson.fromJson(content, UserVpnInfoBean.class);
                        if (userVpnInfoBean != null) {
                            VpnConfigStore.saveUserInfo(this, userVpnInfoBean);
                            ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.bind_user_vpn_info_success);
                        } else {
                            ToastUtil2.showToast(MelteRaApplication.getAppContext(), getString(R.string.qr_error));
                        }
                    } else {
                        ToastUtil2.showToast(MelteRaApplication.getAppContext(), getString(R.string.qr_error));
                    }
                } catch (Exception e) {
                    ToastUtil2.showToast(MelteRaApplication.getAppContext(), getString(R.string.qr_error));
                }
            }
        }
    }

    /**
     * 来自负责人二维码
     *
     * @param qrInfoString
     * @throws JSONException
     */
    private void handleVpnQrCode(String qrInfoString) throws JSONException {
        // The JSONException declared here, raised for example when qrCodeLinkUrl is missing, is
        // caught in onActivityResult and shown as the QR error toast.
        final QrScanHandler handler = new QrScanHandler(LoginVPNActivity.this, this);

        final VpnCertHelper certHelper = new VpnCertHelper(LoginVPNActivity.this, this);

        JSONObject object = new JSONObject(qrInfoString);
        final String qrCodeLinkUrl = object.getString("qrCodeLinkUrl");

        // Any running VPN is stopped before the new administrator configuration is applied.
        if (VpnProxyUtils.isVpnRunning()) {
            VpnProxyUtils.stopVpn();
        }

        // The contains check keeps getBoolean from throwing when enabledVPN is absent; a false or
        // absent flag takes the non-VPN path.
        if (qrInfoString.contains("enabledVPN") && object.getBoolean("enabledVPN")) {
            certHelper.handleVpnScanResult(qrInfoString, object, "LoginVPNActivity=======");
            // With VPN enabled, the certificate helper takes over the scan result and this screen
            // closes.
            finish();
        } else {
            // Without VPN, the is_geer_vpn flag is cleared along with any saved user credentials
            // and scan result, and the company is then downloaded from qrCodeLinkUrl.
            AppPreferences.putBoolean(LoginVPNActivity.this, "is_geer_vpn", false);

            VpnConfigStore.clearUserInfo(LoginVPNActivity.this);
            VpnScanStore.clearScanResult(LoginVPNActivity.this);
            handler.downloadCompany(qrCodeLinkUrl, Boolean.valueOf(true));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Only when both the app key and the secret are empty are all activities finished and the
        // device binding screen opened; otherwise this screen just closes.
        if (TextUtils.isEmpty(AppPrefs.getAppKey(this)) && TextUtils.isEmpty(AppPrefs.getAppSecret(this))) {
            MelteRaApplication.getInstance().finishAllActivities();
            Intent intent = new Intent();
            intent.setClass(LoginVPNActivity.this, BindDeviceActivity.class);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    public void handlePushNotification() {
    }

    public void checkUnlockRequired() {

    }

    @Override
    public int isNeedVPN() {
        return 0;
    }
}
