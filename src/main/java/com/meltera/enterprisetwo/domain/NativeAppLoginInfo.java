package com.meltera.enterprisetwo.domain;

/**
 * Detail of NativeAppLoginInfoResponse; no field of it is read.
 */
public class NativeAppLoginInfo {
}
