/*
 * Logs the device into a Wi-Fi network by posting stored Wi-Fi parameters to the server, then
 * shows the result as a loading, success or failure panel. onResume starts the request when the
 * "print_success" extra is 1 or the user's lock type is 0, and the retry button starts it again.
 * showState switches which panel is visible. On success the returned HTML is decoded into the web
 * view, and a delayed handler message opens the main screen two seconds later; back and the action
 * bar's left button go to the same place. The "WiFiLoginState" preference is set to false after
 * every request outcome and on destroy.
 */
package com.meltera.enterprisetwo.activity.wifi;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.base.BaseActivity;
import com.meltera.enterprisetwo.activity.main.IDPMainActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.db.UserLoginAndLockManager;
import com.meltera.enterprisetwo.domain.AccessTokenDto;
import com.meltera.enterprisetwo.domain.IDPUser;
import com.meltera.enterprisetwo.domain.ScanData;
import com.meltera.enterprisetwo.domain.UserState;
import com.meltera.enterprisetwo.net.response.WifiLoginResponse;
import com.meltera.enterprisetwo.view.MyNormalActionBar;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.util.Map;

import okhttp3.internal.http2.StreamResetException;

import unnamed.AppPrefs;
import unnamed.AppPreferences;
import unnamed.DeviceIdUtils;
import unnamed.GsonUtils;
import unnamed.HeaderInterceptor;
import unnamed.HtmlDecoder;
import unnamed.HttpUrlPrefs;
import unnamed.Logger2;
import unnamed.ToastUtil2;
import unnamed.WifiDataStore;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WiFiConnectActivity extends BaseActivity {

    @Bind(R.id.my_top_bar)
    MyNormalActionBar myTopBar;
    @Bind(R.id.tv_bottom_success_company)
    TextView tvBottomSuccessCompany;
    @Bind(R.id.wifi_connect_success_layout)
    RelativeLayout wifiConnectSuccessLayout;
    @Bind(R.id.tv_bottom_fail_company)
    TextView tvBottomFailCompany;
    @Bind(R.id.wifi_connect_again)
    TextView wifiConnectAgain;
    @Bind(R.id.wifi_connect_fail_layout)
    RelativeLayout wifiConnectFailLayout;
    @Bind(R.id.wifi_loading_image)
    ImageView wifiLoadingImage;
    @Bind(R.id.wifi_loading_text)
    TextView wifiLoadingText;
    @Bind(R.id.wifi_connect_loading_layout)
    RelativeLayout wifiConnectLoadingLayout;
    @Bind(R.id.wifi_webview)
    WebView wifiWebview;
    private AnimationDrawable loadingAnimation;
    /**
     * Holds the "print_success" extra, which is 0 when absent. onNewIntent refreshes it and
     * onResume checks it.
     */
    private int printSuccess;
    // Returns to the main screen once the delayed message after a successful login arrives
    private Handler handler = new Handler() {
        // Message 1 is posted 2000 ms after a successful login; onDestroy removes it, so a closed
        // screen never navigates.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                checkUnlockRequired();
            }
        }
    };
    private UserLoginAndLockManager loginLockManager;
    /**
     * The lock state is read once in onCreate for the stored IDP user's id. A lock type of 0 lets
     * onResume log in even without the extra.
     */
    private UserState userState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_connect);
        ButterKnife.bind(this);
        printSuccess = getIntent().getIntExtra("print_success", 0);
        loginLockManager = new UserLoginAndLockManager(this);
        IDPUser idpUser = IDPUser.getIDPUser(MelteRaApplication.getAppContext());
        userState = loginLockManager.getUserState(idpUser.userId);

        myTopBar.setCenterStr(getResources().getString(R.string.wifi_login));
        // The action bar's back control behaves like the system back key: it opens the main screen
        // and closes this one.
        myTopBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_actionbar_left:
                    case R.id.ll_actionbar_left:
                        checkUnlockRequired();
                        break;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super already finishes the activity, and checkUnlockRequired then also starts the main
        // screen, so back always leads there.
        super.onBackPressed();
        checkUnlockRequired();
    }

    /**
     * Opens IDPMainActivity and finishes this screen. It is reached from back, from the action bar
     * and from delayed message 1.
     */
    private void checkUnlockRequired() {
        Intent intent = new Intent();
        intent.setClass(this, IDPMainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance takes the new extra here. onResume runs after this and uses the value
        // to decide whether to log in again.
        printSuccess = intent.getIntExtra("print_success", 0);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume that meets this condition sends a new login request, e.g. coming back from
        // another app with print_success 1 repeats the login. initViews runs first, so the footers
        // and web view client are ready before any HTML can load.
        if (printSuccess == 1 || userState.getLockType() == 0) {
            initViews();
            handlePushNotification();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending delayed message so the main screen is not opened after this one has
        // closed.
        handler.removeMessages(1);
        AppPreferences.putBoolean(this, "WiFiLoginState", false);
    }

    @OnClick(R.id.wifi_connect_again)
    public void onClick() {
        handlePushNotification();
    }

    private void handlePushNotification() {
        // The loading panel is shown before the parameters are read. If no stored data is found,
        // the screen just finishes without sending anything.
        showState(0);
        Map<String, String> param = WifiDataStore.loadWifiData(WiFiConnectActivity.this);
        if (param == null || param.size() == 0) {
            finish();
            return;
        }
        // The stored "type" entry selects the endpoint, e.g. type "x" gives
        // <base>/api/enterprise/mobile/wifi/x/user_login. The loop below also sends it as a form
        // field.
        String url = HttpUrlPrefs.getHttpUrl(this) + "/api/enterprise/mobile/wifi/" + param.get("type") + "/user_login";
        OkHttpClient httpClient;
        if (DeviceIdUtils.isCertified(this)) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.addInterceptor(new HeaderInterceptor().create(this));
            httpClient = builder.build();
        } else {
            httpClient = new OkHttpClient();
        }
        final FormBody.Builder builder = new FormBody.Builder();
        if (param != null) {
            // Every stored entry becomes a form field under its own key, and only the keys are
            // logged. toString is called on each value, so none of them may be null.
            for (Map.Entry<String, String> entry : param.entrySet()) {
                Logger2.log("1111", "Key = " + entry.getKey());
                builder.add(entry.getKey(), entry.getValue().toString());
            }
        }
        FormBody formBody = builder.build();

        Request request = new Request.Builder()
                .url(url)
                .addHeader("Authorization",
                        "bearer "
                                + AccessTokenDto
                                .getAccessTokenDto(MelteRaApplication.getAppContext())
                                .accessToken)
                .post(formBody).build();
        Call call = httpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call httpCall, final IOException e) {
                WiFiConnectActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppPreferences.putBoolean(WiFiConnectActivity.this, "WiFiLoginState", false);
                        ToastUtil2.showToastRes(WiFiConnectActivity.this, R.string.wifi_connect_fail);
                        showState(2);
                    }
                });

            }

            @Override
            public void onResponse(Call httpCall, final Response httpResponse) throws IOException {
                // The body is read on the callback thread. The HTTP status is not examined; only
                // the parsed error number decides which panel appears.
                String response = httpResponse.body().string();
                final WifiLoginResponse loginResponse = GsonUtils.fromJson(response, WifiLoginResponse.class);
                WiFiConnectActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppPreferences.putBoolean(WiFiConnectActivity.this, "WiFiLoginState", false);
                        if (loginResponse == null) {
                            ToastUtil2.showToastRes(WiFiConnectActivity.this, R.string.wifi_connect_fail);
                            showState(2);
                            return;
                        }
                        int errorNum = loginResponse.getErrorNum();
                        // Error 0 counts as success only when HTML came back; 0 with empty HTML
                        // shows the failure panel. 305, 308 and 309 have their own messages, and
                        // any other number gets the generic failure text.
                        switch (errorNum) {
                            case 0:
                                if (TextUtils.isEmpty(loginResponse.getHtml())) {
                                    showState(2);
                                    ToastUtil2.showToastRes(WiFiConnectActivity.this, R.string.wifi_connect_fail);
                                } else {
                                    showState(1);
                                    // The decoded HTML is shown in the success panel's web view.
                                    // Message 1 is then queued so the main screen opens 2000 ms
                                    // later.
                                    String html = new String(HtmlDecoder.decode(loginResponse.getHtml()));
                                    wifiWebview.loadData(html, "text/html", "utf-8");
                                    Message msg = new Message();
                                    msg.what = 1;
                                    handler.sendMessageDelayed(msg, 2000);
                                    ToastUtil2.showToastRes(WiFiConnectActivity.this, R.string.wifi_connect_success);
                                }
                                break;
                            case 305:
                                showState(2);
                                ToastUtil2.showToastRes(WiFiConnectActivity.this, R.string.wifi_connect_fail_305);
                                break;
                            case 308:
                                showState(2);
                                ToastUtil2.showToastRes(WiFiConnectActivity.this, R.string.wifi_connect_fail_308);
                                break;
                            case 309:
                                showState(2);
                                ToastUtil2.showToastRes(WiFiConnectActivity.this, R.string.wifi_connect_fail_309);
                                break;
                            default:
                                showState(2);
                                ToastUtil2.showToastRes(WiFiConnectActivity.this, R.string.wifi_connect_fail);
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * 0 shows loading, 1 success and 2 failure, with exactly one panel visible after each of
     * these. Any other value changes nothing.
     */
    private void showState(int state) {
        switch (state) {
            case 0:
                wifiConnectSuccessLayout.setVisibility(View.GONE);
                wifiConnectFailLayout.setVisibility(View.GONE);
                wifiConnectLoadingLayout.setVisibility(View.VISIBLE);
                // Setting the resource again yields a drawable that is then started. States 1 and
                // 2 stop it, and their null check covers a call before any loading state.
                wifiLoadingImage.setImageResource(R.drawable.wifi_loading);
                loadingAnimation = (AnimationDrawable) wifiLoadingImage.getDrawable();
                loadingAnimation.start();
                break;
            case 1:
                wifiConnectSuccessLayout.setVisibility(View.VISIBLE);
                wifiConnectFailLayout.setVisibility(View.GONE);
                wifiConnectLoadingLayout.setVisibility(View.GONE);
                if (loadingAnimation != null) {
                    loadingAnimation.stop();
                }
                break;
            case 2:
                wifiConnectSuccessLayout.setVisibility(View.GONE);
                wifiConnectFailLayout.setVisibility(View.VISIBLE);
                wifiConnectLoadingLayout.setVisibility(View.GONE);
                if (loadingAnimation != null) {
                    loadingAnimation.stop();
                }
                break;
        }
    }

    /**
     * Fills both footers with the enterprise name in dashes, e.g. "- ABC -". It also enables
     * JavaScript for the returned HTML and installs a WebViewClient; it runs on each new intent
     * and on each qualifying resume.
     */
    private void initViews() {
        ScanData data = AppPrefs.getEnterpriseInfo(MelteRaApplication.getAppContext());
        tvBottomSuccessCompany.setText("- " + data.enterpriseFullName + " -");
        tvBottomFailCompany.setText("- " + data.enterpriseFullName + " -");
        wifiWebview.getSettings().setJavaScriptEnabled(true);
        wifiWebview.setWebViewClient(new WebViewClient() {
                 @Override
                 public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                     handler.cancel();
                 }
             });
    }
}
