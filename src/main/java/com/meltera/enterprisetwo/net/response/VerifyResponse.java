/*
 * Verification reply with a result code, similarity score, dynamicode and boolean result.
 */
package com.meltera.enterprisetwo.net.response;

public class VerifyResponse extends BaseResponse {

    public int res_code;

    public float similarity;

    public String dynamicode;

    public boolean result;
}
