/*
 * Shows the gesture lock pattern and, depending on the boolean extras it was started with,
 * verifies a stored gesture, edits it or sets a new one. onCreate reads the entry flags and builds
 * the lock manager. It then configures the CustomLockView through initLockView and setupLockMode,
 * and attaches lockListener, whose callbacks save the gesture per user and post IdHolder events
 * before finishing. When the lock view reports onOverwrite, or the forget link is tapped, recovery
 * falls back to an SMS-code dialog, a bind dialog or a password check in onCodeEntered, and a
 * successful check ends in finishVerification. The static fields fromLogin, pendingCallback and
 * retryCount are shared by every instance.
 */
package com.meltera.enterprisetwo.activity.gesture;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.base.BaseSecurityActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.db.UserLoginAndLockManager;
import com.meltera.enterprisetwo.domain.AccessTokenDto;
import com.meltera.enterprisetwo.domain.AuthenticateBean;
import com.meltera.enterprisetwo.domain.IDPUser;
import com.meltera.enterprisetwo.domain.ScanData;
import com.meltera.enterprisetwo.domain.UserState;
import com.meltera.enterprisetwo.gesturelock.enums.LockMode;
import com.meltera.enterprisetwo.gesturelock.view.CustomLockView;
import com.meltera.enterprisetwo.net.response.BaseResponse;
import com.meltera.enterprisetwo.utils.JzytJin;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.internal.http2.StreamResetException;

import unnamed.DialogManager;
import unnamed.ForgetPasswordDialog;
import unnamed.HeaderInterceptor;
import unnamed.IdHolder;
import unnamed.CountHolder;
import unnamed.GsonUtils;
import unnamed.CryptoUtil;
import unnamed.SecurityMethod;
import unnamed.TelCodeDialog;
import unnamed.TokenRefresher;
import unnamed.Logger2;
import unnamed.AppPreferences;
import unnamed.AppPrefs;
import unnamed.ToastUtil2;
import unnamed.DeviceIdUtils;
import unnamed.VpnConfigStore;
import unnamed.VpnProxyUtils;
import unnamed.ApiConfig;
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

public class GestureActivity extends BaseSecurityActivity implements View.OnClickListener {
    /**
     * Passed to the lock view through setSaveLockKey in initLockView. As a public static it is one
     * shared value for every instance.
     */
    public static String passKeyMap = "PASS_KEY_MAP";
    public static String intentSecondActivityKeyMap = "INTENT_SECONDACTIVITY_KEY_MAP";
    /**
     * Static, so it outlives a single instance. onCreate overwrites it from the fromByLogin extra
     * on every launch. lockListener, initLockView, setupLockMode, onClick and finishVerification
     * branch on it to key storage by the bound username instead of the IDP user id.
     */
    public static boolean fromLogin = false;
    /**
     * Set only by startForChangeSecurity before the activity starts. It is consumed once, by
     * onComplete (onSuccess) or onOverwrite (onFailure), and nulled afterwards so it fires at most
     * once.
     */
    private static SecurityMethod.Callback pendingCallback;
    // 验证密码接口返回 401 时的重试计数
    static final int[] retryCount = {0, 0};
    @Bind(R.id.tv_text)
    TextView tvText;
    @Bind(R.id.lv_lock)
    CustomLockView lvLock;
    @Bind(R.id.tv_hint)
    TextView tvHint;
    @Bind(R.id.forget_my_gesture)
    TextView tvForgetMyGesture;
    @Bind(R.id.gesture_logo)
    ImageView imgGestureLogo;
    @Bind(R.id.fl_title)
    FrameLayout flTitle;
    @Bind(R.id.img_back)
    ImageView imgBack;
    @Bind(R.id.tv_company_long_name)
    TextView tvCompanyName;
    private EventBus eventBus;
    private boolean fromSetting;//数据接收 是否来之设置界面设置手势密码
    private boolean fromLockType;//在锁定设置页面设置手势密码
    private boolean fromIdpCompany;//账号激活后设置手势密码
    private boolean fromGestureManager;//access管理
    private boolean fromGestureManagerUpdate;//access more -> 更新密码
    private boolean fromSecurityCenter;//安全中心
    /**
     * Created in onCreate. Every gesture save, five-gesture update and UserState lookup goes
     * through it, keyed by the bound username in the login flow and by the IDP user id otherwise.
     */
    private UserLoginAndLockManager lockManager = null;
    /**
     * Read once in onCreate as a string, then parsed with Integer.parseInt in initLockView and
     * setLockMode, so it must hold a decimal integer or onCreate throws NumberFormatException.
     */
    private String errorNumberText;//错误次数
    private boolean fromChangeSecurity = false;   // 是否从安全方式切换界面跳转过来
    /**
     * Receives the lock view's results. onCreate attaches it only after initLockView has
     * configured the view.
     */
    CustomLockView.OnCompleteListener lockListener = new CustomLockView.OnCompleteListener() {
        @Override
        public void onComplete(String password, int[] p) {
            // 锁屏解锁和应用
            BaseSecurityActivity.setSecurityLock();
            // getSuccessHint picks the text from the view's current mode; for example,
            // SETTING_PASSWORD shows psd_set_success and VERIFY_PASSWORD shows psd_right.
            tvHint.setText(getSuccessHint());
            Logger2.log("GestureActivity", "name->" + IDPUser.getIDPUser(MelteRaApplication.getAppContext()).username + "000" + IDPUser.getBindUsername(MelteRaApplication.getAppContext()) + "isFromLogin" + fromLogin);
            // To dismiss
            if (fromSetting) {
                EventBus.getDefault().post(new IdHolder(0));
            }

            // The login flow keys storage by the bound username rather than the IDP user id, and
            // posts id 1 before the branch below runs.
            if (fromLogin) {
                lockManager.saveGesture(IDPUser.getBindUsername(MelteRaApplication.getAppContext()), 1, password);
                EventBus.getDefault().post(new IdHolder(1));
            }
            // These three branches are exclusive. The gesture-manager entry saves with flag 0 and
            // records no unlock time. The login and default entries stamp unlock_time with the
            // current millis and save with flag 1, and only the default entry posts id 12.
            if (fromGestureManager) {
                lockManager.saveGesture(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId, 0, password);
            } else if (fromLogin) {
                AppPreferences.putLong(GestureActivity.this, "unlock_time", System.currentTimeMillis());
                lockManager.saveGesture(IDPUser.getBindUsername(MelteRaApplication.getAppContext()), 1, password);
            } else {
                AppPreferences.putLong(GestureActivity.this, "unlock_time", System.currentTimeMillis());
                lockManager.saveGesture(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId, 1, password);
                EventBus.getDefault().post(new IdHolder(12));
            }

            // Independent of the chain above. A security-center entry (with no other flag set)
            // first runs the default branch, saving with 1 and posting id 12, and then saves again
            // here with 0 and posts id 4.
            if (fromSecurityCenter) {
                lockManager.saveGesture(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId, 0, password);
                EventBus.getDefault().post(new IdHolder(4));
            }
            // Runs for every entry mode, before the change-security callback and finish().
            handleAfterUnlock(GestureActivity.this);
            // 是否需要调用安全方式切换的回调
            if (fromChangeSecurity && pendingCallback != null) {
                // Reached only when both the flag and a pending callback are set. Clearing both
                // afterwards keeps a later completion from calling onSuccess again.
                pendingCallback.onSuccess();
                pendingCallback = null;
                fromChangeSecurity = false;
            }
            finish();
        }

        @Override
        public void onPointsLess(int startNumber) {
            // The lock view reports a pattern with too few points, and the number it passes is
            // formatted into getsture_less_point.
            tvHint.setText(String.format(getString(R.string.getsture_less_point), startNumber));
        }

        @Override
        public void onPasswordError(String errorNumber) {
            // The error count arrives as a string and is persisted, so the next onCreate reads it
            // back into errorNumberText and the lock view starts from that count.
            tvHint.setText(String.format(getString(R.string.pad_error_print_number), errorNumber));
            AppPreferences.setGestureErrorNumber(GestureActivity.this, errorNumber);
        }

        @Override
        public void onModeChanged(LockMode mode, String password,int[] p) {
            // Reached while setting a gesture, after the first pattern is accepted: the user is
            // asked to draw it again, and nothing is stored here.
            tvHint.setText(getString(R.string.psd_again));
        }

        @Override
        public void onStart() {
            // In the update flow, the title switches to the alter text and the forget link is
            // hidden once drawing starts.
            if (fromGestureManagerUpdate) {
                tvText.setText(getString(R.string.alter_gesture));
                tvForgetMyGesture.setVisibility(View.GONE);
            }
            tvHint.setText(R.string.create_new_gesture);
        }

        @Override
        public void onAtypism() {
            tvHint.setText(getString(R.string.psd_atypism));
        }

        @Override
        public void onOverwrite() {
            // Sets the five-gesture state to 1 for the current user key, so the next initLockView
            // and setLockMode show psd_overwirte_number.
            tvHint.setText(R.string.psd_overwirte_number);

            if (fromLogin) {
                lockManager.updateFiveGesture(IDPUser.getBindUsername(GestureActivity.this), 1);
                Logger2.log("GestureActivity", "isFromLogin");

                // Any open confirm dialog is closed first. The reminder dialog's callback posts id
                // 2 and finishes this screen.
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
                reminderDialog = new ForgetPasswordDialog(GestureActivity.this, new DialogManager.MessageCallback() {
                    @Override
                    public void onMessage(String message) {
                        Logger2.log("GestureActivity", "!!!isFromLogin");
                        EventBus.getDefault().post(new IdHolder(2));
                        finish();
                    }
                }, getString(R.string.reminder), getString(R.string.hint_five_error_gesture), true);
            } else {
                lockManager.updateFiveGesture(IDPUser.getIDPUser(GestureActivity.this).userId, 1);

                // Recovery uses the SMS-code dialog only when the stored vendor string matches and
                // the SPG_Cert_Status flag is true; otherwise the bind dialog is shown.
                if ("SPG".equals(VpnConfigStore.getVendor(GestureActivity.this))
                        && AppPreferences.getBooleanObject(GestureActivity.this, "SPG_Cert_Status")) {
                    showSmsCodeDialog(GestureActivity.this);
                } else {
                    showBindDialog(GestureActivity.this, "GestureActivity");
                }
            }
            //手势多次输入失败回调
            if (pendingCallback != null) {
                // Runs in every entry mode whenever a callback is pending, not only when
                // fromChangeSecurity is set, and reports failure once before clearing it.
                pendingCallback.onFailure();
                pendingCallback = null;
                fromChangeSecurity = false;
            }
        }

    };
    /**
     * Dismissed in onOverwrite, finishVerification and onDestroy, each time behind a null check.
     */
    private AlertDialog confirmDialog;
    private ForgetPasswordDialog reminderDialog;
    /**
     * A value of 1 means the overwrite state is set for the user. initLockView assigns it, and
     * setLockMode reads it, so initLockView must run before setupLockMode.
     */
    private int fiveGestureState;
    /**
     * Closed by dismissLoading once the password check returns.
     */
    private AlertDialog loadingDialog;
    /**
     * Kept so showSmsDialog can skip building a second dialog while one is still showing.
     */
    private TelCodeDialog smsDialog;

    /**
     * {@inheritDoc}
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture);
        MelteRaApplication.getInstance().addActivity(this);
        // Must run before any use of tvHint, lvLock or the other bound views below, or those
        // fields are still null.
        ButterKnife.bind(this);
        eventBus = EventBus.getDefault();
        // Guarded against registering the same subscriber twice; onDestroy unregisters it.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        //数据接收
        fromSetting = getIntent().getBooleanExtra("fromBySetting", false);
        // Overwrites the static fromLogin for this launch, and defaults to false when the extra is
        // absent.
        fromLogin = getIntent().getBooleanExtra("fromByLogin", false);
        fromLockType = getIntent().getBooleanExtra("isFromLockType", false);
        fromIdpCompany = getIntent().getBooleanExtra("isFromIDPCompany", false);
        fromGestureManager = getIntent().getBooleanExtra("isFromGestureManager", false);
        fromGestureManagerUpdate = getIntent().getBooleanExtra("isFromGestureManagerUpdate", false);
        fromSecurityCenter = getIntent().getBooleanExtra("isFormSecurityCenter", false);
        // 安全方式切换跳转
        fromChangeSecurity = getIntent().getBooleanExtra("isFromChangeSecurity", false);
        //状态管理
        lockManager = new UserLoginAndLockManager(GestureActivity.this);
        //错误次数
        errorNumberText = AppPreferences.getGestureErrorNumber(GestureActivity.this);

        // Order matters: initLockView sets fiveGestureState, which setLockMode, called from
        // setupLockMode, reads. The listener is attached only after the view is configured.
        initLockView();

        lvLock.setOnCompleteListener(lockListener);
        tvForgetMyGesture.setOnClickListener(this);
        imgBack.setOnClickListener(this);

        setupLockMode();

        loadCompanyInfo();
    }

    /**
     * 某处调用这个方法跳转进来 参数为操作结果的回调
     */
    public static void startForChangeSecurity(Context context, SecurityMethod.Callback callback) {
        // The callback is held in a static field, not in the Intent; the new instance sees only
        // the isFromChangeSecurity extra.
        pendingCallback = callback;
        Intent intent = new Intent(context, GestureActivity.class);
        intent.putExtra("isFromChangeSecurity", true);
        context.startActivity(intent);
    }

    private void initLockView() {
        lvLock.setShow(true);
        // Integer.parseInt throws if the stored error count is not an integer string.
        lvLock.setErrorNumber(Integer.parseInt(errorNumberText));
        lvLock.setPasswordMinLength(4);
        lvLock.setSavePin(true);
        lvLock.setSaveLockKey(passKeyMap);

        // fiveGestureState is read under the same key the listener saves under: the bound username
        // when fromLogin, the IDP user id otherwise.
        if (fromLogin){
            fiveGestureState = lockManager.getUserState(IDPUser.getBindUsername(GestureActivity.this)).getFiveGesture();
            Logger2.log("GestureActivity", IDPUser.getBindUsername(GestureActivity.this) + "111==" + fiveGestureState);
        }else {
            fiveGestureState = lockManager.getUserState(IDPUser.getIDPUser(GestureActivity.this).userId).getFiveGesture();
            Logger2.log("GestureActivity", IDPUser.getIDPUser(GestureActivity.this).userId + "111==" + fiveGestureState);
        }
        if (fiveGestureState == 1) {
            tvHint.setText(getString(R.string.psd_overwirte_number));
        }
    }

    /**
     * 加载公司信息
     */
    public void loadCompanyInfo() {
        ScanData scanData;
        scanData = AppPrefs.getScanData(MelteRaApplication.getAppContext());
        // Wraps the enterprise name in dashes, so a name X is shown as "- X -".
        tvCompanyName.setText("- " + scanData.enterpriseFullName + " -");
        // An empty logoUrl is turned into null, because Picasso rejects an empty path but treats
        // null as no request and keeps the placeholder logo. NO_CACHE skips the disk cache and
        // fetches through the network.
        Picasso.with(GestureActivity.this)
                .load(TextUtils.isEmpty(scanData.logoUrl) ? null : scanData.logoUrl)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .placeholder(R.drawable.logo)
                .error(R.drawable.logo)
                .into(imgGestureLogo);
    }

    /**
     * 注册回调 是否需要退出界面
     *
     * @param idHolder
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IdHolder idHolder) {
        Logger2.log("GestureActivity", "event.getTag()-->" + idHolder.getId());
        // Only id 3 closes this screen. Other ids, including those this activity posts itself
        // while registered, are just logged.
        if (idHolder.getId() == 3) {
            finish();
        }
    }

    /**
     * 根据操作获取界面显示
     */
    private void setupLockMode() {
        String lockText;
        // Branches are tested in priority order, so when several extras are true the earliest
        // match decides the mode, with login taking precedence over everything else.
        if (fromLogin) {
            lockText = getString(R.string.verification_gesture);
            UserState userState = lockManager.getUserState(IDPUser.getBindUsername(MelteRaApplication.getAppContext()));

            // Login verifies against the gesture stored under the bound username, and the forget
            // link is relabelled to psd_login.
            setLockMode(LockMode.VERIFY_PASSWORD, userState.getGesture(), lockText);
            tvForgetMyGesture.setText(getString(R.string.psd_login));
            tvForgetMyGesture.setVisibility(View.VISIBLE);
            flTitle.setVisibility(View.GONE);
            flTitle.setVisibility(View.VISIBLE);
        } else if (fromGestureManagerUpdate) {
            lockText = getString(R.string.verification_gesture);

            UserState userState = lockManager.getUserState(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId);
            setLockMode(LockMode.EDIT_PASSWORD, userState.getGesture(), lockText);
            tvForgetMyGesture.setText(getString(R.string.verification_psd));
            tvForgetMyGesture.setVisibility(View.VISIBLE);
            flTitle.setVisibility(View.VISIBLE);
        } else if (fromLockType) {
            UserState userState = lockManager.getUserState(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId);
            // Passes an empty title. tvText gets its real text at the end of this method, chosen
            // by whether a gesture is already stored: setgesture if none, alter_gesture otherwise.
            setLockMode(LockMode.SETTING_PASSWORD, userState.getGesture(), "");
            if (TextUtils.isEmpty(userState.getGesture())) {
                lockText = getString(R.string.setgesture);
            } else {
                lockText = getString(R.string.alter_gesture);
            }
            tvForgetMyGesture.setVisibility(View.GONE);
            flTitle.setVisibility(View.VISIBLE);
        } else if (fromIdpCompany) {
            lockText = getString(R.string.setgesture);
            UserState userState = lockManager.getUserState(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId);
            setLockMode(LockMode.SETTING_PASSWORD, userState.getGesture(), lockText);
            tvForgetMyGesture.setText(getString(R.string.verification_psd));
            tvForgetMyGesture.setVisibility(View.GONE);
            flTitle.setVisibility(View.VISIBLE);
        } else if (fromSetting || fromGestureManager || fromSecurityCenter || fromChangeSecurity) {
            lockText = getString(R.string.verification_gesture);
            UserState userState = lockManager.getUserState(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId);
            setLockMode(LockMode.VERIFY_PASSWORD, userState.getGesture(), lockText);
            tvForgetMyGesture.setText(getString(R.string.verification_psd));
            tvForgetMyGesture.setVisibility(View.VISIBLE);
            flTitle.setVisibility(View.VISIBLE);
        } else {
            lockText = getString(R.string.verification_gesture);
            UserState userState = lockManager.getUserState(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId);
            setLockMode(LockMode.VERIFY_PASSWORD, userState.getGesture(), lockText);
            tvForgetMyGesture.setText(R.string.forget_gesture);
            tvForgetMyGesture.setVisibility(View.VISIBLE);
            flTitle.setVisibility(View.GONE);
        }
        // Applied after setLockMode, so the title chosen in this method is the one that remains.
        tvText.setText(lockText);
    }

    /**
     * 主要用于设置组件参数
     *
     * @param lockMode
     * @param lockPassword
     */
    private void setLockMode(LockMode lockMode, String lockPassword, String lockText) {
        lvLock.setMode(lockMode);
        // Re-applies the error count every time a mode is set.
        lvLock.setErrorNumber(Integer.parseInt(errorNumberText));
        lvLock.setClearPasssword(false);
        // Setting mode shows the set_gesture hint and loads no old password. Verify and edit modes
        // hand the stored gesture to the view through setOldPassword.
        if (lockMode == LockMode.SETTING_PASSWORD) {
            tvHint.setText(R.string.set_gesture);
        } else {
            if (fromGestureManagerUpdate || fromSetting||fromGestureManager||fromSecurityCenter||fromChangeSecurity){
                tvHint.setText(R.string.old_gesture);
            }else {
                tvHint.setText(R.string.old_gesture2);
            }

            // Checked after the hint above, so when fiveGestureState is 1 the overwrite warning
            // replaces old_gesture or old_gesture2.
            if (fiveGestureState == 1) {
                tvHint.setText(getString(R.string.psd_overwirte_number));
            }

            lvLock.setOldPassword(lockPassword);
        }
        tvText.setText(lockText);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both dialogs are dismissed before the activity is removed from the application's list
        // and unsubscribed from EventBus.
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
        if (reminderDialog != null) {
            reminderDialog.dismiss();
        }
        MelteRaApplication.getInstance().finishActivity(this);
        EventBus.getDefault().unregister(this);
    }

    private String getSuccessHint() {
        // Stays null for any mode not listed in the switch.
        String msg = null;
        switch (lvLock.getMode()) {
            case SETTING_PASSWORD:
                msg = getString(R.string.psd_set_success);
                break;
            case EDIT_PASSWORD:
                msg = getString(R.string.psd_alter_success);
                break;
            case VERIFY_PASSWORD:
                msg = getString(R.string.psd_right);
                break;
            case CLEAR_PASSWORD:
                msg = getString(R.string.psd_clean);
                break;
        }
        return msg;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forget_my_gesture:
                //忘记 点击事件处理
                if (fromLogin) {
                    // In the login flow, the forget tap posts id 2 and closes. Otherwise it uses
                    // the same vendor and certificate check as onOverwrite, but opens
                    // showSmsDialog instead of showSmsCodeDialog.
                    EventBus.getDefault().post(new IdHolder(2));  //发送消息发送给登录界面
                    finish();
                } else {
                    if ("SPG".equals(VpnConfigStore.getVendor(GestureActivity.this))
                            && AppPreferences.getBooleanObject(GestureActivity.this, "SPG_Cert_Status")) {
                        showSmsDialog();
                    } else {
                        showBindDialog(GestureActivity.this, "GestureActivity");
                    }
                }
                break;
            case R.id.img_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void showSmsDialog() {
        // Skipped while finishing or while a previous dialog is still showing, so repeated taps
        // create at most one visible dialog.
        if (isFinishing()) {
            return;
        }

        if (smsDialog != null && smsDialog.isShowing()) {
            return;
        }

        String to = IDPUser.getIDPUser(this).phone;
        // The user's phone number passes through DeviceIdUtils.maskMiddle before being formatted
        // into code_is_send.
        String info = String.format(MelteRaApplication.getAppContext().getString(R.string.code_is_send), DeviceIdUtils.maskMiddle(to));

        smsDialog = new TelCodeDialog(GestureActivity.this, getResources().getString(R.string.sms_code),
                info, getString(R.string.cancel), getString(R.string.confirm),
                new DialogManager.HintCallback() {
                    @Override
                    public void onConfirm() {
                        // Confirm closes the dialog and then completes recovery through
                        // finishVerification; cancel only closes it.
                        if (smsDialog != null) {
                            smsDialog.dismiss();
                        }
                        finishVerification();
                    }

                    @Override
                    public void onCancel() {
                        if (smsDialog != null) {
                            smsDialog.dismiss();
                        }

                    }
                });
    }

    private void finishVerification() {

        UserLoginAndLockManager userLoginAndLockManager = new UserLoginAndLockManager(this);
        UserState userState = userLoginAndLockManager.getUserState(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId);
        // Captured before any update so the default branch can keep the user's login type while
        // resetting the rest of the state.
        int origLoginType = userState.getLoginType();

        // The lock-type and login entries reset the five-gesture state to 0, store a UserState
        // with login type 0 and call setSecurityLock. The login entry also posts id 1, and clears
        // the five-gesture state under the bound username but writes the UserState under the IDP
        // user id.
        if (fromLockType) { //是否从锁定页面过来的则到设置手势密码的地方
            lockManager.updateFiveGesture(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId, 0);
            userLoginAndLockManager.updateUserState(new UserState(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId, 0, 0, ""));
            setSecurityLock();
            finish();
        } else if (fromLogin) {
            lockManager.updateFiveGesture(IDPUser.getBindUsername(MelteRaApplication.getAppContext()), 0);
            userLoginAndLockManager.updateUserState(new UserState(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId, 0, 0, ""));
            setSecurityLock();
            Logger2.log("TAG", "finish--ensureUserPsw->");
            EventBus.getDefault().post(new IdHolder(1));
            finish();
        } else {
            lockManager.updateFiveGesture(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId, 0);
            // The default entry keeps origLoginType, posts id 2 and resets the session through
            // DeviceIdUtils.resetSession before finishing.
            userLoginAndLockManager.updateUserState(new UserState(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId, origLoginType, 0, ""));

            EventBus.getDefault().post(new IdHolder(2));
            DeviceIdUtils.resetSession(GestureActivity.this);

            if (confirmDialog != null) {
                confirmDialog.dismiss();
            }
            finish();
        }


        // Runs after finish() in every branch, because finish only schedules the close and the
        // rest of this method still executes.
        handleAfterUnlock(this);
    }

    @Override
    public void onBackPressed() {
        // Flows entered from another screen simply close. The plain unlock flow keeps the lock in
        // place instead: it starts the home screen in a new task and broadcasts
        // ACTION_CLOSE_SYSTEM_DIALOGS with reason Home.
        if (fromSetting || fromLockType || fromLogin || fromGestureManagerUpdate  || fromGestureManager  || fromSecurityCenter || fromChangeSecurity) {
            finish();
        } else {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);

            Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            closeDialog.putExtra("reason", "Home");
            sendBroadcast(closeDialog);
        }
    }

    @Override
    public void onCodeEntered(final String code) {

        // The code arrives encrypted and is decrypted with the key from JzytJin.keyFromJNI before
        // being sent.
        String password = CryptoUtil.decrypt(code, new JzytJin().keyFromJNI());

        String validatePwdUrl = ApiConfig.getValidatePwdUrl();
        OkHttpClient httpClient;
        // Certified devices get a client with the HeaderInterceptor and the platform's default
        // hostname verifier; other devices use a plain OkHttpClient.
        if (DeviceIdUtils.isCertified(this)) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.addInterceptor(new HeaderInterceptor().create(this));
            builder.hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
            httpClient = builder.build();
        } else {
            httpClient = new OkHttpClient();
        }

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        AuthenticateBean authenticateBean = new AuthenticateBean(password);

        Gson gson = new Gson();
        // The password is serialized as AuthenticateBean JSON and posted to the validation URL
        // with a bearer token taken from the stored AccessTokenDto.
        RequestBody body = RequestBody.create(JSON, gson.toJson(authenticateBean));

        AccessTokenDto accessTokenDto = AccessTokenDto.getAccessTokenDto(MelteRaApplication.getAppContext());
        String accessToken = accessTokenDto.accessToken;

        Request request = new Request.Builder()
                .url(validatePwdUrl)
                .header("Authorization", "bearer " + accessToken)
                .post(body)
                .build();

        // enqueue runs the call asynchronously, and both callbacks run off the main thread, so UI
        // work inside them goes through runOnUiThread.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call httpCall, IOException e) {
                Logger2.log("GestureActivity", "e-->" + e.getMessage());
                // A transport failure resets the 401 counter, reinitialises the VPN for the user
                // and shows the network-error toast.
                retryCount[1] = 0;
                GestureActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        VpnProxyUtils.initVpnForUser();
                        ToastUtil2.showToastRes(GestureActivity.this, R.string.net_word_error_info);
                    }
                });
            }

            @Override
            public void onResponse(Call httpCall, Response httpResponse) throws IOException {
                Logger2.log("GestureActivity", "response.code()-->" + httpResponse.code());

                // On 401 the response is closed, the counter is incremented and the token is
                // refreshed, and onRefreshed retries with the same code while the count is below
                // 2. Trace: the first 401 gives 1 and a retry; a second 401 gives 2, resets to 0
                // and shows the network error, so there is at most one retry.
                if (httpResponse.code() == 401) {
                    httpResponse.close();
                    retryCount[1]++;
                    TokenRefresher.getInstance().refreshAccessToken(MelteRaApplication.getAppContext(), new TokenRefresher.TokenRefreshCallback() {
                        @Override
                        public void onRefreshed() {
                            if (retryCount[1] < 2) {
                                onCodeEntered(code);
                            } else {
                                retryCount[1] = 0;
                                GestureActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissLoading();
                                        ToastUtil2.showToastRes(GestureActivity.this, R.string.net_word_error_info);
                                    }
                                });
                            }
                        }
                    });
                } else if (httpResponse.code() == 200) {
                    retryCount[1] = 0;
                    // body().string() reads the body and closes it, so this branch needs no
                    // explicit close.
                    String body = httpResponse.body().string();
                    // A null parse result is reported as result_error and ends the callback.
                    BaseResponse base = GsonUtils.fromJson(body, BaseResponse.class);

                    if (null == base) {
                        dismissLoading();
                        GestureActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.result_error);
                            }
                        });
                        return;
                    }
                    Logger2.log("GestureActivity", "base.errorNumber-->" + base.errorNumber);
                    // errorNumber 0 completes recovery through finishVerification, 400 shows
                    // psw_incorrect, and any other value shows result_error.
                    if (base.errorNumber == 0) {
                        dismissLoading();
                        finishVerification();
                    } else if (base.errorNumber == 400) {
                        GestureActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                ToastUtil2.showToastRes(GestureActivity.this, R.string.psw_incorrect);
                            }
                        });
                    } else {
                        GestureActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                ToastUtil2.showToastRes(GestureActivity.this, R.string.result_error);
                            }
                        });
                    }
                } else {
                    // Any HTTP status other than 200 or 401 resets the counter and is reported as
                    // a network error.
                    retryCount[1] = 0;
                    httpResponse.close();
                    GestureActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            ToastUtil2.showToastRes(GestureActivity.this, R.string.net_word_error_info);
                        }
                    });
                }
            }
        });
    }

    private void dismissLoading() {
        // Does nothing once the activity is finishing; otherwise it closes the loading dialog only
        // if it exists and is showing.
        if (isFinishing()) {
            return;
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

    }

    @Subscribe
    public void onEvent(CountHolder countHolder) {
        if (countHolder.getCount() == 5) {
            if (!isFinishing()) {
                finish();
            }
        }
    }
}
