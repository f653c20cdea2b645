/*
 * One long test of a chorus round among three members of a live room: the owner's screen plus two
 * TestDevice peers, u2 and u3. Peers are driven through their member objects and checked by
 * awaiting the event strings they record. The owner is checked through its views and its
 * ktvRoomMember. The order of steps matters. The join results are asserted while the lead is still
 * waiting for the chorus. The second start click moves the room into karaoke, after which joining
 * is refused with a different result.
 */
package com.zego.ktv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.zego.ktv.ui.KtvLiveActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Chorus: the owner leads a chorus song queued with the enqueue dialog's defaults,
 * u2 joins the chorus, u3 listens; the four JoinChorusError results.
 */
public class ChorusTest extends KtvTestBase {

    @Test
    public void chorusRoundAndJoinResults() {
        ActivityController<KtvLiveActivity> c = open(RoomType.LIVE, 1, appUser());
        KtvLiveActivity a = c.get();
        // Waits for the login toast so the owner is in the room before the peers join and the song
        // is queued.
        waitFor(() -> ShadowToast.showedToast("登陆房间成功"));
        TestDevice two = new TestDevice(RoomType.LIVE, "u2", appUser()), three = new TestDevice(RoomType.LIVE, "u3", appUser());
        String lead = appUser().getUserId();

        TestDevice.enqueue(a, false);
        View timer = a.findViewById(R.id.timer_layout);
        TextView button = a.findViewById(R.id.timer_button_tv);
        waitFor(() -> timer.getVisibility() == View.VISIBLE);
        assertEquals(a.getString(R.string.timer_start_singing_for_leader), button.getText().toString());
        button.performClick();

        // The lead waits with a countdown and a start button; the others are offered the chorus.
        waitFor(() -> a.getString(R.string.timer_main_wait_for_chorus_btn_text).equals(button.getText().toString()));
        assertEquals(View.VISIBLE, timer.getVisibility());
        // The expected string carries a 10000 countdown, the lead's id and true. Once karaoke
        // starts, the same event reports 0 and false.
        two.await("onJoinChorusUi 10000 " + lead + " true");
        three.await("onKtvRoomChange WAIT_JOIN_CHORUS");
        two.member.applyJoinChorus();
        two.await("onJoinChorusResults JOIN_SUCCESS");
        two.member.applyJoinChorus();
        two.await("onJoinChorusResults BAN_REPEAT_JOIN_CHORUS");
        three.member.applyJoinChorus();
        // u2 already holds the only chorus place, so u3's request is refused as exceeding the
        // maximum.
        three.await("onJoinChorusResults CHORUS_EXCEEDS_MAX");
        assertEquals(MemberState.CHORUS, two.member.getMemberState());

        // Once the chorus stream is up: the lead plays its second stream, the audience plays both.
        waitFor(() -> a.ktvRoomMember.getKtvChorusSize() == 1);
        // The lead's second played stream is u2's stream id with a _chorus suffix, read from the
        // activity's playStream2 field.
        waitFor(() -> "s_u2_chorus".equals(ReflectionHelpers.getField(a, "playStream2")));
        three.await("startPlayingStream s_u2 CHORUS_CHANNEL");
        // u2 plays the lead's stream, the one recorded for the first queue entry, on the lead
        // singer channel.
        assertTrue(two.has("startPlayingStream " + a.ktvRoomMember.getRoomQueueInfo().get(0).getStreamInfo() + " LEAD_SINGER_CHANNEL"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.second_time_delay_tv).getVisibility());

        button.performClick();
        waitFor(() -> a.ktvRoomMember.getKtvRoomState() == KtvRoomState.START_KARAOKE);
        three.await("onJoinChorusUi 0 " + lead + " false");
        three.member.applyJoinChorus();
        three.await("onJoinChorusResults CURRENT_BAN_JOIN_CHORUS");

        // The chorus follows the lead's side info and sends it back: the lead shows the delay.
        TextView delay = a.findViewById(R.id.second_time_delay_tv);
        // Three seconds of fake time let the lyric updates carried in the lead's side info reach
        // both peers.
        pass(3000);
        two.await("onUpdateLyrics U2");
        three.await("onUpdateLyrics U3");
        waitFor(() -> delay.getText().toString().startsWith("延时"));

        // u2 leaving the chorus makes u3 see the chorus exit and shows the lead a solo label.
        // Skipping then ends the song for everyone.
        two.member.karaokeOver(true);
        three.await("onKtvRoomChange CHORUS_EXIT");
        waitFor(() -> a.findViewById(R.id.second_solo_tv).getVisibility() == View.VISIBLE);
        a.skipTv.performClick();
        three.await("onKaraokeOver " + lead + " true");
        two.await("onKaraokeOver " + lead + " true");

        // The owner's screen is closed before the peers, as with the other room tests.
        c.pause().stop().destroy();
        two.close();
        three.close();
    }
}
