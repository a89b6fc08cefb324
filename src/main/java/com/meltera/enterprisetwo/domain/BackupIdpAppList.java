package com.meltera.enterprisetwo.domain;

import com.meltera.enterprisetwo.net.response.BaseResponse;

import java.util.List;

/**
 * The server-side backup of the user's Web account OTP entries.
 */
public class BackupIdpAppList extends BaseResponse {
    private List<BackupIdpAppChildBean> otpUserList;

    public List<BackupIdpAppChildBean> getOtpUserList() {
        return otpUserList;
    }
}
