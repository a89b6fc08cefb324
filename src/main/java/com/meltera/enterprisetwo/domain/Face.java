package com.meltera.enterprisetwo.domain;

/**
 * A face found by the detect call (DetectResponse.face).
 */
public class Face {
    public String face_id;
}
