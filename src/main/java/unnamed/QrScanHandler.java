/*
 * Turns a scanned QR URL into a company binding. It fetches a response, decrypts the payload
 * inside it, stores the enterprise host, keys and login type, marks the device bound and sends the
 * user to a login screen. downloadCompany uses a callback-based HTTP client and ends in
 * saveScanData; downloadCompanyWithVolley uses Volley and ends in saveScanDataAndBind. Only
 * instances made with the two-argument constructor can run these downloads, because both
 * dereference loadingView and activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.login.AccountActivity;
import com.meltera.enterprisetwo.activity.login.SMSLoginActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.domain.ScanData;
import com.meltera.enterprisetwo.net.MyVolleyError;
import com.meltera.enterprisetwo.net.response.QRResponse;
import com.meltera.enterprisetwo.utils.JzytJin;
import okhttp3.Call;
import org.greenrobot.eventbus.EventBus;

public class QrScanHandler {

    private LoadingView loadingView;
    private Activity activity;

    public QrScanHandler(){

    }

    public QrScanHandler(LoadingView loadingView,Activity activity){
        this.loadingView = loadingView;
        this.activity = activity;
    }

    public void downloadCompany(String qrCodeResult, final Boolean finish) {
        loadingView.showLoading();
        // The URL is rewritten through the proxy before the request when one applies; the Volley
        // path does the same.
        qrCodeResult = VpnProxyUtils.rewriteUrlIfProxied(activity, qrCodeResult);
        HttpClient2.get().url(qrCodeResult)
                .build()
                .enqueue(new ResponseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        loadingView.hideLoading();
                        VpnProxyUtils.initVpnForUser();
                        ToastUtil2.showToastRes(activity, R.string.no_net);
                        Logger2.log("DownloadCompany", "id->" + id + ";e->" + e.getMessage());

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        loadingView.hideLoading();
                        Logger2.log("DownloadCompany", "response->" + response);
                        QRResponse qrResponse = GsonUtils.fromJson(response, QRResponse.class);
                        // A body that cannot be parsed into a QRResponse shows the QR error toast.
                        if (qrResponse == null) {
                            ToastUtil2.showToastRes(activity, R.string.qr_error);
                            return;
                        }
                        int number = qrResponse.errorNumber;
                        Logger2.log("SUMMER", "number-->" + number);
                        // 0 means success. 401, 425 and 426 each post CertStatusEvent(1) with
                        // their own toast. Any other code only hides the loading view.
                        if (number == 0) {
                            // Without an auth key the payload cannot be decrypted, so a success
                            // code still ends with an unsupported-QR toast.
                            if (TextUtils.isEmpty(qrResponse.getAuthKey())) {
                                ToastUtil2.showToastRes(activity, R.string.toast_qr_no_support);
                                return;
                            }
                            // The decryption key is derived from the auth key, and the info field
                            // decrypts to the ScanData JSON.
                            String key = new JzytJin().getValueData(qrResponse.getAuthKey());
                            String value = AesUtils.decrypt(qrResponse.getInfo(), key);
                            saveScanData(value);
                            if (finish) {
                                activity.finish();
                            }

                        } else if (number == 401) {
                            EventBus.getDefault().post(new CertStatusEvent(1));
                            ToastUtil2.showToastRes(activity, R.string.toast_qr_no_our_company);
                        } else if (number == 425) {
                            EventBus.getDefault().post(new CertStatusEvent(1));
                            ToastUtil2.showToastRes(activity, R.string.toast_company_qr_useless);
                        } else if (number == 426) {
                            EventBus.getDefault().post(new CertStatusEvent(1));
                            ToastUtil2.showToastRes(activity, R.string.toast_qr_out_time);
                        }
                    }
                });
    }

    //保存二维码获取过来的数据
    private void saveScanData(String jsonUrlMap) {
        // Any exception is caught here, such as a missing host or an empty host hitting
        // charAt(-1). It shows the QR error toast and is reported, but preferences written before
        // the failure stay saved.
        try {
            ScanData scanData = GsonUtils.fromJson(jsonUrlMap, ScanData.class);
            Logger2.log("DownloadCompany", "DownloadCompany jsonObject:" + scanData.toString());
            AppPrefs.saveAppKey(MelteRaApplication.getAppContext(), scanData.appKey);
            AppPrefs.saveAppSecret(MelteRaApplication.getAppContext(), scanData.appSecret);
            AppPrefs.saveLoginType(MelteRaApplication.getAppContext(), scanData.loginType);
            String enterpriseHost = scanData.enterpriseHost;
            Logger2.log("BindDeviceActivity", "绑定公司！");
            // Only one trailing slash is removed: "host/api/" becomes "host/api", while "host//"
            // becomes "host/".
            if (scanData.enterpriseHost.charAt(scanData.enterpriseHost.length() - 1) == '/') {
                scanData.enterpriseHost = scanData.enterpriseHost.substring(0,
                        scanData.enterpriseHost.length() - 1);
                Logger2.log("DownloadCompany", "9999->" + scanData.enterpriseHost);

            }
            Logger2.log("TAG", "scanData.enterpriseHost-->" + scanData.enterpriseHost);
            Logger2.log("HTTP_URL", "scanData.enterpriseHost-->" + scanData.enterpriseHost);
            // The host is written to the static server URL used by the running process and to two
            // preference entries.
            ApiConfig.serverUrl = scanData.enterpriseHost;
            HttpUrlPrefs.setHttpUrl(activity, scanData.enterpriseHost);
            HttpUrlPrefs.setHttpBaseUrl(activity, scanData.enterpriseHost);
            Logger2.log("httpUrl", "4444" + scanData.enterpriseHost);

            AppPreferences.putBoolean(activity, "SPG_Cert_Status", false);
            /** 保存APPAPI中的数据 */
            AppPrefs.saveScanData(MelteRaApplication.getAppContext(), scanData);
            AppPrefs.savePkiCode(MelteRaApplication.getAppContext(), scanData.pkiCode);
            AppPrefs.setBound(MelteRaApplication.getAppContext(), true);
            VpnConfigStore.setVpnFinished(activity, true);
            ToastUtil2.showToastRes(activity, R.string.bind_success);

            // The app navigates to login only when all four fields are non-empty; otherwise it
            // stays on the current screen after the success toast.
            if (!TextUtils.isEmpty(scanData.appKey) && !TextUtils.isEmpty(scanData.appSecret)
                    && !TextUtils.isEmpty(scanData.enterpriseHost)
                    && !TextUtils.isEmpty(scanData.logoUrl)) {
                activity.finish();
                // Any existing account screen is closed before a new login screen is launched.
                if (AccountActivity.instance != null) {
                    AccountActivity.instance.finish();
                }
                AccountActivity.launchLoginAt(activity, null);
            }
        } catch (Exception e) {
            ToastUtil2.showToast(MelteRaApplication.getAppContext(),
                    activity.getString(R.string.qr_error));
            ErrorReporter.report(e);
        }
    }

    /**
     * 获取公司信息
     */
    public void downloadCompanyWithVolley(String qrCodeResult, final boolean finish,final Context context) {
        // This method never shows the loading view, yet it hides the view on both paths, so the
        // caller must show it first.
        RequestQueue queue = VolleyProvider.getQueue(activity);
        qrCodeResult = VpnProxyUtils.rewriteUrlIfProxied(activity, qrCodeResult);
        JsonGetRequest request = new JsonGetRequest<>(
                qrCodeResult,
                QRResponse.class,
                ApiConfig.getBearerHeader(),
                new Response.Listener<QRResponse>() {
                    @Override
                    public void onResponse(final QRResponse qrResponse) {
                        loadingView.hideLoading();
                        // Only code 0 is handled. Other codes hide the loading view silently, and
                        // no empty auth-key check is made here.
                        if (qrResponse.errorNumber == 0) {
                            String key = new JzytJin().getValueData(qrResponse.getAuthKey());
                            String value = AesUtils.decrypt(qrResponse.getInfo(), key);
                            saveScanDataAndBind(value);
                            if (finish) {
                                activity.finish();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingView.hideLoading();
                        handleVolleyError(error);
                    }
                }, queue);
        request.setTag("DownloadCompany");
        // 30-second timeout with zero retries and no backoff, so the request makes a single
        // attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
                0F));
        queue.add(request);
    }

    /**
     * A message containing "JSONException" shows result_error, other messages go to
     * MyVolleyError.toast, and a missing message is treated as no network.
     */
    private void handleVolleyError(VolleyError error) {
        if (!TextUtils.isEmpty(error.getMessage())) {
            if (error.getMessage().contains("JSONException")) {
                ToastUtil2.showToastRes(MelteRaApplication.getAppContext(),
                        R.string.result_error);
            } else {
                MyVolleyError.toast(error);
            }
        } else {
            ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.no_net);
        }
    }

    //保存二维码获取过来的数据
    private void saveScanDataAndBind(String jsonUrlMap) {
        try {
            final ScanData scanData = GsonUtils.fromJson(jsonUrlMap, ScanData.class);
            Logger2.log("DownloadCompany", "DownloadCompany jsonObject:" + scanData.toString());
            AppPrefs.saveAppKey(MelteRaApplication.getAppContext(), scanData.appKey);
            AppPrefs.saveAppSecret(MelteRaApplication.getAppContext(), scanData.appSecret);
            // Unlike saveScanData, the login type is saved only when present, so a previously
            // stored value survives a null.
            if (scanData.loginType != null) {
                AppPrefs
                        .saveLoginType(MelteRaApplication.getAppContext(), scanData.loginType);
            }
            String enterpriseHost = scanData.enterpriseHost;
            Logger2.log("BindDeviceActivity", "绑定公司！");
            if (scanData.enterpriseHost.charAt(scanData.enterpriseHost.length() - 1) == '/') {
                scanData.enterpriseHost = scanData.enterpriseHost.substring(0,
                        scanData.enterpriseHost.length() - 1);
                Logger2.log("DownloadCompany", "9999->" + scanData.enterpriseHost);

            }
            Logger2.log("TAG", "scanData.enterpriseHost-->" + scanData.enterpriseHost);
            Logger2.log("HTTP_URL", "scanData.enterpriseHost-->" + scanData.enterpriseHost);
            ApiConfig.serverUrl = scanData.enterpriseHost;
            HttpUrlPrefs.setHttpUrl(activity, scanData.enterpriseHost);
            HttpUrlPrefs.setHttpBaseUrl(activity, scanData.enterpriseHost);
            Logger2.log("httpUrl", "4444" + scanData.enterpriseHost);
            AppPrefs.saveScanData(MelteRaApplication.getAppContext(), scanData);
            AppPrefs.savePkiCode(MelteRaApplication.getAppContext(), scanData.pkiCode);
            AppPrefs.setBound(MelteRaApplication.getAppContext(), true);
            VpnConfigStore.setVpnFinished(activity, true);
            // The login type is read back from VpnConfigStore rather than from scanData.
            final String loginType = VpnConfigStore.getLoginType(activity);

            // The toast and navigation are posted with runOnUiThread so they run on the main
            // thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil2.showToastRes(activity, R.string.bind_success);

                    // The SMS screen is chosen only when all four fields are non-empty and the
                    // login type is "U_SMS"; every other case opens account login. The activity
                    // finishes in both branches.
                    if (!TextUtils.isEmpty(scanData.appKey) && !TextUtils.isEmpty(scanData.appSecret)
                            && !TextUtils.isEmpty(scanData.enterpriseHost)
                            && !TextUtils.isEmpty(scanData.logoUrl) && loginType.equals("U_SMS")) {
                        Intent intent = new Intent();
                        intent.setClass(activity, SMSLoginActivity.class);
                        activity.startActivity(intent);
                        activity.finish();
                    } else {
                        AccountActivity.launch(activity, AccountActivity.OpenType.Login, null);
                        activity.finish();
                    }
                }
            });

        } catch (Exception e) {
            ToastUtil2.showToast(MelteRaApplication.getAppContext(),
                    activity.getString(R.string.qr_error));
            ErrorReporter.report(e);
        }
    }
}
