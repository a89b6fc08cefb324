package com.meltera.enterprisetwo.domain;

public class P12LoginBean {
}
