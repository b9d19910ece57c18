package com.valtavo.msdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.valtavo.stub.StandInServer;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** The stand-in server on the example manifest's port, and waiting for the SDK's background work. */
final class StandIn {
    static {
        org.robolectric.shadows.ShadowLog.stream = System.out;
    }
    private static StandInServer server;

    static synchronized StandInServer server() throws Exception {
        if (server == null) {
            server = new StandInServer(18443, System.getProperty("stub.keystore"));
        }
        return server;
    }

    /** Runs the main looper until the condition holds (the SDK calls back on the main thread). */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private StandIn() {
    }
}
