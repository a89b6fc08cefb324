/*
 * Marks the app as locked whenever this broadcast arrives, whatever the intent contains.
 */
package com.meltera.enterprisetwo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.gestureutils.LockPatternUtils;

import unnamed.Logger2;

/**
 * 应用锁屏 广播
 */
public class LockBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.debug(LockBroadcastReceiver.class.getSimpleName(),"lock--lock");
        LockPatternUtils lockPatternUtils = LockPatternUtils.getInstance(MelteRaApplication.getAppContext());
        // The application context is used instead of the receiver's context for both the lookup
        // and the update.
        lockPatternUtils.setLocked(MelteRaApplication.getAppContext(),true);
    }
}
