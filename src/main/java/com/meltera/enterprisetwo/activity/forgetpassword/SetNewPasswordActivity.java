/*
 * Screen where the user enters a new password, either to finish a forgotten-password reset or to
 * change the current password. onCreate stores the caller's extras and the SIM subscriber id,
 * wires the views, and then picks the mode. A from extra of needModifyPwd or MyAccountActivity
 * shows the old-password field and sends the confirm click to submitModifyPassword; any other
 * value sends it to submitNewPassword. Each submit posts JSON over OkHttp and shows the loading
 * stub until the callback answers. On success it may reset the stored lock type, user state and
 * certificate data, then logs in again through the shared LoginFragmentTwo instance.
 */
package com.meltera.enterprisetwo.activity.forgetpassword;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.meltera.enterprisetwo.activity.set.MyAccountActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.db.UserLoginAndLockManager;
import com.meltera.enterprisetwo.domain.AccountAndPTwelve;
import com.meltera.enterprisetwo.domain.IDPUser;
import com.meltera.enterprisetwo.domain.ModifyBean;
import com.meltera.enterprisetwo.domain.SubmitNewPswBean;
import com.meltera.enterprisetwo.domain.UserState;
import com.meltera.enterprisetwo.fragments.LoginFragmentTwo;
import com.meltera.enterprisetwo.net.response.BaseResponse;
import com.meltera.enterprisetwo.net.response.CompanyBaseInfoBean;
import com.meltera.enterprisetwo.net.response.LoginResponse;
import com.meltera.enterprisetwo.utils.JzytJin;
import com.meltera.enterprisetwo.view.MyNormalActionBar;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.regex.Pattern;

import unnamed.CompanyInfoCallback;
import unnamed.CompanyInfoTask;
import unnamed.CountHolder;
import unnamed.DeviceInfoUtils;
import unnamed.ApiConfig;
import unnamed.AppPrefs;
import unnamed.AppPreferences;
import unnamed.DeviceIdUtils;
import unnamed.CryptoUtil;
import unnamed.ErrorReporter;
import unnamed.HeaderInterceptor;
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

/**
 * Serves as the click listener for the confirm button only; the top bar gets its own anonymous
 * listener in initView.
 */
public class SetNewPasswordActivity extends AppCompatActivity implements View.OnClickListener {
    @Bind(R.id.my_top_bar)
    MyNormalActionBar mTopBar;

    @Bind(R.id.et_psw)
    EditText etPsw;

    @Bind(R.id.et_psw_again)
    EditText etPswAgain;

    @Bind(R.id.btn_sure_psw)
    Button btnSurePsw;

    @Bind(R.id.vs_loading)
    ViewStub vsLoading;

    @Bind(R.id.et_oldpwd)
    EditText etOldPwd;

    @Bind(R.id.tv_psw_verify)
    TextView tvPswVerify;

    /**
     * Account name taken from the launching intent. submitNewPassword requires it, and every
     * re-login after success passes it.
     */
    private String username;

    /**
     * Read only from the intent and sent unchanged in the forgotten-password request body.
     */
    private String codeUuid;

    private TelephonyManager telephonyManager;
    /**
     * Stays null if reading it in onCreate throws, and submitNewPassword refuses to send a request
     * while it is empty.
     */
    private String subscriberId;

    /**
     * Name of the screen that started the flow. After a successful submit, only the listed names
     * trigger the lock and certificate reset. The name is also handed back to
     * VerifyAccountActivity when leaving this screen.
     */
    private String fromActivity;

    private UserLoginAndLockManager userLoginAndLockManager;

    /**
     * Decides the mode in initModifyMode and the back destination in the top bar listener; it may
     * be null.
     */
    private String from;

    /**
     * Fixed once in initModifyMode. It chooses the submit path, whether the old password is
     * required, and whether back navigation opens VerifyAccountActivity.
     */
    private boolean isModifyMode;

    /**
     * Used only by submitModifyPassword, as a bearer token in the Authorization header.
     */
    private String accessToken;

    /**
     * Loaded only when modify mode is chosen. It is read only after a successful modify on a
     * USER_SMS login type, to pass its secret, user info and token to onLoginSuccess.
     */
    private LoginResponse loginResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_new_password);

        MelteRaApplication.getInstance().addActivity(this);
        // Binding must happen before initView and initModifyMode, because both use the bound
        // fields right away.
        ButterKnife.bind(this);

        // Guarded because EventBus throws if the same subscriber is registered twice. Registration
        // is what lets onEvent close this screen.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        userLoginAndLockManager = new UserLoginAndLockManager(this);


        Intent intent = getIntent();

        username = intent.getStringExtra("username");
        codeUuid = intent.getStringExtra("codeUuid");
        fromActivity = intent.getStringExtra("fromActivity");

        from = intent.getStringExtra("from");
        accessToken = intent.getStringExtra("accessToken");

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);


        // Reading the subscriber id can throw; the exception is reported and subscriberId keeps
        // its null value.
        try {
            subscriberId = telephonyManager.getSubscriberId();
        } catch (Exception e) {
            ErrorReporter.report(e);
        }

        initView();

        // Must run after the from field is stored above, because the mode is derived from it.
        initModifyMode(intent);
    }

    /**
     * Example: from = MyAccountActivity gives modify mode with the old-password box visible. from
     * = null, or any other value, hides the box, so the old password is neither checked nor sent.
     */
    private void initModifyMode(Intent intent) {
        if (from != null && (from.equals("needModifyPwd") || from.equals("MyAccountActivity"))) {
            loginResponse = (LoginResponse) intent.getSerializableExtra("loginResponse");
            //如果from等于needModifyPwd就是在自动登上修改密码界面，或者从MyAccountActivity中进来
            isModifyMode = true;
            etOldPwd.setVisibility(View.VISIBLE);
        } else {
            isModifyMode = false;
            etOldPwd.setVisibility(View.GONE);
        }
    }

    private void initView() {
        mTopBar.setVisibility(View.VISIBLE);
        mTopBar.setCenterStr(getString(R.string.set_new_passwrod));
        mTopBar.setLeftRes(R.drawable.ba_back);
        mTopBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                    case R.id.btn_actionbar_left:
                    case R.id.ll_actionbar_left:
                        Logger2.log("SetNewPasswordActivity", "TAG-->btn_actionbar_left");
                        // The branches trace as follows. With from null or MyAccountActivity, the
                        // user is sent to MyAccountActivity. With needModifyPwd, the screen just
                        // finishes. Any other value opens VerifyAccountActivity with fromActivity
                        // passed along, then finishes.
                        if (from == null || from.equals("MyAccountActivity")) {
                            Intent intent = new Intent(SetNewPasswordActivity.this, MyAccountActivity.class);
                            startActivity(intent);
                            finish();
                            return;
                        } else if (from == null || !from.equals("needModifyPwd")) {
                            Intent intent = new Intent(SetNewPasswordActivity.this, VerifyAccountActivity.class);
                            intent.putExtra("fromActivity", fromActivity);
                            startActivity(intent);
                        }
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });

        // setOnClickListener makes a view clickable again, so the listener is attached first and
        // the button is disabled after it; swapping these two lines would leave it clickable.
        btnSurePsw.setOnClickListener(this);

        setSureButtonEnabled(false);
        // Both change callbacks recompute the button state, so it follows every edit of the new
        // password.
        etPsw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateButtonState();
            }
        });
        // Same watcher for the confirmation field; the button state depends on both fields
        // together.
        etPswAgain.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateButtonState();
            }
        });
    }

    /**
     * Checks only that both fields are non-empty, without trimming, so spaces alone enable the
     * button. Matching, the old password and the emptiness after trimming are all checked later in
     * onClick.
     */
    private void updateButtonState() {
        if (!TextUtils.isEmpty(etPsw.getText().toString()) && !TextUtils.isEmpty(etPswAgain.getText().toString())) {
            setSureButtonEnabled(true);
        } else {
            setSureButtonEnabled(false);
        }
    }

    /**
     * Fetches the company info again on every resume. The policy hint is set through runOnUiThread
     * so the TextView is touched on the main thread. Failures and errors are ignored, so the hint
     * keeps its previous text.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        new CompanyInfoTask(SetNewPasswordActivity.this, new CompanyInfoCallback() {
            @Override
            public void onSuccess(String info) {
                final CompanyBaseInfoBean companyBaseInfo = new Gson().fromJson(info, CompanyBaseInfoBean.class);
                if (companyBaseInfo != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Example: a policy type P and a length of 8 produce the text
                            // 注意：P,至少8位。
                            tvPswVerify.setText("注意：" + companyBaseInfo.getPwdPolicyType() + "," + "至少" + companyBaseInfo.getPasswordLength() + "位。");
                        }
                    });
                }
            }

            @Override
            public void onFailure() {

            }

            @Override
            public void onError(int errNO) {

            }
        }).start();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Disabling uses setClickable plus a grey background rather than setEnabled. Any later
     * setOnClickListener on the button would make it clickable again.
     */
    private void setSureButtonEnabled(boolean isEnable) {
        if (!isEnable) {
            btnSurePsw.setClickable(false);
            btnSurePsw.setBackgroundResource(R.drawable.btn_verify_code_less);
        } else {
            btnSurePsw.setClickable(true);
            btnSurePsw.setBackgroundResource(R.drawable.btn_verify_code);
        }
    }

    /**
     * The checks run in a fixed order, and the first failure shows a toast and stops. The order
     * is: old password empty in modify mode, confirmation empty, trimmed new password empty, and
     * the trimmed entries differing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_sure_psw:

                String trim = "^(?![^A-Z]+$)(?![^a-z]+$)(?!\\D+$).{8,}$";
                Pattern compile = Pattern.compile(trim);

                String newPsw = etPsw.getText().toString().trim();
                String oldPsw = etOldPwd.getText().toString().trim();


                // Not trimmed for the emptiness check, so a confirmation of only spaces passes
                // here but then fails the trimmed comparison below against any non-empty new
                // password.
                String newPswAgain = etPswAgain.getText().toString();

                if (isModifyMode && TextUtils.isEmpty(oldPsw)) {
                    ToastUtil2.showToast(this, "旧密码不能为空");
                    return;
                }
                if (TextUtils.isEmpty(newPswAgain)) {
                    ToastUtil2.showToast(this, "再次输入不能为空");
                    return;
                }

                if (!TextUtils.isEmpty(newPsw)) {
                    // The confirmation is read from the field again and trimmed, so trailing
                    // spaces in either field do not cause a mismatch.
                    if (newPsw.equals(etPswAgain.getText().toString().trim())) {

                        if (isModifyMode) {
                            // Both new-password arguments are trimmed, and the equality check
                            // above guarantees they are the same string.
                            submitModifyPassword(oldPsw, newPsw, etPswAgain.getText().toString().trim());
                        } else {
                            submitNewPassword(etPswAgain.getText().toString().trim());
                        }

                    } else {
                        ToastUtil2.showToastRes(this, R.string.again_psw_is_inconformity);
                    }
                } else {
                    ToastUtil2.showToast(this, "新密码不能为空");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks three preconditions before any request: username, the SIM subscriber id and a push
     * registration id must all be non-empty. A missing push id also calls resumePush on the push
     * service before the toast.
     */
    private void submitNewPassword(final String pswAgain) {
        if (TextUtils.isEmpty(username)) {
            ToastUtil2.showToastRes(this, R.string.phone_or_email_is_null);
            return;
        }
        if (TextUtils.isEmpty(subscriberId)) {
            ToastUtil2.showToastRes(this, R.string.no_simid);
            return;
        }
        if (TextUtils.isEmpty(DeviceInfoUtils.getPushRegistrationId())) {
            JPushInterface.resumePush(MelteRaApplication.getAppContext());
            ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.no_deviceId);
            return;
        }

        // The stub stays visible until one of the callback branches hides it. The only exception
        // is a 200 response with an empty body, which goes through the branch that hides it before
        // returning.
        vsLoading.setVisibility(View.VISIBLE);
        final String url = HttpUrlPrefs.getHttpUrl(MelteRaApplication.getAppContext()) + ApiConfig.submitForgotPasswordPath;

        OkHttpClient httpClient;
        // A certified device gets a client whose interceptor adds request headers; any other
        // device uses a plain client.
        if (DeviceIdUtils.isCertified(this)) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            HeaderInterceptor headerInterceptor = new HeaderInterceptor();
            builder.addInterceptor(headerInterceptor.create(this));
            httpClient = builder.build();
        } else {
            httpClient = new OkHttpClient();
        }

        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        String enterpriseUuid = AppPrefs.getUserInfo(MelteRaApplication.getAppContext()).enterpriseId;
        String accountName = AppPrefs.getAccountName(MelteRaApplication.getAppContext());


        // The new password is read from etPsw again and trimmed, while pswAgain is the trimmed
        // confirmation. onClick has already ensured the two are equal. Both are sent as entered,
        // unlike submitModifyPassword, which encrypts them.
        SubmitNewPswBean submitNewPswBean = new SubmitNewPswBean(username, enterpriseUuid, accountName, DeviceInfoUtils.getPushRegistrationId(), "ANDROID", subscriberId, codeUuid, etPsw.getText().toString().trim(), pswAgain);
        Logger2.log("SetNewPasswordActivity", url + "=submitNewPswBean");
        String json = new Gson().toJson(submitNewPswBean);

        RequestBody body = RequestBody.create(JSON, json);
        Call httpCall = httpClient.newCall(new Request.Builder().url(url)
                .post(body).build());

        // OkHttp runs these callbacks on a background thread, so every view change and toast goes
        // through runOnUiThread.
        httpCall.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Logger2.log("SetNewPasswordActivity", "error-->" + e.getMessage());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only this failure path re-initialises the user VPN before hiding the
                        // stub.
                        VpnProxyUtils.initVpnForUser();
                        vsLoading.setVisibility(View.GONE);
                        ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.net_word_error_info);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //此方法运行在非ui线程中，如需刷新ui请修改。
                Logger2.log("SetNewPasswordActivity", "response1.code()-->" + response.code());
                // Only HTTP 200 is parsed. Any other status closes the body unread and shows the
                // network error toast.
                if (response.code() == 200) {
                    final String result = response.body().string();
                    Logger2.log("SetNewPasswordActivity", "result-->" + result);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            vsLoading.setVisibility(View.GONE);
                            Gson gson = new Gson();
                            // An empty body just leaves the stub hidden, with no message.
                            if (TextUtils.isEmpty(result)) {
                                return;
                            }
                            BaseResponse baseResponse = gson.fromJson(result, BaseResponse.class);

                            // 0 means success. 400 shows parameter_error and 469 shows
                            // verify_code_failde. Any other number is only logged, so the user
                            // sees nothing.
                            switch (baseResponse.errorNumber) {
                                case 0:
                                    ToastUtil2.showToastRes(SetNewPasswordActivity.this, R.string.set_new_psw_success);
                                    if (!TextUtils.isEmpty(fromActivity)) {
                                        // For the five listed screens, the lock type and user
                                        // state are set back to 0. A new LoginFragmentTwo then
                                        // logs in with mode 2, and the stored account certificate
                                        // fields and the my_cert preference are blanked. Any other
                                        // non-empty name does nothing more after the toast.
                                        if (fromActivity.equals("GestureActivity") ||
                                                fromActivity.equals("UnlockByFingerPrintActivity") ||
                                                fromActivity.equals("SecurityCenterActivity") ||
                                                fromActivity.equals("FaceCameraActivity") ||
                                                fromActivity.equals("VoicePrintActivity")
                                                ) {

                                            userLoginAndLockManager.updateLockType(IDPUser.getIDPUser(SetNewPasswordActivity.this).userId, 0);

                                            UserState currentAppstate = new UserState(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId, 0, 0, "");

                                            userLoginAndLockManager.updateUserState(currentAppstate);
                                            LoginFragmentTwo.instance = new LoginFragmentTwo();
                                            LoginFragmentTwo.instance.loginWithMode(username, pswAgain, 2);

                                            AccountAndPTwelve accountAndPTwelve = new AccountAndPTwelve();
                                            accountAndPTwelve.setAccountUuid("");
                                            accountAndPTwelve.setP12Data("");
                                            accountAndPTwelve.setP12Pwd("");
                                            userLoginAndLockManager.updateAccountAndPTwelve(IDPUser.getIDPUser(SetNewPasswordActivity.this).userId, accountAndPTwelve);
                                            AppPreferences.putString(SetNewPasswordActivity.this, "my_cert", "");
                                        }
                                    } else {
                                        // With no fromActivity, the existing shared fragment is
                                        // reused when present, and the login uses mode 1.
                                        if (LoginFragmentTwo.instance == null)
                                            LoginFragmentTwo.instance = new LoginFragmentTwo();
                                        LoginFragmentTwo.instance.loginWithMode(username, pswAgain, 1);
                                    }

                                    break;
                                case 400:
                                    ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.parameter_error);
                                    break;
                                case 469:
                                    ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.verify_code_failde);
                                    break;
                                default:
                                    Logger2.log("SetNewPasswordActivity", "baseResponse.errorNumber-->" + baseResponse.errorNumber);
                                    break;
                            }
                        }
                    });

                } else {
                    response.body().close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            vsLoading.setVisibility(View.GONE);
                            ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.net_word_error_info);
                        }
                    });
                }
            }
        });

    }

    /**
     * Unlike submitNewPassword, this method checks no username, SIM or push preconditions. It
     * encrypts all three passwords with the key returned by JzytJin before sending. The request
     * carries accessToken as a bearer token.
     */
    private void submitModifyPassword(String oldPsw, final String newPsw, String newPswAgain) {
        vsLoading.setVisibility(View.VISIBLE);
        OkHttpClient httpClient;
        if (DeviceIdUtils.isCertified(this)) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            HeaderInterceptor headerInterceptor = new HeaderInterceptor();
            builder.addInterceptor(headerInterceptor.create(this));
            httpClient = builder.build();
        } else {
            httpClient = new OkHttpClient();
        }

        // A new JzytJin is created and its key fetched again for each of the three encryptions.
        String s1 = CryptoUtil.encrypt(oldPsw, new JzytJin().keyFromJNI());

        String s2 = CryptoUtil.encrypt(newPsw, new JzytJin().keyFromJNI());
        String s3 = CryptoUtil.encrypt(newPswAgain, new JzytJin().keyFromJNI());
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        ModifyBean modifyBean = new ModifyBean();
        modifyBean.setOldPwd(s1);
        modifyBean.setNewPwd(s2);
        modifyBean.setReNewPwd(s3);
        String json = new Gson().toJson(modifyBean);
        RequestBody body = RequestBody.create(JSON, json);

        String httpUrl = HttpUrlPrefs.getHttpUrl(MelteRaApplication.getAppContext());
        final String url = httpUrl + ApiConfig.modifyPasswordPath;

        Call call = httpClient.newCall(new Request.Builder()
                .url(url)
                .header("Authorization", "bearer " + accessToken)
                .post(body).build()
        );

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call httpCall, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        vsLoading.setVisibility(View.GONE);
                        ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.net_word_error_info);
                    }
                });
            }

            @Override
            public void onResponse(Call httpCall, Response response) throws IOException {
                // The body is read before the status check, so it is consumed and closed for every
                // response, not only for 200.
                final String result = response.body().string();

                if (response.code() == 200) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            vsLoading.setVisibility(View.GONE);
                            Gson gson = new Gson();
                            if (TextUtils.isEmpty(result)) {
                                return;
                            }
                            BaseResponse baseResponse = gson.fromJson(result, BaseResponse.class);

                            // 0 means success. 400, 808, 809, 837 and 838 each show their own
                            // string resource, and any other number is only logged.
                            switch (baseResponse.errorNumber) {

                                case 0:
                                    ToastUtil2.showToast(SetNewPasswordActivity.this, "重置密码成功，自动登录中");
                                    if (!TextUtils.isEmpty(fromActivity)) {
                                        // This list matches the one in submitNewPassword plus
                                        // MyAccountActivity, which gets the same lock, state and
                                        // certificate reset and a mode 2 login.
                                        if (fromActivity.equals("GestureActivity") ||
                                                fromActivity.equals("UnlockByFingerPrintActivity") ||
                                                fromActivity.equals("SecurityCenterActivity") ||
                                                fromActivity.equals("FaceCameraActivity") ||
                                                fromActivity.equals("VoicePrintActivity") ||
                                                fromActivity.equals("MyAccountActivity")
                                                ) {
                                            userLoginAndLockManager.updateLockType(IDPUser.getIDPUser(SetNewPasswordActivity.this).userId, 0);
                                            UserState currentAppstate = new UserState(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId, 0, 0, "");
                                            userLoginAndLockManager.updateUserState(currentAppstate);

                                            LoginFragmentTwo.instance = new LoginFragmentTwo();
                                            LoginFragmentTwo.instance.loginWithMode(username, newPsw, 2);

                                            AccountAndPTwelve accountAndPTwelve = new AccountAndPTwelve();
                                            accountAndPTwelve.setAccountUuid("");
                                            accountAndPTwelve.setP12Data("");
                                            accountAndPTwelve.setP12Pwd("");
                                            userLoginAndLockManager.updateAccountAndPTwelve(IDPUser.getIDPUser(SetNewPasswordActivity.this).userId, accountAndPTwelve);
                                            AppPreferences.putString(SetNewPasswordActivity.this, "my_cert", "");
                                        }
                                    } else {
                                        if (LoginFragmentTwo.instance == null) {
                                            LoginFragmentTwo.instance = new LoginFragmentTwo();
                                        }

                                        // A USER_SMS login type logs in with mode 3 and then calls
                                        // onLoginSuccess with the data from the loginResponse
                                        // extra. Every other type logs in with mode 1.
                                        String loginType = AppPrefs.getLoginType(MelteRaApplication.getAppContext());
                                        if (loginType.equals("USER_SMS")) {
                                            LoginFragmentTwo.instance.loginWithMode(username, newPsw, 3);
                                            LoginFragmentTwo.instance.onLoginSuccess("", loginResponse.secret, loginResponse.userInfo, loginResponse.accessTokenDto, loginResponse.isAdmin());
                                        } else {
                                            LoginFragmentTwo.instance.loginWithMode(username, newPsw, 1);
                                        }
                                    }
                                    break;
                                case 400:
                                    ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.parameter_error);
                                    break;
                                case 808:
                                    ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.old_new_difference);
                                    break;
                                case 809:
                                    ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.oldpwd_faile);
                                    break;

                                case 837:
                                    ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.old_new_not_same);
                                    break;
                                case 838:
                                    ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.old_new_not_strategy);
                                    break;
                                default:
                                    Logger2.log("SetNewPasswordActivity", "baseResponse.errorNumber-->" + baseResponse.errorNumber);
                                    break;
                            }
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            vsLoading.setVisibility(View.GONE);
                            ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.net_word_error_info);
                        }
                    });
                }

            }
        });

    }

    /**
     * Default back handling runs first. Outside modify mode, the method also opens
     * VerifyAccountActivity with fromActivity and finishes. In modify mode, only the default
     * handling applies.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!isModifyMode) {
            Intent intent = new Intent(this, VerifyAccountActivity.class);
            intent.putExtra("fromActivity", fromActivity);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Balances the registration in onCreate so EventBus no longer delivers events to a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Closes the screen when a CountHolder with a count of 4 or 5 is posted, and ignores every
     * other count. The isFinishing check skips a second finish if the screen is already closing.
     */
    @Subscribe
    public void onEvent(CountHolder countHolder) {
        switch (countHolder.getCount()) {
            case 4:
            case 5:
                if (!isFinishing()) {
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
