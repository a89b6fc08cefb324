/*
 * Collects feedback text and posts it as JSON to the feedback endpoint. A press on the submit
 * button hides the keyboard, then `handlePushNotification` checks the text, shows a loading
 * indicator and sends an `AdviceBean`. Success clears the box and resets the shared retry counter.
 * A 401 reply triggers a token refresh and a resubmit. A missing reply shows a no-network message,
 * and any other failure shows a server error. Callbacks reach views only through `runOnUiThread`.
 */
package com.meltera.enterprisetwo.activity.set;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.base.BaseNoDrawerActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.domain.AdviceBean;
import com.meltera.enterprisetwo.domain.ScanData;
import com.meltera.enterprisetwo.view.MyNormalActionBar;

import unnamed.ApiConfig;
import unnamed.AppPrefs;
import unnamed.DeviceIdUtils;
import unnamed.ApiCallback;
import unnamed.ApiRequestHelper;
import unnamed.TokenRefresher;
import unnamed.ToastUtil2;
import unnamed.VpnProxyUtils;
import okhttp3.Call;
import okhttp3.Response;

public class AdviceActivity extends BaseNoDrawerActivity implements View.OnClickListener {

    @Bind(R.id.my_top_bar)
    MyNormalActionBar mTopBar;

    @Bind(R.id.feedback_et_content)
    EditText etContent;

    @Bind(R.id.feedback_btn_submit)
    Button btnSubmit;
    @Bind(R.id.tv_bottom_company)
    TextView tvBottomCompany;

    // Number of token refreshes after a 401; the submit is retried only while below 2
    private static final int[] retryCount = {0};
    /**
     * Read from preferences in `onCreate`.
     */
    private ScanData scanData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_advice);
        ButterKnife.bind(this);
        scanData = AppPrefs.getScanData(MelteRaApplication.getAppContext());
        mTopBar = (MyNormalActionBar) findViewById(R.id.my_top_bar);
        mTopBar.setVisibility(View.VISIBLE);
        mTopBar.setCenterStr(getResources().getString(R.string.confidence_device));
        mTopBar.setLeftRes(R.drawable.ba_back);
        mTopBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_actionbar_left:
                    case R.id.ll_actionbar_left:
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The keyboard is hidden before `finish()` so it doesn't stay open over
                        // the previous screen.
                        inputMethodManager.hideSoftInputFromWindow(AdviceActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
        // The activity itself handles the submit click; see `onClick` below.
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_btn_submit:
                DeviceIdUtils.hideKeyboard(this);
                handlePushNotification();
                break;
            default:
                break;
        }
    }

    private void handlePushNotification() {
        // The title is a fixed string; only the content comes from the user.
        final String title = "客户端反馈意见";
        final String content = etContent.getText().toString().trim();
        // Text is trimmed first, so input made only of spaces counts as empty: a toast is shown
        // and no loading indicator or request follows.
        if (TextUtils.isEmpty(content)) {
            ToastUtil2.showToastRes(this, R.string.input_feedback_content);
            return;
        }

        // The indicator is hidden again in `onAdviceSubmitted` or `showServerError`.
        showLoading();

        AdviceBean advice = new AdviceBean(title, content);
        Gson gson = new Gson();
        String adviceStr = gson.toJson(advice);

        // `AdviceBean` is serialized with Gson into the request body, and the result comes back
        // through the callback below.
        ApiRequestHelper.getInstance().post(this, ApiConfig.feedbackUrl, true, adviceStr, new ApiCallback() {
            @Override
            public void onSuccess(Call call, Response response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onAdviceSubmitted(title, content);
                        ToastUtil2.showToastRes(AdviceActivity.this, R.string.feedback_success);
                        etContent.setText("");
                        // A success resets the counter, so a later 401 again gets its retry.
                        retryCount[0] = 0;
                    }
                });
            }

            @Override
            public void onError(Response response) {

                if (response != null && response.code() == 401) {
                    // The count goes up before the refresh. Trace: first 401 → count 1 → refresh →
                    // 1 < 2, so resubmit; a second 401 → count 2 → refresh → the count is reset to
                    // 0 and the server error is shown.
                    retryCount[0]++;
                    TokenRefresher.getInstance().refreshAccessToken(MelteRaApplication.getAppContext(), new TokenRefresher.TokenRefreshCallback() {
                        @Override
                        public void onRefreshed() {
                            if (retryCount[0] < 2) {
                                // The retry re-enters the whole method, so it rereads the text box
                                // and calls `showLoading` again.
                                handlePushNotification();
                            } else {
                                retryCount[0] = 0;
                                showServerError();
                            }
                        }
                    });
                } else if (response == null) {
                    // A null response means no HTTP reply was received, so the no-network toast is
                    // shown here instead of the server error.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            VpnProxyUtils.initVpnForUser();
                            ToastUtil2.showToastRes(AdviceActivity.this, R.string.no_net);
                        }
                    });
                } else {
                    showServerError();
                }
            }

        });
    }


    /**
     * Hides the loading indicator, but not once the activity is finishing.
     */
    private void onAdviceSubmitted(String title, String content) {
        if (isFinishing()) {
            return;
        }

        hideLoading();

    }

    /**
     * Returns at once if the activity is finishing; otherwise it posts to the UI thread, because
     * callers run inside network callbacks.
     */
    private void showServerError() {
        if (isFinishing()) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VpnProxyUtils.initVpnForUser();
                hideLoading();
                ToastUtil2.showToastRes(AdviceActivity.this, R.string.server_error);
            }
        });
    }

}
