package com.meltera.enterprisetwo.domain.push;

/**
 * Push telling that the account logged in on another device.
 */
public class OtherDeviceLoginData extends PushBaseMessage {
}
