/*
 * Polls a condition every 10 ms for up to ten seconds, idling the main looper each time. On
 * timeout it returns silently, leaving the caller's next assertion to fail.
 */
package com.zaltaro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Runs the main looper until a background request's callback has come back.
 */
public final class TestSupport {

    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Runs callbacks posted after the condition turned true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
