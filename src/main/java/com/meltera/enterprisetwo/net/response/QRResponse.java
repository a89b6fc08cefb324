package com.meltera.enterprisetwo.net.response;

public class QRResponse {
}
