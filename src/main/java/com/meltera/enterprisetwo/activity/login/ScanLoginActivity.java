/*
 * Shows a QR-code login authorization screen. It reads the code, state and site name from the
 * launching intent, shows the site and the user's enterprise name, and starts a 60-second
 * countdown that closes the screen when it runs out. Tapping accept or reject posts the decision
 * as JSON to the scan-submit endpoint on an OkHttp background thread. The result toast and finish
 * are posted back to the UI thread. A 401 starts a token refresh and a resubmission, which the
 * shared counter bounds.
 */
package com.meltera.enterprisetwo.activity.login;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.base.BaseActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.domain.AccessTokenDto;
import com.meltera.enterprisetwo.domain.push.PostScanBean;
import com.meltera.enterprisetwo.net.response.BaseResponse;
import com.meltera.enterprisetwo.view.MyNormalActionBar;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;

import okhttp3.internal.http2.StreamResetException;

import unnamed.ApiConfig;
import unnamed.DeviceIdUtils;
import unnamed.DeviceInfoUtils;
import unnamed.HeaderInterceptor;
import unnamed.TokenRefresher;
import unnamed.ToastUtil2;
import unnamed.AppPrefs;
import unnamed.VpnProxyUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ScanLoginActivity extends BaseActivity {

    /**
     * This counts 401 responses across every submit from this class. It is a one-element static
     * array so the anonymous callbacks can increment it. It is reset on each accept or reject tap,
     * so a refreshed token resubmits at most once per tap.
     */
    private static final int[] unauthorizedRetries = {0};

    @Bind(R.id.web_name)
    TextView web_name;
    @Bind(R.id.my_top_bar)
    MyNormalActionBar mTopBar;
    @Bind(R.id.tv_time)
    TextView tvTime;
    @Bind(R.id.scan_login_btn_reject)
    TextView tvReject;
    @Bind(R.id.tv_bottom_company)
    TextView companyName;

    /**
     * code and state come from intent extras and go unchanged into the submit body. They are null
     * if the intent lacks them.
     */
    private String code;
    private String state;
    /**
     * Kept in a field so onDestroy can cancel it. Otherwise onFinish could still toast and call
     * finish after the screen is gone.
     */
    private AuthTimeoutTimer countDownTimer;
    private String webName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_login);
        ButterKnife.bind(this);
        code = getIntent().getStringExtra("code");
        state = getIntent().getStringExtra("state");
        mTopBar.setVisibility(View.VISIBLE);
        mTopBar.setCenterStr(getString(R.string.app_authorization));
        webName = getIntent().getStringExtra("webname");
        web_name.setText(webName);
        // Reads enterpriseFullName directly from the stored user, so a user must be stored before
        // this screen opens.
        companyName.setText("- "+ AppPrefs.getUser(MelteRaApplication.getAppContext()).enterpriseFullName+" -");
        tvReject.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        //ActionBar左边图标的点击事件
        mTopBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.btn_actionbar_left:
                    case R.id.ll_actionbar_left:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
        // The timer runs 60 000 ms in total and ticks every 1000 ms, so the label counts down
        // about once a second.
        countDownTimer = new AuthTimeoutTimer(60*1000, 1000);
        countDownTimer.start();

    }

    /**
     * An inner (non-static) class, so its callbacks can reach tvTime and finish on the enclosing
     * activity.
     */
    class AuthTimeoutTimer extends CountDownTimer {

        public AuthTimeoutTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates. For example, 42 750 ms left shows "42" followed by the
            // timeout suffix string.
            tvTime.setText(millisUntilFinished/1000+getString(R.string.after_authorization_timeout));
        }

        @Override
        public void onFinish() {
            // If time runs out without a decision, the user is told and the screen closes. No
            // request is sent.
            ToastUtil2.showLongToast(ScanLoginActivity.this, getString(R.string.authorization_timeout));
            finish();
        }
    }

    @OnClick({R.id.scan_login_btn_accept, R.id.scan_login_btn_reject})
    public void scanLogin(View view){
        unauthorizedRetries[0] = 0;
        switch (view.getId()) {
            case R.id.scan_login_btn_accept:
                submitLogin(true);
                break;
            case R.id.scan_login_btn_reject:
                submitLogin(false);
                break;
            default:
                break;
        }
    }

    /**
     * A new client is built for each submit. A certified device gets one with the header
     * interceptor, otherwise a plain client is used. The access token is read again on every call,
     * so a resubmission after a refresh sends whatever token is stored at that moment.
     */
    private void submitLogin(final boolean accept) {
        String scanLoginUrl = ApiConfig.getQrScanSubmitUrl();
        OkHttpClient httpClient;
        if (DeviceIdUtils.isCertified(this)) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.addInterceptor(new HeaderInterceptor().create(this));
            httpClient = builder.build();
        } else {
            httpClient = new OkHttpClient();
        }
        // The same push registration id fills two constructor arguments, and the platform is fixed
        // as "ANDROID".
        String json = new Gson().toJson(new PostScanBean(code, state, DeviceInfoUtils.getPushRegistrationId(),
                DeviceInfoUtils.getPushRegistrationId(), "ANDROID", accept));
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        String accessToken = AccessTokenDto.getAccessTokenDto(MelteRaApplication.getAppContext()).accessToken;
        httpClient.newCall(new Request.Builder().url(scanLoginUrl)
                .addHeader("Authorization", "bearer " + accessToken).post(requestBody)
                .build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp callbacks run on a background thread, so the UI work is posted with
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On a network failure the VPN setup is re-initialized and a generic error
                        // toast is shown. The screen stays open, so the user can tap again.
                        VpnProxyUtils.initVpnForUser();
                        ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.net_word_error_info);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is read before the status check. The 200
                // branch needs it later on the UI thread.
                final String body = response.body().string();
                // Trace: the first 401 raises the counter to 1, and the refresh callback sees 1 <
                // 2 and resubmits. A second 401 raises it to 2 and stops. This path shows nothing
                // and leaves the screen open.
                if (response.code() == 401) {
                    unauthorizedRetries[0]++;
                    TokenRefresher.getInstance().refreshAccessToken(MelteRaApplication.getAppContext(),
                            new TokenRefresher.TokenRefreshCallback() {
                                @Override
                                public void onRefreshed() {
                                    if (unauthorizedRetries[0] < 2) {
                                        submitLogin(accept);
                                    }
                                }
                            });
                } else if(response.code() == 200) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A 200 status alone is not success. errorNumber 0 means the server
                            // accepted the decision, and any other value shows the failure toast.
                            // Both outcomes finish the screen.
                            Gson gson = new Gson();
                            BaseResponse baseResponse = gson.fromJson(body, BaseResponse.class);
                            if (baseResponse.errorNumber == 0) {
                                if(accept){
                                    ToastUtil2.showLongToast(ScanLoginActivity.this, getString(R.string.license_success));
                                } else {
                                    ToastUtil2.showLongToast(ScanLoginActivity.this, getString(R.string.deny_authorization));
                                }
                                finish();
                            } else {
                                ToastUtil2.showLongToast(ScanLoginActivity.this, getString(R.string.authorization_failed));
                                finish();
                            }
                        }
                    });
                } else {
                    // Any other status, such as 500, shows the failure message and closes the
                    // screen.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil2.showLongToast(ScanLoginActivity.this, getString(R.string.authorization_failed));
                            finish();
                        }
                    });
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so onFinish cannot run after the activity is destroyed.
        countDownTimer.cancel();
    }
}
