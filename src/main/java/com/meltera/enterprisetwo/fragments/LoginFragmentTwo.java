/*
 * Runs the enterprise login screen and turns its buttons into one of four logins: account and
 * password, account and SMS code, certificate login from stored certificate data, or a demo login.
 * Before an account or certificate login, onClick can bring up a VPN tunnel first. It records the
 * chosen path in pendingLoginType so the tunnel callbacks (onStatus, onVpnReady) can resume it.
 * Certificate login passes through the user's unlock step (gesture, fingerprint, face or voice),
 * then ensureCertificate and loginWithP12 sign a token and post it; password and SMS replies go
 * through handleLoginResponse. Successful logins end in onLoginSuccess, which stores the user,
 * token and flags and notifies listeners; local broadcasts, EventBus events and FingerprintHandler
 * messages feed results from other screens back into these methods.
 */
package com.meltera.enterprisetwo.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.BindDeviceActivity;
import com.meltera.enterprisetwo.activity.face.FaceCameraActivity;
import com.meltera.enterprisetwo.activity.finger.UnlockByFingerPrintActivity;
import com.meltera.enterprisetwo.activity.forgetpassword.SetNewPasswordActivity;
import com.meltera.enterprisetwo.activity.forgetpassword.VerifyAccountActivity;
import com.meltera.enterprisetwo.activity.gesture.GestureActivity;
import com.meltera.enterprisetwo.activity.main.IDPMainActivity;
import com.meltera.enterprisetwo.activity.scan.CaptureActivity;
import com.meltera.enterprisetwo.activity.voice.VoicePrintActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.db.UserLoginAndLockManager;
import com.meltera.enterprisetwo.domain.AccessTokenDto;
import com.meltera.enterprisetwo.domain.AccountAndIdToken;
import com.meltera.enterprisetwo.domain.AccountAndPTwelve;
import com.meltera.enterprisetwo.domain.GetVerifyCodeBean;
import com.meltera.enterprisetwo.domain.IDPUser;
import com.meltera.enterprisetwo.domain.P12Bean;
import com.meltera.enterprisetwo.domain.P12LoginBean;
import com.meltera.enterprisetwo.domain.ParamsBean;
import com.meltera.enterprisetwo.domain.ScanData;
import com.meltera.enterprisetwo.domain.UserState;
import com.meltera.enterprisetwo.net.MyVolleyError;
import com.meltera.enterprisetwo.net.response.BaseResponse;
import com.meltera.enterprisetwo.net.response.LoginResponse;
import com.meltera.enterprisetwo.net.response.PResponse;
import com.meltera.enterprisetwo.otputils.OtpProvider;
import com.meltera.enterprisetwo.service.LocationService;
import com.meltera.enterprisetwo.utils.JzytJin;
import com.garsadex.ssl.GarsadexAuth;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.brabevia.sdk.core.TunnelStatus;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.lang.ref.WeakReference;
import java.net.ProtocolException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.internal.http2.StreamResetException;

import pub.devrel.easypermissions.EasyPermissions;

import unnamed.ActivationReporter;
import unnamed.AesUtils;
import unnamed.ApiConfig;
import unnamed.AppFragmentListener;
import unnamed.LoadingView;
import unnamed.AppPreferences;
import unnamed.AppPrefs;
import unnamed.AuthVolleyRequest;
import unnamed.DeviceIdUtils;
import unnamed.CountHolder;
import unnamed.CryptoUtil;
import unnamed.DeviceInfoUtils;
import unnamed.DeviceStateChecker;
import unnamed.DialogManager;
import unnamed.ErrorReporter;
import unnamed.FingerprintAuthCallback;
import com.bumptech.glide.Glide;
import unnamed.GsonUtils;
import unnamed.HeaderInterceptor;
import unnamed.HttpUrlPrefs;
import unnamed.IdHolder;
import unnamed.JwtBuilder;
import unnamed.CertFileUtils2;
import unnamed.Logger2;
import unnamed.Md5Util;
import unnamed.NetworkUtils;
import unnamed.PasswordValidator;
import pub.devrel.easypermissions.AfterPermissionGranted;
import unnamed.RequestRetryHelper;
import unnamed.GarsadexVpnHelper;
import unnamed.SecurityCancelOrGoOnDialog;
import unnamed.TelHintDialog;
import unnamed.ToastUtil2;
import unnamed.TokenRefresher;
import unnamed.UserIdMatcher;
import unnamed.UuidGenerator;
import unnamed.ValueHolder;
import unnamed.VolleyProvider;
import unnamed.JsonPostRequest;
import unnamed.VpnCertHelper;
import unnamed.VpnProxyUtils;
import unnamed.VpnScanStore;
import unnamed.VpnConfigStore;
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
 * Registers itself as the tunnel StatusListener and as the listener of the VPN helper, so
 * onStatus, onVpnReady and onVpnStateChanged come back here. The EasyPermissions callbacks start
 * location tracking once the phone-state and location permissions are granted.
 */
public class LoginFragmentTwo extends BaseLoadingFragment implements View.OnClickListener, TunnelStatus.StatusListener, EasyPermissions.PermissionCallbacks, AppFragmentListener, LoadingView {
    private static final String TAG = "LoginFragmentTwo";
    @Bind(R.id.login_iv_logo)
    ImageView imageView;
    @Bind(R.id.tv_re_bind)
    TextView mReBind;
    @Bind(R.id.login_et_account)
    EditText mEtAccount;
    @Bind(R.id.login_et_password)
    EditText mEtPassword;
    @Bind(R.id.tv_bottom_company)
    TextView tvBottomCompany;
    @Bind(R.id.tv_company_name)
    TextView mTvCompanyName;
    @Bind(R.id.iv_gif_bg)
    ImageView mGifImageView;
    @Bind(R.id.img_cancel_username)
    ImageView imgCancelName;
    @Bind(R.id.img_cancel_psw)
    ImageView imgCancelPsw;
    @Bind(R.id.login_psw_question)
    TextView tvQuestion;
    /**
     * Set in createView to the fragment whose view was built last, so other code can reach the
     * live login screen; it is never cleared here.
     */
    public static LoginFragmentTwo instance;
    @Bind(R.id.login_btn_no_psw_login)
    TextView tvNoPswLogin;
    @Bind(R.id.login_tv_get_demo)
    TextView tvGetDemo;
    @Bind(R.id.tv_account_psw_login)
    Button butAccountPswLogin;
    @Bind(R.id.login_fragemnt_sms)
    LinearLayout ll_sms;
    @Bind(R.id.login_fragemnt_pwd)
    RelativeLayout rl_pws;
    @Bind(R.id.ll_account_psw)
    LinearLayout llAccountPsw;
    @Bind(R.id.sms_login_et_code_verify)
    EditText et_codeverify;
    @Bind(R.id.sms_login_tv_get_verify_code)
    TextView tv_getcode;

    /**
     * One counter for cancelDeviceAuthorization retries after a 401. It is an array so the
     * anonymous callbacks can change it, and because it is static every instance shares it. It
     * goes back to 0 on success, on any non-401 error, and after a second 401 in a row.
     */
    private static final int[] retryCount = {0};

    private SecurityCancelOrGoOnDialog messageDialog;

    /**
     * True once the account path has started and false once the certificate path has started; the
     * other-device-login broadcast reads it to repeat the same kind of login.
     */
    private boolean passwordLoginMode;
    /**
     * Set only by loginWithMode. 1 wipes stored user data before logging in, 2 keeps the loading
     * overlay from showing or being hidden and opens the main screen on success when no callback
     * is set, 3 only arms the pending result. It stays 0 for taps on this screen.
     */
    private int loginMode = 0;
    /**
     * 1 for the account button and 2 for the certificate button, stored before any tunnel work so
     * onVpnReady and handleTunnelMessage know which login to resume; at 0 those callbacks resume
     * nothing.
     */
    private int pendingLoginType = 0;
    public static boolean verifyFlag;
    /**
     * Only read by the broadcast receiver, where a hand_success_action clears it when it was set.
     */
    public static boolean handSuccessPending;
    /**
     * Static copy of the "DemoLogin" preference that is passed to ApiConfig.configureUrls;
     * loginDemo sets it true and the certificate, password and SMS paths set it false before
     * building URLs.
     */
    public static boolean demoLoginEnabled;
    /**
     * Armed by loginWithMode so that onLoginSuccess posts one CountHolder event for the caller's
     * mode and then clears it.
     */
    private boolean loginResultPending;
    private GarsadexVpnHelper garsadexHelper;
    private EventBus eventBus;
    private TelephonyManager telephonyManager;
    private String subscriberId;
    private LocationService locationService;
    private LoginCallback loginCallback;
    /**
     * Request code for the camera prompt in checkCameraPermission, matched again in
     * onRequestPermissionsResult; the phone-state prompt uses 111 and the EasyPermissions starter
     * uses 124.
     */
    private final int cameraRequestCode = 123;
    private UserLoginAndLockManager userLoginManager = null;
    private AlertDialog fingerprintDialog;
    private FingerprintManager fingerprintManager;
    private FingerprintAuthCallback fingerprintCallback;
    /**
     * Cancels an ongoing fingerprint scan. showFingerprintDialog reuses it while it is non-null,
     * and every cancel sets it back to null so the next dialog creates a fresh one.
     */
    private CancellationSignal fingerprintSignal;
    private AlertDialog.Builder waitingDialogBuilder;
    private AlertDialog waitingDialog;
    private View waitingDialogView;
    /**
     * Seconds left before another SMS code can be requested. countdownRunnable lowers it once per
     * second and re-enables the button at 0, so setting it to 0 ends a running countdown on its
     * next tick.
     */
    private int countdownSeconds;
    private OtpProvider otpProvider;
    /**
     * Receives fingerprint results and the follow-up from certificate saving. It is created when
     * the fragment is constructed, so it is bound to the Looper of the thread that built the
     * fragment.
     */
    private FingerprintHandler authHandler = new FingerprintHandler(this);

    /**
     * Handles the local broadcasts registered in onCreate. other_device_login_action repeats the
     * last login: SMS code for "USER_SMS" accounts, the password path when passwordLoginMode is
     * set, otherwise ensureCertificate without a new unlock step. A reject only hides the loading
     * state, and demo_hand_success_action starts a demo login.
     */
    public class OtherDeviceLoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger2.log("TAG", "intent.getAction()-->" + intent.getAction());
            // Checked before the action is read, so with no bound server URL every broadcast,
            // including a reject, only produces the hint to scan the company code.
            if (TextUtils.isEmpty(HttpUrlPrefs.getHttpUrl(MelteRaApplication.getAppContext()))) {
                ToastUtil2.showLongToastRes(getActivity(), R.string.plean_scan_bind_company);
                Logger2.log("httpUrl", "1111e");
                return;
            }

            // The account and password or code are read again from the fields at delivery time, so
            // edits made while waiting are what get sent.
            if (intent.getAction().equals("other_device_login_action")) {
                hideAllStates();
                if (AppPrefs.getAccountType(MelteRaApplication.getAppContext()).equals("USER_SMS")) {
                    String account = mEtAccount.getText().toString().trim();
                    String verifyCode = et_codeverify.getText().toString().trim();
                    if (TextUtils.isEmpty(verifyCode)) {
                        ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.hint_verify_code);
                        return;
                    } else {
                        loginWithSmsCode(account, verifyCode);
                    }
                } else {
                    if (passwordLoginMode) {
                        String account = mEtAccount.getText().toString().trim();
                        String password = mEtPassword.getText().toString().trim();
                        loginWithPassword(account, password);
                    } else {
                        ensureCertificate();
                    }
                }
            } else if (intent.getAction().equals("hand_success_action") && handSuccessPending) {
                handSuccessPending = false;
            } else if (intent.getAction().equals("other_device_login_REJECT")) {
                hideAllStates();
            } else if (!intent.getAction().equals("finger_print_success_action") && intent.getAction().equals("demo_hand_success_action")) {
                loginDemo();
            }
        }
    }

    /**
     * One receiver registered under each of five filters in onCreate; the single unregister in
     * onDestroy removes it from all of them at once.
     */
    OtherDeviceLoginReceiver otherDeviceReceiver = new OtherDeviceLoginReceiver();

    /**
     * Lock settings last read for a user. getLockType picks the unlock step in the certificate
     * paths: 1 gesture, 2 fingerprint, 3 face, 4 voice print, any other value skips straight to
     * ensureCertificate.
     */
    UserState userState = null;

    /**
     * Stores the callback on the new instance. It fires once from onLoginFinished in
     * onLoginSuccess and is then dropped, and an instance created without this factory has none.
     */
    public static LoginFragmentTwo newInstance(LoginCallback loginCallback) {
        LoginFragmentTwo fragment = new LoginFragmentTwo();
        fragment.loginCallback = loginCallback;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate on the application-wide LocalBroadcastManager, so the receiver
        // lives from onCreate to onDestroy rather than following the view.
        LocalBroadcastManager.getInstance(MelteRaApplication.getAppContext()).registerReceiver(otherDeviceReceiver, new IntentFilter("other_device_login_action"));
        LocalBroadcastManager.getInstance(MelteRaApplication.getAppContext()).registerReceiver(otherDeviceReceiver, new IntentFilter("hand_success_action"));
        LocalBroadcastManager.getInstance(MelteRaApplication.getAppContext()).registerReceiver(otherDeviceReceiver, new IntentFilter("other_device_login_REJECT"));
        LocalBroadcastManager.getInstance(MelteRaApplication.getAppContext()).registerReceiver(otherDeviceReceiver, new IntentFilter("finger_print_success_action"));
        LocalBroadcastManager.getInstance(MelteRaApplication.getAppContext()).registerReceiver(otherDeviceReceiver, new IntentFilter("demo_hand_success_action"));
    }

    /**
     * Binds the views, fills the remembered account, loads company branding and registers for
     * EventBus. On API 23+ location tracking starts only when its permissions are already granted;
     * below that it starts directly, since permissions were granted at install.
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_two, container, false);
        ButterKnife.bind(this, view);

        // Must follow ButterKnife.bind because it writes into mEtAccount.
        fillLastUsername();
        userLoginManager = new UserLoginAndLockManager(getActivity());

        instance = this;
        loadCompanyInfo();
        tvGetDemo.setText(Html.fromHtml(getString(R.string.login_please_press)));
        eventBus = EventBus.getDefault();
        // Guarded because createView runs again whenever the view is rebuilt, and EventBus throws
        // when the same subscriber registers twice.
        if (!eventBus.isRegistered(this))
            eventBus.register(this);
        mReBind.setOnClickListener(this);
        tvGetDemo.setOnClickListener(this);
        tvNoPswLogin.setOnClickListener(this);
        butAccountPswLogin.setOnClickListener(this);
        tvQuestion.setOnClickListener(this);
        imgCancelName.setOnClickListener(this);
        imgCancelPsw.setOnClickListener(this);
        tv_getcode.setOnClickListener(this);
        // All three callbacks apply the same rule, and afterTextChanged runs last, so the clear
        // icon ends up shown for a non-empty account and hidden for an empty one.
        mEtAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!TextUtils.isEmpty(s)) {
                    imgCancelName.setVisibility(View.VISIBLE);
                } else {
                    imgCancelName.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    imgCancelName.setVisibility(View.VISIBLE);
                } else {
                    imgCancelName.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) {
                    imgCancelName.setVisibility(View.VISIBLE);
                } else {
                    imgCancelName.setVisibility(View.GONE);
                }
            }
        });
        // The special-cased enterprise id hides the demo entry point; loadCompanyInfo uses the
        // same id to choose a different bundled logo.
        String enterpriseId = AppPrefs.getScanData(MelteRaApplication.getAppContext()).enterpriseId;
        if ("fgw".equals(enterpriseId)) {
            tvGetDemo.setVisibility(View.GONE);
        }
        mEtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!TextUtils.isEmpty(s)) {
                    imgCancelPsw.setVisibility(View.VISIBLE);
                } else {
                    imgCancelPsw.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    imgCancelPsw.setVisibility(View.VISIBLE);
                } else {
                    imgCancelPsw.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) {
                    imgCancelPsw.setVisibility(View.VISIBLE);
                } else {
                    imgCancelPsw.setVisibility(View.GONE);
                }
            }
        });
        // Fetched only on API 23+, the same guard showFingerprintDialog uses before authenticate,
        // so on older systems the field stays null and is never dereferenced.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.fingerprintManager = DeviceStateChecker.getFingerprintManager(MelteRaApplication.getAppContext());
        }
        telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Below API 23 permissions are granted at install, so location starts directly; on 23+
            // hideLoadingViews checks the grants first.
            this.hideLoadingViews();
        } else {
            this.startLocationService();
        }
        return view;
    }

    /**
     * Starts location tracking only when both phone-state and coarse-location are granted; with
     * either missing it returns without prompting. EasyPermissions calls it again after a grant
     * for request code 124.
     */
    @AfterPermissionGranted(124)
    public void hideLoadingViews() {
        String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION};
        boolean check = EasyPermissions.hasPermissions(getActivity(), permissions);
        if (check) {
            startLocationService();
        }
    }

    /**
     * Reuses the application's single LocationService and its shared listener with the default
     * options; onPause, onDestroy and onLoginSuccess stop it again.
     */
    private void startLocationService() {
        locationService = ((MelteRaApplication) getActivity().getApplicationContext()).locationService;
        locationService.registerListener(MelteRaApplication.locationListener);
        locationService.setOption(locationService.getDefaultOption());
        locationService.start();
    }

    /**
     * Shows the SMS-code block for accounts typed "USER_SMS" and the password block for any other
     * type; run from onStart so a type changed elsewhere shows when the screen returns.
     */
    private void updateLoginUi() {

        if (AppPrefs.getAccountType(MelteRaApplication.getAppContext()).equals("USER_SMS")) {
            rl_pws.setVisibility(View.GONE);
            ll_sms.setVisibility(View.VISIBLE);
        } else {
            rl_pws.setVisibility(View.VISIBLE);
            ll_sms.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        startLocationService();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        ToastUtil2.showToastRes(getActivity(), R.string.gps_no_permissions);
    }

    /**
     * Loads the bound company's logo with caching bypassed; an empty URL passes null to Picasso,
     * which makes no request and shows the bundled logo. The footer reads app name, "V" plus
     * version, a newline, then "- name -". The animated background is loaded through Glide on the
     * UI thread.
     */
    private void loadCompanyInfo() {
        ScanData scanData = AppPrefs.getScanData(MelteRaApplication.getAppContext());
        String enterpriseId = AppPrefs.getScanData(MelteRaApplication.getAppContext()).enterpriseId;
        if ("fgw".equals(enterpriseId)) {
            Picasso.with(getActivity()).load(TextUtils.isEmpty(scanData.logoUrl) ? null : scanData.logoUrl).networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.drawable.fgw_logo).error(R.drawable.fgw_logo).into(imageView);
        } else {
            Picasso.with(getActivity()).load(TextUtils.isEmpty(scanData.logoUrl) ? null : scanData.logoUrl).networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.drawable.company_logo).error(R.drawable.company_logo).into(imageView);
        }
        mTvCompanyName.setText(scanData.enterpriseFullName);
        tvBottomCompany.setText(getString(R.string.app_name) + "V" + DeviceIdUtils.getVersionName(getActivity()) + "\n- " + scanData.enterpriseFullName + " -");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Glide.with(getActivity())
                        .load(R.drawable.bg2)
                        .asGif()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(mGifImageView);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        updateLoginUi();
    }

    @Override
    protected String getFragmentName() {
        return LoginFragmentTwo.class.getName();
    }

    /**
     * Below API 23 the state stays 0, which equals PERMISSION_GRANTED, so the scan starts at once.
     * On 23+ a missing camera grant prompts with code 123, and the answer continues in
     * onRequestPermissionsResult.
     */
    @SuppressLint("WrongConstant")
    private void checkCameraPermission() {
        int cameraPermissionState = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cameraPermissionState = getActivity().checkSelfPermission(Manifest.permission.CAMERA);
        }
        if (cameraPermissionState != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, cameraRequestCode);
        } else {
            startQrScan();
        }
    }

    /**
     * Reads the SIM subscriber id into the subscriberId field and returns false with a toast when
     * it is empty. If the read throws, a permission toast appears but the field keeps its earlier
     * value, which is then what gets checked.
     */
    private boolean hasSimSubscriber() {
        boolean b = true;

        try {
            this.subscriberId = telephonyManager.getSubscriberId();
        } catch (Exception e) {
            ToastUtil2.showToastRes(getActivity(), R.string.phone_no_permissions);
        }

        if (TextUtils.isEmpty(this.subscriberId)) {
            ToastUtil2.showToastRes(getActivity(), R.string.no_cert_username_login);
            b = false;
        }
        return b;
    }

    /**
     * Certificate-login entry on API 23+. Without phone-state permission it prompts with code 111
     * and onRequestPermissionsResult finishes the flow; with it, it checks the SIM, requires the
     * stored certificate, and hands off to the unlock step for the user's lock type.
     */
    @SuppressLint("WrongConstant")
    private void loginWithCert(String name) {
        int simPermissionState = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            simPermissionState = getActivity().checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
        }

        if (simPermissionState != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 111);
        } else {

            if (!hasSimSubscriber()) {
                return;
            }
            // The uuid, the certificate data and its password must all be non-empty; after
            // clearCertificateData all three are empty strings, so a cleared binding stops here
            // with a hint.
            AccountAndPTwelve accountAndPTwelve = userLoginManager.getAccountAndPTwelve(name);
            if (TextUtils.isEmpty(accountAndPTwelve.getAccountUuid()) || TextUtils.isEmpty(accountAndPTwelve.getP12Data()) || TextUtils.isEmpty(accountAndPTwelve.getP12Pwd())) {
                ToastUtil2.showLongToast(getActivity(), getString(R.string.cert_login));
                return;
            }

            userState = userLoginManager.getUserState(name);
            Logger2.log(TAG, "name-->" + IDPUser.getIDPUser(MelteRaApplication.getAppContext()).username + ";;userState.getLockType()-->" + userState.getLockType());
            if (userState.getLockType() == 1) {
                startGestureActivity(getActivity());

            } else if (userState.getLockType() == 2) {
                showFingerprintDialog();

            } else if (userState.getLockType() == 3) {
                // Face and voice-print verification receive hashed forms of the account name, the
                // voice one with a "jz" prefix; both pass 1 as their last argument.
                FaceCameraActivity.startVerifyFrom(getActivity(), Md5Util.md5HexLogged(name), 1);

            } else if (userState.getLockType() == 4) {
                VoicePrintActivity.launchVerifyFrom(getActivity(), "jz" + Md5Util.md5Short(name), 1);

            } else {
                // With no unlock step configured, login goes straight to the certificate file
                // check.
                ensureCertificate();
            }

        }
    }

    /**
     * Requires network. A true isFirstScan result opens the scanner with scan type 5 and request
     * code 0x111; otherwise the binding screen opens. The scanner is started through the activity,
     * so its result arrives at the activity, not at this fragment's onActivityResult.
     */
    private void startQrScan() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            if (AppPrefs.isFirstScan(getActivity(), false)) {
                Logger2.log("TAG", "不是第一次扫描");
                Intent qrScanIntent = new Intent(getActivity(), CaptureActivity.class);
                qrScanIntent.putExtra("title", getString(R.string.string_scan_code));
                qrScanIntent.putExtra("content", getResources().getString(R.string.idp_zxing_msg_default_status));
                qrScanIntent.putExtra("scan_type", 5);
                getActivity().startActivityForResult(qrScanIntent, 0x111);
            } else {
                Logger2.log("TAG", "是第一次扫描");
                BindDeviceActivity.launch(getActivity());

            }
        } else {
            ToastUtil2.showToastRes(getActivity(), R.string.no_net);
        }
    }

    /**
     * Code 111 resumes the certificate path after the phone-state prompt; it looks up the
     * certificate by the stored user id and the lock state by the bound username, and does not
     * re-check the SIM. Code 123 resumes the QR scan. Every result is then passed to
     * EasyPermissions so its code-124 callbacks still fire.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 111) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AccountAndPTwelve accountAndPTwelve = userLoginManager.getAccountAndPTwelve(IDPUser.getIDPUser(getActivity()).userId);
                if (!TextUtils.isEmpty(accountAndPTwelve.getAccountUuid()) && !TextUtils.isEmpty(accountAndPTwelve.getP12Data()) && !TextUtils.isEmpty(accountAndPTwelve.getP12Pwd())) {
                    userState = userLoginManager.getUserState(IDPUser.getBindUsername(getActivity()));
                    Logger2.log(TAG, "userState.getLockType()-->" + userState.getLockType());
                    switch (userState.getLockType()) {
                        case 1:
                            startGestureActivity(getActivity());
                            break;

                        case 2:
                            showFingerprintDialog();
                            break;

                        case 3:
                            FaceCameraActivity.startVerifyFrom(getActivity(), Md5Util.md5HexLogged(IDPUser.getIDPUser(getActivity()).userId), 1);
                            break;

                        case 4:
                            VoicePrintActivity.launchVerifyFrom(getActivity(), "jz" + Md5Util.md5Short(IDPUser.getIDPUser(getActivity()).userId), 1);
                            break;

                        default:
                            ensureCertificate();
                            break;
                    }
                } else {
                    ToastUtil2.showLongToast(getActivity(), getString(R.string.cert_login));
                }

            } else {
                ToastUtil2.showToastRes(getActivity(), R.string.phone_no_permissions);
            }
        } else if (requestCode == cameraRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startQrScan();
            } else {
                ToastUtil2.showToastRes(getActivity(), R.string.camera_no_permissions);
            }

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, getActivity());
    }

    /**
     * The VPN flag is read once per tap. For the account and certificate buttons with VPN enabled,
     * the first vendor value registers for tunnel status and starts the tunnel when it isn't
     * running, so login resumes in onStatus. The second vendor value shows loading and connects
     * when no VPN is up, so login resumes in onVpnReady. Otherwise the login runs directly.
     */
    @Override
    public void onClick(View view) {
        boolean isVpn = VpnScanStore.getScanResult(MelteRaApplication.getAppContext()).isEnabledVPN();
        switch (view.getId()) {
            case R.id.tv_account_psw_login:
                // Recorded before any tunnel work so the tunnel callbacks resume the account path.
                pendingLoginType = 1;
                if (isVpn && "KOAL".equals(VpnConfigStore.getVendor(getActivity()))) {
                    // The listener is added on every such tap and removed once in onDestroy.
                    TunnelStatus.addListener(this);

                    if (!VpnProxyUtils.isVpnRunning()) {
                        VpnProxyUtils.initVpn();
                    } else {
                        loginWithAccount();
                    }

                } else if (isVpn && !DeviceIdUtils.isVpnConnected() && "GARSADEX".equals(VpnConfigStore.getVendor(getActivity()))) {
                    showContentLoading();

                    startGarsadexVpn();
                } else {
                    loginWithAccount();
                }

                break;

            case R.id.login_btn_no_psw_login:
                // Recorded before any tunnel work so the tunnel callbacks resume the certificate
                // path.
                pendingLoginType = 2;
                if (isVpn && "KOAL".equals(VpnConfigStore.getVendor(getActivity()))) {
                    TunnelStatus.addListener(this);

                    if (!VpnProxyUtils.isVpnRunning()) {
                        VpnProxyUtils.initVpn();
                    } else {
                        AppPreferences.putBoolean(getActivity(), "wifi_login_type", true);
                        loginWithLocalCert();
                    }

                } else if (isVpn && !DeviceIdUtils.isVpnConnected() && "GARSADEX".equals(VpnConfigStore.getVendor(getActivity()))) {
                    showContentLoading();

                    startGarsadexVpn();
                } else {
                    AppPreferences.putBoolean(getActivity(), "wifi_login_type", true);
                    loginWithLocalCert();
                }

                break;

            case R.id.login_tv_get_demo:
                // Demo login is refused for VPN-enabled companies; otherwise stopVpnTunnel runs
                // before the demo request is built.
                if (!VpnScanStore.getScanResult(MelteRaApplication.getAppContext()).isEnabledVPN()) {
                    stopVpnTunnel();//结束VPN
                    loginDemo();
                } else {
                    ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.vpn_company_not_demo);
                }
                break;

            case R.id.img_cancel_psw:
                mEtPassword.setText("");
                break;

            case R.id.img_cancel_username:
                mEtAccount.setText("");
                break;

            case R.id.login_psw_question:
                // Rebuilds the non-demo URLs before the forgot-password screen. When a certificate
                // is stored for the user, a confirmation dialog comes first; otherwise
                // VerifyAccountActivity opens directly.
                ApiConfig.configureUrls(MelteRaApplication.getAppContext(), false);
                if (userLoginManager != null && userLoginManager.hasCertificate(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId)) {
                    messageDialog = new SecurityCancelOrGoOnDialog(getActivity(), null, getString(R.string.cert_isbind), getString(R.string.cancel), getString(R.string.confirm), new DialogManager.HintCallback() {
                        @Override
                        public void onConfirm() {
                            if (messageDialog != null) {
                                messageDialog.dismiss();
                            }

                            startActivity(new Intent(getActivity(), VerifyAccountActivity.class));
                        }

                        @Override
                        public void onCancel() {
                            if (messageDialog != null) {
                                messageDialog.dismiss();
                            }
                        }
                    });

                } else {
                    if (messageDialog != null)
                        messageDialog.dismiss();
                    startActivity(new Intent(getActivity(), VerifyAccountActivity.class));
                }
                break;
            case R.id.sms_login_tv_get_verify_code:
                // An SMS code needs a non-empty account and a readable SIM subscriber id. A failed
                // read is reported and leaves subscriberId as it was, so an earlier value can
                // still let the request through.
                String userName = mEtAccount.getText().toString().trim();
                if (TextUtils.isEmpty(userName)) {
                    ToastUtil2.showLongToast(getActivity(), getResources().getString(R.string.please_write_gonghao));
                    return;
                }

                try {
                    this.subscriberId = telephonyManager.getSubscriberId();
                } catch (Exception e) {
                    ErrorReporter.report(e);
                }

                if (TextUtils.isEmpty(this.subscriberId)) {
                    ToastUtil2.showToastRes(getActivity(), R.string.no_simid);
                    return;
                }

                requestVerifyCode(userName);
                break;
            case R.id.tv_re_bind:
                // The special-cased enterprise wipes the binding after a confirmation; others
                // rescan, asking for camera permission first on API 23+.
                if ("fgw".equals(AppPrefs.getScanData(MelteRaApplication.getAppContext()).enterpriseId)) {
                    confirmRebindCertificate();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkCameraPermission();
                } else {
                    startQrScan();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Does nothing while the activity is finishing or another message dialog is showing, so
     * repeated taps open at most one. The message warns that the stored certificate is deleted and
     * must be downloaded again by scanning; confirming calls resetDeviceBinding.
     */
    private void confirmRebindCertificate() {
        if (getActivity().isFinishing()) {
            return;
        }
        if (messageDialog != null && messageDialog.isShowing()) {
            return;
        }
        messageDialog = new SecurityCancelOrGoOnDialog(getActivity(), null, "如果您需要重新下载证书,此时会删除您手机中已经存在的证书，您需要重新扫码下载。请确定您的操作。", getString(R.string.cancel), getString(R.string.confirm), new DialogManager.HintCallback() {
            @Override
            public void onConfirm() {
                if (messageDialog != null) {
                    messageDialog.dismiss();
                }

                resetDeviceBinding();
            }

            @Override
            public void onCancel() {
                if (messageDialog != null) {
                    messageDialog.dismiss();
                }
            }
        });
    }

    /**
     * The order matters: clearCertificateData still reads the stored user id, so it runs before
     * deleteIDPUserInfo removes that user. It then wipes all local user and lock data and the
     * binding prefs, opens the binding screen and finishes the activity.
     */
    private void resetDeviceBinding() {
        DeviceIdUtils.resetSession(getActivity());
        clearCertificateData();
        UserLoginAndLockManager m = new UserLoginAndLockManager(MelteRaApplication.getAppContext());
        m.clearAllData();
        IDPUser.deleteIDPUserInfo(getActivity());
        AppPrefs.clearUserBinding(getActivity());
        BindDeviceActivity.launch(getActivity());
        getActivity().finish();
    }

    /**
     * Creates the helper only when none exists (onResume may already have made one) and
     * re-attaches this fragment as listener before connecting. The outcome arrives in onVpnReady
     * or onVpnStateChanged.
     */
    private void startGarsadexVpn() {
        if (garsadexHelper == null) {
            garsadexHelper = new GarsadexVpnHelper(getActivity(), getActivity().getApplication(), 0);
        }

        garsadexHelper.setListener(this);
        garsadexHelper.connect();
    }

    /**
     * Clears the loading overlay shown in onClick and resumes the login stored in
     * pendingLoginType; for 0 nothing runs.
     */
    @Override
    public void onVpnReady() {
        this.hideAllStates();
        switch (pendingLoginType) {
            case 1:
                loginWithAccount();
                break;

            case 2:
                loginWithLocalCert();
                break;
        }
    }

    /**
     * State 0 only clears loading; state 1 also reports the connection failure. Other states are
     * ignored and leave the overlay up.
     */
    @Override
    public void onVpnStateChanged(int state) {
        switch (state) {
            case 0:
                this.hideAllStates();
                break;
            case 1:
                this.hideAllStates();
                ToastUtil2.showLongToastRes(getActivity(), R.string.connect_vpn_fail);
                break;
        }
    }

    /**
     * Returns when the fragment is detached or its activity is finishing; otherwise it hops to the
     * UI thread and joins the status and message into one text for handleTunnelMessage.
     */
    @Override
    public void onStatus(final TunnelStatus.EVENT_STATUS status, final String s) {

        Log.d(TAG, "event_status-=>" + status.toString() + "++s-" + s);
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleTunnelMessage("\nevent:" + status + "\nmessage:" + s);
            }
        });

    }

    /**
     * Resumes the pending login only when the text contains the tunnel's fixed proxy-started
     * message; every other event is ignored. The listener stays registered, so each later start
     * message resumes the login again.
     */
    private void handleTunnelMessage(String msg) {
        if (msg.contains("代理服务启动成功")) {
            switch (pendingLoginType) {
                case 1:
                    loginWithAccount();
                    break;

                case 2:
                    loginWithLocalCert();
                    break;
            }
        }
    }

    /**
     * When a helper of the second vendor exists, VpnCertHelper.startVpnScan runs; a running tunnel
     * of the first kind is then stopped.
     */
    private void stopVpnTunnel() {
        VpnCertHelper helper = new VpnCertHelper(this, getActivity());
        if (this.garsadexHelper != null) {
            helper.startVpnScan();
        }

        if (VpnProxyUtils.isVpnRunning()) {
            VpnProxyUtils.stopVpn();
        }
    }

    /**
     * Ensures a device "uuid" preference exists, marks the password path, then checks input. With
     * VPN on, a non-empty VPN username that differs from the typed account blocks login, e.g. VPN
     * user "alice" and typed "bob"; an empty VPN username lets any account through. SMS accounts
     * then need a code and others a password.
     */
    private void loginWithAccount() {
        String tag = AppPreferences.getString(MelteRaApplication.getAppContext(), "uuid");
        if (TextUtils.isEmpty(tag)) {
            String acountTag = UuidGenerator.generate();
            AppPreferences.putString(MelteRaApplication.getAppContext(), "uuid", acountTag);
        }
        passwordLoginMode = true;

        String account = mEtAccount.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.account_empty);
        } else if (VpnScanStore.getScanResult(MelteRaApplication.getAppContext()).isEnabledVPN()) {
            if (!account.equals(VpnConfigStore.getUserInfo(MelteRaApplication.getAppContext()).getUsername()) && !TextUtils.isEmpty(VpnConfigStore.getUserInfo(MelteRaApplication.getAppContext()).getUsername())) {
                // A stored VPN host and port means the VPN profile is set up, so the mismatch
                // dialog appears; without them the user is asked to scan a new code from the
                // administrator.
                if (!TextUtils.isEmpty(VpnConfigStore.getUserInfo(MelteRaApplication.getAppContext()).getVpnHost()) && !TextUtils.isEmpty(VpnConfigStore.getUserInfo(MelteRaApplication.getAppContext()).getVpnPort())) {
                    showVpnAccountMismatch();
                } else {
                    ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.scan_admin_send_qrcode);
                }
            } else {
                if (AppPrefs.getAccountType(MelteRaApplication.getAppContext()).equals("USER_SMS")) {
                    String verifyCode = et_codeverify.getText().toString().trim();
                    if (TextUtils.isEmpty(verifyCode)) {
                        ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.hint_verify_code);
                        return;
                    } else {
                        loginWithSmsCode(account, verifyCode);
                    }
                } else {
                    String password = mEtPassword.getText().toString().trim();
                    if (TextUtils.isEmpty(password)) {
                        ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.password_empty);
                    } else {
                        loginWithPassword(account, password);
                    }
                }


            }
        } else {
            if (AppPrefs.getAccountType(MelteRaApplication.getAppContext()).equals("USER_SMS")) {
                String verifyCode = et_codeverify.getText().toString().trim();
                if (TextUtils.isEmpty(verifyCode)) {
                    ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.hint_verify_code);
                    return;
                } else {
                    loginWithSmsCode(account, verifyCode);
                }
            } else {
                String password = mEtPassword.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.password_empty);
                } else {
                    loginWithPassword(account, password);
                }
            }

        }
    }

    /**
     * For the one user id compared below, the certificate belongs to getCertAccount rather than to
     * that id, and with VPN on that account must also equal the VPN username. Other users use
     * their own id. Either way a stored certificate and a cert-login flag of "1" are required,
     * else a toast explains why.
     */
    private void loginWithLocalCert() {
        passwordLoginMode = false;
        // The same id is compared in ensureCertificate, loginWithP12 and handleLoginResponse; a
        // match makes the code use the separate certificate account.
        String JZYT = "683777773951403015";

        if (JZYT.equals(IDPUser.getIDPUser(getActivity()).userId)) {

            String account = userLoginManager.getCertAccount();

            if (!userLoginManager.hasCertificate(account)) {
                ToastUtil2.showLongToast(getActivity(), getString(R.string.cert_login));
                return;
            }

            String isCertLogin = userLoginManager.getCertLoginFlag(account);
            if ("1".equals(isCertLogin)) {
                if (VpnScanStore.getScanResult(getActivity()).isEnabledVPN() && !account.equals(VpnConfigStore.getUserInfo(getActivity()).getUsername())) {
                    showVpnAccountMismatch();
                } else {
                    loginByCertificate(account);
                }

            } else {
                ToastUtil2.showLongToast(getActivity(), getString(R.string.close_cert_login));
            }

        } else {
            if (!userLoginManager.hasCertificate(IDPUser.getIDPUser(getActivity()).userId)) {
                ToastUtil2.showLongToast(getActivity(), getString(R.string.login_down_cert));
                return;
            }

            String isCertLogin = userLoginManager.getCertLoginFlag(IDPUser.getIDPUser(getActivity()).userId);
            if ("1".equals(isCertLogin)) {
                String account = IDPUser.getIDPUser(getActivity()).userId;
                loginByCertificate(account);

            } else {
                ToastUtil2.showLongToast(getActivity(), getString(R.string.close_cert_login));
            }
        }

    }

    /**
     * Both buttons only dismiss. The dialog is skipped while the activity is finishing or another
     * message dialog is showing.
     */
    private void showVpnAccountMismatch() {
        if (getActivity().isFinishing()) {
            return;
        }

        if (messageDialog != null && messageDialog.isShowing()) {
            return;
        }
        messageDialog = new SecurityCancelOrGoOnDialog(getActivity(), getString(R.string.reminder), getString(R.string.vpn_account_inconformity), getString(R.string.cancel), getString(R.string.confirm), new DialogManager.HintCallback() {
            @Override
            public void onConfirm() {
                if (messageDialog != null) {
                    messageDialog.dismiss();
                }
            }

            @Override
            public void onCancel() {
                if (messageDialog != null) {
                    messageDialog.dismiss();
                }

            }
        });
    }

    /**
     * Requires network. On API 23+ it defers to loginWithCert, which handles the phone-state
     * prompt. Below 23 it checks the SIM and the stored certificate inline and chooses the unlock
     * step, reading lock state by the bound username while face and voice use the account passed
     * in.
     */
    private void loginByCertificate(String account) {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            AccountAndPTwelve accountAndPTwelve = userLoginManager.getAccountAndPTwelve(account);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                loginWithCert(account);

            } else {

                if (!hasSimSubscriber()) {
                    return;
                }

                if (TextUtils.isEmpty(accountAndPTwelve.getAccountUuid()) || TextUtils.isEmpty(accountAndPTwelve.getP12Data()) || TextUtils.isEmpty(accountAndPTwelve.getP12Pwd())) {
                    ToastUtil2.showLongToast(getActivity(), getString(R.string.cert_login));
                    return;
                }

                userState = userLoginManager.getUserState(IDPUser.getBindUsername(getActivity()));
                Logger2.log(TAG, "userState.getLockType()-->" + userState.getLockType());
                switch (userState.getLockType()) {
                    case 1:
                        startGestureActivity(getActivity());
                        break;

                    case 2:
                        showFingerprintDialog();
                        break;

                    case 3:
                        FaceCameraActivity.startVerifyFrom(getActivity(), Md5Util.md5HexLogged(account), 1);
                        break;

                    case 4:
                        VoicePrintActivity.launchVerifyFrom(getActivity(), "jz" + Md5Util.md5Short(account), 1);
                        break;

                    default:
                        ensureCertificate();
                        break;
                }


            }

        } else {
            ToastUtil2.showToastRes(getActivity(), R.string.no_net);
        }
    }

    /**
     * Static because it needs only an activity; the gesture screen opens with fromByLogin set to
     * true.
     */
    private static void startGestureActivity(Activity activity) {
        Intent loginOpenIntent = new Intent(activity, GestureActivity.class);
        loginOpenIntent.putExtra("fromByLogin", true);
        activity.startActivity(loginOpenIntent);
    }

    /**
     * Delivered on the main thread. Id 1 continues certificate login through ensureCertificate; id
     * 2, posted by the fingerprint dialog's password button, refills the remembered account.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IdHolder eventHolder) {
        Logger2.log(TAG, "event.getTag()-->" + eventHolder.getId());
        if (eventHolder.getId() == 1) {
            ensureCertificate();

        } else if (eventHolder.getId() == 2) {
            fillLastUsername();
        }
    }

    /**
     * Picks the certificate owner, swapping in getCertAccount for the special user id, then checks
     * for the certificate file on external storage. If the file is missing, a background thread
     * decodes the stored Base64 certificate data and writes it through CertFileUtils2, handing
     * over authHandler, and this method does not log in itself; if the file exists, loginWithP12
     * runs at once.
     */
    private void ensureCertificate() {
        String jzytfilePath = Environment.getExternalStorageDirectory() + "/KOAL_CERT/jzyt.pfx";
        String JZYT = "683777773951403015";
        String userid = IDPUser.getIDPUser(getActivity()).userId;
        if (JZYT.equals(userid)) {
            userid = userLoginManager.getCertAccount();
        }

        final AccountAndPTwelve accountAndPTwelve = userLoginManager.getAccountAndPTwelve(userid);

        if (!new File(jzytfilePath).exists()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // With no stored certificate data nothing is decoded or written, so no
                    // follow-up comes from this thread.
                    if (accountAndPTwelve.getP12Data() != null) {
                        byte[] p12Data = Base64.decode(accountAndPTwelve.getP12Data(), Base64.NO_WRAP);
                        CertFileUtils2.saveCertificate(new ByteArrayInputStream(p12Data), new ParamsBean(null, authHandler));
                        Log.v(TAG, "文件被清了正在生成新的文件");
                    }
                }
            }).start();
        } else {
            loginWithP12();
        }
    }

    /**
     * 展示指纹验证dialog
     */
    public void showFingerprintDialog() {

        // Shows a dialog, then starts a hardware fingerprint scan whose result reaches authHandler
        // through FingerprintAuthCallback. The password button cancels the scan and posts
        // IdHolder(2) so the account field refills; the cancel button dismisses and cancels. Each
        // call inflates a new dialog and replaces fingerprintDialog.
        View fingerprintView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_dialog_authenticate_finger, null);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(fingerprintView);
        this.fingerprintDialog = dialogBuilder.show();

        View viewLine = fingerprintView.findViewById(R.id.view_line);
        viewLine.setVisibility(View.VISIBLE);
        TextView tv_content = (TextView) fingerprintView.findViewById(R.id.tv_content);
        tv_content.setText(getString(R.string.finger_verify));
        tv_content.setVisibility(View.VISIBLE);

        TextView btGotoVerifyPwd = (TextView) fingerprintView.findViewById(R.id.tv_goto_verify_psw_dialog);
        btGotoVerifyPwd.setText(R.string.account_psw_login);
        btGotoVerifyPwd.setVisibility(View.VISIBLE);

        btGotoVerifyPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fingerprintSignal != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fingerprintSignal.cancel();
                    }
                }
                fingerprintSignal = null;

                EventBus.getDefault().post(new IdHolder(2));
                if (fingerprintDialog != null) {
                    fingerprintDialog.dismiss();
                }

            }
        });

        TextView fingerprintCancelButton = (TextView) fingerprintView.findViewById(R.id.tv_cancel_authenticate_dialog);
        fingerprintCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fingerprintDialog != null) {
                    fingerprintDialog.dismiss();
                }

                if (fingerprintSignal != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fingerprintSignal.cancel();
                    }
                }
                fingerprintSignal = null;
            }
        });

        try {
            this.fingerprintCallback = new FingerprintAuthCallback(authHandler);
            // A signal left uncancelled by an earlier dialog is reused. CancellationSignal exists
            // from API 16, while authenticate needs API 23, hence the two separate checks.
            if (fingerprintSignal == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                fingerprintSignal = new CancellationSignal();
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // No crypto object, flags 0 and a null handler, so the callback runs on the main
                // Looper. Exceptions thrown by the call are reported rather than raised.
                fingerprintManager.authenticate(null, fingerprintSignal, 0, this.fingerprintCallback, null);
            }

        } catch (Exception e) {
            ErrorReporter.report(e);
        }

    }

    /**
     * Certificate login. It needs a push registration id, a SIM subscriber id, a bound server URL
     * and the bound id and secret. It builds claims, signs them into a token with the stored
     * certificate and its decrypted password, wraps the account uuid and token as Base64 JSON, and
     * posts that to pki_login with device and location data. The reply's errorNumber picks the
     * outcome, and 0 leads to onLoginSuccess.
     */
    private void loginWithP12() {
        String pushRegistrationId = DeviceInfoUtils.getPushRegistrationId();

        if (TextUtils.isEmpty(pushRegistrationId)) {
            // Push is resumed and this attempt stops; the id is read again on the next tap.
            JPushInterface.resumePush(MelteRaApplication.getAppContext());
            ToastUtil2.showLongToastRes(MelteRaApplication.getAppContext(), R.string.no_deviceId);
            return;
        }

        // The stored and static demo flags are both turned off and the URLs rebuilt for the bound
        // server before any request is made.
        AppPreferences.putBoolean(getActivity(), "DemoLogin", false);
        demoLoginEnabled = false;
        ApiConfig.setEnterpriseName(HttpUrlPrefs.getHttpUrl(getActivity()));
        ApiConfig.configureUrls(getActivity(), demoLoginEnabled);
        String enterpriseId = AppPrefs.getScanData(MelteRaApplication.getAppContext()).enterpriseId;
        // Unlike hasSimSubscriber, a failed read here ends the login.
        try {
            this.subscriberId = telephonyManager.getSubscriberId();
        } catch (Exception e) {
            ToastUtil2.showLongToastRes(getActivity(), R.string.phone_no_permissions);
            Logger2.log(TAG, "e-->" + e.getMessage());
            return;
        }

        if (TextUtils.isEmpty(this.subscriberId)) {
            ToastUtil2.showLongToastRes(getActivity(), R.string.no_simid);
            return;
        }

        String httpUrl = HttpUrlPrefs.getHttpUrl(MelteRaApplication.getAppContext());
        if (TextUtils.isEmpty(httpUrl)) {
            ToastUtil2.showLongToastRes(getActivity(), R.string.plean_scan_bind_company);
            Logger2.log("httpUrl", "1111d");
            return;
        }

        String id = AppPrefs.getBindId(getActivity());
        String secret = AppPrefs.getBindSecret(getActivity());

        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(secret)) {
            ToastUtil2.showLongToastRes(getActivity(), R.string.plean_scan_bind_company);
            return;
        }

        OkHttpClient client = null;
        // The header interceptor is added only when the device reports as certified; otherwise a
        // default client with default timeouts is used.
        if (DeviceIdUtils.isCertified(MelteRaApplication.getAppContext())) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.addInterceptor(new HeaderInterceptor().create(getActivity()));
            client = builder.build();
        } else {
            client = new OkHttpClient();
        }

        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        Map<String, Object> map = new HashMap<>();
        map.put("deviceId", DeviceInfoUtils.getPushRegistrationId());
        map.put("pushId", DeviceInfoUtils.getPushRegistrationId());
        map.put("timestamp", System.currentTimeMillis());
        Logger2.log(TAG, "simId-->" + subscriberId);
        // SMS accounts send the push registration id in the simId claim; others send the SIM
        // subscriber id read above.
        if (AppPrefs.getAccountType(MelteRaApplication.getAppContext()).equals("USER_SMS")) {
            map.put("simId", DeviceInfoUtils.getPushRegistrationId());
        } else {
            map.put("simId", subscriberId);
        }

        String JZYT = "683777773951403015";
        String userid = IDPUser.getIDPUser(getActivity()).userId;
        if (JZYT.equals(userid)) {
            userid = userLoginManager.getCertAccount();
        }

        AccountAndPTwelve accountAndPTwelve = userLoginManager.getAccountAndPTwelve(userid);
        if (TextUtils.isEmpty(accountAndPTwelve.getP12Data())) {
            ToastUtil2.showLongToast(getActivity(), getString(R.string.need_re_bind));
            return;
        }

        JwtBuilder builder = new JwtBuilder(accountAndPTwelve.getP12Data(), map);
        // The certificate password is stored encrypted and is decrypted with the key from JzytJin
        // only for signing.
        String pwd = CryptoUtil.decrypt(accountAndPTwelve.getP12Pwd(), new JzytJin().keyFromJNI());
        String token;
        try {
            token = builder.build(pwd, map, false);
        } catch (Exception e) {
            hideAllStates();
            ToastUtil2.showLongToast(getActivity(), getString(R.string.need_re_bind));
            return;
        }

        // A token whose text contains NoClassDefFoundError triggers one more build with true as
        // the last argument; if that throws, the token becomes empty.
        if (token.contains("NoClassDefFoundError")) {
            try {
                token = builder.build(pwd, map, true);
            } catch (Exception e) {
                ErrorReporter.report(e);
                token = "";
            }
        }
        // Both operands of | are evaluated. An empty token, or one whose text contains Exception,
        // ends the attempt with a toast asking for account-password login.
        if (TextUtils.isEmpty(token) | token.contains("Exception")) {
            hideAllStates();
            ToastUtil2.showLongToast(getActivity(), "免密登录失败，请使用账号密码登录");
            return;
        }
        // The request's data field is the JSON of account uuid and token, turned into bytes with
        // the platform charset and Base64-encoded without line breaks.
        AccountAndIdToken accountAndIdToken = new AccountAndIdToken(accountAndPTwelve.getAccountUuid(), token);
        byte[] bytes = new Gson().toJson(accountAndIdToken).getBytes();
        byte[] bt = Base64.encode(bytes, Base64.NO_WRAP);

        String strData = new String(bt);

        // A null MAC address is sent as an empty string, and the coordinates come from the
        // "lontitude" and "latitude" preferences as stored.
        P12LoginBean bean = new P12LoginBean(id, secret, strData, enterpriseId, DeviceIdUtils.getMacAddress() == null ? "" : DeviceIdUtils.getMacAddress(), AppPreferences.getString(getActivity(), "lontitude"), AppPreferences.getString(getActivity(), "latitude"), "ANDROID");
        String url = HttpUrlPrefs.getHttpUrl(MelteRaApplication.getAppContext()) + "/public/mobile/pki_login";
        Logger2.log(TAG, "-url-" + url);

        // Every outcome in the callback below hides this overlay again, except a success reply
        // whose activity is already gone.
        showContentLoading();

        RequestBody body = RequestBody.create(JSON, new Gson().toJson(bean));
        Request request = new Request.Builder().url(url).post(body).build();

        // OkHttp runs these callbacks on a background thread, so every view change below is posted
        // with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger2.log(TAG, "e-->" + e.getMessage());
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideAllStates();
                            VpnProxyUtils.initVpn();
                            ToastUtil2.showToastRes(getContext(), R.string.net_word_error_info);
                        }
                    });
                }

            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {


                // string() reads and closes the body. A reply that doesn't parse into a
                // LoginResponse shows the result-error toast.
                final String json = response.body().string();
                final LoginResponse loginResponse = GsonUtils.fromJson(json, LoginResponse.class);

                if (loginResponse == null) {
                    showLoginError(R.string.result_error, true);
                    return;
                }

                // Each known error code maps to one toast through showLoginError; 427, 428 and 601
                // get dialogs; unknown codes only clear loading.
                switch (loginResponse.errorNumber) {
                    case 0:
                        // A server time in the reply is stored together with a first-login flag.
                        if (!TextUtils.isEmpty(loginResponse.serverTime)) {
                            AccessTokenDto.storeFirstLogin(MelteRaApplication.getAppContext(), true);
                            AccessTokenDto.storeServerTime(MelteRaApplication.getAppContext(), loginResponse.serverTime);
                        }

                        Logger2.log("TAG", "loginResponse.isAdmin()->" + loginResponse.isAdmin());
                        Activity activity = getActivity();
                        if (activity == null) {
                            break;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Marks the first successful certificate login; the value only
                                // moves from 0 to 1.
                                if (AppPreferences.getInt(getActivity(), "first_click_login_by_p12") == 0) {
                                    AppPreferences.putInt(getActivity(), "first_click_login_by_p12", 1);
                                }
                                // A reply without a token object or access token counts as a
                                // failed login even when errorNumber is 0.
                                if (loginResponse.accessTokenDto == null) {
                                    ToastUtil2.showLongToast(MelteRaApplication.getAppContext(), getResources().getString(R.string.login_error));
                                    hideAllStates();
                                    return;
                                }
                                if (loginResponse.accessTokenDto.accessToken == null) {
                                    hideAllStates();
                                    ToastUtil2.showLongToast(MelteRaApplication.getAppContext(), getResources().getString(R.string.login_error));
                                    return;
                                }
                                onLoginSuccess("", loginResponse.secret, loginResponse.userInfo, loginResponse.accessTokenDto, loginResponse.isAdmin());
                            }
                        });
                        break;
                    case 400:
                        showLoginError(R.string.parameter_error, false);
                        break;
                    case 424:
                        showLoginError(R.string.admin_not_allowed_login, false);
                        break;
                    case 501:
                        showLoginError(R.string.psw_or_name_incorrect, false);
                        break;
                    case 503:
                        showLoginError(R.string.nonsupport_developer_login, false);
                        break;

                    case 431:
                        showLoginError(R.string.user_no_exist, false);
                        break;

                    case 435:
                        showLoginError(R.string.app_password_modify, false);
                        break;

                    case 427:
                        // 427 is split on the reply text: a signature-verification failure gets
                        // the same certificate dialog as 428, and any other 427 shows the
                        // device-or-SIM-id error.
                        if (json.contains("Verify Signature failed")) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideAllStates();
                                    DialogManager.getInstance().showCertOutTimeDialog(getActivity(), new DialogManager.MessageCallback() {
                                        @Override
                                        public void onMessage(String msg) {
                                            // Confirming the certificate dialog wipes the binding
                                            // for the special-cased enterprise and starts a rescan
                                            // for the rest.
                                            String enterpriseId = AppPrefs.getScanData(MelteRaApplication.getAppContext()).enterpriseId;
                                            if ("fgw".equals(enterpriseId)) {
                                                resetDeviceBinding();
                                            } else {
                                                startQrScan();
                                            }
                                        }
                                    });

                                }
                            });

                        } else {
                            showLoginError(R.string.deviceId_or_simId_error, false);
                        }
                        break;

                    case 442:
                        showLoginError(R.string.account_locked, false);
                        break;

                    case 428:
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideAllStates();
                                DialogManager.getInstance().showCertOutTimeDialog(getActivity(), new DialogManager.MessageCallback() {
                                    @Override
                                    public void onMessage(String msg) {
                                        String enterpriseId = AppPrefs.getScanData(MelteRaApplication.getAppContext()).enterpriseId;
                                        if ("fgw".equals(enterpriseId)) {
                                            resetDeviceBinding();
                                        } else {
                                            startQrScan();
                                        }
                                    }
                                });

                            }
                        });
                        break;

                    case 601:
                        // 601 for the special-cased enterprise only reports that another device is
                        // online. Others resume push if it was stopped and show the waiting view,
                        // whose button cancels the pending device authorization named in this
                        // reply.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String enterpriseId = AppPrefs.getScanData(MelteRaApplication.getAppContext()).enterpriseId;
                                if ("fgw".equals(enterpriseId)) {
                                    hideAllStates();
                                    ToastUtil2.showLongToastRes(MelteRaApplication.getAppContext(), R.string.other_device_online);
                                } else {
                                    if (JPushInterface.isPushStopped(getActivity())) {
                                        JPushInterface.resumePush(getActivity());
                                    }
                                    showWaitingConfirm();
                                    waitingConfirmButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    cancelDeviceAuthorization(loginResponse);
                                                }
                                            });

                                        }
                                    });
                                }
                            }
                        });
                        break;
                    default:
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideAllStates();
                            }
                        });
                        break;
                }

            }
        });

    }

    /**
     * Posts to the UI thread because the OkHttp callers run on a background thread; hides loading
     * and shows a long toast. It calls getActivity directly, so it needs the fragment to still be
     * attached.
     */
    private void showLoginError(final int resId, final boolean isFatal) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideAllStates();
                ToastUtil2.showLongToastRes(getContext(), resId);
                if (isFatal)
                    return;
            }
        });
    }

    /**
     * 清除绑定信息。
     */
    private void clearCertificateData() {
        // Overwrites instead of deleting: saves an empty uuid, certificate data and password for
        // the stored user, sets that user's cert-login flag to "0" and empties "my_cert".
        // loginWithCert and loginWithP12 then see empty fields and ask the user to bind again.
        AccountAndPTwelve accountAndPTwelve = new AccountAndPTwelve();
        accountAndPTwelve.setAccountUuid("");
        accountAndPTwelve.setP12Data("");
        accountAndPTwelve.setP12Pwd("");
        userLoginManager.saveAccountAndPTwelve(IDPUser.getIDPUser(getActivity()).userId, accountAndPTwelve);
        userLoginManager.setCertLoginFlag(IDPUser.getIDPUser(getActivity()).userId, "0");
        AppPreferences.putString(getActivity(), "my_cert", "");
    }

    /**
     * Sets the demo flag in both prefs and the static field and points ApiConfig at the demo
     * server before configureUrls rebuilds the URLs with the flag just stored. Volley delivers the
     * listeners on the main thread, so no hop is needed. The request is tagged with
     * BindDeviceActivity's simple name, so cancelling that tag also cancels this request.
     */
    public void loginDemo() {
        AppPreferences.putBoolean(getActivity(), "DemoLogin", true);
        demoLoginEnabled = true;
        ApiConfig.serverUrl = ApiConfig.getDemoServerUrl();
        ApiConfig.configureUrls(getActivity(), AppPreferences.getBooleanObject(getActivity(), "DemoLogin"));

        showContentLoading();

        Logger2.log(TAG, "NetService.LOGIN_URL-->" + ApiConfig.loginUrl);

        RequestQueue queue = VolleyProvider.getQueue(getActivity());
        JsonPostRequest<LoginResponse> request = new JsonPostRequest<>(ApiConfig.loginUrl, LoginResponse.class, ApiConfig.demoLoginParams(), new Response.Listener<LoginResponse>() {
            @Override
            public void onResponse(LoginResponse loginResponse) {

                Logger2.log("TAG", "loginResponse.isAdmin()->" + loginResponse.isAdmin());
                Logger2.log(TAG, "loginResponse.userInfo-->" + loginResponse.userInfo);
                // A reply without a token object or access token counts as a failed login.
                if (loginResponse.accessTokenDto == null) {
                    ToastUtil2.showLongToast(MelteRaApplication.getAppContext(), getResources().getString(R.string.login_error));
                    hideAllStates();
                    return;
                }
                if (loginResponse.accessTokenDto.accessToken == null) {
                    hideAllStates();
                    ToastUtil2.showLongToast(MelteRaApplication.getAppContext(), getResources().getString(R.string.login_error));
                    return;
                }
                onLoginSuccess("DEMO_PASSWORD_PLACEHOLDER", loginResponse.secret, loginResponse.userInfo, loginResponse.accessTokenDto, loginResponse.isAdmin());

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                handleVolleyError(volleyError);
            }
        });
        RequestRetryHelper.setDefaultRetryPolicy(request);
        request.setTag(BindDeviceActivity.class.getSimpleName());
        queue.add(request);

    }

    /**
     * Non-demo URL setup, input validation, bound id and secret, server URL and push id must all
     * pass before any request. Loading shows unless loginMode is 2. The enterprise id is added as
     * a query, e.g. login URL plus "?_enterprise_id=acme". The reply goes to handleLoginResponse
     * and failures to handleVolleyError.
     */
    private void loginWithPassword(final String account, final String password) {
        demoLoginEnabled = false;
        ApiConfig.setEnterpriseName(HttpUrlPrefs.getHttpUrl(MelteRaApplication.getAppContext()));
        AppPreferences.putBoolean(MelteRaApplication.getAppContext(), "DemoLogin", false);
        ApiConfig.configureUrls(MelteRaApplication.getAppContext(), demoLoginEnabled);

        if (!PasswordValidator.validateAccountAndPassword(MelteRaApplication.getAppContext(), account, password))
            return;

        String id = AppPrefs.getBindId(MelteRaApplication.getAppContext());
        String secret = AppPrefs.getBindSecret(MelteRaApplication.getAppContext());

        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(secret)) {
            ToastUtil2.showLongToastRes(MelteRaApplication.getAppContext(), R.string.no_bind_company);
            return;
        }

        String httpUrl = HttpUrlPrefs.getHttpUrl(MelteRaApplication.getAppContext());
        if (TextUtils.isEmpty(httpUrl)) {
            ToastUtil2.showLongToastRes(MelteRaApplication.getAppContext(), R.string.plean_scan_bind_company);
            Logger2.log("httpUrl", "1111c");
            return;
        }

        String pushRegistrationId = DeviceInfoUtils.getPushRegistrationId();

        if (TextUtils.isEmpty(pushRegistrationId)) {
            JPushInterface.resumePush(MelteRaApplication.getAppContext());
            ToastUtil2.showLongToastRes(MelteRaApplication.getAppContext(), R.string.no_deviceId);
            return;
        }
        if (loginMode != 2) {
            showContentLoading();

        }
        RequestQueue queue = VolleyProvider.getQueue(MelteRaApplication.getAppContext());
        String enterpriseId = AppPrefs.getScanData(MelteRaApplication.getAppContext()).enterpriseId;

        Logger2.log("NetService.LOGIN_URL", "--" + ApiConfig.loginUrl);
        String loginUrl = ApiConfig.loginUrl + "?_enterprise_id=" + enterpriseId;
        JsonPostRequest<LoginResponse> request = new JsonPostRequest<>(loginUrl, LoginResponse.class, ApiConfig.loginParams(account, password, enterpriseId), new Response.Listener<LoginResponse>() {
            @Override
            public void onResponse(LoginResponse loginResponse) {
                Logger2.log(TAG, "loginResponse.errorNumber->" + loginResponse.errorNumber);
                handleLoginResponse(account, password, loginResponse);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                handleVolleyError(volleyError);

            }
        });

        // 30-second timeout with zero retries and no backoff, so the login is sent only once; the
        // fragment-name tag groups it with this screen's other requests.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0));
        request.setTag(getFragmentName());
        queue.add(request);

    }

    /**
     * Acts only when remembering the username is enabled; an empty stored name clears the field.
     * Also runs when IdHolder(2) arrives.
     */
    private void fillLastUsername() {
        String account = IDPUser.getIDPUser(MelteRaApplication.getAppContext()).username;

        if (DeviceStateChecker.isUsernameRemembered(getActivity().getApplication())) {
            if (TextUtils.isEmpty(account)) {
                mEtAccount.setText("");
            } else {
                mEtAccount.setText(account);
            }
        }
    }

    /**
     * Common finish for every login path, run on the main thread. It stops location, marks the app
     * logged in, and may bind the device for non-certificate logins without VPN or SMS. It then
     * stores login flags, resets the gesture error count, saves user, token time, token, admin
     * flag and secret, refreshes the app list, posts the mode event and fires the callback.
     */
    public void onLoginSuccess(final String account, final String secret, IDPUser idpUser, AccessTokenDto accessTokenDto, boolean isAdmin) {

        if (locationService != null) {
            locationService.stop();
        }


        if (userLoginManager == null)
            userLoginManager = new UserLoginAndLockManager(MelteRaApplication.getAppContext());

        if (eventBus == null) {
            eventBus = EventBus.getDefault();
            if (!eventBus.isRegistered(this))
                eventBus.register(this);
        }
        DeviceStateChecker.setLoggedIn(MelteRaApplication.getAppContext(), true);

        // The device binding check runs when either the returned user id or the account argument
        // is non-empty; the password path passes the password as account.
        if (!TextUtils.isEmpty(idpUser.userId) || !TextUtils.isEmpty(account)) {
            if (getActivity() == null) {
                IDPMainActivity mainActivity = IDPMainActivity.instance2;
            } else {
                getActivity();
            }

            if (!"CERT".equals(VpnConfigStore.getLoginType(getActivity()))) {
                if (!VpnScanStore.getScanResult(getActivity()).isEnabledVPN() && !AppPrefs.getAccountType(MelteRaApplication.getAppContext()).equals("USER_SMS")) {
                    // Runs before storeIDPUserInfo below, so bindDeviceIfNeeded still sees the
                    // user stored by the previous login and can tell whether the account changed.
                    bindDeviceIfNeeded(idpUser, account);
                }
            }
        }
        AppPreferences.putBoolean(MelteRaApplication.getAppContext(), "islogin_status", true);
        if (JPushInterface.isPushStopped(MelteRaApplication.getAppContext())) {
            JPushInterface.resumePush(MelteRaApplication.getAppContext());
        }
        AppPreferences.putBoolean(getActivity(), "wifi_login_type", true);
        AppPreferences.setGestureErrorNumber(getActivity(), AppPreferences.defaultGestureErrorNumber);

        IDPUser.storeIDPUserInfo(MelteRaApplication.getAppContext(), idpUser);
        IDPUser.storeBindUsername(MelteRaApplication.getAppContext(), idpUser.userId);

        // storeBindUsername has just saved the same id, so this holds whenever the returned user
        // id is non-empty, and that user's state is updated with 0.
        if (!TextUtils.isEmpty(idpUser.userId) && idpUser.userId.equals(IDPUser.getBindUsername(MelteRaApplication.getAppContext())))
            userLoginManager.updateUserState(IDPUser.getBindUsername(MelteRaApplication.getAppContext()), 0);

        ScanData data = AppPrefs.getScanData(MelteRaApplication.getAppContext());
        ActivationReporter.reportActivation(MelteRaApplication.getAppContext(), data.enterpriseFullName, idpUser.username, "LOGIN");

        AppPreferences.putLong(getActivity(), "token_time", System.currentTimeMillis());
        AccessTokenDto.storeAccessTokenDtoInfo(MelteRaApplication.getAppContext(), accessTokenDto);
        LoginResponse.storeIsAdmin(MelteRaApplication.getAppContext(), isAdmin);
        LoginResponse.storeNewSecret(MelteRaApplication.getAppContext(), secret);

        // Uses the live app-list fragment when one exists, otherwise a new unattached instance, to
        // fetch the apps without showing progress.
        if (IDPAppAuthenticationFragment.currentInstance != null) {
            Logger2.log(TAG, "拉取IDP应用数据");
            IDPAppAuthenticationFragment.currentInstance.fetchAppsQuietly();
        } else {
            Logger2.log(TAG, "拉取IDP应用数据");
            IDPAppAuthenticationFragment f = new IDPAppAuthenticationFragment();
            f.fetchAppsQuietly();
        }
        if (loginMode != 2) {

            hideAllStates();
        }
        // Mode 1 posts CountHolder(4), modes 2 and 3 post CountHolder(5); mode 2 without a
        // callback starts the main activity itself. The pending flag is cleared so later logins
        // post nothing.
        if (loginResultPending) {
            if (loginMode == 1) {
                eventBus.post(new CountHolder(4));
                loginResultPending = false;
            } else if (loginMode == 2) {
                eventBus.post(new CountHolder(5));
                loginResultPending = false;
                if (loginCallback == null) {
                    IDPMainActivity.start(MelteRaApplication.getAppContext(), false);
                }
            } else if (loginMode == 3) {
                eventBus.post(new CountHolder(5));
                loginResultPending = false;
            }

        }
        // Fired once with false and then cleared, so a second success on the same fragment does
        // not call back again.
        if (loginCallback != null) {
            loginCallback.onLoginFinished(false);
            loginCallback = null;
        }
        ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.login_success);

        if (getActivity() == null)
            return;
    }

    /**
     * Compares the user from this reply with the one stored before this login. With no stored user
     * it creates a new uuid, wipes all local user data, adds the new user and binds the device.
     * Otherwise UserIdMatcher compares the two ids and a result of 1 binds again.
     */
    private void bindDeviceIfNeeded(IDPUser iDPUser, String account) {
        if (userLoginManager == null)
            userLoginManager = new UserLoginAndLockManager(MelteRaApplication.getAppContext());

        // The local variable is named like the class, so the class is reached by its full name
        // here; below, IDPUser means this local.
        IDPUser IDPUser = com.meltera.enterprisetwo.domain.IDPUser.getIDPUser(MelteRaApplication.getAppContext());

        if (IDPUser == null || IDPUser.userId == null) {
            String acountTag = UuidGenerator.generate();
            AppPreferences.putString(MelteRaApplication.getAppContext(), "uuid", acountTag);
            userLoginManager.delAllUserData();
            userLoginManager.addUser(iDPUser.userId);
            bindPkiDevice(iDPUser.username, iDPUser.userId, account);

            return;
        }

        if (IDPUser != null && IDPUser.userId != null) {
            UserIdMatcher m = new UserIdMatcher(iDPUser.userId, IDPUser.userId);
            int result = m.check();

            if (result == 1) {
                bindPkiDevice(iDPUser.username, iDPUser.userId, account);
            }
        }
    }

    /**
     * Posts a device-binding request. The second argument is a user id, used as the key for the
     * saved certificate, and the third is encrypted with the key from JzytJin before sending. A
     * failed or empty SIM read, or a missing server URL, schedules ValueHolder(1) after two
     * seconds instead of posting. HTTP 200 saves the returned certificate; any other status or
     * transport failure posts ValueHolder(1).
     */
    private void bindPkiDevice(final String name, final String token, String username) {

        String enterpriseId = AppPrefs.getScanData(MelteRaApplication.getAppContext()).enterpriseId;
        try {
            // Created here when the view was never built, since onLoginSuccess can run on an
            // instance whose createView has not run.
            if (telephonyManager == null) {
                telephonyManager = (TelephonyManager) MelteRaApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            }
            subscriberId = telephonyManager.getSubscriberId();

        } catch (Exception e) {
            scheduleFailureEvent();
            return;
        }

        if (TextUtils.isEmpty(subscriberId)) {
            scheduleFailureEvent();
            return;
        }

        String bindTag = AppPrefs.getBindTag(MelteRaApplication.getAppContext());

        if (TextUtils.isEmpty(HttpUrlPrefs.getHttpUrl(MelteRaApplication.getAppContext()))) {
            scheduleFailureEvent();
            return;
        }

        String url = HttpUrlPrefs.getHttpUrl(MelteRaApplication.getAppContext()) + "/public/mobile/bind_pki_device";


        OkHttpClient client = null;
        if (DeviceIdUtils.isCertified(MelteRaApplication.getAppContext())) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.addInterceptor(new HeaderInterceptor().create());
            // Both clients use 15-second connect, read and write timeouts; they differ only in the
            // header interceptor, added when the device reports as certified.
            builder.connectTimeout(15L, TimeUnit.SECONDS);
            builder.readTimeout(15L, TimeUnit.SECONDS);
            builder.writeTimeout(15L, TimeUnit.SECONDS);
            client = builder.build();
        } else {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(15L, TimeUnit.SECONDS);
            builder.readTimeout(15L, TimeUnit.SECONDS);
            builder.writeTimeout(15L, TimeUnit.SECONDS);
            client = builder.build();
        }


        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        P12Bean bean = new P12Bean(DeviceInfoUtils.getDeviceModel(), DeviceInfoUtils.getPushRegistrationId(), "ANDROID", name, CryptoUtil.encrypt(username, new JzytJin().keyFromJNI()), subscriberId, enterpriseId, bindTag, "");
        String params = new Gson().toJson(bean);

        RequestBody body = RequestBody.create(JSON, params);
        Request request = new Request.Builder().url(url).post(body).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failure posts the failure event and calls VpnProxyUtils.initVpn, the
                // same follow-up loginWithP12 uses on failure.
                EventBus.getDefault().post(new ValueHolder(1));
                VpnProxyUtils.initVpn();
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {

                new Gson();
                String data = null;
                if (response.code() != 200) {
                    response.close();
                    EventBus.getDefault().post(new ValueHolder(1));
                } else {
                    try {
                        data = response.body().string();

                    } catch (IOException e) {
                        ErrorReporter.report(e);
                    }

                    // If reading the body fails, data stays null; a null parse result makes
                    // saveCertificateFromResponse return without saving.
                    PResponse resp = GsonUtils.fromJson(data, PResponse.class);
                    saveCertificateFromResponse(resp, token);
                }
            }
        });
    }

    /**
     * Posts ValueHolder(1) from a new thread after a 2000 ms sleep rather than at once; an
     * interrupt during the sleep reports the exception and posts nothing.
     */
    private void scheduleFailureEvent() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000L);
                    EventBus.getDefault().post(new ValueHolder(1));
                } catch (InterruptedException e) {
                    ErrorReporter.report(e);
                }
            }
        }).start();
    }


    /**
     * Shared Volley error path for demo and password login, skipped when the fragment is detached.
     * A message containing JSONException shows the result-error toast, any other message is shown
     * as is, and no message shows nothing. Loading is hidden unless loginMode is 2.
     */
    private void handleVolleyError(VolleyError volleyError) {

        if (getActivity() == null) {
            return;
        }
        if (!TextUtils.isEmpty(volleyError.getMessage())) {
            if (volleyError.getMessage().contains("JSONException")) {
                ToastUtil2.showLongToastRes(MelteRaApplication.getAppContext(), R.string.result_error);
            } else {
                ToastUtil2.showToast(MelteRaApplication.getAppContext(), volleyError.getMessage());
            }

        }
        if (loginMode != 2) {

            hideAllStates();
        }
    }

    /**
     * Undoes the registrations made in onCreate, createView and onClick: the receiver for all five
     * actions, a pending fingerprint scan, the message dialog, location tracking, EventBus and the
     * tunnel status listener.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(MelteRaApplication.getAppContext()).unregisterReceiver(otherDeviceReceiver);
        if (fingerprintSignal != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                fingerprintSignal.cancel();
            }
        }
        fingerprintSignal = null;

        if (messageDialog != null) {
            messageDialog.dismiss();
        }

        if (locationService != null) {
            locationService.stop();
        }

        EventBus.getDefault().unregister(this);
        TunnelStatus.removeListener(this);
    }

    /**
     * removeCallbacks only matches the same Runnable that was posted, which is why
     * countdownRunnable is kept in a field.
     */
    @Override
    public void onDestroyView() {
        // 界面销毁后验证码倒计时不再继续
        tv_getcode.removeCallbacks(countdownRunnable);
        super.onDestroyView();
    }

    /**
     * Sends an authenticated request for the device authorization uuid taken from a 601 reply. On
     * a 401 it refreshes the access token and retries: the first 401 makes the count 1 and
     * retries, a second makes it 2, resets it and shows the error. Success and other errors reset
     * the count.
     */
    protected void cancelDeviceAuthorization(final LoginResponse loginResponse) {
        RequestQueue queue = VolleyProvider.getQueue(MelteRaApplication.getAppContext());
        AuthVolleyRequest<BaseResponse> request = new AuthVolleyRequest<>(ApiConfig.deviceAuthorizationUrl + loginResponse.deviceAuthorizationUuid, BaseResponse.class, ApiConfig.tokenParams(), new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse baseResponse) {
                retryCount[0] = 0;
                ToastUtil2.showToast(MelteRaApplication.getAppContext(), MelteRaApplication.getAppContext().getString(R.string.cancel_success));
                hideAllStates();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError volleyError) {
                hideAllStates();
                if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                    retryCount[0]++;
                    // refresh the token, then retry at most once
                    TokenRefresher.getInstance().refreshAccessToken(MelteRaApplication.getAppContext(), new TokenRefresher.TokenRefreshCallback() {
                        @Override
                        public void onRefreshed() {
                            if (retryCount[0] < 2) {
                                cancelDeviceAuthorization(loginResponse);
                            } else {
                                retryCount[0] = 0;
                                ToastUtil2.showToast(MelteRaApplication.getAppContext(), volleyError.getMessage());
                            }
                        }
                    });
                } else {
                    retryCount[0] = 0;
                    ToastUtil2.showToast(MelteRaApplication.getAppContext(), volleyError.getMessage());
                }
            }
        }, queue);
        request.setTag(LoginFragmentTwo.class.getName());
        queue.add(request);
    }

    /**
     * Static and holding the fragment weakly, so a queued message does not keep a destroyed
     * fragment alive; once the fragment is collected, messages are dropped. 100 is success, 101
     * not recognised, 102 error, 103 help, and 104 goes straight to loginWithP12.
     */
    static class FingerprintHandler extends Handler {
        WeakReference<LoginFragmentTwo> activityRef;

        public FingerprintHandler(LoginFragmentTwo fragment) {
            activityRef = new WeakReference<LoginFragmentTwo>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoginFragmentTwo fragment = activityRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case 100:
                        Logger2.log(TAG, "MSG_AUTH_SUCCESS");
                        // On success it clears the unlock lock, closes the dialog and rewrites the
                        // bound user's state, keeping login type and gesture and passing 2 as the
                        // third value. It then re-reads the state and logs in with the
                        // certificate.
                        UnlockByFingerPrintActivity.clearSecurityLock();
                        fragment.fingerprintDialog.dismiss();

                        if (fragment.userLoginManager == null) {
                            fragment.userLoginManager = new UserLoginAndLockManager(fragment.getActivity());
                        }
                        fragment.userState = fragment.userLoginManager.getUserState(IDPUser.getBindUsername(MelteRaApplication.getAppContext()));
                        UserState secondUserState = new UserState(IDPUser.getBindUsername(MelteRaApplication.getAppContext()), fragment.userState.getLoginType(), 2, fragment.userState.getGesture());
                        fragment.userLoginManager.saveUserState(secondUserState);
                        fragment.userState = fragment.userLoginManager.getUserState(IDPUser.getBindUsername(MelteRaApplication.getAppContext()));
                        fragment.loginWithP12();
                        break;

                    case 101:
                        Logger2.log(TAG, "MSG_AUTH_FAILED");
                        ToastUtil2.showToastRes(fragment.getActivity(), R.string.fingerprint_not_recognized);
                        break;

                    case 102:
                        Logger2.log(TAG, "MSG_AUTH_ERROR");
                        // arg1 carries the system's error or help code, which DeviceStateChecker
                        // turns into user feedback.
                        DeviceStateChecker.onFingerprintError(msg.arg1, fragment.getActivity());
                        break;

                    case 103:
                        Logger2.log(TAG, "MSG_AUTH_HELP");
                        DeviceStateChecker.onFingerprintHelp(msg.arg1, fragment.getActivity());
                        break;

                    case 104:
                        fragment.loginWithP12();

                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Gets one onLoginFinished(false) after a successful login, after which the fragment drops its
     * reference.
     */
    public interface LoginCallback {
        void onLoginFinished(boolean isDemo);
    }

    /**
     * Entry for logins started outside this screen. It arms loginResultPending and stores the
     * mode. Mode 3 stops here, so its CountHolder(5) comes from whatever login succeeds next. Mode
     * 1 wipes stored user data first, and every mode except 3 runs the password login.
     */
    public void loginWithMode(String username, String password, int mode) {
        loginResultPending = true;
        loginMode = mode;
        if (mode == 3) {
            return;
        }
        if (mode == 1) {
            if (userLoginManager != null) {
                Logger2.log(TAG, "delAllUserData");
                userLoginManager.delAllUserData();
            }
        }

        loginWithPassword(username, password);

    }

    @Override
    public void onResume() {
        // Push is stopped while this screen is in front; the login paths resume it when they need
        // it (missing push id, 601 replies, success).
        super.onResume();

        JPushInterface.stopPush(getActivity());
        // The no-password label checks the WiFi-login preference first, then the VPN flag, then
        // falls back to the plain label.
        if (AppPreferences.getBooleanObject(getActivity(), "WiFiLoginState")) {
            tvNoPswLogin.setText(getResources().getString(R.string.nopassword_login_wifi));
        } else if (VpnScanStore.getScanResult(getActivity()).isEnabledVPN()) {
            tvNoPswLogin.setText(getResources().getString(R.string.nopassword_login_vpn));
        } else {
            tvNoPswLogin.setText(getResources().getString(R.string.no_psw_login));
        }

        String account = mEtAccount.getText().toString();

        otpProvider = new OtpProvider(getActivity());

        // A fresh VPN helper is created on every resume for the second vendor, replacing any
        // earlier one, and startGarsadexVpn then reuses it.
        if ("GARSADEX".equals(VpnConfigStore.getVendor(getActivity()))) {
            garsadexHelper = new GarsadexVpnHelper(getActivity(), getActivity().getApplication(), 0);
            garsadexHelper.setListener(this);
        }

        // Syncs both clear icons with text restored while the screen was away.
        if (!TextUtils.isEmpty(account)) {
            imgCancelName.setVisibility(View.VISIBLE);
        } else {
            imgCancelName.setVisibility(View.GONE);
        }
        String psw = mEtPassword.getText().toString();
        if (!TextUtils.isEmpty(psw)) {
            imgCancelPsw.setVisibility(View.VISIBLE);
        } else {
            imgCancelPsw.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Tracking stops whenever the screen leaves the foreground, and createView only starts it
        // again when the view is rebuilt.
        if (locationService != null) {
            locationService.stop();
        }
    }

    /**
     * Same preconditions as the password path, with the code validated in the password slot. It
     * posts JSON through newHttpClient to the captcha login URL with the enterprise id as a query.
     * Both callbacks hop to the UI thread, and the parsed reply goes to handleLoginResponse with
     * the code in place of the password.
     */
    private void loginWithSmsCode(final String account, final String verifyCode) {
        demoLoginEnabled = false;
        ApiConfig.setEnterpriseName(HttpUrlPrefs.getHttpUrl(MelteRaApplication.getAppContext()));
        AppPreferences.putBoolean(MelteRaApplication.getAppContext(), "DemoLogin", false);
        ApiConfig.configureUrls(MelteRaApplication.getAppContext(), demoLoginEnabled);

        if (!PasswordValidator.validateAccountAndPassword(MelteRaApplication.getAppContext(), account, verifyCode))
            return;

        String id = AppPrefs.getBindId(MelteRaApplication.getAppContext());
        String secret = AppPrefs.getBindSecret(MelteRaApplication.getAppContext());

        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(secret)) {
            ToastUtil2.showLongToastRes(MelteRaApplication.getAppContext(), R.string.no_bind_company);
            return;
        }

        String httpUrl = HttpUrlPrefs.getHttpUrl(MelteRaApplication.getAppContext());
        if (TextUtils.isEmpty(httpUrl)) {
            ToastUtil2.showLongToastRes(MelteRaApplication.getAppContext(), R.string.plean_scan_bind_company);
            Logger2.log("httpUrl", "1111c");
            return;
        }

        String pushRegistrationId = DeviceInfoUtils.getPushRegistrationId();

        if (TextUtils.isEmpty(pushRegistrationId)) {
            JPushInterface.resumePush(MelteRaApplication.getAppContext());
            ToastUtil2.showLongToastRes(MelteRaApplication.getAppContext(), R.string.no_deviceId);
            return;
        }
        if (loginMode != 2) {
            showContentLoading();

        }

        AppPreferences.putBoolean(MelteRaApplication.getAppContext(), "DemoLogin", false);

        OkHttpClient client = newHttpClient();
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        String enterpriseId = AppPrefs.getScanData(MelteRaApplication.getAppContext()).enterpriseId;
        String baseUrl = ApiConfig.getCaptchaLoginUrl();
        String loginUrl = baseUrl + "?_enterprise_id=" + enterpriseId;

        Map<String, String> map = ApiConfig.captchaLoginParams(account, verifyCode, enterpriseId);
        RequestBody body = RequestBody.create(JSON, new Gson().toJson(map));

        Request request = new Request.Builder().url(loginUrl).post(body).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideAllStates();
                        ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.net_word_error_info);
                    }
                });

            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {

                String json = null;
                Gson gson = new Gson();
                try {
                    // A failed body read shows the network error and stops, so handleLoginResponse
                    // is not reached.
                    json = response.body().string();
                } catch (IOException e) {
                    ErrorReporter.report(e);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideAllStates();
                            ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.net_word_error_info);
                        }
                    });
                    return;
                }
                final LoginResponse loginResponse = gson.fromJson(json, LoginResponse.class);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleLoginResponse(account, verifyCode, loginResponse);
                    }
                });
            }
        });
    }

    /**
     * Maps errorNumber: 601 another device online (the special-cased enterprise only reports it,
     * others open the waiting dialog in type 1), 439 wrong code, 431 no such user, 442 locked, 400
     * bad parameters, 701 waiting for approval. Any other number counts as success: needModifyPwd
     * opens the set-password screen, otherwise the token and owner checks run and onLoginSuccess
     * follows.
     */
    private void handleLoginResponse(final String account, final String password, final LoginResponse loginResponse) {
        if (loginResponse.errorNumber == 601) {
            String enterpriseId = AppPrefs.getScanData(MelteRaApplication.getAppContext()).enterpriseId;
            if ("fgw".equals(enterpriseId)) {
                hideAllStates();
                ToastUtil2.showLongToastRes(MelteRaApplication.getAppContext(), R.string.other_device_online);
            } else {
                if (JPushInterface.isPushStopped(MelteRaApplication.getAppContext())) {
                    JPushInterface.resumePush(MelteRaApplication.getAppContext());
                }
                hideAllStates();
                showWaitingDialog(account, password, 1);
            }
        } else if (loginResponse.errorNumber == 439) {
            hideAllStates();
            ToastUtil2.showLongToast(MelteRaApplication.getAppContext(), getResources().getString(R.string.verify_error));
        } else if (loginResponse.errorNumber == 431) {
            hideAllStates();
            ToastUtil2.showLongToast(MelteRaApplication.getAppContext(), getResources().getString(R.string.user_no_exist));
        } else if (loginResponse.errorNumber == 442) {
            hideAllStates();
            ToastUtil2.showLongToast(MelteRaApplication.getAppContext(), getResources().getString(R.string.account_locked));
        } else if (loginResponse.errorNumber == 400) {
            hideAllStates();
            ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.parameter_error);
        } else if (loginResponse.errorNumber == 701) {
            hideAllStates();
            showWaitingDialog("", "", 2);
        } else {
            if (loginResponse.needModifyPwd) {
                hideAllStates();
                // Zeroing the seconds stops a running SMS countdown on its next tick.
                countdownSeconds = 0;
                if (AppPrefs.getAccountType(MelteRaApplication.getAppContext()).equals("USER_SMS")) {
                    // For SMS accounts the reply carries the certificate package, which is saved
                    // under the returned user id before moving on.
                    saveCertificateFromResponse(loginResponse.authKeyDto, loginResponse.userInfo.userId);
                }
                ToastUtil2.showToast(getActivity(), "首次登录请您重置密码");
                Intent intent = new Intent(getActivity(), SetNewPasswordActivity.class);
                intent.putExtra("from", "needModifyPwd");
                // The set-password screen gets the access token, the typed account and the whole
                // reply.
                intent.putExtra("accessToken", loginResponse.accessTokenDto.accessToken);
                intent.putExtra("username", account);
                intent.putExtra("loginResponse", loginResponse);
                getActivity().startActivity(intent);
            } else {
                if (!TextUtils.isEmpty(loginResponse.serverTime)) {
                    AccessTokenDto.storeFirstLogin(MelteRaApplication.getAppContext(), true);
                    AccessTokenDto.storeServerTime(MelteRaApplication.getAppContext(), loginResponse.serverTime);
                }
                if (loginResponse.accessTokenDto == null) {
                    ToastUtil2.showLongToast(MelteRaApplication.getAppContext(), getResources().getString(R.string.login_error));
                    hideAllStates();
                    return;
                }
                if (loginResponse.accessTokenDto.accessToken == null) {
                    ToastUtil2.showLongToast(MelteRaApplication.getAppContext(), getResources().getString(R.string.login_error));
                    hideAllStates();
                    return;
                }
                String enterpriseId = AppPrefs.getScanData(MelteRaApplication.getAppContext()).enterpriseId;
                if ("fgw".equals(enterpriseId)) {
                    // For the special-cased enterprise with VPN on, a stored user id that is
                    // non-null, isn't the special id and differs from the returned user blocks the
                    // login. E.g. stored "u1" with reply "u2" is blocked, while a stored null id
                    // passes.
                    if (VpnScanStore.getScanResult(getActivity()).isEnabledVPN() && (IDPUser.getIDPUser(getActivity()).userId != null && !"683777773951403015".equals(IDPUser.getIDPUser(getActivity()).userId)
                            & !IDPUser.getIDPUser(getActivity()).userId.equals(loginResponse.userInfo.userId))) {
                        hideAllStates();
                        ToastUtil2.showLongToast(MelteRaApplication.getAppContext(), "登录账号与证书拥有者不一致，请使用证书账号登录。");
                        return;
                    }
                }
                // The countdown is stopped and the certificate saved before the shared success
                // path runs.
                countdownSeconds = 0;
                if (AppPrefs.getAccountType(MelteRaApplication.getAppContext()).equals("USER_SMS")) {
                    saveCertificateFromResponse(loginResponse.authKeyDto, loginResponse.userInfo.userId);
                }
                onLoginSuccess(password, loginResponse.secret, loginResponse.userInfo, loginResponse.accessTokenDto, loginResponse.isAdmin());
            }
        }
    }

    /**
     * 30-second connect timeout with the other timeouts left at OkHttp defaults; the header
     * interceptor is always added here, unlike in loginWithP12 and bindPkiDevice.
     */
    protected OkHttpClient newHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(30L, TimeUnit.SECONDS);
        builder.addInterceptor(new HeaderInterceptor().create());
        return builder.build();
    }

    /**
     * Unpacks a certificate package: JzytJin turns authKey into the AES key, and info decrypts to
     * JSON of uuid, certificate data and Base64 password. The password is decoded, re-encrypted
     * with the native key and stored with the bean under the given id, which callers fill with a
     * user id despite the parameter name. The certificate file is then written with the plain
     * password.
     */
    private void saveCertificateFromResponse(PResponse resp, String pushRegistrationId) {
        Gson gson = new Gson();
        if (resp == null) {
            return;
        }
        String enpName = new JzytJin().getValueData(resp.getAuthKey());
        String decocJson = AesUtils.decrypt(resp.getInfo(), enpName);
        AccountAndPTwelve bean = gson.fromJson(decocJson, AccountAndPTwelve.class);
        byte[] bytesp12 = Base64.decode(bean.getP12Pwd(), Base64.NO_WRAP);
        String p12Pwd = new String(bytesp12);
        bean.setP12Pwd(CryptoUtil.encrypt(p12Pwd, new JzytJin().keyFromJNI()));
        if (userLoginManager != null) {
            userLoginManager.saveAccountAndPTwelve(pushRegistrationId, bean);
        } else {
            userLoginManager = new UserLoginAndLockManager(MelteRaApplication.getAppContext());
            userLoginManager.saveAccountAndPTwelve(pushRegistrationId, bean);
        }
        byte[] bytes = Base64.decode(bean.getP12Data(), Base64.NO_WRAP);
        InputStream certificate = new ByteArrayInputStream(bytes);
        CertFileUtils2.saveCertificate(certificate, new ParamsBean(p12Pwd, null));
        // With the bind secret emptied, later loginWithP12 and loginWithPassword calls stop at
        // their id-and-secret check until a new binding stores one.
        AppPrefs.setBindSecret(MelteRaApplication.getAppContext(), "");
        IDPUser.storeBindUsername(MelteRaApplication.getAppContext(), pushRegistrationId);
        // The saved user id becomes the bind username, and ValueHolder(0) tells subscribers that
        // saving finished.
        EventBus.getDefault().post(new ValueHolder(0));
    }

    TelHintDialog codeSentDialog;

    /**
     * Needs a push id, then posts the account and enterprise id to the send-captcha URL.
     * errorNumber 0 locks the button, starts a 60-second countdown and shows the masked phone
     * number; 400, 431 and any other value set the countdown to 0 and show a toast.
     */
    private void requestVerifyCode(String account) {
        final String pushRegistrationId = DeviceInfoUtils.getPushRegistrationId();

        if (TextUtils.isEmpty(pushRegistrationId)) {
            JPushInterface.resumePush(MelteRaApplication.getAppContext());
            ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.no_deviceId);
            return;
        }
        ApiConfig.setEnterpriseName(HttpUrlPrefs.getHttpUrl(MelteRaApplication.getAppContext()));
        showContentLoading();

        RequestQueue queue = VolleyProvider.getQueue(MelteRaApplication.getAppContext());
        String enterpriseId = AppPrefs.getScanData(MelteRaApplication.getAppContext()).enterpriseId;
        String getCodeUrl = ApiConfig.getSendCaptchaUrl();
        Logger2.log("NetService.LOGIN_URL", "--" + getCodeUrl);
        JsonPostRequest<GetVerifyCodeBean> request = new JsonPostRequest<>(getCodeUrl, GetVerifyCodeBean.class, ApiConfig.adminParams(account, enterpriseId), new Response.Listener<GetVerifyCodeBean>() {
            @Override
            public void onResponse(GetVerifyCodeBean getVerifyCodeBean) {
                hideAllStates();
                switch (getVerifyCodeBean.errorNumber) {

                    case 0:
                        tv_getcode.setClickable(false);
                        countdownSeconds = 60;
                        tv_getcode.setTextColor(getResources().getColor(R.color.tv_verify));
                        // Posting runs the first tick at once, so the label shows 60 immediately.
                        tv_getcode.post(countdownRunnable);

                        showCodeSentDialog(getVerifyCodeBean.getPhoneNumber());
                        break;

                    case 400:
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
            public void onErrorResponse(VolleyError volleyError) {
                if (!TextUtils.isEmpty(volleyError.getMessage())) {
                    if (volleyError.getMessage().contains("JSONException")) {
                        ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.result_error);
                    } else {
                        MyVolleyError.toast(volleyError);
                    }
                }
                hideAllStates();
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0));
        request.setTag(getFragmentName());
        queue.add(request);
    }

    /**
     * Each tick with seconds left shows "again (n)", lowers n and posts itself one second later.
     * From 60 it shows 60 down to 1 over 60 ticks; the 61st tick sees 0, resets the label and
     * colour and makes the button clickable again.
     */
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (countdownSeconds > 0) {
                tv_getcode.setClickable(false);
                tv_getcode.setTextColor(getResources().getColor(R.color.tv_verify_less));
                tv_getcode.setText(getString(R.string.send_again) + "(" + countdownSeconds + ")");

                countdownSeconds--;
                tv_getcode.postDelayed(countdownRunnable, 1000L);
            } else {
                tv_getcode.setTextColor(getResources().getColor(R.color.tv_verify));
                tv_getcode.setText(getString(R.string.send_again));

                tv_getcode.setClickable(true);
            }
        }
    };

    /**
     * Skips when the dialog is already showing. The phone number's middle is masked before being
     * put into the code-sent message format.
     */
    private void showCodeSentDialog(String phone) {
        if (codeSentDialog != null && codeSentDialog.isShowing()) {
            return;
        }

        phone = DeviceIdUtils.maskMiddle(phone);
        String format = MelteRaApplication.getAppContext().getString(R.string.code_is_send);
        String hintMessage = String.format(format, phone);
        codeSentDialog = new TelHintDialog(getActivity(), null, hintMessage, getString(R.string.cancel), getString(R.string.confirm), new DialogManager.HintCallback() {
            @Override
            public void onConfirm() {
                if (codeSentDialog != null)
                    codeSentDialog.dismiss();

            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * The dialog and its views are inflated once and cached; later calls reuse the dialog and show
     * it again if hidden. Type 1 shows the buttons for asking the main device to confirm; any
     * other type shows only the acknowledge button with the submitted-request text. Listeners are
     * set again on every call so the request button sends the latest account and password.
     */
    private void showWaitingDialog(final String account, final String password, int type) {

        if (waitingDialogView == null) {
            waitingDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_waitingbysy_confrim_loading, null);
            waitingDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.dialog_round);
            waitingDialogBuilder.setView(waitingDialogView);

            primaryButton = (Button) waitingDialogView.findViewById(R.id.btn_waiting_confirm);
            secondaryButton = (Button) waitingDialogView.findViewById(R.id.btn_waitingbysy_request);
            headerLayout = (LinearLayout) waitingDialogView.findViewById(R.id.lin_showbutton);
            footerLayout = (LinearLayout) waitingDialogView.findViewById(R.id.lin_iknow);
            actionButton = (Button) waitingDialogView.findViewById(R.id.bt_iknow);
            messageText = (TextView) waitingDialogView.findViewById(R.id.tv_other_phone);
            waitingDialog = waitingDialogBuilder.show();
        }
        if (!waitingDialog.isShowing())
            waitingDialog.show();


        if (type == 1) {
            headerLayout.setVisibility(View.VISIBLE);
            footerLayout.setVisibility(View.GONE);
            messageText.setText(R.string.wait_main_device_doing);

        } else {
            headerLayout.setVisibility(View.GONE);
            footerLayout.setVisibility(View.VISIBLE);
            messageText.setText(R.string.device_has_submit_wait);
        }
        secondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestDeviceConfirm(account, password);

            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                waitingDialog.dismiss();
            }
        });

        primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAllStates();
                waitingDialog.dismiss();
            }
        });


    }

    /**
     * Posts the same login parameters to the apply-device URL. Any successful reply switches the
     * waiting dialog to type 2; errors only show a toast and leave the dialog as it is.
     */
    private void requestDeviceConfirm(String account, String password) {
        ApiConfig.setEnterpriseName(HttpUrlPrefs.getHttpUrl(MelteRaApplication.getAppContext()));
        RequestQueue queue = VolleyProvider.getQueue(MelteRaApplication.getAppContext());

        String enterpriseId = AppPrefs.getScanData(MelteRaApplication.getAppContext()).enterpriseId;

        String confirmUrl = ApiConfig.getApplyDeviceUrl();

        JsonPostRequest<BaseResponse> request = new JsonPostRequest<>(confirmUrl, BaseResponse.class, ApiConfig.loginParams(account, password, enterpriseId), new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse baseResponse) {
                showWaitingDialog("", "", 2);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (!TextUtils.isEmpty(volleyError.getMessage())) {
                    if (volleyError.getMessage().contains("JSONException")) {
                        ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.result_error);
                    } else {
                        MyVolleyError.toast(volleyError);
                    }
                } else {
                    MyVolleyError.toast(volleyError);
                }
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0));
        request.setTag(getFragmentName());

        queue.add(request);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    /**
     * Only request code 1 goes to the GarsadexAuth helper; every other result is left unhandled
     * here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            GarsadexAuth.getInstance().onActivityResult(requestCode, resultCode);
        }
    }
}
