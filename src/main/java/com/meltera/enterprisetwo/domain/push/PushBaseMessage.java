package com.meltera.enterprisetwo.domain.push;

import java.io.Serializable;

/**
 * Fields every push message carries: its type code (which PushHandlerFactory dispatches on) and
 * when it was sent. The typed payloads extend it; they are handed to screens in Intents, hence
 * Serializable.
 */
public class PushBaseMessage implements Serializable {
    public String type;
    public String send_time;
}
