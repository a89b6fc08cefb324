/*
 * Reply wrapping an AccessTokenDto behind a getter and setter, plus the shared error fields
 * inherited from BaseResponse.
 */
package com.meltera.enterprisetwo.net.response;

import com.meltera.enterprisetwo.domain.AccessTokenDto;

public class RefreshATResponse extends BaseResponse {

    private AccessTokenDto accessTokenDto;

    public AccessTokenDto getAccessTokenDto() {
        return accessTokenDto;
    }

    public void setAccessTokenDto(AccessTokenDto accessTokenDto) {
        this.accessTokenDto = accessTokenDto;
    }
}
