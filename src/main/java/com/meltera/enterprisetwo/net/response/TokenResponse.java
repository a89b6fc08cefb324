/*
 * Reply carrying one Token in detail, plus the shared error fields.
 */
package com.meltera.enterprisetwo.net.response;

import com.meltera.enterprisetwo.domain.Token;

public class TokenResponse extends BaseResponse {

    public Token detail;
}
