/*
 * A single Robolectric test. It checks the application class, the timer factory and the user id,
 * then drives MainActivity from its room list to its settings tab. After each step it lets 10 ms
 * of fake time pass on the main looper so that fragment transactions commit before the container
 * is inspected.
 */
package com.zego.ktv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.view.View;

import com.zego.ktv.application.ZegoApiManager;
import com.zego.ktv.application.ZegoApplication;
import com.zego.ktv.fragment.RoomListFragment;
import com.zego.ktv.fragment.ZegoSettingFragment;
import com.zego.ktv.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The application starts the SDK and the engine's timers; the launcher shows the room list. */
public class AppStartTest extends KtvTestBase {

    @Test
    public void launcherShowsRoomListAndReachesSettings() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ZegoApplication);
        // A null timer would mean the engine's timer factory was not installed when the
        // application started.
        assertNotNull(UtilsFactoryManager.sharedInstance().createTimer());
        // The serial reads "unknown" here, as on any phone from Android 8 on: the user is the install's.
        assertNotEquals(Build.UNKNOWN, ZegoApiManager.getInstance().getUserId());

        // setupActivity takes the screen through create, start and resume. pass(10) then runs the
        // queued fragment work.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        pass(10);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof RoomListFragment);
        View list = activity.findViewById(R.id.room_list);
        assertNotNull(list);

        // The click swaps the fragment inside the same container, so the container itself must
        // stay visible.
        activity.findViewById(R.id.tab_setting).performClick();
        pass(10);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof ZegoSettingFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_container).getVisibility());
    }
}
