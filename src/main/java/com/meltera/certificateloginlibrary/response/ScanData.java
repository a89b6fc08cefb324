package com.meltera.certificateloginlibrary.response;

public class ScanData {
}
