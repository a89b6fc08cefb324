package com.meltera.enterprisetwo.domain;

public class PushInfo {
}
