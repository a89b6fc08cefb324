/*
 * Security-center screen that lists the current user's unlock methods and manages password-free
 * login. buildLoginTypes rebuilds the list from the user's stored lock type, and
 * handlePushNotification refreshes it on resume, restart, adapter clicks and EventBus events,
 * while syncCheckBoxState mirrors the stored login type onto the checkbox. Checking the box either
 * switches the stored login type to 1 or, when the user has no login record, asks for a password
 * and posts it to bind_pki_device, whose encrypted reply is unpacked into a certificate saved by
 * UserLoginAndLockManager. A separate row starts live-body capture and hands the photo to
 * OCRActivity.
 */
package com.meltera.enterprisetwo.activity.set;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.meltera.certificateloginlibrary.callback.LiveBodyCallback;
import com.meltera.certificateloginlibrary.certificatelogin.CertificateLogin;
import com.meltera.certificateloginlibrary.utils.ImageUtils;
import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.base.BaseActivity;
import com.meltera.enterprisetwo.activity.face.OCRActivity;
import com.meltera.enterprisetwo.activity.forgetpassword.VerifyAccountActivity;
import com.meltera.enterprisetwo.activity.service.EnterpriseSettingInfoLoader;
import com.meltera.enterprisetwo.adapter.SecurityCenterAdapter;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.db.UserLoginAndLockManager;
import com.meltera.enterprisetwo.domain.AccountAndPTwelve;
import com.meltera.enterprisetwo.domain.IDPUser;
import com.meltera.enterprisetwo.domain.P12Bean;
import com.meltera.enterprisetwo.fingerprintutils.ETASFingerprint;
import com.meltera.enterprisetwo.net.response.EnterpriseSettingInfoResponse;
import com.meltera.enterprisetwo.net.response.PResponse;
import com.meltera.enterprisetwo.utils.JzytJin;
import com.meltera.enterprisetwo.view.MyNormalActionBar;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.AesCipher2;
import unnamed.AesUtils;
import unnamed.AppPrefs;
import unnamed.AppPreferences;
import unnamed.CallHolder;
import unnamed.DeviceIdUtils;
import unnamed.CountHolder;
import unnamed.CryptoUtil;
import unnamed.DeviceInfoUtils;
import unnamed.DialogManager;
import unnamed.ErrorReporter;
import unnamed.FaceSecurityMethod;
import unnamed.FingerprintSecurityMethod;
import unnamed.GestureSecurityMethod;
import unnamed.GsonUtils;
import unnamed.HeaderInterceptor;
import unnamed.HttpUrlPrefs;
import unnamed.IdHolder;
import unnamed.Logger2;
import unnamed.NoneSecurityMethod;
import unnamed.SecurityMethod;
import unnamed.ToastUtil2;
import unnamed.VoicePrintSecurityMethod;
import unnamed.VpnProxyUtils;
import unnamed.WiFiSecurityMethod;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives item clicks from SecurityCenterAdapter through onLoginTypeClick; onCreate passes this
 * activity to the adapter as its listener.
 */
public class SecurityCenterActivity extends BaseActivity implements SecurityCenterAdapter.LoginTypeClickListener {

    private final static String TAG = "SecurityCenterActivity";
    @Bind(R.id.my_top_bar)
    MyNormalActionBar mTopBar;
    @Bind(R.id.scl_login_type)
    ScrollView sclLoginType;
    @Bind(R.id.recycler_login_type)
    RecyclerView mRecyclerLoginType;
    @Bind(R.id.chk_needless_psw_login)
    CheckBox mCheckBox;
    @Bind(R.id.certify_type)
    TextView certifyType;
    @Bind(R.id.rl_certifytype)
    RelativeLayout rlCertifytype;
    @Bind(R.id.rl_auth_real_name)
    RelativeLayout rlAuthRealName;
    @Bind(R.id.tv_auth_real_name)
    TextView tvAuthRealName;
    public static String needlessLoginTypeKey = "needless_login_type";
    public static String needlessLoginCheckboxKey = "needless_login_checkbox";
    private static final int[] zeroLockType = { 0 };
    private SecurityCenterAdapter adapter;
    private LinearLayoutManager layoutManager;
    private UserLoginAndLockManager loginLockManager = null;
    /**
     * Single list instance shared with the adapter. buildLoginTypes clears and refills it in
     * place, so notifyDataSetChanged shows the new items; assigning a new list here would leave
     * the adapter holding the old one.
     */
    private List<SecurityMethod> loginTypeItems = new ArrayList<>();
    private Resources resources;
    private ETASFingerprint fingerprint;
    private EventBus eventBus;
    private TelephonyManager telephonyManager;
    /**
     * Set by the checkbox handler just before showVerifyDialog and read later by bindPkiDevice
     * into the request body, so it holds the SIM subscriber id from the last check attempt.
     */
    private String subscriberId;
    private AlertDialog dialog;
    /**
     * Kept so that showVerifyDialog can skip opening a second dialog while one is showing, the
     * submit and forget-password callbacks can dismiss it, and onDestroy can dismiss it if it is
     * still showing.
     */
    private AlertDialog passwordDialog;
    private CallHolder callHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_center);
        ButterKnife.bind(this);
        initTopBar();

        loginLockManager = new UserLoginAndLockManager(this);
        // Stored lock type. buildLoginTypes maps 1 to gesture, 2 to fingerprint, 3 to face, 4 to
        // voiceprint and 6 to WiFi; any other value leaves every method unopened.
        int lockType = loginLockManager.getLockInfo(IDPUser.getIDPUser(this).userId).getLockType();

        layoutManager = new LinearLayoutManager(this);
        mRecyclerLoginType.setLayoutManager(layoutManager);
        resources = getResources();

        eventBus = EventBus.getDefault();
        // EventBus throws if the same subscriber registers twice, so registration is guarded;
        // onDestroy unregisters.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        //滑动效果
        sclLoginType.smoothScrollTo(0, 20);

        // The list and the checkbox state are set before the adapter exists and before the
        // listener below is attached, so this first setChecked does not run the checked-change
        // logic.
        buildLoginTypes(lockType);
        syncCheckBoxState();
        adapter = new SecurityCenterAdapter(SecurityCenterActivity.this, loginTypeItems, this);
        mRecyclerLoginType.setAdapter(adapter);

        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Logger2.log(TAG, "isChecked" + isChecked);

                // For this fixed user id the box is forced off with a toast, and the handler
                // returns without syncing. setChecked(false) on a checked box re-enters this
                // listener once with isChecked false, which meets this same check and returns.
                if ("683777773951403015".equals(IDPUser.getIDPUser(SecurityCenterActivity.this).userId)) {
                    mCheckBox.setChecked(false);
                    ToastUtil2.showToastRes(SecurityCenterActivity.this, R.string.demo_no_cert);
                    return;
                }

                // Each setChecked(false) reset in the checked branch below re-enters this listener
                // with isChecked false, so the else branch stores login type 0 and syncs before
                // the outer call finishes.
                if (isChecked) {
                    // A user with a login record only needs the stored type switched to 1.
                    // Otherwise a certificate must first be bound, which needs phone permission, a
                    // SIM subscriber id, a bind token and a server URL, checked in that order.
                    if (loginLockManager.hasLoginRecord(IDPUser.getIDPUser(SecurityCenterActivity.this).userId)) {
                        loginLockManager.setLoginType(IDPUser.getIDPUser(SecurityCenterActivity.this).userId, "1");
                    } else {
                        try {
                            // getSubscriberId throws SecurityException without the phone-state
                            // permission; any exception here unchecks the box and shows a
                            // permission toast.
                            subscriberId = telephonyManager.getSubscriberId();
                        } catch (Exception e) {
                            mCheckBox.setChecked(false);
                            ToastUtil2.showLongToastRes(SecurityCenterActivity.this, R.string.phone_no_permissions);
                            return;
                        }
                        if (TextUtils.isEmpty(subscriberId)) {
                            mCheckBox.setChecked(false);
                            ToastUtil2.showLongToastRes(SecurityCenterActivity.this, R.string.no_simid);
                            return;
                        } else {
                            final String bindToken = AppPrefs.getBindToken(MelteRaApplication.getAppContext());
                            if (TextUtils.isEmpty(bindToken)) {
                                // 判断用户是否绑定
                                mCheckBox.setChecked(false);
                                ToastUtil2.showLongToastRes(SecurityCenterActivity.this, R.string.device_is_bind1);
                                return;
                            } else if (TextUtils.isEmpty(HttpUrlPrefs.getHttpUrl(MelteRaApplication.getAppContext()))) {
                                mCheckBox.setChecked(false);
                                ToastUtil2.showLongToastRes(SecurityCenterActivity.this, R.string.plean_scan_bind_company);
                                return;
                            } else {
                                // The dialog does not block, so execution falls through to
                                // syncCheckBoxState. Unless the stored login type is already 1,
                                // that unchecks the box; the box is checked again only when the
                                // download in bindPkiDevice succeeds.
                                showVerifyDialog(bindToken);
                            }
                        }
                    }
                } else {
                    loginLockManager.setLoginType(IDPUser.getIDPUser(SecurityCenterActivity.this).userId, "0");
                }

                // Re-reads the stored login type, so the box ends up matching storage on every
                // path that reaches here.
                syncCheckBoxState();
            }
        });
        checkUnlockRequired();
        // 真实身份认证
        rlAuthRealName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IDPUser idpUser = IDPUser.getIDPUser(SecurityCenterActivity.this);
                if (idpUser != null && idpUser.realNameFlag) {
                    ToastUtil2.showLongToastRes(SecurityCenterActivity.this, R.string.real_name_already);
                } else {
                    // On success the captured image file is decoded to a bitmap, converted to
                    // Base64 and passed to OCRActivity as the image extra. File or decoding errors
                    // are reported and logged with no message to the user, and onFail only logs
                    // the error code.
                    CertificateLogin.getInstance(SecurityCenterActivity.this).liveBody("renlian", "renlian1", new LiveBodyCallback() {
                        @Override
                        public void onSuccess(String path) {
                            Log.d(TAG, "onSuccess: " + path);
                            try {
                                FileInputStream in = new FileInputStream(path);
                                Bitmap bitmap = BitmapFactory.decodeStream(in);
                                in.close();
                                String originalphoto = ImageUtils.createImgToBase64(bitmap);
                                Intent intent = new Intent(SecurityCenterActivity.this, OCRActivity.class);
                                intent.putExtra("image", originalphoto);
                                startActivity(intent);
                            } catch (Exception e) {
                                ErrorReporter.report(e);
                                Log.d(TAG, "Exception: " + e.getMessage());
                            }
                        }

                        @Override
                        public void onFail(int errorCode) {
                            Log.d(TAG, "onFail: " + errorCode);
                        }
                    });

                }
            }
        });

    }

    /**
     * Shows the certificate-type row only when three conditions hold: the stored flag is set, the
     * stored user's enterprise id is not fgw, and the stored certificate type is non-empty. The
     * label is that type followed by 证书. Apart from the fgw case, which hides the row, the row
     * otherwise keeps its layout visibility.
     */
    private void checkUnlockRequired() {
        boolean fromForgotPsw = AppPreferences.isShowCertifycateType(MelteRaApplication.getAppContext());
        if (fromForgotPsw) {
            if ("fgw".equals(AppPrefs.getUser(MelteRaApplication.getAppContext()).enterpriseId)) {
                rlCertifytype.setVisibility(View.GONE);
            } else {
                String certifycateType = AppPreferences.getCertifycateType(MelteRaApplication.getAppContext());
                if (!certifycateType.equals("")) {
                    rlCertifytype.setVisibility(View.VISIBLE);
                    certifyType.setText(certifycateType + "证书");
                }
            }
        }
    }

    /**
     * Rebuilds the shared list in a fixed order: fingerprint, gesture, face, voiceprint, WiFi,
     * then none. Titles come from needless_psw_login_type at indices 0, 1, 2, 3, 5 and finally 4,
     * so the array needs at least six entries. The second argument marks a method open when
     * lockType matches its code; for example, lockType 3 opens only face, and NoneSecurityMethod
     * is never open. For the fixed user id, face and voiceprint get false as the third argument;
     * WiFi gets false for every user.
     */
    private void buildLoginTypes(int lockType) {
        String[] loginType = resources.getStringArray(R.array.needless_psw_login_type);

        loginTypeItems.clear();
        loginTypeItems.add(new FingerprintSecurityMethod(loginType[0], lockType == 2, true, this));
        loginTypeItems.add(new GestureSecurityMethod(loginType[1], lockType == 1, true, this));
        if ("683777773951403015".equals(IDPUser.getIDPUser(this).userId)) {
            loginTypeItems.add(new FaceSecurityMethod(loginType[2], lockType == 3, false, this));
            loginTypeItems.add(new VoicePrintSecurityMethod(loginType[3], lockType == 4, false, this));
            loginTypeItems.add(new WiFiSecurityMethod(loginType[5], lockType == 6, false, this));
        } else {
            loginTypeItems.add(new FaceSecurityMethod(loginType[2], lockType == 3, true, this));
            loginTypeItems.add(new VoicePrintSecurityMethod(loginType[3], lockType == 4, true, this));
            loginTypeItems.add(new WiFiSecurityMethod(loginType[5], lockType == 6, false, this));

        }
        loginTypeItems.add(new NoneSecurityMethod(loginType[4], false, false, this));
    }

    /**
     * Refreshes the list and the checkbox from storage after any lock change. The checkbox
     * listener is attached by now, so syncCheckBoxState runs the checked-change logic whenever the
     * stored login type and the box differ. Needs adapter, which onCreate creates.
     */
    private void handlePushNotification() {
        int lockType = loginLockManager.getLockInfo(IDPUser.getIDPUser(this).userId).getLockType();

        buildLoginTypes(lockType);
        syncCheckBoxState();
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns without creating a dialog if the activity is finishing or a password dialog is
     * already showing. Submit passes the password and bind token to bindPkiDevice, then dismisses.
     * Forget-password dismisses and opens VerifyAccountActivity tagged with this activity's name.
     * Cancel does nothing, so the box stays as syncCheckBoxState left it.
     */
    private void showVerifyDialog(final String bindToken) {
        if (isFinishing()) {
            return;
        }
        if (passwordDialog != null && passwordDialog.isShowing()) {
            return;
        }
        passwordDialog = DialogManager.getInstance().createAuthenticateDialog(this, new DialogManager.AuthenticateCallback() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onPasswordSubmit(String password) {
                Logger2.log(TAG, "确定。。。");
                bindPkiDevice(password, bindToken);
                passwordDialog.dismiss();
            }

            @Override
            public void onForgetPassword() {
                if (passwordDialog != null) {
                    passwordDialog.dismiss();
                }
                Intent intent = new Intent(SecurityCenterActivity.this, VerifyAccountActivity.class);
                intent.putExtra("fromActivity", "SecurityCenterActivity");
                startActivity(intent);
            }
        });
    }

    /**
     * 获取p12证书
     */
    private void bindPkiDevice(String cerpsw, String _bindToken) {
        // Posts the device, user and bind details to bind_pki_device under the stored server URL
        // and, on a 200 reply, decrypts and stores the certificate. The call is enqueued, so this
        // method returns before any result arrives.
        final String bindToken = _bindToken;
        final String cerPsw = cerpsw;
        String forShort = AppPrefs.getUser(MelteRaApplication.getAppContext()).enterpriseId;
        try {
            String url = HttpUrlPrefs.getHttpUrl(MelteRaApplication.getAppContext()) + "/public/mobile/bind_pki_device";
            OkHttpClient httpClient = null;
            boolean isCertified = DeviceIdUtils.isCertified(this);
            // Header and token interceptors are added only when DeviceIdUtils.isCertified reports
            // true. Otherwise a plain client is used.
            if (isCertified) {
                OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                clientBuilder.addInterceptor(new HeaderInterceptor().create(this));
                clientBuilder.addInterceptor(new MelteRaApplication.TokenInterceptor());
                httpClient = clientBuilder.build();
            } else {
                httpClient = new OkHttpClient();
            }
            MediaType mediaType = MediaType.parse("application/json; charset=utf-8");

            // The password passes through CryptoUtil.crypt with the key from keyFromJNI before it
            // enters the body; the reply's p12 password is later run through the same call with
            // the same key.
            JzytJin jzytJin = new JzytJin();
            String pswkey = jzytJin.keyFromJNI();
            String sb = CryptoUtil.crypt(cerPsw, pswkey);
            P12Bean bean = new P12Bean(DeviceInfoUtils.getDeviceModel(),
                    DeviceInfoUtils.getDeviceId(), "ANDROID",
                    IDPUser.getIDPUser(this).username,
                    sb, subscriberId, forShort, bindToken, "");

            Logger2.log(TAG, url + "===bean->" + bean.toString());

            RequestBody body = RequestBody.create(mediaType, new Gson().toJson(bean));
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();

            Call call = httpClient.newCall(request);

            // enqueue runs these callbacks on an OkHttp worker thread, so every UI change below is
            // posted with runOnUiThread.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            VpnProxyUtils.initVpnForUser();
                            ToastUtil2.showToastRes(SecurityCenterActivity.this, R.string.net_word_error_info);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) {
                    Gson gson = new Gson();
                    int code = response.code();
                    // Only a 200 body is read, and string() closes it. Every other status closes
                    // the body here, because no other branch reads it.
                    if (code != 200) {
                        response.body().close();
                    }
                    // Status mapping: 401 means the user is already bound, 403 a wrong username or
                    // password, and 511 an unknown user. Any other non-200 code, such as 500,
                    // shows the certificate download failure toast.
                    if (code == 401) {
                        // 用户已被绑定
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil2.showLongToastRes(SecurityCenterActivity.this, R.string.user_binded);
                            }
                        });
                    } else if (code == 403) {
                        // 用户名或密码不正确
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil2.showLongToastRes(SecurityCenterActivity.this, R.string.psw_or_name_incorrect);
                            }
                        });
                    } else if (code == 511) {
                        // 找不到用户
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil2.showLongToastRes(SecurityCenterActivity.this, R.string.not_find_user);
                            }
                        });
                    } else if (code == 200) {
                        String json = null;
                        try {
                            json = response.body().string();
                        } catch (IOException e) {
                            Logger2.log(TAG,"aaae--->"+e.getMessage());
                            ErrorReporter.report(e);

                        }
                        // If reading the body failed, json stays null. When GsonUtils returns
                        // null, the result error toast is shown and processing stops.
                        PResponse pResponse = GsonUtils.fromJson(json, PResponse.class);
                        if (pResponse == null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil2.showLongToastRes(SecurityCenterActivity.this, R.string.result_error);
                                }
                            });
                            return;
                        }
                        // The reply carries an auth key and an encrypted info field. JzytJin turns
                        // the auth key into the AES key string, AesUtils decrypts info with it,
                        // and the plain text is parsed as AccountAndPTwelve; a parse exception is
                        // reported and then treated like a null result.
                        String authKey = pResponse.getAuthKey();

                        JzytJin jzytJin = new JzytJin();
                        String aesKeyStr = jzytJin.getValueData(authKey);

                        String content = AesUtils.decrypt(pResponse.getInfo(), aesKeyStr);

                        AccountAndPTwelve twelve = null;
                        try {
                            twelve = gson.fromJson(content, AccountAndPTwelve.class);
                        } catch (Exception e) {
                            ErrorReporter.report(e);
                        }
                        if (twelve == null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil2.showLongToastRes(SecurityCenterActivity.this, R.string.result_error);
                                }
                            });
                            return;
                        }
                        // The p12 password arrives Base64-encoded without line wraps. The decoded
                        // bytes become a String in the platform default charset and pass through
                        // CryptoUtil.crypt with the JNI key. That result replaces the field before
                        // the certificate is saved, and after AesCipher2.encrypt it is also stored
                        // under my_cert.
                        byte[] rawContent = Base64.decode(twelve.getP12Pwd(), Base64.NO_WRAP);

                        String deStr = CryptoUtil.crypt(new String(rawContent), new JzytJin().keyFromJNI());
                        twelve.setP12Pwd(deStr);
                        loginLockManager.saveCertificate(
                                IDPUser.getIDPUser(SecurityCenterActivity.this).userId, twelve);
                        AppPreferences.putString(SecurityCenterActivity.this,"my_cert", AesCipher2.encrypt(deStr));

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checking the box on the UI thread re-enters the checkbox
                                // listener with isChecked true.
                                mCheckBox.setChecked(true);
                            }
                        });
                        // Stores login type 1, then clears the bind token, so a later bind attempt
                        // stops at the empty-token check in the checkbox handler. It also sets the
                        // certificate_of_failure flag and records this user id as the bound
                        // username.
                        loginLockManager.setLoginType(IDPUser.getIDPUser(SecurityCenterActivity.this).userId, "1");

                        AppPrefs.setBindToken(MelteRaApplication.getAppContext(), "");
                        AppPreferences.putBoolean(SecurityCenterActivity.this,"certificate_of_failure", true);
                        IDPUser.storeBindUsername(SecurityCenterActivity.this, IDPUser.getIDPUser(SecurityCenterActivity.this).userId);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil2.showLongToastRes(SecurityCenterActivity.this, R.string.toast_cert_down_failed);
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while building the request land here and show the download failure
            // toast; for example, Request.Builder.url rejects a malformed stored URL with
            // IllegalArgumentException.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil2.showLongToastRes(SecurityCenterActivity.this, R.string.toast_cert_down_failed);
                }
            });
        }
    }

    private void syncCheckBoxState() {
        // The box is checked exactly when the stored login type is 1. CompoundButton notifies its
        // listener only when the state actually changes, so a box that already matches triggers
        // nothing.
        boolean checked = loginLockManager.getLockInfo(IDPUser.getIDPUser(this).userId).getLoginType() == 1;
        if (checked) {
            mCheckBox.setChecked(true);
        } else {
            mCheckBox.setChecked(false);
        }
    }

    private void initTopBar() {
        // Sets the title and back icon on the top bar. The click handler finishes the activity
        // only for the two left-button ids and ignores every other id.
        mTopBar = (MyNormalActionBar) findViewById(R.id.my_top_bar);
        mTopBar.setVisibility(View.VISIBLE);
        mTopBar.setCenterStr(getString(R.string.tab_security_center));
        mTopBar.setLeftRes(R.drawable.ba_back);
        mTopBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.btn_actionbar_left:
                    case R.id.ll_actionbar_left:
                        finish();
                        break;
                }
            }
        });
    }

    @Override
    public void onLoginTypeClick(View view, final SecurityMethod method) {
        // An open method is verified again and, on success, the list is refreshed from storage; a
        // failed verification changes nothing. A closed method is asked to open itself and
        // receives its title and the whole list.
        if (method.isOpen()) {
            // 已开启，验证方案有效性
            method.verify(new SecurityMethod.Callback() {
                @Override
                public void onSuccess() {
                    handlePushNotification();
                }

                @Override
                public void onFailure() {

                }
            });
        } else {
            // 未开启，开启
            method.openWithOthers(method.getTitle(), loginTypeItems);
        }
    }


    // 根据事件编号更新解锁方式
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IdHolder holder) {
        // Runs on the main thread. Event id 6 stores lock type 3 (face), 8 stores 2 (fingerprint),
        // 10 stores 4 (voiceprint) and 11 stores 6 (WiFi); other ids change nothing. Afterwards,
        // any stored lock type other than 2 clears the fingerprint result callback when one is set
        // and refreshes again. So id 6 refreshes twice, while id 8 refreshes once.
        Logger2.log(TAG, "event.getTag()-->" + holder.getId());
        if (holder.getId() == 6) {
            Logger2.log(TAG, "设置人脸成功");
            loginLockManager.updateLock(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId, 3, "");
            handlePushNotification();
        } else if (holder.getId() == 8) {
            loginLockManager.updateLock(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId, 2, "");
            handlePushNotification();
        } else if (holder.getId() == 10) {
            loginLockManager.updateLock(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId, 4, "");
            handlePushNotification();

        }else if (holder.getId() == 11){
            loginLockManager.updateLock(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId, 6, "");
            handlePushNotification();
        }else{
            holder.getId();
        }

        if (loginLockManager.getLockInfo(IDPUser.getIDPUser(this).userId).getLockType() != 2) {
            if (fingerprint != null) {
                fingerprint.setResultCallback(null);
            }
            handlePushNotification();
        }
    }
    @Override
    protected void onDestroy() {
        // Cancels the held call if there is one and dismisses a showing password dialog so its
        // window does not outlive the activity. It also unregisters from EventBus, which onCreate
        // registered.
        super.onDestroy();
        if (callHolder != null) {
            if (callHolder.getCall() != null) {
                callHolder.getCall().cancel();
            }
        }
        if (passwordDialog != null) {
            if (passwordDialog.isShowing()) {
                passwordDialog.dismiss();
            }
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        // Also runs right after onCreate, so the first display builds the list twice; the refresh
        // here picks up lock changes made on other screens. Loading the enterprise settings starts
        // before refreshRealNameView reads the saved setting.
        super.onResume();
        new EnterpriseSettingInfoLoader(this).loadSettingInfo();
        handlePushNotification();
        refreshRealNameView();
    }

    private void refreshRealNameView() {
        // Only ever shows the real-name row and only ever sets its text to the verified label;
        // neither is reset when the setting or the flag turns off.
        EnterpriseSettingInfoResponse resp = AppPreferences.loadEnableRealName(this);
        if (resp != null && resp.isEnableRealName()) {
            rlAuthRealName.setVisibility(View.VISIBLE);
        }
        IDPUser idpUser = IDPUser.getIDPUser(this);
        if (idpUser != null && idpUser.realNameFlag) {
            tvAuthRealName.setText(getText(R.string.real_name_already));
        }
    }

    @Override
    protected void onRestart() {
        // Runs before onResume, which refreshes again, so a restart rebuilds the list twice.
        super.onRestart();
        handlePushNotification();
    }
    @Subscribe
    public void onEvent(CountHolder countHolder) {
        // The default thread mode runs this on the posting thread. A count of 5 finishes the
        // activity unless it is already finishing.
        if (countHolder.getCount() == 5) {
            if (!isFinishing()) {
                finish();
            }
        }
    }
}
