/*
 * Fetches a VPN client certificate from a remote URL, stores the resulting account, password and
 * certificate file, and routes scanned VPN configuration to the screen for its vendor.
 * downloadCert builds a one-time code, reads the subscriber ID, posts both as JSON and handles the
 * HTTP status in the OkHttp callback. A 200 goes through handleCertResponse, while the other
 * statuses show a toast through showMessageAndMaybeFinish. The activity and loading view given to
 * the constructor are used on these paths, and retryCount is shared state that allows one
 * automatic retry on an invalid one-time code. handleVpnScanResult either saves the scan for a
 * known vendor and opens its screen, or treats the data as a company binding.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.vpn.GeErVPNActivity;
import com.meltera.enterprisetwo.activity.vpn.SPGScanActivity;
import com.meltera.enterprisetwo.activity.vpn.GarsadexActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.db.UserLoginAndLockManager;
import com.meltera.enterprisetwo.domain.AccountAndPTwelve;
import com.meltera.enterprisetwo.domain.CertDownloadBean;
import com.meltera.enterprisetwo.domain.CertVpnInfoBean;
import com.meltera.enterprisetwo.domain.IDPUser;
import com.meltera.enterprisetwo.domain.VPNScanBean;
import com.meltera.enterprisetwo.net.response.PResponse;
import com.meltera.enterprisetwo.otputils.OtpProvider;
import com.meltera.enterprisetwo.utils.JzytJin;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.util.concurrent.TimeUnit;

import okhttp3.internal.http2.StreamResetException;

import org.json.JSONException;
import org.json.JSONObject;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.greenrobot.eventbus.EventBus;

/**
 * Helper class that encapsulates VPN certificate downloading and VPN scan
 * result handling.
 */
public class VpnCertHelper {
    /**
     * Host screen used for system services, string lookups, UI-thread posting, preferences and
     * navigation; the methods below all read it.
     */
    private Activity activity;
    private LoadingView loadingView;
    private TelephonyManager telephonyManager;
    /**
     * Stays 0 until an invalid-code 403 triggers the single retry, which sets it to 1, so a second
     * such 403 shows the timeout message instead of retrying. Any toast shown through
     * showMessageAndMaybeFinish, a network failure or a success puts it back to 0.
     */
    private int retryCount = 0;
    /**
     * Created lazily by startVpnScan and reused on later calls.
     */
    private GarsadexVpnHelper vpnScanner;

    /**
     * The telephony service is cached here; downloadCert fetches it again if it is null.
     */
    public VpnCertHelper(LoadingView loadingView, Activity activity) {
        this.loadingView = loadingView;
        this.activity = activity;
        this.telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * All fields stay null here, including activity, which the methods below rely on.
     */
    public VpnCertHelper() {
    }

    /* ---------------- Certificate download flow ---------------- */

    public void downloadCert(final CertVpnInfoBean certVpnInfoBean) {
        // A new client with the header interceptor and 15-second connect, read and write timeouts
        // is built on every call, including the retry call made from the 403 branch.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new HeaderInterceptor().create());
        builder.connectTimeout(15L, TimeUnit.SECONDS);
        builder.readTimeout(15L, TimeUnit.SECONDS);
        builder.writeTimeout(15L, TimeUnit.SECONDS);

        OkHttpClient httpClient = builder.build();

        final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
        // The one-time code comes from the user's secret. If generation throws, the loading view
        // is hidden, an invalid-secret toast is shown and no request is sent.
        OtpProvider otpProvider = new OtpProvider(activity);

        String smsCode;
        try {
            smsCode = otpProvider.generateOtp(certVpnInfoBean.getUserSecret());
        } catch (Exception e) {
            loadingView.hideLoading();
            ToastUtil2.showToast(MelteRaApplication.getAppContext(), activity.getString(R.string.secret_lawlessness));
            return;
        }

        String simSerialNumber;
        try {
            if (telephonyManager == null) {
                telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            }
            // The subscriber ID is sent as the SIM value. A missing permission or any other
            // exception ends the call with the SIM-not-found toast.
            simSerialNumber = telephonyManager.getSubscriberId();
        } catch (Exception e) {
            loadingView.hideLoading();
            ToastUtil2.showToast(
                    MelteRaApplication.getAppContext(),
                    activity.getString(R.string.simid_not_find)
            );
            return;
        }

        // Null and empty IDs both stop here with their own toast, so a request never goes out
        // without a SIM value.
        if (TextUtils.isEmpty(simSerialNumber)) {
            loadingView.hideLoading();
            ToastUtil2.showToast(
                    MelteRaApplication.getAppContext(),
                    activity.getString(R.string.no_simid)
            );
            return;
        }

        // The POST target is taken from the bean unchanged.
        String url = certVpnInfoBean.getVpnRemoteCertUrl();

        // Arguments go in the constructor's order: model, device ID, platform, a fourth argument,
        // subscriber ID, username and the one-time code.
        CertDownloadBean certDownloadBean = new CertDownloadBean(
                DeviceInfoUtils.getDeviceModel(),
                DeviceInfoUtils.getDeviceId(),
                "ANDROID",
                "",
                simSerialNumber,
                certVpnInfoBean.getUsername(),
                smsCode
        );

        // Gson serializes the bean into the JSON body. The log line records only the attempt, not
        // the payload.
        String params = new Gson().toJson(certDownloadBean);
        Logger2.log("VpnAndCert", "requesting certificate download");

        RequestBody requestBody = RequestBody.create(MEDIA_TYPE, params);
        Request httpRequest = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        Call httpCall = httpClient.newCall(httpRequest);

        // The callback runs on an OkHttp worker thread, so the toasts and loading-view changes
        // below are posted to the UI thread.
        httpCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call httpCall, IOException e) {
                // Clearing the counter here means a later manual attempt again gets its one
                // automatic retry.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.hideLoading();
                        retryCount = 0;
                        ToastUtil2.showToastRes(activity, R.string.no_net);
                    }
                });
            }

            @Override
            public void onResponse(Call httpCall, Response httpResponse)
                    throws IOException {

                Gson gson = new Gson();
                // Each status maps to one toast. Every branch except 200 and a first invalid-code
                // 403 posts CertStatusEvent(1).
                int statusCode = httpResponse.code();

                switch (statusCode) {
                    case 200:
                        // A true result means stop: the body could not be read, did not parse, or
                        // the certificate was not saved, and a message was already queued. A false result means the
                        // account and preferences were saved and the success toast still has to
                        // run.
                        if (handleCertResponse(httpResponse, gson, certVpnInfoBean)) {
                            return;
                        }

                        // Reached only when handleCertResponse returned false. CertStatusEvent(0)
                        // tells subscribers that the download succeeded.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                retryCount = 0;
                                EventBus.getDefault().post(new CertStatusEvent(0));
                                loadingView.hideLoading();
                                ToastUtil2.showToastRes(activity, R.string.success_download_cert);
                            }
                        });
                        break;

                    case 401:
                        // These branches never read the body, so it is closed here to release the
                        // connection.
                        httpResponse.close();
                        EventBus.getDefault().post(new CertStatusEvent(1));
                        showMessageAndMaybeFinish(R.string.cert_is_download, false);
                        return;

                    case 500:
                        httpResponse.close();
                        EventBus.getDefault().post(new CertStatusEvent(1));
                        showMessageAndMaybeFinish(R.string.server_error_again, false);
                        return;

                    case 403:
                        // The body is read to tell a rejected one-time code from other refusals;
                        // string() also closes it.
                        String errString = httpResponse.body().string();
                        if (errString.contains("Invalid user otpCode")) {
                            // Retry once if previous attempt did not succeed.
                            if (retryCount == 0) {
                                // Set before the recursive call so that the retried request's own
                                // invalid-code 403 takes the else branch. The retry sends a
                                // freshly generated code, because downloadCert calls generateOtp
                                // again.
                                retryCount = 1;
                                downloadCert(certVpnInfoBean);
                            } else {
                                // A second invalid code in a row gives up with the time message,
                                // which also resets the counter.
                                EventBus.getDefault().post(new CertStatusEvent(1));
                                showMessageAndMaybeFinish(R.string.tel_time, false);
                            }
                        } else {
                            EventBus.getDefault().post(new CertStatusEvent(1));
                            showMessageAndMaybeFinish(R.string.qr_error_no_cert, false);
                        }
                        return;

                    case 511:
                        httpResponse.close();
                        showMessageAndMaybeFinish(R.string.not_find_user, false);
                        EventBus.getDefault().post(new CertStatusEvent(1));
                        return;

                    default:
                        // Any status not listed above, such as 404 or 502, ends here with the
                        // generic failure toast.
                        httpResponse.close();
                        EventBus.getDefault().post(new CertStatusEvent(1));
                        showMessageAndMaybeFinish(R.string.toast_cert_down_failed, false);
                        return;
                }
            }
        });
    }

    /**
     * Parses the certificate response body and saves account info and certificate
     * file on success.
     *
     * @return true if the caller should stop, false if the success message
     *         still needs to be shown on the UI thread.
     */
    private boolean handleCertResponse(Response httpResponse,
                                       Gson gson,
                                       final CertVpnInfoBean certVpnInfoBean) {
        // Reading consumes the body. A read failure is reported and ends with the generic failure
        // toast and CertStatusEvent(1).
        String responseString;
        try {
            responseString = httpResponse.body().string();
        } catch (Exception e) {
            ErrorReporter.report(e);
            EventBus.getDefault().post(new CertStatusEvent(1));
            showMessageAndMaybeFinish(R.string.toast_cert_down_failed, false);
            return true;
        }
        // A null parse result gives the no-certificate toast without posting a status event.
        PResponse p = GsonUtils.fromJson(responseString, PResponse.class);
        if (p == null) {
            showMessageAndMaybeFinish(R.string.qr_error_no_cert, false);
            return true;
        }

        // The response's auth key goes through JzytJin.getValueData to get the key that decrypts
        // the info field, and the plain text is parsed as an AccountAndPTwelve holding the P12
        // data and password.
        String validAuthKey = new JzytJin().getValueData(p.getAuthKey());
        String decryptedInfo = AesUtils.decrypt(p.getInfo(), validAuthKey);
        final AccountAndPTwelve accountAndPTwelve = gson.fromJson(decryptedInfo, AccountAndPTwelve.class);

        // The P12 password is Base64-decoded, then encrypted with the native key, as the other
        // certificate records keep it; that value replaces it on the account, and an encrypted copy
        // is stored under "my_cert".
        byte[] strSafePwd2 = Base64.decode(accountAndPTwelve.getP12Pwd(), Base64.NO_WRAP);
        String strSafePwdStr2 = new String(strSafePwd2);

        String pkutils = new JzytJin().keyFromJNI();
        String password = CryptoUtil.encrypt(strSafePwdStr2, pkutils);

        // From here on, the saved account holds only the encrypted form of the password, not the
        // server's Base64 text.
        accountAndPTwelve.setP12Pwd(password);
        AppPreferences.putString(activity, "my_cert",
                AesCipher2.encrypt(password));
        // saveAccount runs before the login-flag updates, which address the same account by user
        // UUID.
        UserLoginAndLockManager userLoginAndLockManager = new UserLoginAndLockManager(activity);
        userLoginAndLockManager.saveAccount(certVpnInfoBean.getUserUuid(), accountAndPTwelve);
        // Only KOAL or GARSADEX with CERT login, and SPG with U_P login, get the login flag. Other
        // combinations are saved without it.
        if (("KOAL".equals(certVpnInfoBean.getVpnVendor())
                || "GARSADEX".equals(certVpnInfoBean.getVpnVendor()))
                && "CERT".equals(certVpnInfoBean.getLoginType())) {
            // Set the user's login flag for this vendor and login type.
            userLoginAndLockManager.updateLoginFlag(certVpnInfoBean.getUserUuid(), "1");
        }
        if ("SPG".equals(certVpnInfoBean.getVpnVendor()) && "U_P".equals(certVpnInfoBean.getLoginType())) {
            // Set the user's login flag for this vendor and login type.
            userLoginAndLockManager.updateLoginFlag(certVpnInfoBean.getUserUuid(), "1");
        }
        // Host, port, policy port, login type, vendor and user UUID are saved before the
        // certificate write, so they stay saved even when that write fails and the failure toast
        // is shown.
        VpnConfigStore.saveVpnServer(activity, certVpnInfoBean.getVpnHost(),
                certVpnInfoBean.getVpnPort(), certVpnInfoBean.getPolicyport());
        VpnConfigStore.saveLoginType(activity, certVpnInfoBean.getLoginType());
        VpnConfigStore.saveVendor(activity, certVpnInfoBean.getVpnVendor());
        IDPUser.storeUserUuid(activity, certVpnInfoBean.getUserUuid());

        // The certificate is written before the success path continues. saveCertificate reports its
        // own errors without throwing, so the written file is checked.
        boolean saved = false;
        try {
            // Example: if the decoded P12 is 2,048 bytes, the save counts only when
            // KOAL_CERT/jzyt.pfx on external storage is also 2,048 bytes long. A missing file has
            // length 0 and fails the check.
            byte[] safeP = Base64.decode(accountAndPTwelve.getP12Data(), Base64.NO_WRAP);
            CertFileUtils2.saveCertificate(new ByteArrayInputStream(safeP), null);
            saved = new File(Environment.getExternalStorageDirectory() + "/KOAL_CERT/jzyt.pfx").length() == safeP.length;
        } catch (Exception e) {
            // A Base64 or write exception is reported and leaves saved false, which leads to the
            // failure path below.
            ErrorReporter.report(e);
        }
        if (!saved) {
            EventBus.getDefault().post(new CertStatusEvent(1));
            showMessageAndMaybeFinish(R.string.toast_cert_down_failed, false);
            return true;
        }

        // This hides the loading view and, for SPG only, posts VpnStatusEvent(4). The caller then
        // posts the success toast and CertStatusEvent(0) in a later runnable.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.hideLoading();
                if ("SPG".equals(certVpnInfoBean.getVpnVendor())) {
                    EventBus.getDefault().post(new VpnStatusEvent(4));
                }
            }
        });
        return false;
    }

    /**
     * Shows a toast for the given string resource and optionally finishes the activity.
     */
    private void showMessageAndMaybeFinish(final int resId, final boolean finishActivity) {
        // Posted to the UI thread because it is called from the OkHttp callback thread. It also
        // clears retryCount, so any message ends a retry sequence. Every call in this class passes
        // false, so the activity is not finished from here.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                retryCount = 0;
                loadingView.hideLoading();
                ToastUtil2.showToastRes(activity, resId);
                if (finishActivity) {
                    activity.finish();
                }
            }
        });
    }

    /* ---------------- VPN scan result handling ---------------- */

    public void handleVpnScanResult(String data,
                                    JSONObject jsonObject,
                                    String status) throws JSONException {
        // The raw text is searched for the key name before jsonObject is read. getString throws
        // JSONException if the key appears only in the text and not in the object.
        if (data.contains("vpnVendor")) {
            String vendor = jsonObject.getString("vpnVendor");
            // KOAL, GARSADEX and SPG each save the vendor name and the parsed scan, then open
            // their own screen. Any other vendor value falls through and nothing happens.
            if ("KOAL".equals(vendor)) {
                VpnConfigStore.saveVendor(activity, vendor);
                VPNScanBean vpnKoalScanBean = new Gson().fromJson(data, VPNScanBean.class);
                VpnScanStore.saveScanResult(activity, vpnKoalScanBean);
                Intent intent = new Intent(activity, GeErVPNActivity.class);
                activity.startActivity(intent);
            } else if ("GARSADEX".equals(vendor)) {
                VpnConfigStore.saveVendor(activity, vendor);
                VPNScanBean vpnGarsadexScanBean = new Gson().fromJson(data, VPNScanBean.class);
                VpnScanStore.saveScanResult(activity, vpnGarsadexScanBean);
                Intent intent = new Intent(activity, GarsadexActivity.class);
                activity.startActivity(intent);
            } else if ("SPG".equals(vendor)) {
                VpnConfigStore.saveVendor(activity, vendor);
                VPNScanBean vpnSpgScanBean = new Gson().fromJson(data, VPNScanBean.class);
                VpnScanStore.saveScanResult(activity, vpnSpgScanBean);
                Intent intent = new Intent(activity, SPGScanActivity.class);
                activity.startActivity(intent);
            }
        } else {
            // Data without a vendor is treated as a company binding. Turning off "is_geer_vpn"
            // makes the VpnProxyUtils checks on that flag skip the local proxy.
            AppPreferences.putBoolean(activity, "is_geer_vpn", false);
            bindCompany(data);
        }
    }

    /**
     * This starts the scanner before saving, marks the VPN as not finished, opens GarsadexActivity
     * in binding mode, and then closes the current screen.
     */
    private void bindCompany(String data) {
        startVpnScan();
        VPNScanBean vpnScanBean = new Gson().fromJson(data, VPNScanBean.class);
        VpnScanStore.saveScanResult(activity, vpnScanBean);
        ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.bind_company_success);
        VpnConfigStore.setVpnFinished(MelteRaApplication.getAppContext(), false);
        Intent intent = new Intent();
        intent.setClass(activity, GarsadexActivity.class);
        // The extra is read by GarsadexActivity. Calling finish() after startActivity leaves that
        // screen on top with this one removed.
        intent.putExtra("is_binging", true);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Ends any Garsadex VPN session before a new scan is used. The helper is created once and
     * reused, while disconnect() runs on every call.
     */
    public void startVpnScan() {
        if (vpnScanner == null) {
            vpnScanner = new GarsadexVpnHelper(this.activity, activity.getApplication(), 0);
        }
        // disconnect() runs even when the helper was created just above.
        vpnScanner.disconnect();
    }
}
