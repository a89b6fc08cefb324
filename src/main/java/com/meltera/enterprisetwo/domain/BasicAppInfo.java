package com.meltera.enterprisetwo.domain;

/**
 * Application entry of AppLoginInfoResponse; no field of it is read.
 */
public class BasicAppInfo {
}
