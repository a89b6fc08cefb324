package com.meltera.enterprisetwo.domain;

/**
 * Trusted device entry of ConfidenceDeviceResponse; no field of it is read.
 */
public class ConfidenceDevice {
}
