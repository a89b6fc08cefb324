/*
 * Reply carrying one Version in detail, with the shared error fields.
 */
package com.meltera.enterprisetwo.net.response;

import com.meltera.enterprisetwo.domain.Version;

public class VersionResponse extends BaseResponse {

    public Version detail;
}
