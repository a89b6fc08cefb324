/*
 * Real-name identity check. The user photographs the front of an ID card; the photo goes as Base64
 * to CertificateLogin.ocrFace, and the returned name and ID number fill two edit fields. Submit
 * sends those values, with the face image path from the intent, to CertificateLogin.authFace; on
 * success it marks the stored user as real-name verified and closes. As a BaseSecurityActivity it
 * also handles an entered code in onCodeEntered, posting it encrypted to the password validation
 * URL and refreshing the token and retrying on HTTP 401. EventBus events can close the screen, and
 * for type 2003 Back jumps to the home screen.
 */
package com.meltera.enterprisetwo.activity.face;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.meltera.certificateloginlibrary.callback.AuthFaceCallback;
import com.meltera.certificateloginlibrary.callback.OCRFaceCallback;
import com.meltera.certificateloginlibrary.certificatelogin.CertificateLogin;
import com.meltera.certificateloginlibrary.request.AuthFaceBean;
import com.meltera.certificateloginlibrary.utils.ImageUtils;
import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.base.BaseSecurityActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.db.UserLoginAndLockManager;
import com.meltera.enterprisetwo.domain.AccessTokenDto;
import com.meltera.enterprisetwo.domain.AuthenticateBean;
import com.meltera.enterprisetwo.domain.IDPUser;
import com.meltera.enterprisetwo.domain.PushInfo;
import com.meltera.enterprisetwo.net.response.BaseResponse;
import com.meltera.enterprisetwo.net.response.OCRBackResponse;
import com.meltera.enterprisetwo.service.PushMessageHandleService;
import com.meltera.enterprisetwo.utils.JzytJin;
import com.meltera.enterprisetwo.view.MyNormalActionBar;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;

import okhttp3.internal.http2.StreamResetException;

import unnamed.ApiConfig;
import unnamed.DeviceIdUtils;
import unnamed.CountHolder;
import unnamed.CryptoUtil;
import unnamed.ErrorReporter;
import unnamed.GsonUtils;
import unnamed.HeaderInterceptor;
import unnamed.IdHolder;
import unnamed.ImageHolder;
import unnamed.Logger2;
import unnamed.SecurityMethod;
import unnamed.TokenRefresher;
import unnamed.ToastUtil2;
import unnamed.VpnProxyUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OCRActivity extends BaseSecurityActivity implements View.OnClickListener {
    private MyNormalActionBar topBar;
    private String title;
    private ImageView cardImageView;
    private EditText nameEdit;
    private EditText idNumEdit;
    private LinearLayout faceLayout;

    private AlertDialog loadingDialog;

    /**
     * Directory of the captured card photos. takePhoto sets it and onActivityResult uses it to
     * rebuild file paths; it is null until a photo has been requested.
     */
    private String cardDir;
    /**
     * Face image path from the "image" extra. submitIdentity refuses to go on while it is null.
     */
    private String imagePath;

    private OrientationEventListener orientationListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this activity is in front during capture and recognition.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_ocr);
        topBar = (MyNormalActionBar) findViewById(R.id.my_top_bar);
        title = getIntent().getStringExtra("title");
        imagePath = getIntent().getStringExtra("image");
        fromChangeSecurity = getIntent().getBooleanExtra("isFromChangeSecurity",false);
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.ocr_recognition);
        }
        eventBus = EventBus.getDefault();
        // The guard is needed because EventBus throws when the same subscriber registers twice;
        // onDestroy unregisters it.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        lockManager = new UserLoginAndLockManager(this);
        setupTopBar();
        name = getIntent().getStringExtra("name");
        // type defaults to 2001 when the extra is missing. Only 2003 changes how Back behaves.
        type = getIntent().getIntExtra("type", 2001);
        fromType = getIntent().getIntExtra("from_type", 0);
        initViews();
        // Starts sensor callbacks now; onDestroy disables them.
        orientationListener = new OrientationListener(this);
        orientationListener.enable();
        setupStrictMode();
    }

    private void setupStrictMode() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    private void initViews() {
        cardImageView = (ImageView) findViewById(R.id.iv_card1);
        ImageView makephoto1 = (ImageView) findViewById(R.id.iv_makephoto1);
        makephoto1.setOnClickListener(this);

        TextView faceIntroduce2 = (TextView) findViewById(R.id.face_tv_introduce2);
        faceLayout = (LinearLayout) findViewById(R.id.face_ll);

        Button submitBtn = (Button) findViewById(R.id.btn_face_submit);
        submitBtn.setOnClickListener(this);

        // Filled from the OCR result. submitIdentity trims both values before checking and sending
        // them.
        nameEdit = (EditText) findViewById(R.id.et_username_net_app);
        idNumEdit = (EditText) findViewById(R.id.et_secret_net_app);
    }

    @Override
    public void onCodeEntered(final String code) {
        // The code is encrypted with the key from JzytJin.keyFromJNI, then wrapped in
        // AuthenticateBean and posted as JSON.
        String code1 = CryptoUtil.encrypt(code, new JzytJin().keyFromJNI());
        String validatePwdUrl = ApiConfig.getValidatePwdUrl();
        OkHttpClient client;
        // Certified devices get a client that adds HeaderInterceptor's headers; other devices use
        // a plain OkHttpClient.
        if (DeviceIdUtils.isCertified(this)) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.addInterceptor(new HeaderInterceptor().create(OCRActivity.this));
            client = builder.build();
        } else {
            client = new OkHttpClient();
        }
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        AuthenticateBean bean = new AuthenticateBean(code1);
        Logger2.log(TAG, "bean->" + bean.toString());
        RequestBody body = RequestBody.create(JSON, new Gson().toJson(bean));
        AccessTokenDto accessTokenDto = AccessTokenDto.getAccessTokenDto(MelteRaApplication.getAppContext());
        // The bearer token is read on every call, so a retry after a refresh sends the new token.
        client.newCall(new Request.Builder().url(validatePwdUrl).header("Authorization", "bearer " + accessTokenDto.accessToken).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger2.log(TAG, "e-->" + e.getMessage());
                // OkHttp callbacks run off the main thread, so the VPN re-init and the toast are
                // posted with runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VpnProxyUtils.initVpnForUser();
                        ToastUtil2.showToastRes(OCRActivity.this, R.string.net_word_error_info);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Gson gson = new Gson();
                Logger2.log(TAG, "response.code()-->" + response.code());
                // retryCount is shared across instances. On the first 401 the count becomes 1, the
                // token is refreshed, and 1 < 2 so onCodeEntered runs again. On a second 401 in a
                // row the count reaches 2: there is no retry, the count resets to 0 and an error
                // toast appears.
                if (response.code() == 401) {
                    // Closing the unread response releases its connection before the refresh
                    // starts.
                    response.close();
                    retryCount[0] = retryCount[0] + 1;
                    TokenRefresher.getInstance().refreshAccessToken(MelteRaApplication.getAppContext(),
                            new TokenRefresher.TokenRefreshCallback() {
                                @Override
                                public void onRefreshed() {
                                    if (retryCount[0] < 2) {
                                        onCodeEntered(code);
                                    } else {
                                        retryCount[0] = 0;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtil2.showToastRes(OCRActivity.this, R.string.net_word_error_info);
                                            }
                                        });
                                    }
                                }
                            });
                } else if (response.code() == 200) {
                    // A 200 resets the counter, so a later 401 gets a fresh retry.
                    retryCount[0] = 0;
                    BaseResponse base = GsonUtils.fromJson(response.body().string(), BaseResponse.class);
                    if (base == null) {
                        ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.result_error);
                        return;
                    }
                    Logger2.log(TAG, "base.errorNumber-->" + base.errorNumber);
                    // errorNumber 0 means the code was accepted: the pending push is handled and
                    // the screen closes. 400 shows the wrong-password toast, and any other value
                    // does nothing.
                    if (base.errorNumber == 0) {
                        handlePushNotification();
                        finish();
                    } else if (base.errorNumber == 400) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil2.showToastRes(OCRActivity.this, R.string.psw_incorrect);
                            }
                        });
                    }
                } else {
                    // Other HTTP statuses are closed without telling the user.
                    response.close();
                }
            }
        });
    }
    private void handlePushNotification() {
        // When a datetime is stored, notification 1 is cancelled and the push info cleared. The
        // message is replayed only if the datetime, in millis, is within 30000 of now. For
        // example, stored 1000000 and now 1025000 gives 25000, so the service starts; now 1031000
        // gives 31000, so the message is dropped.
        PushInfo pushInfo = lockManager.getPushInfo();
        if (pushInfo.getDatetime() != null) {
            NotificationManager notificationManager = (NotificationManager) getSystemService
                    (Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(1);

            lockManager.clearPushInfo();
            long base = Long.valueOf(pushInfo.getDatetime());
            long current = System.currentTimeMillis();
            if ((current - base) <= 30000L) {
                PushMessageHandleService.start(OCRActivity.this, pushInfo.getMessage());
            }
        }
    }
    private void setupTopBar() {
        topBar.setVisibility(View.VISIBLE);
        topBar.setCenterStr("" + title);
        topBar.setLeftRes(R.drawable.ba_back);
        topBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = v.getId();
                if (i == R.id.btn_actionbar_left || i == R.id.ll_actionbar_left) {
                    finish();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_makephoto1:
                takePhoto(1);
                break;
            case R.id.btn_face_submit:
                submitIdentity();
                break;
            default:
                break;
        }
    }

    /**
     * Checks token, user, face image, name and ID number in that order. The first failure shows a
     * toast and returns before any loading is shown.
     */
    private void submitIdentity() {
        final AccessTokenDto accessTokenDto = AccessTokenDto.getAccessTokenDto(MelteRaApplication.getAppContext());
        if (TextUtils.isEmpty(accessTokenDto.accessToken)) {
            ToastUtil2.showLongToast(this, "请重新登录");
            return;
        }
        final IDPUser user = IDPUser.getIDPUser(this);
        if (user == null || user.username == null) {
            ToastUtil2.showLongToast(this, "请重新登录");
            return;
        }
        if (imagePath == null) {
            ToastUtil2.showLongToast(this, "请活体识别人脸");
            return;
        }
        if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
            ToastUtil2.showLongToast(this, "请身份证识别得到姓名");
            return;
        }
        if (TextUtils.isEmpty(idNumEdit.getText().toString().trim())) {
            ToastUtil2.showLongToast(this, "请身份证识别得到身份证号");
            return;
        }
        showLoading();
        // Sends the trimmed field values, the stored username, and the imagePath string as the
        // image.
        AuthFaceBean bean = new AuthFaceBean().idNumber(idNumEdit.getText().toString().trim())
                .realname(nameEdit.getText().toString().trim())
                .username(user.username)
                .image(imagePath);
        CertificateLogin.getInstance(this).authFace(accessTokenDto.accessToken, bean, new AuthFaceCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "onSuccess: ");
                hideLoading();
                ToastUtil2.showLongToast(OCRActivity.this, "实名认证成功");
                // Persisted through storeIDPUserInfo so later reads of IDPUser see the user as
                // verified.
                user.realNameFlag = true;
                IDPUser.storeIDPUserInfo(MelteRaApplication.getAppContext(), user);
                finish();
            }

            @Override
            public void onFail(int errorCode, String error) {
                Log.d(TAG, "onFail: " + errorCode);
                hideLoading();
                if (!TextUtils.isEmpty(error)) {
                    ToastUtil2.showLongToast(OCRActivity.this, error);
                } else {
                    ToastUtil2.showLongToast(OCRActivity.this, "实名认证失败：" + errorCode);
                }
            }
        });
    }

    /**
     * which picks both the file name and the request code: 1 gives CARD1.jpg and request 100, 2
     * gives CARD2.jpg and request 101. onClick passes only 1.
     */
    private void takePhoto(int which) {
        cardDir = Environment.getExternalStorageDirectory() + "/CARD";
        File savedir = new File(cardDir);
        // mkdirs returns false when the directory already exists or cannot be made. The fallback
        // createNewFile then runs, and an IOException is reported, not thrown.
        if (!savedir.mkdirs()) {
            try {
                savedir.createNewFile();
            } catch (IOException e) {
                ErrorReporter.report(e);
            }
        }
        // 随便命名一个图片名称
        String picName = "CARD" + which + ".jpg";
        File out = new File(savedir.getAbsolutePath(), picName);
        // The camera app writes the full-size photo to this file URI rather than returning it in
        // the result intent, which is why onActivityResult reads the file back.
        Uri uri = Uri.fromFile(out);
        Intent takePictureFromCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 指定调用相机拍照后照片的储存路径
        takePictureFromCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(takePictureFromCamera, 99 + which);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed capture leaves the previous image and fields untouched.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 100) {// 拍摄证件正面
            try {
                // The path is rebuilt from cardDir and must match the name takePhoto gave the
                // camera.
                Bitmap bitmap = decodeCard(cardDir + "/CARD1.jpg");
                cardImageView.setImageBitmap(bitmap);
                recognizeIdCard(bitmap);
            } catch (FileNotFoundException e) {
                ErrorReporter.report(e);
            }
        } else if (requestCode == 101) {// 拍摄证件反面
            try {
                Bitmap bitmap = decodeCard(cardDir + "/CARD2.jpg");
                // The back side is only kept in ImageHolder; it is not shown or recognised.
                ImageHolder.setBitmap(bitmap);
            } catch (FileNotFoundException e) {
                ErrorReporter.report(e);
            }
        }
    }

    /**
     * BitmapFactory.decodeStream returns null for data it cannot decode. The stream is closed in
     * finally, and a close failure is reported rather than thrown.
     */
    private static Bitmap decodeCard(String path) throws FileNotFoundException {
        FileInputStream in = new FileInputStream(path);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                ErrorReporter.report(e);
            }
        }
    }

    /**
     * Returns without showing loading if the token, the user or the Base64 encoding is missing. On
     * success the data string is parsed as OCRBackResponse and fills name and ID number; a null
     * parse leaves the fields as they were. On failure only the loading indicator is hidden.
     */
    private void recognizeIdCard(Bitmap bitmap) {
        AccessTokenDto accessTokenDto = AccessTokenDto.getAccessTokenDto(MelteRaApplication.getAppContext());
        if (TextUtils.isEmpty(accessTokenDto.accessToken)) {
            return;
        }
        IDPUser user = IDPUser.getIDPUser(this);
        if (user == null || user.username == null) {
            return;
        }
        String base64 = ImageUtils.createImgToBase64(bitmap);
        if (base64 == null) {
            return;
        }
        showLoading();
        CertificateLogin.getInstance(this).ocrFace(accessTokenDto.accessToken, user.username, base64, new OCRFaceCallback() {
            @Override
            public void onSuccess(String data) {
                hideLoading();
                OCRBackResponse response = new Gson().fromJson(data, OCRBackResponse.class);
                if (response != null) {
                    nameEdit.setText(response.getName());
                    idNumEdit.setText(response.getIdnum());
                }
                Log.d(TAG, "onSuccess");
            }

            @Override
            public void onFail(int errorCode, String error) {
                Log.d(TAG, "onFail: " + errorCode);
                hideLoading();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // For type 2003, Back launches the home screen in a new task and broadcasts
        // ACTION_CLOSE_SYSTEM_DIALOGS with reason "Home". This activity is not finished.
        if (2003 == type) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);

            Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            closeDialog.putExtra("reason", "Home");
            sendBroadcast(closeDialog);
        } else {
            super.onBackPressed();
        }
    }

    @Subscribe
    public void onEvent(CountHolder holder) {
        // Runs on the posting thread. Only a count of exactly 5 closes the screen, and not when it
        // is already finishing.
        if (holder.getCount() == 5 && !isFinishing()) {
            finish();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IdHolder holder) {
        Logger2.log(TAG, "event.getTag()-->" + holder.getId());
        // Any other id is ignored.
        if (holder.getId() == 3) { //OCR更换成功后，finish此页面
            this.finish();
        }
    }

    /**
     * A one-element static array lets the anonymous callbacks change the counter and keeps its
     * value across instances of this activity.
     */
    static final int retryCount[] = {0};
    private static SecurityMethod.Callback listener;
    private static final String TAG = OCRActivity.class.getName();

    /**
     * Dismisses any loading dialog, stops orientation sensor callbacks and undoes the EventBus
     * registration from onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (orientationListener != null) {
            orientationListener.disable();
        }
        EventBus.getDefault().unregister(OCRActivity.this);
    }

    private EventBus eventBus;

    private String name;
    private int type;
    private int fromType;

    private UserLoginAndLockManager lockManager;
    private boolean fromChangeSecurity = false;

    // 监听屏幕方向变化
    private int rotation;
    /**
     * Sum of the rounded device rotation and the display rotation, written by OrientationListener
     * only when it changes.
     */
    private int lastRotation;

    // 更改设备方向监听器
    class OrientationListener extends OrientationEventListener {

        public OrientationListener(Context context) {
            super(context, SensorManager.SENSOR_DELAY_NORMAL);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                return; // 手机平放时，检测不到有效的角度
            }
            // roundOrientation gets the raw angle and the previous rounded value, so the new
            // rotation can depend on the old one.
            rotation = DeviceIdUtils.roundOrientation(orientation, rotation);
            int lastRotationTemp = rotation + DeviceIdUtils.getDisplayRotation(OCRActivity.this);
            if (lastRotation != lastRotationTemp) {
                lastRotation = lastRotationTemp;
            }
        }
    }
}
