// Stand-in for the SSL tunnel engine's native control class com.brabevia.sdk.ServiceCtrl, which
// cannot be had. The engine is not rebuilt: Wrapper() holds the calling thread, as the engine's
// service loop does, until Stop() is called, so "running" (the tunnel thread being alive) and
// stopping behave as with the engine; no traffic is carried.
package com.brabevia.sdk;

public class ServiceCtrl {
    private static final Object LOCK = new Object();
    private static boolean running;

    public static void Wrapper(String tunnel, String policy, String pin, String confPath, String applist) {
        synchronized (LOCK) {
            running = true;
            while (running) {
                try {
                    LOCK.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    running = false;
                }
            }
        }
    }

    public static void Stop() {
        synchronized (LOCK) {
            running = false;
            LOCK.notifyAll();
        }
    }
}
