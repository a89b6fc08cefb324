/*
 * Screen that connects a VPN tunnel through ProxyManager, using a certificate stored for the
 * current user. onCreate binds the views and registers with EventBus and TunnelStatus. It then
 * initializes the manager and lists the "F-model" certificate folder into certMap. Pressing start
 * may stop a running tunnel first, then sets the entry named "jzyt.pfx" with a decrypted password
 * and starts a profile whose host and port come from VpnConfigStore. Tunnel events are appended to
 * an on-screen log, and appendLog matches their text to end the loading state and move on. A
 * scanned QR payload (request 273) is decrypted and leads either to a company download or to a
 * certificate download. onDestroy removes both registrations.
 */
package com.meltera.enterprisetwo.activity.vpn;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.BindDeviceActivity;
import com.meltera.enterprisetwo.activity.login.AccountActivity;
import com.meltera.enterprisetwo.activity.scan.CaptureActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.db.UserLoginAndLockManager;
import com.meltera.enterprisetwo.domain.AccountAndPTwelve;
import com.meltera.enterprisetwo.domain.CertVpnInfoBean;
import com.meltera.enterprisetwo.domain.IDPUser;
import com.meltera.enterprisetwo.utils.JzytJin;
import com.meltera.enterprisetwo.view.MyNormalActionBar;
import com.brabevia.sdk.ProxyProfile;
import com.brabevia.sdk.core.TunnelStatus;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

import unnamed.CertFileUtils2;
import unnamed.CertFilePicker;
import unnamed.CertStatusEvent;
import unnamed.DialogManager;
import unnamed.ErrorReporter;
import unnamed.GsonUtils;
import unnamed.Logger2;
import unnamed.NetworkUtils;
import unnamed.AppPreferences;
import unnamed.AppPrefs;
import unnamed.AesUtils;
import unnamed.CryptoUtil;
import unnamed.ProxyManager;
import unnamed.QrScanHandler;
import unnamed.SecurityCancelOrGoOnDialog;
import unnamed.ToastUtil2;
import unnamed.UiCallback;
import unnamed.VpnCertHelper;
import unnamed.VpnProxyUtils;
import unnamed.VpnScanStore;
import unnamed.VpnConfigStore;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own button click handler, as the tunnel status listener and as the permission
 * callback target. QrScanHandler and VpnCertHelper are built with this activity, and showLoading
 * and hideLoading here implement the UiCallback methods.
 */
public class GeErVPNActivity extends Activity implements View.OnClickListener, TunnelStatus.StatusListener, EasyPermissions.PermissionCallbacks, UiCallback {
    /**
     * Obtained in onCreate from ProxyManager.getInstance; every certificate listing, setCert,
     * start and stop call goes through it.
     */
    private ProxyManager vpnManager;
    private TextView logView;
    private TextView certPathView;
    private String fromWhere;
    private EventBus eventBus;
    /**
     * Last path segment of the file chosen in the picker; it is used both as the copy's name and
     * for the ".pfx" check.
     */
    String certFileName;
    /**
     * Kept in a field so that both dialog callbacks can dismiss the dialog they belong to.
     */
    private SecurityCancelOrGoOnDialog permissionDialog;
    /**
     * Holds the values of certMap; only the handler fills it, one entry per map value.
     */
    private List<String> certNames = new ArrayList<String>();
    /**
     * Each key is passed to setCert and each value is compared with "jzyt.pfx". Every listCerts
     * call replaces the map rather than filling it, so it becomes null whenever listCerts returns
     * null.
     */
    Map<String, String> certMap = new HashMap<String, String>();
    @Bind(R.id.et_certificate_psw)
    EditText etCertificatePsw;
    @Bind(R.id.scan_download_cert_button)
    Button butScanDownloadCert;
    @Bind(R.id.tv_vpn_is_open_vpn_login)
    TextView tvVpnIsOpen;
    @Bind(R.id.tv_get_vpn_info_vpn_login)
    TextView tvGetVpnInfo;
    @Bind(R.id.vs_loading)
    ViewStub vsLoading;

    /**
     * Scrolled to the bottom after each log line is appended.
     */
    private ScrollView logScroll = null;
    @Bind(R.id.my_top_bar)
    MyNormalActionBar topBar;


    // Reloads the certificate map and collects the listed certificate file names
    private Handler messageHandler = new Handler() {
        // Only what == 1 is handled, and obj carries the folder name. Because certMap is
        // reassigned, the clear() calls affect the map held before the call. When listCerts
        // returns null, certNames stays empty.
        @Override
        public void handleMessage(android.os.Message msg) {
            String file = (String) msg.obj;
            if (msg.what == 1) {
                certMap.clear();
                certNames.clear();
                certMap = vpnManager.listCerts(file);
                if (certMap != null) {
                    Iterator it = certMap.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry entry = (Map.Entry) it.next();
                        String path = (String) entry.getValue();
                        certNames.add(path);
                    }
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ButterKnife.bind has to run before initTopBar and initInfoTexts, because both use bound
        // fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ge_er_vpn_two);
        ButterKnife.bind(this);
        eventBus = EventBus.getDefault();
        // EventBus throws when the same subscriber registers twice, so registration is skipped if
        // this activity is already registered.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        initTopBar();
        initInfoTexts();
        // Read by appendLog: the value "AccountActivity" makes a successful connect simply finish
        // this screen.
        fromWhere = getIntent().getStringExtra("fromWhere");
        logView = (TextView) findViewById(R.id.txtLog);
        logScroll = (ScrollView) findViewById(R.id.sclView);
        this.findViewById(R.id.start_button).setOnClickListener(this);
        this.findViewById(R.id.stop_button).setOnClickListener(this);
        this.findViewById(R.id.btn_select_certificate).setOnClickListener(this);
        this.findViewById(R.id.refresh_button).setOnClickListener(this);
        this.findViewById(R.id.chrose_button).setOnClickListener(this);
        this.findViewById(R.id.scan_download_cert_button).setOnClickListener(this);
        certPathView = (TextView) this.findViewById(R.id.tv_file_path);

        vpnManager = ProxyManager.getInstance(this);
        TunnelStatus.addListener(this);
        // init returns 0 on success. Any other value only shows a failure toast, and the
        // certificate folder is still listed below.
        int ret = vpnManager.init();
        if (ret == 0) {
            Toast.makeText(this, R.string.init_success, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.init_fail, Toast.LENGTH_SHORT).show();
        }
        loadCertFiles();
    }

    private void initInfoTexts() {
        // The enterprise name from the last stored scan result is placed in front of the resource
        // text.
        String tips = VpnScanStore.getScanResult(MelteRaApplication.getAppContext()).getEnterpriseName() + getString(R.string.tv_vpn_is_open_vpn_login);
        tvVpnIsOpen.setText(tips);
        String details = getString(R.string.geer_vpn_bing);
        // The resource text is parsed with Html.fromHtml, so markup in it is rendered rather than
        // shown as-is.
        tvGetVpnInfo.setText(Html.fromHtml(details));
    }

    private void initTopBar() {
        topBar.setCenterStr(getResources().getString(R.string.connect_vpn));
        topBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the left button ids are handled. When both the stored username and the
                // master password are empty, every activity is closed and BindDeviceActivity
                // opens; otherwise this screen just finishes.
                switch (view.getId()) {
                    case R.id.btn_actionbar_left:
                    case R.id.ll_actionbar_left:
                        if (TextUtils.isEmpty(AppPrefs.getUsername(GeErVPNActivity.this)) && TextUtils.isEmpty(AppPrefs.getMasterPassword(GeErVPNActivity.this))) {
                            MelteRaApplication.getInstance().finishAllActivities();
                            Intent intent = new Intent();
                            intent.setClass(GeErVPNActivity.this, BindDeviceActivity.class);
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


    /**
     * Lists "F-model" synchronously into certMap, then posts what = 1 so the handler lists the
     * folder again on the main looper and rebuilds certNames. A null listing leaves certMap null
     * and sends no message. An exception is reported and logged, and certMap keeps the map it held
     * before the failing call.
     */
    private void loadCertFiles() {
        // The null checks are needed because an earlier null listing can leave certMap null.
        if (certMap != null) {
            certMap.clear();
        }
        if (certNames != null) {
            certNames.clear();
        }
        try {
            if (certMap != null) {
                certMap.clear();
            }
            certMap = vpnManager.listCerts("F-model");
            if (certMap == null) {
                return;
            }
            Message msg = messageHandler.obtainMessage();
            msg.what = 1;
            msg.obj = "F-model";
            msg.sendToTarget();
        } catch (Exception e) {
            ErrorReporter.report(e);
            Logger2.info("GeErVPNActivity", "未找到证书文件夹");
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first. The same empty-credentials rule as the top bar's left
        // button then decides whether to restart at BindDeviceActivity.
        super.onBackPressed();
        if (TextUtils.isEmpty(AppPrefs.getUsername(GeErVPNActivity.this)) && TextUtils.isEmpty(AppPrefs.getMasterPassword(GeErVPNActivity.this))) {
            MelteRaApplication.getInstance().finishAllActivities();
            Intent intent = new Intent();
            intent.setClass(GeErVPNActivity.this, BindDeviceActivity.class);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CertStatusEvent event) {
        // Delivered on the main thread. Only status 1 changes the scan button text; any other
        // status is ignored.
        if (event.getStatus() == 1) {
            butScanDownloadCert.setText(R.string.scan2);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_select_certificate:
                // On API 23 and above, storage permissions are checked first. Older versions open
                // the picker directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestStoragePermissions();
                } else {
                    CertFilePicker.launch(GeErVPNActivity.this);
                }
                break;
            case R.id.scan_download_cert_button:
                scanCertificate();
                break;
            case R.id.start_button:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Only coarse location is checked. When it is missing, the dialog sends the
                    // user to the app settings page instead of requesting the permission here.
                    int result = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        showLocationPermissionDialog();
                    } else {
                        connectOrStartVpn();
                    }
                } else {
                    connectOrStartVpn();
                }
                break;
            case R.id.stop_button:
                // A return value of 0 means the stop succeeded.
                int ret = vpnManager.stop();
                if (ret == 0) {
                    Toast.makeText(this, R.string.stop_service_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, R.string.stop_service_fail, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    public void showLocationPermissionDialog() {
        // Confirm opens this app's details page with request code 2. onActivityResult has no
        // branch for 2, so coming back from settings does nothing until start is pressed again.
        permissionDialog = new SecurityCancelOrGoOnDialog(this, null, getString(R.string.gps_no_permissions), getString(R.string.cancel), getString(R.string.to_set), new DialogManager.HintCallback() {
            @Override
            public void onConfirm() {
                if (permissionDialog != null) {
                    permissionDialog.dismiss();
                }
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivityForResult(intent, 2);

            }

            @Override
            public void onCancel() {
                if (permissionDialog != null) {
                    permissionDialog.dismiss();
                }
            }
        });
    }

    private void connectOrStartVpn() {
        // A running tunnel is stopped first, and reconnecting happens only when stop returns 0. A
        // failed stop leaves the old tunnel in place and shows a toast.
        if (vpnManager != null && vpnManager.isRunning()) {
            int ret = vpnManager.stop();
            if (ret == 0) {
                setCertAndConnect();
            } else {
                Toast.makeText(this, R.string.stop_service_fail, Toast.LENGTH_SHORT).show();
            }
        } else {
            setCertAndConnect();
        }
    }

    private void setCertAndConnect() {
        UserLoginAndLockManager manager = new UserLoginAndLockManager(this);
        // Looks up the stored PKCS#12 record for the current IDP user. Both its data and its
        // password must be non-empty, or the user is asked to scan for a certificate.
        AccountAndPTwelve info = manager.findAccountAndPTwelve(IDPUser.getIDPUser(this).userId);
        if (TextUtils.isEmpty(info.getP12Data()) || TextUtils.isEmpty(info.getP12Pwd())) {
            ToastUtil2.showToastRes(this, R.string.please_scan_download_cert);
            return;
        }

        // The stored password is decrypted with the key returned by JzytJin.keyFromJNI. An empty
        // result stops the connect with a prompt.
        String psw = CryptoUtil.decryptPassword(info.getP12Pwd(), new JzytJin().keyFromJNI());
        String certificatePsw = psw;
        // Only a masked placeholder is logged, never the decrypted password.
        Logger2.debug("certificatePsw", "certificatePsw===******");
        if (TextUtils.isEmpty(certificatePsw)) {
            ToastUtil2.showToastRes(this, R.string.input_certificate_psw);
            return;
        }
        // loadCertFiles relists the folder synchronously, so certMap is filled again before the
        // loop below, unless the folder cannot be listed.
        if (certMap == null) {
            certMap = new HashMap<>();
            loadCertFiles();
        }
        if (certMap == null) {
            return;
        }
        // Every entry whose file name is "jzyt.pfx" is tried, so duplicate matches would each run
        // setCert and start. With no match, nothing happens and no toast is shown.
        for (Map.Entry<String, String> entry : certMap.entrySet()) {
            if ("jzyt.pfx".equals(entry.getValue())) {
                // The map key identifies the certificate to the manager. A return value of 0 means
                // the certificate and password were accepted.
                int ret = vpnManager.setCert(entry.getKey(), certificatePsw);
                if (ret == 0) {
                    Toast.makeText(this, R.string.set_cert_success, Toast.LENGTH_SHORT).show();
                    // Host and port are read from VpnConfigStore on every connect.
                    ProxyProfile profile = new ProxyProfile("zhgyDemoProfile");
                    profile.mServerIp = VpnConfigStore.getUserInfo(this).getVpnHost();
                    profile.mServerPort = VpnConfigStore.getUserInfo(this).getVpnPort();
                    vpnManager.start(profile);
                    // The loading view stays visible until appendLog sees one of the tunnel's
                    // result messages.
                    showLoading();
                } else {
                    ToastUtil2.showToastRes(this, R.string.set_cert_fail);
                    hideLoading();
                }
            }
        }
    }


    private void scanCertificate() {
        // The scanner opens only when a network is available. Request 273 is handled in
        // onActivityResult, and scan_type 2 is passed on to CaptureActivity.
        if (NetworkUtils.isNetworkAvailable(GeErVPNActivity.this)) {
            Intent intent = new Intent(this, CaptureActivity.class);
            intent.putExtra("title", getString(R.string.scan_download_cert));
            intent.putExtra("scan_type", 2);
            startActivityForResult(intent, 273);
            // The flag is set as soon as the scanner opens, before any scan result arrives.
            AppPreferences.putBoolean(this, "certificate_of_failure", true);
        } else {
            ToastUtil2.showToastRes(this, R.string.no_net);
        }
    }


    /**
     * Requests only the storage permissions that are still missing, under request code 1. When
     * both are already granted, the picker opens at once.
     */
    private void requestStoragePermissions() {
        List<String> listPermissions = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            listPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            listPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (listPermissions.size() > 0) {
            // For example, if only read access is missing, the array holds that single permission,
            // and grantResults will have length 1.
            ActivityCompat.requestPermissions(this, listPermissions.toArray(new String[listPermissions.size()]), 1);
        } else {
            CertFilePicker.launch(GeErVPNActivity.this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            // The first result, and the second when one was requested, must be granted before the
            // picker opens.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (grantResults.length < 2 || grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    CertFilePicker.launch(GeErVPNActivity.this);
                } else {
                    ToastUtil2.showToastRes(this, R.string.read_permission_not_open);
                }
            } else {
                ToastUtil2.showToastRes(this, R.string.read_permission_not_open);
            }
        }
        // The superclass is called for every request code, after the handling above.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 with RESULT_OK is treated as a picked file. For example, the path
        // "/sdcard/certs/a.pfx" splits into "", "sdcard", "certs" and "a.pfx", so certFileName is
        // "a.pfx".
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            String[] strtemp = uri.getPath().split("/");
            if (strtemp.length > 0) {
                certFileName = strtemp[strtemp.length - 1];
                // The check uses contains, so any name with ".pfx" anywhere in it is copied and
                // the folder is relisted. A name without it gets the failure toast.
                if (certFileName.contains(".pfx")) {
                    certPathView.setText(uri.getPath());
                    CertFileUtils2.copyFile(uri.getPath(), certFileName);
                    loadCertFiles();
                } else {
                    Toast.makeText(this, R.string.down_cert_fail, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, R.string.down_cert_fail, Toast.LENGTH_SHORT).show();
            }
        } else if (data != null && resultCode == Activity.RESULT_OK && requestCode == 273) {
            String scanResult = data.getStringExtra("RESULT_SCAN");
            try {
                JSONObject jsonObject = new JSONObject(scanResult);
                String authKey = jsonObject.getString("authKey");
                String info = jsonObject.getString("info");
                String key = authKey;
                if (authKey.length() == 8) {
                    key = new JzytJin().getValueData(authKey);
                }
                String decInfo = AesUtils.decrypt(info, key);
                // Branches are chosen by substrings in the decrypted text, in order. A payload
                // with qrCodeLinkUrl and a running VPN always takes the first branch, even if it
                // also contains vh, vp, un and us. Only a JSONException is caught here.
                if (decInfo.contains("qrCodeLinkUrl") && VpnProxyUtils.isVpnRunning()) {
                    JSONObject QrUrlObj = new JSONObject(decInfo);
                    String QRCodeUrl = QrUrlObj.getString("qrCodeLinkUrl");
                    VpnConfigStore.saveLoginType(this, "");
                    new QrScanHandler(this, this).downloadCompany(QRCodeUrl, false);
                } else if (decInfo.contains("vh") && decInfo.contains("vp") && decInfo.contains("un") && decInfo.contains("us")) {
                    CertVpnInfoBean certVpnInfoBean = GsonUtils.fromJson(decInfo, CertVpnInfoBean.class);
                    new VpnCertHelper(this, this).downloadCert(certVpnInfoBean);
                } else if (decInfo.contains("qrCodeLinkUrl") && !VpnProxyUtils.isVpnRunning()) {
                    ToastUtil2.showToastRes(this, R.string.link_vpn_and_scan);
                }
            } catch (JSONException e) {
                ErrorReporter.report(e);
            }

        }
    }

    @Override
    public void onStatus(final TunnelStatus.EVENT_STATUS event, final String message) {
        Logger2.info("GeErVPNActivity", "event_status-=>" + event.toString() + "++s-" + message);
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            ErrorReporter.report(e);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appendLog("\n" + "event:" + event + "\n" + "message:" + message);
            }
        });

    }

    /**
     * Appends the line and posts the scroll, so the scroll runs after the new text is laid out. It
     * then checks the text for the tunnel's result messages.
     */
    void appendLog(String strlog) {

        logView.append(strlog + "\n");
        logScroll.post(new Runnable() {
            @Override
            public void run() {
                logScroll.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
        Logger2.debug("1111", "222 strlog====" + strlog);
        // The tunnel reports its state through these log messages
        if (strlog.contains("代理服务启动成功")) {
            hideLoading();
            Toast.makeText(this, R.string.connect_vpn_success, Toast.LENGTH_SHORT).show();
            AppPreferences.putBoolean(this, "is_geer_vpn", true);
            if ("AccountActivity".equals(fromWhere)) {
                finish();
            } else {
                if (TextUtils.isEmpty(AppPrefs.getUsername(this)) && TextUtils.isEmpty(AppPrefs.getMasterPassword(this))) {
                    new QrScanHandler(this, this).downloadCompany(VpnScanStore.getScanResult(this).getQrCodeLinkUrl(), false);
                } else {
                    AccountActivity.launchLoginAt(this, null);
                }
            }
        } else if (strlog.contains("停止服务成功")) {
            hideLoading();
            Toast.makeText(this, R.string.connect_vpn_fail, Toast.LENGTH_SHORT).show();
        } else if (strlog.contains("无法下载策略文件")) {
            hideLoading();
            Toast.makeText(this, R.string.connect_vpn_fail, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void showLoading() {
        // The null check covers calls made while the bound field is null, as it is after the
        // binder's unbind.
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
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Runs the same connect path as the start button, whatever the request code.
        connectOrStartVpn();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        ToastUtil2.showToastRes(this, R.string.gps_no_permissions);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Usage analytics are told when the screen resumes and pauses, always as a pair.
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
        // Undoes the listener and EventBus registrations made in onCreate. The tunnel itself is
        // not stopped here.
        TunnelStatus.removeListener(this);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
