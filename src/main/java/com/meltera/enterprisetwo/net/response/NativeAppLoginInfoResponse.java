package com.meltera.enterprisetwo.net.response;

import com.meltera.enterprisetwo.domain.NativeAppLoginInfo;

/**
 * Response whose detail holds the login info of a native app.
 */
public class NativeAppLoginInfoResponse extends BaseResponse {
    public NativeAppLoginInfo detail;
}
