package com.meltera.certificateloginlibrary.response;

public class QRResponse {
}
