package com.meltera.enterprisetwo.domain.push;

/**
 * Push of a device-sync request or its result: the other device's name. Passed to
 * OtherDeviceSyActivity as "action_sy_bean".
 */
public class RequestDeviceData extends PushBaseMessage {
    public String deviceName;
}
