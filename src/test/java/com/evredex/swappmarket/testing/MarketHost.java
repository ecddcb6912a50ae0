package com.evredex.swappmarket.testing;

import android.os.Looper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.MarketServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host side of the tests and of the start command: one market server replacement on loopback
 * for the JVM, and the app's server settings pointed at it before the app starts.
 */
public final class MarketHost {

    private static MarketServer server;

    private MarketHost() {
    }

    public static synchronized MarketServer server() {
        if (server == null) {
            try {
                server = MarketServer.start();
            } catch (Exception e) {
                throw new IllegalStateException("the market server did not start", e);
            }
            System.setProperty("swappmarket.server.https", server.httpsBase());
            System.setProperty("swappmarket.server.http", server.httpBase());
            System.setProperty("swappmarket.server.test", server.httpBase());
        }
        return server;
    }

    /** Runs the main looper until the condition holds; fails after the timeout. */
    public static void await(String what, BooleanSupplier condition, long seconds) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
