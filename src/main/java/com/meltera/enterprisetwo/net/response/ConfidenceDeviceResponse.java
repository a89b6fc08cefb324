/*
 * Reply carrying a list of ConfidenceDevice records in detail, plus the shared error fields.
 */
package com.meltera.enterprisetwo.net.response;

import com.meltera.enterprisetwo.domain.ConfidenceDevice;

import java.util.List;

public class ConfidenceDeviceResponse extends BaseResponse {
    public List<ConfidenceDevice> detail;
}
