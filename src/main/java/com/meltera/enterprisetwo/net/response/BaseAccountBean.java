package com.meltera.enterprisetwo.net.response;

/**
 * Fields shared by the native and OIDC account entries of a native application.
 */
public class BaseAccountBean {
}
