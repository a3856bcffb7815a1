package com.zenrira.collectinfo;

import android.os.Looper;
import android.support.v4.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: one stub server per JVM that the app is pointed at, and main-looper idling while
 * the app's requests run on Rx threads.
 * Call {@link #startServer()} from a @BeforeClass method (it runs before the app starts) and
 * {@link #reset()} from a @Before method.
 */
public final class AppTestSupport {
    /** Holds the server in the JVM-wide properties, so another sandbox class loader finds the same one. */
    private static final String SERVER_KEY = "collectinfo.stubserver";

    private static final long STEP_MS = 20;

    private AppTestSupport() {
    }

    /** Starts the stub server once per JVM at collectinfo.server's port (the build reserves one), else a free one. */
    public static synchronized void startServer() {
        if (System.getProperties().get(SERVER_KEY) == null) {
            String address = System.getProperty("collectinfo.server");
            StubServer server = StubServer.start(address == null ? 0 : Integer.parseInt(address.substring(address.lastIndexOf(':') + 1)));
            System.getProperties().put(SERVER_KEY, server);
            System.setProperty("collectinfo.server", "127.0.0.1:" + server.getPort());
        }
    }

    /**
     * Reloads the server's seed and forgets what earlier tests sent; also forgets FileProvider's cached roots,
     * since each test has its own storage folders.
     */
    public static void reset() {
        startServer();
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Object server = System.getProperties().get(SERVER_KEY);
        try {
            server.getClass().getMethod("reset").invoke(server);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Idles the main looper until the condition holds, failing after timeoutMs. Each round also moves
     * the looper's clock on by the real time slept, so delayed posts run as they would on a device.
     */
    public static void idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within " + timeoutMs + " ms");
            }
            try {
                Thread.sleep(STEP_MS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
