package com.meltera.enterprisetwo.domain.push;

public class AttachDeviceItem {
}
