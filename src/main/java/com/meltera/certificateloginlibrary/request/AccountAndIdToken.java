package com.meltera.certificateloginlibrary.request;

public class AccountAndIdToken {
}
