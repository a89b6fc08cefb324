/*
 * Runs voiceprint registration and verification for the current user on one screen, choosing the
 * mode from the type extra set by the static launch helpers: 1002 registers, and every other value
 * verifies. onCreate binds the views and builds the voice engine. Once the record-audio permission
 * is settled, it calls setupMode, which either fetches the digit passwords to train with or loads
 * the model to verify against. Holding the mic image starts a session, and the VerifierListener
 * callbacks drive the volume animation, prompts and messages. On success the screen posts IdHolder
 * events, runs any change-security callback and finishes; onCodeEntered instead checks a typed
 * code against the server.
 */
package com.meltera.enterprisetwo.activity.voice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.base.BaseSecurityActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.domain.AccessTokenDto;
import com.meltera.enterprisetwo.domain.AuthenticateBean;
import com.meltera.enterprisetwo.domain.IDPUser;
import com.meltera.enterprisetwo.net.response.BaseResponse;
import com.meltera.enterprisetwo.utils.JzytJin;
import com.meltera.enterprisetwo.view.MyNormalActionBar;
import com.meltera.enterprisetwo.view.VoiceImageView;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechListener;
import com.iflytek.cloud.VerifierListener;
import com.iflytek.cloud.VerifierResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DeviceIdUtils;
import unnamed.CountHolder;
import unnamed.CryptoUtil;
import unnamed.ErrorReporter;
import unnamed.GsonUtils;
import unnamed.HeaderInterceptor;
import unnamed.IdHolder;
import unnamed.Logger2;
import unnamed.Md5Util;
import unnamed.ApiConfig;
import unnamed.SecurityMethod;
import unnamed.ToastUtil2;
import unnamed.TokenRefresher;
import unnamed.VoicePrintVerifier;
import unnamed.VpnConfigStore;
import unnamed.AppPreferences;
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

/**
 * 声纹注册与验证界面
 */
public class VoicePrintActivity extends BaseSecurityActivity {

    /**
     * Created in initEngine and replaced by retryInitVoice. Every recording, model load and
     * password query goes through it.
     */
    private VoicePrintVerifier voiceEngine;

    /**
     * 1002 means registration, and any other value takes the verify branch. 2003 also shows the
     * unrecognize link, hides the back button and turns Back into going home.
     */
    private int type; // 声纹类型
    /**
     * When 1, a successful verification posts an extra IdHolder(1) event.
     */
    private int fromType; // 来源类型

    /**
     * These fields are filled by the generated binder through ButterKnife.bind in onCreate, which
     * is why they are not private.
     */
    @Bind(R.id.my_top_bar)
    MyNormalActionBar mTopBar;
    @Bind(R.id.img_verify_voice)
    VoiceImageView imgVerifyVoice; // 录音按钮绑定volume
    @Bind(R.id.tv_number_secret)
    TextView tvNumberSecret; // 声纹数字密码
    @Bind(R.id.tv_show_pwd)
    TextView tvShowPwd; // 当前需朗读的密码
    @Bind(R.id.tv_show_msg)
    TextView tvShowMsg; // 提示信息绑定
    @Bind(R.id.tv_unrecognize)
    TextView tvUnrecognize; // 无法识别密码
    @Bind(R.id.rl_voice_init)
    RelativeLayout rlVoiceInit; // 初始化引擎的layout
    @Bind(R.id.rl_retry_init_voice)
    RelativeLayout rlRetryInitVoice; // 重新初始化声纹引擎
    @Bind(R.id.tv_init_msg)
    TextView tvInitMsg; // 初始化信息错误码
    @Bind(R.id.tv_voice_register2)
    TextView tvVoiceRegister; // 声纹注册提示1,2,3
    @Bind(R.id.tv_voice_first_hint)
    TextView tvVoiceFirstHint; // 声纹第一次验证

    /**
     * Set by both listeners' onEndOfSpeech. Once it is true, lifting the finger cancels the engine
     * session.
     */
    private boolean speechEnded = false; // 说话结束状态。

    /**
     * True only when the screen was started by launchChangeSecurity; it gates the static callback
     * on verification success.
     */
    private boolean fromChangeSecurity = false;

    /**
     * Static, so launchChangeSecurity can store it before the activity exists. It is shared by
     * every instance and cleared after onSuccess runs once.
     */
    private static SecurityMethod.Callback callback;

    private EventBus eventBus;

    /**
     * The cast requires from to be an Activity. The result comes back under request code 2002.
     */
    public static void launchVerify(Context from, String userName) {
        Intent intent = new Intent(from, VoicePrintActivity.class);
        intent.putExtra("name", userName);
        intent.putExtra("type", 2002);
        ((Activity) from).startActivityForResult(intent, 2002);
    }

    /**
     * Same as launchVerify, but also passes from_type, which onCreate reads into fromType.
     */
    public static void launchVerifyFrom(Activity from, String userName, int launchType) {
        Intent intent = new Intent(from, VoicePrintActivity.class);
        intent.putExtra("name", userName);
        intent.putExtra("type", 2002);
        intent.putExtra("from_type", launchType);

        from.startActivityForResult(intent, 2002);
    }

    /**
     * The callback travels through the static field rather than the Intent. from must be an
     * Activity.
     */
    public static void launchChangeSecurity(Context from, String userName, SecurityMethod.Callback callback) {
        VoicePrintActivity.callback = callback;

        Intent intent = new Intent(from, VoicePrintActivity.class);
        intent.putExtra("name", userName);
        intent.putExtra("type", 2002);
        intent.putExtra("isFromChangeSecurity", true);

        ((Activity) from).startActivityForResult(intent, 2002);
    }

    /**
     * Starts registration mode. from must be an Activity, and the result returns with request code
     * 1002.
     */
    public static void launchRegister(Context from, String userName) {
        Intent intent = new Intent(from, VoicePrintActivity.class);
        intent.putExtra("name", userName);
        intent.putExtra("type", 1002);
        ((Activity) from).startActivityForResult(intent, 1002);
    }

    /**
     * Uses startActivity, so unlike the other launchers nothing is returned to the caller.
     */
    public static void launchUnrecognized(Context from, String userName) {
        Intent intent = new Intent(from, VoicePrintActivity.class);
        intent.putExtra("name", userName);
        intent.putExtra("type", 2003);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_voice_print);
        ButterKnife.bind(this);

        // 获取声纹类型
        type = getIntent().getIntExtra("type", 2002);
        // Missing extras default to verify mode 2002, fromType 0 and no change-security.
        fromType = getIntent().getIntExtra("from_type", 0);
        fromChangeSecurity = getIntent().getBooleanExtra("isFromChangeSecurity", false);

        eventBus = EventBus.getDefault();
        // The isRegistered check avoids registering twice, which EventBus rejects with an
        // exception.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }

        // 界面初始化
        setupTopBar();
        // Outside registration the init panel is hidden at once. In registration it stays up for
        // 2000 ms before hiding. initEngine's failure path makes it visible again.
        if (type != 1002) {
            rlVoiceInit.setVisibility(View.GONE);
        } else {
            rlVoiceInit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rlVoiceInit.setVisibility(View.GONE);
                }
            }, 2000);
        }

        imgVerifyVoice.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press starts the session for the current mode: registration shows the
                // first-round prompt and trains, while verification shows the verify prompt, hides
                // the first-time hint and listens.
                if (type == 1002) {
                    tvVoiceRegister.setText(R.string.tv_voice_register1_1);
                    startRegistering();
                } else {
                    tvVoiceRegister.setText(R.string.tv_voice_register1_0);
                    tvVoiceFirstHint.setVisibility(View.GONE);

                    startVerifying();
                }
                return false;
            }
        });


        // Only handles visuals and cancellation. Returning false lets the view's own long-click
        // and click handling still run.
        imgVerifyVoice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                Log.d("VoicePrintActivity", "action-->" + action);
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        imgVerifyVoice.setAlpha(0.7F);
                        tvShowMsg.setText("");
                        break;
                    case MotionEvent.ACTION_UP:
                        imgVerifyVoice.setAlpha(1.0F);
                        imgVerifyVoice.reset();
                        // Cancels only after the engine has reported end of speech, so releasing
                        // earlier leaves the session running.
                        if (speechEnded) {
                            voiceEngine.cancelVerification();
                            imgVerifyVoice.setImageResource(R.drawable.recording);
                        }
                        break;
                }
                return false;
            }
        });

        imgVerifyVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain tap only reminds the user to long-press.
                ToastUtil2.showToastRes(VoicePrintActivity.this, R.string.long_click_voice);
            }
        });

        //初始化引擎
        initEngine();

        // 6.0权限问题，判断是否能够录音
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Android 6.0 (API 23), recording needs a runtime grant, so setupMode waits for
            // requestAudioPermission; older versions go straight on. initEngine runs before either
            // path, so voiceEngine exists when setupMode uses it.
            requestAudioPermission();
        } else {
            setupMode();
        }

    }

    // 设置注册或者验证的模式
    private void setupMode() {
        // 声纹注册和验证
        if (type == 1002) {
            // Registration sets the title and fetches the passwords; the fetch fills
            // numberPassword and passwords before training can use them.
            mTopBar.setCenterStr(getResources().getString(R.string.voice_register));
            // 获取数字密码
            fetchNumberPassword();
        } else {
            // The verify branch, taken for 2002, 2003 and any other non-registration type.
            mTopBar.setCenterStr(getResources().getString(R.string.voice_verify));
            // 加载模型
            loadVoiceModel();

            tvVoiceRegister.setText(R.string.tv_voice_register1_0);
            tvVoiceFirstHint.setVisibility(View.GONE);
        }

        // 2003 has already gone through the verify branch above and here also gets the unrecognize
        // link.
        if (type == 2003) {
            tvUnrecognize.setVisibility(View.VISIBLE);
            // 隐藏返回键
            mTopBar.setLeftResView(false);
        }
    }

    // 语音验证操作
    private void startVerifying() {
        // Results and errors are only shown in tvShowMsg or a toast. A failed session is not
        // restarted, so the user holds the mic again to retry.
        voiceEngine.startListening(new VerifierListener() {
            @Override
            public void onVolumeChanged(int volume, byte[] data) {
                Log.d("VoicePrintActivity", "当前正在说话，音量大小：" + volume);
                Log.d("VoicePrintActivity", "返回音频数据：" + data.length);

                // 修改音量动画
                imgVerifyVoice.setVolume(volume);
            }

            @Override
            public void onBeginOfSpeech() {
                Log.d("VoicePrintActivity", "开始说话");
            }

            @Override
            public void onEndOfSpeech() {
                Log.d("VoicePrintActivity", "结束说话");

                speechEnded = true;
            }

            @Override
            public void onResult(VerifierResult result) {
                // ret 0 is success. setSecurityLock comes first, then the events, the
                // change-security callback, handleAfterUnlock and finally finish.
                if (0 == result.ret) {
                    setSecurityLock();
                    // 声纹密码验证通过
                    if (type == 2003) {
                        // Mode 2003 posts IdHolder(1) with no toast, while other verify modes
                        // toast and post IdHolder(10). For example, type 2003 with fromType 1
                        // posts IdHolder(1) twice.
                        EventBus.getDefault().post(new IdHolder(1));
                    } else {

                        ToastUtil2.showToastRes(VoicePrintActivity.this, R.string.voice_verify_success);

                        EventBus.getDefault().post(new IdHolder(10));
                    }

                    if (fromType == 1) {
                        EventBus.getDefault().post(new IdHolder(1));
                    }

                    if (fromChangeSecurity && callback != null) {
                        callback.onSuccess();
                        // Cleared so a later screen cannot fire the same callback again.
                        callback = null;
                    }

                    handleAfterUnlock(VoicePrintActivity.this);
                    finish();
                } else {
                    // On failure, each listed engine code picks its own message string, and any
                    // other code falls back to voice_verify_not_success.
                    switch (result.err) {
                        case 11600:
                            tvShowMsg.setText(R.string.mss_error_ivp_general);
                            break;
                        case 11602:
                            tvShowMsg.setText(R.string.mss_error_ivp_truncated);
                            break;
                        case 11603:
                            tvShowMsg.setText(R.string.mss_error_ivp_much_noise);
                            break;
                        case 11604:
                            tvShowMsg.setText(R.string.mss_error_ivp_too_low);
                            break;
                        case 11606:
                            tvShowMsg.setText(R.string.mss_error_ivp_utter_too_short);
                            break;
                        case 11607:
                            tvShowMsg.setText(R.string.mss_error_ivp_text_not_match);
                            break;
                        case 11608:
                            tvShowMsg.setText(R.string.mss_error_ivp_no_enough_audio);
                            break;
                        default:
                            tvShowMsg.setText(R.string.voice_verify_not_success);
                            break;
                    }
                }
            }

            @Override
            public void onError(SpeechError error) {
                // Errors use the msp_ strings. 10202 becomes a no_net toast instead of a tvShowMsg
                // message, and unknown codes show the engine's plain description and are logged.
                switch (error.getErrorCode()) {
                    case 10116:
                        tvShowMsg.setText(R.string.msp_error_not_found);
                        break;
                    case 11604:
                        tvShowMsg.setText(R.string.msp_error_ivp_too_low);
                        break;
                    case 11607:
                        tvShowMsg.setText(R.string.msp_error_ivp_text_not_match);
                        break;
                    case 11603:
                        tvShowMsg.setText(R.string.msp_error_ivp_much_noise);
                        break;
                    case 10202:
                        ToastUtil2.showToastRes(VoicePrintActivity.this, R.string.no_net);
                        break;
                    default:
                        tvShowMsg.setText("" + error.getPlainDescription(true));
                        Log.d("VoicePrintActivity", "" + error.getErrorCode() + "onError Code：" + error.getPlainDescription(true));
                        break;
                }

            }

            // Engine events are ignored.
            @Override
            public void onEvent(int eventType, int isLast, int arg2, Bundle obj) {
            }
        });
    }

    // 初始化语音验证引擎
    private void initEngine() {
        // onInit with 0 only logs. Any other code reopens the init panel with the code and shows
        // the retry button, whose click calls retryInitVoice.
        voiceEngine = new VoicePrintVerifier(this, new InitListener() {
            @Override
            public void onInit(int i) {
                if (0 == i) {
                    Log.d("VoicePrintActivity", "引擎初始化成功");
                } else {
                    Log.d("VoicePrintActivity", "引擎初始化失败，错误码：" + i);
                    rlVoiceInit.setVisibility(View.VISIBLE);
                    tvInitMsg.setText("errorCode：" + i);
                    rlRetryInitVoice.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void setupTopBar() {
        mTopBar.setVisibility(View.VISIBLE);
        // Finishes only when the reported view id is one of the two left-side action bar ids;
        // other ids do nothing.
        mTopBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_actionbar_left:
                    case R.id.ll_actionbar_left:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /******************************************** 无法识别模块 ************************************************/
    @OnClick(R.id.tv_unrecognize)
    public void unrecognize() {
        // Shows the SMS code dialog only when the vendor is SPG and the SPG_Cert_Status preference
        // is set; otherwise shows the bind dialog, tagged with this activity's name. Both dialog
        // helpers come from BaseSecurityActivity.
        if ("SPG".equals(VpnConfigStore.getVendor(this)) && AppPreferences.getBooleanObject(this, "SPG_Cert_Status")) {
            showSmsCodeDialog(this);
        } else {
            showBindDialog(this, "VoicePrintActivity");
        }
    }


    /********************************************** 重试初始化操作 **************************************/
    @OnClick(R.id.rl_retry_init_voice)
    public void retryInitVoice() {
        // Builds a fresh engine with the same init listener. It does not re-run setupMode, so the
        // model or password list is not reloaded here.
        voiceEngine = null;
        initEngine();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops any recording in progress when the screen leaves the foreground.
        voiceEngine.cancelVerification();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    // 接收事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IdHolder event) {

        Logger2.log("VoicePrintActivity", "event.getTag()-->" + event.getId());
        // Only id 3 closes this screen; the ids 1 and 10 that the screen posts itself do not.
        if (event.getId() == 3) {
            finish();
        }
    }

    // 关闭验证页面
    @Subscribe
    public void onEvent(CountHolder holder) {
        // With the default thread mode, this runs on the posting thread. The screen finishes when
        // the count is exactly 5, unless it is already finishing.
        if (holder.getCount() == 5 && !isFinishing()) {
            finish();
        }
    }

    /**
     * Checks a typed code against the password validation URL. The code is decrypted with a key
     * from JzytJin, wrapped in AuthenticateBean as JSON and posted with the stored access token as
     * a bearer header.
     */
    @Override
    public void onCodeEntered(String code) {
        // 重试时使用原始输入
        final String finalCode = code;

        // code is reassigned to the decrypted value, so finalCode keeps the original input. The
        // retry path passes finalCode, which the next call decrypts again.
        code = CryptoUtil.decrypt(code, new JzytJin().keyFromJNI());

        String url = ApiConfig.getValidatePwdUrl();
        final OkHttpClient client;
        // Certified devices get a client with HeaderInterceptor added; other devices use a plain
        // client.
        if (DeviceIdUtils.isCertified(this)) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.addInterceptor(new HeaderInterceptor().create(this));
            client = builder.build();
        } else {
            client = new OkHttpClient();
        }

        MediaType jsonType = MediaType.parse("application/json; charset=utf-8");

        final AuthenticateBean bean = new AuthenticateBean(code);
        Logger2.log("VoicePrintActivity", "bean->" + bean.toString());
        Gson gson = new Gson();
        RequestBody body = RequestBody.create(jsonType, gson.toJson(bean));
        String accessToken = AccessTokenDto.getAccessTokenDto(MelteRaApplication.getAppContext()).accessToken;
        Request request = new Request.Builder()
                .url(url).header("Authorization", "bearer " + accessToken).post(body).build();
        // OkHttp runs these callbacks off the main thread, so each toast is posted through
        // runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Logger2.log("VoicePrintActivity", "e-->" + e.getMessage());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil2.showToastRes(VoicePrintActivity.this, R.string.net_word_error_info);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                Gson gson = new Gson();
                Logger2.log("VoicePrintActivity", "response.code()-->" + response.code());
                // On 401 the response is closed, retryCount is incremented and the token is
                // refreshed; the call repeats only while the count is below 2. For example, the
                // first 401 gives 1 and retries, and a second 401 gives 2 and shows the network
                // error toast instead.
                if (response.code() == 401) {
                    response.close();
                    retryCount[0]++;
                    TokenRefresher.getInstance().refreshAccessToken(MelteRaApplication.getAppContext(), new TokenRefresher.TokenRefreshCallback() {
                        @Override
                        public void onRefreshed() {
                            if (retryCount[0] < 2) {
                                onCodeEntered(finalCode);
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil2.showToastRes(VoicePrintActivity.this, R.string.net_word_error_info);
                                    }
                                });
                            }
                        }
                    });

                } else if (response.code() == 200) {
                    // A body that parses to null shows result_error and stops.
                    BaseResponse basenull = GsonUtils.fromJson(response.body().string(), BaseResponse.class);
                    if (basenull == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.result_error);
                            }
                        });
                        return;
                    }
                    Logger2.log("VoicePrintActivity", "base.errorNumber-->" + basenull.errorNumber);
                    // errorNumber 0 finishes and runs handleAfterUnlock. 400 reports a wrong
                    // password, and any other value gives no feedback.
                    if (basenull.errorNumber == 0) {
                        finish();
                        handleAfterUnlock(VoicePrintActivity.this);
                    } else if (basenull.errorNumber == 400) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil2.showToastRes(VoicePrintActivity.this, R.string.psw_incorrect);
                            }
                        });
                    }
                } else {
                    // Any other HTTP status only closes the response, with no message to the user.
                    response.close();
                }
            }
        });
    }

    /**************************************** 声纹验证模块 ************************************/
    // 加载模型
    private void loadVoiceModel() {
        // The model id is "jz" plus the short MD5 of the IDP user id. startRegistering builds it
        // the same way, so training and verification address the same voiceprint.
        String userId = "jz" + Md5Util.md5Short(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId);
        voiceEngine.startVerification(userId, tvShowPwd, tvShowMsg);
    }

    /*********************************************声纹验证时录音权限***************************/
    private void requestAudioPermission() {

        List<String> permissions = new ArrayList<String>();

        // 0 表示已授权
        if (ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") != 0) {
            permissions.add("android.permission.RECORD_AUDIO");

        }
        if (permissions.size() > 0) {
            // Request code 1 is matched in onRequestPermissionsResult. When the permission is
            // already granted, setupMode runs directly.
            ActivityCompat.requestPermissions(this,
                    permissions.toArray(new String[permissions.size()]), 1);
        } else {
            setupMode();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Only the first result is checked, since RECORD_AUDIO is the only permission
                // requested. On denial the screen shows a toast, and setupMode does not run, so
                // the title and prompts stay unset.
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    setupMode();
                } else {
                    Toast.makeText(this, R.string.voice_permission, Toast.LENGTH_SHORT).show();
                }
                break;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 开启声纹注册
     */
    private void startRegistering() {
        // Relies on fetchNumberPassword having filled numberPassword and passwords, and uses the
        // same model id as loadVoiceModel.
        String userId = "jz" + Md5Util.md5Short(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId);
        voiceEngine.startTraining(userId, tvShowPwd, tvShowMsg, numberPassword, new VerifierListener() {


            @Override
            public void onVolumeChanged(int i, byte[] bytes) {
                Log.d("VoicePrintActivity", "当前正在说话，音量大小：" + i);
                Log.d("VoicePrintActivity", "返回音频数据：" + bytes.length);
                // 设置音量
                imgVerifyVoice.setVolume(i);
            }

            @Override
            public void onEvent(int i, int i1, int i2, Bundle bundle) {

            }

            @Override
            public void onBeginOfSpeech() {
                Log.d("VoicePrintActivity", "开始说话");
            }

            @Override
            public void onEndOfSpeech() {
                Log.d("VoicePrintActivity", "结束说话");
                speechEnded = true;
            }

            @Override
            public void onResult(VerifierResult verifierResult) {

                // ret 0 means this utterance was accepted, yet err may still carry a hint for
                // tvShowMsg. 11601 is handled here but not in verification, and unknown codes
                // clear the message.
                if (0 == verifierResult.ret) {
                    switch (verifierResult.err) {
                        case 11600:
                            tvShowMsg.setText(R.string.mss_error_ivp_general);
                            break;
                        case 11601:
                            tvShowMsg.setText(R.string.mss_error_ivp_extra_rgn_sopport);
                            break;
                        case 11602:
                            tvShowMsg.setText(R.string.mss_error_ivp_truncated);
                            break;
                        case 11603:
                            tvShowMsg.setText(R.string.mss_error_ivp_much_noise);
                            break;
                        case 11604:
                            tvShowMsg.setText(R.string.mss_error_ivp_too_low);
                            break;
                        case 11606:
                            tvShowMsg.setText(R.string.mss_error_ivp_utter_too_short);
                            break;
                        case 11607:
                            tvShowMsg.setText(R.string.mss_error_ivp_text_not_match);
                            break;
                        case 11608:
                            tvShowMsg.setText(R.string.mss_error_ivp_no_enough_audio);
                            break;
                        default:
                            tvShowMsg.setText("");
                            break;
                    }
                    // suc counts the accepted rounds and rgn the required ones; equality means
                    // training is complete.
                    if (verifierResult.suc == verifierResult.rgn) {
                        ToastUtil2.showToastRes(VoicePrintActivity.this, R.string.voice_register_success);
                        // 注册成功
                        EventBus.getDefault().post(new IdHolder(10));
                        finish();
                    } else {

                        // The next round is suc + 1, and its password is passwords[suc]. For
                        // example, with rgn 3, after the first round suc is 1 and nowTimes is 2,
                        // so the second password and prompt 1_2 show. After the second round,
                        // nowTimes is 3 and prompt 1_3 shows.
                        int nowTimes = verifierResult.suc + 1;
                        int sumTimes = verifierResult.rgn;

                        // 替换新的密码
                        tvShowPwd.setText("" + passwords[nowTimes - 1]);

                        if (nowTimes == 2) {
                            tvVoiceRegister.setText(R.string.tv_voice_register1_2);
                        } else if (nowTimes == 3) {
                            tvVoiceRegister.setText(R.string.tv_voice_register1_3);
                        }
                    }
                } else {
                    // A rejected utterance shows voice_register_fail, and the user holds the mic
                    // again.
                    tvShowMsg.setText(R.string.voice_register_fail);
                }
            }

            @Override
            public void onError(SpeechError speechError) {
                // 模型已存在，删除后再重新注册
                if (speechError.getErrorCode() == 10121) {
                    Log.d("VoicePrintActivity", "模型已存在，如需重新注册，请先删除");
                    tvShowMsg.setText(R.string.msp_error_already_exist);
                } else if (speechError.getErrorCode() == 10202) {
                    ToastUtil2.showToastRes(VoicePrintActivity.this, R.string.no_net);
                } else {
                    Log.d("VoicePrintActivity", "onError Code：" + speechError.getPlainDescription(true));
                }
            }
        });
    }

    /************************************* 声纹注册段***************************************/
    // 声纹注册数字密码处理相关
    private String numberPassword = ""; // 声纹密码
    /**
     * numberPassword split on "-", one entry per training round.
     */
    private String[] passwords;

    /**
     * Shared by each onCodeEntered call and the retries started from its token refresh.
     */
    private int[] retryCount = {0};

    // 获取数字密码
    private void fetchNumberPassword() {
        // The engine delivers the password list as JSON bytes in onBufferReceived.
        voiceEngine.queryPasswordList(new SpeechListener() {
            @Override
            public void onEvent(int i, Bundle bundle) {

            }

            @Override
            public void onBufferReceived(byte[] bytes) {
                String result = new String(bytes);

                StringBuffer builder = new StringBuffer();
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    // Without num_pwd the secret label is cleared, and numberPassword and
                    // passwords are left as they were.
                    if (!jsonObj.has("num_pwd")) {
                        tvNumberSecret.setText("");
                        return;
                    }

                    // Entries are joined with "-": for example, ["a","b","c"] becomes "a-b-c",
                    // which is then split back into passwords.
                    JSONArray pwdArray = jsonObj.optJSONArray("num_pwd");
                    builder.append(pwdArray.get(0));
                    for (int i = 1; i < pwdArray.length(); ++i) {
                        builder.append("-" + pwdArray.get(i));
                    }
                } catch (JSONException e) {
                    // A parse error is reported, and whatever was appended so far is still used
                    // below.
                    ErrorReporter.report(e);
                }
                numberPassword = builder.toString();

                passwords = numberPassword.split("-");

                // Shows the first eight characters of the joined string as the password to read
                // first.
                tvShowPwd.setText("" + numberPassword.substring(0, 8));
                // 声纹密码
                tvNumberSecret.setText(getString(R.string.your_password)+numberPassword);
            }

            @Override
            public void onCompleted(SpeechError speechError) {
                // Failures are only logged; nothing is shown on screen.
                if (speechError != null && speechError.getErrorCode() != 0) {
                    Log.d("VoicePrintActivity", "获取失败：" + speechError.getErrorCode());
                }

            }
        });
    }

    @Override
    public void onBackPressed() {
        // In mode 2003, Back opens the home screen and broadcasts a close of system dialogs
        // instead of leaving, so this screen stays in the stack. Other modes go back normally.
        if (2003 == type) {
            Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
            mHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mHomeIntent.addCategory(Intent.CATEGORY_HOME);
            startActivity(mHomeIntent);

            Intent mCloseDialogs = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            mCloseDialogs.putExtra("reason", "Home");
            sendBroadcast(mCloseDialogs);
        } else {
            super.onBackPressed();
        }
    }

}
