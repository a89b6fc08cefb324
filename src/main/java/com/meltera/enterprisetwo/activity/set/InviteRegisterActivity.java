/*
 * Lets a user register an account under an enterprise from an invitation. onCreate reads host,
 * enterpriseId, state, enterpriseuuid, creator and from from the launching Intent, checks for a
 * SIM subscriber id, and then loads the company's logo, name and policy texts. Pressing register
 * validates the form locally, encrypts the password with a key from JzytJin and posts a JSON
 * InviteRegisterBean with OkHttp. When errorNumber is 0, the encrypted info is decrypted and saved
 * as scan data, the host and invite data go into preferences, and login starts through
 * LoginFragmentTwo; other codes show toasts. Back navigation goes to a device-binding or login
 * screen depending on from, and a CountHolder event with count 5 closes the screen.
 */
package com.meltera.enterprisetwo.activity.set;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.BindDeviceActivity;
import com.meltera.enterprisetwo.activity.login.AccountActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.domain.InviteRegisterBean;
import com.meltera.enterprisetwo.domain.InviteRegisterResponse;
import com.meltera.enterprisetwo.domain.ScanData;
import com.meltera.enterprisetwo.domain.VerifyInviteQrCodeBean;
import com.meltera.enterprisetwo.fragments.LoginFragmentTwo;
import com.meltera.enterprisetwo.net.response.CompanyBaseInfoBean;
import com.meltera.enterprisetwo.utils.JzytJin;
import com.meltera.enterprisetwo.view.MyNormalActionBar;
import com.meltera.enterprisetwo.widget.CircleImageView;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.util.regex.Pattern;

import okhttp3.internal.http2.StreamResetException;

import unnamed.CompanyInfoCallback;
import unnamed.CompanyInfoTask;
import unnamed.CountHolder;
import unnamed.ErrorReporter;
import unnamed.HeaderInterceptor;
import unnamed.ApiConfig;
import unnamed.AesUtils;
import unnamed.AppPrefs;
import unnamed.DeviceIdUtils;
import unnamed.CryptoUtil;
import unnamed.DeviceInfoUtils;
import unnamed.HttpUrlPrefs;
import unnamed.Logger2;
import unnamed.ToastUtil2;
import unnamed.VpnProxyUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/***
 * 扫二维码 邀请注册界面
 */
public class InviteRegisterActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Host taken from the Intent. It is used for the company-info request, the submit URL and the
     * invite bean, and after a successful registration it is saved as the server URL.
     */
    private String host;
    private String enterpriseId;
    /**
     * Built in registerUser from state, enterpriseUuid, creator and host. It supplies those values
     * to the request body and is saved to preferences when registration succeeds.
     */
    private VerifyInviteQrCodeBean verifyInviteBean;
    /**
     * SIM subscriber id read in onCreate and sent with the registration. If it cannot be read or
     * is empty, onCreate stops before loading company info.
     */
    private String subscriberId;
    private TelephonyManager telephonyManager;


    /**
     * Defaults to 1 when the Intent has no from extra. Any value other than 1 or 2 makes back
     * navigation only finish this screen.
     */
    private int fromType;  // 1: 返回时进入BindDeviceActivity, 2: 返回时进入登录界面


    @Bind(R.id.my_top_bar)
    MyNormalActionBar mTopBar;
    @Bind(R.id.iv_invite_register_header_company) // 公司图标
    CircleImageView ivHeaderCompany;
    @Bind(R.id.tv_company_full_name) // 公司全名
    TextView tvCompanyFullName;

    @Bind(R.id.et_input_email)
    EditText etInputEmail;
    @Bind(R.id.et_input_username)
    EditText etInputUserName;
    @Bind(R.id.et_input_psw)
    EditText etInputPsw;
    @Bind(R.id.et_input_psw_again)
    EditText etInputPswAgain;
    @Bind(R.id.btn_register)
    Button btnRegister; // 注册按钮
    /**
     * Made visible when each network call starts and hidden again by that call's callbacks on the
     * UI thread.
     */
    @Bind(R.id.vs_loading)
    ViewStub vsLoading; // 进度条
    @Bind(R.id.tv_username_rule) // 用户名规则
    TextView tvUsernameRule;
    @Bind(R.id.tv_psw_verify) // 密码规则
    TextView tvPswVerify;

    private String state;
    private String creator;
    private String enterpriseUuid;
    /**
     * Written by saveScanData: false on entry, and true only after all of its preference writes
     * have finished. The success branch checks it right after that call to decide whether to
     * continue.
     */
    private boolean scanDataSaved;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_register);
        MelteRaApplication.getInstance().addActivity(this);
        // Must run before initTopBar and setListeners, because both use the bound views.
        ButterKnife.bind(this);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        fromType = getIntent().getIntExtra("from", 1);
        host = getIntent().getStringExtra("host");
        enterpriseId = getIntent().getStringExtra("enterpriseId");
        state = getIntent().getStringExtra("state");
        enterpriseUuid = getIntent().getStringExtra("enterpriseuuid");
        creator = getIntent().getStringExtra("creator");
        // The top bar and register button are wired before the SIM check, so they still work when
        // the method returns early below.
        initTopBar();
        setListeners();

        // getSubscriberId can throw, for example a SecurityException when phone-state permission
        // is missing. In that case the error is reported, a toast is shown and company info is not
        // loaded.
        try {
            subscriberId = telephonyManager.getSubscriberId();
        } catch (Exception e) {
            ErrorReporter.report(e);
            ToastUtil2.showToastRes(this, R.string.no_simid);
            return;
        }
        if (TextUtils.isEmpty(subscriberId)) {
            ToastUtil2.showToastRes(this, R.string.no_simid);
            return;
        }
        loadCompanyInfo();

    }

    /**
     * 加载公司信息
     */
    private void loadCompanyInfo() {
        // Each of the three callbacks below hides the loader again through runOnUiThread.
        vsLoading.setVisibility(View.VISIBLE);
        CompanyInfoTask task = new CompanyInfoTask(host, enterpriseId, this, new CompanyInfoCallback() {
            @Override
            public void onSuccess(final String result) {
                // The JSON is parsed on the callback's thread, and only the parsed bean is handed
                // to the UI runnable.
                final CompanyBaseInfoBean info = new Gson().fromJson(result, CompanyBaseInfoBean.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        vsLoading.setVisibility(View.GONE);
                        // An errorNumber of 0 means the info can be shown. Any other value shows
                        // the bean's errors list as one toast, in its toString form.
                        if (info.getErrorNumber() == 0) {
                            // The logo URL is first passed through the VPN proxy rewrite. The
                            // built-in logo drawable is shown while loading and on error, and the
                            // image is resized to 200x200 and centred inside.
                            Picasso.with(InviteRegisterActivity.this)
                                    .load(VpnProxyUtils.rewriteUrlIfProxied(InviteRegisterActivity.this, info.getLogoUrl()))
                                    .placeholder(R.drawable.logo).resize(200, 200).error(R.drawable.logo).centerInside()
                                    .into(ivHeaderCompany);
                            tvCompanyFullName.setText(info.getEnterpriseName());

                            // The policy texts replace the layout's defaults only when the server
                            // sent them. For example, a policy type of "letters and digits" with
                            // length 8 displays "注意：letters and digits,至少8位。".
                            if (!TextUtils.isEmpty(info.getUsernamePolicy())) {
                                tvUsernameRule.setText("注意：" + info.getUsernamePolicy());
                            }
                            if (!TextUtils.isEmpty(info.getPwdPolicyType())) {
                                tvPswVerify.setText("注意：" + info.getPwdPolicyType() + ",至少" + info.getPasswordLength() + "位。");
                            }

                        } else {
                            ToastUtil2.showToast(MelteRaApplication.getContext(), info.getErrors().toString());
                        }
                    }
                });

            }

            @Override
            public void onFailure(int errorCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        vsLoading.setVisibility(View.GONE);
                        ToastUtil2.showToastRes(MelteRaApplication.getContext(), R.string.net_word_error_info);
                    }
                });

            }

            @Override
            public void onError() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        vsLoading.setVisibility(View.GONE);
                        ToastUtil2.showToastRes(MelteRaApplication.getContext(), R.string.net_word_error_info);
                    }
                });
            }
        });
        task.start();
    }

    private void setListeners() {
        btnRegister.setOnClickListener(this); // btn_register
        // EventBus throws if the same subscriber is registered twice, so the isRegistered check
        // guards against that. onDestroy unregisters behind the matching check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    private void initTopBar() {
        mTopBar.setVisibility(View.VISIBLE);
        mTopBar.setCenterStr(getString(R.string.register_user));
        mTopBar.setLeftRes(R.drawable.ba_back);
        mTopBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the left-button ids are acted on; clicks with any other id are ignored.
                switch (v.getId()) {
                    case R.id.btn_actionbar_left:
                    case R.id.ll_actionbar_left:
                        Logger2.d("TAG", "TAG-->btn_actionbar_left");
                        // Same routing as onBackPressed, and this screen finishes whichever branch
                        // runs.
                        if (fromType == 1) {
                            startActivity(new Intent(InviteRegisterActivity.this, BindDeviceActivity.class));
                        } else if (fromType == 2) {
                            Intent intent = new Intent(InviteRegisterActivity.this, AccountActivity.class);
                            intent.putExtra("open_type", AccountActivity.OpenType.Login);
                            startActivity(intent);
                        }
                        InviteRegisterActivity.this.finish();
                        break;
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        // The next screen is started after the default back handling. For from values other than 1
        // or 2, nothing is started and the screen just closes.
        super.onBackPressed();
        if (fromType == 1) {
            startActivity(new Intent(this, BindDeviceActivity.class));
        } else if (fromType == 2) {
            Intent intent = new Intent(this, AccountActivity.class);
            intent.putExtra("open_type", AccountActivity.OpenType.Login);
            startActivity(intent);
        }
        finish();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The MobclickAgent calls are paired here and in onPause, so the analytics page session
        // opens and closes with the activity.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in setListeners, so events stop reaching a destroyed
        // screen.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register: // 注册
                // All four inputs are trimmed, so leading and trailing spaces never count toward
                // the username length or the password.
                final String email = etInputEmail.getText().toString().trim();
                String username = etInputUserName.getText().toString().trim();
                String password = etInputPsw.getText().toString().trim();
                String passwordAgain = etInputPswAgain.getText().toString().trim();
                // The checks run in a fixed order and stop at the first failure with a single
                // toast: empty email, empty username, username length, empty password, empty
                // confirmation, mismatch, and finally email format.
                if (TextUtils.isEmpty(email)) {
                    ToastUtil2.showToastRes(this, R.string.hint_input_email);
                    return;
                }
                if (TextUtils.isEmpty(username)) {
                    ToastUtil2.showToastRes(this, R.string.hint_input_username);
                    return;
                }
                // Length is measured after trimming: "abc" (3 characters) is rejected, names of 4
                // to 18 characters pass, and 19 characters is rejected.
                if (username.length() < 4 || username.length() > 18) {
                    ToastUtil2.showToastRes(this, R.string.hint_input_username_length);
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    ToastUtil2.showToastRes(this, R.string.hint_input_psw);
                    return;
                }
                if (TextUtils.isEmpty(passwordAgain)) {
                    ToastUtil2.showToastRes(this, R.string.hint_input_psw_again);
                    return;
                }

                if (!password.equals(passwordAgain)) {
                    ToastUtil2.showToastRes(this, R.string.again_psw_is_inconformity);
                    return;
                }
                // The pattern expects letters, digits or ._%+- then @, a domain, a dot and 2 to 4
                // letters. It has no anchors and find() searches the whole text, so the check
                // passes when any part of the input has this shape.
                Pattern p = Pattern
                        .compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}");
                if (!p.matcher(email).find()) {
                    ToastUtil2.showToastRes(this, R.string.email_no_lawful);
                    return;
                }

                Logger2.d("InviteRegisterActivity", "btn_register");
                // At this point passwordAgain equals password, so the confirmed value is the one
                // sent.
                registerUser(email, username, passwordAgain);
                break;
            default:
                break;
        }
    }

    /**
     * 注册
     *
     * @param email    邮箱
     * @param username 用户名
     * @param password 密码
     */
    private void registerUser(final String email, final String username, final String password) {
        // Without a push registration id nothing is sent. Instead the push service is resumed and
        // a toast is shown.
        final String deviceID = DeviceInfoUtils.getPushRegistrationId();
        if (TextUtils.isEmpty(deviceID)) {
            JPushInterface.resumePush(MelteRaApplication.getContext());
            ToastUtil2.showToastRes(MelteRaApplication.getContext(), R.string.no_deviceId);
            return;
        }
        JzytJin jin = new JzytJin();
        // The password is encrypted with the key from JzytJin, and only the encrypted form goes
        // into the request bean.
        String key = jin.keyFromJNI();
        final String ensurePassword = CryptoUtil.encrypt(password, key);


        verifyInviteBean = new VerifyInviteQrCodeBean(state, enterpriseUuid, creator, host);
        vsLoading.setVisibility(View.VISIBLE);
        String Url = ApiConfig.getSubmitInviteQrCodeUrl(host);

        // The header interceptor is added only when DeviceIdUtils.isCertified is true; otherwise a
        // plain client is used.
        OkHttpClient httpClient;
        if (DeviceIdUtils.isCertified(this)) {

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.addInterceptor(new HeaderInterceptor().create(this));
            httpClient = builder.build();
        } else {
            httpClient = new OkHttpClient();
        }

        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        // Arguments follow the constructor's order: creator, enterprise uuid, state, the platform
        // string ANDROID, the push id (read again here), subscriber id, email, username, encrypted
        // password and a trailing empty string.
        final InviteRegisterBean inviteRegisterBean = new InviteRegisterBean(verifyInviteBean.getCreator(),
                verifyInviteBean.getEnterpriseUuid(),
                verifyInviteBean.getState(), "ANDROID",
                DeviceInfoUtils.getPushRegistrationId(),
                subscriberId,
                email,
                username,
                ensurePassword,
                "");

        Logger2.d("InviteRegisterActivity", Url);
        RequestBody body = RequestBody.create(mediaType, new Gson().toJson(inviteRegisterBean));

        // The URL goes through the VPN proxy rewrite and the call is enqueued. OkHttp runs both
        // callbacks off the main thread, which is why each one switches back with runOnUiThread.
        httpClient.newCall(new Request.Builder().
                url(VpnProxyUtils.rewriteUrlIfProxied(this, Url)).
                post(body).build()).
                enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Logger2.d("InviteRegisterActivity", "error-->" + e.getMessage());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                vsLoading.setVisibility(View.GONE);
                                // On a transport failure, the VPN setup is initialised again
                                // before the network-error toast is shown.
                                VpnProxyUtils.initVpnForUser();
                                ToastUtil2.showToastRes(MelteRaApplication.getContext(), R.string.net_word_error_info);
                            }
                        });
                    }

                    @Override
                    public void onResponse(final Call call, Response response1) throws IOException {
                        Logger2.d("InviteRegisterActivity", "response1.code()" + response1.code());
                        // Only HTTP 200 reads the body. Any other status closes the response and
                        // shows the generic network error.
                        if (response1.code() == 200) {
                            // string() does blocking I/O, so the body is read here on the callback
                            // thread and only the text is passed to the UI runnable.
                            final String result = response1.body().string();
                            Logger2.d("InviteRegisterActivity", "result received");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    vsLoading.setVisibility(View.GONE);
                                    Gson gson = new Gson();
                                    // An empty body only hides the loader; no toast is shown.
                                    if (TextUtils.isEmpty(result)) {
                                        return;
                                    }
                                    InviteRegisterResponse baseResponse = gson.fromJson(result, InviteRegisterResponse.class);
                                    // The JSON errorNumber decides the outcome; values not listed
                                    // here are only logged.
                                    switch (baseResponse.errorNumber) {
                                        case 0:
                                            // 注册成功
                                            JzytJin jin = new JzytJin();
                                            // JzytJin turns the response's authKey into the AES
                                            // key for the encrypted info field. The decrypted text
                                            // is the ScanData JSON that is saved next.
                                            String decryptKey = jin.getValueData(baseResponse.authKey);
                                            String infoData = AesUtils.decrypt(baseResponse.info, decryptKey);
                                            saveScanData(infoData);
                                            // If saving failed, saveScanData has already shown its
                                            // error toast, and login and the host preferences
                                            // below are skipped.
                                            if (!scanDataSaved) {
                                                break;
                                            }
                                            // A new LoginFragmentTwo is created when the static
                                            // instance is null. Either way, login runs with the
                                            // entered email, the unencrypted password and mode 2.
                                            if (LoginFragmentTwo.instance == null) {
                                                LoginFragmentTwo.instance = new LoginFragmentTwo();
                                                LoginFragmentTwo.instance.loginWithMode(email, password, 2);
                                            } else {
                                                LoginFragmentTwo.instance.loginWithMode(email, password, 2);
                                            }

                                            // These writes run after saveScanData, so the Intent
                                            // host replaces the enterpriseHost that saveScanData
                                            // had just stored as the server URL.
                                            ApiConfig.serverUrl = host;
                                            HttpUrlPrefs.setHttpUrl(InviteRegisterActivity.this, host);
                                            HttpUrlPrefs.setHttpBaseUrl(InviteRegisterActivity.this, host);
                                            AppPrefs.saveVerifyInviteQrCode(InviteRegisterActivity.this, verifyInviteBean);
                                            AppPrefs.saveEnterpriseId(InviteRegisterActivity.this, enterpriseId);

                                            ToastUtil2.showToastRes(MelteRaApplication.getContext(), R.string.invite_register_success);
                                            break;
                                        case 400: // 直接显示后台返回的错误信息
                                            // Shows the first server error string exactly as
                                            // received.
                                            ToastUtil2.showToast(MelteRaApplication.getContext(), baseResponse.errors[0]);
                                            break;
                                        case 422: // 邮箱已注册过
                                            ToastUtil2.showToastRes(MelteRaApplication.getContext(), R.string.email_has_register);
                                            break;
                                        case 429: // 手机号码已注册过
                                            ToastUtil2.showToastRes(MelteRaApplication.getContext(), R.string.phone_exist);
                                            break;
                                        case 430: // 账号已存在
                                            ToastUtil2.showToastRes(MelteRaApplication.getContext(), R.string.account_exist);
                                            break;
                                        default:
                                            Logger2.d("InviteRegisterActivity", "baseResponse.errorNumber-->" + baseResponse.errorNumber);
                                            break;
                                    }

                                }
                            });
                        } else {
                            response1.close();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    vsLoading.setVisibility(View.GONE);
                                    ToastUtil2.showToastRes(MelteRaApplication.getContext(), R.string.net_word_error_info);
                                }
                            });
                        }
                    }
                });

    }

    @Subscribe
    public void onEvent(final CountHolder ch) {
        // Only a count of exactly 5 closes this screen, and only if it is not already finishing;
        // all other counts are ignored.
        if (5 == ch.getCount()) {
            if (!isFinishing())
                finish();
        }
    }

    private void saveScanData(String result) {
        // Reset first, so a failed parse or write leaves the flag false for the caller.
        scanDataSaved = false;
        try {
            Gson gson = new Gson();
            ScanData scanData = gson.fromJson(result, ScanData.class);

            // 保存信息
            AppPrefs.saveAppKey(MelteRaApplication.getContext(), scanData.appKey);
            AppPrefs.saveAppSecret(MelteRaApplication.getContext(), scanData.appSecret);
            AppPrefs.saveLoginType(MelteRaApplication.getContext(), scanData.loginType);
            String enterpriseHost = scanData.enterpriseHost;
            Logger2.d("InviteRegisterActivity", "绑定公司！");
            // A single trailing slash is removed, so "host/" becomes "host". Only the last
            // character is checked, so "host//" keeps one slash.
            if (scanData.enterpriseHost.charAt(scanData.enterpriseHost.length() - 1) == '/') {
                scanData.enterpriseHost = scanData.enterpriseHost.substring(0, scanData.enterpriseHost.length() - 1);
                Logger2.d("InviteRegisterActivity", "9999->" + scanData.enterpriseHost);
            }
            Logger2.d("TAG", "scanData.enterpriseHost-->" + scanData.enterpriseHost);
            Logger2.d("HTTP_URL", "scanData.enterpriseHost-->" + scanData.enterpriseHost);
            // The trimmed host becomes the in-memory server URL and is written to both stored URL
            // preferences.
            ApiConfig.serverUrl = scanData.enterpriseHost;
            HttpUrlPrefs.setHttpUrl(this, scanData.enterpriseHost);
            HttpUrlPrefs.setHttpBaseUrl(this, scanData.enterpriseHost);
            Logger2.d("httpUrl", "4444" + scanData.enterpriseHost);
            // Saved after trimming, so the stored ScanData holds the host without its trailing
            // slash.
            AppPrefs.saveScanData(MelteRaApplication.getContext(), scanData);
            AppPrefs.savePkiCode(MelteRaApplication.getContext(), scanData.pkiCode);
            // The bind state is set to true only after every earlier write has finished without an
            // exception.
            AppPrefs.saveBindState(MelteRaApplication.getContext(), true);
            scanDataSaved = true;


        } catch (Exception e) {
            // Any exception, including a failed parse or a null host, shows the QR error toast and
            // is reported, and scanDataSaved stays false.
            ToastUtil2.showToast(MelteRaApplication.getContext(), getString(R.string.qr_error));
            ErrorReporter.report(e);
        }

    }


}
