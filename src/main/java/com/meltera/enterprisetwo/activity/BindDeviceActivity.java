/*
 * Presents the first-run screen that binds the app to an enterprise, either by scanning an
 * encrypted QR code or by a demo login. A scan starts in startScan with request code 273, and
 * onActivityResult decrypts the code's info field with its authKey and routes the decrypted JSON
 * by the keys it contains: to a link download, a VPN login, an invite check or direct enterprise
 * setup. The invite, scan-data and built-in-data routes write the chosen host into
 * ApiConfig.serverUrl and the URL preferences before moving on. VPN listener callbacks and an
 * EventBus ValueHolder of 0 apply the built-in enterprise data in defaultEnterpriseJson.
 */
package com.meltera.enterprisetwo.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.base.BaseNoDrawerActivity;
import com.meltera.enterprisetwo.activity.login.AccountActivity;
import com.meltera.enterprisetwo.activity.main.IDPMainActivity;
import com.meltera.enterprisetwo.activity.scan.CaptureActivity;
import com.meltera.enterprisetwo.activity.set.InviteRegisterActivity;
import com.meltera.enterprisetwo.activity.vpn.GarsaDexPwdLoginActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.domain.AccessTokenDto;
import com.meltera.enterprisetwo.domain.CertVpnInfoBean;
import com.meltera.enterprisetwo.domain.IDPUser;
import com.meltera.enterprisetwo.domain.ScanData;
import com.meltera.enterprisetwo.domain.VerifyInviteQrCodeBean;
import com.meltera.enterprisetwo.domain.VerifyInviteQrCodeRequest;
import com.meltera.enterprisetwo.fragments.LoginFragmentTwo;
import com.meltera.enterprisetwo.net.response.LoginResponse;
import com.meltera.enterprisetwo.net.response.VerifyInviteQrCodeResponse;
import com.meltera.enterprisetwo.utils.JzytJin;
import com.meltera.enterprisetwo.view.ShangshabanChangeTextSpaceView;
import com.garsadex.ssl.GarsadexAuth;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.util.List;

import okhttp3.internal.http2.StreamResetException;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

import unnamed.AppFragmentListener;
import unnamed.AppPrefs;
import unnamed.ApiConfig;
import unnamed.AppPreferences;
import unnamed.AesUtils;
import unnamed.DeviceIdUtils;
import unnamed.DeviceInfoUtils;
import unnamed.ErrorReporter;
import com.bumptech.glide.Glide;
import unnamed.GsonUtils;
import unnamed.HttpUrlPrefs;
import unnamed.DeviceStateChecker;
import unnamed.JsonPostRequest;
import unnamed.LoadingView;
import unnamed.Logger2;
import unnamed.NetworkUtils;
import unnamed.HeaderInterceptor;
import unnamed.QrScanHandler;
import unnamed.ValueHolder;
import unnamed.VolleyProvider;
import unnamed.GarsadexVpnHelper;
import unnamed.VpnCertHelper;
import unnamed.VpnConfigStore;
import unnamed.VpnProxyUtils;
import unnamed.VpnScanStore;
import unnamed.ToastUtil2;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 绑定设备
 */
public class BindDeviceActivity extends BaseNoDrawerActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks, AppFragmentListener, LoadingView {
    TextView titleText; //绑定企业标题
    TextView demoText; //演示登录按钮
    Button scanButton; //绑定企业按钮
    ImageView gifImage; //gif图片
    /**
     * Held as a field so the certificate-login helper built in handleGarsadexLogin stays reachable
     * after that method returns.
     */
    GarsadexVpnHelper certAuthManager;
    SpannableString spannableText = null; //演示快捷键
    private ShangshabanChangeTextSpaceView contentText;//绑定企业内容

    /**
     * Matched in onRequestPermissionsResult to tell the scan permission request apart from the
     * location request, which uses 1234.
     */
    private final int permissionRequestCode = 123; //权限动态请求
    private String extraInfo = "";

    /**
     * Static entry point, so callers need only an Activity and no knowledge of this screen's
     * extras, since it reads none.
     */
    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, BindDeviceActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_device);
        // Fetched before any scan result arrives, because handleInviteQrCode reads the subscriber
        // id through this field.
        telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // The guard keeps a second register call from throwing if this instance is already
        // subscribed; onDestroy undoes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initViews();
    }

    //事件分发处理
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ValueHolder holder) {
        // A non-zero value only hides the loading view through handlePushNotification, while 0
        // applies the built-in enterprise data exactly as a finished VPN setup does.
        if (holder.getValue() != 0) {
            handlePushNotification();
        } else {
            applyEnterpriseScanData(defaultEnterpriseJson);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the demo flag set by the demo button does not
        // outlive a demo attempt that left the user here.
        DeviceStateChecker.setDemoMode(this, false);
    }

    /**
     * 检查权限
     */
    private void checkPermissionsAndScan() {
        int hasCameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
        int hasReadPhoneStatePermission = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
        int hasWriteStoragePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasCameraPermission == PackageManager.PERMISSION_GRANTED
                && hasReadPhoneStatePermission == PackageManager.PERMISSION_GRANTED
                && hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED) {
            startScan();
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
        }
    }

    /**
     * Demo login needs coarse location; if it is missing the request goes out with code 1234 and
     * demoLogin runs later from onRequestPermissionsResult once it is granted.
     */
    private void checkLocationPermissionAndLogin() {
        int hasCoaseLocationPermission = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);

        if (hasCoaseLocationPermission != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1234);
        } else {
            demoLogin();
        }
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.tv_first_login);
        TextView companyInfoText = (TextView) findViewById(R.id.company_info_text); //公司信息
        demoText = (TextView) findViewById(R.id.first_login_tv_get_demo);
        scanButton = (Button) findViewById(R.id.first_login_btn_scan);
        contentText = (ShangshabanChangeTextSpaceView) findViewById(R.id.tv_content);
        String versionName = DeviceIdUtils.getVersionName(this);
        // Builds text such as app name, "V", the version name, a newline and the company line, so
        // a version name of 2.1 shows as V2.1 under the app name.
        String description = getString(R.string.app_name) + "V" + versionName + "\n " + getString(R.string.company_info);
        companyInfoText.setText(description);
        contentText.setText(R.string.first_login_info7);
        demoText.setText(Html.fromHtml(getString(R.string.login_please_press)));
        contentText.setSpacing(4.0f);
        scanButton.setOnClickListener(this);
        demoText.setOnClickListener(this);

        gifImage = (ImageView) findViewById(R.id.iv_bind_device_gif);
        // Loads the drawable as a still bitmap, so the first frame is shown; the source is cached
        // on disk for later loads.
        Glide.with(this).load(R.drawable.bg2).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(gifImage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.first_login_btn_scan:
                // Runtime permissions exist only from API 23, so older devices skip the checks and
                // scan or log in directly.
                if (Build.VERSION.SDK_INT >= 23) {
                    checkPermissionsAndScan();
                } else {
                    startScan();
                }
                break;
            case R.id.first_login_tv_get_demo:
                // Demo mode is switched on before the permission check, so it is already set
                // whether demoLogin runs now or after the location grant.
                DeviceStateChecker.setDemoMode(this, true);
                if (Build.VERSION.SDK_INT >= 23) {
                    checkLocationPermissionAndLogin();
                } else {
                    demoLogin();
                }
                break;
        }
    }


    private void startScan() {
        // Without a network the scanner is not opened and only a toast is shown.
        if (NetworkUtils.isNetworkAvailable(this)) {
            Intent scanIntent = new Intent(this, CaptureActivity.class);
            scanIntent.putExtra("title", getString(R.string.bind_company));
            scanIntent.putExtra("content", getResources().getString(R.string.idp_zxing_msg_default_status));
            // Request code 273 is the one onActivityResult accepts for a scan result, and
            // scan_type 2 is the value this bind flow passes to the scanner.
            scanIntent.putExtra("scan_type", 2);
            startActivityForResult(scanIntent, 273);
        } else {
            ToastUtil2.showToastRes(this, R.string.no_net);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode:
                // Only grantResults[0] decides; for code 123 that is the CAMERA entry, the first
                // in the requested array.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startScan();
                } else {
                    ToastUtil2.showToastRes(this, R.string.device_no_permissions);
                }
                break;
            case 1234:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    demoLogin();
                } else {
                    ToastUtil2.showToastRes(this, R.string.gps_no_permissions);
                }
                break;
        }
        // Passed on after the local handling so the base class still sees every permission result.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 1 is handed to the GarsadexAuth singleton and nothing else here runs for
        // it.
        if (requestCode == 1) {
            GarsadexAuth.getInstance().onActivityResult(requestCode, resultCode);
            return;
        }

        // A cancelled scan, an empty intent or any other request code is ignored.
        if (data != null && resultCode == RESULT_OK && requestCode == 273) {
            // 处理扫描结果
            String contents = data.getStringExtra("RESULT_SCAN");
            Logger2.log(getTagName(), getTagName() + " contents:" + contents);
            JSONObject jsonRootObj = null;
            String decryptedString = null;
            try {
                // The scanned text must be JSON with authKey and info; a missing key or bad JSON
                // drops to the catch and shows the QR error toast.
                jsonRootObj = new JSONObject(contents);
                String encryptedKey = jsonRootObj.getString("authKey");
                String info = jsonRootObj.getString("info");
                String originKey;
                // An 8-character authKey is first passed through JzytJin.getValueData, and the
                // result is the AES key; a key of any other length is used as it is.
                if (encryptedKey.length() == 8) {
                    JzytJin jzytJin = new JzytJin();
                    originKey = jzytJin.getValueData(encryptedKey);
                } else {
                    originKey = encryptedKey;
                }
                decryptedString = AesUtils.decrypt(info, originKey);
                Logger2.log("BindDeviceActivity", "decrypt-->" + decryptedString);
                // Routing uses substring tests on the whole decrypted text, and the order matters:
                // any text holding qrCodeLinkUrl goes to the link handler even if it also holds
                // the VPN or invite keys.
                if (decryptedString.contains("qrCodeLinkUrl")) {
                    handleQrCodeLink(decryptedString);
                } else if (decryptedString.contains("vh") && decryptedString.contains("vp") && decryptedString.contains("un") && decryptedString.contains("us")) {
                    // A VPN payload without eid gets the bind-company toast; with eid equal to fgw
                    // it goes to the VPN login, and with any other eid no branch runs and no
                    // message shows.
                    if (decryptedString.contains("eid")) {
                        JSONObject jsonObject = new JSONObject(decryptedString);
                        String vendor = jsonObject.getString("eid");
                        if ("fgw".equals(vendor)) {
                            handleGarsadexLogin(decryptedString);

                        }
                    } else {
                        ToastUtil2.showToastRes(BindDeviceActivity.this, R.string.plean_scan_bind_company);
                    }
                } else if (decryptedString.contains("state") && decryptedString.contains("enterpriseUuid") && decryptedString.contains("creator") && decryptedString.contains("host")) {
                    //企业邀请码
                    handleInviteQrCode(decryptedString);
                } else {
                    // Anything that matches none of the key sets is treated as plain enterprise
                    // scan data.
                    handleLoginScanData(decryptedString);
                }
            } catch (Exception e) {
                ToastUtil2.showToast(MelteRaApplication.getAppContext(),
                        getString(R.string.qr_error));

            }
        }

    }

    private TelephonyManager telephonyManager;
    private String host;
    private String subscriberId; //sim卡号
    private VerifyInviteQrCodeBean inviteBean;

    /**
     * Resets the session and marks VPN as enabled before parsing, so those flags are set even if
     * the bean then fails to parse.
     */
    private void handleGarsadexLogin(String decryptedString) throws JSONException {

        DeviceIdUtils.resetSession(this);
        JSONObject jsonObject = new JSONObject(decryptedString);
        VpnScanStore.saveVpnEnabled(this, true);
        AppPrefs.setFlag(MelteRaApplication.getAppContext(), true);

        CertVpnInfoBean infoBean = GsonUtils.fromJson(decryptedString, CertVpnInfoBean.class);
        if (infoBean == null) {
            ToastUtil2.showToastRes(this, R.string.qr_error);
            return;
        }
        String type = infoBean.getLoginType();
        // CERT login stays on this screen: the helper gets this activity as its listener and the
        // certificate download starts, with the loading view shown until a listener callback hides
        // it.
        if ("CERT".equals(type)) {//证书登录
            certAuthManager = new GarsadexVpnHelper(this, getApplication(), 0);
            certAuthManager.setListener(this);
            certAuthManager.setLoginMode("CERT");
            showLoading();
            VpnCertHelper certHelper = new VpnCertHelper(this, this);
            certHelper.downloadCert(infoBean);
        } else {//用户名+密码，用户密钥，激活码
            // For every other login type the VPN server, ports, login type and vendor are stored
            // first, so the password screen opened next can read them, and then this screen
            // closes.
            VpnConfigStore.saveVpnServer(this, infoBean.getVpnHost(), infoBean.getVpnPort(), infoBean.getPolicyport());
            VpnConfigStore.saveLoginType(this, infoBean.getLoginType());
            VpnConfigStore.saveVendor(this, "GARSADEX");
            Intent intent = new Intent();
            intent.setClass(this, GarsaDexPwdLoginActivity.class);
            intent.putExtra("garsaDexLoginType", infoBean.getLoginType());
            intent.putExtra("userName", infoBean.getUsername());
            intent.putExtra("userSecret", infoBean.getUserSecret());
            startActivity(intent);
            finish();
        }

    }


    private void handleInviteQrCode(final String decryptedString) {
        //企业邀请码
        inviteBean = new Gson().fromJson(decryptedString, VerifyInviteQrCodeBean.class);
        host = inviteBean.getHost();
        if (inviteBean.getHost().charAt(host.length() - 1) == '/') {
            host = host.substring(0, host.length() - 1);
            Logger2.log("BindDeviceActivity", "host->" + host);
        }
        try {
            // A failure here is reported and leaves subscriberId as it was, so the emptiness check
            // below still stops the flow when it was never set.
            subscriberId = telephonyManager.getSubscriberId();
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
        if (TextUtils.isEmpty(subscriberId)) {
            ToastUtil2.showToastRes(this, R.string.no_simid);
            return;
        }
        // Without a push registration id the push service is resumed and the user is told to
        // retry, since the request below must send that id.
        if (TextUtils.isEmpty(DeviceInfoUtils.getPushRegistrationId())) {
            JPushInterface.resumePush(MelteRaApplication.getAppContext());
            ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.no_deviceId);
            return;
        }
        // The host is made the app-wide server before the request, so it stays in effect whatever
        // the request returns.
        ApiConfig.serverUrl = host;
        HttpUrlPrefs.setHttpUrl(this, host);
        HttpUrlPrefs.setHttpBaseUrl(this, host);
        this.showLoading();
        String verifyInviteQrCodeUrl = host + ApiConfig.verifyInviteQrCodePath;
        VerifyInviteQrCodeRequest request = new VerifyInviteQrCodeRequest(inviteBean.getState(), inviteBean.getEnterpriseUuid(), inviteBean.getCreator(), "ANDROID", DeviceInfoUtils.getPushRegistrationId(), subscriberId);

        OkHttpClient httpClient;
        // Certified devices get a client with the header interceptor; others send the request with
        // a plain client.
        if (DeviceIdUtils.isCertified(this)) {
            OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
            httpClientBuilder.addInterceptor(new HeaderInterceptor().create(this));
            httpClient = httpClientBuilder.build();
        } else {
            httpClient = new OkHttpClient();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(request));
        // The call runs on an OkHttp worker thread, so each outcome posts its UI work back with
        // runOnUiThread.
        httpClient.newCall(new Request.Builder().url(verifyInviteQrCodeUrl).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call httpCall, IOException e) {
                Logger2.log("BindDeviceActivity", "error-->" + e.getMessage());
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
            public void onResponse(Call httpCall, final okhttp3.Response response) throws IOException {
                if (response.code() == 200) {
                    // The body is read on the worker thread before posting, because string() does
                    // I/O and consumes the body once.
                    final String body = response.body().string();
                    Logger2.log("BindDeviceActivity", "result-->" + body);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            Gson gson = new Gson();
                            if (TextUtils.isEmpty(body)) {
                                return;
                            }
                            VerifyInviteQrCodeResponse baseResponse = gson.fromJson(body, VerifyInviteQrCodeResponse.class);
                            // Code 0 with an enterprise id opens invite registration with the
                            // invite bean's values and the trimmed host; 400 means the code has
                            // expired; any other number is only logged.
                            switch (baseResponse.errorNumber) {
                                case 0://成功邀请注册
                                    if (!TextUtils.isEmpty(baseResponse.enterpriseId)) {
                                        Intent intent = new Intent(BindDeviceActivity.this, InviteRegisterActivity.class);
                                        intent.putExtra("from", 1);
                                        intent.putExtra("host", host);
                                        intent.putExtra("enterpriseId", baseResponse.enterpriseId);
                                        intent.putExtra("state", inviteBean.getState());
                                        intent.putExtra("enterpriseuuid", inviteBean.getEnterpriseUuid());
                                        intent.putExtra("creator", inviteBean.getCreator());
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.invite_register_less);
                                    }
                                    break;
                                case 400:
                                    ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.qr_code_lose_efficacy);
                                    break;
                                default:
                                    Logger2.log("BindDeviceActivity", "baseResponse.errorNumber-->" + baseResponse.errorNumber);
                                    break;
                            }
                        }
                    });
                } else {
                    // Non-200 responses are closed here since their body is never read, and the
                    // user sees the network error toast.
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super, so the flag is cleared as this screen closes by back press.
        AppPrefs.setFlag(MelteRaApplication.getAppContext(), false);
    }

    private void handleLoginScanData(String decryptedString) {
        // A one-time login code cannot bind a device, so the user is told to log in first and
        // nothing is stored.
        if (decryptedString.contains("oneTimeLoginCode")) {
            ToastUtil2.showToast(MelteRaApplication.getAppContext(),
                    this.getString(R.string.login_must_login));
            return;
        }

        try {
            Gson gson = new Gson();
            ScanData scanData = gson.fromJson(decryptedString, ScanData.class);
            Logger2.log(getTagName(), getTagName() + " jsonObject:" + scanData.toString());

            // Key, secret and login type are saved before the host is trimmed; a missing or empty
            // host throws on charAt and lands in the catch after those saves.
            AppPrefs.saveAppKey(MelteRaApplication.getAppContext(), scanData.appKey);
            AppPrefs.saveAppSecret(MelteRaApplication.getAppContext(), scanData.appSecret);
            AppPrefs.saveLoginType(MelteRaApplication.getAppContext(), scanData.loginType);
            String enterpriseHost = scanData.enterpriseHost;
            Logger2.log("HTTP_URL", "scanData.enterpriseHost2-->" + scanData.enterpriseHost);
            if (scanData.enterpriseHost.charAt(scanData.enterpriseHost.length() - 1) == '/') {
                scanData.enterpriseHost = scanData.enterpriseHost.substring(0, scanData.enterpriseHost.length() - 1);
                Logger2.log("BindDeviceActivity", "9999->" + scanData.enterpriseHost);
            }
            ApiConfig.serverUrl = scanData.enterpriseHost;
            HttpUrlPrefs.setHttpUrl(this, scanData.enterpriseHost);
            HttpUrlPrefs.setHttpBaseUrl(this, scanData.enterpriseHost);
            Logger2.log("httpUrl", "5555" + scanData.enterpriseHost);
            AppPrefs.saveScanData(MelteRaApplication.getAppContext(), scanData);
            AppPrefs.setFlag(MelteRaApplication.getAppContext(), true);
            // Only when key, secret, host and logo URL are all non-empty does the flow move on:
            // this screen and any open AccountActivity close, and a fresh login screen opens.
            // Otherwise the data stays saved and this screen remains.
            if (!TextUtils.isEmpty(scanData.appKey) && !TextUtils.isEmpty(scanData.appSecret)
                    && !TextUtils.isEmpty(scanData.enterpriseHost)
                    && !TextUtils.isEmpty(scanData.logoUrl)) {
                finish();
                if (AccountActivity.instance != null) {
                    AccountActivity.instance.finish();
                }
                AccountActivity.launchLoginAt(this, null);
            }

        } catch (Exception e) {
            ToastUtil2.showToast(MelteRaApplication.getAppContext(), this.getString(R.string.qr_error));
            ErrorReporter.report(e);
        }
    }

    /**
     * A running VPN is stopped first, so either branch starts from no active tunnel.
     */
    private void handleQrCodeLink(String decryptedString) throws JSONException {
        QrScanHandler handler = new QrScanHandler(this, this);
        VpnCertHelper vpnCertHelper = new VpnCertHelper(this, this);

        JSONObject jsonObject = new JSONObject(decryptedString);
        String qrCodeLinkUrl = jsonObject.getString("qrCodeLinkUrl");
        if (VpnProxyUtils.isVpnRunning()) {
            VpnProxyUtils.stopVpn();
        }

        // The contains test guards getBoolean, which throws when enabledVPN is absent; a present
        // true value hands the payload to the VPN helper and closes this screen.
        if (decryptedString.contains("enabledVPN") && jsonObject.getBoolean("enabledVPN")) {
            AppPrefs.setFlag(MelteRaApplication.getAppContext(), true);
            vpnCertHelper.handleVpnScanResult(decryptedString, jsonObject, "BindDeviceActivity");
            this.finish();
        } else {
            // Without VPN, the stored VPN user and scan data are cleared before the company data
            // at the link is downloaded.
            AppPreferences.putBoolean(this, "is_geer_vpn", false);
            VpnConfigStore.clearUserInfo(this);
            VpnScanStore.clearScanResult(this);
            handler.downloadCompany(qrCodeLinkUrl, true);
        }
    }

    @Override
    protected String getTagName() {
        return BindDeviceActivity.class.getSimpleName();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The static demo flag is set before configureUrls so the login URL and demo parameters are
     * chosen for the demo server.
     */
    private void demoLogin() {
        AppPreferences.putBoolean(BindDeviceActivity.this, "DemoLogin", true);
        AppPrefs.setFlag(MelteRaApplication.getAppContext(), false);
        showLoading();
        LoginFragmentTwo.demoLoginEnabled = true;
        ApiConfig.configureUrls(BindDeviceActivity.this, LoginFragmentTwo.demoLoginEnabled);
        RequestQueue requestQueue = VolleyProvider.getQueue(getApplicationContext());
        Logger2.log("NetService.LOGIN_URL", "--" + ApiConfig.loginUrl);
        Response.Listener listener = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // The cast holds because the request below is built with LoginResponse.class as
                // its result type.
                LoginResponse loginResponse = (LoginResponse) response;
                onLoginSuccess(loginResponse.secret, loginResponse.userInfo, loginResponse.accessTokenDto, loginResponse.isAdmin());
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onLoginError(error);
            }
        };
        JsonPostRequest request = new JsonPostRequest<>(ApiConfig.loginUrl, LoginResponse.class, ApiConfig.demoLoginParams(), listener, errorListener);
        // Tagged with the class name so requests from this screen can be found in the shared queue
        // by that tag.
        request.setTag(BindDeviceActivity.class.getSimpleName());
        requestQueue.add(request);
    }

    /**
     * The user, token, admin flag and secret are stored before the main screen starts, so it can
     * read them when it opens in demo mode.
     */
    private void onLoginSuccess(String secret, IDPUser userInfo, AccessTokenDto accessTokenDto, boolean isAdmin) {
        IDPUser.storeIDPUserInfo(MelteRaApplication.getAppContext(), userInfo);
        AccessTokenDto.storeAccessTokenDtoInfo(MelteRaApplication.getAppContext(), accessTokenDto);
        LoginResponse.storeIsAdmin(MelteRaApplication.getAppContext(), isAdmin);
        LoginResponse.storeNewSecret(MelteRaApplication.getAppContext(), secret);
        IDPMainActivity.startWithDemoLogin(BindDeviceActivity.this, false, true);
        finish();
        hideLoading();
        ToastUtil2.showToastRes(BindDeviceActivity.this, R.string.login_success);
    }

    /**
     * Hides the loading view and shows the error's own message as the toast.
     */
    private void onLoginError(VolleyError error) {
        hideLoading();
        ToastUtil2.showToast(MelteRaApplication.getAppContext(), error.getMessage());
    }


    /**
     * Shows the loading view; handlePushNotification hides it again.
     */
    public void checkUnlockRequired() {
        showLoading();
    }

    public void handlePushNotification() {
        hideLoading();
    }

    @Override
    public void onVpnReady() {
        applyEnterpriseScanData(defaultEnterpriseJson);
    }

    @Override
    public void onVpnStateChanged(int onLineStaus) {
        // Both branches hide the loading view and apply the built-in enterprise data; a state of 1
        // first shows the VPN connection failure toast.
        if (onLineStaus != 1) {
            hideLoading();
            applyEnterpriseScanData(defaultEnterpriseJson);
        } else {
            hideLoading();
            ToastUtil2.showLongToastRes(this, R.string.connect_vpn_fail);
            applyEnterpriseScanData(defaultEnterpriseJson);

        }
    }

    /**
     * Works like handleLoginScanData, but also clears the SPG_Cert_Status preference, stores the
     * PKI code and marks VPN setup as finished before the four-field check decides whether to move
     * to login.
     */
    private void applyEnterpriseScanData(String enterpriseData) {
        try {
            ScanData scanData = GsonUtils.fromJson(enterpriseData, ScanData.class);
            Logger2.log("BindDeviceActivity", "BindDeviceActivity jsonObject:" + scanData.toString());

            AppPrefs.saveAppKey(MelteRaApplication.getAppContext(), scanData.appKey);
            AppPrefs.saveAppSecret(MelteRaApplication.getAppContext(), scanData.appSecret);
            AppPrefs.saveLoginType(MelteRaApplication.getAppContext(), scanData.loginType);
            String enterpriseHost = scanData.enterpriseHost;
            // Trims one trailing slash, so a host ending in "/" is stored without it in serverUrl,
            // the URL preferences and the saved scan data.
            if (scanData.enterpriseHost.charAt(scanData.enterpriseHost.length() - 1) == '/') {
                scanData.enterpriseHost = scanData.enterpriseHost.substring(0, scanData.enterpriseHost.length() - 1);
                Logger2.log("BindDeviceActivity", "9999->" + scanData.enterpriseHost);
            }
            Logger2.log("TAG", "scanData.enterpriseHost-->" + scanData.enterpriseHost);
            Logger2.log("HTTP_URL", "scanData.enterpriseHost-->" + scanData.enterpriseHost);
            ApiConfig.serverUrl = scanData.enterpriseHost;
            HttpUrlPrefs.setHttpUrl(this,  scanData.enterpriseHost);
            HttpUrlPrefs.setHttpBaseUrl(this,  scanData.enterpriseHost);
            Logger2.log("httpUrl", "4444" + scanData.enterpriseHost);

            AppPreferences.putBoolean(this, "SPG_Cert_Status", false);
            AppPrefs.saveScanData(MelteRaApplication.getAppContext(), scanData);
            AppPrefs.savePkiCode(MelteRaApplication.getAppContext(), scanData.pkiCode);
            AppPrefs.setFlag(MelteRaApplication.getAppContext(), true);
            VpnConfigStore.setVpnFinished(this, true);
            if (!TextUtils.isEmpty(scanData.appKey) && !TextUtils.isEmpty(scanData.appSecret)
                    && !TextUtils.isEmpty(scanData.enterpriseHost)
                    && !TextUtils.isEmpty(scanData.logoUrl)) {
                finish();
                if (AccountActivity.instance != null) {
                    AccountActivity.instance.finish();
                }
                AccountActivity.launchLoginAt(this, null);
            }

        } catch (Exception e) {
            ToastUtil2.showToast(MelteRaApplication.getAppContext(), this.getString(R.string.qr_error));
            ErrorReporter.report(e);
        }
    }

    public int getLayoutId() {
        // The layout is set directly in onCreate through setContentView, so this value is not used
        // to build the screen.
        return 0;
    }

    // The system property "garsadex.enterprise.host" points this enterprise at another host, else the fixed one.
    private String defaultEnterpriseHost = System.getProperty("garsadex.enterprise.host", "http://203.0.113.10");
    /**
     * The built-in enterprise record applied by applyEnterpriseScanData; its host and logo URL
     * both start from defaultEnterpriseHost, and all four fields that gate the move to login are
     * non-empty.
     */
    private String defaultEnterpriseJson = "{\"enterpriseHost\":\"" + defaultEnterpriseHost + "\",\"enterpriseFullName\":\"示例科技有限公司\",\"enterpriseShortName\":\"示例科技\",\"enterprisePhone\":\"010-00000000\",\"logoUrl\":\"" + defaultEnterpriseHost + "/public/image/dff248c27d675924f4556694683ff14fnSw5jjV8H6b\",\"appKey\":\"YOUR_APP_KEY\",\"appSecret\":\"YOUR_APP_SECRET\",\"enterpriseId\":\"fgw\",\"pkiCode\":\"YOUR_PKI_CODE\"}";

}
