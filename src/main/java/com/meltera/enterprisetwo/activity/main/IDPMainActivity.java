/*
 * Hosts the main three-page screen: a ViewPager switched both by swiping and by three radio
 * buttons, with the toolbar title, notice icon and options menu kept in step through currentPage.
 * On creation it reads launch extras into the static gesture flags, binds views, registers with
 * EventBus and two broadcast receivers, and, for a logged-in user, starts the VPN-or-version
 * check. Each resume rebuilds the lock manager, replays a recent stored push, rechecks the company
 * licence while it is pending, and posts an enterprise settings request. Network replies arrive on
 * OkHttp or Volley callbacks and are moved to the UI thread before views or dialogs are touched.
 */
package com.meltera.enterprisetwo.activity.main;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.meltera.certificateloginlibrary.certificatelogin.CertificateLogin;
import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.ExpireActivity;
import com.meltera.enterprisetwo.activity.base.BaseLoadActivity;
import com.meltera.enterprisetwo.activity.face.FaceCameraActivity;
import com.meltera.enterprisetwo.activity.finger.UnlockByFingerPrintActivity;
import com.meltera.enterprisetwo.activity.gesture.GestureActivity;
import com.meltera.enterprisetwo.activity.login.AccountActivity;
import com.meltera.enterprisetwo.activity.set.SecurityCenterActivity;
import com.meltera.enterprisetwo.activity.voice.VoicePrintActivity;
import com.meltera.enterprisetwo.activity.wifi.WiFiConnectActivity;
import com.meltera.enterprisetwo.adapter.IDPMainFragmentPagerAdapter;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.db.UserLoginAndLockManager;
import com.meltera.enterprisetwo.domain.AccessTokenDto;
import com.meltera.enterprisetwo.domain.CheckVersion;
import com.meltera.enterprisetwo.domain.IDPUser;
import com.meltera.enterprisetwo.domain.PushInfo;
import com.meltera.enterprisetwo.domain.UserState;
import com.meltera.enterprisetwo.domain.push.PushBaseMessage;
import com.meltera.enterprisetwo.gestureutils.LockPatternUtils;
import com.meltera.enterprisetwo.net.response.CheckVersionResponse;
import com.meltera.enterprisetwo.net.response.CompanyBaseInfoBean;
import com.meltera.enterprisetwo.net.response.EnterpriseSettingInfoResponse;
import com.meltera.enterprisetwo.receiver.LockBroadcastReceiver;
import com.meltera.enterprisetwo.receiver.NetworkListeningBroadcastReceiver;
import com.meltera.enterprisetwo.service.DownFileService;
import com.meltera.enterprisetwo.service.PushMessageHandleService;
import com.meltera.enterprisetwo.utils.VersionChangeUtils;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;

import okhttp3.internal.http2.StreamResetException;

import unnamed.DialogManager;
import unnamed.ApiConfig;
import unnamed.ActivationReporter;
import unnamed.AppFragmentListener;
import unnamed.AppPrefs;
import unnamed.AppPreferences;
import unnamed.CodeMessage;
import unnamed.DeviceIdUtils;
import unnamed.CountHolder;
import unnamed.DeviceInfoUtils;
import unnamed.DeviceStateChecker;
import unnamed.DownloadNotification;
import unnamed.EnterpriseLockHandler;
import unnamed.ErrorReporter;
import unnamed.GsonUtils;
import unnamed.HeaderInterceptor;
import unnamed.HttpUrlPrefs;
import unnamed.JsonPostRequest;
import unnamed.Logger2;
import unnamed.LockScreenLauncher;
import unnamed.MasterPasswordStorage;
import unnamed.ObjectParser;
import unnamed.NetworkTypeUtil;
import unnamed.RequestRetryHelper;
import unnamed.GarsadexVpnHelper;
import unnamed.SplashStore;
import unnamed.ToastUtil2;
import unnamed.UpdateForceDialog;
import unnamed.UpdateOptionalDialog;
import unnamed.ValueHolder;
import unnamed.VolleyProvider;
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
 * Also serves as the click listener for the radio buttons and as the listener handed to the VPN
 * helper.
 */
public class IDPMainActivity extends BaseLoadActivity implements AppFragmentListener {

    /**
     * Filled by ButterKnife.bind in onCreate, which must run before setupViewPager sets listeners
     * on these buttons.
     */
    @Bind(R.id.rb_grid)
    RadioButton rbGrid;
    @Bind(R.id.rb_otp)
    RadioButton rbOTP;
    @Bind(R.id.rb_setting)
    RadioButton rbSetting;
    /**
     * Static, so it holds the pager of the most recently created instance and is reachable from
     * other classes.
     */
    public static ViewPager viewPager;

    /**
     * Index of the shown page, 0 to 2; onPrepareOptionsMenu reads it to decide which menu items
     * are visible.
     */
    private int currentPage = 0;

    /**
     * Both gesture flags are overwritten from the same intent extra in onCreate, and raised again
     * to true by onUserLeaveHint and onPause depending on lock settings.
     */
    public static boolean needGestureAction = true;
    public static boolean needGestureActionAgain = true;
    /**
     * Taken from the intent in onCreate and also forced true for one fixed user id; selects the
     * demo company title for page 0.
     */
    private boolean demoLoginAction = false;
    /**
     * Static flag written only by setDemoLogin and read only by updateViewModeIcon.
     */
    private static boolean demoLoginFlag;

    /**
     * Static menu mode; on page 1 the add-app item is shown only when it is 1 or 2, and
     * onBackPressed resets it to 0.
     */
    public static int menuMode = 0;

    public void setMenuMode(int i) {
        IDPMainActivity.menuMode = i;
    }

    private NetworkListeningBroadcastReceiver networkReceiver;
    private LockBroadcastReceiver lockReceiver;

    /**
     * Created anew on every onResume; onPause and showCertDownloadDialog use it, so they rely on
     * onResume having run first.
     */
    private UserLoginAndLockManager userLockManager = null;

    private UpdateOptionalDialog apkUpdateDialog;
    private UpdateForceDialog forceUpdateDialog;
    private CheckVersionResponse versionResponse;

    private GarsadexVpnHelper vpnChecker;

    /**
     * Set true at the end of onCreate and cleared only when the licence request gets an HTTP 200,
     * so every resume before that repeats checkCompanyLicense.
     */
    private boolean companyInfoPending;

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK so it can be called from a non-activity context;
     * startWithDemoLogin does not add the flag.
     */
    public static void start(Context context, boolean needGestureAction) {
        Intent intent = new Intent(context, IDPMainActivity.class);
        intent.putExtra("need_gesture_action", needGestureAction);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startWithDemoLogin(Context context, boolean needGestureAction, boolean demoLogin) {
        Intent intent = new Intent(context, IDPMainActivity.class);
        intent.putExtra("need_gesture_action", needGestureAction);
        intent.putExtra("demo_login_action", demoLogin);
        context.startActivity(intent);
    }

    @Override
    protected String getTagName() {
        return IDPMainActivity.class.getSimpleName();
    }

    /**
     * Static reference to the latest instance, set in onCreate and again on every onResume.
     */
    public static IDPMainActivity instance2 = null;

    private VersionChangeUtils versionChangeUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        instance2 = this;
        // Both flags read the same extra, so a caller cannot set them apart; a missing extra means
        // true.
        needGestureAction = getIntent().getBooleanExtra("need_gesture_action", true);
        needGestureActionAgain = getIntent().getBooleanExtra("need_gesture_action", true);
        demoLoginAction = getIntent().getBooleanExtra("demo_login_action", false);
        versionChangeUtils = new VersionChangeUtils(this);
        int splashResource = SplashStore.getGuidePage(getApplicationContext());
        versionChangeUtils.navigateOnLaunch(splashResource, demoLoginAction);
        super.onCreate(savedInstanceState);
        this.setTheme(R.style.AppBaseTheme);
        setContentView(R.layout.activity_idp_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        // In demo mode the global server URL is replaced by the stored demo URL before any request
        // in this activity is built.
        if (AppPreferences.getBooleanObject(MelteRaApplication.getAppContext(), "DemoLogin")) {
            ApiConfig.serverUrl = AppPreferences.getString(MelteRaApplication.getAppContext(), "demo_login_url");
        }

        Logger2.log("IDPMainActivity", "IDPUser.isLogin(MelteRaApplication.getContext())->" + IDPUser.isLogin(MelteRaApplication.getAppContext()) + ";" +
                "->" + AppPreferences.getBooleanObject(MelteRaApplication.getAppContext(), "DemoLogin") + ";" +
                "->" + DeviceStateChecker.getState(MelteRaApplication.getAppContext()));

        // Must precede setupViewPager, which uses the bound buttons.
        ButterKnife.bind(this);
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (JPushInterface.isPushStopped(this)) {
            JPushInterface.resumePush(this);
        }

        /*
        * 适配viewPager
         */
        viewPager = (ViewPager) findViewById(R.id.main2_vp);
        // Runs before the fixed-user-id check below, so its first title uses the intent's demo
        // flag; later page-0 selections see the updated value.
        setupViewPager();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
        }

        // A match with this fixed user id turns demoLoginAction on for the rest of the activity's
        // life.
        if ("683777773951403015".equals(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId)) {
            demoLoginAction = true;
        }

        DeviceInfoUtils.getPushRegistrationId();

        // Both receivers registered here are unregistered in onDestroy.
        networkReceiver = new NetworkListeningBroadcastReceiver();
        IntentFilter networkIntentFilter = new IntentFilter();
        networkIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, networkIntentFilter);

        lockReceiver = new LockBroadcastReceiver();
        IntentFilter lockIntentFilter = new IntentFilter();
        lockIntentFilter.addAction("android.intent.action.LOCK");
        registerReceiver(lockReceiver,lockIntentFilter);

        // VPN handling and the version check start only when the login-status preference is true.
        if (AppPreferences.getBooleanObject(MelteRaApplication.getAppContext(), "islogin_status")) {
            checkVpn();
        }

        versionChangeUtils.rotateSecret();
        setupToolbar();

        if (AppPreferences.getBooleanObject(MelteRaApplication.getAppContext(), "islogin_status")) {
            inflateBaseLayout();
        }
        // Makes the onResume that follows onCreate fetch the company profile.
        companyInfoPending = true;
    }

    /**
     * Opens WiFiConnectActivity when the WiFi-login flag is set and the user is not the fixed id,
     * passing print_success=1 if wifi_login_type was true; wifi_login_type is reset to false on
     * both paths, so that extra is sent at most once per setting.
     */
    private void inflateBaseLayout() {
        if (AppPreferences.getBooleanObject(IDPMainActivity.this, "WiFiLoginState")
                && !"683777773951403015"
                .equals(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId)) {
            Intent intent = new Intent();
            intent.setClass(this, WiFiConnectActivity.class);
            if (AppPreferences.getBooleanObject(this, "wifi_login_type")) {
                intent.putExtra("print_success", 1);
            }
            startActivity(intent);
            AppPreferences.putBoolean(IDPMainActivity.this, "wifi_login_type", false);
        } else {
            AppPreferences.putBoolean(IDPMainActivity.this, "wifi_login_type", false);
        }
    }

    /**
     * Reports ACTIVE only when stored actviteData lies more than one day (24*60*60*1000 =
     * 86,400,000 ms) after the current time; e.g. 90,000,000 ms ahead reports, 1,000 ms ahead does
     * not.
     */
    private void setupToolbar() {
        long actviteData = AppPreferences.getLong(this, "actviteData");
        if ((actviteData - System.currentTimeMillis()) > 24 * 60 * 60 * 1000) {
            ActivationReporter.reportActivation(this, AppPrefs.getEnterpriseInfo(this).enterpriseFullName,
                    IDPUser.getIDPUser(MelteRaApplication.getAppContext()).username,
                    "ACTIVE");
        }
    }

    private Menu optionsMenu;

    /**
     * Keeps the menu so page changes can run onPrepareOptionsMenu on it again.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onVpnReady() {
        super.onVpnReady();
    }

    /**
     * Every start checks login; without one the account screen opens in login mode and this
     * activity finishes.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (!IDPUser.isLogin(MelteRaApplication.getAppContext())) {
            AccountActivity.launch(this, AccountActivity.OpenType.Login, null);
            finish();
        }
    }

    private AlertDialog certDialog;
    private boolean certDownloaded = false;

    /**
     * Values 0 and 1 are routed through certHandler as message 0; other values are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ValueHolder event) {
        switch (event.getValue()) {
            case 0:
            case 1:
                certHandler.sendEmptyMessage(0);
                break;
        }
    }

    /**
     * Created on the thread that builds the activity, so its messages are handled on the main
     * looper.
     */
    private Handler certHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The fixed user id never sees the certificate dialog.
                    if (!"683777773951403015".equals(IDPUser
                            .getIDPUser(IDPMainActivity.this).userId)) {
                        showCertDownloadDialog();
                    }
                    break;
            }
        }
    };

    ObjectParser<PushBaseMessage> pushMessageStore = new ObjectParser<>(PushBaseMessage.class);

    /**
     * While the preference flag is false it shows a one-time dialog saying whether the user's P12
     * data exists; afterwards it only sets the P12 lock to 1 when data exists and no lock is
     * stored yet.
     */
    private void showCertDownloadDialog() {

        boolean isFirst = AppPreferences.getBooleanObject(IDPMainActivity.this, "Frist_P12Data_Dialog");
        if (!isFirst) {
            String msgStr;
            if (userLockManager.hasP12Data(IDPUser.getIDPUser(IDPMainActivity.this).userId)) {
                msgStr = getString(R.string.cert_down_success);
                certDownloaded = true;
            } else {
                msgStr = getString(R.string.cert_down_failed);
                certDownloaded = false;
            }

            // These returns happen before the flag is saved, so a blocked dialog is tried again on
            // a later event.
            if (IDPMainActivity.this.isFinishing()) {
                return;
            }

            if (certDialog != null && certDialog.isShowing()) {
                return;
            }

            // Saving the flag before showing makes the dialog one-time even if it is dismissed
            // without a choice.
            AppPreferences.putBoolean(IDPMainActivity.this, "Frist_P12Data_Dialog", true);
            if (certDownloaded) {
                userLockManager.setP12Lock(IDPUser.getIDPUser(IDPMainActivity.this).
                        userId, "1");
            }

            // Confirm opens the security center; both buttons dismiss certDialog, whose isShowing
            // check above keeps dialogs from stacking.
            certDialog = DialogManager.getInstance()
                    .createHintDialog(msgStr,
                            IDPMainActivity.this,
                            new DialogManager.HintCallback() {
                                @Override
                                public void onConfirm() {
                                    Intent intent = new Intent();
                                    intent.setClass(IDPMainActivity.this, SecurityCenterActivity.class);
                                    IDPMainActivity.this.startActivity(intent);
                                    certDialog.dismiss();
                                }

                                @Override
                                public void onCancel() {
                                    certDialog.dismiss();
                                }
                            });
        } else {
            String p12Lock = userLockManager.getP12Lock(IDPUser.getIDPUser(IDPMainActivity.this).userId);
            if (userLockManager.hasP12Data(IDPUser.getIDPUser(IDPMainActivity.this).userId)) {
                if (TextUtils.isEmpty(p12Lock)) {
                    userLockManager.setP12Lock(IDPUser.getIDPUser(IDPMainActivity.this).userId, "1");
                }
            }
        }
    }

    /**
     * The adapter and page 0 state are set before the listener is attached, so the initial
     * setCurrentItem(0) does not go through onPageSelected and the title and icon are set directly
     * here.
     */
    private void setupViewPager() {
        viewPager.setAdapter(new IDPMainFragmentPagerAdapter(getApplicationContext(),
                getSupportFragmentManager()));
        // Keeps up to three pages on each side of the current one alive instead of the default
        // one.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setCurrentItem(0);
        showNoticeIcon();
        currentPage = 0;
        if (demoLoginAction) {
            setCompanyName(new String[]{getString(R.string.jz_company)});
        } else {
            setCompanyName(new String[]{AppPrefs.getEnterpriseInfo(MelteRaApplication.getAppContext()).enterpriseShortName});
        }
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            // Keeps title, radio button, currentPage and notice icon in step with the page;
            // positions outside 0 to 2 change none of them but still refresh the menu.
            @Override
            public void onPageSelected(int position) {
                Logger2.log("IDPMainActivity", "position->" + position);
                switch (position) {
                    case 0:
                        if (demoLoginAction) {
                            setCompanyName(new String[]{getString(R.string.jz_company)});
                        } else {
                            setCompanyName(new String[]{AppPrefs.getEnterpriseInfo(MelteRaApplication.getAppContext()).enterpriseShortName});
                        }

                        checkRadioButton(R.id.rb_grid);
                        currentPage = 0;

                        showNoticeIcon();
                        break;
                    case 1:
                        setCompanyName(new String[]{getString(R.string.idp_main_activity_otp)});
                        checkRadioButton(R.id.rb_otp);
                        currentPage = 1;
                        hideNoticeIcon();
                        break;
                    case 2:
                        setCompanyName(new String[]{getString(R.string.my_setting)});
                        checkRadioButton(R.id.rb_setting);
                        currentPage = 2;
                        hideNoticeIcon();
                        break;
                }

                // Re-applies item visibility for the new currentPage right away rather than
                // waiting for the framework's next prepare.
                if (optionsMenu != null) {
                    onPrepareOptionsMenu(optionsMenu);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // All three buttons report to onClick below.
        rbGrid.setOnClickListener(IDPMainActivity.this);
        rbOTP.setOnClickListener(IDPMainActivity.this);
        rbSetting.setOnClickListener(IDPMainActivity.this);

    }

    @Override
    protected void onMasterPasswordChanged() {
        super.onMasterPasswordChanged();
    }

    /**
     * Unchecks all three first so exactly one stays checked for a known id; an unknown id leaves
     * all unchecked.
     */
    private void checkRadioButton(int id) {
        rbOTP.setChecked(false);
        rbGrid.setChecked(false);
        rbSetting.setChecked(false);

        switch (id) {
            case R.id.rb_grid:
                rbGrid.setChecked(true);
                break;
            case R.id.rb_otp:
                // Posts CountHolder(10); this activity's own CountHolder subscriber reacts only to
                // 13 and 14, so the post does not move the pager here.
                EventBus.getDefault().post(new CountHolder(10));
                rbOTP.setChecked(true);
                break;
            case R.id.rb_setting:
                EventBus.getDefault().post(new CountHolder(10));
                rbSetting.setChecked(true);
                break;
        }
    }

    /**
     * Undoes onCreate's registrations; unregisterReceiver throws for a receiver that was never
     * registered, so both must have been registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MasterPasswordStorage.release(this);
        LockScreenLauncher.reset();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        unregisterReceiver(networkReceiver);
        unregisterReceiver(lockReceiver);
        // Records the destroy time under unlock_time.
        AppPreferences.putLong(this, "unlock_time", System.currentTimeMillis());
    }

    /**
     * When the user leaves the screen and a gesture lock is enabled, both flags are raised so the
     * lock is asked again on return.
     */
    @Override
    protected void onUserLeaveHint() {
        LockPatternUtils lockPatternUtils = LockPatternUtils.getInstance(this);
        if (lockPatternUtils.isLockEnabled(IDPMainActivity.this)) {
            needGestureAction = true;
            needGestureActionAgain = true;
        } else {
            Logger2.log("HOME","0000");
        }
        super.onUserLeaveHint();
    }

    @Override
    protected void onResume() {
        if (versionChangeUtils == null) {
            versionChangeUtils = new VersionChangeUtils(this);
        }
        // Rebuilt on every resume; onPause and the certificate dialog reuse this instance.
        userLockManager = new UserLoginAndLockManager(IDPMainActivity.this);
        UserState userState = userLockManager.getUserState(IDPUser.getIDPUser(IDPMainActivity.this).userId);
        // Lock type 0 only: the stored push is consumed once, with notification id 1 cancelled and
        // the stored info cleared whether or not it is replayed.
        if(userState.getLockType()==0) {
            PushInfo pushInfo = userLockManager.getPushInfo();
            if (pushInfo.getDatetime() != null) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(1);//将Notification清除
                userLockManager.clearPushInfo();
                // Age in milliseconds from the stored datetime string; e.g. stored 12,000 ms ago
                // gives 12000 <= 30000 and the message goes to PushMessageHandleService, while
                // 40,000 ms ago drops it.
                Long time = System.currentTimeMillis() - Long.valueOf(pushInfo.getDatetime());
                if (time <= 30000) {
                    PushMessageHandleService.start(IDPMainActivity.this, pushInfo.getMessage());
                }
            }
        }

        // Runs before super.onResume.
        versionChangeUtils.setupKoalCerts();

        super.onResume();
        // Closes any gesture, fingerprint, face or voice unlock screen instances still open.
        GestureActivity.finishInstance();
        UnlockByFingerPrintActivity.finishInstance();
        FaceCameraActivity.finishInstance();
        VoicePrintActivity.finishInstance();
        instance2 = this;

        // Runs again only when a forced version was recorded, the installed version differs from
        // it, and the force dialog exists but is hidden; the stored version is cleared first.
        if (!TextUtils.isEmpty(AppPreferences.getString(this, "forceApkVersion"))
                && !DeviceIdUtils.getVersionName(this).equals(AppPreferences.getString(this, "forceApkVersion"))
                && forceUpdateDialog != null && !forceUpdateDialog.isVisible()) {
            AppPreferences.putString(this, "forceApkVersion", "");
            // Once vpnChecker exists, checkVpn does nothing for a GARSADEX VPN, so this rerun
            // checks the version only when no VPN is enabled.
            checkVpn();
        }
        // Repeats on each resume until a 200 reply clears the flag.
        if (companyInfoPending) {
            checkCompanyLicense();
        }


        String enterpriseId = AppPrefs.getEnterpriseId(this);
        String deviceId = AppPrefs.getDeviceId(this);
        String enterpriseName = AppPrefs.getEnterpriseName(this);
        String url = HttpUrlPrefs.getHttpUrl(this);

        // CertificateLogin is initialised only when all four stored values are non-empty;
        // otherwise it is skipped for this resume.
        if (!TextUtils.isEmpty(enterpriseId) && !TextUtils.isEmpty(deviceId)
                && !TextUtils.isEmpty(enterpriseName) && !TextUtils.isEmpty(url)) {
            CertificateLogin.init(this, enterpriseName, deviceId, url, enterpriseId);
        }

        // Sent on every resume, so the lock state is rechecked each time the screen returns.
        requestEnterpriseSettings();
    }

    /**
     * POSTs the enterprise id with the bearer header through the shared Volley queue; a reply
     * reporting locked hands the activity to EnterpriseLockHandler, while null replies and errors
     * are ignored.
     */
    private void requestEnterpriseSettings() {
        RequestQueue requestQueue = VolleyProvider.getQueue(this);
        JsonPostRequest<EnterpriseSettingInfoResponse> enterpriseSettingInfoResponseJsonPostRequest = new JsonPostRequest<>(ApiConfig.getEnterpriseSettingUrl(), EnterpriseSettingInfoResponse.class, ApiConfig.getBearerHeader(), ApiConfig.enterpriseIdParams(AppPrefs.getEnterpriseInfo(MelteRaApplication.getAppContext()).enterpriseId), new Response.Listener<EnterpriseSettingInfoResponse>() {
            @Override
            public void onResponse(EnterpriseSettingInfoResponse enterpriseSettingInfoResponse) {
                if (null != enterpriseSettingInfoResponse) {
                    if (enterpriseSettingInfoResponse.isLocked()) {
                        new EnterpriseLockHandler().handle(IDPMainActivity.this);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        // The tag equals getTagName's value, so the queue can cancel this screen's requests by
        // that tag.
        RequestRetryHelper.setDefaultRetryPolicy(enterpriseSettingInfoResponseJsonPostRequest);
        enterpriseSettingInfoResponseJsonPostRequest.setTag(IDPMainActivity.class.getSimpleName());
        requestQueue.add(enterpriseSettingInfoResponseJsonPostRequest);
    }

    private void checkVpn() {
        // GARSADEX: the version is checked only if the helper is already logged in, and the helper
        // is created once. Any other vendor with VPN enabled skips the version check.
        if (VpnScanStore.getScanResult(this).isEnabledVPN() && "GARSADEX".equals(VpnConfigStore.getVendor(this))) {
            if (vpnChecker == null) {
                vpnChecker = new GarsadexVpnHelper(this, getApplication(), 0);
                // Already connected checks the version at once; otherwise this activity becomes
                // the helper's listener and a connection is started.
                if (vpnChecker.isConnected()) {
                    checkAppVersion();
                } else {
                    vpnChecker.setListener(this);
                    vpnChecker.connect();
                }
            }
        } else if (!VpnScanStore.getScanResult(this).isEnabledVPN()) {//vpn未开启时，检查更新
            checkAppVersion();
        }
    }

    @Override
    public void onVpnStateChanged(int i) {

    }

    /**
     * POSTs the device id and app version as JSON with a bearer token and acts on the reply's
     * type: 1 shows an optional update dialog, 2 a forced one whose version is stored for
     * onResume.
     */
    private void checkAppVersion() {
        String url = ApiConfig.getCheckAndroidVersionUrl();

        OkHttpClient httpClient;
        // Certified devices use a client with a custom SSL socket factory; others use a default
        // client.
        if (DeviceIdUtils.isCertified(this)) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.sslSocketFactory(new HeaderInterceptor().createSocketFactory());
            httpClient = builder.build();
        } else {
            httpClient = new OkHttpClient();
        }
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        CheckVersion checkVersion = new CheckVersion(DeviceInfoUtils.getDeviceId(), DeviceIdUtils.getVersionName(this));
        Gson gson = new Gson();
        String json = gson.toJson(checkVersion);
        String accessTokenVal = AccessTokenDto.getAccessTokenDto(MelteRaApplication.getAppContext())
                .accessToken;
        RequestBody requestBody = RequestBody.create(mediaType, json);
        // The URL may be rewritten for the proxy, and the token is sent with a lowercase bearer
        // prefix.
        Request request = new Request.Builder()
                .url(VpnProxyUtils.rewriteUrlIfProxied(this, url))
                .header("Authorization", "bearer " + accessTokenVal)
                .post(requestBody)
                .build();
        httpClient.newCall(request).enqueue(

                new Callback() {
                    // OkHttp calls back on a background thread, so all UI work is posted with
                    // runOnUiThread.
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Logger2.log("IDPMainActivity", "error-->" + e.getMessage());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                VpnProxyUtils.initVpnForUser();
                                ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.net_word_error_info);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, okhttp3.Response response) throws IOException {
                        // Non-200 replies are closed unread; reading body().string() on a 200
                        // consumes and closes the body.
                        if (200 == response.code()) {
                            final String result = response.body().string();
                            Logger2.log("IDPMainActivity", "result-->" + result);
                            // Stops before posting UI work if the activity is finishing.
                            if (IDPMainActivity.this.isFinishing())
                                return;


                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The loading view is hidden for every 200 reply, even an
                                    // empty one.
                                    loadingStub.setVisibility(View.GONE);
                                    if (TextUtils.isEmpty(result)) {
                                        return;
                                    }
                                    versionResponse = GsonUtils.fromJson(result, CheckVersionResponse.class);
                                    // Unparsable JSON shows an error toast only when a certificate
                                    // file exists at that external storage path.
                                    if (null == versionResponse) {
                                        String certPath = Environment.getExternalStorageDirectory() + "/KOAL_CERT/jzyt.pfx";

                                        boolean state = new File(certPath).exists();
                                        if (state) {
                                            Toast.makeText(IDPMainActivity.this, R.string.result_error, Toast.LENGTH_SHORT).show();
                                        }
                                    } else if (versionResponse != null && versionResponse.errorNumber == 0) {
                                        // Network label: 0 gives the mobile string, 1 the WiFi
                                        // string, anything else an empty string.
                                        int netState = NetworkTypeUtil.getNetworkType();
                                        String netName = "";
                                        if (netState == 0) {
                                            netName = getResources().getString(R.string.net_state_mobile);
                                        } else if (netState == 1) {
                                            netName = getResources().getString(R.string.net_state_wifi);
                                        }
                                        if (IDPMainActivity.this.isFinishing()) {
                                            return;
                                        }
                                        // The optional dialog is skipped when the user ignored
                                        // this exact version or a download is already under way,
                                        // i.e. downloadedSize is not 0.
                                        if (versionResponse.getType() == 1 && !versionResponse.getNewVersion()
                                                .equals(AppPreferences.getString(IDPMainActivity.this, "ignoreApkVersion"))
                                                && DownloadNotification.downloadedSize == 0) {
                                            apkUpdateDialog = new UpdateOptionalDialog(IDPMainActivity.this,
                                                    versionResponse.getVersionInfo(), netName, new DialogManager.ConnectionCallback() {
                                                @Override
                                                public void onConnect() {
                                                    Intent intent = new Intent(IDPMainActivity.this, DownFileService.class);
                                                    intent.putExtra("apkUrl", versionResponse.getDownloadURL());
                                                    intent.putExtra("type", versionResponse.getType());
                                                    startService(intent);
                                                    apkUpdateDialog.dismiss();
                                                }

                                                @Override
                                                public void onDisconnect() {
                                                    apkUpdateDialog.dismiss();
                                                }

                                                // This choice records the version as ignored so
                                                // later checks skip its optional dialog.
                                                @Override
                                                public void onRetry() {
                                                    AppPreferences.putString(IDPMainActivity.this, "ignoreApkVersion", versionResponse.getNewVersion());
                                                    apkUpdateDialog.dismiss();
                                                }
                                            });
                                        } else if (versionResponse.getType() == 2) {
                                            // Saved so onResume can detect that the installed
                                            // version still differs from the forced one and check
                                            // again.
                                            AppPreferences.putString(IDPMainActivity.this, "forceApkVersion", versionResponse.getNewVersion());
                                            forceUpdateDialog = new UpdateForceDialog(IDPMainActivity.this,
                                                    versionResponse.getVersionInfo(), netName, new DialogManager.HintCallback() {
                                                @Override
                                                public void onConfirm() {
                                                    Intent intent = new Intent(IDPMainActivity.this, DownFileService.class);
                                                    intent.putExtra("apkUrl", versionResponse.getDownloadURL());
                                                    intent.putExtra("type", versionResponse.getType());
                                                    startService(intent);
                                                    forceUpdateDialog.dismiss();
                                                }

                                                @Override
                                                public void onCancel() {
                                                }
                                            });
                                        }
                                    } else if (versionResponse != null && versionResponse.errorNumber == 400) {
                                        // Error number 400 maps to a parameter-error toast; any
                                        // other number shows the reply's errors list.
                                        ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.parameter_error);
                                    } else {
                                        ToastUtil2.showToast(MelteRaApplication.getAppContext(), "" + versionResponse.errors.toString());
                                        Logger2.log("IDPMainActivity", "baseResponse.errorNumber-->" + versionResponse.errorNumber);
                                    }

                                }

                            });
                        } else {
                            response.close();
                        }
                    }
                }

        );
    }

    /**
     * Lock type 1 raises needGestureAction and type 2 needGestureActionAgain; other types leave
     * both flags as they are.
     */
    @Override
    protected void onPause() {
        super.onPause();
        UserState userState = userLockManager.getUserState(IDPUser.getIDPUser(IDPMainActivity.this).userId);
        if (userState.getLockType() == 1) {
            needGestureAction = true;
        }
        if (userState.getLockType() == 2) {
            needGestureActionAgain = true;
        }
    }

    /**
     * menuMode is reset after super.onBackPressed, which may already have finished the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        menuMode = 0;
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * currentPage is logged before it is updated; setCurrentItem also fires onPageSelected when
     * the page changes, which sets the same state plus the radio button.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rb_grid:
                viewPager.setCurrentItem(0);
                showNoticeIcon();
                Logger2.log("IDPMainActivity", "onClick 1currentPage->" + currentPage);
                currentPage = 0;

                break;
            case R.id.rb_otp:
                viewPager.setCurrentItem(1);
                Logger2.log("IDPMainActivity", "onClick 2 currentPage->" + currentPage);
                currentPage = 1;
                hideNoticeIcon();
                break;
            case R.id.rb_setting:
                viewPager.setCurrentItem(2);
                Logger2.log("IDPMainActivity", "onClick 3 currentPage->" + currentPage);
                currentPage = 2;
                hideNoticeIcon();
                break;
        }
        if (optionsMenu != null) {
            onPrepareOptionsMenu(optionsMenu);
        }
    }

    /**
     * Counts 13 and 14 both switch to page 1 with smooth scrolling; other counts, such as the 10
     * posted by checkRadioButton, are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CountHolder pnCount) {
        if (pnCount.getCount() == 14) {
            viewPager.setCurrentItem(1, true);
        } else if (pnCount.getCount() == 13) {
            viewPager.setCurrentItem(1, true);
        }
    }

    /**
     * No thread mode is given, so EventBus calls this on the posting thread; code 0 starts APK
     * installation.
     */
    @Subscribe
    public void onEventVersion(CodeMessage codeMessage) {
        if (codeMessage.getCode() == 0) {
            DeviceIdUtils.installApk(this);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code and data are ignored; only request code 10012 triggers installation.
        if (requestCode == 10012) {
            DeviceIdUtils.installApk(this);
        }
    }

    /**
     * Page 2 hides all four items; page 1 hides about, search and scan and shows add-app only for
     * menuMode 1 or 2; any other page shows about, search and scan and hides add-app. Each id must
     * exist in the menu, since findItem returns null otherwise.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        optionsMenu = menu;
        Logger2.log("IDPMainActivity", "点中。。");
        Logger2.log("IDPMainActivity", "currentPage->" + currentPage);
        if (currentPage == 2) {
            menu.findItem(R.id.action_about).setVisible(false);
            menu.findItem(R.id.action_search).setVisible(false);
            menu.findItem(R.id.action_add_app).setVisible(false);
            menu.findItem(R.id.action_scan).setVisible(false);

        } else if (currentPage == 1) {
            menu.findItem(R.id.action_about).setVisible(false);
            menu.findItem(R.id.action_search).setVisible(false);
            menu.findItem(R.id.action_scan).setVisible(false);
            if (menuMode == 1 || menuMode == 2) {
                menu.findItem(R.id.action_add_app).setVisible(true);
            } else {
                menu.findItem(R.id.action_add_app).setVisible(false);
            }
        } else {
            menu.findItem(R.id.action_about).setVisible(true);
            menu.findItem(R.id.action_search).setVisible(true);
            menu.findItem(R.id.action_add_app).setVisible(false);
            menu.findItem(R.id.action_scan).setVisible(true);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Back with fragments on the back stack pops the whole stack (null name, inclusive) and
     * consumes the key instead of leaving the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        int backStackCount = fragmentManager.getBackStackEntryCount();
        if (keyCode == KeyEvent.KEYCODE_BACK && backStackCount > 0) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public static void setDemoLogin(boolean flag) {
        demoLoginFlag = flag;
    }

    /**
     * Only returns the static flag set by setDemoLogin; it changes no icon itself.
     */
    public boolean updateViewModeIcon() {
        return demoLoginFlag;
    }

    /**
     * Skips super, so no view or fragment state is written into outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    /**
     * GETs the company profile by appending the stored enterprise name to the profile URL, then
     * stores it and checks it for expiry.
     */
    private void checkCompanyLicense() {
        String enterpriseId = AppPrefs.getEnterpriseName(this);
        String endPoint = ApiConfig.getProfileUrl() + enterpriseId;
        OkHttpClient httpClient;
        if (DeviceIdUtils.isCertified(this)) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Unlike checkAppVersion, this socket factory is built with the activity passed in.
            builder.sslSocketFactory(new HeaderInterceptor().createSocketFactory(this));
            httpClient = builder.build();
        } else {
            httpClient = new OkHttpClient();
        }

        Request request = new Request.Builder()
                .url(endPoint)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                // Any 200 clears the pending flag before parsing, so a reply that then fails to
                // parse or reports expiry is not fetched again on resume.
                if (200 == response.code()) {
                    companyInfoPending = false;
                    try {
                        String result = response.body().string();
                        // A body containing either fixed phrase only produces a toast and is not
                        // parsed.
                        if (result.contains("到期") || result.contains("公司合同期限")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil2.showToast(IDPMainActivity.this, "公司合同期限已经到期，请联系IDaas平台团队处理");
                                }
                            });

                            return;
                        }

                        Gson gson = new Gson();
                        final CompanyBaseInfoBean companyInfo = gson.fromJson(result, CompanyBaseInfoBean.class);
                        // The profile is stored and its PKI-mobile flag saved before the UI thread
                        // inspects it.
                        companyInfo.store(companyInfo, IDPMainActivity.this);
                        AppPreferences.setShowCertifycateType(MelteRaApplication.getAppContext(), companyInfo.isShowPKIMobile());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (companyInfo.getErrorNumber() == 0) {
                                    // Opens ExpireActivity with the profile only when it is
                                    // expired and its status is not ENABLED; an expired but
                                    // ENABLED company gets no message.
                                    if (companyInfo.isExpired() && !companyInfo.getStatus().equals("ENABLED")) {//过期下线，并且已下线
                                        ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.company_has_expired);
                                        Intent intent = new Intent(IDPMainActivity.this, ExpireActivity.class);
                                        intent.putExtra("action_ex_bean", companyInfo);
                                        startActivity(intent);
                                    }

                                } else {
                                    ToastUtil2.showToast(MelteRaApplication.getAppContext(), companyInfo.getErrors().toString());
                                }
                            }
                        });
                    } catch (Exception e) {
                        // Parse or storage failures, including a null profile from Gson, are
                        // reported and shown as a toast.
                        ErrorReporter.report(e);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil2.showToast(IDPMainActivity.this, "合同数据数据有误");
                            }
                        });

                    }
                } else {
                    // A non-200 reply leaves the pending flag set and re-initialises the VPN for
                    // the user on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            VpnProxyUtils.initVpnForUser();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                IDPMainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The network-error toast is suppressed only for the enterprise id "fgw".
                        if (!"fgw".equals(AppPrefs.getEnterpriseInfo(MelteRaApplication.getAppContext()).enterpriseId)) {
                            ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.net_word_error_info);
                        }
                    }
                });
            }
        });
    }
}
