package com.meltera.enterprisetwo.domain;

/**
 * Posted on the event bus when the face screen is done; the code tells how.
 */
public class FaceEvent {
    private final int code;

    public FaceEvent(int code) {
        this.code = code;
    }
}
