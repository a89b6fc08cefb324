package com.meltera.enterprisetwo.domain;

import com.meltera.enterprisetwo.net.response.BaseResponse;

/**
 * Answer to InviteRegisterBean: the new account's data, encrypted (info) under the key named by
 * authKey.
 */
public class InviteRegisterResponse extends BaseResponse {
    public String authKey;
    public String info;
}
