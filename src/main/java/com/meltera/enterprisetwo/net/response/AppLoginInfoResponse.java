/*
 * Server reply that adds a BasicAppInfo detail to the shared error fields.
 */
package com.meltera.enterprisetwo.net.response;

import com.meltera.enterprisetwo.domain.BasicAppInfo;

public class AppLoginInfoResponse extends BaseResponse {

    public BasicAppInfo detail;
}
