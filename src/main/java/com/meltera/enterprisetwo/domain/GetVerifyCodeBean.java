package com.meltera.enterprisetwo.domain;

import com.meltera.enterprisetwo.net.response.BaseResponse;

/**
 * Answer to an SMS code request: the (masked) number the code went to.
 */
public class GetVerifyCodeBean extends BaseResponse {
    private String phoneNumber;

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
