package com.meltera.sp.store;

/**
 * Thrown when a key store is registered under a name that is already taken.
 */
public class DuplicateNameException extends Exception {

    public DuplicateNameException(String message) {
        super(message);
    }
}
