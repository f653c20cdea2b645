/*
 * Shared setup and helpers for the Robolectric tests of the room screens. startServer runs before
 * each test class but starts the server only once per JVM and reuses its port afterwards. waitFor
 * and pass move the main looper's fake clock while short real sleeps let network threads deliver.
 * open builds a room screen from a RoomInfo shaped as the room list passes it. roomId keeps the id
 * prefixes in RoomType order.
 */
package com.zego.ktv;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zego.ktv.application.ZegoApiManager;
import com.zego.ktv.entity.RoomInfo;
import com.zego.ktv.module.ui.KtvModuleActivity;
import com.zego.ktv.ui.KtvLiveActivity;
import com.zego.ktv.ui.KtvMultiLiveActivity;
import com.zego.ktv.ui.KtvMvActivity;
import com.zego.zegoliveroom.server.RoomServer;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the room server stand-in once on a free loopback port and points the setting ktv.server
 * at it; runs the main looper while the network threads work. Also the small helpers of the room
 * screens' tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class KtvTestBase {
    static final String SONG = "海阔天空(伴奏)-Beyond";

    /**
     * Zero until the first class starts the server. Because the field is static, later classes in
     * the same JVM reuse the port.
     */
    private static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        if (port == 0) {
            // Port 0 asks for a free port, and the one actually bound is returned.
            port = RoomServer.start(0);
        }
        // Set again for every class, since the login failure tests change this setting and restore
        // it.
        System.setProperty(RoomServer.SETTING, "127.0.0.1:" + port);
    }

    /** Runs the main looper, advancing its clock in small steps, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // A 10 s real-time limit. Each round passes 20 ms of fake time, so the fake clock can run
        // far ahead of the wall clock.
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
            // The real 5 ms sleep gives other threads time to post their results. The final idle
            // runs what they posted without moving the clock.
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A loopback address nobody listens on. */
    static String noServer() throws IOException {
        // Binds a free loopback port and closes it on return, so the address refuses connections
        // unless another socket takes the port.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "127.0.0.1:" + closed.getLocalPort();
        }
    }

    /** The permissions the app asks for, granted. */
    static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** This app's user, as the room screens and the room list know it. */
    static UserInfo appUser() {
        return new UserInfo(ZegoApiManager.getInstance().getUserId(), ZegoApiManager.getInstance().getName(), "", "", 0, 0, 0);
    }

    /** The id of the owner's room of this type, as the create dialog makes it. */
    static String roomId(RoomType type, String owner) {
        // Indexed by RoomType.ordinal(), so the array order must follow the enum, matching the
        // screens array in open().
        return new String[]{"#mv-ktv-", "#ktv-", "#multi-ktv"}[type.ordinal()] + owner;
    }

    /** Opens the owner's room of this type as RoomListFragment does, with role 1 (owner) or 2. */
    @SuppressWarnings("unchecked")
    static <T extends KtvModuleActivity> ActivityController<T> open(RoomType type, int role, UserInfo owner) {
        RoomInfo info = new RoomInfo();
        info.setRoomID(roomId(type, owner.getUserId()));
        info.setRoomName("K歌房");
        info.setRoomRole(role);
        info.setAnchorIdName(owner.getUserId());
        info.setAnchorNickName(owner.getUserName());
        Bundle bundle = new Bundle();
        bundle.putSerializable("room", info);
        Class<?>[] screens = {KtvMvActivity.class, KtvLiveActivity.class, KtvMultiLiveActivity.class};
        // setup() creates, starts and resumes the screen. The unchecked cast relies on the
        // caller's T matching the screen for this type.
        return Robolectric.buildActivity((Class<T>) screens[type.ordinal()], new Intent().putExtra("value", bundle)).setup();
    }

    /** The texts shown under view, laid out at phone size. */
    static String texts(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 1920);
        view.layout(0, 0, 1080, view.getMeasuredHeight());
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Collects every TextView's text, hidden or empty included, one per line in tree order.
        // Button labels count because Button extends TextView.
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Whether a room tool (DisableTextView) shows its disabled state. */
    static boolean disabled(View tool) {
        for (int state : tool.getDrawableState()) {
            if (state == R.attr.disable) return true;
        }
        return false;
    }
}
