/*
 * Runs the SMS verification-code login screen for an enterprise that was bound earlier by QR scan.
 * It shows the company logo and name from stored scan data, requests a code for the typed account,
 * logs in with account plus a six-character code, or rescans a QR code to rebind or set up a VPN
 * certificate. Both network calls go through a shared Volley queue and map the server's
 * errorNumber to a toast. A successful login stores the user, token and flags before opening the
 * main screen. Local broadcasts can replay the code login or dismiss a waiting dialog, and
 * location tracking runs only after phone-state and coarse-location permissions are held.
 */
package com.meltera.enterprisetwo.activity.login;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.base.BaseLoadNoRevealActivity;
import com.meltera.enterprisetwo.activity.main.IDPMainActivity;
import com.meltera.enterprisetwo.activity.scan.CaptureActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.db.UserLoginAndLockManager;
import com.meltera.enterprisetwo.domain.AccessTokenDto;
import com.meltera.enterprisetwo.domain.CertVpnInfoBean;
import com.meltera.enterprisetwo.domain.GetVerifyCodeBean;
import com.meltera.enterprisetwo.domain.IDPUser;
import com.meltera.enterprisetwo.domain.ScanData;
import com.meltera.enterprisetwo.fragments.IDPAppAuthenticationFragment;
import com.meltera.enterprisetwo.net.MyVolleyError;
import com.meltera.enterprisetwo.net.response.LoginResponse;
import com.meltera.enterprisetwo.service.LocationService;
import com.meltera.enterprisetwo.utils.JzytJin;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

import unnamed.AppPrefs;
import unnamed.AppPreferences;
import unnamed.ActivationReporter;
import unnamed.AesUtils;
import unnamed.ApiConfig;
import unnamed.DeviceIdUtils;
import unnamed.DeviceInfoUtils;
import unnamed.DeviceStateChecker;
import unnamed.DialogManager;
import unnamed.ErrorReporter;
import unnamed.GsonUtils;
import unnamed.HttpUrlPrefs;
import unnamed.JsonPostRequest;
import unnamed.LoadingView;
import unnamed.Logger2;
import unnamed.NetworkUtils;
import unnamed.QrScanHandler;
import pub.devrel.easypermissions.AfterPermissionGranted;
import unnamed.TelHintDialog;
import unnamed.ToastUtil2;
import unnamed.VolleyProvider;
import unnamed.VpnCertHelper;
import unnamed.VpnProxyUtils;
import unnamed.VpnConfigStore;
import unnamed.WaitingSmsConfirmDialog;

/**
 * Implements EasyPermissions.PermissionCallbacks so that the outcome of requestPhonePermissions
 * arrives in onPermissionsGranted and onPermissionsDenied.
 */
public class SMSLoginActivity extends BaseLoadNoRevealActivity implements EasyPermissions.PermissionCallbacks, LoadingView {

    private static final int[] zeroHolder = {0};

    /**
     * The view fields are filled by ButterKnife.bind in onCreate and set to null again on unbind.
     */
    @Bind(R.id.sms_login_iv_logo)
    ImageView smsLoginIvLogo;
    @Bind(R.id.sms_tv_company_name)
    TextView smsTvCompanyName;
    @Bind(R.id.sms_login_account)
    EditText smsLoginAccount;
    @Bind(R.id.sms_login_et_code_verify)
    EditText smsLoginEtCodeVerify;
    @Bind(R.id.sms_login_tv_get_verify_code)
    TextView smsLoginTvGetVerifyCode;
    @Bind(R.id.sms_login_tv_account_psw_login)
    Button smsLoginTvAccountPswLogin;
    @Bind(R.id.sms_login_tv_re_bind)
    TextView smsLoginTvReBind;
    @Bind(R.id.tv_change_gesture)
    TextView tvChangeGesture;
    @Bind(R.id.tv_bottom_company)
    TextView tvBottomCompany;

    /**
     * 输入的账号
     */
    private String account;
    /**
     * 输入的验证码
     */
    private String verifyCode;
    /**
     * Static, so the flag is shared by every instance. The receiver clears it when
     * hand_success_action arrives.
     */
    public static boolean handSuccessPending = false;
    /**
     * 短信登录界面广播
     */
    OtherDeviceLoginReceiver otherDeviceLoginReceiver = new OtherDeviceLoginReceiver();
    /**
     * Made visible by checkUnlockRequired before a certificate download and hidden by
     * handlePushNotification.
     */
    @Bind(R.id.vs_loading)
    ViewStub vsLoading;
    /**
     * 定位服务
     */
    private LocationService locationService;
    /**
     * Set in onCreate and read only when a code is requested, to check that a SIM subscriber id is
     * available.
     */
    private TelephonyManager telephonyManager;
    /**
     * 获取SIM卡唯一标识
     */
    private String subscriberId;
    /**
     * 验证码倒计时的进度
     */
    private int countdownSeconds;
    /**
     * 来源标识  0--非手势登录进入  1--从手势登录进入
     */
    private int gestureLoginMode;
    /**
     * 验证码倒计时画面
     */
    Runnable countdownTask = new Runnable() {
        // Ticks once a second on the main thread. Starting at 60, the first run shows "(60)" and
        // stores 59; the run that shows "(1)" stores 0; the next run, about 60 s after the start,
        // restores the button.
        @Override
        public void run() {
            // While positive, the button stays unclickable and greyed, so no second code request
            // can start mid-countdown.
            if (countdownSeconds > 0) {
                smsLoginTvGetVerifyCode.setClickable(false);
                smsLoginTvGetVerifyCode.setTextColor(getResources().getColor(R.color.tv_verify_less));
                smsLoginTvGetVerifyCode.setText(getString(R.string.send_again) + "(" + countdownSeconds + ")");
                countdownSeconds--;
                // The task re-posts itself through the view's handler. Setting countdownSeconds to
                // 0 elsewhere ends a running countdown on its next tick.
                smsLoginTvGetVerifyCode.postDelayed(countdownTask, 1000);

            } else {
                // Restores the normal color and text and makes the button clickable again.
                smsLoginTvGetVerifyCode.setTextColor(getResources().getColor(R.color.tv_verify));
                smsLoginTvGetVerifyCode.setText(getString(R.string.send_again));
                smsLoginTvGetVerifyCode.setClickable(true);
            }
        }
    };
    /**
     * Created lazily in onLoginSuccess on the first successful login.
     */
    private UserLoginAndLockManager userLoginManager = null;
    /**
     * 验证码已发送提示框
     */
    private TelHintDialog confirmDialog;
    /**
     * Only dismissed here, by the receiver, and null-checked before each use.
     */
    private WaitingSmsConfirmDialog loadingDialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Views are bound before any helper runs, because fillAccountName and bindCompanyInfo
        // write into bound fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_login);
        ButterKnife.bind(this);

        // Lock is turned off on entering this screen; onLoginSuccess turns it back on.
        DeviceStateChecker.setLockEnabled(this, false);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Read once: 1 means the screen was opened from gesture login, and anything else defaults
        // to 0. onResume uses it to show or hide the gesture switch.
        gestureLoginMode = getIntent().getIntExtra("formGestureLogin", 0);

        registerReceivers();
        /**
         * 从已经保存的idpuser里面获得用户名
         */
        fillAccountName();

        bindCompanyInfo();

        // From API 23 the two permissions are granted at runtime; on older devices they are
        // granted at install, so location starts right away.
        if (Build.VERSION.SDK_INT >= 23) {
            // 需要申请定位权限
            requestPhonePermissions();
        } else {

            initLocationService();

        }
    }

    /**
     * One receiver is registered under five separate action filters on the process-local broadcast
     * manager, so only in-app broadcasts reach it.
     */
    private void registerReceivers() {
        LocalBroadcastManager.getInstance(MelteRaApplication.getAppContext()).registerReceiver(otherDeviceLoginReceiver, new IntentFilter("other_device_login_action"));
        LocalBroadcastManager.getInstance(MelteRaApplication.getAppContext()).registerReceiver(otherDeviceLoginReceiver, new IntentFilter("hand_success_action"));
        LocalBroadcastManager.getInstance(MelteRaApplication.getAppContext()).registerReceiver(otherDeviceLoginReceiver, new IntentFilter("other_device_login_REJECT"));
        LocalBroadcastManager.getInstance(MelteRaApplication.getAppContext()).registerReceiver(otherDeviceLoginReceiver, new IntentFilter("finger_print_success_action"));
        LocalBroadcastManager.getInstance(MelteRaApplication.getAppContext()).registerReceiver(otherDeviceLoginReceiver, new IntentFilter("demo_hand_success_action"));
    }

    /**
     * Picasso rejects an empty path, so an empty logoUrl becomes null, which shows company_logo
     * without a request. NO_CACHE skips the disk cache so a changed logo is fetched. The footer
     * reads app_name, "V", the version name, then the company name between dashes on a new line.
     */
    private void bindCompanyInfo() {

        //获取扫码之后保存的企业信息
        ScanData scanData = AppPrefs.getScanData(MelteRaApplication.getAppContext());

        //异步加载企业logo
        Picasso.with(this)
                .load(TextUtils.isEmpty(scanData.logoUrl) ? null : scanData.logoUrl)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .placeholder(R.drawable.company_logo)
                .error(R.drawable.company_logo)
                .into(smsLoginIvLogo);

        //企业名称显示
        smsTvCompanyName.setText(scanData.enterpriseFullName);

        //设置底部版权信息
        tvBottomCompany.setText(getString(R.string.app_name) + "V" + DeviceIdUtils.getVersionName(this) + "\n- " + scanData.enterpriseFullName + " -");
    }

    /**
     * EasyPermissions calls this method again once every permission for request code 0x7c is
     * granted, so the check starts location on that re-entry.
     */
    @AfterPermissionGranted(0x7c)
    public void requestPhonePermissions() {
        // Both permissions have to be held before location starts; holding only one sends the
        // request again.
        String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION};
        if (EasyPermissions.hasPermissions(this, permissions)) {
            initLocationService();
        } else {
            // The request code has to match the value in @AfterPermissionGranted, or the automatic
            // re-entry will not happen.
            EasyPermissions.requestPermissions(this, getString(R.string.gps_phone_status), 0x7c, permissions);
        }
    }

    /**
     * EasyPermissions passes the granted subset here, so location starts even if only one of the
     * two was granted.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        initLocationService();
    }

    /**
     * Only a toast. locationService stays null, which onPause and onLoginSuccess check before
     * stopping it.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        ToastUtil2.showToastRes(this, R.string.gps_no_permissions);
    }

    /**
     * Uses the location service and listener held by the application object, so any running
     * service is reconfigured with its default option and started again.
     */
    private void initLocationService() {
        // 定位services服务
        locationService = ((MelteRaApplication) getApplicationContext()).locationService;
        // 注册监听
        locationService.registerListener(MelteRaApplication.locationListener);
        locationService.setOption(locationService.getDefaultOption());
        locationService.start();
    }

    /**
     * 从已经保存的idpuser里面获得用户名
     */
    private void fillAccountName() {
        // The username comes from the IDPUser stored by an earlier successful login.
        IDPUser idpUser = IDPUser.getIDPUser(MelteRaApplication.getAppContext());
        String idpPhone = idpUser.username;
        // The account field is filled only while the lock flag reads as enabled; an empty stored
        // username clears the field.
        if (DeviceStateChecker.isLockEnabled(this)) {

            if (TextUtils.isEmpty(idpPhone)) {
                smsLoginAccount.setText("");
            } else {
                smsLoginAccount.setText(idpPhone);
            }
        }
    }

    @Override
    protected void onResume() {
        // Push is stopped each time this screen resumes; onLoginSuccess resumes it after login.
        super.onResume();

        //停止接受用户推送消息
        JPushInterface.stopPush(this);

        AppPreferences.putBoolean(this, "Gesture_Login_SMS", false);
        // The gesture switch is visible only for mode 1. Other values leave the visibility from
        // the layout.
        switch (gestureLoginMode) {
            case 0:
                tvChangeGesture.setVisibility(View.GONE);
                break;
            case 1:
                tvChangeGesture.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onPause() {
        // Location is stopped whenever the screen leaves the foreground. onResume does not start
        // it again.
        super.onPause();
        if (locationService != null) {
            locationService.stop();
        }
    }

    @Override
    protected void onDestroy() {
        // On LocalBroadcastManager, one unregister call removes all five filter registrations made
        // in registerReceivers.
        LocalBroadcastManager.getInstance(MelteRaApplication.getAppContext()).unregisterReceiver(otherDeviceLoginReceiver);
        super.onDestroy();
    }

    @OnClick({R.id.sms_login_tv_get_verify_code, R.id.sms_login_tv_account_psw_login, R.id.sms_login_tv_re_bind, R.id.tv_change_gesture})
    public void onClick(View view) {
        // Dispatches on the clicked id; an id with no case here does nothing.
        switch (view.getId()) {
            case R.id.sms_login_tv_get_verify_code:  //获取验证码
                // Trimmed so that input made only of spaces counts as empty.
                account = smsLoginAccount.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    ToastUtil2.showLongToast(this,getResources().getString(R.string.please_write_gonghao));
                    return;
                }
                // getSubscriberId can throw SecurityException without READ_PHONE_STATE. The error
                // is reported, and the check below then sees the previous value, which is null
                // before any successful read.
                try {
                    subscriberId = telephonyManager.getSubscriberId();
                } catch (Exception e) {
                    ErrorReporter.report(e);
                }

                //没有SIM卡的情况下
                if (TextUtils.isEmpty(subscriberId)) {
                    // With no subscriber id, no code is requested.
                    ToastUtil2.showToastRes(this, R.string.no_simid);
                    return;
                }
                //获取验证码
                requestVerifyCode(account);



                break;
            case R.id.sms_login_tv_account_psw_login:  //登陆逻辑
                // Both inputs are read again at tap time, so edits made after a code request are
                // used.
                account = smsLoginAccount.getText().toString().trim();
                verifyCode = smsLoginEtCodeVerify.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    ToastUtil2.showLongToast(this,getResources().getString(R.string.please_write_gonghao));
                    return;
                }
                // The code must be exactly six characters after trimming; for example "12345" and
                // "1234567" are both rejected.
                if (TextUtils.isEmpty(verifyCode) || verifyCode.length() != 6) {
                    ToastUtil2.showLongToast(this,getResources().getString(R.string.please_write_code));
                    return;
                }


                loginWithVerifyCode(account, verifyCode);
                break;

            case R.id.sms_login_tv_re_bind:

                // Opens the scanner to bind an enterprise again or to set up a VPN certificate.
                startQrScan();

                break;
        }

    }


    private void startQrScan() {

        // Stops with a no_net toast when offline, before the scanner opens.
        if (!NetworkUtils.isNetworkConnected(SMSLoginActivity.this)) {

            ToastUtil2.showToastRes(SMSLoginActivity.this, R.string.no_net);

            return;
        }
        Intent intent = new Intent(SMSLoginActivity.this, CaptureActivity.class);
        intent.putExtra("title", getString(R.string.string_scan_code));
        intent.putExtra("scan_type", 2);
        // Request code 0x111 and scan_type 2 identify this scan; onActivityResult accepts only
        // 0x111.
        startActivityForResult(intent, 0x111);

        // The flag is set as soon as the scanner launches, whatever the scan result turns out to
        // be.
        AppPreferences.putBoolean(this,"certificate_of_failure",true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Only a successful scan with result data is handled; cancelled or other results are
        // ignored.
        if (data != null && resultCode == Activity.RESULT_OK && requestCode == 0x111) {
            // The scan result is JSON with an authKey and an encrypted info field.
            String decryStr  = data.getStringExtra("RESULT_SCAN");
            try {
                JSONObject scanJson = new JSONObject(decryStr);
                String authKeyStr = scanJson.getString("authKey");
                String authKeyNew;
                // An authKey of exactly eight characters is first passed through
                // JzytJin.getValueData; any other length is used as the AES key unchanged.
                if (authKeyStr.length() == 8) {
                    JzytJin jzytJin = new JzytJin();
                    authKeyNew = jzytJin.getValueData(authKeyStr);
                }else {
                    authKeyNew = authKeyStr;
                }
                // The decrypted text is parsed as JSON, so non-JSON plaintext throws JSONException
                // and ends in the qr_error toast.
                String decryptStr = AesUtils.decrypt(scanJson.getString("info"), authKeyNew);
                JSONObject newJsonObject = new JSONObject(decryptStr);
                Logger2.logDebug("SPGScan", "decrypt===" + decryptStr);

                /**
                 * SPG配置vpn扫码
                 */
                if (decryptStr.contains("qrCodeLinkUrl") && decryptStr.contains("enabledVPN")) {
                    // The SPG VPN path runs only when this stored flag and the code's enabledVPN
                    // are both true; otherwise the checks below route the code.
                    Boolean vpnSpgCert = AppPreferences.getBooleanObject(this,"SPG_Cert_Status");
                    if (vpnSpgCert && newJsonObject.getBoolean("enabledVPN")) {
                        JSONObject re = new JSONObject(decryptStr);
                        String charQrcodeLink = re.getString("qrCodeLinkUrl");
                        // The session is reset and any running VPN is stopped before the scan
                        // result goes to the helper, which then takes over, and this screen
                        // finishes.
                        DeviceIdUtils.resetSession(this);
                        VpnCertHelper vpnCertHelper = new VpnCertHelper(this, this);
                        try {
                            if (vpnCertHelper != null) {
                                vpnCertHelper.startVpnScan();
                            }
                            if (VpnProxyUtils.isVpnRunning()) {
                                VpnProxyUtils.stopVpn();
                            }
                        } catch (Exception e) {
                            ErrorReporter.report(e);
                        }
                        // Runs even if starting the scan or stopping the VPN threw, because that
                        // catch only reports the error.
                        vpnCertHelper.handleVpnScanResult(decryptStr,re,"SMSLoginActivity");
                        finish();
                        return;
                    }

                }
                // If all four substrings appear, the text is treated as certificate data; a null
                // parse result shows qr_error.
                if (decryptStr.contains("ru") && decryptStr.contains("lt") &&
                        decryptStr.contains("un") && decryptStr.contains("us")) {
                    CertVpnInfoBean certVPNBean = GsonUtils.fromJson(decryptStr, CertVpnInfoBean.class);
                    if (certVPNBean == null) {
                        ToastUtil2.showToastRes(SMSLoginActivity.this, R.string.qr_error);
                        return;
                    }

                        // Shows the vsLoading stub before the certificate download starts.
                        checkUnlockRequired();

                    VpnCertHelper vpnCertHelper = new VpnCertHelper(SMSLoginActivity.this, SMSLoginActivity.this);
                    vpnCertHelper.downloadCert(certVPNBean);
                } else if (!decryptStr.contains("enabledVPN")) {
                    loginWithScanResult(decryptStr);
                } else if (decryptStr.contains("enabledVPN") && newJsonObject.getBoolean("enabledVPN")) {
                    ToastUtil2.showToastRes(SMSLoginActivity.this, R.string.qr_error);
                } else {
                    // enabledVPN false falls back to the plain binding.
                    loginWithScanResult(decryptStr);
                }
            } catch (JSONException e) {
                // Any JSON failure in the routing above, including a non-boolean enabledVPN, is
                // reported and shown as qr_error.
                ErrorReporter.report(e);
                ToastUtil2.showToastRes(this, R.string.qr_error);
            }
        }
    }

    // 二维码扫描登录
    private void loginWithScanResult(String scanResult) {
        // Needs qrCodeLinkUrl. Any exception, including a missing key, shows qr_error and leaves
        // the stored data unchanged.
        try {
            JSONObject scanJson = new JSONObject(scanResult);
            String qrCodeLinkUrl = scanJson.getString("qrCodeLinkUrl");
            // 保存登录方式
            VpnConfigStore.saveLoginType(this, "");
            // The stored login type and user info are cleared before the new company download, so
            // the new binding does not keep the old account.
            VpnConfigStore.clearUserInfo(this);
            QrScanHandler qrScanHandler = new QrScanHandler(this, this);
            qrScanHandler.downloadCompany(qrCodeLinkUrl, true);
        } catch (Exception e) {
            ToastUtil2.showToastRes(this, R.string.qr_error);
        }
    }

    //点击获取验证码后发送网络请求
    private void requestVerifyCode(String account) {
        // A code is requested only once a push registration id exists. Resuming push here lets a
        // later tap find one.
        String pushId = DeviceInfoUtils.getPushRegistrationId();
        if (TextUtils.isEmpty(pushId)) {
            JPushInterface.resumePush(MelteRaApplication.getAppContext());
            ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.no_deviceId);
            return;
        }
        // The enterprise name is set from the stored HTTP URL before the send-captcha URL is built
        // from it.
        ApiConfig.setEnterpriseName(HttpUrlPrefs.getHttpUrl(MelteRaApplication.getAppContext()));
        // The loading view is hidden in onResponse or in handleRequestError.
        showLoading();


        RequestQueue requestQueue = VolleyProvider.getQueue(MelteRaApplication.getAppContext());
        String enterPriseId = AppPrefs.getScanData(MelteRaApplication.getAppContext()).enterpriseId;
        String url = ApiConfig.getSendCaptchaUrl();
        Logger2.log("NetService.LOGIN_URL", "--" + url);
        JsonPostRequest<GetVerifyCodeBean> stringJsonPostRequest =
                new JsonPostRequest<GetVerifyCodeBean>(url, GetVerifyCodeBean.class,
                        ApiConfig.adminParams(account, enterPriseId),
                        new Response.Listener<GetVerifyCodeBean>() {
                            @Override
                            public void onResponse(GetVerifyCodeBean getVerifyCodeInfo) {
                                hideLoading();
                                // errorNumber 0 starts the countdown and shows the sent dialog.
                                // 400 and 431 show their own messages, and any other value shows a
                                // generic network error.
                                switch (getVerifyCodeInfo.errorNumber) {
                                    case 0:
                                        smsLoginTvGetVerifyCode.setClickable(false);
                                        // Sixty ticks of countdownTask, so the button comes back
                                        // after about 60 s.
                                        countdownSeconds = 60;
                                        smsLoginTvGetVerifyCode.setTextColor(getResources().getColor(R.color.tv_verify));
                                        // post runs the task on the next main-thread turn, so
                                        // "(60)" appears almost at once.
                                        smsLoginTvGetVerifyCode.post(countdownTask);
                                        //获取验证码成功后提示用户
                                        showCodeSentDialog(getVerifyCodeInfo.getPhoneNumber());

                                        break;
                                    case 400:
                                        // Non-zero results zero the countdown so a running one
                                        // stops on its next tick.
                                        countdownSeconds = 0;
                                        ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.parameter_error);
                                        break;
                                    case 431:
                                        countdownSeconds = 0;
                                        ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.account_is_not_register);
                                        break;
                                    default:
                                        countdownSeconds = 0;
                                        ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.net_word_error_info);
                                        break;
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handleRequestError(error);
                    }
                });
        // 30 s timeout, no retries and a backoff multiplier of 0, so a slow server fails once
        // rather than sending the request twice.
        stringJsonPostRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                0, 0));
        // Both requests carry the class-name tag, so this screen's requests can be matched by tag
        // on the shared queue.
        stringJsonPostRequest.setTag(getRequestTag());
        requestQueue.add(stringJsonPostRequest);
    }

    /**
     * 提示用户验证码已发送
     */
    private void showCodeSentDialog(String phoneNumber) {
        // Nothing is built if the activity is finishing or a sent dialog is already showing.
        if (isFinishing()) {
            return;
        }
        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }
        String format = MelteRaApplication.getAppContext().getString(R.string.code_is_send);
        // The masked phone number is substituted into the code_is_send format string.
        String hintInfo = String.format(format, DeviceIdUtils.maskMiddle(phoneNumber));
        // Confirm dismisses the dialog, and cancel does nothing.
        confirmDialog = new TelHintDialog(this, null, hintInfo, getString(R.string.cancel), getString(R.string.confirm), new DialogManager.HintCallback() {
            @Override
            public void onConfirm() {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void handleRequestError(VolleyError error) {
        // A null or empty message shows no toast. Messages containing "JSONException" show
        // result_error, and all others go to MyVolleyError.
        if (!TextUtils.isEmpty(error.getMessage())) {
            if (error.getMessage().contains("JSONException")) {
                ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.result_error);
            } else {
                MyVolleyError.toast(error);
            }
        }
        // The loading view is hidden in every error case.
        hideLoading();
    }

    private void loginWithVerifyCode(final String account, final String verifyCode) {

        ApiConfig.setEnterpriseName(HttpUrlPrefs.getHttpUrl(MelteRaApplication.getAppContext()));

        //关闭扫码Demo模式
        AppPreferences.putBoolean(MelteRaApplication.getAppContext(), "DemoLogin", false);

        // URLs are configured before the checks below, so they change even when the login stops
        // early.
        ApiConfig.configureUrls(MelteRaApplication.getAppContext(), false);
        // An account and password must be stored by a prior enterprise binding; either one empty
        // stops with no_bind_company.
        if (TextUtils.isEmpty(AppPrefs.getAccount(MelteRaApplication.getAppContext())) || TextUtils.isEmpty(AppPrefs.getPassword(MelteRaApplication.getAppContext()))) {
            ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.no_bind_company);
            return;
        }
        if (TextUtils.isEmpty(HttpUrlPrefs.getHttpUrl(MelteRaApplication.getAppContext()))) {
            //没有绑定企业
            ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.plean_scan_bind_company);
            return;
        }
        // As in requestVerifyCode, a push registration id is required before sending.
        if (TextUtils.isEmpty(DeviceInfoUtils.getPushRegistrationId())) {
            JPushInterface.resumePush(MelteRaApplication.getAppContext());
            ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.no_deviceId);
            return;
        }
        showLoading();
        RequestQueue requestQueue = VolleyProvider.getQueue(MelteRaApplication.getAppContext());

        String enterPriseId = AppPrefs.getScanData(MelteRaApplication.getAppContext()).enterpriseId;
        Logger2.log("NetService.LOGIN_URL", "--" + ApiConfig.loginUrl);
        String url = ApiConfig.getCaptchaLoginUrl();
        JsonPostRequest<LoginResponse> stringJsonPostRequest =
                new JsonPostRequest<LoginResponse>(url, LoginResponse.class,
                        ApiConfig.captchaLoginParams(account, verifyCode, enterPriseId),
                        new Response.Listener<LoginResponse>() {
                            @Override
                            public void onResponse(LoginResponse loginResponse) {

                                // Every branch except a successful 0 hides the loading view here.
                                // On success onLoginSuccess hides it.
                                switch (loginResponse.errorNumber) {
                                    case 0:
                                        // Server time and the first-login flag are stored only
                                        // when the response carries a non-empty serverTime.
                                        if (!TextUtils.isEmpty(loginResponse.serverTime)) {
                                            AccessTokenDto.storeFirstLogin(MelteRaApplication.getAppContext
                                                    (), true);
                                            AccessTokenDto.storeServerTime(MelteRaApplication.getAppContext
                                                    (), loginResponse.serverTime);
                                        }
                                        // A success without a token object or token string is
                                        // shown as login_error.
                                        if (loginResponse.accessTokenDto != null) {
                                            if (loginResponse.accessTokenDto.accessToken != null) {

                                                //判断已保存的userid和登录的userid
                                                IDPUser idpUser = IDPUser.getIDPUser(SMSLoginActivity.this);


                                                // The returned userId has to equal the stored user's
                                                // id. A different account stops with a toast and
                                                // stores nothing.
                                                if (!loginResponse.userInfo.userId.equals(idpUser.userId)) {
                                                    hideLoading();
                                                    ToastUtil2.showToast(MelteRaApplication.getAppContext(), "登录账号与使用证书账号不一致");
                                                    return;

                                                } else {
                                                    onLoginSuccess(loginResponse.secret, loginResponse.userInfo,
                                                            loginResponse.accessTokenDto, loginResponse.isAdmin());
                                                }


                                            } else {
                                                hideLoading();
                                                //请重试
                                                ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.login_error);

                                            }
                                        } else {
                                            hideLoading();
                                            //请重试
                                            ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.login_error);

                                        }
                                        break;
                                    case 431:
                                        hideLoading();
                                        ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.user_no_exist);
                                        break;

                                    // 431, 439, 442 and 601 each map to their own message; any
                                    // other number shows login_error.
                                    case 439:
                                        hideLoading();
                                        ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.verify_error);
                                        break;
                                    case 442:
                                        hideLoading();
                                        ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.account_locked);
                                        break;
                                    case 601:
                                        hideLoading();
                                        ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.other_device_online);
                                        break;
                                    default:
                                        hideLoading();
                                        ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.login_error);
                                        break;
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handleRequestError(error);
                    }
                });
        stringJsonPostRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                0, 0));
        stringJsonPostRequest.setTag(getRequestTag());
        requestQueue.add(stringJsonPostRequest);
    }

    protected String getRequestTag() {
        // Protected, so a subclass can change the tag used by both requests.
        return SMSLoginActivity.class.getName();
    }

    /**
     * Steps run in a fixed order: stop location, re-enable the lock, store the user, token, admin
     * flag and secret, refresh apps, then open the main screen and finish.
     */
    private void onLoginSuccess(String secret, final IDPUser idpUser, final AccessTokenDto
            accessTokenDto, boolean isAdmin) {
        if (locationService != null) {
            locationService.stop();
        }
        if (userLoginManager == null) {
            userLoginManager = new UserLoginAndLockManager(MelteRaApplication.getAppContext());
        }
        // Re-enables the lock that onCreate turned off.
        DeviceStateChecker.setLockEnabled(MelteRaApplication.getAppContext(), true);
        AppPreferences.putBoolean(MelteRaApplication.getAppContext(), "islogin_status", true);
        //用户登录成功，重启推送
        if (JPushInterface.isPushStopped(MelteRaApplication.getAppContext())) {

            // Push is resumed only if it is stopped, as onResume leaves it.
            JPushInterface.resumePush(MelteRaApplication.getAppContext());
        }
        //store user info biz.
        IDPUser.storeIDPUserInfo(MelteRaApplication.getAppContext(), idpUser);
        //init multi users
        IDPUser.storeBindUsername(MelteRaApplication.getAppContext(), idpUser.userId);
        // The bind username just stored is read back; when it equals a non-empty userId, that
        // user's login error count is reset to 0.
        if (!TextUtils.isEmpty(idpUser.userId) && idpUser.userId.equals(IDPUser.getBindUsername(MelteRaApplication.getAppContext()))) {
            userLoginManager.setLoginErrorCount(IDPUser.getBindUsername(MelteRaApplication.getAppContext()), 0);
        }
        //report activation information
        ScanData scanData = AppPrefs.getScanData(MelteRaApplication.getAppContext());
        String companyName = scanData.enterpriseFullName;
        ActivationReporter.reportActivation(MelteRaApplication.getAppContext(), companyName, idpUser.username, "LOGIN");
        // Login time in epoch milliseconds.
        AppPreferences.putLong(this, "token_time", System.currentTimeMillis());
        AccessTokenDto.storeAccessTokenDtoInfo(MelteRaApplication.getAppContext(), accessTokenDto);
        LoginResponse.storeIsAdmin(MelteRaApplication.getAppContext(), isAdmin);
        LoginResponse.storeNewSecret(MelteRaApplication.getAppContext(), secret);
        //fetch apps info
        if (IDPAppAuthenticationFragment.currentInstance != null) {
            // The app list is refreshed through the live fragment if one exists, otherwise through
            // a new fragment instance.
            IDPAppAuthenticationFragment.currentInstance.fetchAppsQuietly();
        } else {
            new IDPAppAuthenticationFragment().fetchAppsQuietly();
        }
        hideLoading();
        ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.login_success);
        // The main screen starts before this one finishes, so the task does not end up without an
        // activity.
        IDPMainActivity.start(this, false);
        finish();
    }

    /**
     * These toggle the vsLoading stub, the same stub as showLoading and hideLoading. The null
     * checks cover the time after unbind.
     */
    public void checkUnlockRequired() {
        if (vsLoading != null) {
            vsLoading.setVisibility(View.VISIBLE);
        }
    }

    public void handlePushNotification() {
        if (vsLoading != null) {
            vsLoading.setVisibility(View.GONE);

        }
    }

    @Override
    public int isNeedVPN() {
        // Returns 0 unconditionally.
        return 0;
    }

    /**
     * Inner class, so it uses this activity's fields and views and must not outlive it.
     */
    public class OtherDeviceLoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger2.log("TAG", "intent.getAction()-->" + intent.getAction());

            // With no bound HTTP URL, every action stops at this toast.
            if (TextUtils.isEmpty(HttpUrlPrefs.getHttpUrl(MelteRaApplication.getAppContext()))) {
                //没有绑定企业
                ToastUtil2.showToast(SMSLoginActivity.this,getResources().getString(R.string.plean_scan_bind_company));
                Logger2.log("httpUrl","1111e");
                return;
            }
            // Reads both fields again and retries the code login directly, without the empty and
            // six-character checks that onClick applies.
            if (intent.getAction().equals("other_device_login_action")) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                account = smsLoginAccount.getText().toString().trim();
                verifyCode = smsLoginEtCodeVerify.getText().toString().trim();
                loginWithVerifyCode(account,verifyCode);
            } else if (intent.getAction().equals("hand_success_action")) {
                // Clears the static pending flag if it was set.
                if (handSuccessPending) {
                    handSuccessPending = false;
                }
            } else if (intent.getAction().equals("other_device_login_REJECT")) {
                // A reject only dismisses the waiting dialog.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

            } else if (intent.getAction().equals("finger_print_success_action")) {
            }
        }
    }
}
