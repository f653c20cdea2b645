package com.zego.ktv;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zego.zegoliveroom.server.RoomServer;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the room server stand-in once on a free loopback port and points the setting ktv.server
 * at it; runs the main looper while the network threads work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class KtvTestBase {

    private static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        if (port == 0) {
            port = RoomServer.start(0);
        }
        System.setProperty(RoomServer.SETTING, "127.0.0.1:" + port);
    }

    /** Runs the main looper, advancing its clock in small steps, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            pass(20);
        }
    }

    /** Lets ms of fake time pass on the main looper, with a short real pause for other threads. */
    public static void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
