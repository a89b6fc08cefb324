/*
 * Error number and message array shared by every reply class that extends it.
 */
package com.meltera.enterprisetwo.net.response;

public class BaseResponse {
    public int errorNumber;
    public String[] errors;
}
