package com.evredex.swappmarket.testing;

import android.os.Looper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import stubserver.MarketServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host side of the tests and of the start command: one market server replacement on loopback
 * for the JVM, and the app's server settings pointed at it before the app starts.
 */
public final class MarketHost {

    /** A test may name another data directory (catalogue.tsv, users.tsv, ...) before the app starts. */
    public static final String DATA_PROPERTY = "swappmarket.server.data";

    private static MarketServer server;

    private MarketHost() {
    }

    public static synchronized MarketServer server() {
        if (server == null) {
            try {
                server = MarketServer.start(dataDir(), 0, 0);
            } catch (Exception e) {
                throw new IllegalStateException("the market server did not start", e);
            }
            System.setProperty("swappmarket.server.https", server.httpsBase());
            System.setProperty("swappmarket.server.http", server.httpBase());
            System.setProperty("swappmarket.server.test", server.httpBase());
        }
        return server;
    }

    /** The data directory the system property {@value #DATA_PROPERTY} names; null: the default data. */
    private static Path dataDir() {
        String dir = System.getProperty(DATA_PROPERTY);
        return dir == null ? null : Paths.get(dir);
    }

    /** Starts a new server on the ports of the stopped one, with the same data; the app keeps its settings. */
    public static synchronized MarketServer restartServer() {
        try {
            server = MarketServer.start(dataDir(), server.httpsPort(), server.httpPort());
        } catch (Exception e) {
            throw new IllegalStateException("the market server did not start again", e);
        }
        return server;
    }

    /** A copy of the default data directory in a new temporary folder, for a test to change. */
    public static Path copyOfData() throws IOException {
        Path dir = Files.createTempDirectory("market-data");
        try (Stream<Path> files = Files.list(Paths.get("stubs/server/data"))) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Files.copy(f, dir.resolve(f.getFileName()));
            }
        }
        return dir;
    }

    /** Stops the server and starts it again on the same ports, serving the data directory dir. */
    public static synchronized MarketServer restartServer(Path dir) {
        System.setProperty(DATA_PROPERTY, dir.toString());
        server.stop();
        return restartServer();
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
