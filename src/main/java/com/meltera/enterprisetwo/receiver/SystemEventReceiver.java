/*
 * Receives screen-off and close-system-dialogs broadcasts. When the current user has an unlock
 * method, it marks the app locked and raises both gesture flags on IDPMainActivity. A
 * close-system-dialogs broadcast counts only when its "reason" extra is "homekey" or "recentapps";
 * any other reason, or none, leaves the state unchanged.
 */
package com.meltera.enterprisetwo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meltera.enterprisetwo.activity.main.IDPMainActivity;
import com.meltera.enterprisetwo.gestureutils.LockPatternUtils;

import unnamed.Logger2;

/**
 * 系统事件：锁屏、按 Home 键或最近任务键离开应用时，若开启了解锁方式，回到应用时需要重新解锁。
 */
public class SystemEventReceiver extends BroadcastReceiver {
    private static final String TAG = "SystemEventReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger2.log(TAG, "action=" + action);
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            requireUnlock(context);
        } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
            String reason = intent.getStringExtra("reason");
            if ("homekey".equals(reason) || "recentapps".equals(reason)) {
                requireUnlock(context);
            }
        }
    }

    private void requireUnlock(Context context) {
        LockPatternUtils lockPatternUtils = LockPatternUtils.getInstance(context);
        if (lockPatternUtils.isLockEnabled(context)) {
            // The preference survives a process restart, while the two static flags live only in
            // memory, so all three are set together.
            lockPatternUtils.setLocked(context, true);
            IDPMainActivity.needGestureAction = true;
            IDPMainActivity.needGestureActionAgain = true;
        }
    }
}
