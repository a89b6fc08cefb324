package com.meltera.enterprisetwo.domain;

import com.meltera.enterprisetwo.net.response.BaseResponse;

import java.util.List;

/**
 * The user's network (COTP) accounts as the server lists them.
 */
public class NetwordOtpBean extends BaseResponse {
    private List<NetworkAppBean> networkApplications;

    public int getErrorNumber() {
        return errorNumber;
    }

    public List<NetworkAppBean> getNetworkApplications() {
        return networkApplications;
    }
}
