/*
 * Base activity that wraps each subclass layout in a drawer-and-toolbar frame and turns the
 * toolbar menu into QR scanning, search and view-mode actions. setContentView attaches the
 * subclass layout and then moves it into the frame, binds the toolbar and drawer header, and opens
 * the OTP store; onCreate must already have run so that resources and receivers exist. A scan
 * starts with request code 273, and onActivityResult either fetches the content from a server URL
 * or routes the text by the keys it contains to Wi-Fi login, encrypted login info, verify codes,
 * app registration or otpauth import. The two upload methods post JSON with a bearer token and, on
 * a 401 reply, refresh the token and resubmit while a counter shared by all instances stays below
 * two. Menu actions and results are posted as CountHolder events on the default EventBus, which
 * this activity also subscribes to for the notice icon.
 */
package com.meltera.enterprisetwo.activity.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.login.AccountActivity;
import com.meltera.enterprisetwo.activity.login.ScanLoginActivity;
import com.meltera.enterprisetwo.activity.main.IDPMainActivity;
import com.meltera.enterprisetwo.activity.main.NoticeListActivity;
import com.meltera.enterprisetwo.activity.main.SearchActivityNewActivity;
import com.meltera.enterprisetwo.activity.scan.CaptureActivity;
import com.meltera.enterprisetwo.activity.wifi.ScanWiFiLoginActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.domain.AccessTokenDto;
import com.meltera.enterprisetwo.domain.AddNetWorkOtp;
import com.meltera.enterprisetwo.domain.AddNetwordOtpRespone;
import com.meltera.enterprisetwo.domain.IDPUser;
import com.meltera.enterprisetwo.domain.OneTimeLoginCode;
import com.meltera.enterprisetwo.domain.ScanLoginBean;
import com.meltera.enterprisetwo.domain.ScanWifiLoginBean;
import com.meltera.enterprisetwo.domain.push.PostScanBean;
import com.meltera.enterprisetwo.net.response.BaseResponse;
import com.meltera.enterprisetwo.receiver.SystemEventReceiver;
import com.meltera.enterprisetwo.utils.JzytJin;
import com.squareup.picasso.Picasso;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;

import okhttp3.internal.http2.StreamResetException;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiConfig;
import unnamed.DialogManager;
import unnamed.ErrorReporter;
import unnamed.HeaderInterceptor;
import unnamed.Logger2;
import unnamed.MasterPasswordStorage;
import unnamed.CountHolder;
import unnamed.OtpDatabase;
import unnamed.QRCodeHandler;
import unnamed.SecurityGoOnDialog;
import unnamed.SnackbarUtils;
import unnamed.TokenRefresher;
import unnamed.UriUtils;
import unnamed.AesUtils;
import unnamed.GsonUtils;
import unnamed.SettingsStore;
import unnamed.AppPrefs;
import unnamed.ToastUtil2;
import unnamed.DeviceIdUtils;
import unnamed.VpnProxyUtils;
import unnamed.DeviceInfoUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BaseDrawerActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = BaseDrawerActivity.class.getSimpleName();
    private static final Interpolator decelerateInterpolator = new DecelerateInterpolator();
    public static BaseDrawerActivity instance;
    /**
     * One-element static array shared by every instance and by both upload methods. It counts 401
     * replies so that a token refresh leads to at most one resubmission, and it is reset to zero
     * on a 200 reply or once the limit is reached.
     */
    private static final int[] retryCount = {0};
    protected Toolbar toolbar;
    protected DrawerLayout drawerLayout;
    protected LinearLayout navHeader;
    protected TextView headerTitle;
    private DrawerHeaderViewHolder headerViewHolder;
    private ImageView noticeIcon;
    private Menu menu;
    private MenuItem viewModeItem;
    /**
     * viewMode caches the stored list column count. updateViewModeIcon maps the default value 4 to
     * the list icon and 1 to the grid icon.
     */
    private int viewMode, defaultViewMode = 4;
    private Resources resources;
    /**
     * Set in setContentView rather than onCreate, so handleOtpUri and the OTP upload callback
     * depend on a layout having been set first.
     */
    private OtpDatabase otpStore;
    InitViewReceiver initViewReceiver;
    protected SystemEventReceiver systemEventReceiver;
    private Handler handler = new Handler();
    /**
     * Kept in a field so that a second JSON error while the dialog is showing does not create
     * another one, and so that its callbacks can dismiss it.
     */
    private SecurityGoOnDialog errorDialog;
    /**
     * Set when a capture starts and read only to log the scan duration when the result arrives.
     */
    private long scanStartTime;

    /**
     * Receives the local "init_drawer" action registered in onCreate and refreshes the drawer
     * header each time that action is broadcast.
     */
    public class InitViewReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            checkUnlockRequired();
        }
    }

    /**
     * The theme is set before super.onCreate so it applies when the window is created. This method
     * registers the local header receiver, the system event receiver and the EventBus
     * subscription, and onDestroy undoes all three.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppBaseTheme);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        initViewReceiver = new InitViewReceiver();
        viewMode = SettingsStore.getListColumn(MelteRaApplication.getAppContext());
        Logger2.log(TAG,"state=>"+viewMode);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(initViewReceiver, new IntentFilter("init_drawer"));


        //注册SystemEventReceiver
        IntentFilter intentFilter = new IntentFilter();
        // Screen off, screen on, user present and system-dialog close actions go to
        // SystemEventReceiver for as long as this activity is alive.
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        // The guard avoids the exception EventBus throws when the same subscriber is registered
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        instance=new BaseDrawerActivity();
        systemEventReceiver=new SystemEventReceiver();
        registerReceiver(systemEventReceiver, intentFilter);

        // Cached for onOptionsItemSelected, which reads the scan prompt strings from it.
        resources = getResources();
    }

    /**
     * Order matters here. The subclass layout must already be a child of the content view before
     * inflateBaseLayout moves it, and the toolbar and header views must be bound before
     * setupToolbar uses them.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        inflateBaseLayout();
        setupToolbar();
        otpStore = OtpDatabase.getInstance(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, not only on creation, so the lock check repeats each time the
        // activity comes back to the foreground.
        MasterPasswordStorage.checkLockState(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registrations made in onCreate. unregisterReceiver throws if the receiver was
        // never registered, so this relies on onCreate having completed.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(initViewReceiver);
        unregisterReceiver(systemEventReceiver);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Keeps the menu and the action_about item, which acts as the view-mode toggle, so
        // updateViewModeIcon can change its icon later.
        this.menu = menu;
        // 查找需要控制的 MenuItem
        viewModeItem = this.menu.findItem(R.id.action_about);
        updateViewModeIcon();
        return true;
    }

    /**
     * Rereads the stored column count instead of trusting viewMode, so the icon follows a change
     * made elsewhere. Values other than 4 and 1 leave the icon unchanged. Needs
     * onCreateOptionsMenu to have run first, since viewModeItem is only set there.
     */
    private void updateViewModeIcon(){
        viewMode = SettingsStore.getListColumn(MelteRaApplication.getAppContext());
        if (viewMode == defaultViewMode) {
            viewModeItem.setIcon(R.drawable.icon_list);
        } else if (viewMode == 1) {
            viewModeItem.setIcon(R.drawable.icon_grid);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_add_app:
                Logger2.log(TAG, "IDPMainActivity.menuMode=" + IDPMainActivity.menuMode);
                // The add-app scan depends on IDPMainActivity.menuMode. Mode 1 scans with type 3
                // and the MFA prompt, and mode 2 scans with type 4. Any other mode still consumes
                // the click but starts no scan.
                if (IDPMainActivity.menuMode == 1) {
                    startCapture(getString(R.string.add_app), resources.getString(R.string.otp_zxing_msg_add_mfa_app_status), 3);
                } else if (IDPMainActivity.menuMode == 2) {
                    startCapture(getString(R.string.add_app), resources.getString(R.string.otp_zxing_msg_add_app_status), 4);
                }
                return true;
            case R.id.action_qr_code:
                // The QR code item and the scan item open the same capture, with type 1 and the
                // login prompt.
                startCapture(getString(R.string.scan_login), resources.getString(R.string.idp_zxing_msg_default_login), 1);
                return true;
            case R.id.action_scan:
                startCapture(getString(R.string.scan_login), resources.getString(R.string.idp_zxing_msg_default_login), 1);
                return true;
            case R.id.action_about:
                // Posts a CountHolder of 9 to subscribers and then refreshes the icon. The icon
                // reflects whatever column count is stored at the moment updateViewModeIcon reads
                // it.
                CountHolder countHolder = new CountHolder(9);
                EventBus.getDefault().post(countHolder);
                updateViewModeIcon();
                return true;
            case R.id.action_search:
                Intent intent = new Intent(BaseDrawerActivity.this, SearchActivityNewActivity.class);
                this.startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Re-parents the subclass layout. It takes the first child of the android content view and
     * removes it first, because a view that still has a parent cannot be added elsewhere. It then
     * puts that child into the base_content frame of the drawer layout and adds the drawer layout
     * in its place. This assumes the first child is the layout just set.
     */
    private void inflateBaseLayout() {
        View v = View.inflate(this, R.layout.activity_base_drawer, null);
        bindViews(v);
        FrameLayout frameLayout = (FrameLayout) v.findViewById(R.id.base_content);
        ViewGroup parent = (ViewGroup) findViewById(android.R.id.content);
        View child = parent.getChildAt(0);
        parent.removeView(child);
        frameLayout.addView(child);
        parent.addView(v);
    }

    private void bindViews(View v) {
        toolbar = (Toolbar) v.findViewById(R.id.base_toolbar);
        noticeIcon = (ImageView) v.findViewById(R.id.img_notice_toolbar_left);
        noticeIcon.setOnClickListener(this);
        drawerLayout = (DrawerLayout) v.findViewById(R.id.base_dl);
        // navHeader is inflated on its own, with a height equal to the action bar height, and the
        // header holder binds from it rather than from v. This method does not attach it to v.
        navHeader = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.navigation_header, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DeviceIdUtils.getActionBarHeight(this));
        navHeader.setLayoutParams(layoutParams);
        headerViewHolder = new DrawerHeaderViewHolder(navHeader);
        headerTitle = (TextView) v.findViewById(R.id.tv_header_main);
    }

    /**
     * For one fixed user id the title is always the demo company string. Otherwise the first array
     * element is shown, and a null array falls back to that same string. A non-null array must
     * have at least one element.
     */
    protected void setCompanyName(String strings[]) {
        IDPUser user = IDPUser.getIDPUser(MelteRaApplication.getAppContext());
        if ("683777773951403015".equals(user.userId)) {
            headerTitle.setText(R.string.jzyt_demo_company);
        } else {
            if (strings == null) {
                strings = new String[]{getString(R.string.jzyt_demo_company)};
            }
            headerTitle.setText(strings[0]);
        }
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        // Locking the drawer closed stops it from being swiped open. The header is then filled for
        // the current login state.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        checkUnlockRequired();
    }

    /**
     * Refreshes the header whenever the base class reports a username change.
     */
    @Override
    protected void onUsernameChanged() {
        super.onUsernameChanged();
        checkUnlockRequired();
    }



    /**
     * Shows either the logged-in row with the user's full name or the logged-out row. It then
     * loads the stored logo URL into the profile image at 150 by 150, using the logo drawable as
     * placeholder and error image. It runs on setup, on the init_drawer broadcast and on username
     * change, so the button listeners are set again each time.
     */
    public void checkUnlockRequired() {
        if (IDPUser.isLogin(getApplicationContext())) {
            headerViewHolder.tvPhone.setText(IDPUser.getIDPUser(getApplicationContext()).fullName);
            headerViewHolder.llHasLogin.setVisibility(View.VISIBLE);
            headerViewHolder.llNotLogin.setVisibility(View.GONE);
        } else {
            headerViewHolder.llNotLogin.setVisibility(View.VISIBLE);
            headerViewHolder.llHasLogin.setVisibility(View.GONE);
        }

        Picasso.with(this).load(AppPrefs.getUser(MelteRaApplication.getAppContext()).logoUrl)
                .resize(150, 150)
                .placeholder(R.drawable.logo)
                .error(R.drawable.logo)
                .into(headerViewHolder.ivProfile);
        headerViewHolder.btnLogin.setOnClickListener(this);
        headerViewHolder.btnShare.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The scan duration is logged before any check, so it is logged even for cancelled or
        // empty results.
        long scanEndTime = System.currentTimeMillis();
        Logger2.log(TAG, "scanTime=" + (scanEndTime - scanStartTime));
        // Null data or a result other than OK is ignored. Only request code 273, used by
        // startCapture, is handled.
        if (data == null) return;
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 273:
                    String contents = data.getStringExtra("RESULT_SCAN");
                    // The scanned content may carry an OTP secret, so it is not logged
                    Logger2.log(TAG, TAG + " contents received");
                    // Empty scans are dropped without any message.
                    if (TextUtils.isEmpty(contents)) return;
                    // Text containing this server path is treated as a URL. fetchScanContent
                    // downloads it and feeds the body back into handleScanResult.
                    if(contents.contains("api/public/view/otp/qr_code_data")){
                        fetchScanContent(contents);
                        return;
                    }
                    handleScanResult(contents);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Classifies the text by plain substring tests in a fixed order, and the first match wins. For
     * example, text containing authKey, info and details goes to handleAuthInfo, never to
     * handleAddAppQr. Any exception a handler lets through shows the generic QR error toast and is
     * reported.
     */
    private void handleScanResult(String contents){
        try {
            if (contents.contains("type") && contents.contains("wifiApplicationUuid") && contents.contains("code")) {
                openWifiLogin(contents);
            } else if (contents.contains("authKey") && contents.contains("info")) {
                handleAuthInfo(contents);
            } else if (contents.contains("verifyCode") && !contents.contains("result")) {
                handleVerifyCode(contents);
            } else if (contents.contains("authKey") && contents.contains("details")) {
                handleAddAppQr(contents);
                // Counts 13 and 14 are posted after the handler returns, whether or not it
                // succeeded, because both handlers deal with their own errors internally.
                CountHolder countHolder = new CountHolder(13);
                EventBus.getDefault().post(countHolder);
            } else if (contents.contains("otpauth:")) {
                handleOtpUri(contents);
                CountHolder countHolder = new CountHolder(14);
                EventBus.getDefault().post(countHolder);
            } else {
                ToastUtil2.showToastRes(this, R.string.qr_error);
            }
        }catch (Exception e) {
            ToastUtil2.showToastRes(this, R.string.qr_error);
            ErrorReporter.report(e);
        }
    }

    private void openWifiLogin(String contents) {
        // The whole scan is parsed as JSON into the bean. A null result shows the error toast;
        // otherwise the bean goes to ScanWiFiLoginActivity as an extra.
        ScanWifiLoginBean scanWifiLoginBean = GsonUtils.fromJson(contents, ScanWifiLoginBean.class);
        if (scanWifiLoginBean == null) {
            ToastUtil2.showToastRes(this, R.string.qr_error);
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, ScanWiFiLoginActivity.class);
        intent.putExtra("scanWifiLoginBean", scanWifiLoginBean);
        startActivity(intent);
    }

    private void handleOtpUri(String contents) {
        Uri otpAuthURI = UriUtils.parse(contents);
        // The scheme is lowercased before the check, so "OTPAUTH" passes. A URI with no scheme
        // throws here, and handleScanResult turns that into the QR error toast.
        String scheme = otpAuthURI.getScheme().toLowerCase();
        String path = otpAuthURI.getPath(); // For example "/demo:demo"

        String authority = otpAuthURI.getAuthority();

        if (!"otpauth".equals(scheme)) {
            ToastUtil2.showToast(MelteRaApplication.getAppContext(), getString(R.string.qr_error));
            return;
        }

        // The duplicate check uses the full scanned text. A repeat posts CountHolder 1 and a toast
        // instead of uploading again.
        boolean hasQrCode = otpStore.hasQrCode(contents);
        if (hasQrCode) {
            CountHolder countHolder1 = new CountHolder(1);
            EventBus.getDefault().post(countHolder1);
            ToastUtil2.showToast(MelteRaApplication.getAppContext(), getString(R.string.qr_code_exist));
            return;
        }
        String issuer = otpAuthURI.getQueryParameter("issuer");

        // An empty issuer parameter becomes null. The query issuer survives only when the account
        // name has no colon; otherwise the path replaces it.
        if (TextUtils.isEmpty(issuer)) {
            issuer = null;
        }

        String account = "";
        try {
            // extractPath returns null for a missing, slash-less or blank path, which leads to the
            // error toast below. An exception here leaves account as "".
            account = extractPath(path);
        } catch (Exception e) {
        }

        // A path that carries "secret=" is treated as having no account name.
        if(account!=null && account.contains("secret=")){
            account = "";
        }

        if (account == null || account.contains(":")) {
            if (account == null) {
                ToastUtil2.showToast(MelteRaApplication.getAppContext(), getString(R.string.qr_error));
                return;
            }
            try {
                String temp = account;
                // Worked splits: "a:b" gives issuer "a" and account "b". "a:b:c" gives issuer
                // "a:b" and account "c". ":alice" gives issuer "" and account "alice". "bob:"
                // splits to ["bob"] because trailing empty parts are dropped, giving issuer "bob"
                // and account "".
                String[] accountSplit = account.split(":");
                if (accountSplit.length > 2) {
                    issuer = accountSplit[0];
                    for (int i = 1; i < accountSplit.length - 1; i++) {
                        issuer = issuer + ":" + accountSplit[i];
                    }
                    account = accountSplit[accountSplit.length - 1];
                } else if (accountSplit.length == 2 && temp.substring(0, 1).equals(":")) {
                    issuer = "";
                    account = accountSplit[1];
                } else if (accountSplit.length == 2) {
                    issuer = accountSplit[0];
                    account = accountSplit[1];
                } else if (accountSplit.length == 1 && temp.substring(0, 1).equals(":")) {
                    account = temp.replace(":", "");
                    issuer = "";
                } else {
                    issuer = temp.replace(":", "");
                    account = "";
                }
            } catch (Exception e) {
                if (account.equals("")) {
                    issuer = "";
                    account = "";
                } else {
                    account = null;
                }
            }
        }
        // The secret is taken by UriUtils from both the parsed URI and the raw text. A missing
        // secret stops before any upload.
        String secret = UriUtils.extractSecret(otpAuthURI, contents);
        if (TextUtils.isEmpty(secret)) {
            ToastUtil2.showToast(MelteRaApplication.getAppContext(), getString(R.string.qr_error));
            return;
        }

        // At this point account may be "" and issuer may be null; both are sent as they are.
        submitNetworkOtp(account, issuer, secret, contents);
    }

    /**
     * Builds an OkHttp client, adding HeaderInterceptor's interceptor only on a certified device.
     * It posts account, issuer, secret and the raw scan as JSON, with the stored access token as a
     * bearer header.
     */
    private void submitNetworkOtp(final String account, final String issuer, final String secret, final String contents){
        String url = ApiConfig.getOtpNetworkAppAddUrl();
        OkHttpClient httpClient = null;
        if (DeviceIdUtils.isCertified(this)) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            HeaderInterceptor interceptor = new HeaderInterceptor();
            builder.addInterceptor(interceptor.create(this));
            httpClient = builder.build();
        } else {
            httpClient = new OkHttpClient();
        }
        AddNetWorkOtp addNetWorkOtp = new AddNetWorkOtp(account, issuer, secret, contents);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(addNetWorkOtp));
        AccessTokenDto accessTokenDto = AccessTokenDto.getAccessTokenDto(MelteRaApplication.getAppContext());
        String accessToken = accessTokenDto.accessToken;
        Request httpRequest = new Request.Builder().url(url).header("Authorization", "bearer " + accessToken).post(requestBody).build();
        // enqueue runs the call asynchronously, and the callbacks arrive on a background thread,
        // so all UI work below goes through runOnUiThread.
        httpClient.newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call httpCall, IOException e) {
                // A network failure re-initialises the VPN for the user and shows a network error
                // toast.
                Logger2.log(TAG, "error-->" + e.getMessage());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VpnProxyUtils.initVpnForUser();
                        ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.net_word_error_info);
                    }
                });
            }

            @Override
            public void onResponse(Call httpCall, Response response) throws IOException {
                // The body is read once, before the status check, because an OkHttp response body
                // can only be consumed once.
                final String result = response.body().string();
                Logger2.log(TAG, "result-->" + result);
                // Trace of the retry limit: the first 401 raises the counter to 1, and after the
                // refresh the upload is resubmitted. A second 401 raises it to 2, so the refresh
                // only resets it to 0 without retrying.
                if (response.code() == 401) {
                    retryCount[0]++;
                    TokenRefresher.getInstance().refreshAccessToken(MelteRaApplication.getAppContext(), new TokenRefresher.TokenRefreshCallback() {
                        @Override
                        public void onRefreshed() {
                            if (retryCount[0] < 2) {
                                submitNetworkOtp(account, issuer, secret, contents);
                            } else {
                                retryCount[0] = 0;
                            }
                        }
                    });
                } else if (response.code() == 200) {
                    retryCount[0] = 0;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Gson gson = new Gson();
                            AddNetwordOtpRespone baseResponse = gson.fromJson(result, AddNetwordOtpRespone.class);
                            int errorNumber = baseResponse.errorNumber;
                            // errorNumber 0 stores the returned OTP and posts CountHolder 1. Each
                            // listed server code maps to its own toast, and any other value is
                            // only logged.
                            switch (errorNumber) {
                                case 0:
                                    otpStore.insertNetworkOtp(baseResponse);
                                    CountHolder countHolder = new CountHolder(1);
                                    EventBus.getDefault().post(countHolder);
                                    break;
                                case 456:
                                    ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.not_find_user_info);
                                    break;
                                case 457:
                                    ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.idp_username_had_bind_other_device);
                                    break;
                                case 458:
                                    ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.idp_username_is_null);
                                    break;
                                case 459:
                                    ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.device_type_is_null);
                                    break;
                                case 460:
                                    ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.iso_uuid_is_null);
                                    break;
                                case 451:
                                    ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.not_find_idp_app);
                                    break;
                                case 473:
                                    ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.network_secret_null);
                                    break;

                                case 476:
                                    ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.network_secret_existed);
                                    break;

                                default:
                                    Logger2.log(TAG, "baseResponse.errorNumber-->" + baseResponse.errorNumber);
                                    break;
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Example: "/ demo:demo " gives "demo:demo". A result of null means there was no path, no
     * leading slash, or nothing left after trimming.
     */
    private String extractPath(String path) {

        if (path == null || !path.startsWith("/")) {
            // Path should start with "/", otherwise, it is malformed
            return null;
        }

        // Strip the leading "/" off of the path to obtain the accountName
        String result = path.substring(1);

        // Trims any extraneous whitespace
        result = result.trim();
        if (result.length() == 0) {
            return null;
        }

        return result;
    }




    /**
     * Decrypts the details field through AesUtils, using authKey as the key. The plaintext goes to
     * QRCodeHandler tagged "add_idp_app", together with the raw scan. Any failure, such as a
     * missing field or a decrypt error, shows the QR error toast and is reported.
     */
    private void handleAddAppQr(String contents) {
        try {
            JSONObject object = new JSONObject(contents);
            String authKey = object.getString("authKey");
            String detailsOld = object.getString("details");

            String details = AesUtils.decrypt(detailsOld, authKey);
            new QRCodeHandler().handleQrCodeWithToken(this, details, "add_idp_app", contents);
        } catch (Exception e) {
            ToastUtil2.showToast(MelteRaApplication.getAppContext(), getString(R.string.qr_error));
            ErrorReporter.report(e);
        }
    }

    /**
     * Only JSON errors are caught here; other exceptions propagate to handleScanResult's catch.
     */
    private void handleVerifyCode(String contents) {
        try {
            JSONObject object = new JSONObject(contents);
            String verifyCode = object.getString("verifyCode");
            new QRCodeHandler().handleQrCode(this, verifyCode, "2factor_login");
        } catch (JSONException e) {
            ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.two_authentication_failed);
            ErrorReporter.report(e);
        }
    }

    private void handleAuthInfo(String contents) {
        try {
            JSONObject object = new JSONObject(contents);
            String authKey = object.getString("authKey");
            String finalKey = authKey;
            // An authKey of exactly eight characters is first passed through JzytJin; keys of any
            // other length are used as they are.
            if (authKey.length() == 8) {
                JzytJin jzytJin = new JzytJin();
                finalKey = jzytJin.getValueData(authKey);
            }
            String infoOld = object.getString("info");
            String info = AesUtils.decrypt(infoOld, finalKey);
            // The decrypted info is routed by substring. With type and url, it becomes
            // "code&type&url" for QRCodeHandler; for example, code "ab", type "1" and url "u" give
            // "ab&1&u". With type but no url, it is parsed as a ScanLoginBean and confirmed with
            // the server. Without type, its oneTimeLoginCode field is passed on.
            if (info.contains("type")) {
                if (info.contains("url")) {
                    JSONObject infoObject = new JSONObject(info);
                    String code = infoObject.getString("code");
                    String type = infoObject.getString("type");
                    String url = infoObject.getString("url");
                    String value = code + "&" + type + "&" + url;
                    new QRCodeHandler().handleQrCode(this, value, "oneTimeLoginType");
                } else {
                    Gson gson = new Gson();
                    ScanLoginBean scanLoginBean = gson.fromJson(info, ScanLoginBean.class);
                    submitScanLogin(scanLoginBean);
                }
            } else {
                JSONObject infoObject = new JSONObject(info);
                OneTimeLoginCode oneTimeLoginCode = new OneTimeLoginCode();
                oneTimeLoginCode.oneTimeLoginCode = infoObject.getString("oneTimeLoginCode");
                new QRCodeHandler().handleQrCode(this, oneTimeLoginCode.oneTimeLoginCode, "oneTimeLoginType");
            }
        } catch (JSONException e) {
            // No dialog is created while the activity is finishing or one is already showing, and
            // in those two cases the error is not reported either. Both dialog buttons only
            // dismiss it.
            if (isFinishing()) return;
            if (errorDialog != null && errorDialog.isShowing()) return;
            errorDialog = new SecurityGoOnDialog(this, this.getString(R.string.error), this.getString(R.string.qr_is_error), this.getString(R.string.cancel), this.getString(R.string.confirm), new DialogManager.HintCallback() {
                @Override
                public void onConfirm() {
                    if (errorDialog != null) {
                        errorDialog.dismiss();
                    }
                }

                @Override
                public void onCancel() {
                    if (errorDialog != null) {
                        errorDialog.dismiss();
                    }
                }
            });
            ErrorReporter.report(e);
        }
    }

    /**
     * Uses the same client setup, bearer header and 401 retry as submitNetworkOtp, including the
     * shared counter. The push registration id fills two PostScanBean arguments, next to the
     * scan's code, state and the platform "ANDROID".
     */
    private void submitScanLogin(final ScanLoginBean scanLoginBean) {
        String url = ApiConfig.getQrScanConfirmUrl();
        OkHttpClient httpClient = null;
        if (DeviceIdUtils.isCertified(this)) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            HeaderInterceptor interceptor = new HeaderInterceptor();
            builder.addInterceptor(interceptor.create(this));
            httpClient = builder.build();
        } else {
            httpClient = new OkHttpClient();
        }
        PostScanBean postScanBean = new PostScanBean(scanLoginBean.getCode(), scanLoginBean.getState(), DeviceInfoUtils.getPushRegistrationId(), DeviceInfoUtils.getPushRegistrationId(), "ANDROID");
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(postScanBean));
        AccessTokenDto accessTokenDto = AccessTokenDto.getAccessTokenDto(MelteRaApplication.getAppContext());
        String accessToken = accessTokenDto.accessToken;
        Request httpRequest = new Request.Builder().url(url).header("Authorization", "bearer " + accessToken).post(requestBody).build();
        httpClient.newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call httpCall, IOException e) {
                Logger2.log(TAG, "error-->" + e.getMessage());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VpnProxyUtils.initVpnForUser();
                        ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.net_word_error_info);
                    }
                });
            }

            @Override
            public void onResponse(Call httpCall, Response response) throws IOException {
                final String result = response.body().string();
                Logger2.log(TAG, "result-->" + result);
                if (response.code() == 401) {
                    retryCount[0]++;
                    TokenRefresher.getInstance().refreshAccessToken(MelteRaApplication.getAppContext(), new TokenRefresher.TokenRefreshCallback() {
                        @Override
                        public void onRefreshed() {
                            if (retryCount[0] < 2) {
                                submitScanLogin(scanLoginBean);
                            } else {
                                retryCount[0] = 0;
                            }
                        }
                    });
                } else if (response.code() == 200) {
                    retryCount[0] = 0;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Gson gson = new Gson();
                            BaseResponse baseResponse = gson.fromJson(result, BaseResponse.class);
                            // errorNumber 0 opens ScanLoginActivity with the scan's code, state
                            // and name. Any other value shows a long toast asking for a refreshed
                            // QR code.
                            if (baseResponse.errorNumber == 0) {
                                Intent intent = new Intent();
                                intent.setClass(BaseDrawerActivity.this, ScanLoginActivity.class);
                                intent.putExtra("code", scanLoginBean.getCode());
                                intent.putExtra("state", scanLoginBean.getState());
                                intent.putExtra("webname", scanLoginBean.getName());
                                startActivity(intent);
                            } else {
                                ToastUtil2.showLongToast(BaseDrawerActivity.this, getString(R.string.refresh_qrcode));
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The view's screen position is taken before branching because the login screen is
        // launched at that location.
        final int location[] = DeviceIdUtils.getLocationOnScreen(view);
        int viewId = view.getId();
        switch (viewId) {
            case R.id.me_btn_login:
                // The drawer is closed first, and the login screen launches 250 ms later on a new
                // main-thread Handler.
                drawerLayout.closeDrawers();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AccountActivity.launchLoginAt(BaseDrawerActivity.this, location);
                    }
                }, 250);
                break;
            case R.id.me_btn_share:
                handlePushNotification();
                break;
            case R.id.img_notice_toolbar_left:
                Intent intent = new Intent(this, NoticeListActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 启动扫码页面
     */
    private void startCapture(String title, String msg, int type) {
        // Scanning needs a logged-in user; otherwise a snackbar asks the user to log in and
        // nothing is launched. The result returns to onActivityResult under request code 273.
        if (IDPUser.isLogin(MelteRaApplication.getAppContext())) {
            scanStartTime = System.currentTimeMillis();
            Intent intent = new Intent(BaseDrawerActivity.this, CaptureActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("scan_type", type);
            startActivityForResult(intent, 273);
        } else {
            SnackbarUtils.showMessage(getWindow().getDecorView(), R.string.login_before_option);
        }
    }

    /**
     * Opens the system chooser for a plain-text share of the app's share string.
     */
    public void handlePushNotification() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.string_share_content));
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getString(R.string.string_share)));
    }

    @Override
    protected void onListColumnChanged() {
        super.onListColumnChanged();
        Logger2.log("BaseDrawerActivity","点中2。。");
    }


    /**
     * With the default thread mode this runs on the posting thread, so posts of 6 or 7 must come
     * from the main thread. Other counts are ignored here, including 1, 9, 13 and 14, which this
     * class posts itself.
     */
    @Subscribe
    public void onEvent(CountHolder countHolder) {
        int count = countHolder.getCount();
        switch (count) {
            case 6:
                //显示有新消息的图标
                noticeIcon.setImageResource(R.drawable.icon_menu_notice_have1);
                break;
            case 7:
                //显示无新消息的图标
                noticeIcon.setImageResource(R.drawable.icon_menu_notice1);
                break;
        }


    }

    public void showNoticeIcon() {
        // The null check covers calls made before setContentView has bound the toolbar views.
        if (noticeIcon != null) {
            noticeIcon.setVisibility(View.VISIBLE);
        }
    }

    public void hideNoticeIcon() {
        if (noticeIcon != null) {
            noticeIcon.setVisibility(View.GONE);
        }
    }

    static class DrawerHeaderViewHolder {
        @Bind(R.id.me_ll_root)
        LinearLayout llRoot;
        @Bind(R.id.setting_ll_login)
        LinearLayout llLogin;
        @Bind(R.id.setting_ll_has_login)
        LinearLayout llHasLogin;
        @Bind(R.id.setting_ll_not_login)
        LinearLayout llNotLogin;
        @Bind(R.id.setting_iv_profile)
        ImageView ivProfile;
        @Bind(R.id.me_btn_login)
        Button btnLogin;
        @Bind(R.id.me_btn_share)
        Button btnShare;
        @Bind(R.id.me_tv_phone)
        TextView tvPhone;

        View rootView;

        public DrawerHeaderViewHolder(View view) {
            rootView = view;
            ButterKnife.bind(this, view);
        }
    }


    /**
     * Downloads the scanned URL with a plain GET, using the same optional interceptor but no
     * bearer token. On a 200 reply the body goes back into handleScanResult on the UI thread.
     * Non-200 replies are closed and dropped without a message, and a network failure shows a
     * fixed failure toast.
     */
    protected void fetchScanContent(String httpcontents){
        String url=httpcontents;
        OkHttpClient httpClient = null;
        if (DeviceIdUtils.isCertified(this)) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            HeaderInterceptor interceptor = new HeaderInterceptor();
            builder.addInterceptor(interceptor.create(this));
            httpClient = builder.build();
        } else {
            httpClient = new OkHttpClient();
        }

        Request httpRequest = new Request.Builder()
                .url(url)
                .build();
        httpClient.newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call httpCall, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil2.showToast(BaseDrawerActivity.this, "解析失败");
                    }
                });
            }

            @Override
            public void onResponse(Call httpCall, Response response) throws IOException {
                if (response.code() == 200) {
                    final String result = response.body().string();
                    if(result!=null){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handleScanResult(result);
                            }
                        });
                    }
                } else {
                    response.close();
                }
            }
        });

    }


}
