/*
 * Drives a live room as its singer under Robolectric: it checks the log button, then the tip shown
 * before singing, then queues the app user to sing, opens the sound effect dialog, clicks every
 * choice of its three groups, toggles audition and destroys the activity. Results are read back by
 * reflection, from static fields of ZegoAudioProcessing and from the loopback field of the
 * activity's ZegoLiveRoom.
 */
package com.zego.ktv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zego.ktv.ui.KtvLiveActivity;
import com.zego.ktv.ui.LogsActivity;
import com.zego.ktv.view.SoundEffectDialog;
import com.zego.zegoavkit2.audioprocessing.ZegoAudioProcessing;
import com.zego.zegoliveroom.ZegoLiveRoom;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The singer's sound effect dialog in a live room, and the room's log button. */
public class SoundEffectTest extends KtvTestBase {

    @Test
    public void soundEffectsAndAuditionFromTheSingersTool() throws Exception {
        grantPermissions();
        ActivityController<KtvLiveActivity> controller = open(RoomType.LIVE, 1, appUser());
        KtvLiveActivity activity = controller.get();
        // The queue request below calls the room member directly, so nothing goes on until the
        // activity has made it.
        waitFor(() -> activity.ktvRoomMember != null);
        pass(2000);

        activity.findViewById(R.id.log_tv).performClick();
        // The log button only starts LogsActivity, so the assertion reads the class name from the
        // next started intent's component.
        assertEquals(LogsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Off until the user sings: a tap gives the tip only.
        View tool = activity.findViewById(R.id.tool_sound_effect_tv);
        tool.performClick();
        assertFalse(ShadowDialog.getLatestDialog() instanceof SoundEffectDialog);
        assertEquals(activity.getString(R.string.tool_sound_effect_disable_tip), ShadowToast.getTextOfLatestToast());

        // Queues the app user for a solo audio song and presses the timer panel's button once it
        // shows. After that the same tool opens the dialog instead of the tip.
        activity.ktvRoomMember.applyJoinQueue(SingType.SINGLE, SONG, PublishingType.AUDIO, 1);
        waitFor(() -> activity.findViewById(R.id.timer_layout).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.timer_button_tv).performClick();
        tool.performClick();
        SoundEffectDialog dialog = (SoundEffectDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        pass(10);

        // Each choice's code (group 16, 32, 48 plus its index) is applied to the audio effects.
        RecyclerView groups = dialog.findViewById(R.id.sound_effect_recycler_view);
        // choice0 comes last because its values are the off state asserted after leaving. Starting
        // from choice1 makes each click change what was applied.
        int[] choices = {R.id.choice1, R.id.choice2, R.id.choice0};
        // One row per group, formatted as effect(group) gives it: group 0 is the voice changer
        // value, group 1 stereo on/angle, and group 2 reverb on/mode. For example, choice2 of
        // group 1 gives "true/60".
        String[][] applied = {{"7.0", "-3.0", "0.0"}, {"true/120", "true/60", "false/0"},
                {"true/WARM_CLUB", "true/LARGE_AUDITORIUM", "false/SOFT_ROOM"}};
        for (int group = 0; group < 3; group++) {
            for (int i = 0; i < choices.length; i++) {
                groups.findViewHolderForAdapterPosition(group).itemView.findViewById(choices[i]).performClick();
                assertEquals(applied[group][i], effect(group));
            }
        }

        // The audition switch drives loopback; turning it off shows the tip.
        View audition = dialog.findViewById(R.id.checkbox);
        // Counting toasts shows that turning audition on adds none.
        int toasts = ShadowToast.shownToastCount();
        audition.performClick();
        assertEquals(true, field(activity.mZegoLiveRoom, "loopback"));
        assertEquals(toasts, ShadowToast.shownToastCount());
        audition.performClick();
        assertEquals(false, field(activity.mZegoLiveRoom, "loopback"));
        assertEquals(activity.getString(R.string.sound_effect_audition_close_tip), ShadowToast.getTextOfLatestToast());

        // Leaving the room puts every effect back off.
        groups.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.choice1).performClick();
        audition.performClick();
        // Takes the activity through its whole teardown, then lets 100 ms pass before the state is
        // read.
        controller.pause().stop().destroy();
        pass(100);
        // All three groups go into one string, so a failure shows every value at once.
        assertEquals("0.0 false/0 false/SOFT_ROOM", effect(0) + " " + effect(1) + " " + effect(2));
        assertEquals(false, field(activity.mZegoLiveRoom, "loopback"));
    }

    /** The state the audio effect stand-in keeps for one group. */
    private static String effect(int group) throws Exception {
        // The fields read for each group, joined with "/" in this order.
        String[][] names = {{"sVoiceChanger"}, {"sStereo", "sStereoAngle"}, {"sReverb", "sReverbMode"}};
        StringBuilder state = new StringBuilder();
        for (String name : names[group]) {
            // The separator goes only before a second field, and a null owner reads a static
            // field.
            state.append(state.length() > 0 ? "/" : "").append(field(null, name));
        }
        return state.toString();
    }

    private static Object field(Object owner, String name) throws Exception {
        // A null owner means a static field of ZegoAudioProcessing; any other owner is read as an
        // instance field of ZegoLiveRoom. setAccessible lets the field be read whatever its
        // access.
        Field field = (owner == null ? ZegoAudioProcessing.class : ZegoLiveRoom.class).getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
