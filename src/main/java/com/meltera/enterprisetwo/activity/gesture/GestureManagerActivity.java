/*
 * Screen where the user turns gesture unlock on or off and changes the gesture pattern. onCreate
 * binds the views and loads the current user's UserState through UserLoginAndLockManager. A click
 * either saves a new state with lock type 1, when a pattern already exists, or opens
 * GestureActivity with a boolean extra that names the mode. Each time the screen comes back to the
 * front, the stored state is read again, so the checkbox and the alter row show what was saved,
 * not just what was clicked.
 */
package com.meltera.enterprisetwo.activity.gesture;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.base.BaseActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.db.UserLoginAndLockManager;
import com.meltera.enterprisetwo.domain.IDPUser;
import com.meltera.enterprisetwo.domain.UserState;
import com.meltera.enterprisetwo.view.MyNormalActionBar;

import unnamed.Logger2;

public class GestureManagerActivity extends BaseActivity{

    @Bind(R.id.my_top_bar)
    MyNormalActionBar mTopBar;
    @Bind(R.id.chk_gesture)
    CheckBox chkGesture;
    @Bind(R.id.rl_alter_gesture)
    RelativeLayout rlAlterGesture;

    /**
     * Cached state of the current user, loaded in checkUnlockRequired and reloaded after each save
     * and on each refresh; the click handlers read it, so it must be loaded before any click.
     */
    private UserState userState = null;

    /**
     * Holds only the state most recently passed to saveUserState.
     */
    private UserState newUserState = null;

    /**
     * Created in checkUnlockRequired; refreshGestureView relies on it being set, which holds
     * because onCreate runs before onResume.
     */
    private UserLoginAndLockManager lockManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_manager);
        ButterKnife.bind(this);

        initTopBar();

        // Must run before the listeners and onResume, which read userState and lockManager.
        checkUnlockRequired();

        chkGesture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.log("GestureManagerActivity", "chkGesture.isChecked()==" + chkGesture.isChecked());
                // The checkbox has already toggled when onClick runs, so true means the user has
                // just switched the option on.
                if (chkGesture.isChecked()) {//选中 创建手势解锁
                    if (!TextUtils.isEmpty(userState.getGesture())) {//已有手势图案
                        Logger2.log("GestureManagerActivity", "选中手势解锁");
                        rlAlterGesture.setVisibility(View.VISIBLE);
                        // Enabling with an existing pattern needs no new drawing: the state is
                        // rewritten with lock type 1, keeping the login type and gesture, then
                        // read back so userState matches storage.
                        newUserState = new UserState(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId, userState.getLoginType(), 1, userState.getGesture());
                        lockManager.saveUserState(newUserState);
                        userState = lockManager.queryUserState(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId);
                    } else {
                        Logger2.log("GestureManagerActivity", "创建手势");
                        startGestureActivity("isFromLockType");
                    }

                } else {
                    // Switching off is left to GestureActivity; when this screen returns,
                    // refreshGestureView sets the checkbox from storage.
                    startGestureActivity("isFromGestureManager");
                }
            }
        });

        rlAlterGesture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handlePushNotification();
            }
        });
    }

    private void checkUnlockRequired() {
        lockManager = new UserLoginAndLockManager(this);
        userState = lockManager.queryUserState(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId);
    }

    private void handlePushNotification() {
        // A lock type of 1 is the case refreshGestureView shows as checked, so here the existing
        // pattern is to be changed; otherwise this follows the same enable-or-create steps as the
        // checkbox.
        if (userState.getLockType() == 1) {
            startGestureActivity("isFromGestureManagerUpdate");
            rlAlterGesture.setVisibility(View.VISIBLE);
            Logger2.log("GestureManagerActivity","修改手势");
        } else {
            if (!TextUtils.isEmpty(userState.getGesture())) {//已有手势图案
                Logger2.log("GestureManagerActivity","选中手势解锁");
                rlAlterGesture.setVisibility(View.VISIBLE);
                newUserState = new UserState(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId, userState.getLoginType(), 1, userState.getGesture());
                lockManager.saveUserState(newUserState);
                userState = lockManager.queryUserState(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId);
            } else {
                Logger2.log("GestureManagerActivity","创建手势");
                startGestureActivity("isFromLockType");
            }
        }
    }

    //初始化标题栏
    private void initTopBar() {
        mTopBar.setVisibility(View.VISIBLE);
        mTopBar.setCenterStr(getString(R.string.getsture));
        mTopBar.setLeftRes(R.drawable.ba_back);
        mTopBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the two left-side ids close the screen; clicks with any other id are
                // ignored.
                switch (v.getId()) {
                    case R.id.btn_actionbar_left:
                    case R.id.ll_actionbar_left:
                        finish();
                        break;
                }
            }
        });
    }

    private void startGestureActivity(String extraString) {
        Intent intent = new Intent(GestureManagerActivity.this, GestureActivity.class);
        // The mode travels as the key of a boolean extra set to true, for example isFromLockType
        // when a new pattern must be created.
        intent.putExtra(extraString, true);
        startActivity(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart is always followed by onResume, so returning from GestureActivity refreshes
        // twice from the same stored state.
        refreshGestureView();
    }

    private void refreshGestureView() {
        // Read from storage rather than reusing the cached userState, because GestureActivity may
        // have saved a different state in the meantime.
        userState = lockManager.queryUserState(IDPUser.getIDPUser(MelteRaApplication.getAppContext()).userId);
        // Example: after enabling, lock type 1 shows the alter row and checks the box; any other
        // value hides the row and clears the box.
        if (userState.getLockType() == 1) {//手势
            rlAlterGesture.setVisibility(View.VISIBLE);
            chkGesture.setChecked(true);
        } else {
            rlAlterGesture.setVisibility(View.GONE);
            chkGesture.setChecked(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshGestureView();
    }
}
