package com.meltera.enterprisetwo.domain;

public class BasicAppInfo {
}
