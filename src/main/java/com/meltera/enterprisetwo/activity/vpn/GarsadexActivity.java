/*
 * Screen that lets the user either start the VPN or scan a QR code carrying VPN or company
 * settings. A scan opens the capture screen with request code 273. Its result is JSON holding an
 * authKey and an encrypted info payload, which onActivityResult decrypts and routes to a company
 * download, a certificate download, or a hand-off to GarsaDexPwdLoginActivity with the saved
 * server settings. The start button connects through GarsadexVpnHelper, whose callbacks into this
 * activity hide the loading view and, on success, close the screen, download the company or open
 * account login. Certificate status arrives over the default EventBus, registered in onCreate and
 * unregistered in onDestroy.
 */
package com.meltera.enterprisetwo.activity.vpn;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.BindDeviceActivity;
import com.meltera.enterprisetwo.activity.login.AccountActivity;
import com.meltera.enterprisetwo.activity.scan.CaptureActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.domain.CertVpnInfoBean;
import com.meltera.enterprisetwo.utils.JzytJin;
import com.meltera.enterprisetwo.view.MyNormalActionBar;
import com.garsadex.ssl.GarsadexAuth;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AesUtils;
import unnamed.AppFragmentListener;
import unnamed.AppPreferences;
import unnamed.AppPrefs;
import unnamed.CertStatusEvent;
import unnamed.DeviceIdUtils;
import unnamed.ErrorReporter;
import unnamed.GsonUtils;
import unnamed.LoadingView;
import unnamed.NetworkUtils;
import unnamed.QrScanHandler;
import unnamed.GarsadexVpnHelper;
import unnamed.ToastUtil2;
import unnamed.VpnCertHelper;
import unnamed.VpnScanStore;
import unnamed.VpnConfigStore;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 深信服的认证页面
 */

public class GarsadexActivity extends AppCompatActivity implements AppFragmentListener, LoadingView{
    @Bind(R.id.my_top_bar)
    MyNormalActionBar myTopBar;
    @Bind(R.id.tv_sangforvpn_is_open_vpn_login)
    TextView tvVpnIsOpen;
    @Bind(R.id.tv_get_sangvpn_info_vpn_login)
    TextView tvGetVpnInfo;
    @Bind(R.id.garsadex_scan_download_cert_button)
    Button garsadexScanButton;
    @Bind(R.id.garsadex_start_button)
    Button garsadexStartButton;
    @Bind(R.id.vs_loading)
    ViewStub vsLoading;


    /**
     * Read from the intent; the value "AccountActivity" makes a successful connection just close
     * this screen.
     */
    private String fromWhere;

    private GarsadexVpnHelper vpnConnector;
    private EventBus eventBusRegistry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_garsadex);
        ButterKnife.bind(this);

        eventBusRegistry = EventBus.getDefault();
        // The guard avoids registering the same subscriber twice, which EventBus rejects with an
        // exception.
        if (!eventBusRegistry.isRegistered(this)) {
            eventBusRegistry.register(this);
        }

        fromWhere = getIntent().getStringExtra("fromWhere");

        AppPreferences.putBoolean(this, "is_geer_vpn", false);

        setupTopBar();
        initViews();
    }

    private void setupTopBar() {
        myTopBar.setCenterStr(getResources().getString(R.string.connect_vpn));
        myTopBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_actionbar_left:
                    case R.id.ll_actionbar_left:
                        if ((TextUtils.isEmpty(AppPrefs.getAccountId(GarsadexActivity.this)) &&
                                TextUtils.isEmpty(AppPrefs.getAccessToken(GarsadexActivity.this)))) {
                            // Unlike the password screen, back here also disconnects the VPN
                            // before restarting at device binding when no account is logged in.
                            if (vpnConnector != null) {
                                vpnConnector.disconnect();
                            }
                            // drop all activity
                            MelteRaApplication.getInstance().finishAllActivities();
                            Intent intent = new Intent();
                            intent.setClass(GarsadexActivity.this, BindDeviceActivity.class);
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

    private void initViews() {

        // The enterprise name comes from the scan result stored earlier, followed by a fixed
        // message string.
        String vpnIsOpen = VpnScanStore.getScanResult(MelteRaApplication.getAppContext()).getEnterpriseName() + getString(R.string.tv_vpn_is_open_vpn_login);
        tvVpnIsOpen.setText(vpnIsOpen);
        String vpnInfo = getString(R.string.geer_vpn_bing);
        // The string resource holds HTML markup, so it is rendered instead of shown as raw text.
        tvGetVpnInfo.setText(Html.fromHtml(vpnInfo));

        // The helper is created without a login mode here; a CERT scan result sets one later.
        vpnConnector = new GarsadexVpnHelper(this, getApplication(), 0);
        vpnConnector.setListener(this);
    }


    @Override
    public void onVpnConnected() {
        handleConnectSuccess();
    }

    /**
     * When opened from AccountActivity the screen just closes. With no stored account id and no
     * access token, the company is downloaded from the saved scan link. Otherwise the account
     * login screen opens.
     */
    private void handleConnectSuccess() {
        hideLoading();
        Toast.makeText(this, R.string.connect_vpn_success, Toast.LENGTH_SHORT).show();

        if ("AccountActivity".equals(fromWhere)) {
            GarsadexActivity.this.finish();
        } else if (TextUtils.isEmpty(AppPrefs.getAccountId(this))
                && TextUtils.isEmpty(AppPrefs.getAccessToken(this))) {
            QrScanHandler scanHandler = new QrScanHandler(this, this);
            scanHandler.downloadCompany(VpnScanStore.getScanResult(this).getQrCodeLinkUrl(), false);
        } else {
            AccountActivity.launchLoginAt(this, null);
        }
    }

    @Override
    public void onVpnConnectResult(int resultCode) {
        // Every code hides the loading view; only 1 also shows a failure message.
        switch (resultCode) {
            //成功
            case 0:
                hideLoading();
                break;

            //失败
            case 1:
                hideLoading();
                Toast.makeText(this, R.string.connect_vpn_fail, Toast.LENGTH_SHORT).show();
                break;

            default:
                hideLoading();
                break;
        }
    }


    @OnClick({R.id.garsadex_scan_download_cert_button, R.id.garsadex_start_button})
    public void onClick(View view) {
        // Both buttons share this handler through the bound click listeners; the view id picks the
        // action.
        switch (view.getId()) {
            case R.id.garsadex_scan_download_cert_button:
                scanCertificate();
                break;
            case R.id.garsadex_start_button:
                connectVpn();
                break;
        }
    }

    private void connectVpn() {
        // Starts connecting only when not already connected, and shows the loading view until a
        // callback hides it.
        if (vpnConnector != null & !vpnConnector.isConnected()) {
            showLoading();
            vpnConnector.connect();
        } else {
            hideLoading();
            Toast.makeText(this, R.string.vpn_is_function, Toast.LENGTH_SHORT).show();
        }
    }

    private void scanCertificate() {
        // Without a network the scanner is not opened and only a notice is shown.
        if (NetworkUtils.isNetworkAvailable(this)) {
            Intent intent = new Intent(this, CaptureActivity.class);
            intent.putExtra("title", getString(R.string.scan_download_cert));
            intent.putExtra("scan_type", 2);
            // onActivityResult checks for request code 273 to recognise this scan's result.
            startActivityForResult(intent, 273);
            AppPreferences.putBoolean(this, "certificate_of_failure", true);
        } else {
            ToastUtil2.showToastRes(this, R.string.no_net);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 goes to GarsadexAuth. Every other result is used only when data is
        // non-null.
        if (requestCode == 1) {
            GarsadexAuth.getInstance().onActivityResult(requestCode, resultCode);
        } else {
            if (data != null) {
                // 当扫描结果为成功的时候
                if (resultCode == RESULT_OK && requestCode == 273) {
                    // A missing authKey or info key, or text that is not JSON, throws
                    // JSONException and ends in the catch below.
                    String resultScanStr = data.getStringExtra("RESULT_SCAN");
                    try {
                        JSONObject jsonObject = new JSONObject(resultScanStr);
                        String authKey = jsonObject.getString("authKey");
                        String encodeStr = jsonObject.getString("info");
                        // 8位的authKey需要先解密
                        if (authKey.length() == 8) {
                            authKey = new JzytJin().getValueData(authKey);
                        }
                        // handle info
                        String desc = AesUtils.decrypt(encodeStr, authKey);

                        // The checks are substring tests on the decrypted text, tried in order.
                        // First comes a company link while the VPN is up, then a payload
                        // containing vh, vp, un and us. Last comes a company link with no VPN,
                        // which only asks the user to connect first. Text matching none of them is
                        // dropped without a message.
                        if (desc.contains("qrCodeLinkUrl") && DeviceIdUtils.isVpnConnected()) {
                            JSONObject object = new JSONObject(desc);
                            String urlStr = object.getString("qrCodeLinkUrl");
                            // The stored login type is cleared before the company download.
                            VpnConfigStore.saveLoginType(this, "");
                            QrScanHandler scanHandler = new QrScanHandler(this, this);
                            scanHandler.downloadCompany(urlStr, false);
                        } else if (desc.contains("vh") && desc.contains("vp") && desc.contains("un") && desc.contains("us")) {
                            CertVpnInfoBean bean = GsonUtils.fromJson(desc, CertVpnInfoBean.class);

                            // A null bean shows the QR error and stops without saving anything.
                            if (bean == null) {
                                ToastUtil2.showToastRes(this, R.string.qr_error);
                                return;
                            }

                            // CERT downloads a certificate and stays on this screen. Other types
                            // save host, ports and type, then hand over to
                            // GarsaDexPwdLoginActivity.
                            if ("CERT".equals(bean.getLoginType())) {
                                // The existing helper is switched to CERT mode before the
                                // download, so a later connect from this screen runs in that mode.
                                vpnConnector.setLoginMode("CERT");
                                showLoading();
                                VpnCertHelper certHelper = new VpnCertHelper(GarsadexActivity.this, this);
                                certHelper.downloadCert(bean);
                            } else {
                                // Host, port, policy port, login type and the vendor name are all
                                // stored before this screen closes.
                                VpnConfigStore.saveVpnServer(this, bean.getVpnHost(), bean.getVpnPort(), bean.getPolicyport());
                                VpnConfigStore.saveLoginType(this, bean.getLoginType());
                                VpnConfigStore.saveVendor(this, "GARSADEX");

                                Intent intent = new Intent();
                                intent.setClass(this, GarsaDexPwdLoginActivity.class);
                                // The extra names must match those read in
                                // GarsaDexPwdLoginActivity.onCreate.
                                intent.putExtra("garsaDexLoginType", bean.getLoginType());
                                intent.putExtra("userName", bean.getUsername());
                                intent.putExtra("userSecret", bean.getUserSecret());
                                startActivity(intent);
                                // Finishing removes this screen from the back stack, so back from
                                // the password screen does not return here.
                                finish();
                            }
                        } else if (desc.contains("qrCodeLinkUrl") && !DeviceIdUtils.isVpnConnected()) {
                            ToastUtil2.showToastRes(this, R.string.link_vpn_and_scan);
                        }
                    } catch (JSONException ex) {
                        // Only JSON errors are caught here; they are reported and shown as a QR
                        // error.
                        ErrorReporter.report(ex);
                        ToastUtil2.showToastRes(this, R.string.qr_error);
                    }
                }
            }
        }
    }

    /**
     * Delivered on the main thread, so the button text can be changed directly; only status 1 has
     * any effect.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CertStatusEvent event) {
        if (event.getStatus() == 1) {
            garsadexScanButton.setText(R.string.scan2);
        }
    }

    /**
     * Mirrors the top bar's back action. With no stored account id and no access token, it
     * disconnects the VPN, clears all activities and opens device binding; otherwise it just
     * closes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if ((TextUtils.isEmpty(AppPrefs.getAccountId(GarsadexActivity.this)) &&
                TextUtils.isEmpty(AppPrefs.getAccessToken(GarsadexActivity.this)))) {
            if (vpnConnector != null) {
                vpnConnector.disconnect();
            }

            // clear all activity
            MelteRaApplication.getInstance().finishAllActivities();
            Intent intent = new Intent();
            intent.setClass(this, BindDeviceActivity.class);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void showLoading() {
        if (vsLoading != null) {
            vsLoading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        if (vsLoading != null) {
            vsLoading.setVisibility(View.GONE);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Umeng analytics pairs this call with the one in onPause to time the page.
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
        // Uses the default bus directly, not the stored field; the guard skips unregistering when
        // registration never happened.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
