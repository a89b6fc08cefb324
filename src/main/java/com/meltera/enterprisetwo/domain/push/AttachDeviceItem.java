package com.meltera.enterprisetwo.domain.push;

/**
 * A trusted-device account read from an attach-device QR code and kept in device_user_table.
 */
public class AttachDeviceItem {
    public String name;
    public String secret;
    public String token;
    public String companyname;
}
