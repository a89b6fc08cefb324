/*
 * A static-configured client for certificate-based login, QR scan login, fingerprint prompts, OTP
 * codes and face/real-name checks. init (or an earlier run that persisted the values) stores app
 * key, secret, host and enterprise id in PreferenceStore. Most network methods read those keys
 * back, build a JSON body, and post it asynchronously with OkHttp. Each request wraps a
 * ScanLoginRequest whose handler field comes from a handler factory fed with the caller's
 * callback, and a matching callback-handler class receives the OkHttp response. QR flows go
 * through QRResultActivity's static callback. Live-body checks go through LiveBodyResultActivity's
 * static callback. Every method depends on the shared static context being set first, by init or
 * getInstance.
 */
package com.meltera.certificateloginlibrary.certificatelogin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.meltera.certificateloginlibrary.callback.AuthFaceCallback;
import com.meltera.certificateloginlibrary.callback.CertificateLoginCallback;
import com.meltera.certificateloginlibrary.callback.FingerAuthImpl;
import com.meltera.certificateloginlibrary.callback.ISRealNameCallback;
import com.meltera.certificateloginlibrary.callback.LiveBodyCallback;
import com.meltera.certificateloginlibrary.callback.OCRFaceCallback;
import com.meltera.certificateloginlibrary.callback.ScanOpCallback;
import com.meltera.certificateloginlibrary.callback.ScanQRLoginCallback;
import com.meltera.enterprisetwo.domain.AccountAndIdToken;
import com.meltera.certificateloginlibrary.request.AuthFaceBean;
import com.meltera.enterprisetwo.domain.ScanLoginBean;
import com.meltera.enterprisetwo.domain.push.PostScanBean;
import com.meltera.certificateloginlibrary.response.ScanData;
import com.meltera.certificateloginlibrary.utils.DeviceUtils;
import com.meltera.enterprisetwo.otputils.OtpProvider;
import com.meltera.enterprisetwo.otputils.OtpSourceException;
import com.meltera.enterprisetwo.otputils.TotpClock;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DeviceStateChecker;
import unnamed.PfxStorage;
import unnamed.CryptoUtil;
import unnamed.AesUtils;
import unnamed.ScanLoginRequest;
import unnamed.ScanLoginResponseHandler;
import unnamed.AuthFaceCallbackHandler;
import unnamed.RealNameCallbackHandler;
import unnamed.OcrFaceCallbackHandler;
import unnamed.PkiLoginCallbackHandler;
import unnamed.RemoveDeviceCallbackHandler;
import unnamed.ScanSubmitCallbackHandler;
import unnamed.SendCaptchaCallbackHandler;
import unnamed.CaptchaLoginCallbackHandler;
import unnamed.OneTimeLoginCallbackHandler;
import unnamed.RefreshTokenCallbackHandler;
import unnamed.SecretKeyHolder;
import unnamed.FingerprintAuthenticator;
import unnamed.PreferenceStore;
import unnamed.ToastUtil2;
import unnamed.TimeStepCounter;
import unnamed.TokenGenerator;
import unnamed.ErrorReporter;
import com.meltera.enterprisetwo.R;
import unnamed.FingerAuthDialog;
import unnamed.DismissClickListener;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class CertificateLogin {

    private static final String TAG = "CertificateLogin";
    /**
     * Shared by every static and instance method. Both init and getInstance reassign it, so
     * whichever ran last supplies the context. errorContext is the guard against it still being
     * null.
     */
    static Context mContext;
    //拍照，运行时权限
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE",//读取设备状态
            "android.permission.CAMERA"};
    /**
     * Created lazily and reused across calls, so its dialog field can tell openFingerSecurity
     * whether a prompt is already on screen.
     */
    private FingerAuthDialog fingerprintSecurity;
    /**
     * Holder for the single instance handed out by getInstance.
     */
    private static CertificateLogin mCertificateLogin;
    /**
     * These four statics hold the values most recently loaded. Several methods refill them from
     * PreferenceStore before validating, so they may differ from what init was given if
     * preferences changed.
     */
    private static String mAppKey;
    private static String mAppSecret;
    private static String mHost;
    private static String mEnterpriseId;

    /**
     * 获取当前上下文
     *
     * @return context
     */
    public static Context getContext() {
        // Throws IllegalArgumentException instead of returning null when no context has been set.
        errorContext();
        return mContext;
    }

    /**
     * 初始化context
     *
     * @param context    上下文
     * @param appKey     app key
     * @param appSecret  app secret
     * @param host       当前服务地址
     * @param enterprise 企业id
     */
    public static void init(Context context, String appKey, String appSecret, String host, String enterprise) {
        // Fields are assigned before validation because errorContext and errorAppInfo read the
        // statics, not the parameters.
        mContext = context;
        mAppKey = appKey;
        mAppSecret = appSecret;
        mHost = host;
        mEnterpriseId = enterprise;
        errorContext();
        // Validation runs before initAppInfo, so nothing is persisted on bad input; for example
        // init(ctx, "k", "", "h", "e") throws "appSecret is null" and stores none of the four
        // values.
        errorAppInfo();
        initAppInfo(mAppKey, mAppSecret, mHost, mEnterpriseId);
        // Loads the map that decryptQRCode later uses to resolve eight-character auth keys.
        ScanData.setMapInfo(context);
    }

    /**
     * context为空时抛异常
     */
    private static void errorContext() {
        if (mContext == null) {
            throw new IllegalArgumentException("certificate_login_library's context is null , please initialize CertificateLogin's context. eg:CertificateLogin.init(context)!");
        }
    }

    /**
     * 转义JSON字符串值中的特殊字符
     *
     * @param value 原始值
     * @return 转义后的值（不含两侧引号）
     */
    private static String escapeJson(String value) {
        // A null input stays null; when it is concatenated into a body string, Java renders it as
        // the text null, e.g. {"username":"null"}.
        if (value == null) {
            return null;
        }
        // JSONObject.quote escapes quotes, backslashes and control characters and wraps the result
        // in double quotes. The substring drops those outer quotes so callers can place the value
        // between their own. Example: a"b is quoted to "a\"b" and returned as a\"b.
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * 使用一次性登录码登录
     *
     * @param oneTimeLoginCode 一次性登录码
     * @param accessToken      token
     * @param cb               callback
     */
    public void oneTimeLogin(String oneTimeLoginCode, String accessToken, final CertificateLoginCallback cb) {
        final String OneTime_Login_URL = "/api/enterprise/mobile/onetimelogin";
        ScanLoginRequest req = new ScanLoginRequest();
        // The endpoint is appended to the host persisted under the token_server_path key, not the
        // static field, so it works after a restart as long as init once stored it.
        String url = PreferenceStore.get(mContext, "token_server_path_jzyt_jwt_sdk") + OneTime_Login_URL;
        // The handler built from the caller's callback rides on the request object into
        // OneTimeLoginCallbackHandler.
        req.handler = new MyHandler().getHandler(cb);

        OkHttpClient httpClient = new OkHttpClient();
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject object = new JSONObject();
        try {
            // With org.json a null value removes the key, so a null code makes the body {}. A
            // failure is reported and the request still goes out with whatever the object holds.
            object.put("oneTimeLoginCode", oneTimeLoginCode);
        } catch (JSONException e) {
            ErrorReporter.report(e);
        }
        RequestBody body = RequestBody.create(mediaType, object.toString());
        Request request = new Request.Builder()
                .url(url)
                .header("Authorization", "bearer " + accessToken)
                .post(body)
                .build();

        // enqueue returns immediately; the response is handled later on an OkHttp worker thread by
        // the callback handler.
        httpClient.newCall(request).enqueue(new OneTimeLoginCallbackHandler(req));
    }


    /**
     * Persists the four settings under fixed preference keys that every other method reads back.
     * It uses mContext and does no validation of its own; init validates before calling it.
     */
    public static void initAppInfo(String appKey, String appSecret, String host, String enterposeId) {
        PreferenceStore.put(mContext, "app_key_jzyt_jwt_sdk", appKey);
        PreferenceStore.put(mContext, "app_secret_jzyt_jwt_sdk", appSecret);
        PreferenceStore.put(mContext, "token_server_path_jzyt_jwt_sdk", host);
        PreferenceStore.put(mContext, "enterprise_id_jzyt_jwt_sdk", enterposeId);
    }

    /**
     * Checks run in order appKey, appSecret, host, enterpriseId and the first empty one throws.
     * TextUtils.isEmpty treats null and "" the same.
     */
    private static void errorAppInfo() {
        if (TextUtils.isEmpty(mAppKey)) {
            throw new IllegalArgumentException("appKey is null");
        }
        if (TextUtils.isEmpty(mAppSecret)) {
            throw new IllegalArgumentException("appSecret is null");
        }
        errorHost();
        errorEnterpriseId();
    }

    private static void errorHost() {
        if (TextUtils.isEmpty(mHost)) {
            throw new IllegalArgumentException("host is null");
        }
    }

    private static void errorEnterpriseId() {
        if (TextUtils.isEmpty(mEnterpriseId)) {
            throw new IllegalArgumentException("enterpriseId is null");
        }
    }

    /**
     * 开启指纹验证
     *
     * @param cb callback
     */
    public void openFingerSecurity(FingerAuthImpl cb) {
        errorContext();
        // Lazily created once and kept, so a later call can see the dialog from an earlier one.
        if (fingerprintSecurity == null) {
            fingerprintSecurity = new FingerAuthDialog();
        }
        // Refreshed on each call because mContext may have been replaced by a later init or
        // getInstance.
        fingerprintSecurity.context = mContext;
        boolean isOpen = false;
        // FingerprintManager exists only from API 23. Older devices take the unsupported branch,
        // show a toast, and never open the dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = DeviceStateChecker.getFingerprintManager(mContext);
            // Hardware is checked before enrollment. Either failure only shows a toast and leaves
            // isOpen false, so cb is never stored or invoked.
            if (fingerprintManager.isHardwareDetected()) {
                if (fingerprintManager.hasEnrolledFingerprints()) {
                    //开始指纹识别
                    isOpen = true;
                } else {
                    //您的设备还没有录入指纹！
                    ToastUtil2.show(mContext, "\u60a8\u7684\u8bbe\u5907\u8fd8\u6ca1\u6709\u5f55\u5165\u6307\u7eb9\uff01");
                }
            } else {
                //您的设备不支持指纹功能！
                ToastUtil2.show(mContext, "\u60a8\u7684\u8bbe\u5907\u4e0d\u652f\u6301\u6307\u7eb9\u529f\u80fd\uff01");
            }
        } else {
            //您的设备不支持指纹功能！
            ToastUtil2.show(mContext, "\u60a8\u7684\u8bbe\u5907\u4e0d\u652f\u6301\u6307\u7eb9\u529f\u80fd\uff01");
        }
        if (isOpen) {
            fingerprintSecurity.context = mContext;
            //对话框未显示时才弹出并开始认证
            if (fingerprintSecurity.dialog == null || !fingerprintSecurity.dialog.isShowing()) {
                // A new authenticator is bound to the holder for every prompt, and the callback is
                // stored before authentication starts so results have somewhere to go.
                fingerprintSecurity.authenticator = new FingerprintAuthenticator(mContext, fingerprintSecurity);
                fingerprintSecurity.callback = cb;
                View view = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog_authenticate_finger, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setView(view);
                // show() both builds and displays the dialog; keeping it lets the guard above
                // detect an open prompt.
                fingerprintSecurity.dialog = builder.show();
                ((TextView) view.findViewById(R.id.tv_cancel_authenticate_dialog))
                        .setOnClickListener(new DismissClickListener(fingerprintSecurity));
                FingerprintAuthenticator authenticator = fingerprintSecurity.authenticator;
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Authenticates with no crypto object, flags 0 and a null handler. Any
                        // exception, such as a SecurityException from a missing permission, is
                        // only reported, and the dialog remains on screen.
                        authenticator.fingerprintManager.authenticate(null, authenticator.cancellationSignal, 0,
                                authenticator.authenticationCallback, null);
                    }
                } catch (Exception e) {
                    ErrorReporter.report(e);
                }
            }
        }
    }

    /**
     * 获取Scan操作
     *
     * @param scanLoginBean 扫描登录bean
     * @param isOwn         确定和取消标识
     * @param accessToken   token
     * @param scanOpCallback callback
     */
    public static void getScanOp(ScanLoginBean scanLoginBean, boolean isOwn, String accessToken, final ScanOpCallback scanOpCallback) {
        // Static, unlike the other network calls, so it needs the context set but not an instance.
        errorContext();
        ScanLoginRequest req = new ScanLoginRequest();
        Gson gson = new Gson();
        // The device id fills both id slots. isOwn carries the confirm-or-cancel choice to the
        // qr_scan_submit endpoint.
        PostScanBean postScanBean = new PostScanBean(scanLoginBean.getCode(), scanLoginBean.getState(), DeviceUtils.getDeviceId(mContext),
                DeviceUtils.getDeviceId(mContext), "ANDROID", isOwn);
        String postData = gson.toJson(postScanBean);
        String url = PreferenceStore.get(mContext, "token_server_path_jzyt_jwt_sdk") + "/api/enterprise/mobile/qr_scan_submit";
        AuthorizationHandler abstractAuthorizationHandler = new AuthorizationHandler();
        // AuthorizationHandler turns the ScanOpCallback into the handler ScanSubmitCallbackHandler
        // will use.
        req.handler = abstractAuthorizationHandler.getHandler(scanOpCallback);
        OkHttpClient httpClient = new OkHttpClient();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postData);
        Request request = new Request.Builder()
                .url(url)
                .header("Authorization", "bearer " + accessToken)
                .post(body)
                .build();
        httpClient.newCall(request).enqueue(new ScanSubmitCallbackHandler(req));
    }

    /**
     * 获取当前otp的值
     *
     * @param counter      counter
     * @param secretKeyRef 账户名
     * @return otp number
     */
    public String getOTPNumber(int counter, String secretKeyRef) {
        // The counter argument only configures the provider; the value actually passed to generate
        // is recomputed from the clock below.
        OtpProvider otpGenerator = new OtpProvider(mContext, counter);
        String otp = "";
        try {
            // An empty account reference is thrown and caught below, so the caller gets "" rather
            // than an exception.
            if (TextUtils.isEmpty(secretKeyRef)) {
                throw new OtpSourceException("No account name");
            }
            TimeStepCounter config = otpGenerator.getTimeStep();
            TotpClock timeCorrected = otpGenerator.getClock();
            long currentTime = timeCorrected.getCorrectionMinutes();
            // The stored clock correction in minutes is added to wall-clock time; a correction of
            // 2 adds 120000 ms before dividing down to whole seconds.
            long serverTime = System.currentTimeMillis() + currentTime * 60 * 1000;
            long timeSeconds = serverTime / 1000;
            //按时间步长向下取整计算计数器
            long counter1 = config.counterAt(timeSeconds);
            otp = otpGenerator.generate(secretKeyRef, counter1);
        } catch (Exception e) {
            // Any failure ends with an empty string, so callers must treat "" as no code.
            ErrorReporter.report(e);
        }
        return otp;
    }

    /**
     * 单例
     *
     * @param context 上下文
     * @return CertificateLogin
     */
    public static CertificateLogin getInstance(Context context) {
        // The context is replaced on every call, even when the instance already exists, so the
        // latest caller's context serves all methods.
        mContext = context;
        errorContext();
        // Double-checked locking keeps the constructor, and its secret-map load, to a single run.
        if (mCertificateLogin == null) {
            synchronized (CertificateLogin.class) {
                if (mCertificateLogin == null) {
                    mCertificateLogin = new CertificateLogin();
                }
            }
        }
        return mCertificateLogin;
    }

    /**
     * 私有化
     */
    private CertificateLogin() {
        // Needs mContext, which is why getInstance assigns the context before constructing.
        initSecretMap();
    }

    /**
     * 初始化secret信息
     */
    private void initSecretMap() {
        errorContext();
        ScanData.setMapInfo(mContext);
    }

    /**
     * 是否存在证书
     *
     * @return bool
     */
    public boolean certExistence() {
        errorContext();
        PfxStorage ps = new PfxStorage();
        // Only asks PfxStorage whether a certificate is stored for this context; no network call.
        return ps.certificateExists(mContext);
    }

    /**
     * 下载证书方法
     *
     * @param isQRCode 是否包含二维码
     * @param cb       回调
     */
    public void downLoadCertificate(boolean isQRCode, final String userName, final String password, final Activity activity, final CertificateLoginCallback cb) {
        errorContext();
        // Read from preferences, not the static field, so it depends on init having persisted an
        // enterprise id.
        final String enterpriseId = PreferenceStore.get(mContext, "enterprise_id_jzyt_jwt_sdk");
        mEnterpriseId = enterpriseId;
        errorEnterpriseId();
        if (isQRCode) {
            // The permission result is ignored; if camera access is missing this only starts a
            // request, and the scanner is launched anyway.
            verifyCamera(activity);
            // QRResultActivity keeps a single static callback, so this replaces any earlier one,
            // such as one set by opScan.
            QRResultActivity.setQRCallback(new QRResultActivity.QRCallback() {
                @Override
                public void onSuccess(final String code) {
                    // The scanned text becomes the pkiCode sent to bind_pki_device.
                    startDownLoadCertificate(code, enterpriseId, userName, password, cb, activity);
                }

                // Login-type QR results are ignored in the certificate-download flow.
                @Override
                public void onScanSuccess(ScanLoginBean scanBean) {
                }

                @Override
                public void onFail(int err) {
                    // Failures reach the caller with the error code and an empty message.
                    cb.onFail(err, "");
                }
            });
            Intent intent = new Intent(mContext, QRResultActivity.class);
            mContext.startActivity(intent);
            // Returning here keeps the non-QR download from also starting; the QR branch continues
            // only through the callback.
            return;
        }
        // Without a QR code the literal string pkiCode is sent as the code.
        startDownLoadCertificate("pkiCode",enterpriseId, userName, password, cb, activity);
    }

    //校验Camera权限
    private boolean verifyCamera(Activity activity) {
        // Returns true only when camera permission is already granted. Otherwise it asks with
        // request code 1 and returns false; the user's answer arrives later in the activity's
        // onRequestPermissionsResult.
        boolean iscan = false;
        try {
            int permissionCamera = ContextCompat.checkSelfPermission(activity,
                    "android.permission.CAMERA");
            if (permissionCamera != PackageManager.PERMISSION_GRANTED) {//未获得相机权限
                iscan = false;
                //弹出对话框请求授权
                ActivityCompat.requestPermissions(activity, new String[]{"android.permission.CAMERA"},
                        1);
            } else {
                //已获得授权
                iscan = true;
            }
        } catch (Exception e) {
            //说明未知错误
            throw new IllegalStateException("your app don't have CAMERA PERMISSION");
        }
        return iscan;
    }

    /**
     * 扫描二维码登录方法
     *
     * @param accessToken token
     * @param cb          callback
     */
    public void opScan(final String accessToken, final ScanQRLoginCallback cb) {
        // Two outcomes: a plain code is handed straight to the caller, and a parsed login QR is
        // confirmed with the server on the caller's behalf.
        QRResultActivity.setQRCallback(new QRResultActivity.QRCallback() {
            @Override
            public void onSuccess(final String code) {
                cb.onSuccess(code);
            }

            @Override
            public void onScanSuccess(ScanLoginBean scanBean) {
                Gson gson = new Gson();
                // This constructor omits the isOwn flag used by getScanOp.
                PostScanBean postScanBean = new PostScanBean(scanBean.getCode(), scanBean.getState(), DeviceUtils.getDeviceId(mContext),
                        DeviceUtils.getDeviceId(mContext), "ANDROID");
                String postData = gson.toJson(postScanBean);
                String url = PreferenceStore.get(mContext, "token_server_path_jzyt_jwt_sdk") + "/api/enterprise/mobile/qr_scan_confirm";
                ScanLoginRequest req = new ScanLoginRequest();
                // sendScanLogin performs the confirm request and reports to cb.
                req.sendScanLogin(url, accessToken, postData, cb, scanBean);
            }

            @Override
            public void onFail(int err) {
                cb.onFail(err, "");
            }
        });
        Intent intent = new Intent(mContext, QRResultActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * 扫描二维码确认方法
     *
     * @param accessToken token
     * @param cb          callback
     */
    public void qrScanConfirm(String accessToken, final ScanLoginBean scanBean, final ScanQRLoginCallback cb) {
        // The same confirmation opScan performs after a scan, for a caller that already holds the
        // ScanLoginBean; payload and endpoint are identical.
        Gson gson = new Gson();
        PostScanBean postScanBean = new PostScanBean(scanBean.getCode(), scanBean.getState(), DeviceUtils.getDeviceId(mContext),
                DeviceUtils.getDeviceId(mContext), "ANDROID");
        String postData = gson.toJson(postScanBean);
        String url = PreferenceStore.get(mContext, "token_server_path_jzyt_jwt_sdk") + "/api/enterprise/mobile/qr_scan_confirm";
        ScanLoginRequest req = new ScanLoginRequest();
        req.sendScanLogin(url, accessToken, postData, cb, scanBean);
    }

    /**
     * 通用二维码解密方法
     *
     * @param qrCodeStr 二维码字符串
     * @return 二维码解密后的JSON字符串
     */
    public String decryptQRCode(String qrCodeStr) throws JSONException {
        errorContext();
        SecretKeyHolder secretKeyHolder = new SecretKeyHolder();
        Context context = CertificateLogin.mContext;
        // The QR text must be a JSON object with authKey and info; a missing field throws
        // JSONException to the caller.
        JSONObject object = new JSONObject(qrCodeStr);
        String authKey = object.getString("authKey");
        String info = object.getString("info");
        Map<String, String> secretMap = ScanData.getMapInfo(context);
        String secret = authKey;
        // An authKey of exactly eight characters is a lookup key into the map ScanData loaded,
        // e.g. "abcd1234" resolves to secretMap.get("abcd1234"). Any other length is used directly
        // as the AES secret. An unknown key yields a null secret.
        if (authKey.length() == 8) {
            secret = secretMap.get(authKey);
        }
        return AesUtils.decrypt(info, secret);
    }

    /**
     * 移除当前设备
     *
     * @param accessToken token
     * @param cb          callback
     */
    public void removeCurrentDevice(String accessToken, final CertificateLoginCallback cb) {
        errorContext();
        ScanLoginRequest req = new ScanLoginRequest();
        // The device id is concatenated without escaping.
        String postData = "{\"deviceId\":\"" + DeviceUtils.getDeviceId(mContext) + "\"}";
        String url = PreferenceStore.get(mContext, "token_server_path_jzyt_jwt_sdk") + "/api/enterprise/mobile/device/remove_current";

        req.handler = new MyHandler().getHandler(cb);

        OkHttpClient httpClient = new OkHttpClient();
        final RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postData);
        Request request = new Request.Builder()
                .url(url)
                .header("Authorization", "bearer " + accessToken)
                .post(body)
                .build();
        // The removal response goes to the callback built from cb through the request object.
        RemoveDeviceCallbackHandler removeDeviceCallbackHandler = new RemoveDeviceCallbackHandler(req);
        httpClient.newCall(request).enqueue(removeDeviceCallbackHandler);
    }

    /**
     * 使用数字证书登录方法
     *
     * @param cb 回调方法
     */
    public void startCertificateLogin(final CertificateLoginCallback cb) {
        errorContext();
        // The enterprise id is reloaded and validated before any token work begins.
        String enterprise = PreferenceStore.get(mContext, "enterprise_id_jzyt_jwt_sdk");
        mEnterpriseId = enterprise;
        errorEnterpriseId();
        Map<String, Object> map = new HashMap<>();
        // The device id fills deviceId, pushId and simId, and a millisecond timestamp is added
        // before TokenGenerator turns the map into a token.
        map.put("deviceId", DeviceUtils.getDeviceId(mContext));
        map.put("pushId", DeviceUtils.getDeviceId(mContext));
        map.put("timestamp", System.currentTimeMillis());
        map.put("simId", DeviceUtils.getDeviceId(mContext));
        TokenGenerator tokenGenerator = new TokenGenerator(mContext);
        String token = tokenGenerator.generateToken(map);
        // The account is read from the generator after generateToken, so this must follow that
        // call.
        String accountUuid = tokenGenerator.account.getAccountUuid();
        AccountAndIdToken accountAndIdToken = new AccountAndIdToken(accountUuid, token);
        Gson gson = new Gson();
        String json = gson.toJson(accountAndIdToken);
        // NO_WRAP keeps the Base64 text on one line, so it can sit inside a JSON string without
        // escaping.
        byte[] encode = Base64.encode(json.getBytes(), Base64.NO_WRAP);
        String hostId = new String(encode);

        // Latitude, longitude and macAddress are sent empty; appKey and appSecret come from
        // preferences.
        String postData = "{\"appKey\":\"" + PreferenceStore.get(mContext, "app_key_jzyt_jwt_sdk") + "\",\"appSecret\":\"" + PreferenceStore.get(mContext, "app_secret_jzyt_jwt_sdk")
                + "\",\"enterpriseId\":\"" + mEnterpriseId + "\",\"hostId\":\"" + hostId + "\",\"latitude\":\"" + "" +
                "\",\"longitude\":\"" + "" + "\",\"macAddress\":\"\",\"type\":\"ANDROID\"}";
        ScanLoginRequest req = new ScanLoginRequest();
        String url = PreferenceStore.get(mContext, "token_server_path_jzyt_jwt_sdk") + "/public/mobile/pki_login";
        req.handler = new MyHandler().getHandler(cb);

        OkHttpClient httpClient = new OkHttpClient();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postData);
        // Unlike the /api endpoints, this /public call carries no bearer header and identifies the
        // device through hostId.
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        PkiLoginCallbackHandler pkiLoginCallbackHandler = new PkiLoginCallbackHandler(req);
        httpClient.newCall(request).enqueue(pkiLoginCallbackHandler);
    }

    /**
     * 验证运行时权限
     *
     * @return 是否已获得全部权限
     */
    public static boolean verifyPermissions(Activity activity) {
        // The four permissions are checked in order: phone state, write, read, camera. The first
        // missing one triggers a request for the whole array, with codes 2, 3, 3 and 1
        // respectively, and the method returns false. It returns true only when all four are
        // granted. A false means a request was started, not that permission was denied.
        int permission = 0;
        try {
            //电话执行权限，拍照权限，写内存权限
            permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, 2);
                return false;
            }
            int permission1 = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission1 != PackageManager.PERMISSION_GRANTED) {//未获得写权限
                //弹出对话框请求授权
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, 3);
                return false;
            }
            int permission2 = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permission2 != PackageManager.PERMISSION_GRANTED) {//未获得读权限
                //弹出对话框请求授权
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, 3);
                return false;
            }
            int permissionCamera = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
            if (permissionCamera != PackageManager.PERMISSION_GRANTED) {//未获得相机权限
                //弹出对话框请求授权
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, 1);
                return false;
            } else {
                return true;
            }

        } catch (Exception e) {
            // Any exception from the checks becomes an IllegalStateException.
            throw new IllegalStateException("your app don't have WRITE_EXTERNAL_STORAGE and READ_EXTERNAL_STORAGE and READ_PHONE_STATE PERMISSION");
        }
    }

    /**
     * 人脸识别
     *
     * @param accessToken token
     * @param authFaceCallback callback
     * @param authFaceBean bean
     */
    public void authFace(String accessToken, AuthFaceBean authFaceBean, final AuthFaceCallback authFaceCallback) {
        errorContext();
        ScanLoginRequest req = new ScanLoginRequest();
        Gson gson = new Gson();
        // The bean is serialized by Gson, so unlike the hand-built bodies its strings are escaped
        // automatically.
        String postData = gson.toJson(authFaceBean);
        String url = PreferenceStore.get(mContext, "token_server_path_jzyt_jwt_sdk") + "/api/enterprise/mobile/authFace";
        AuthFaceHandler authFaceHandler = new AuthFaceHandler();
        req.handler = authFaceHandler.getHandler(authFaceCallback);
        OkHttpClient httpClient = new OkHttpClient();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postData);
        Request request = new Request.Builder()
                .url(url)
                .header("Authorization", "bearer " + accessToken)
                .post(body)
                .build();
        httpClient.newCall(request).enqueue(new AuthFaceCallbackHandler(req));
    }

    /**
     * 活体检测
     *
     */
    public void liveBody(String appKey, String appSecret, final LiveBodyCallback liveBodyCallback) {
        errorContext();
        Intent intent = new Intent(mContext, LiveBodyResultActivity.class);
        // CLEAR_TOP closes activities above an existing LiveBodyResultActivity in the task instead
        // of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // appKey and appSecret travel as extras named username and password.
        intent.putExtra("username",appKey);
        intent.putExtra("password",appSecret);
        mContext.startActivity(intent);
        // The callback is a static on the activity, so each call replaces the previous one.
        LiveBodyResultActivity.setLiveBodyCallback(liveBodyCallback);
    }

    /**
     * 是否实名制方法
     *
     * @param accessToken        token
     * @param userName           用户名
     * @param isRealNameCallback callback
     */
    public void isRealName(String accessToken, String userName, final ISRealNameCallback isRealNameCallback) {
        errorContext();
        ScanLoginRequest req = new ScanLoginRequest();
        // The username is escaped so quotes in it cannot break the JSON body.
        String postData = "{\"username\":\"" + escapeJson(userName) + "\"}";
        String url = PreferenceStore.get(mContext, "token_server_path_jzyt_jwt_sdk") + "/api/enterprise/mobile/getRealNameFlag";
        ISRealNameHandler ISRealNameHandler = new ISRealNameHandler();
        req.handler = ISRealNameHandler.getHandler(isRealNameCallback);
        OkHttpClient httpClient = new OkHttpClient();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postData);
        Request request = new Request.Builder()
                .url(url)
                .header("Authorization", "bearer " + accessToken)
                .post(body)
                .build();
        RealNameCallbackHandler realNameCallbackHandler = new RealNameCallbackHandler(req);
        httpClient.newCall(request).enqueue(realNameCallbackHandler);
    }

    /**
     * OCR+人脸识别方法
     *
     * @param accessToken     token
     * @param userName        用户名
     * @param image           图片
     * @param ocrFaceCallback callback
     */
    public void ocrFace(String accessToken,String userName,String image, final OCRFaceCallback ocrFaceCallback) {
        errorContext();
        ScanLoginRequest req = new ScanLoginRequest();
        // The access token goes both in the body and in the Authorization header; the image string
        // is embedded inline.
        String postData = "{\"username\":\"" + escapeJson(userName) + "\",\"image\":\"" + escapeJson(image) + "\",\"accessToken\":\"" + escapeJson(accessToken) + "\"}";
        String url = PreferenceStore.get(mContext, "token_server_path_jzyt_jwt_sdk") + "/api/enterprise/mobile/ocrFace";
        OCRFaceHandler ocrFaceHandler = new OCRFaceHandler();
        req.handler = ocrFaceHandler.getHandler(ocrFaceCallback);
        OkHttpClient httpClient = new OkHttpClient();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postData);
        Request request = new Request.Builder()
                .url(url)
                .header("Authorization", "bearer " + accessToken)
                .post(body)
                .build();
        OcrFaceCallbackHandler ocrFaceCallbackHandler = new OcrFaceCallbackHandler(req);
        httpClient.newCall(request).enqueue(ocrFaceCallbackHandler);
    }


    /**
     * 下载证书方法
     *
     * @param pkiCode codestr
     * @param cb      回调
     */
    final void startDownLoadCertificate(String pkiCode, String enter, String userName, String password, final CertificateLoginCallback cb, final Activity activity) {
        // The permission result is ignored, so the bind request proceeds whether or not
        // permissions are granted yet.
        verifyPermissions(activity);
        // The password is sent only in the form CryptoUtil.encrypt returns.
        String encryptPassword = CryptoUtil.encrypt(password, "YOUR_AES_KEY_16B");
        //发送 Post 请求
        String postData = "{\"deviceId\":\"" + DeviceUtils.getDeviceId(mContext) + "\",\"deviceName\":\""
                + DeviceUtils.getDeviceName() + "\",\"enterpriseId\":\"" + enter +"\",\"iosUuid\":\"\",\"pkiCode\":\"" + escapeJson(pkiCode) + "\""
                + ",\"pwd\":\"" + encryptPassword + "\",\"simId\":\"" + DeviceUtils.getDeviceId(mContext) + "\",\"type\":\"ANDROID\",\"username\":\"" + escapeJson(userName) + "\"}";
        String url = PreferenceStore.get(mContext, "token_server_path_jzyt_jwt_sdk") + "/public/mobile/bind_pki_device";

        ScanLoginRequest req = new ScanLoginRequest();

        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("your url is null!");
        }

        req.handler = new MyHandler().getHandler(cb);

        OkHttpClient httpClient = new OkHttpClient();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postData);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        // The handler also gets the activity, which the other callback handlers except the captcha
        // login do not receive.
        ScanLoginResponseHandler scanLoginResponseHandler = new ScanLoginResponseHandler(req, activity);
        httpClient.newCall(request).enqueue(scanLoginResponseHandler);
    }

    /**
     * 发送验证码
     *
     * @param userName    用户名
     * @param captchaCode 手机号
     */
    public void getSMSCode(final String userName, final String captchaCode, final CertificateLoginCallback cb) {
        errorContext();
        // All four settings are reloaded into the statics and validated before the request is
        // built.
        final String enterpriseId = PreferenceStore.get(mContext, "enterprise_id_jzyt_jwt_sdk");
        final String appKey = PreferenceStore.get(mContext, "app_key_jzyt_jwt_sdk");
        mAppKey = appKey;
        final String appSecret = PreferenceStore.get(mContext, "app_secret_jzyt_jwt_sdk");
        mAppSecret = appSecret;
        mEnterpriseId = enterpriseId;
        final String host = PreferenceStore.get(mContext, "token_server_path_jzyt_jwt_sdk");
        mHost = host;
        errorAppInfo();
        // The captchaCode parameter fills the phoneNumber field.
        String postData = "{\"appKey\":\"" + appKey + "\",\"appSecret\":\"" + appSecret + "\",\"phoneNumber\":\"" + escapeJson(captchaCode) + "\",\"enterpriseId\":\"" + mEnterpriseId + "\",\"username\":\"" + escapeJson(userName) + "\"}";
        ScanLoginRequest req = new ScanLoginRequest();
        String url = PreferenceStore.get(mContext, "token_server_path_jzyt_jwt_sdk") + "/public/mobile/send/captcha";

        req.handler = new MyHandler().getHandler(cb);

        OkHttpClient httpClient = new OkHttpClient();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postData);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        SendCaptchaCallbackHandler sendCaptchaCallbackHandler = new SendCaptchaCallbackHandler(req);
        httpClient.newCall(request).enqueue(sendCaptchaCallbackHandler);
    }

    /**
     * 使用短信登录下载证书
     *
     * @param userName    用户名
     * @param captchaCode 验证码
     * @param cb          回调
     */
    public void loginAndDownLoadCertificateBySMS(String userName, String captchaCode, final Activity activity, final CertificateLoginCallback cb) {
        errorContext();
        // Permissions are only requested, not awaited; the login request is sent regardless.
        verifyPermissions(activity);
        String enterpriseId = PreferenceStore.get(mContext, "enterprise_id_jzyt_jwt_sdk");
        mAppKey = PreferenceStore.get(mContext, "app_key_jzyt_jwt_sdk");
        mAppSecret = PreferenceStore.get(mContext, "app_secret_jzyt_jwt_sdk");
        mEnterpriseId = enterpriseId;
        mHost = PreferenceStore.get(mContext, "token_server_path_jzyt_jwt_sdk");
        errorAppInfo();
        String postData = "{\"deviceId\":\"" + DeviceUtils.getDeviceId(mContext) + "\",\"deviceName\":\""
                + DeviceUtils.getDeviceName() + "\",\"appKey\":\"" + mAppKey + "\",\"appSecret\":\"" + mAppSecret + "\",\"macAddress\":\""
                + (DeviceUtils.getLocalMacAddressFromIp() == null ? "" : DeviceUtils.getLocalMacAddressFromIp()) + "\""
                + ",\"captcha\":\"" + escapeJson(captchaCode) + "\",\"enterpriseId\":\"" + mEnterpriseId + "\",\"longitude\":\"" +""
                + "\",\"latitude\":\"" + "" + "\",\"iosUuid\":\"" + "" + "\",\"simId\":\"" + DeviceUtils.getDeviceId(mContext)
                + "\",\"type\":\"ANDROID\",\"username\":\"" + escapeJson(userName) + "\"}";

        // Uses the host just loaded into mHost rather than reading preferences again.
        String url = mHost + "/public/mobile/captcha/login";

        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("your url is null!");
        }

        ScanLoginRequest req = new ScanLoginRequest();
        req.handler = new MyHandler().getHandler(cb);

        OkHttpClient httpClient = new OkHttpClient();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postData);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        // Like the PKI download, the captcha login handler is given the activity along with the
        // request.
        CaptchaLoginCallbackHandler captchaLoginCallbackHandler = new CaptchaLoginCallbackHandler(req, activity);
        httpClient.newCall(request).enqueue(captchaLoginCallbackHandler);
    }

    /**
     * 使用refresh_token获取新的access_token
     *
     * @param strCode                  refresh_token
     * @param certificateLoginCallback callback
     */
    public void getAccessTokenByRefreshToken(String strCode, final CertificateLoginCallback certificateLoginCallback) {
        errorContext();
        mHost = PreferenceStore.get(mContext, "token_server_path_jzyt_jwt_sdk");
        // The host is checked on its own first; errorAppInfo checks it again alongside the other
        // three values.
        errorHost();
        mAppKey = PreferenceStore.get(mContext, "app_key_jzyt_jwt_sdk");
        mAppSecret = PreferenceStore.get(mContext, "app_secret_jzyt_jwt_sdk");
        mEnterpriseId = PreferenceStore.get(mContext, "enterprise_id_jzyt_jwt_sdk");
        errorAppInfo();
        // Only the refresh token is escaped; appKey and appSecret are inserted as stored.
        String postData = "{\"appKey\":\"" + mAppKey + "\",\"appSecret\":\"" + mAppSecret + "\",\"refreshToken\":\"" + escapeJson(strCode) + "\"}";
        String url = mHost + "/public/mobile/login/refresh";
        ScanLoginRequest req = new ScanLoginRequest();
        req.handler = new MyHandler().getHandler(certificateLoginCallback);
        OkHttpClient httpClient = new OkHttpClient();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postData);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        RefreshTokenCallbackHandler refreshTokenCallbackHandler = new RefreshTokenCallbackHandler(req);
        // The refreshed token reaches the caller through the callback carried on req.
        httpClient.newCall(request).enqueue(refreshTokenCallbackHandler);
    }
}
