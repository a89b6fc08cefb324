/*
 * Runs a fingerprint unlock screen for the current enterprise session and acts on the result. A
 * CallHolder built in onCreate runs fingerprint authentication and reports back through the
 * ResultCallback methods. These methods either update the prompt text or, on success, record the
 * unlock, broadcast it and close the screen. The logout link opens either an SMS-code dialog or a
 * bind dialog, and an entered code reaches onCodeEntered. That method posts the decrypted code to
 * the password-validation endpoint with a bearer token, refreshing the token on a 401 and
 * resending once. EventBus events carrying id 3 or count 5 close the screen from elsewhere in the
 * app.
 */
package com.meltera.enterprisetwo.activity.finger;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.base.BaseSecurityActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.db.UserLoginAndLockManager;
import com.meltera.enterprisetwo.domain.AccessTokenDto;
import com.meltera.enterprisetwo.domain.AuthenticateBean;
import com.meltera.enterprisetwo.domain.ScanData;
import com.meltera.enterprisetwo.fingerprintutils.ETASFingerprint;
import com.meltera.enterprisetwo.net.response.BaseResponse;
import com.meltera.enterprisetwo.utils.JzytJin;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;

import okhttp3.internal.http2.StreamResetException;

import unnamed.ApiConfig;
import unnamed.Logger2;
import unnamed.VpnProxyUtils;
import unnamed.CallHolder;
import unnamed.CountHolder;
import unnamed.DeviceIdUtils;
import unnamed.FeatureSupportChecker;
import unnamed.HeaderInterceptor;
import unnamed.IdHolder;
import unnamed.GsonUtils;
import unnamed.CryptoUtil;
import unnamed.AppPreferences;
import unnamed.ResultCallback;
import unnamed.SecurityMethod;
import unnamed.ToastUtil2;
import unnamed.TokenRefresher;
import unnamed.AppPrefs;
import unnamed.VpnConfigStore;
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

public class UnlockByFingerPrintActivity extends BaseSecurityActivity implements ResultCallback {

    private TextView logoutView;
    private EventBus eventBus;
    private TextView companyNameView;
    private TextView contentView;
    private ImageView fingerImage;
    /**
     * Created once in onCreate with this activity as both context and result callback; onDestroy
     * cancels whatever call it still holds.
     */
    private CallHolder fingerprintAuth;
    private static final String TAG = "UnlockByFingerPrintActivity";
    private ETASFingerprint etasFingerprint;
    /**
     * When true, the fingerprint click, showMessage and onDestroy go through etasFingerprint
     * instead of fingerprintAuth.
     */
    private boolean useEtasFingerprint;
    /**
     * Either dialog may be null; dismissDialogs checks both before dismissing.
     */
    private AlertDialog loadingDialog;
    private AlertDialog errorDialog;
    /**
     * Static, so the count is shared by every instance and survives the activity being recreated;
     * index 1 counts consecutive 401 replies in onCodeEntered.
     */
    private static final int[] retryCounts = { 0, 0 };

    private UserLoginAndLockManager userLoginAndLockManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MelteRaApplication.getInstance().addActivity(this);
        userLoginAndLockManager = new UserLoginAndLockManager(this);

        setContentView(R.layout.activity_unlock_by_finger_print);
        fingerprintAuth = new CallHolder(this, this);

        eventBus = EventBus.getDefault();
        // EventBus throws if the same subscriber registers twice, hence the isRegistered guard.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }

        Context appContext = MelteRaApplication.getAppContext();
        ScanData scanData = AppPrefs.getScanData(appContext);
        fingerImage = (ImageView) findViewById(R.id.img_finger);
        logoutView = (TextView) findViewById(R.id.tv_logout_unlock_finger);
        companyNameView = (TextView) findViewById(R.id.tv_company_long_name);
        contentView = (TextView) findViewById(R.id.tv_content);

        companyNameView.setText("- " + scanData.enterpriseFullName + " -");
        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the SPG vendor with a stored true SPG_Cert_Status gets the SMS-code dialog;
                // every other case gets the bind dialog tagged with this screen's TAG.
                if ("SPG".equals(VpnConfigStore.getVendor(UnlockByFingerPrintActivity.this))
                        && AppPreferences.getBooleanObject(UnlockByFingerPrintActivity.this, "SPG_Cert_Status")) {
                    showSmsCodeDialog(UnlockByFingerPrintActivity.this);
                } else {
                    showBindDialog(UnlockByFingerPrintActivity.this, TAG);
                }
            }
        });

        fingerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil2.showToastRes(UnlockByFingerPrintActivity.this, R.string.please_verification_finger);
                if (useEtasFingerprint){
                    etasFingerprint.cancelAuth();
                }else {
                    fingerprintAuth.startAuth();
                }
            }
        });
    }


    /**
     * Delivered on the main thread, so finish() is safe here; only id 3 closes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IdHolder event) {
        Logger2.log(TAG, "event.getTag()-->" + event.getId());
        if (event.getId() == 3){
            finish();
        }
    }

    @Override
    public void onCodeEntered(final String code) {
        // The entered code arrives encrypted and is decrypted with the natively supplied key
        // before it is wrapped in the request body.
        String decrypt = CryptoUtil.decrypt(code, new JzytJin().keyFromJNI());
        String url = ApiConfig.getValidatePwdUrl();
        OkHttpClient httpClient = null;
        // Certified devices get a client with the header interceptor added; others use a plain
        // client. A new client is built on every call, including each retry.
        if (DeviceIdUtils.isCertified((Context) UnlockByFingerPrintActivity.this)) {
            OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
            HeaderInterceptor headerInterceptor = new HeaderInterceptor();
            httpClientBuilder.addInterceptor(headerInterceptor.create(this));
            httpClient = httpClientBuilder.build();
        } else {
            httpClient = new OkHttpClient();
        }

        MediaType parse = MediaType.parse("application/json; charset=utf-8");
        AuthenticateBean postRequest = new AuthenticateBean(decrypt);
        RequestBody create = RequestBody.create(parse, new Gson().toJson(postRequest));
        Context appContext = MelteRaApplication.getAppContext();
        AccessTokenDto accessTokenDto = AccessTokenDto.getAccessTokenDto(appContext);
        String accessToken = accessTokenDto.accessToken;
        // The server expects the stored access token after a lowercase "bearer " prefix.
        Request request = new Request.Builder().url(url).addHeader("Authorization","bearer " + accessToken).post(create).build();
        Call call = httpClient.newCall(request);
        // OkHttp runs these callbacks on a background thread, so every dialog and toast below is
        // posted through runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger2.log(TAG, "e-->" + e.getMessage());
                // A network failure resets the 401 counter so the next attempt starts with a full
                // retry allowance.
                retryCounts[1] = 0;
                UnlockByFingerPrintActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialogs();
                        VpnProxyUtils.initVpnForUser();
                        ToastUtil2.showToastRes(UnlockByFingerPrintActivity.this, R.string.net_word_error_info);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Logger2.log(TAG, "response.code()-->" + response.code());
                // Non-200 bodies are never read, so they are closed here; a 200 body is consumed
                // by string() further down.
                if (response.code() != 200) {
                    response.close();
                }
                // Any non-401 reply resets the counter, so only back-to-back 401s are counted
                // toward the limit.
                if (response.code() != 401) {
                    retryCounts[1] = 0;
                }
                if (response.code() == 401) {
                    // Token rejected: refresh it and resend while under the retry limit
                    retryCounts[1]++;
                    TokenRefresher.getInstance().refreshAccessToken(MelteRaApplication.getAppContext(), new TokenRefresher.TokenRefreshCallback() {
                        @Override
                        public void onRefreshed() {
                            // The counter is raised before the refresh, so the sequence is: first
                            // 401 makes it 1, which is below 2, so the code is resent; a second
                            // 401 makes it 2, which resets it and shows the network error. That
                            // allows at most one resend per entry.
                            if (retryCounts[1] < 2) {
                                onCodeEntered(code);
                            } else {
                                retryCounts[1] = 0;
                                UnlockByFingerPrintActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissDialogs();
                                        ToastUtil2.showToastRes(UnlockByFingerPrintActivity.this, R.string.net_word_error_info);
                                    }
                                });
                            }
                        }
                    });

                } else if (response.code() == 200) {
                    // string() reads the whole body and can be called only once per response.
                    String bodyStr = response.body().string();
                    BaseResponse baseResponse = GsonUtils.fromJson(bodyStr, BaseResponse.class);

                    // A body that does not parse as BaseResponse gives a generic result error
                    // instead of a password verdict.
                    if (baseResponse == null) {
                        UnlockByFingerPrintActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialogs();
                                ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.result_error);
                            }
                        });
                        return;
                    }

                    Logger2.log(TAG, "base.errorNumber-->" + baseResponse.errorNumber);
                    // errorNumber 0 means the password was accepted and 400 means it was wrong;
                    // any other value leaves the dialogs as they are and shows nothing.
                    if (baseResponse.errorNumber == 0) {
                        UnlockByFingerPrintActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialogs();
                                new UserLoginAndLockManager(UnlockByFingerPrintActivity.this);
                                // Post-unlock handling must run before finish() so it still has a
                                // live activity to work with.
                                handleAfterUnlock(UnlockByFingerPrintActivity.this);
                                finish();
                            }
                        });
                    } else if (baseResponse.errorNumber == 400) {
                        UnlockByFingerPrintActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialogs();
                                ToastUtil2.showToastRes(UnlockByFingerPrintActivity.this, R.string.psw_incorrect);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Called on every terminal outcome and in onDestroy, so it must tolerate dialogs that were
     * never created.
     */
    private void dismissDialogs() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The holder built in onCreate is kept, so its pending call is the one cancelled in
        // onDestroy.
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the event handlers from calling finish() on a destroyed activity.
        EventBus.getDefault().unregister(this);

        if (fingerprintAuth != null) {
            if (fingerprintAuth.getCall() != null) {
                // The pending fingerprint call is cancelled only on API level 16 and above.
                if (Build.VERSION.SDK_INT >= 16) {
                    fingerprintAuth.getCall().cancel();
                }
            }

        }

        if (useEtasFingerprint){
            FeatureSupportChecker.cleanup(this,etasFingerprint.getAuthType());
        }

        // Dismissing here keeps a dialog from outliving its window when the activity is destroyed
        // mid-request.
        dismissDialogs();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, the whole task is sent to the background and the
        // security lock flag is cleared, so backing out does not count as an unlock.
        moveTaskToBack(true);
        clearSecurityLock();
    }

    @Override
    public void onAuthSuccess() {
        Logger2.log(TAG, "MSG_AUTH_SUCCESS");
        Logger2.log(TAG, "onAuthSuccess");
        // Sets the lock flag, stores the unlock moment in epoch milliseconds under unlock_time,
        // then tells local listeners through finger_print_success_action before leaving.
        setSecurityLock();
        AppPreferences.putLong(UnlockByFingerPrintActivity.this,"unlock_time",System.currentTimeMillis());
        Context appContext = MelteRaApplication.getAppContext();
        LocalBroadcastManager
                .getInstance(appContext)
                .sendBroadcast(new Intent("finger_print_success_action"));
        handleAfterUnlock(this);
        finish();
    }

    @Override
    public void onAuthFail() {
        Logger2.log(TAG, "onAuthFail");
        // Resets the prompt so the user can try again; the screen stays open.
        contentView.setText(R.string.tv_unlock_finger);
        ToastUtil2.showToastRes(UnlockByFingerPrintActivity.this, R.string.fingerprint_not_recognized);
    }

    /**
     * With the default thread mode this runs on the posting thread. A count of exactly 5 closes
     * the screen unless it is already finishing.
     */
    @Subscribe
    public void onEvent(CountHolder event) {
        if (event.getCount() == 5) {
            if (isFinishing()) {
                return;
            }
            finish();
        }
    }

    @Override
    public void onCancel() {
        // onCancel, onConfirm and onRetry only swap the prompt text to match the fingerprint
        // state.
        contentView.setText(R.string.tv_auth_finger_content);
    }

    @Override
    public void onConfirm() {
        contentView.setText(R.string.tv_auth_fingering);
    }

    @Override
    public void onRetry() {
        contentView.setText(R.string.finger_nomatch);
    }

    @Override
    public void showMessage(final int msgWhat, final String msg) {
        // Shows the text supplied by the authenticator and, on the ETAS path, also cancels the
        // running authentication.
        contentView.setText(msg);
        if (useEtasFingerprint){
            etasFingerprint.cancelAuth();
        }
    }

    /**
     * Intentionally does nothing for this screen.
     */
    @Override
    public void handleItem(int what, SecurityMethod.Callback callback) {}
}
