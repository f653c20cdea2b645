/*
 * A manual runner under Robolectric with native graphics. It fixes the device identity, grants the
 * permissions, starts the SDK and MainActivity, and optionally creates or joins a room. It then
 * lets time pass in real time and renders the decor view to a PNG. device.room is checked before
 * device.join, so setting both creates a room and never joins. Each screen change goes through
 * open(), which starts the activity the current screen last asked for.
 */
package com.zego.ktv;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zego.ktv.application.ZegoApiManager;
import com.zego.ktv.application.ZegoApplication;
import com.zego.ktv.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Not a test: starts the app as one phone under Robolectric against the room server of the
 * setting ktv.server, saves a picture of the screen as target/device-ID.png and prints its texts.
 * -Ddevice.id=ID (the phone's user), -Ddevice.room=live|mv|multi (create that room),
 * -Ddevice.join=true (join the first listed room), -Ddevice.seconds=N (stay N seconds).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceRun {

    @Test
    public void run() throws Exception {
        String id = System.getProperty("device.id", "phone1");
        // Set before initSDK and before any screen exists, so every later read of these Build
        // fields sees the id.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", id);
        ReflectionHelpers.setStaticField(Build.class, "MODEL", id);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ZegoApiManager.getInstance().initSDK((ZegoApplication) app);

        Activity screen = Robolectric.setupActivity(MainActivity.class);
        // Two seconds let the room list load from the server before any click.
        run(2);
        String room = System.getProperty("device.room");
        if (room != null) {
            screen.findViewById(R.id.create_button).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Any value other than mv or multi picks the live mode.
            dialog.findViewById("mv".equals(room) ? R.id.mv : "multi".equals(room) ? R.id.live_multi : R.id.live).performClick();
            dialog.findViewById(R.id.ok).performClick();
            screen = open(screen);
        } else if (Boolean.getBoolean("device.join")) {
            RecyclerView list = screen.findViewById(R.id.room_list);
            // Measured and laid out at 1080 x 1920 so that the list has child rows to click. With
            // no rooms listed, getChildAt(0) returns null.
            list.measure(1080, 1920);
            list.layout(0, 0, 1080, 1920);
            list.getChildAt(0).performClick();
            screen = open(screen);
        }
        // Defaults to 3 seconds, which is 60 steps of run().
        run(Integer.getInteger("device.seconds", 3));

        View root = screen.getWindow().getDecorView();
        // Re-measures exactly at the window's current size so the drawing uses an up-to-date
        // layout.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File picture = new File("target/device-" + id + ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + picture.getAbsolutePath());
        printTexts(root);
    }

    /**
     * Builds the activity that from last asked to start, with the same intent, and takes it
     * through setup. An unknown class name becomes an IllegalStateException.
     */
    private static Activity open(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Each 50 ms step advances the looper clock and also sleeps 50 ms of real time, so network
     * threads keep pace with fake time. N seconds make N * 20 steps.
     */
    private static void run(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /**
     * Walks the tree depth first and prints non-empty texts. A view that is not visible cuts off
     * its whole subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
