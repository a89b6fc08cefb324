/*
 * Lets the user add a time-based one-time-password entry by typing a site name, a user name and a
 * secret, and by picking a hash algorithm. The submit button hides the keyboard and runs
 * submitOtp, which validates the inputs, normalises the algorithm name, builds an otpauth URI and
 * stops if the local OtpDatabase already holds it; otherwise addNetworkOtp posts the entry as JSON
 * to the server. A 401 reply triggers a token refresh and one retry, counted in the static
 * retryCount. A 200 reply with error number 0 stores the entry locally, announces it on the
 * EventBus and closes the screen.
 */
package com.meltera.enterprisetwo.activity.otp;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.base.BaseLoadNoRevealActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.domain.AccessTokenDto;
import com.meltera.enterprisetwo.domain.AddNetWorkOtp;
import com.meltera.enterprisetwo.domain.AddNetwordOtpRespone;
import com.meltera.enterprisetwo.view.MyNormalActionBar;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;

import okhttp3.internal.http2.StreamResetException;

import unnamed.OtpDatabase;
import unnamed.CountHolder;
import unnamed.ApiConfig;
import unnamed.HeaderInterceptor;
import unnamed.GsonUtils;
import unnamed.Logger2;
import unnamed.TokenRefresher;
import unnamed.SecretValidator;
import unnamed.ToastUtil2;
import unnamed.DeviceIdUtils;
import unnamed.VpnProxyUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.greenrobot.eventbus.EventBus;

public class ManualInputNetAppActivity extends BaseLoadNoRevealActivity {
    @Bind(R.id.my_top_bar)
    MyNormalActionBar mTopBar;
    @Bind(R.id.btn_post_net_app)
    Button btnPostNetApp;
    @Bind(R.id.et_username_net_app)
    EditText etUsername;
    @Bind(R.id.et_secret_net_app)
    EditText etSecret;
    @Bind(R.id.et_web_name_net_app)
    EditText etWebName;
    @Bind(R.id.spinner_algorithm)
    Spinner spinnerAlgorithm;

    /**
     * Holds the label of the last spinner choice; it stays null until onItemSelected runs, and
     * submitOtp rewrites it in place to a Hmac name or SM3.
     */
    private String algorithm;
    private ArrayAdapter algorithmAdapter;
    /**
     * Local store used both for the duplicate check before posting and for saving the server's
     * reply on success.
     */
    private OtpDatabase otpStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_input_net_app);
        // Fills the @Bind fields, so it must run after setContentView and before initView, which
        // uses them.
        ButterKnife.bind(this);
        otpStore = OtpDatabase.getInstance(this);
        initView();
    }

    private void initView() {
        mTopBar.setVisibility(View.VISIBLE);
        mTopBar.setCenterStr(getString(R.string.add_app));
        mTopBar.setLeftRes(R.drawable.ba_back);
        // Finishes the screen only when the clicked view's id is one of the two left-side ids;
        // clicks on any other id are ignored.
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
        btnPostNetApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceIdUtils.hideKeyboard(ManualInputNetAppActivity.this);
                submitOtp();
            }
        });

        //UI初始化部分代码
        String[] netWorkOtpAlgoritm = getResources().getStringArray(R.array.spinner_algorithm);
        // Spinner labels come from the spinner_algorithm string array; submitOtp maps any label
        // containing SHA1, SHA256, SHA512 or SM3 to the name that is sent.
        algorithmAdapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item, netWorkOtpAlgoritm);
        spinnerAlgorithm.setAdapter(algorithmAdapter);
        spinnerAlgorithm.setSelection(0, true);
        spinnerAlgorithm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Log.d("ManualInputNetAppActivi", "onItemSelected: " + adapterView + "=" + view + "=" + i + "=" + l);
                // Stores the raw label, not a Hmac name; the mapping is done at submit time.
                algorithm = (String) adapterView.getItemAtPosition(i);
                spinnerAlgorithm.setSelection(i, true);
                Log.d("ManualInputNetAppActivi", "onItemSelected: algorithm=" + algorithm);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                Log.d("ManualInputNetAppActivi", "onNothingSelected: " + adapterView);
            }
        });
    }

    /**
     * Reads and normalises the inputs even when validation fails, but contacts the server only
     * when validateInputs returned true and no stored entry matches.
     */
    private void submitOtp() {
        boolean dataIsLeagl = validateInputs();
        final String username = etUsername.getText().toString().trim();
        final String secret = etSecret.getText().toString().trim();
        final String webName = etWebName.getText().toString().trim();
        Boolean isDuplicate = false;
        // An unset choice defaults to HmacSHA1. The checks below run in sequence and match by
        // substring: for example, a label "SHA256" becomes "HmacSHA256", and a field that already
        // holds "HmacSHA256" maps to itself on a later submit.
        if (TextUtils.isEmpty(algorithm)) {
            algorithm = "HmacSHA1";
        }
        if (algorithm.contains("SHA1")) {
            algorithm = "HmacSHA1";
        }
        if (algorithm.contains("SHA256")) {
            algorithm = "HmacSHA256";
        }
        if (algorithm.contains("SHA512")) {
            algorithm = "HmacSHA512";
        }
        // A label that matches none of the four names is sent unchanged.
        if (algorithm.contains("SM3")) {
            algorithm = "SM3";
        }
        String qrCode = "otpauth://totp/" + webName + ":" + username
                + "?secret=" + secret + "&algorithm=" + algorithm + "&period=30";
        //扫码存在检测
        if (dataIsLeagl) {
            // A match shows a toast and stops, so nothing is sent.
            if (otpStore.hasQrCode(qrCode)) {
                isDuplicate = true;
                ToastUtil2.showToast(MelteRaApplication.getAppContext(), getString(R.string.qr_code_exist));
            }
            if (!isDuplicate) {
                // Resets the shared counter so each fresh submission gets its own single retry
                // after a 401.
                retryCount[0] = 0;
                addNetworkOtp(username, webName, secret, qrCode);
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure, each showing its own toast: the web name,
     * user name and secret must be non-empty after trimming, then the secret's characters are
     * checked, then its length.
     */
    private boolean validateInputs() {
        //输入校验
        if (TextUtils.isEmpty(etWebName.getText().toString().trim())) {
            ToastUtil2.showToastRes(this, R.string.web_name_is_empty);
            return false;
        }
        if (TextUtils.isEmpty(etUsername.getText().toString().trim())) {
            ToastUtil2.showToastRes(this, R.string.user_name_is_empyt);
            return false;
        }
        if (TextUtils.isEmpty(etSecret.getText().toString().trim())) {
            ToastUtil2.showToastRes(this, R.string.secret_is_empty);
            return false;
        }
        String secretString = etSecret.getText().toString().trim();
        // Any 8 or 9 rejects the secret outright, before SecretValidator is consulted.
        if (secretString.contains("8") || secretString.contains("9") || !SecretValidator.isValid(secretString)) {
            ToastUtil2.showToastRes(this, R.string.secret_is_not_legal);
            return false;
        }
        // The bounds are inclusive: 16 and 128 characters pass, while 15 or 129 fail; this check
        // runs only after the character check has passed.
        if (secretString.length() < 16 || secretString.length() > 128) {
            ToastUtil2.showToastRes(this, R.string.secret_too_short);
            return false;
        }
        return true;
    }


    /**
     * Shows the loading indicator. Each reply branch below hides it, except a 401 that leads to
     * another attempt, which calls this method again and shows it anew.
     */
    private void addNetworkOtp(final String username, final String webName,
                               final String secret, final String qrCode) {
        showLoading();
        String urlString = ApiConfig.getOtpNetworkAppAddUrl();
        OkHttpClient okHttpClient;
        // Certified devices get a client with a HeaderInterceptor added; others use a default
        // client. A new client is built on every call, retries included.
        if (DeviceIdUtils.isCertified(this)) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.addInterceptor(new HeaderInterceptor().create(this));
            okHttpClient = builder.build();
        } else {
            okHttpClient = new OkHttpClient();
        }

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        String json = new Gson().toJson(new AddNetWorkOtp(username, webName, secret, qrCode));
        RequestBody body = RequestBody.create(JSON, json);
        // The token is read on each call, so a retry sends whatever token is stored at that
        // moment.
        String accessToken = AccessTokenDto.getAccessTokenDto(MelteRaApplication.getAppContext()).accessToken;
        Request request = new Request.Builder()
                .url(urlString)
                .addHeader("Authorization", "bearer " + accessToken)
                .post(body)
                .build();
        // enqueue runs the callback on an OkHttp background thread, which is why the UI work below
        // is wrapped in runOnUiThread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger2.log("ManualInputNetAppActivi", "error-->" + e.getMessage());
                // On a network failure the indicator is hidden, VpnProxyUtils.initVpnForUser is
                // called and a generic network-error toast is shown; no retry is made.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        VpnProxyUtils.initVpnForUser();
                        ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.net_word_error_info);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A response body can be read only once, so it is kept as a string before the
                // status code is examined.
                final String result = response.body().string();
                Logger2.log("ManualInputNetAppActivi", "result-->" + result);
                // Trace: the first 401 raises retryCount to 1, and the refresh callback calls this
                // method again; a second 401 raises it to 2, and the callback only hides the
                // indicator, so a submission gets at most one retry.
                if (response.code() == 401) {
                    retryCount[0]++;
                    // The retry depends on onRefreshed, the only callback method implemented here.
                    TokenRefresher.getInstance().refreshAccessToken(MelteRaApplication.getAppContext(), new TokenRefresher.TokenRefreshCallback() {
                        @Override
                        public void onRefreshed() {
                            if (retryCount[0] < 2) {
                                addNetworkOtp(username, webName, secret, qrCode);
                            } else {
                                hideLoading();
                            }
                        }
                    });
                } else if (response.code() == 200) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            // hideLoading has already run, so a reply that fails to parse returns
                            // quietly with no toast.
                            AddNetwordOtpRespone addNetwordOtpRespone = GsonUtils.fromJson(result, AddNetwordOtpRespone.class);
                            if (addNetwordOtpRespone == null) {
                                return;
                            }
                            // errorNumber 0 means success. Each listed code shows its own toast
                            // and leaves the screen open so the user can correct the input; any
                            // other code is only logged.
                            switch (addNetwordOtpRespone.errorNumber) {
                                case 0:
                                    otpStore.insertNetworkOtp(addNetwordOtpRespone);
                                    ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.add_success);
                                    // Posts CountHolder(1) on the default EventBus so subscribers
                                    // can react to the added entry.
                                    EventBus.getDefault().post(new CountHolder(1));
                                    clearInputs();
                                    finish();
                                    break;
                                case 451:
                                    ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.not_find_idp_app);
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
                                case 473:
                                    ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.network_secret_null);
                                    break;
                                case 476:
                                    ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.network_secret_existed);
                                    break;
                                default:
                                    Logger2.log("ManualInputNetAppActivi", "baseResponse.errorNumber-->" + addNetwordOtpRespone.errorNumber);
                            }
                        }
                    });
                } else {
                    // Any status other than 200 or 401 hides the indicator and shows no message.
                    hideLoading();
                }
            }
        });
    }

    /**
     * Static, so one counter is shared by every instance of this activity; it is held in a
     * one-element array that the callbacks increment in place.
     */
    private static final int[] retryCount = {0};

    /**
     * Empties the three text fields; the spinner choice and the algorithm field keep their values.
     */
    private void clearInputs() {
        etUsername.setText("");
        etSecret.setText("");
        etWebName.setText("");
    }

}
