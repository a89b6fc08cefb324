package com.meltera.enterprisetwo.domain;

/**
 * Item of TrendListResponse; no field of it is read.
 */
public class Trend {
}
