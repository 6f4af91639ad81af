package com.welrevel.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welrevel.server.GameServer;

import java.io.File;
import java.net.BindException;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Host side of the tests: the server stand-in on this machine, at the address AppProperties
 * names, and a wait that lets Volley's answers reach the main looper.
 */
final class TestSupport {

    private static boolean sServerStarted = false;

    private TestSupport() {
    }

    static void startServer() throws Exception {
        if (!sServerStarted) {
            try {
                new GameServer(new File("stubs/server")).start(8080);
            } catch (BindException alreadyServing) {
                // Another sandbox of this run started it.
            }
            sServerStarted = true;
        }
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                fail("Timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
