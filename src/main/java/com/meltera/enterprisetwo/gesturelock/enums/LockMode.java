/*
 * Lists the four modes a pattern lock runs in: setting, editing, verifying or clearing a password.
 */
package com.meltera.enterprisetwo.gesturelock.enums;

/**
 * 图案锁的状态模式
 */
public enum LockMode {

    SETTING_PASSWORD,

    EDIT_PASSWORD,

    VERIFY_PASSWORD,

    CLEAR_PASSWORD
}
