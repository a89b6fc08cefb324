/*
 * Acts on a scanned QR code according to a type string: it opens a web login, confirms a
 * two-factor login through a Volley request, or binds an IdP app to this device through an OkHttp
 * request and then records it in the local OTP database. On HTTP 401, both network paths ask
 * TokenRefresher for a new access token and send the request again, and the static retryCounts
 * stops them after the second 401. Network callbacks move to the UI thread through the Activity
 * before they show toasts or touch fragments. handleQrCodeWithToken first stores a token, which is
 * later saved with a successfully bound IdP app.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.login.QRHandleActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.domain.AccessTokenDto;
import com.meltera.enterprisetwo.domain.AddIdpAppBean;
import com.meltera.enterprisetwo.domain.BindDeviceBean;
import com.meltera.enterprisetwo.domain.push.AttachDeviceItem;
import com.meltera.enterprisetwo.fragments.AuthenticationFragment;
import com.meltera.enterprisetwo.fragments.IDPAppAuthenticationFragment;
import com.meltera.enterprisetwo.net.response.BaseResponse;
import com.meltera.enterprisetwo.otputils.OtpProvider;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;

import okhttp3.internal.http2.StreamResetException;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class QRCodeHandler {
    // Retry counters after a 401: [0] two-factor login, [1] IdP app binding
    private static final int[] retryCounts = new int[]{0, 0};

    /**
     * Created from the activity on the first handleQrCode call; bindIdpApp depends on it being
     * set, which holds because bindIdpApp is reached only through handleQrCode.
     */
    private OtpProvider otpProvider;
    /**
     * The OTP database is opened on the first add_idp_app scan, or on the first successful bind if
     * it is still null.
     */
    private OtpDatabase idpAppStore;
    /**
     * Set only by handleQrCodeWithToken; when handleQrCode is called directly, it keeps the
     * previous value, or null. It is stored with the IdP app after a successful bind.
     */
    private String authToken;

    public void handleQrCode(final Activity activity, String qrCodeInfo, String type) {
        if (otpProvider == null)
            otpProvider = new OtpProvider(activity);

        // Empty content or an empty type does nothing; an unknown type also matches no branch and
        // does nothing.
        if (TextUtils.isEmpty(qrCodeInfo))
            return;
        if (TextUtils.isEmpty(type))
            return;
        if ("oneTimeLoginType".equals(type)) {
            QRHandleActivity.launchWebLogin(activity, qrCodeInfo);
        } else if ("2factor_login".equals(type)) {
            // Resetting here gives each new scan a fresh allowance; retries from the refresh
            // callback call handle2FactorLogin directly, so the count keeps rising across them.
            retryCounts[0] = 0;
            handle2FactorLogin(qrCodeInfo);
        } else if ("add_idp_app".equals(type)) {
            synchronized (retryCounts) {
                retryCounts[1] = 0;
            }
            Logger2.log("TAG", "decrypt-->");
            try {
                // The content must be JSON for AddIdpAppBean; malformed JSON throws, and the catch
                // below reports it without showing any message.
                AddIdpAppBean idpAppBean = new Gson().fromJson(qrCodeInfo, AddIdpAppBean.class);
                if (idpAppStore == null)
                    idpAppStore = OtpDatabase.getInstance(activity);
                // Binding happens only when checkIdpAppExists returns 0; any other value is
                // treated as already bound.
                if (idpAppStore.checkIdpAppExists(idpAppBean) == 0) {
                    bindIdpApp(idpAppBean, activity);
                } else {
                    ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.idp_app_had_bind);
                }

            } catch (Exception ex) {
                ErrorReporter.report(ex);
            }
        }
    }

    private void bindIdpApp(final AddIdpAppBean bean, final Activity activity) {
        // Without a push registration id, the push service is resumed, the user is told, and no
        // request is sent; a later scan proceeds once an id is available.
        if (TextUtils.isEmpty(DeviceInfoUtils.getPushRegistrationId())) {
            JPushInterface.resumePush(MelteRaApplication.getAppContext());
            ToastUtil2.showToast(MelteRaApplication.getAppContext(), MelteRaApplication.getAppContext().getString(R.string
                    .dont_get_device_id));
            return;
        }
        String url = ApiConfig.getBindDeviceUrl();
        String otp = null;
        try {
            // If decoding the secret or generating the OTP throws, the exception is reported and
            // otp stays null, but the request is still sent.
            otp = otpProvider.generateOtp(OtpSecretDecoder.decode(bean.getOtpSecret()));
        } catch (Exception ex) {
            ErrorReporter.report(ex);
        }

        OkHttpClient.Builder builder = null;
        OkHttpClient httpClient = null;
        // Certified devices get a client with the HeaderInterceptor built from the activity; other
        // devices get a plain client with no extra interceptor.
        if (DeviceIdUtils.isCertified(activity)) {
            builder = new OkHttpClient.Builder();
            HeaderInterceptor interceptor = new HeaderInterceptor();
            builder.addInterceptor(interceptor.create(activity));
            httpClient = builder.build();
        } else {
            httpClient = new OkHttpClient();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(new
                BindDeviceBean(bean.getApplicationId(), bean.getUsername(), bean.getIsInaccessible(), bean.getName(),
                DeviceInfoUtils.getPushRegistrationId(), "ANDROID", "", otp)));
        // The bearer token is read when each request is built, so a retry after a refresh sends
        // the newly stored token.
        String token = AccessTokenDto.getAccessTokenDto(MelteRaApplication.getAppContext()).accessToken;
        Request request = new Request.Builder()
                .url(url)
                .header("Authorization", "bearer " + token)
                .post(body)
                .build();

        Call call = httpClient.newCall(request);
        // enqueue delivers callbacks on an OkHttp background thread, which is why UI work goes
        // through runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call httpCall, IOException e) {
                Logger2.log("QRCodeHandler", "error-->" + e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VpnProxyUtils.initVpnForUser();
                        ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.net_word_error_info);
                    }
                });
            }

            @Override
            public void onResponse(Call httpCall, okhttp3.Response response) throws IOException {
                // Trace: a scan resets retryCounts[1] to 0; the first 401 raises it to 1, the
                // refresh succeeds, and 1 < 2 sends the request again; a second 401 raises it to
                // 2, and the refresh then only shows the network error. onRefreshed runs only when
                // the refresh succeeds.
                if (response.code() == 401) {
                    // The unused 401 body is closed before refreshing so the connection is
                    // released.
                    response.close();
                    synchronized (retryCounts) {
                        retryCounts[1] += 1;
                    }
                    TokenRefresher.getInstance().refreshAccessToken(MelteRaApplication.getAppContext(), new TokenRefresher
                            .TokenRefreshCallback() {
                        @Override
                        public void onRefreshed() {
                            if (retryCounts[1] < 2) {
                                bindIdpApp(bean, activity);
                            } else {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.net_word_error_info);
                                    }
                                });
                            }
                        }
                    });
                } else if (response.code() == 200) {
                    // The body is read on the background thread, because string() performs I/O and
                    // can only be read once.
                    final String result = response.body().string();
                    Logger2.log("QRCodeHandler", "response1===result-->" + result);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Gson gson = new Gson();
                            // The MFA view is shown whatever errorNumber the server returns.
                            if(AuthenticationFragment.instance != null){
                                AuthenticationFragment.instance.showMfaAuth();
                            }
                            BaseResponse baseResponse = null;
                            baseResponse = gson.fromJson(result, BaseResponse.class);
                            // errorNumber from the response body decides the outcome: 0 stores the
                            // app locally, the listed codes each show their own message, and any
                            // other code is only logged.
                            switch (baseResponse.errorNumber) {
                                case 0:
                                    if(idpAppStore == null)
                                        idpAppStore = OtpDatabase.getInstance(activity);
                                    // A return value of 1 from insertIdpApp counts as stored;
                                    // anything else shows the bind error and hides the fragment's
                                    // loading views.
                                    if(idpAppStore.insertIdpApp(bean,authToken,DeviceInfoUtils.getPushRegistrationId()) == 1){
                                        ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.idp_app_had_bind);
                                    }else{
                                        ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.error_bind_idp_app);
                                        if(IDPAppAuthenticationFragment.currentInstance != null){
                                            IDPAppAuthenticationFragment.currentInstance.hideLoadingViews();
                                        }
                                    }
                                    break;
                                case 463:
                                    ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.invalid_otp_code);
                                    break;
                                case 456:
                                    ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.not_find_user_info);
                                    break;
                                case 451:
                                    ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.not_find_idp_app);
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
                                case 457:
                                    ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.idp_username_had_bind_other_device);
                                    break;
                                default:
                                    Logger2.log("QRCodeHandler", "baseResponse.errorNumber-->" + baseResponse.errorNumber);
                                    break;
                            }
                        }
                    });
                } else {
                    // Any status other than 200 or 401 just closes the response, so the user sees
                    // no message.
                    response.close();
                }
            }
        });
    }

    /**
     * Example: "user+org?secret=XYZ" gives name "user", companyname "org", secret "XYZ" and an
     * empty token. Input with no "?", "+" or "=" in the expected places throws
     * ArrayIndexOutOfBoundsException, and parts beyond the first two are ignored.
     */
    public static AttachDeviceItem parseAttachDevice(String url) {
        String[] elements = url.split("\\?");

        AttachDeviceItem item = new AttachDeviceItem();
        String[] userInfo = elements[0].split("\\+");
        item.name = userInfo[0];
        item.companyname = userInfo[1];

        String[] otpInfo = elements[1].split("=");
        item.secret = otpInfo[1];
        item.token = "";

        return item;
    }

    private void handle2FactorLogin(final String qrInfo) {
        // Posts the QR content as verify-code parameters with the current bearer header; a success
        // listener shows the success toast without inspecting the response body.
        RequestQueue queue = VolleyProvider.getQueue(MelteRaApplication.getAppContext());
        JsonPostRequest request = new JsonPostRequest<>(ApiConfig.qrCodeConfirmUrl, BaseResponse.class,
                ApiConfig.getBearerHeader(), ApiConfig.verifyCodeParams(qrInfo), new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                System.out.println(MelteRaApplication.getAppContext().getString(R.string.auth_2_factor_fail));
                ToastUtil2.showToast(MelteRaApplication.getAppContext(), MelteRaApplication.getAppContext().getString(R
                        .string.auth_2_factor_success));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(MelteRaApplication.getAppContext().getString(R.string.auth_2_factor_fail));
                // Only a 401 triggers a refresh; errors with no network response, or with any
                // other status, show the failure toast at once.
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    // Follows the same count as the bind path: the scan resets it to 0, and the
                    // second 401 ends the retries, so there is at most one retry.
                    retryCounts[0] += 1;
                    TokenRefresher.getInstance().refreshAccessToken(MelteRaApplication.getAppContext(),
                            new TokenRefresher.TokenRefreshCallback() {
                                @Override
                                public void onRefreshed() {
                                    if (retryCounts[0] < 2) {
                                        handle2FactorLogin(qrInfo);
                                    } else {
                                        ToastUtil2.showToast(MelteRaApplication.getAppContext(), MelteRaApplication.getAppContext()
                                                .getString(R.string.auth_2_factor_fail));
                                    }
                                }
                            });
                } else {
                    ToastUtil2.showToast(MelteRaApplication.getAppContext(), MelteRaApplication.getAppContext().getString(R
                            .string.auth_2_factor_fail));
                }
            }
        }, queue);
        // The tag lets every request from this class be cancelled together through the queue.
        request.setTag(QRCodeHandler.class.getSimpleName());
        queue.add(request);
    }

    /**
     * The token is stored on this instance before dispatch and remains for later calls on the same
     * instance.
     */
    public void handleQrCodeWithToken(Activity activity, String content, String type,String token){
        authToken = token;
        handleQrCode(activity,content,type);
    }
}
