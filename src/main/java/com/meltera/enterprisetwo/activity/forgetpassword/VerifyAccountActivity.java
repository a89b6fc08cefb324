/*
 * Drives the forgot-password account check: the user enters an account, requests a code, types it
 * in and, once the server accepts it, moves on to SetNewPasswordActivity. A get-code click reads
 * the SIM subscriber id and checks the account as an email or an 11-character value, then calls
 * requestVerifyCode. A successful reply from that request is stored in forgetPswCodeResponse and
 * starts a 60-second countdown on the resend label. The next button follows the two fields'
 * contents, and pressing it calls checkVerifyCode, which reuses the stored codeUuid. Both requests
 * post JSON through OkHttp and hand every view change back to the UI thread.
 */
package com.meltera.enterprisetwo.activity.forgetpassword;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.domain.GetForgetPswCode;
import com.meltera.enterprisetwo.domain.GetForgetPswCodeResponse;
import com.meltera.enterprisetwo.domain.VerifyCodeBean;
import com.meltera.enterprisetwo.net.response.BaseResponse;
import com.meltera.enterprisetwo.view.MyNormalActionBar;
import com.umeng.analytics.MobclickAgent;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.internal.http2.StreamResetException;

import unnamed.ApiConfig;
import unnamed.DeviceInfoUtils;
import unnamed.HeaderInterceptor;
import unnamed.GsonUtils;
import unnamed.Logger2;
import unnamed.AppPrefs;
import unnamed.ToastUtil2;
import unnamed.DeviceIdUtils;
import unnamed.VpnProxyUtils;
import unnamed.ErrorReporter;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 我忘记密码 请输入您的用户名 Activity
 */
public class VerifyAccountActivity extends AppCompatActivity implements View.OnClickListener {
    @Bind(R.id.my_top_bar)
    MyNormalActionBar  mTopBar;
    @Bind(R.id.et_account_verify)
    EditText           etAccountVerify;
    @Bind(R.id.et_code_verify)
    EditText           etCodeVerify;
    @Bind(R.id.tv_get_verify_code)
    TextView           tvGetVerifyCode;
    @Bind(R.id.btn_next_verify)
    Button             btnNextVerify;
    /**
     * Set by requestVerifyCode's reply handler. Its codeUuid links the verification request and
     * the next screen to the code that was sent. The next click will not proceed while this is
     * null or its codeUuid is empty.
     */
    private GetForgetPswCodeResponse       forgetPswCodeResponse;
    /**
     * Shown when a request starts and hidden on every result path of both network methods.
     */
    @Bind(R.id.vs_loading)
    ViewStub                               vsLoading;
    private Resources                      resources;
    private static final String            TAG           = VerifyAccountActivity.class.getSimpleName();
    /**
     * Taken from the launching intent and passed on unchanged to SetNewPasswordActivity.
     * getStringExtra returns null when the extra is absent, which replaces the "" default.
     */
    private              String            fromActivity  = "";
    private              TelephonyManager  telephonyManager;
    /**
     * Captured on each get-code click and sent in both request bodies. An empty value stops the
     * click before any request is made.
     */
    private              String            subscriberId;
    /**
     * Remaining seconds shown on the resend label. It is set to 60 after a successful send and
     * reset to 0 on failures, which ends a running countdown at its next tick.
     */
    private int countdownSeconds;
    /**
     * Re-posts itself every 1000 ms. While the count is positive it disables the label, shows
     * "send again (n)" and decrements. Starting from 60, the ticks show 60 down to 1; about 60
     * seconds later the count reaches 0 and the next tick restores the normal colour and makes the
     * label clickable again.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (countdownSeconds > 0) {
                tvGetVerifyCode.setClickable(false);
                tvGetVerifyCode.setTextColor(resources.getColor(R.color.tv_verify_less));
                tvGetVerifyCode.setText(getString(R.string.send_again) + "(" + countdownSeconds + ")");
                countdownSeconds--;
                tvGetVerifyCode.postDelayed(countdownTask, 1000);
            } else {
                tvGetVerifyCode.setTextColor(resources.getColor(R.color.tv_verify));
                tvGetVerifyCode.setText(getString(R.string.send_again));
                tvGetVerifyCode.setClickable(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_account);
        MelteRaApplication.getInstance().addActivity(this);
        // Must follow setContentView so the bound fields exist before initViews and initListeners
        // touch them.
        ButterKnife.bind(this);
        //从哪个Activity跳转而来
        fromActivity = getIntent().getStringExtra("fromActivity");
        resources = getResources();
        // Kept for the get-code click, which asks it for the subscriber id each time.
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        initViews();
        initListeners();

    }

    private void initListeners() {
        tvGetVerifyCode.setOnClickListener(this);
        btnNextVerify.setOnClickListener(this);
        // Has to come after setOnClickListener, because setOnClickListener makes the view
        // clickable again and would undo the disabled state.
        setNextButtonEnabled(false);
    }

    private void initViews() {
        mTopBar.setVisibility(View.VISIBLE);
        mTopBar.setCenterStr(getString(R.string.sure_account));
        mTopBar.setLeftRes(R.drawable.ba_back);
        mTopBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener sits on the whole bar, so it filters by the clicked id and finishes
                // only for the left button or its container.
                int i = v.getId();
                if (i == R.id.btn_actionbar_left || i == R.id.ll_actionbar_left) {
                    Logger2.debug("TAG", "TAG-->btn_actionbar_left");
                    finish();
                }
            }
        });
        // Both watchers re-evaluate the button in onTextChanged and afterTextChanged. The check
        // only reads the current text and sets a fixed state, so running it twice per edit gives
        // the same result.
        etAccountVerify.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateNextButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateNextButtonState();
            }
        });
        etCodeVerify.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateNextButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateNextButtonState();
            }
        });
    }

    /**
     * Uses the raw, untrimmed text. A field holding only spaces counts as filled here, which is
     * why onClick checks the trimmed values again.
     */
    private void updateNextButtonState() {
        String smsCode = etCodeVerify.getText().toString();
        String userName = etAccountVerify.getText().toString();
        if (!TextUtils.isEmpty(smsCode) && !TextUtils.isEmpty(userName)) {
            setNextButtonEnabled(true);
        } else {
            setNextButtonEnabled(false);
        }
    }

    /**
     * The enabled state is expressed only through clickability and the background drawable, not
     * setEnabled. onClick reads isClickable to honour it.
     */
    private void setNextButtonEnabled(boolean enabled) {
        if (!enabled) {
            btnNextVerify.setClickable(false);
            btnNextVerify.setBackgroundResource(R.drawable.btn_verify_code_less);
        } else {
            btnNextVerify.setClickable(true);
            btnNextVerify.setBackgroundResource(R.drawable.btn_verify_code);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session calls are made in pairs, onResume here and onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_verify_code://获取验证码
                try {
                    // This call can throw, for example without the phone-state permission. The
                    // exception is reported and subscriberId keeps whatever value it had from an
                    // earlier click.
                    subscriberId = telephonyManager.getSubscriberId();
                } catch (Exception e) {
                    ErrorReporter.report(e);
                }
                if (TextUtils.isEmpty(subscriberId)) {
                    ToastUtil2.showToastRes(this, R.string.no_simid);
                    return;
                }
                // The email pattern is tried first and the length test is the fallback. An empty
                // trimmed account skips both and asks for input.
                if (!TextUtils.isEmpty(etAccountVerify.getText().toString().trim())) {
                    //邮箱验证
                    String checkEmail = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
                    Pattern emailReg = Pattern.compile(checkEmail);
                    Matcher matcherEmail = emailReg.matcher(etAccountVerify.getText().toString().trim());

                    //手机验证
                    if (matcherEmail.find()) {
                        //邮箱合法
                        Logger2.debug("VerifyAccountActivity", "邮箱合法");
                        requestVerifyCode();

                    } else {
                        //邮箱不合法
                        Logger2.debug("VerifyAccountActivity", "邮箱不合法");
                        // Only the length is checked. For example, "12345678901" (11 characters
                        // after trimming) passes, while 10 or 12 characters get the
                        // illegal-username toast.
                        if (etAccountVerify.getText().toString().trim().length() == 11) {

                            requestVerifyCode();
                            Logger2.debug("VerifyAccountActivity", "手机号合法");
                        } else {
                            ToastUtil2.showToastRes(this, R.string.username_no_lawful);
                        }
                    }
                } else {
                    ToastUtil2.showToastRes(this, R.string.input_account);
                }
                break;

            case R.id.btn_next_verify://下一步

                // Returns when the button is in the disabled state set by setNextButtonEnabled.
                if (!btnNextVerify.isClickable()) {
                    return;
                }
                // Checks the trimmed values, so spaces-only input falls through to the prompts
                // below.
                if (!TextUtils.isEmpty(etAccountVerify.getText().toString().trim()) && !TextUtils.isEmpty(etCodeVerify.getText().toString().trim())) {
                    //验证验证码 是否正确，是否过期
                    if (forgetPswCodeResponse != null && !TextUtils.isEmpty(forgetPswCodeResponse.getCodeUuid())) {
                        checkVerifyCode(etCodeVerify.getText().toString().trim());
                    } else {
                        ToastUtil2.showToastRes(this, R.string.code_is_error);
                    }
                } else {
                    // Prompts for the first empty field, the account before the code.
                    if (TextUtils.isEmpty(etAccountVerify.getText().toString().trim())) {
                        ToastUtil2.showToastRes(this, R.string.input_account);

                    } else if (TextUtils.isEmpty(etCodeVerify.getText().toString().trim())) {
                        ToastUtil2.showToastRes(this, R.string.input_verify_code);
                    }
                }

                break;
        }
    }

    /**
     * 验证验证码是否正确
     *
     * @param verifyCode 验证码
     */
    private void checkVerifyCode(final String verifyCode) {
        // Both network methods stop here when no push registration id exists yet, because the id
        // is part of the request body. resumePush asks the push service to resume so that a later
        // attempt can find an id.
        if (TextUtils.isEmpty(DeviceInfoUtils.getPushRegistrationId())) {
            JPushInterface.resumePush(MelteRaApplication.getAppContext());
            ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.no_deviceId);
            return;
        }
        // Every result path of the callbacks below hides this again.
        vsLoading.setVisibility(View.VISIBLE);
        String url = ApiConfig.getVerifyForgotPasswordCodeUrl();
        OkHttpClient httpClient;
        // A new client is built on each call. Only certified devices get the interceptor produced
        // by HeaderInterceptor; the others use a default client.
        if (DeviceIdUtils.isCertified(this)) {
            OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
            httpClientBuilder.addInterceptor(new HeaderInterceptor().create(this));
            httpClient = httpClientBuilder.build();
        } else {
            httpClient = new OkHttpClient();
        }
        MediaType json = MediaType.parse("application/json; charset=utf-8");

        // The body carries the account, the stored user's enterpriseId, AppPrefs' stored value,
        // the push id, the platform "ANDROID", the subscriber id, the typed code and the codeUuid
        // from the earlier send. forgetPswCodeResponse is dereferenced here, so callers must have
        // checked it, as onClick does.
        VerifyCodeBean verifyCodeBean = new VerifyCodeBean(etAccountVerify.getText().toString().trim(), AppPrefs.getUserInfo(MelteRaApplication.getAppContext()).enterpriseId, AppPrefs.getStoredValue(MelteRaApplication.getAppContext()), DeviceInfoUtils.getPushRegistrationId(), "ANDROID", subscriberId, verifyCode, forgetPswCodeResponse.getCodeUuid());
        RequestBody body = RequestBody.create(json, new Gson().toJson(verifyCodeBean));

        Request request = new Request.Builder()
                .url(VpnProxyUtils.rewriteUrlIfProxied(this, url))
                .post(body).build();

        Call call = httpClient.newCall(request);
        // OkHttp delivers these callbacks on a background thread, so every view change below is
        // posted with runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call httpCall, IOException e) {
                Logger2.debug(TAG, "error-->" + e.getMessage());
                // On an I/O failure, VpnProxyUtils.initVpnForUser is called before the generic
                // network-error toast.
                VerifyAccountActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        vsLoading.setVisibility(View.GONE);
                        VpnProxyUtils.initVpnForUser();
                        ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.net_word_error_info);
                    }
                });
            }

            @Override
            public void onResponse(Call httpCall, Response response) throws IOException {
                // Only HTTP 200 reads a body. Any other status closes the response to release its
                // connection and reports a network error.
                if (response.code() == 200) {
                    // The body is read on the background thread because string() performs blocking
                    // I/O and consumes the stream, so it cannot be read again later.
                    String result = response.body().string();
                    Logger2.debug(TAG, "result-->" + result);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            vsLoading.setVisibility(View.GONE);
                            Gson gson = new Gson();
                            // An empty body hides the loader and ends without a message.
                            if (TextUtils.isEmpty(result)) {
                                return;
                            }
                            BaseResponse baseResponse = GsonUtils.fromJson(result, BaseResponse.class);
                            if (baseResponse == null) {
                                ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.result_error);
                                return;
                            }
                            // errorNumber drives the result. 0 opens SetNewPasswordActivity with
                            // the username, codeUuid and fromActivity, then closes this screen.
                            // 400 and 469 show their toasts, and any other value is only logged.
                            switch (baseResponse.errorNumber) {
                                case 0://正确
                                    Intent setNewPswIntent = new Intent(VerifyAccountActivity.this, SetNewPasswordActivity.class);
                                    setNewPswIntent.putExtra("username", etAccountVerify.getText().toString().trim());
                                    setNewPswIntent.putExtra("codeUuid", forgetPswCodeResponse.getCodeUuid());
                                    setNewPswIntent.putExtra("fromActivity", fromActivity);
                                    startActivity(setNewPswIntent);
                                    finish();
                                    break;
                                case 400://参数错误
                                    ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.parameter_error);
                                    break;
                                case 469://验证码错误或者过期
                                    ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.verify_error);
                                    break;
                                default:
                                    Logger2.debug(TAG, "baseResponse.errorNumber-->" + baseResponse.errorNumber);
                                    break;
                            }
                        }
                    });
                } else {
                    response.close();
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
     * 获取忘记密码的验证码
     */
    private void requestVerifyCode() {
        // Same push-id precondition as checkVerifyCode.
        if (TextUtils.isEmpty(DeviceInfoUtils.getPushRegistrationId())) {
            JPushInterface.resumePush(MelteRaApplication.getAppContext());
            ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.no_deviceId);
            return;
        }

        vsLoading.setVisibility(View.VISIBLE);
        String url = ApiConfig.getSendForgotPasswordCodeUrl();
        OkHttpClient httpClient;
        if (DeviceIdUtils.isCertified(this)) {
            OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
            httpClientBuilder.addInterceptor(new HeaderInterceptor().create(this));
            httpClient = httpClientBuilder.build();
        } else {
            httpClient = new OkHttpClient();
        }
        MediaType json = MediaType.parse("application/json; charset=utf-8");
        // Same fields as the verification body except the code and codeUuid, which only exist
        // after this request succeeds.
        GetForgetPswCode getForgetPswCode = new GetForgetPswCode(etAccountVerify.getText().toString().trim(), AppPrefs.getUserInfo(MelteRaApplication.getAppContext()).enterpriseId, AppPrefs.getStoredValue(MelteRaApplication.getAppContext()), DeviceInfoUtils.getPushRegistrationId(), "ANDROID", subscriberId);
        RequestBody body = RequestBody.create(json, new Gson().toJson(getForgetPswCode));

        Request request = new Request.Builder()
                .url(VpnProxyUtils.rewriteUrlIfProxied(this, url))
                .post(body).build();
        Call call = httpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call httpCall, IOException e) {
                //获取验证码失败
                countdownSeconds = 0;
                Logger2.debug(TAG, "error-->" + e.getMessage());
                VerifyAccountActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VpnProxyUtils.initVpnForUser();
                        vsLoading.setVisibility(View.GONE);
                        ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.net_word_error_info);
                    }
                });
            }

            @Override
            public void onResponse(Call httpCall, Response response) throws IOException {
                if (response.code() == 200) {
                    final String result = response.body().string();
                    Logger2.debug(TAG, "result-->" + result);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            vsLoading.setVisibility(View.GONE);
                            // Unlike the verification reply, an empty body here is taken to mean
                            // the account is not registered.
                            if (TextUtils.isEmpty(result)) {
                                ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.account_is_not_register);
                                return;
                            }
                            // Every 200 reply replaces the stored response, whatever its
                            // errorNumber. A later next click uses whatever codeUuid this reply
                            // carries.
                            forgetPswCodeResponse = GsonUtils.fromJson(result, GetForgetPswCodeResponse.class);
                            if (forgetPswCodeResponse == null) {
                                ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.result_error);
                                return;
                            }
                            switch (forgetPswCodeResponse.errorNumber) {
                                case 0://正确

                                    //60 秒
                                    tvGetVerifyCode.setClickable(false);
                                    // The label is disabled first, then the task is posted
                                    // immediately, so the first tick shows (60) straight away
                                    // instead of after one second.
                                    countdownSeconds = 60;
                                    tvGetVerifyCode.setTextColor(resources.getColor(R.color.tv_verify));
                                    tvGetVerifyCode.post(countdownTask);
                                    break;
                                // For this endpoint, 400 is reported to the user as an
                                // unregistered account.
                                case 400://参数错误
                                    countdownSeconds = 0;
                                    ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.account_is_not_register);
                                    break;
                                default:
                                    countdownSeconds = 0;
                                    Logger2.debug(TAG, "baseResponse.errorNumber-->" + forgetPswCodeResponse.errorNumber);
                                    break;
                            }

                        }
                    });
                } else {
                    response.close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The count is reset on the UI thread before the network-error toast,
                            // so a running countdown stops at its next tick.
                            countdownSeconds = 0;
                            vsLoading.setVisibility(View.GONE);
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
        finish();
    }
}
