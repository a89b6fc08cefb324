package com.meltera.enterprisetwo.domain;

/**
 * Holds the one-time login code read from a scanned QR code.
 */
public class OneTimeLoginCode {
    public String oneTimeLoginCode;
}
