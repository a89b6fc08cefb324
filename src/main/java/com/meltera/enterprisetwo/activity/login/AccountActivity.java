/*
 * Hosts the login and master-password fragments, and handles the QR scan results that come back to
 * it. The static launch helpers record the requested OpenType in a static field and start this
 * activity with that type as an extra. onCreate reads the extra and shows the matching fragment,
 * and the fragment callbacks then move on to the master-password step or to the main screen. A
 * scan result is parsed as JSON, its info field is decrypted with its authKey, and the plaintext
 * is routed by the keys it contains: company binding through a link, VPN settings, an invite code
 * checked over HTTP, or a direct enterprise binding. Binding writes keys, login type and the
 * server URL into preferences and then relaunches the login screen.
 */
package com.meltera.enterprisetwo.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;

import butterknife.ButterKnife;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.base.BaseNoDrawerActivity;
import com.meltera.enterprisetwo.activity.main.IDPMainActivity;
import com.meltera.enterprisetwo.activity.set.InviteRegisterActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.db.UserLoginAndLockManager;
import com.meltera.enterprisetwo.domain.AccountAndPTwelve;
import com.meltera.enterprisetwo.domain.IDPUser;
import com.meltera.enterprisetwo.domain.ScanData;
import com.meltera.enterprisetwo.domain.User;
import com.meltera.enterprisetwo.domain.VPNScanBean;
import com.meltera.enterprisetwo.domain.VerifyInviteQrCodeBean;
import com.meltera.enterprisetwo.domain.VerifyInviteQrCodeRequest;
import com.meltera.enterprisetwo.fragments.LoginFragmentTwo;
import com.meltera.enterprisetwo.fragments.MasterPasswordSettingFragment;
import com.meltera.enterprisetwo.net.response.QRResponse;
import com.meltera.enterprisetwo.net.response.VerifyInviteQrCodeResponse;
import com.meltera.enterprisetwo.utils.JzytJin;
import com.garsadex.ssl.GarsadexAuth;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;

import okhttp3.internal.http2.StreamResetException;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DeviceInfoUtils;
import unnamed.DialogManager;
import unnamed.ErrorReporter;
import unnamed.GsonUtils;
import unnamed.HeaderInterceptor;
import unnamed.HttpClient2;
import unnamed.HttpUrlPrefs;
import unnamed.Logger2;
import unnamed.ResponseCallback;
import unnamed.ApiConfig;
import unnamed.AesUtils;
import unnamed.ScreenUtils;
import unnamed.AppPreferences;
import unnamed.AppPrefs;
import unnamed.ToastUtil2;
import unnamed.DeviceIdUtils;
import unnamed.VpnScanStore;
import unnamed.VpnConfigStore;
import unnamed.VpnCertHelper;
import unnamed.VpnProxyUtils;
import unnamed.SecurityCancelOrGoOnDialog;
import unnamed.UiCallback;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 登录页面，通过传过来的打开类型，决定打开哪种 fragment。包括登录和主密码设置。
 */
public class AccountActivity extends BaseNoDrawerActivity implements LoginFragmentTwo.LoginCallback, MasterPasswordSettingFragment.OnPasswordSettingListener,UiCallback {
    /**
     * Set in onCreate and read by the binding methods so they can finish this screen before
     * relaunching login. onDestroy clears it only while it still points at the instance being
     * destroyed, so an older instance going away does not wipe a newer one.
     */
    public static AccountActivity instance;
    private static String openTypeExtra = "open_type";
    /**
     * Shared by all launches. launchLogin and launchMasterPassword return early while it already
     * holds their type, so repeated calls do not stack activities. finish sets it to null and
     * onDestroy sets it to None, which lets the next launch through; onKeyDown also reads it to
     * pick the back behaviour.
     */
    private static OpenType openType = OpenType.None;
    private static String pendingValue = "";


    /**
     * 启动 activity，跳转到登录界面
     */
    public static void launchLogin(Activity caller) {
        // Guard against a second login launch while one is already recorded as open.
        if (openType == OpenType.Login) {
            return;
        }
        openType = OpenType.Login;
        // The reveal origin is the screen centre, for example {540, 960} on a 1080 x 1920 screen.
        int x = ScreenUtils.getScreenWidth(caller) / 2;
        int y = ScreenUtils.getScreenHeight(caller) / 2;
        launchLoginAt(caller, new int[]{x, y});
    }

    public static void launchLoginCentered(Activity caller) {
        // Unlike launchLogin there is no guard here, so this always launches even when openType is
        // already Login.
        openType = OpenType.Login;
        int x = ScreenUtils.getScreenWidth(caller) / 2;
        int y = ScreenUtils.getScreenHeight(caller) / 2;
        launchLoginAt(caller, new int[]{x, y});
    }

    /**
     * 启动 activity，跳转到登录界面
     */
    public static void launchLoginAt(Activity caller, int[] revealStartLocation) {
        // Does not update the static openType. The binding methods call this with a null location
        // after finishing the current screen.
        launch(caller, OpenType.Login, revealStartLocation);
    }

    public static void launchMasterPassword(Activity caller) {
        if (openType == OpenType.MasterPassword) {
            return;
        }
        openType = OpenType.MasterPassword;
        int x = ScreenUtils.getScreenWidth(caller) / 2;
        int y = ScreenUtils.getScreenHeight(caller) / 2;
        launchMasterPasswordAt(caller, new int[]{x, y});
    }

    public static void launchMasterPasswordAt(Activity caller, int[] revealStartLocation) {
        launch(caller, OpenType.MasterPassword, revealStartLocation);
    }

    public static void launch(Activity caller, OpenType openType, int[] revealStartLocation) {

        // The SMS route is taken only when the vendor is "SPG", the stored SPG_Cert_Status flag is
        // true and the login type is "U_SMS". In that case the caller is replaced by
        // SMSLoginActivity and the openType argument is ignored. Because of && short-circuiting,
        // getLoginType is read only after the first two checks pass.
        if ("SPG".equals(VpnConfigStore.getVendor(caller)) && AppPreferences.getBooleanObject(caller, "SPG_Cert_Status")
                && VpnConfigStore.getLoginType(caller).equals("U_SMS")) {
            Intent intent = new Intent();
            intent.setClass(caller, SMSLoginActivity.class);
            caller.startActivity(intent);
            caller.finish();
        } else {
            Intent intent = new Intent(caller, AccountActivity.class);
            intent.putExtra(openTypeExtra, openType);
            caller.startActivity(intent);
            // Zero animations suppress the default window transition.
            caller.overridePendingTransition(0, 0);
        }
    }

    /**
     * Serializable, so it can travel as an intent extra. showFragment creates a fragment only for
     * Login and MasterPassword; every other value leaves the container empty.
     */
    public enum OpenType {
        None,
        Register, //注册
        Login, //登录
        ChangePassword, //修改密码
        MasterPassword, //主密码设置/输入
        FirstLogin,
    }

    /**
     * Created lazily by startLoginFlow and reused on later scans.
     */
    VpnCertHelper loginHelper;

    /**
     * Stored by handleVpnQrCode so that retryQrCodeFetch can repeat the same request.
     */
    private String qrCodeLinkUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        instance = AccountActivity.this;
        // verifyInviteQrCode fetches this again if it is still null.
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        ButterKnife.bind(this);

        // The extra must be present, because switching on a null enum throws NullPointerException.
        showFragment((OpenType) getIntent().getSerializableExtra(openTypeExtra));
    }

    @Override
    public void retryQrCodeFetch() {
        // Repeats the fetch using the last link stored from a VPN QR code. The request goes out
        // only if a non-empty link was stored.
        fetchQrCodeInfo(qrCodeLinkUrl);
    }

    private void showFragment(OpenType openType) {
        switch (openType) {
            case Login:
                // The tag lets the login fragment be found later by its class name. This
                // transaction is not added to the back stack.
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.rl_content, LoginFragmentTwo.newInstance(this), LoginFragmentTwo.class.getSimpleName())
                        .commit();
                break;
            case MasterPassword:
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.rl_content, MasterPasswordSettingFragment.newInstance(this))
                        .commit();
                break;
            // These types have no screen of their own here, so nothing is shown.
            case None:
            case ChangePassword:
            case FirstLogin:
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void finish() {
        super.finish();
        // Clearing the type means neither launch guard matches any more, so the next launchLogin
        // or launchMasterPassword call goes through.
        openType = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reset to None rather than null, so the launch guards and onKeyDown see a defined value.
        openType = OpenType.None;
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onLoginFinished(boolean isFirstLogin) {
        // On a first login, this same activity switches to the master-password fragment. Otherwise
        // it opens the main screen and closes itself.
        if (isFirstLogin) {
            showFragment(OpenType.MasterPassword);
        } else {
            IDPMainActivity.start(this,false);
            finish();
        }
    }

    @Override
    public void onMasterPasswordSet() {
        // The toast shows the login state as the text "true" or "false".
        ToastUtil2.showToast(getApplicationContext(), "" + User.isLogin(getApplicationContext()));
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press counts, not auto-repeats. On the login screen, back closes
        // every activity through the application instead of returning to the previous screen;
        // other types fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (openType == OpenType.Login) {
                MelteRaApplication.getInstance().finishAllActivities();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLoginExpired() {
        // Swaps the login fragment back in when the session has expired.
        showFragment(OpenType.Login);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // Request code 1 is forwarded unchanged to the GarsadexAuth singleton.
                GarsadexAuth.getInstance().onActivityResult(requestCode, resultCode);
                break;
            // 273 is the scanner result. It is ignored when data is null or the result is not
            // RESULT_OK.
            case 273: {
                if (data != null) {
                    if (resultCode == RESULT_OK) {
                        String contents = data.getStringExtra("RESULT_SCAN");
                        Logger2.log(getTagName(), getTagName() + " contents received");
                        try {
                            // The scan must be JSON with both authKey and info. getString throws
                            // JSONException if either is missing, and the catch below turns that
                            // into the qr_error toast.
                            JSONObject jsonObject = new JSONObject(contents);
                            String authKey = jsonObject.getString("authKey");
                            String info = jsonObject.getString("info");
                            String key = authKey;
                            // An 8-character authKey is first transformed by JzytJin. Keys of any
                            // other length are used as they are.
                            if (authKey.length() == 8) {//加密authkey
                                JzytJin jzytJin = new JzytJin();
                                key = jzytJin.getValueData(authKey);
                            }
                            //解密
                            String value = AesUtils.decrypt(info, key);
                            // Routing uses plain substring checks in a fixed order, and the first
                            // match wins. For example, a plaintext containing qrCodeLinkUrl goes
                            // to the VPN branch even if it also contains state and host. The
                            // 16-character key check runs only after all key checks fail.
                            if (value.contains("qrCodeLinkUrl")) {
                                handleVpnQrCode(value);
                            } else if (value.contains("vh") && value.contains("vp") && value.contains("un") && value.contains("us")) {
                                // A VPN-setting code is accepted only if the scan result stored by
                                // handleVpnQrCode enabled VPN.
                                boolean enableVpn = VpnScanStore.getScanResult(this).isEnabledVPN();
                                if (!enableVpn) {
                                    ToastUtil2.showToast(MelteRaApplication.getAppContext(), getString(R.string.company_no_vpn));
                                } else {
                                    showCertDownloadWarning(value);
                                }
                            } else if (value.contains("state") && value.contains("enterpriseUuid") && value.contains("creator") && value.contains("host")) {
                                verifyInviteQrCode(value);
                            } else if (authKey.length() == 16) {
                                bindEnterpriseFromScan(value);
                            } else {
                                ToastUtil2.showToast(MelteRaApplication.getAppContext(), getString(R.string.qr_error));
                            }
                        } catch (Exception e) {
                            ErrorReporter.report(e);
                            ToastUtil2.showToast(MelteRaApplication.getAppContext(), getString(R.string.qr_error));
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * 重新下载证书前，提醒用户
     */
    private void showCertDownloadWarning(String value) {
        // Nothing is shown while the activity is finishing or while another warning dialog is
        // open, because loadingDialog is shared with showVpnRebindWarning. Both buttons only
        // dismiss the dialog.
        if (isFinishing()) {
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        loadingDialog = new SecurityCancelOrGoOnDialog(this, null, "如果您需要重新下载证书请先扫描绑定公司二维码，然后在VPN连接页面扫码下载证书，此时会删除您手机中已经存在的证书，请确定您的操作。",
                getString(R.string.cancel), getString(R.string.confirm), new DialogManager.HintCallback() {
            @Override
            public void onConfirm() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

            }

            @Override
            public void onCancel() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });

    }

    /**
     * Holds whichever warning dialog was created last. Its isShowing check is what stops two
     * warnings from stacking.
     */
    private SecurityCancelOrGoOnDialog loadingDialog;

    /**
     * Creates the helper on first use, starts its VPN scan, then stops any running VPN. Exceptions
     * are reported and swallowed, so callers carry on with their next steps.
     */
    private void startLoginFlow() {
        try {
            if (loginHelper == null) {
                loginHelper = new VpnCertHelper(this,this);
            }
            loginHelper.startVpnScan();
            if (VpnProxyUtils.isVpnRunning()) {
                VpnProxyUtils.stopVpn();
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * The invite fields and host are written by verifyInviteQrCode and read later in its
     * asynchronous callback. They stay as instance fields so that callback can reach them.
     */
    private VerifyInviteQrCodeBean inviteQrCode;
    private TelephonyManager telephonyManager;
    private String subscriberId;
    private String host;

    private void verifyInviteQrCode(String value) {
        // Push is resumed if stopped, because the push registration id is required further down.
        if (JPushInterface.isPushStopped(this)) {
            //JPush服务被停止 恢复服务
            JPushInterface.resumePush(this);
        }
        Gson gson = new Gson();
        inviteQrCode = gson.fromJson(value, VerifyInviteQrCodeBean.class);
        host = inviteQrCode.getHost();
        if (inviteQrCode.getHost().charAt(host.length() - 1) == '/') {
            host = host.substring(0, host.length() - 1);
            Logger2.log("AccountActivity", "host->" + host);
        }
        // getSubscriberId can throw without phone permission. The exception is reported, and the
        // field keeps any earlier value.
        try {
            if (telephonyManager == null) {
                telephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
            }
            subscriberId = telephonyManager.getSubscriberId();
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
        // Without a subscriber id the request is not sent and a toast explains why.
        if (TextUtils.isEmpty(subscriberId)) {
            ToastUtil2.showLongToastRes(this, R.string.no_simid);
            return;
        }
        // Without a push registration id, push is resumed for a later attempt and this attempt
        // stops.
        if (TextUtils.isEmpty(DeviceInfoUtils.getPushRegistrationId())) {
            JPushInterface.resumePush(MelteRaApplication.getAppContext());
            ToastUtil2.showLongToastRes(MelteRaApplication.getAppContext(), R.string.no_deviceId);
            return;
        }
        // Every callback path below calls hideLoading, except the parse of a 200 response, which
        // throws if the body is not JSON.
        showLoading();
        final String url = host + ApiConfig.verifyInviteQrCodePath;
        Logger2.log("1111","2222url==="+inviteQrCode.getEnterpriseUuid());
        VerifyInviteQrCodeRequest request = new VerifyInviteQrCodeRequest(inviteQrCode.getState(), inviteQrCode.getEnterpriseUuid(), inviteQrCode.getCreator(), "ANDROID", DeviceInfoUtils.getPushRegistrationId(), subscriberId);
        OkHttpClient httpClient;
        // Certified devices send their requests through HeaderInterceptor; otherwise a plain
        // client is used.
        if (DeviceIdUtils.isCertified(this)) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.addInterceptor(new HeaderInterceptor().create(this));
            httpClient = builder.build();
        } else {
            httpClient = new OkHttpClient();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(request));
        httpClient.newCall(new Request.Builder().url(url).post(body).build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        Logger2.log("AccountActivity", "error-->" + e.getMessage());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                VpnProxyUtils.initVpnForUser();
                                ToastUtil2.showLongToastRes(MelteRaApplication.getAppContext(), R.string.net_word_error_info);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        // Only HTTP 200 is parsed. The body is read here on the background thread
                        // because string() does I/O. An empty body just hides the loading
                        // indicator.
                        if (response.code() == 200) {
                            final String a = response.body().string();
                            Logger2.log("AccountActivity", "result-->" + a);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    Gson gson = new Gson();
                                    if (TextUtils.isEmpty(a)) {
                                        return;
                                    }
                                    VerifyInviteQrCodeResponse baseResponse = gson.fromJson(a, VerifyInviteQrCodeResponse.class);
                                    // errorNumber 0 opens InviteRegisterActivity with from=2, the
                                    // trimmed host and the invite fields, then closes this screen.
                                    // 400 shows an expired-code toast, and any other value is only
                                    // logged.
                                    switch (baseResponse.errorNumber) {
                                        case 0://成功
                                            Intent intent = new Intent(AccountActivity.this, InviteRegisterActivity.class);
                                            intent.putExtra("from", 2);
                                            intent.putExtra("host", host);
                                            intent.putExtra("enterpriseId", baseResponse.enterpriseId);
                                            intent.putExtra("state", inviteQrCode.getState());
                                            intent.putExtra("enterpriseuuid", inviteQrCode.getEnterpriseUuid());
                                            intent.putExtra("creator", inviteQrCode.getCreator());
                                            startActivity(intent);
                                            finish();
                                            break;
                                        case 400:
                                            ToastUtil2.showLongToastRes(MelteRaApplication.getAppContext(), R.string.qr_code_lose_efficacy);//二维码失效
                                            break;
                                        default:
                                            Logger2.log("AccountActivity", "baseResponse.errorNumber-->" + baseResponse.errorNumber);
                                            break;
                                    }
                                }
                            });
                        } else {
                            // Closing the response releases the connection, since the body is
                            // never read on this path.
                            response.close();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    ToastUtil2.showLongToastRes(MelteRaApplication.getAppContext(), R.string.net_word_error_info);
                                }
                            });
                        }
                    }
                });
    }

    @Override
    public void showLoading() {
        super.showLoading();
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
    }

    /**
     * Codes carrying oneTimeLoginCode are refused here with a toast. Unlike bindEnterprise, this
     * path does not strip a trailing slash or require a pkiCode before it writes the host.
     */
    private void bindEnterpriseFromScan(String contents) {
        if (contents.contains("oneTimeLoginCode")) {
            ToastUtil2.showToast(MelteRaApplication.getAppContext(), getString(R.string.login_must_login));
            return;
        }
        try {
            Gson gson = new Gson();
            ScanData scanData = gson.fromJson(contents, ScanData.class);
            Logger2.log(getTagName(), getTagName() + " jsonObject:" + scanData.toString());
            AppPrefs.setAppKey(MelteRaApplication.getAppContext(), scanData.appKey);
            AppPrefs.setAppSecret(MelteRaApplication.getAppContext(), scanData.appSecret);
            AppPrefs.setLoginType(MelteRaApplication.getAppContext(), scanData.loginType);
            String enterpriseHost = scanData.enterpriseHost;
            Logger2.log("HTTP_URL", "scanData.enterpriseHost2-->" + scanData.enterpriseHost);
            // The host is set both in the static ApiConfig.serverUrl and in HttpUrlPrefs, and
            // later requests read from these.
            ApiConfig.serverUrl = scanData.enterpriseHost;
            HttpUrlPrefs.setHttpUrl(this, scanData.enterpriseHost);
            HttpUrlPrefs.setHttpBaseUrl(this, scanData.enterpriseHost);
            Logger2.log("httpUrl", "3333" + scanData.enterpriseHost);
            AppPrefs.saveScanData(MelteRaApplication.getAppContext(), scanData);
            AppPrefs.setLoggedIn(MelteRaApplication.getAppContext(), true);
            // The login screen is relaunched only when appKey, appSecret, enterpriseHost and
            // logoUrl are all non-empty. Otherwise the values are saved and the user stays on this
            // screen.
            if (!TextUtils.isEmpty(scanData.appKey) && !TextUtils.isEmpty(scanData.appSecret) &&
                    !TextUtils.isEmpty(scanData.enterpriseHost) && !TextUtils.isEmpty(scanData.logoUrl)) {

                // This screen is finished first, then instance in case it refers to another copy.
                // The new login screen is then started from the finishing activity.
                finish();
                if (instance != null) {
                    instance.finish();
                }
                launchLoginAt(this, null);
            }
        } catch (Exception e) {
            ToastUtil2.showToast(MelteRaApplication.getAppContext(), getString(R.string.qr_error));
            ErrorReporter.report(e);
        }
    }

    /**
     * qrCodeLinkUrl is required; getString throws otherwise. If enabledVPN is present and true,
     * the user must confirm in a dialog. If it is false or absent, the stored VPN state is reset
     * and the link is fetched straight away.
     */
    private void handleVpnQrCode(String contentData) throws JSONException {
        JSONObject object = new JSONObject(contentData);
        qrCodeLinkUrl = object.getString("qrCodeLinkUrl");
        if (contentData.contains("enabledVPN")) {
            boolean enabledVPN = object.getBoolean("enabledVPN");
            if (enabledVPN) {
                showVpnRebindWarning(contentData, object);
            } else {
                startLoginFlow();
                AppPreferences.putBoolean(this, "is_geer_vpn", false);
                VpnConfigStore.saveLoginType(this, "");
                Gson gson = new Gson();
                VPNScanBean bean = gson.fromJson(contentData, VPNScanBean.class);
                VpnScanStore.saveScanResult(this, bean);
                VpnConfigStore.clearUserInfo(this);
                fetchQrCodeInfo(qrCodeLinkUrl);
            }
        } else {
            startLoginFlow();
            AppPreferences.putBoolean(this, "is_geer_vpn", false);
            VpnConfigStore.saveLoginType(this, "");
            Gson gson = new Gson();
            VPNScanBean bean = gson.fromJson(contentData, VPNScanBean.class);
            VpnScanStore.saveScanResult(this, bean);
            VpnConfigStore.clearUserInfo(this);
            fetchQrCodeInfo(qrCodeLinkUrl);
        }
    }

    /**
     * Skipped while finishing or while another warning is showing. Cancel only dismisses the
     * dialog.
     */
    private void showVpnRebindWarning(String contentData, JSONObject json) {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        loadingDialog = new SecurityCancelOrGoOnDialog(this, null, "重新扫码绑定公司会断开您当前的VPN连接，您需要重新连接VPN或者重新扫码下载证书连接VPN。请确定您的操作。",
                getString(R.string.cancel), getString(R.string.confirm), new DialogManager.HintCallback() {
            @Override
            public void onConfirm() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                try {
                    startLoginFlow();
                    DeviceIdUtils.resetSession(AccountActivity.this);
                    // A new helper is created here instead of reusing the loginHelper field.
                    VpnCertHelper vpnCertHelper = new VpnCertHelper(AccountActivity.this,AccountActivity.this);
                    vpnCertHelper.handleVpnScanResult(contentData, json, "AccountActivity");
                } catch (JSONException e) {
                    ErrorReporter.report(e);
                }
                // The activity is closed even when handling the scan result threw JSONException.
                finish();
            }

            @Override
            public void onCancel() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * The URL may be rewritten for a running proxy, but the request is sent only when the original
     * URL is non-empty. Every callback hides the loading indicator first.
     */
    private void fetchQrCodeInfo(String url) {
        final String rewriteUrl = VpnProxyUtils.rewriteUrlIfProxied(this, url);
        if (!TextUtils.isEmpty(url)) {
            showLoading();
            HttpClient2.getInstance().url(rewriteUrl).build()
                    .enqueue(new ResponseCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Logger2.log("AccountActivity",e.getMessage()+";id:"+id);
                            hideLoading();
                            ToastUtil2.showToastRes(AccountActivity.this, R.string.no_net);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            hideLoading();
                            QRResponse qrResponse = GsonUtils.fromJson(response, QRResponse.class);
                            // A body that cannot be parsed into QRResponse is shown as qr_error.
                            if (qrResponse == null) {
                                ToastUtil2.showToastRes(AccountActivity.this, R.string.qr_error);
                                return;
                            }
                            int number = qrResponse.errorNumber;
                            Logger2.log("SUMMER", "number-->" + number);
                            // 0 continues to binding, while 401, 425 and 426 each show their own
                            // toast. Any other number just hides the loading indicator.
                            switch (number) {
                                case 0:
                                    AppPreferences.putBoolean(AccountActivity.this, "WiFiLoginState", false);
                                    if (TextUtils.isEmpty(qrResponse.getAuthKey())) {
                                        ToastUtil2.showToastRes(AccountActivity.this, R.string.toast_qr_no_support);
                                        return;
                                    }
                                    // On this path the key always goes through JzytJin, whatever
                                    // its length, unlike the scan path, which transforms only
                                    // 8-character keys.
                                    JzytJin jzytJin = new JzytJin();
                                    String authKey = jzytJin.getValueData(qrResponse.getAuthKey());
                                    scanResult = AesUtils.decrypt(qrResponse.getInfo(), authKey);
                                    bindEnterprise(scanResult);
                                    break;
                                case 401://非企方二维码
                                    ToastUtil2.showToastRes(AccountActivity.this, R.string.toast_qr_no_our_company);
                                    break;
                                case 425://二维码已失效
                                    ToastUtil2.showToastRes(AccountActivity.this, R.string.toast_qr_useless);
                                    break;
                                case 426://二维码已过期
                                    ToastUtil2.showToastRes(AccountActivity.this, R.string.toast_qr_out_time);
                                    break;
                            }
                        }
                    });
        }
    }

    /**
     * Keeps the last plaintext decrypted from a link response.
     */
    private String scanResult = "";

    /**
     * appKey, appSecret and loginType are written before the checks below. If a check then fails
     * with bind_failed, those three values stay saved, but the host, pkiCode and logged-in flag
     * are not.
     */
    private void bindEnterprise(String contents) {
        try {
            ScanData scanData = GsonUtils.fromJson(contents, ScanData.class);
            if (scanData == null) {
                ToastUtil2.showToastRes(this, R.string.bind_failed);
                return;
            }
            Logger2.log(getTagName(), getTagName() + " jsonObject:" + scanData.toString());
            AppPrefs.setAppKey(MelteRaApplication.getAppContext(), scanData.appKey);
            AppPrefs.setAppSecret(MelteRaApplication.getAppContext(), scanData.appSecret);
            AppPrefs.setLoginType(MelteRaApplication.getAppContext(), scanData.loginType);
            String enterpriseHost1 = scanData.enterpriseHost;
            Logger2.log("AccountActivity", "绑定公司！");
            //去除host末尾的'/'
            if (!TextUtils.isEmpty(scanData.enterpriseHost) && scanData.enterpriseHost.charAt(scanData.enterpriseHost.length() - 1) == '/') {
                scanData.enterpriseHost = scanData.enterpriseHost.substring(0, scanData.enterpriseHost.length() - 1);
                Logger2.log("AccountActivity", "9999->" + scanData.enterpriseHost);
            }
            Logger2.log("HTTP_URL", "scanData.enterpriseHost2-->" + scanData.enterpriseHost);
            if (TextUtils.isEmpty(scanData.enterpriseHost)) {
                ToastUtil2.showToastRes(this, R.string.bind_failed);
                return;
            }
            if (TextUtils.isEmpty(scanData.pkiCode)) {
                ToastUtil2.showToastRes(this, R.string.bind_failed);
                return;
            } else {
                // Empty account and P12 values overwrite the stored certificate data for the
                // current user id, and both certificate entries are blanked, so a newly bound
                // company starts with no earlier certificate.
                AccountAndPTwelve accountAndPTwelve12 = new AccountAndPTwelve();
                accountAndPTwelve12.setAccountUuid("");
                accountAndPTwelve12.setP12Data("");
                accountAndPTwelve12.setP12Pwd("");
                UserLoginAndLockManager manager = new UserLoginAndLockManager(this);
                manager.saveAccountAndPTwelve(IDPUser.getIDPUser(this).userId, accountAndPTwelve12);
                AppPreferences.putString(this, "my_cert", "");
                manager.saveUserCert(IDPUser.getIDPUser(this).userId, "");
            }
            ApiConfig.serverUrl = scanData.enterpriseHost;
            HttpUrlPrefs.setHttpUrl(this, scanData.enterpriseHost);
            HttpUrlPrefs.setHttpBaseUrl(this, scanData.enterpriseHost);
            Logger2.log("httpUrl", "2222" + scanData.enterpriseHost);
            AppPrefs.saveScanData(MelteRaApplication.getAppContext(), scanData);
            AppPrefs.setPkiCode(MelteRaApplication.getAppContext(), scanData.pkiCode);
            AppPrefs.setLoggedIn(MelteRaApplication.getAppContext(), true);
            ToastUtil2.showToastRes(this, R.string.bind_success);
            // The login screen is relaunched only when all four fields are non-empty. Otherwise
            // the binding is saved and the user stays here.
            if (!TextUtils.isEmpty(scanData.appKey) && !TextUtils.isEmpty(scanData.appSecret) &&
                    !TextUtils.isEmpty(scanData.enterpriseHost) && !TextUtils.isEmpty(scanData.logoUrl)) {

                finish();
                if (instance != null) {
                    instance.finish();
                }
                launchLoginAt(this, null);
            }
        } catch (Exception e) {
            // Any exception during parsing or saving is reported and shown as qr_error.
            ToastUtil2.showToast(MelteRaApplication.getAppContext(), getString(R.string.qr_error));
            ErrorReporter.report(e);
        }
    }
    @Override
    public int getLoadingType() {
        return 0;
    }

    @Override
    public void onLoadingAction(int action) {

    }

}
