/*
 * Lets the signed-in user turn voice-print unlocking on or off, try a verification, and delete the
 * stored voice model. The checkbox and the llVoice panel mirror the user's stored lock from
 * UserLoginAndLockManager, re-read in onResume, where lock type 4 is treated as the voice lock.
 * Checking the box asks the voice engine whether a model exists, then opens VoicePrintActivity to
 * verify or to register. Deleting goes through a confirm dialog and a "del" request, and on
 * success resets the lock to 0. Every request and launch uses the same key: "jz" plus
 * Md5Util.md5Short of the user id.
 */
package com.meltera.enterprisetwo.activity.voice;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.base.BaseLoadNoRevealActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.db.UserLoginAndLockManager;
import com.meltera.enterprisetwo.domain.IDPUser;
import com.meltera.enterprisetwo.view.MyNormalActionBar;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechListener;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Logger2;
import unnamed.DialogManager;
import unnamed.ErrorReporter;
import unnamed.Md5Util;
import unnamed.NetworkUtils;
import unnamed.SecurityCancelOrGoOnDialog;
import unnamed.ToastUtil2;
import unnamed.VoicePrintVerifier;

/**
 * Also serves as the click listener for the two rows, rl_experience_voice and rl_delete_voice, and
 * tells them apart by view id in onClick.
 */
public class VoicePrintManagerActivity extends BaseLoadNoRevealActivity implements View.OnClickListener {

    /**
     * 23 characters long, within the tag length limit of android.util.Log.
     */
    private static final String TAG = "VoicePrintManagerActivi";

    @Bind(R.id.my_top_bar)
    MyNormalActionBar mTopBar;

    @Bind(R.id.chk_voice)
    CheckBox chkVoice;
    @Bind(R.id.ll_voice)
    LinearLayout llVoice;
    @Bind(R.id.rl_experience_voice)
    RelativeLayout rlExperienceVoice;
    @Bind(R.id.rl_delete_voice)
    RelativeLayout rlDeleteFace;

    /**
     * Created once in onCreate and shared by queryVoiceModel and deleteVoiceModel; each request
     * passes in its own SpeechListener.
     */
    private VoicePrintVerifier voiceEngine;
    /**
     * Holds the delete confirmation so onDestroy can dismiss it; set back to null when the user
     * confirms or cancels.
     */
    private SecurityCancelOrGoOnDialog confirmDialog;
    /**
     * Source of the per-user lock type; the checkbox state is derived from it and is not stored
     * separately.
     */
    private UserLoginAndLockManager loginLockManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_print_manager);
        // Must follow setContentView, because the views are looked up in the inflated layout;
        // every field access below depends on it.
        ButterKnife.bind(this);
        loginLockManager = new UserLoginAndLockManager(this);
        // Titles the top bar and wires its back handling, so it needs mTopBar already bound.
        handlePushNotification();
        rlExperienceVoice.setOnClickListener(this);
        rlDeleteFace.setOnClickListener(this);

        // The init callback only logs: code 0 is treated as success, and any other code is logged
        // with its value.
        voiceEngine = new VoicePrintVerifier(this, new InitListener() {

            @Override
            public void onInit(int i) {
                if (i == 0) {
                    Logger2.log(TAG, "引擎初始化成功");
                } else {
                    Logger2.log(TAG, "引擎初始化失败，错误码：" + i);
                }
            }
        });
        // A click listener rather than a change listener, so setChecked calls from
        // checkUnlockRequired or the request callbacks do not re-enter this handler.
        chkVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.log(TAG, "chkFace.isChecked()==" + chkVoice.isChecked());
                // When onClick runs, isChecked already shows the new state, so true means the user
                // has just turned voice on.
                if (chkVoice.isChecked()) {
                    if (NetworkUtils.isNetworkAvailable(VoicePrintManagerActivity.this)) {
                        queryVoiceModel();
                    } else {
                        // Without network the box is unchecked at once, since the model query
                        // cannot be sent.
                        chkVoice.setChecked(false);
                        ToastUtil2.showToastRes(VoicePrintManagerActivity.this, R.string.no_net);
                    }

                } else {
                    // Unchecking resets a voice lock to type 0 locally at once. No network is needed
                    // and the model on the server is kept.
                    if (loginLockManager.getUserLock(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId).getLockType() == 4) {
                        loginLockManager.saveLock(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId, 0, "");
                    }
                    llVoice.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume, so any change to the stored lock made while this screen was in
        // the background shows up in the box and panel.
        checkUnlockRequired();

    }

    /**
     * 校验设置
     */
    private void checkUnlockRequired() {
        int type = loginLockManager.getUserLock(IDPUser.getIDPUser(this).userId).getLockType();
        // Example: a stored type of 4 checks the box and shows llVoice; 0 or any other type
        // unchecks it and hides the panel.
        if (type == 4) {
            chkVoice.setChecked(true);
            llVoice.setVisibility(View.VISIBLE);
        } else {
            chkVoice.setChecked(false);
            llVoice.setVisibility(View.GONE);
        }
    }

    private void handlePushNotification() {
        mTopBar.setCenterStr(getString(R.string.voice_verify));
        mTopBar.setVisibility(View.VISIBLE);
        mTopBar.setLeftRes(R.drawable.ba_back);
        mTopBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Matches the id of the view passed in; either left id finishes the activity, and
                // any other id does nothing.
                switch (v.getId()) {
                    case R.id.btn_actionbar_left:
                    case R.id.ll_actionbar_left://返回
                        finish();
                        break;
                }
            }
        });
    }

    /**
     * Sends a "que" request for the user's key and routes on the JSON reply. The loading view is
     * shown first and hidden by whichever callback arrives.
     */
    private void queryVoiceModel() {
        showLoading();
        voiceEngine.sendVerifyRequest("que", "jz" + Md5Util.md5Short(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId),
                new SpeechListener() {

                    @Override
                    public void onEvent(int i, Bundle bundle) {
                        // Any engine event hides the loading view; the event type and bundle are
                        // not inspected.
                        hideLoading();
                    }

                    @Override
                    public void onBufferReceived(byte[] bytes) {
                        hideLoading();
                        // Decoded with the platform default charset.
                        String result = new String(bytes);
                        Logger2.log(TAG, "result-->" + result);
                        try {
                            // The reply must be a JSON object with a string cmd and an int ret;
                            // otherwise JSONException is thrown and handled in the catch below.
                            JSONObject json = new JSONObject(result);
                            String cmd = json.getString("cmd");
                            int ret = json.getInt("ret");
                            // cmd is checked rather than assumed, so a "del" reply arriving here
                            // is only logged.
                            if ("del".equals(cmd)) {
                                if (ret == 0) {
                                    Logger2.log(TAG, "删除成功");
                                } else if (ret == -1) {
                                    Logger2.log(TAG, "删除失败，模型不存在");
                                }
                            } else if ("que".equals(cmd)) {
                                // ret 0 is handled as model present and opens verification; ret -1
                                // opens registration; any other ret does nothing.
                                if (ret == 0) {
                                    Logger2.log(TAG, "模型存在");
                                    VoicePrintActivity.launchVerify(VoicePrintManagerActivity.this, "jz" + Md5Util.md5Short(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId));
                                } else if (ret == -1) {
                                    Logger2.log(TAG, "模型不存在");
                                    VoicePrintActivity.launchRegister(VoicePrintManagerActivity.this, "jz" + Md5Util.md5Short(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId));
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed reply is reported and logged, and the checkbox stays as
                            // the user set it.
                            ErrorReporter.report(e);
                            Log.d(TAG, e.getMessage());
                        }
                    }

                    @Override
                    public void onCompleted(SpeechError speechError) {
                        hideLoading();
                        // A null error or error code 0 counts as success and changes nothing here.
                        if (speechError != null && speechError.getErrorCode() != 0) {
                            Logger2.log(TAG, "操作失败：" + speechError.getPlainDescription(true));
                            // Nothing was saved, so the box follows the stored lock again.
                            checkUnlockRequired();
                            // 10116 is handled like ret -1 and launches registration; 10202 shows
                            // the no-network toast; any other code is only logged.
                            if (speechError.getErrorCode() == 10116) {
                                Logger2.log(TAG, "模型不存在");
                                VoicePrintActivity.launchRegister(VoicePrintManagerActivity.this, "jz" + Md5Util.md5Short(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId));
                            } else if (speechError.getErrorCode() == 10202) {
                                ToastUtil2.showToastRes(VoicePrintManagerActivity.this, R.string.no_net);
                            }

                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Both rows need network first; without it a toast is shown and nothing else happens.
        switch (v.getId()) {
            case R.id.rl_experience_voice:
                if (NetworkUtils.isNetworkAvailable(this)) {
                    // Opens verification directly, without first asking whether a model exists.
                    VoicePrintActivity.launchVerify(this, "jz" + Md5Util.md5Short(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId));
                } else {
                    ToastUtil2.showToastRes(this, R.string.no_net);
                }

                break;
            case R.id.rl_delete_voice:
                if (NetworkUtils.isNetworkAvailable(this)) {
                    // Deletion starts only from the dialog's confirm callback, not here.
                    showDeleteDialog();
                } else {
                    ToastUtil2.showToastRes(this, R.string.no_net);
                }

                break;
        }
    }

    /**
     * Sends a "del" request for the same key that queryVoiceModel uses, and updates the lock and
     * the UI once the reply confirms the deletion.
     */
    private void deleteVoiceModel() {
        showLoading();
        voiceEngine.sendVerifyRequest("del", "jz" + Md5Util.md5Short(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId),
                new SpeechListener() {

                    @Override
                    public void onEvent(int i, Bundle bundle) {
                        hideLoading();
                    }

                    @Override
                    public void onBufferReceived(byte[] bytes) {
                        hideLoading();
                        String result = new String(bytes);
                        Logger2.log(TAG, "result-->" + result);
                        try {
                            JSONObject json = new JSONObject(result);
                            String cmd = json.getString("cmd");
                            int ret = json.getInt("ret");
                            if ("del".equals(cmd)) {
                                if (ret == 0) {
                                    Logger2.log(TAG, "删除成功");
                                    // A stored voice lock (type 4) is reset to 0 with an empty
                                    // value; other lock types are left as they are, but the box is
                                    // unchecked in both branches.
                                    int type = loginLockManager.getUserLock(IDPUser.getIDPUser(VoicePrintManagerActivity.this).userId).getLockType();
                                    if (type == 4) {
                                        loginLockManager.saveLock(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId, 0, "");
                                        chkVoice.setChecked(false);
                                    } else {
                                        chkVoice.setChecked(false);
                                    }
                                    llVoice.setVisibility(View.GONE);
                                    ToastUtil2.showToastRes(VoicePrintManagerActivity.this, R.string.delete_voice_succeed);
                                } else if (ret == -1) {
                                    Logger2.log(TAG, "删除失败，模型不存在");
                                    ToastUtil2.showToastRes(VoicePrintManagerActivity.this, R.string.delete_voice_fail);
                                }
                            } else if ("que".equals(cmd)) {
                                // A "que" reply here is routed the same way as in queryVoiceModel.
                                if (ret == 0) {
                                    Logger2.log(TAG, "模型存在");
                                    VoicePrintActivity.launchVerify(VoicePrintManagerActivity.this, "jz" + Md5Util.md5Short(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId));
                                } else if (ret == -1) {
                                    Logger2.log(TAG, "模型不存在");
                                    VoicePrintActivity.launchRegister(VoicePrintManagerActivity.this, "jz" + Md5Util.md5Short(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId));
                                }
                            }
                        } catch (JSONException e) {
                            ErrorReporter.report(e);
                            Log.d(TAG, e.getMessage());
                        }
                    }

                    @Override
                    public void onCompleted(SpeechError speechError) {
                        hideLoading();
                        // Errors here do not re-check the stored lock: 10116 is only logged and
                        // 10202 shows the no-network toast.
                        if (speechError != null && speechError.getErrorCode() != 0) {
                            Log.d(TAG, "操作失败：" + speechError.getPlainDescription(true));
                            if (speechError.getErrorCode() == 10116) {
                                Log.d(TAG, "模型不存在");

                            } else if (speechError.getErrorCode() == 10202) {
                                ToastUtil2.showToastRes(VoicePrintManagerActivity.this, R.string.no_net);
                            }

                        }
                    }
                });
    }

    /**
     * Both callbacks clear confirmDialog, so onDestroy only dismisses a dialog whose callbacks
     * have not yet run.
     */
    private void showDeleteDialog() {
        confirmDialog = new SecurityCancelOrGoOnDialog(this, null, getResources().getString(R.string.txt_delete_voice_hint), getString(R.string.cancel),
                getString(R.string.confirm), new DialogManager.HintCallback() {
            @Override
            public void onConfirm() {
                // deleteVoiceModel runs before the field is cleared; it does not read
                // confirmDialog.
                deleteVoiceModel();
                confirmDialog = null;
            }

            @Override
            public void onCancel() {
                confirmDialog = null;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a confirmation still open when the activity is destroyed, so the dialog does
        // not outlive its window.
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
    }
}
