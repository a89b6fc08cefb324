package com.meltera.enterprisetwo.domain;

/**
 * Item of VersionResponse; no field of it is read.
 */
public class Version {
}
