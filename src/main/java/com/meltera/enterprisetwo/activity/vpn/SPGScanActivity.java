/*
 * Drives a screen that shows the scanned enterprise's name, opens a QR scanner and acts on the
 * decrypted scan. onActivityResult AES-decrypts the scanner's JSON and picks a route by the keys
 * in the plaintext: a company download through QrScanHandler, a certificate download through
 * VpnCertHelper, or a request for binding data through requestQrCode. CertStatusEvent arrives over
 * EventBus on the main thread between onCreate and onDestroy and sets the certificate flag that
 * the first route needs. Binding data ends in handleScanData, which stores the keys and the server
 * host and then moves to SMS login.
 */
package com.meltera.enterprisetwo.activity.vpn;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.BindDeviceActivity;
import com.meltera.enterprisetwo.activity.login.SMSLoginActivity;
import com.meltera.enterprisetwo.activity.scan.CaptureActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.domain.CertVpnInfoBean;
import com.meltera.enterprisetwo.domain.ScanData;
import com.meltera.enterprisetwo.domain.VPNScanBean;
import com.meltera.enterprisetwo.net.MyVolleyError;
import com.meltera.enterprisetwo.net.response.QRResponse;
import com.meltera.enterprisetwo.utils.JzytJin;
import com.meltera.enterprisetwo.view.MyNormalActionBar;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AesUtils;
import unnamed.ApiConfig;
import unnamed.AppPreferences;
import unnamed.AppPrefs;
import unnamed.CertStatusEvent;
import unnamed.ClientCertSocketFactory;
import unnamed.HttpUrlPrefs;
import unnamed.ErrorReporter;
import unnamed.JsonGetRequest;
import unnamed.GsonUtils;
import unnamed.LoadingView;
import unnamed.Logger2;
import unnamed.NetworkUtils;
import unnamed.QrScanHandler;
import unnamed.ToastUtil2;
import unnamed.VolleyProvider;
import unnamed.VpnCertHelper;
import unnamed.VpnProxyUtils;
import unnamed.VpnScanStore;
import unnamed.VpnConfigStore;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * SPG扫码页面。
 */
public class SPGScanActivity extends AppCompatActivity implements LoadingView {

    @Bind(R.id.my_top_bar)
    MyNormalActionBar myTopBar;
    @Bind(R.id.company_logo_vpn_login)
    ImageView companyLogoVpnLogin;
    @Bind(R.id.tv_company_long_name_vpn_login)
    TextView tvCompanyLongNameVpnLogin;
    @Bind(R.id.tv_spgvpn_is_open_vpn_login)
    TextView tvSpgvpnIsOpenVpnLogin;
    @Bind(R.id.tv_get_sangvpn_info_vpn_login)
    TextView tvGetSangvpnInfoVpnLogin;
    @Bind(R.id.spg_scan_download_cert_button)
    Button spgScanDownloadCertButton;
    @Bind(R.id.vs_loading)
    ViewStub vsLoading;
    /**
     * onCreate registers this activity with the default EventBus and onDestroy unregisters it, so
     * onEventMainThread only gets events during that span.
     */
    private EventBus eventBus;

    /**
     * 扫码走那个流程？
     */
    private String fromWhere;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spg_scan);
        ButterKnife.bind(this);
        eventBus = EventBus.getDefault();
        // The isRegistered guard matters because EventBus throws if the same subscriber is
        // registered twice.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        Intent intent = getIntent();
        fromWhere = intent.getStringExtra("fromWhere");
        AppPreferences.putBoolean(SPGScanActivity.this, "is_geer_vpn", false);
        initTopBar();
        // refreshEnterpriseInfo writes to views filled in by ButterKnife.bind above, so it must
        // run after that call or it would hit null fields.
        refreshEnterpriseInfo();
    }

    /**
     * 更新公司名字。
     */
    private void refreshEnterpriseInfo() {
        //这个是扫码之后保存的公司信息。
        VPNScanBean scanResult = VpnScanStore.getScanResult(MelteRaApplication.getAppContext());
        tvCompanyLongNameVpnLogin.setText(scanResult.getEnterpriseName());
        String defaultHtmlString = scanResult.getEnterpriseName() + getString(R.string.tv_spg_is_open_spg_login);
        tvSpgvpnIsOpenVpnLogin.setText(defaultHtmlString);
        String htmlString = getString(R.string.jzyt_spg_bing);
        // Html.fromHtml renders the markup in the jzyt_spg_bing string, while the two texts above
        // are set as plain text.
        tvGetSangvpnInfoVpnLogin.setText(Html.fromHtml(htmlString));
    }

    /**
     * 标题栏.
     */
    private void initTopBar() {
        myTopBar.setCenterStr(getResources().getString(R.string.connect_vpn));
        // Both left-side ids share one branch; a click that reports any other id falls through the
        // switch and does nothing.
        myTopBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.ll_actionbar_left:
                    case R.id.btn_actionbar_left:
                        // When both the app key and the app secret are empty, every activity is
                        // closed and BindDeviceActivity is started; if either one is set, only
                        // this screen closes.
                        if (TextUtils.isEmpty(AppPrefs.getAppKey(SPGScanActivity.this)) && TextUtils.isEmpty(AppPrefs.getAppSecret(SPGScanActivity.this))) {
                            MelteRaApplication.getInstance().finishAllActivities();
                            Intent intent = new Intent();
                            intent.setClass(SPGScanActivity.this, BindDeviceActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            finish();
                        }
                        break;
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CertStatusEvent event) {
        // Only status 4 is acted on, and other statuses are ignored. The SPG_Cert_Status flag
        // stored here is what onActivityResult checks before it follows a qrCodeLinkUrl payload.
        if (4 == event.getStatus()) {
            AppPreferences.putBoolean(this, "SPG_Cert_Status", true);
            //重置Picasso单例后重新初始化。
            try {
                // Picasso holds its instance in a private static field named singleton, and
                // setting it to null through reflection drops that instance before initPicasso
                // runs. Because the field is static, the first argument to set is ignored. A
                // reflection failure is only reported, and the method carries on.
                Field field = Picasso.class.getDeclaredField("singleton");
                field.setAccessible(true);
                field.set(Picasso.class, null);
                MelteRaApplication.initPicasso();
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
            // The shared Volley queue is cleared as well, so a later VolleyProvider.getQueue call
            // in requestQrCode does not get the queue that was held before this event.
            VolleyProvider.setQueue(null);
            //绑定的过程中。
            if (TextUtils.isEmpty(AppPrefs.getAppKey(this)) && TextUtils.isEmpty(AppPrefs.getAppKey(this))) {
                showLoading();
                new QrScanHandler(SPGScanActivity.this, SPGScanActivity.this).downloadCompanyWithVolley(VpnScanStore.getScanResult(this).getQrCodeLinkUrl(), false, SPGScanActivity.this);
            }
        }
    }

    /**
     * 扫描证书
     */
    @OnClick(R.id.spg_scan_download_cert_button)
    public void scanSPGCert() {
        startCertScan();
    }

    private void startCertScan() {
        // Without a network the scanner is not opened; only a no_net toast is shown, and the
        // certificate_of_failure flag stays untouched.
        if (NetworkUtils.isNetworkAvailable(SPGScanActivity.this)) {
            Intent intent = new Intent(SPGScanActivity.this, CaptureActivity.class);
            intent.putExtra("title", getString(R.string.scan_download_cert));
            intent.putExtra("content", getResources().getString(R.string.idp_zxing_msg_default_status));
            intent.putExtra("scan_type", 2);
            // Request code 273 is the one onActivityResult matches, and it reads the scanner's
            // text from the RESULT_SCAN extra.
            startActivityForResult(intent, 273);
            //用于标记从这里下载证书的。
            AppPreferences.putBoolean(SPGScanActivity.this, "certificate_of_failure", true);
        } else {
            ToastUtil2.showToastRes(SPGScanActivity.this, R.string.no_net);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan, a null Intent or any other request code leaves the screen unchanged.
        if (data != null && resultCode == RESULT_OK) {
            if (requestCode == 273) {//下载证书
                String dataStr = data.getStringExtra("RESULT_SCAN");
                try {
                    // The scan must be a JSON object with both authKey and info; a missing key or
                    // text that is not JSON throws JSONException and ends in the qr_error toast.
                    JSONObject result = new JSONObject(dataStr);
                    String authKey = result.getString("authKey");
                    String info = result.getString("info");
                    String inKey;
                    //如果等于8项，就走jzytKey解密。
                    if (authKey.length() == 8) {
                        JzytJin lm = new JzytJin();
                        authKey = lm.getValueData(authKey);
                    }
                    // A key of any other length goes to AesUtils.decrypt unchanged; for example, a
                    // 16-character authKey is used as it is, while an 8-character one is first
                    // replaced by the result of getValueData.
                    inKey = authKey;
                    String decrypt = AesUtils.decrypt(info, inKey);
                    Logger2.debug("SPGScan", "decrypt finished");
                    // Parsing the plaintext once checks that it is a JSON object; anything else
                    // throws JSONException before any branch runs.
                    new JSONObject(decrypt);
                    // The branches are tried in order on plain substring matches against the whole
                    // plaintext. A qrCodeLinkUrl payload is followed only once the certificate
                    // flag is true; without it, the text falls through to the later checks. The
                    // login type is cleared before the company download starts.
                    if (decrypt.contains("qrCodeLinkUrl") && AppPreferences.getBooleanObject(SPGScanActivity.this, "SPG_Cert_Status")) {
                        String qrCodeLinkUrl = new JSONObject(decrypt).getString("qrCodeLinkUrl");
                        VpnConfigStore.saveLoginType(SPGScanActivity.this, "");
                        showLoading();
                        new QrScanHandler(SPGScanActivity.this, SPGScanActivity.this).downloadCompanyWithVolley(qrCodeLinkUrl, false, SPGScanActivity.this);
                    } else if (decrypt.contains("ru") && decrypt.contains("lt") && decrypt.contains("un") && decrypt.contains("us")) {
                        CertVpnInfoBean certVpnInfoBean = GsonUtils.fromJson(decrypt, CertVpnInfoBean.class);
                        if (certVpnInfoBean != null) {
                            showLoading();
                            VpnCertHelper vpnCertHelper = new VpnCertHelper(SPGScanActivity.this, SPGScanActivity.this);
                            vpnCertHelper.downloadCert(certVpnInfoBean);
                        } else {
                            ToastUtil2.showToastRes(SPGScanActivity.this, R.string.qr_error);
                        }
                    } else if (decrypt.contains("vpnVendor") && decrypt.contains("enabledVPN")) {
                        // The vendor and the flag come from this payload, but the request uses the
                        // link URL saved with the earlier scan result. If the socket factory is
                        // null, please_download_spg_cert is shown. Otherwise, anything other than
                        // vendor "SPG" with enabledVPN true does nothing and shows no toast.
                        JSONObject jsonObject = new JSONObject(decrypt);
                        String vpnVendor = jsonObject.getString("vpnVendor");
                        boolean enabledVPN = jsonObject.getBoolean("enabledVPN");
                        //这个是需要下载证书的。
                        if (new ClientCertSocketFactory().createSocketFactory(SPGScanActivity.this) != null) {
                            //如果等于SPG,并且开启VPN
                            if ("SPG".equals(vpnVendor) && enabledVPN) {
                                //请求扫码连接。
                                requestQrCode(VpnScanStore.getScanResult(this).getQrCodeLinkUrl(), false, SPGScanActivity.this);
                            }
                        } else {
                            ToastUtil2.showToast(SPGScanActivity.this, getResources().getString(R.string.please_download_spg_cert));
                        }
                    } else {
                        ToastUtil2.showToastRes(SPGScanActivity.this, R.string.qr_error);
                    }
                } catch (JSONException e1) {
                    // Only JSONException is caught here: it is reported and the same qr_error
                    // toast is shown.
                    ErrorReporter.report(e1);
                    ToastUtil2.showToastRes(SPGScanActivity.this, R.string.qr_error);
                }
            }
        }
    }

    /**
     * @param urlStr       qr协议的地址。
     * @param uninstallApp 是否在完成后关闭页面。
     * @param mContext     Context.
     */
    public void requestQrCode(String urlStr, final boolean uninstallApp, final Context mContext) {
        // The loading view stays visible until one of the two listeners hides it.
        showLoading();
        RequestQueue queue = VolleyProvider.getQueue(this);
        // The URL first goes through VpnProxyUtils.rewriteUrlIfProxied, the request carries the
        // bearer header from ApiConfig, and the response body is parsed into QRResponse.
        JsonGetRequest<QRResponse> jsonGetRequest = new JsonGetRequest<>(VpnProxyUtils.rewriteUrlIfProxied(this, urlStr),
                QRResponse.class, ApiConfig.getBearerHeader(), new Response.Listener<QRResponse>() {
            @Override
            public void onResponse(QRResponse response) {
                hideLoading();
                // A non-zero errorNumber only hides loading: no toast is shown and the screen
                // stays open. On zero, the response authKey always goes through getValueData,
                // unlike in onActivityResult, which transforms only 8-character keys.
                if (response.errorNumber == 0) {
                    JzytJin lm = new JzytJin();
                    String inKey = lm.getValueData(response.getAuthKey());

                    String info = response.getInfo();
                    String decrypt = AesUtils.decrypt(info, inKey);
                    //解析数据。
                    handleScanData(decrypt);
                    // uninstallApp finishes this screen only after handleScanData returns; the
                    // call in onActivityResult passes false.
                    if (uninstallApp) {
                        finish();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideLoading();
                showVolleyError(volleyError);
            }
        }, queue);
        // The tag lets this request be cancelled as part of a group through the Volley queue.
        jsonGetRequest.setTag("SPGScanActivity");
        //超时30秒，不重试。
        jsonGetRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0.0F));
        queue.add(jsonGetRequest);
    }

    @Override
    public void showLoading() {
        // vsLoading is null outside ButterKnife's bind and unbind, so these checks stop late calls
        // from throwing. The first VISIBLE inflates the ViewStub, and later visibility changes on
        // the stub are passed on to the inflated view.
        if (null != vsLoading) {
            vsLoading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        if (null != vsLoading) {
            vsLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity. The check after it decides whether
        // every activity is also closed and BindDeviceActivity started, using the same rule as the
        // left button in the top bar.
        super.onBackPressed();
        if (TextUtils.isEmpty(AppPrefs.getAppKey(SPGScanActivity.this)) && TextUtils.isEmpty(AppPrefs.getAppSecret(SPGScanActivity.this))) {
            MelteRaApplication.getInstance().finishAllActivities();
            Intent intent = new Intent();
            intent.setClass(SPGScanActivity.this, BindDeviceActivity.class);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops CertStatusEvent delivery once the activity is destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void showVolleyError(VolleyError er) {
        // A null or empty error message shows nothing. A message containing JSONException gets
        // result_error, and every other message goes to MyVolleyError.toast.
        if (!TextUtils.isEmpty(er.getMessage())) {
            if (er.getMessage().contains("JSONException")) {
                ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.result_error);
            } else {
                MyVolleyError.toast(er);
            }
        }
    }

    /**
     * 解析数据。
     */
    private void handleScanData(String dataJson) {
        try {
            // Any exception while parsing or saving lands in the catch below, which shows qr_error
            // and reports it. This includes a null parse result and a null or empty
            // enterpriseHost, since charAt then fails. Values saved before the failure are kept.
            final ScanData scanData = GsonUtils.fromJson(dataJson, ScanData.class);
            Logger2.log("SPGScanActivity", "SPGScanActivity jsonObject parsed");
            AppPrefs.setAppKey(MelteRaApplication.getAppContext(), scanData.appKey);
            AppPrefs.setAppSecret(MelteRaApplication.getAppContext(), scanData.appSecret);
            //loginType可能为null，此时不保存。
            if (scanData.loginType != null) {
                AppPrefs.setLoginType(MelteRaApplication.getAppContext(), scanData.loginType);
            }
            String mEnterpriseHost = scanData.enterpriseHost;
            Logger2.log("BindDeviceActivity", "绑定公司！");
            // Exactly one trailing slash is removed: a host ending in "api/" becomes "api", and
            // one ending in "//" keeps one slash.
            if (scanData.enterpriseHost.charAt(scanData.enterpriseHost.length() - 1) == '/') {//去掉“/”
                scanData.enterpriseHost = scanData.enterpriseHost.substring(0, scanData.enterpriseHost.length() - 1);
                Logger2.log("SPGScanActivity", "9999->" + scanData.enterpriseHost);
            }
            Logger2.log("TAG", "scanData.enterpriseHost-->" + scanData.enterpriseHost);
            Logger2.log("HTTP_URL", "scanData.enterpriseHost-->" + scanData.enterpriseHost);
            // The trimmed host becomes ApiConfig.serverUrl and is also stored as both the HTTP URL
            // and the base URL.
            ApiConfig.serverUrl = scanData.enterpriseHost;
            HttpUrlPrefs.setHttpUrl(this, scanData.enterpriseHost);
            HttpUrlPrefs.setHttpBaseUrl(this, scanData.enterpriseHost);
            Logger2.log("httpUrl", "4444" + scanData.enterpriseHost);
            // The whole ScanData is saved after the host has been trimmed, so the stored copy
            // holds the host without its trailing slash.
            AppPrefs.saveScanData(MelteRaApplication.getAppContext(), scanData);
            AppPrefs.setPkiCode(MelteRaApplication.getAppContext(), scanData.pkiCode);
            // Bind status and the VPN-finished flag are set before the UI step, so they stay saved
            // even when SMS login is not opened.
            AppPrefs.setBindStatus(MelteRaApplication.getAppContext(), true);
            VpnConfigStore.setVpnFinished(this, true);
            //切换到UI线程弹窗。
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // runOnUiThread runs the block at once on the main thread and posts it from
                    // any other thread. The success toast always shows, but SMSLoginActivity opens
                    // and this screen finishes only when appKey, appSecret, enterpriseHost and
                    // logoUrl are all non-empty. An empty logoUrl, for example, leaves the user on
                    // this screen.
                    ToastUtil2.showToastRes(SPGScanActivity.this, R.string.bind_success);
                    if (!TextUtils.isEmpty(scanData.appKey) && !TextUtils.isEmpty(scanData.appSecret) &&
                            !TextUtils.isEmpty(scanData.enterpriseHost) && !TextUtils.isEmpty(scanData.logoUrl)) {
                        Intent intent = new Intent();
                        intent.setClass(SPGScanActivity.this, SMSLoginActivity.class);
                        startActivity(intent);
                        SPGScanActivity.this.finish();
                    }
                }
            });
        } catch (Exception e) {
            ToastUtil2.showToast(MelteRaApplication.getAppContext(),getString(R.string.qr_error));
            ErrorReporter.report(e);
        }
    }
}
