package com.meltera.enterprisetwo.domain;

import com.meltera.enterprisetwo.net.response.BaseResponse;

/**
 * Answer to GetForgetPswCode: the id the code was sent under.
 */
public class GetForgetPswCodeResponse extends BaseResponse {
    private String codeUuid;

    public String getCodeUuid() {
        return codeUuid;
    }
}
