/*
 * Lets the user turn face verification on or off, try it out, and delete their enrolled face.
 * Ticking the box asks the server how many faces are stored for the derived user id, then opens
 * FaceCameraActivity either to verify or to register; unticking resets the local lock record to
 * type 0. Each onResume rereads the local lock type and syncs the checkbox, so the outcome of the
 * camera screen shows up when the user comes back. Deletion goes through a confirmation dialog and
 * a Volley request, with the loading indicator shown before each request and hidden in its
 * callbacks.
 */
package com.meltera.enterprisetwo.activity.face;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.base.BaseLoadNoRevealActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.db.UserLoginAndLockManager;
import com.meltera.enterprisetwo.domain.DelFaceResponse;
import com.meltera.enterprisetwo.domain.IDPUser;
import com.meltera.enterprisetwo.net.response.PersonResponse;
import com.meltera.enterprisetwo.view.MyNormalActionBar;

import unnamed.ApiConfig;
import unnamed.DialogManager;
import unnamed.GetBaseResponseRequest;
import unnamed.Logger2;
import unnamed.Md5Util;
import unnamed.NetworkUtils;
import unnamed.SecurityCancelOrGoOnDialog;
import unnamed.ToastUtil2;
import unnamed.VolleyProvider;

/**
 * description: 人脸验证管理页面
 */
public class FaceManagerActivity extends BaseLoadNoRevealActivity implements View.OnClickListener {
    /**
     * Filled by the generated ViewBinder during ButterKnife.bind. They are null before that call
     * and package-visible because the binder assigns them directly.
     */
    @Bind(R.id.my_top_bar)
    MyNormalActionBar mTopBar;
    @Bind(R.id.chk_face)
    CheckBox chkFace;
    @Bind(R.id.ll_face)
    LinearLayout llFace;
    @Bind(R.id.rl_experience_face)
    RelativeLayout rlExperienceFace;
    @Bind(R.id.rl_delete_face)
    RelativeLayout rlDeleteFace;

    /**
     * Local store of per-user lock settings. Lock type 3 is the value that ticks the box and shows
     * llFace.
     */
    private UserLoginAndLockManager lockManager;
    /**
     * Non-null only while a delete confirmation is pending, so a second tap cannot build another
     * dialog.
     */
    private SecurityCancelOrGoOnDialog deleteDialog;
    /**
     * Id sent to the server and to FaceCameraActivity: the login user id run through
     * Md5Util.md5HexLogged. The lock store, by contrast, is keyed by the raw user id.
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_manager);
        // Binding must follow setContentView so the ids resolve, and every listener below depends
        // on the bound fields.
        ButterKnife.bind(this);
        userId = Md5Util.md5HexLogged(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId);
        lockManager = new UserLoginAndLockManager(this);
        handlePushNotification();
        rlExperienceFace.setOnClickListener(this);
        rlDeleteFace.setOnClickListener(this);
        chkFace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.log("FaceManagerActivity", "chkFace.isChecked()==" + chkFace.isChecked());
                // The box has already toggled when onClick runs, so isChecked is the new state.
                // Turning on is provisional: the tick is removed on no network or a request error,
                // and otherwise onResume later sets it from the lock store.
                if (chkFace.isChecked()) {
                    if (NetworkUtils.isNetworkAvailable(FaceManagerActivity.this)) {
                        checkUnlockRequired();
                    } else {
                        chkFace.setChecked(false);
                        ToastUtil2.showToastRes(FaceManagerActivity.this, R.string.no_net);
                    }
                } else {
                    // Turning off is purely local, with lock type 0 and an empty extra value; no
                    // server call is made.
                    lockManager.updateLock(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId, 0, "");
                    llFace.setVisibility(View.GONE);
                }
            }
        });
    }

    private void checkUnlockRequired() {
        showLoading();
        // A face_count above 0 means a face is already enrolled, so the camera opens in verify
        // mode. A count of 0 opens it with the registration title and userId as "name". In both
        // cases the loading indicator is hidden after the launch.
        GetBaseResponseRequest request = new GetBaseResponseRequest<>(ApiConfig.buildFaceGetUrl(userId), PersonResponse.class,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        PersonResponse personResponse = (PersonResponse) response;
                        if (personResponse.face_count>0){
                            FaceCameraActivity.startVerify(FaceManagerActivity.this, userId);
                        }else {
                            Intent intent = new Intent();
                            intent.setClass(FaceManagerActivity.this, FaceCameraActivity.class);
                            intent.putExtra("name", userId);
                            intent.putExtra("title",getString(R.string.face_regist));
                            startActivity(intent);
                        }
                        hideLoading();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // If the server cannot be reached, face lock cannot be set up, so the tick
                        // is undone.
                        chkFace.setChecked(false);
                        ToastUtil2.showToastRes(FaceManagerActivity.this, R.string.network_error_can_not_user_face);
                        hideLoading();
                    }
                });
        RequestQueue queue = VolleyProvider.getQueue(getApplicationContext());
        queue.add(request);
    }

    private void handlePushNotification() {
        mTopBar.setVisibility(View.VISIBLE);
        mTopBar.setCenterStr(getString(R.string.face_recognition));
        mTopBar.setLeftRes(R.drawable.ba_back);
        mTopBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = v.getId();
                // The action bar reports the id of the clicked child view. Only the left button or
                // its container closes the screen.
                if (i == R.id.btn_actionbar_left || i == R.id.ll_actionbar_left) {
                    finish();
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshFaceLock();
    }

    private void refreshFaceLock() {
        // Lock type 3 ticks the box and shows the options. Any other type only unticks the box and
        // leaves llFace as it was, for example hidden by an earlier untick or delete.
        if (lockManager.getUserLock(IDPUser.getIDPUser(this).userId).getLockType() == 3) {
            chkFace.setChecked(true);
            llFace.setVisibility(View.VISIBLE);
        } else {
            chkFace.setChecked(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_experience_face:
                if (NetworkUtils.isNetworkAvailable(this)) {
                    FaceCameraActivity.startVerify(this, userId);
                } else {
                    ToastUtil2.showToastRes(this, R.string.no_net);
                }
                break;
            case R.id.rl_delete_face:
                if (NetworkUtils.isNetworkAvailable(this)) {
                    // Further taps do nothing while a dialog is pending, because deleteDialog is
                    // cleared only by the dialog's confirm or cancel callback.
                    if (deleteDialog == null) {
                        showDeleteDialog();
                    }
                } else {
                    ToastUtil2.showToastRes(this, R.string.no_net);
                }
                break;
            default:
                break;
        }
    }

    private void showDeleteDialog() {
        deleteDialog = new SecurityCancelOrGoOnDialog(this, null, this.getResources().getString(R.string.txt_delete_hint), getString(R.string.cancel), getString(R.string.confirm),
                new DialogManager.HintCallback() {
                    @Override
                    public void onConfirm() {
                        deleteFace();
                        deleteDialog = null;
                    }

                    @Override
                    public void onCancel() {
                        deleteDialog = null;
                    }
                });
    }

    private void deleteFace() {
        showLoading();
        // Calls the delete URL for userId. On success the lock is reset to 0 only if it was 3, so
        // any other lock type is left alone; in both cases the box is unticked and the panel
        // hidden. A reply with success false keeps all local state.
        GetBaseResponseRequest request = new GetBaseResponseRequest<>(ApiConfig.buildFaceDeleteUrl(userId),
                DelFaceResponse.class, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                hideLoading();
                DelFaceResponse resp = (DelFaceResponse) response;
                Logger2.log("验证返回的结果", "deleted===" + resp.deleted);
                if (resp.success) {
                    if (lockManager.getUserLock(IDPUser.getIDPUser(FaceManagerActivity.this).userId).getLockType() == 3) {
                        lockManager.updateLock(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId, 0, "");
                        chkFace.setChecked(false);
                    } else {
                        chkFace.setChecked(false);
                    }
                    llFace.setVisibility(View.GONE);
                    ToastUtil2.showToastRes(FaceManagerActivity.this, R.string.delete_face_succeed);
                } else {
                    ToastUtil2.showToastRes(FaceManagerActivity.this, R.string.delete_face_fail);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                // Transport errors show the generic no-network message.
                ToastUtil2.showToastRes(FaceManagerActivity.this, R.string.no_net);
            }
        });
        RequestQueue queue = VolleyProvider.getQueue(getApplicationContext());
        queue.add(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode 1 triggers a refresh here; onResume refreshes in any case.
        if (resultCode == 1) {
            refreshFaceLock();
        }
    }
}
