/*
 * Runs a front-camera face screen that registers a face, verifies one, or verifies silently with a
 * password fallback. Preview frames reach onPreviewFrame, where FrameProcessTask turns each one
 * into a rotated Bitmap and detectFace posts it to the face-check endpoint. handleDetectResponse
 * then either collects face ids until createPerson can send three, or passes the first id to
 * verifyFace. After a no-face result, a failed network call or a dialog choice,
 * resumePreviewDelayed asks for one more frame, so capture runs one frame at a time. The camera
 * field is guarded by the activity's monitor, opened in onResume and released in onPause, and
 * results leave through setResult, EventBus posts and the static resultCallback.
 */
package com.meltera.enterprisetwo.activity.face;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.base.BaseSecurityActivity;
import com.meltera.enterprisetwo.activity.forgetpassword.VerifyAccountActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.db.UserLoginAndLockManager;
import com.meltera.enterprisetwo.domain.AccessTokenDto;
import com.meltera.enterprisetwo.domain.AuthenticateBean;
import com.meltera.enterprisetwo.domain.DelFaceResponse;
import com.meltera.enterprisetwo.domain.FaceEvent;
import com.meltera.enterprisetwo.domain.IDPUser;
import com.meltera.enterprisetwo.domain.PushInfo;
import com.meltera.enterprisetwo.net.response.BaseResponse;
import com.meltera.enterprisetwo.net.response.DetectResponse;
import com.meltera.enterprisetwo.net.response.PersonResponse;
import com.meltera.enterprisetwo.net.response.VerifyResponse;
import com.meltera.enterprisetwo.service.PushMessageHandleService;
import com.meltera.enterprisetwo.utils.JzytJin;
import com.meltera.enterprisetwo.view.MyNormalActionBar;
import com.meltera.enterprisetwo.widget.Preview;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.internal.http2.StreamResetException;

import unnamed.ApiConfig;
import unnamed.AppPreferences;
import unnamed.DeviceIdUtils;
import unnamed.CountHolder;
import unnamed.CryptoUtil;
import unnamed.DialogManager;
import unnamed.ErrorReporter;
import unnamed.GetBaseResponseRequest;
import unnamed.GsonUtils;
import unnamed.HeaderInterceptor;
import unnamed.IdHolder;
import unnamed.ImageHolder;
import unnamed.Logger2;
import unnamed.PostFormRequest;
import unnamed.SecurityCancelOrGoOnDialog;
import unnamed.SecurityGoOnDialog;
import unnamed.SecurityMethod;
import unnamed.TokenRefresher;
import unnamed.ToastUtil2;
import unnamed.VolleyProvider;
import unnamed.VpnProxyUtils;
import unnamed.VpnConfigStore;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FaceCameraActivity extends BaseSecurityActivity implements Camera.PreviewCallback {
    private static final String TAG = FaceCameraActivity.class.getName();
    /**
     * Kept in a one-element static array so the anonymous OkHttp callbacks can change it; it is
     * shared by every instance and counts the 401 answers to the password check, and it goes back
     * to 0 on any other outcome.
     */
    static final int[] retryCount = new int[]{0};//判断验证密码刷新 Token 重新调用接口 token 的刷新次数


    private MyNormalActionBar actionBar;
    private LinearLayout topBar;
    private String name;
    /**
     * Face ids from successful detections in register mode; the list only grows here, and
     * createPerson sends the whole list once it holds three.
     */
    List<String> faceIds = new ArrayList<>();

    /**
     * Holds whichever go-on dialog showProgress or showRetryDialog built last; both return early
     * while it is still showing, so only one of them is up at a time.
     */
    private SecurityGoOnDialog progressDialog;

    /**
     * One of TYPE_REGISTER, TYPE_VERIFY or TYPE_SILENT_VERIFY, read from the "type" extra with
     * TYPE_REGISTER as the default; it picks the branch in handleDetectResponse and how verifyFace
     * reports success.
     */
    private int requestType;
    /**
     * Read from the "from_type" extra; the value 1 suppresses the success toast in verifyFace and
     * adds an extra IdHolder(1) post.
     */
    private int fromType = 0;
    private int displayRotation;
    /**
     * Last rounded device orientation; roundOrientation receives it again with each new reading.
     */
    private int deviceOrientation;
    private EventBus eventBus;
    private UserLoginAndLockManager loginLockManager;
    private TextView unrecognizeView;
    /**
     * While this dialog is showing, onPreviewFrame drops frames, so no face detection runs behind
     * the password prompt.
     */
    private AlertDialog passwordDialog;
    private SecurityCancelOrGoOnDialog confirmDialog;
    /**
     * Static so the caller of startChangeSecurity can reach the activity it starts; verifyFace
     * calls it at most once and then sets it to null.
     */
    private static SecurityMethod.Callback resultCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while the user holds still for capture.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_camera);

        // 顶部状态栏
        topBar = (LinearLayout) findViewById(R.id.ll_top_bar);
        actionBar = (MyNormalActionBar) findViewById(R.id.my_top_bar);
        title = getIntent().getStringExtra("title");
        // Only startChangeSecurity sets this extra; it decides whether verifyFace reports to
        // resultCallback.
        fromChangeSecurity = getIntent().getBooleanExtra("isFromChangeSecurity", false);

        // A missing or empty "title" extra falls back to the generic face-recognition string;
        // initActionBar reads title, so this must come before that call.
        if (TextUtils.isEmpty(title)){
            title = getString(R.string.face_recognition);
        }
        eventBus = EventBus.getDefault();
        // EventBus throws when the same subscriber is registered twice, so registration only
        // happens if it is not already in place.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }

        loginLockManager = new UserLoginAndLockManager(this);

        initActionBar();

        name = getIntent().getStringExtra("name");
        // Must be read before initPreview and before the silent check below; unrecognizeView is
        // only assigned inside initPreview, so the silent branch needs it to run first.
        requestType = getIntent().getIntExtra("type", TYPE_REGISTER);
        fromType = getIntent().getIntExtra("from_type", 0);
        initPreview();

        orientationListener = new OrientationListener(this);
        orientationListener.enable();
        // In silent mode the password fallback link becomes visible, and the left action-bar
        // button is changed, because onBackPressed does not close this screen in that mode.
        if (requestType == TYPE_SILENT_VERIFY) {
            // 静默验证
            actionBar.setLeftResView(false);
            unrecognizeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the callback in the static field before starting, and passes TYPE_VERIFY both as the
     * mode and as the request code, with the change-security flag set so verifyFace reports to the
     * callback.
     */
    public static void startChangeSecurity(Context context, String name,SecurityMethod.Callback  callback){
        resultCallback = callback;
        Intent intent = new Intent(context, FaceCameraActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("type", TYPE_VERIFY);
        intent.putExtra("isFromChangeSecurity", true);
        ((Activity) context).startActivityForResult(intent, TYPE_VERIFY);
    }

    public static void startVerify(Activity activity, String name) {
        Intent intent = new Intent(activity, FaceCameraActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("type", TYPE_VERIFY);
        activity.startActivityForResult(intent, TYPE_VERIFY);
    }
    /**
     * Same as startVerify, but also passes from_type; with the value 1 verifyFace skips its
     * success toast and posts IdHolder(1) as well.
     */
    public static void startVerifyFrom(Activity activity, String name, int from) {
        Intent intent = new Intent(activity, FaceCameraActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("type", TYPE_VERIFY);
        intent.putExtra("from_type", from);
        activity.startActivityForResult(intent, TYPE_VERIFY);
    }

    /**
     * Started without a result request, so the silent flow reports only through EventBus and
     * finishing, not through onActivityResult.
     */
    public static void startSilentVerify(Activity activity, String name) {
        Intent intent = new Intent(activity, FaceCameraActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("type", TYPE_SILENT_VERIFY);
        activity.startActivity(intent);
    }


    /**
     * Adds the Preview view to the layout's frame; the camera itself is only bound later, in
     * onResume.
     */
    private void initPreview() {
        cameraPreview = new Preview(this);
        FrameLayout frame = (FrameLayout) findViewById(R.id.camera_preview);
        frame.addView(cameraPreview);
        unrecognizeView = (TextView) findViewById(R.id.tv_unrecognize);
        unrecognizeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // For VPN vendor "SPG" with the "SPG_Cert_Status" flag set, this goes to a
                // second verification instead of the password dialog.
                if ("SPG".equals(VpnConfigStore.getVendor(FaceCameraActivity.this)) && AppPreferences.getBoolean(FaceCameraActivity.this, "SPG_Cert_Status")) {
                    showSmsCodeDialog(FaceCameraActivity.this);
                    return;
                }
                showUnrecognizedDialog();
            }

        });
    }

    /**
     * Builds the password dialog used when the face cannot be recognized; submit, forget-password
     * and cancel each end this screen's capture pause in a different way.
     */
    public void showUnrecognizedDialog() {
        passwordDialog = DialogManager.getInstance().createAuthenticateDialogNoCancel(FaceCameraActivity.this, new DialogManager.AuthenticateCallback() {
            @Override
            public void onPasswordSubmit(String encodeString) {
                Logger2.i(TAG, "确定。。。");
                // The submitted text is encrypted with the native key here, and onCodeEntered
                // decrypts it with the same key before building the request body.
                onCodeEntered(CryptoUtil.encrypt(encodeString, new JzytJin().keyFromJNI()));
            }

            @Override
            public void onForgetPassword() {
                if (passwordDialog != null) {
                    passwordDialog.dismiss();
                }
                // 找回密码时，如果当前账户已绑定证书，弹出提示框是否解绑
                if (loginLockManager != null
                        && loginLockManager.isCertBound(IDPUser
                        .getIDPUser(MelteRaApplication.getAppContext()).userId)) {
                    confirmDialog = new SecurityCancelOrGoOnDialog(FaceCameraActivity.this, null,
                            getString(R.string.cert_isbind), getString(R.string.cancel),
                            getString(R.string.confirm), new DialogManager.HintCallback() {

                        @Override
                        public void onConfirm() {
                            if (confirmDialog != null) {
                                confirmDialog.dismiss();
                            }
                            Intent i = new Intent(FaceCameraActivity.this, VerifyAccountActivity.class);
                            i.putExtra("fromActivity", "FaceCameraActivity");
                            startActivity(i);
                        }

                        @Override
                        public void onCancel() {
                            if (confirmDialog != null) {
                                confirmDialog.dismiss();
                            }

                        }
                    });
                } else {
                    if (confirmDialog != null) {
                        confirmDialog.dismiss();
                    }
                    Intent i = new Intent(FaceCameraActivity.this, VerifyAccountActivity.class);
                    i.putExtra("fromActivity", "FaceCameraActivity");
                    startActivity(i);
                }
            }

            @Override
            public void onCancel() {
                passwordDialog.dismiss();
                // Capture was stalled while the dialog showed, so cancelling requests a new frame
                // after the usual delay.
                resumePreviewDelayed();
            }
        });
    }

    //静默 场景 验证密码
    @Override
    public void onCodeEntered(final String code) {
        // Reverses the encryption done in the password dialog to get the plain password for
        // AuthenticateBean.
        String decKey = CryptoUtil.decrypt(code, new JzytJin().keyFromJNI());
        String validatePwdUrl = ApiConfig.getValidatePwdUrl();
        OkHttpClient client;
        // Certified devices get a client with the header interceptor added; other devices use a
        // plain client. Both send the bearer access token taken from AccessTokenDto.
        if (DeviceIdUtils.isCertified(FaceCameraActivity.this)) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.addInterceptor(new HeaderInterceptor().create(FaceCameraActivity.this));
            client = builder.build();
        } else {
            client = new OkHttpClient();
        }
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        final AuthenticateBean bean = new AuthenticateBean(decKey);
        RequestBody body = RequestBody.create(JSON, new Gson().toJson(bean));
        AccessTokenDto dto = AccessTokenDto.getAccessTokenDto(MelteRaApplication.getAppContext());
        String accessToken = dto.accessToken;
        Request request = new Request.Builder()
                .url(validatePwdUrl)
                .header("Authorization", "bearer " + accessToken)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On transport failure the retry count resets, and the VPN setup for the user is
                // redone on the UI thread before the network error toast.
                Logger2.i(TAG, "e-->" + e.getMessage());
                retryCount[0] = 0;
                FaceCameraActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VpnProxyUtils.initVpnForUser();

                        ToastUtil2.showToastRes(FaceCameraActivity.this, R.string.net_word_error_info);
                    }
                });
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                Gson gson = new Gson();
                Logger2.i(TAG, "response.code()-->" + response.code());
                // A 401 refreshes the token and tries again while fewer than two 401s have been
                // seen in a row. For example, the first 401 makes the count 1, and since 1 < 2 the
                // request is repeated; a second 401 makes it 2, so the count resets and an error
                // toast is shown.
                if (response.code() == 401) {
                    // The body is closed before retrying so the connection from this failed call
                    // is released.
                    response.body().close();
                    retryCount[0]++;
                    TokenRefresher.getInstance().refreshAccessToken(MelteRaApplication.getAppContext(),
                            new TokenRefresher.TokenRefreshCallback() {
                                @Override
                                public void onRefreshed() {
                                    if (retryCount[0] < 2) {
                                        onCodeEntered(code);
                                    } else {
                                        retryCount[0] = 0;
                                        FaceCameraActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtil2.showToastRes(FaceCameraActivity.this, R.string.net_word_error_info);
                                            }
                                        });
                                    }
                                }
                            });
                } else if (response.code() == 200) {
                    retryCount[0] = 0;
                    // The body is read as a string exactly once here; an unparseable body yields
                    // null and only a result-error toast.
                    BaseResponse base = GsonUtils.fromJson(response.body().string(), BaseResponse.class);
                    if (base == null) {
                        FaceCameraActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.result_error);
                            }
                        });
                        return;
                    }
                    Logger2.i(TAG, "base.errorNumber-->" + base.errorNumber);
                    // errorNumber 0 accepts the password, clears the lock push and closes the
                    // screen; 400 means a wrong password; any other value is ignored without
                    // feedback.
                    if (base.errorNumber == 0) {
                        clearPushNotification();
                        FaceCameraActivity.this.finish();
                    } else if (base.errorNumber == 400) {
                        FaceCameraActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil2.showToastRes(FaceCameraActivity.this, R.string.psw_incorrect);
                            }
                        });
                    }
                } else {
                    // Any status other than 200 or 401 resets the count and closes the body with
                    // no message to the user.
                    retryCount[0] = 0;
                    response.body().close();
                }
            }
        });

    }

    // 清除登录锁定推送，30 秒内的推送消息重新处理
    private void clearPushNotification() {
        // Cancels notification id 1 and clears the stored push. If the push time, a millisecond
        // timestamp kept as a string, is at most 30 000 ms old, its message is handed to
        // PushMessageHandleService again. For example, a push 12 000 ms old is reprocessed and one
        // 31 000 ms old is dropped. A non-numeric datetime makes Long.valueOf throw
        // NumberFormatException. The unlock time is renewed first, as handleAfterUnlock does.
        AppPreferences.putLong(this, "unlock_time", System.currentTimeMillis());
        // With no stored push time, nothing is cancelled, cleared or replayed.
        PushInfo info = loginLockManager.getPushInfo();
        if (info.getDatetime() != null) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(1);
            loginLockManager.clearPushInfo();
            long l = System.currentTimeMillis() - Long.valueOf(info.getDatetime());
            if (l <= 30 * 1000) {
                PushMessageHandleService.start(FaceCameraActivity.this, info.getMessage());
            }
        }
    }


    private void initActionBar() {
        actionBar.setVisibility(View.VISIBLE);
        actionBar.setCenterStr("" + title);
        actionBar.setLeftRes(R.drawable.ba_back);
        // Only the left button ids close the screen; clicks on other action-bar parts fall through
        // the switch with no effect.
        actionBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_actionbar_left:
                    case R.id.ll_actionbar_left:
                        finish();
                        break;
                }
            }
        });
    }

    /**
     * TYPE_VERIFY also serves as the request code for the startActivityForResult calls above.
     */
    private static final int TYPE_REGISTER = 2001;
    private static final int TYPE_VERIFY = 2002;
    private static final int TYPE_SILENT_VERIFY = 2003;

    private Preview cameraPreview;
    private Camera camera;
    private FrameProcessTask frameTask;
    private OrientationEventListener orientationListener;
    private String title;

    private boolean fromChangeSecurity = false;

    /**
     * Any camera held from before is released first, so only one instance is ever open;
     * Camera.open fails when the camera is busy or missing, and that exception is reported and
     * turned into false.
     */
    private boolean openCamera(int id) {
        boolean result = false;
        // The camera field is shared with FrameProcessTask and resumePreviewDelayed on other
        // threads, so every read or write of it goes through this monitor.
        synchronized (this) {
            try {
                releaseCamera();
                camera = Camera.open(id);
                if (camera != null) {
                    result = true;
                }
            } catch (Exception e) {
                Logger2.d(TAG, "failed to open Camera");
                ErrorReporter.report(e);
            }
        }

        return result;
    }

    private void releaseCamera() {
        synchronized (this) {
            // The preview is unbound before release so it stops using a camera that is being
            // closed.
            cameraPreview.bindCamera(null, null);
            if (camera != null) {
                camera.release();
                camera = null;
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing here lets other apps use the camera while this screen is in the background;
        // onResume opens it again.
        releaseCamera();
        orientationListener.disable();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the front camera is used; if it cannot be opened, neither the preview nor the
        // orientation listener is started.
        if (openCamera(Camera.CameraInfo.CAMERA_FACING_FRONT)) {
            cameraPreview.bindCamera(camera, this);
            orientationListener.enable();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames are dropped while the password dialog is up, so detection does not run behind it.
        if (passwordDialog != null && passwordDialog.isShowing()) {
            return;
        }
        if (frameTask != null) {
            // At most one frame is processed at a time: a running task makes the new frame be
            // dropped, and a task still pending is cancelled and replaced by one holding the newer
            // frame.
            switch (frameTask.getStatus()) {
                case RUNNING:
                    return;
                case PENDING:
                    frameTask.cancel(false);
            }
        }

        frameTask = new FrameProcessTask(data);
        frameTask.execute();
    }

    /**
     * Sends the name and the collected face ids to the create endpoint. Code 0 ends with
     * RESULT_OK, code 1015 goes to deleteFace, and any other code ends with RESULT_CANCELED and
     * the server message.
     */
    private void createPerson() {
        showLoading();
        VolleyProvider.getQueue(getApplicationContext()).add(new GetBaseResponseRequest<PersonResponse>(ApiConfig.buildFaceCreateUrl(name, faceIds),
                PersonResponse.class,
                new Response.Listener<PersonResponse>() {
                    @Override
                    public void onResponse(PersonResponse resp) {
                        hideLoading();
                        if (resp.res_code == 0) {
                            ToastUtil2.showLongToast(FaceCameraActivity.this, getString(R.string.get_data_success));
                            setResult(RESULT_OK);
                            EventBus.getDefault().post(new IdHolder(6));
                            finish();
                        } else if (resp.res_code == 1015) {
                            // deleteFace calls createPerson again after a successful delete, so a
                            // 1015 answer leads to delete-then-create; the loop ends on any other
                            // create result or a failed delete.
                            deleteFace();
                        } else {
                            setResult(RESULT_CANCELED);
                            ToastUtil2.showLongToast(FaceCameraActivity.this, resp.message);
                            finish();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger2.i(TAG, "create person failed");
                        hideLoading();
                        setResult(RESULT_CANCELED);
                        ToastUtil2.showLongToast(FaceCameraActivity.this, getString(R.string.regist_failed));
                        finish();
                    }
                }
        ));
    }

    /**
     * Deletes the face data stored for this name; a failed or rejected delete shows the
     * already-registered message, posts FaceEvent(0) and closes the screen.
     */
    private void deleteFace() {
        VolleyProvider.getQueue(getApplicationContext()).add(new GetBaseResponseRequest<DelFaceResponse>(ApiConfig.buildFaceDeleteUrl(name),
                DelFaceResponse.class,
                new Response.Listener<DelFaceResponse>() {
                    @Override
                    public void onResponse(DelFaceResponse res) {
                        hideLoading();
                        DelFaceResponse resp = (DelFaceResponse) res;
                        Logger2.d("验证返回的结果", "deleted===" + resp.deleted);
                        Logger2.d("验证返回的结果", "success===" + resp.success);
                        if (resp.success) {
                            createPerson();
                        } else {
                            ToastUtil2.showLongToast(FaceCameraActivity.this, getString(R.string.is_regist_face));
                            EventBus.getDefault().post(new FaceEvent(0));
                            finish();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoading();
                        ToastUtil2.showLongToast(FaceCameraActivity.this, getString(R.string.is_regist_face));
                        EventBus.getDefault().post(new FaceEvent(0));
                        finish();
                    }
                }
        ));
    }

    /**
     * Matches the detected face id against the stored face for this name; success needs both
     * result true and a similarity above 80.
     */
    private void verifyFace(String faceId) {
        VolleyProvider.getQueue(getApplicationContext()).add(new GetBaseResponseRequest<VerifyResponse>(ApiConfig.buildFaceMatchUrl(name, faceId),
                VerifyResponse.class,
                new Response.Listener<VerifyResponse>() {
                    @Override
                    public void onResponse(VerifyResponse res) {
                        hideLoading();
                        VerifyResponse resp = (VerifyResponse) res;
                        Logger2.d("验证返回的结果", "result===" + resp.result);
                        Logger2.d("验证返回的结果", "similarity===" + resp.similarity);
                        Logger2.d("验证返回的结果", "dynamicode===" + resp.dynamicode);
                        Logger2.d("验证返回的结果", "res_code===" + resp.res_code);
                        // The limit is strict: a similarity of 80.0 fails and 80.5 passes.
                        if (resp.result && resp.similarity > 80.0f) {
                            if (requestType == TYPE_VERIFY && fromType != 1) {
                                ToastUtil2.showToastRes(FaceCameraActivity.this, R.string.face_success);
                            }
                            BaseSecurityActivity.setSecurityLock();
                            // The result code is 1, not RESULT_OK, so callers compare against that
                            // value.
                            setResult(1);
                            // Silent verification posts IdHolder(1) and the other modes post
                            // IdHolder(6); with fromType 1 an extra IdHolder(1) is posted, so such
                            // a verify sends both 6 and 1.
                            if (requestType == TYPE_SILENT_VERIFY) {
                                EventBus.getDefault().post(new IdHolder(1));
                            } else {
                                EventBus.getDefault().post(new IdHolder(6));
                            }
                            if (fromType == 1) {
                                EventBus.getDefault().post(new IdHolder(1));
                            }

                            if (fromChangeSecurity && resultCallback != null) {
                                resultCallback.onSuccess();
                                resultCallback = null;
                            }

                            clearPushNotification();
                            finish();
                        } else {
                            showRetryDialog(getString(R.string.verify_failed));
                            // The callback is set to null after this failure report, so a later
                            // successful retry in the same screen does not reach it.
                            if (fromChangeSecurity && resultCallback != null) {
                                resultCallback.onFailure();
                                resultCallback = null;
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (fromChangeSecurity && resultCallback != null) {
                            resultCallback.onFailure();
                            resultCallback = null;
                        }
                        hideLoading();
                        showRetryDialog(getString(R.string.verify_failed));
                    }
                }
        ));
    }

    /**
     * Runs on the FrameProcessTask background thread; if the bitmap cannot be encoded, or encodes
     * to an empty string, it returns without asking for another frame.
     */
    void detectFace(Bitmap bmp) {
        String base64str = null;
        try {
            base64str = ImageHolder.encode(bmp);
        } catch (IOException e) {
            ErrorReporter.report(e);
        }

        if (TextUtils.isEmpty(base64str)) {
            return;
        }

        VolleyProvider.getQueue(getApplicationContext()).add(new PostFormRequest<DetectResponse>(ApiConfig.faceCheckUrl,
                DetectResponse.class,
                ApiConfig.faceImageParams(base64str),
                new Response.Listener<DetectResponse>() {
                    @Override
                    public void onResponse(DetectResponse res) {
                        handleDetectResponse((DetectResponse) res);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed detect request asks for a fresh frame instead of ending the
                        // screen.
                        resumePreviewDelayed();
                    }
                }
        ));
    }

    /**
     * Only the first face in the response is used. In register mode the first face makes the list
     * size 1 and calls showProgress(1), the second calls showProgress(2), and the third call
     * reaches size 3 and starts createPerson.
     */
    public void handleDetectResponse(DetectResponse resp) {
        if (resp.face != null && resp.face.size() > 0) {
            Logger2.i(TAG, "detected face.....");
            showLoading();
            switch (requestType) {
                case TYPE_REGISTER:
                    String faceId = resp.face.get(0).face_id;
                    faceIds.add(faceId);
                    if (faceIds.size() >= 3) {
                        createPerson();
                    } else {
                        showProgress(faceIds.size());
                    }
                    break;
                case TYPE_VERIFY:
                    verifyFace(resp.face.get(0).face_id);
                    break;
                case TYPE_SILENT_VERIFY:
                    verifyFace(resp.face.get(0).face_id);
                    break;
                default:
                    hideLoading();
                    break;
            }
        } else {
            Logger2.i(TAG, "no face....");
            // With no face found, capture goes on with the next frame after the delay.
            resumePreviewDelayed();
        }
    }

    /**
     * Only counts 1 and 2 get a dialog; "continue" asks for the next frame, while "cancel" just
     * dismisses, leaving capture paused until something else calls resumePreviewDelayed.
     */
    protected void showProgress(int count) {
        if (isFinishing()) {
            return;
        }
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                return;
            }
        }

        if (count != 1 && count != 2) {
            return;
        }

        int subTitleResId = count == 1 ? R.string.face_progress_1 : R.string.face_progress_2;
        String subtitle = getString(subTitleResId);
        progressDialog = new SecurityGoOnDialog(this, null, subtitle, getString(R.string.cancel), getString(R.string.lockpattern_continue_button_text), new DialogManager.HintCallback() {

            @Override
            public void onConfirm() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                resumePreviewDelayed();
            }

            @Override
            public void onCancel() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Used after a failed verify; "retry" requests a new frame, and "cancel" leaves capture
     * paused.
     */
    protected void showRetryDialog(String subtitle) {
        if (isFinishing()) {
            return;
        }
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                return;
            }
        }

        progressDialog = new SecurityGoOnDialog(this, null, subtitle, getString(R.string.cancel), getString(R.string.lockpattern_retry_button_text), new DialogManager.HintCallback() {

            @Override
            public void onConfirm() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                resumePreviewDelayed();
            }

            @Override
            public void onCancel() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        // In silent mode, back sends the user to the home screen and asks system dialogs to close,
        // and this activity stays open; other modes use the default back handling.
        if (TYPE_SILENT_VERIFY == requestType) {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
            Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            closeDialog.putExtra("reason", "Home");
            sendBroadcast(closeDialog);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Turns one NV21 preview frame into a Bitmap off the UI thread. The frame is compressed to
     * JPEG at quality 100, decoded, rotated by -90 degrees and passed to detectFace.
     */
    class FrameProcessTask extends AsyncTask<Void, Void, Void> {
        private byte[] frameData;

        FrameProcessTask(byte[] data) {
            frameData = data;
        }

        protected Void doInBackground(Void... any) {
            Camera.Size size;
            // The preview size is read under the activity lock; if the camera was released
            // meanwhile, the frame is dropped.
            synchronized (FaceCameraActivity.this) {
                if (camera == null) {
                    return null;
                }
                size = camera.getParameters().getPreviewSize();
            }
            int width = size.width;
            int height = size.height;

            YuvImage img = new YuvImage(frameData, ImageFormat.NV21, width, height, null);
            // Sized to the raw frame length, which is the usual upper limit for the compressed
            // output and avoids buffer regrowth.
            ByteArrayOutputStream fos = new ByteArrayOutputStream(frameData.length);
            if (img.compressToJpeg(new Rect(0, 0, width, height), 100, fos)) {
                byte[] bytes = fos.toByteArray();
                Bitmap bmpImage = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                bmpImage = ImageHolder.rotate(bmpImage, -90.0F);
                detectFace(bmpImage);
            }
            return null;
        }

    }

    /**
     * Tracks the rounded device orientation plus the current display rotation and stores their sum
     * in displayRotation; unknown readings, as when the device lies flat, are ignored.
     */
    class OrientationListener extends OrientationEventListener {

        public OrientationListener(Context context) {
            super(context, SensorManager.SENSOR_DELAY_NORMAL);
        }

        public void onOrientationChanged(int degree) {
            if (degree == OrientationEventListener.ORIENTATION_UNKNOWN) {
                return;
            }

            deviceOrientation = DeviceIdUtils.roundOrientation(degree, deviceOrientation);
            int displayRotationDegrees = DeviceIdUtils.getDisplayRotation(FaceCameraActivity.this);
            int newDisplayRotationDegrees = deviceOrientation + displayRotationDegrees;
            if (displayRotation != newDisplayRotationDegrees) {
                displayRotation = newDisplayRotationDegrees;
            }
        }

    }

    /**
     * Hides the loading view, then after 300 ms registers a one-shot preview callback, so exactly
     * one more frame reaches onPreviewFrame. If the camera was released meanwhile, no frame is
     * requested.
     */
    void resumePreviewDelayed() {
        hideLoading();
        synchronized (this) {
            if (camera != null) {
                long delay = 300;
                Logger2.i(TAG, "delay frame is : " + delay);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again inside the delayed runnable, because onPause may release
                        // the camera during the 300 ms wait.
                        if (camera != null) {
                            camera.setOneShotPreviewCallback(FaceCameraActivity.this);
                        }
                    }
                }, delay);
            }
        }
    }

    @Subscribe
    public void onEvent(CountHolder countHolder) {
        // A count of exactly 5 closes this screen unless it is already finishing.
        if (countHolder.getCount() == 5) {
            if (!isFinishing()) {
                finish();
            }
        }
    }

    /**
     * Runs on the main thread; an IdHolder with id 3 closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IdHolder event) {
        Logger2.i(TAG, "event.getTag()-->" + event.getId());
        if (event.getId() == 3 || event.getId() == 3) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the password dialog stops it from outliving its window, and unregistering
        // stops EventBus from delivering events to a destroyed activity.
        if (passwordDialog != null) {
            passwordDialog.dismiss();
        }

        EventBus.getDefault().unregister(this);
    }


}
