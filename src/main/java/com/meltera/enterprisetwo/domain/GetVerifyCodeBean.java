package com.meltera.enterprisetwo.domain;

public class GetVerifyCodeBean {
}
