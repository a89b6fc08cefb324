package com.meltera.certificateloginlibrary.request;

public class ScanLoginBean {
}
