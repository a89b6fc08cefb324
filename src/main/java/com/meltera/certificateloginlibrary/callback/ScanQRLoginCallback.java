/*
 * Listener with two success overloads, a type-code string or a ScanLoginBean, and one failure
 * callback.
 */
package com.meltera.certificateloginlibrary.callback;

import com.meltera.enterprisetwo.domain.ScanLoginBean;

public interface ScanQRLoginCallback {
    /**
     * 成功
     * */
    void onSuccess(String typeCode);

    void onSuccess(ScanLoginBean scanLoginBean);

    void onFail(int code, String s);

}
