package com.meltera.certificateloginlibrary.response;

public class PostScanBean {
}
