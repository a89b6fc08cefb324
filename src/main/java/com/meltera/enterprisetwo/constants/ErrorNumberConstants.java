package com.meltera.enterprisetwo.constants;

/**
 * Server error kinds a MyVolleyError can carry.
 */
public enum ErrorNumberConstants {
    /**
     * The device is already registered (attached) for this account.
     */
    DeviceHasRegister
}
