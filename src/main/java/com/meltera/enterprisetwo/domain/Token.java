package com.meltera.enterprisetwo.domain;

/**
 * Item of TokenResponse; no field of it is read.
 */
public class Token {
}
