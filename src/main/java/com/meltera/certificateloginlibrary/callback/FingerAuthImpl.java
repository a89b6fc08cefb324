/*
 * Listener told only whether authentication passed or failed, with no detail.
 */
package com.meltera.certificateloginlibrary.callback;

/**
 * 指纹登录回调
 */
public interface FingerAuthImpl {

    public void onAuthSuccess();

    public void onAuthFail();

}
