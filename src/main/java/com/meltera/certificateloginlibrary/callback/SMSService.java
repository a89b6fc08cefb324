/*
 * Listener receiving a code string on success, or an integer on failure.
 */
package com.meltera.certificateloginlibrary.callback;

/**
 * 验证码回调
 */
public interface SMSService {
    public void getCodeSuccess(String code);

    public void getCodeFail(int code);
}
