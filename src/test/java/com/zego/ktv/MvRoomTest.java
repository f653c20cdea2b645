/*
 * Runs MV-room rounds as the owner of KtvMvActivity: a queued song's invitation and countdown,
 * accepting it, playing the MV through external video capture, switching audio tracks, and ending
 * by media end, by expiry or by skip. Before turns on external video capture before the screen
 * opens, as the create dialog does, then waits for login plus 500 ms. After destroys the activity
 * and lets 100 ms pass. Frame counts from ZegoExternalVideoCapture are sampled before and after
 * steps to show that frames flow only while a song plays.
 */
package com.zego.ktv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.zego.ktv.application.ZegoApiManager;
import com.zego.ktv.demo.MediaPlayerDemo;
import com.zego.ktv.ui.KtvMvActivity;
import com.zego.zegoavkit2.ZegoExternalVideoCapture;
import com.zego.zegoliveroom.constants.ZegoAvConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The MV room as its owner, through KtvMvActivity and the room server. */
public class MvRoomTest extends KtvTestBase {

    private ActivityController<KtvMvActivity> controller;
    private KtvMvActivity a;
    private String me;

    @Before
    public void openRoom() {
        // as the create dialog's MV choice does before it opens the screen
        ZegoApiManager.getInstance().openExternalVideoCapture();
        // The owner's user id is matched against the audience's onKaraokeOver event.
        me = ZegoApiManager.getInstance().getUserId();
        controller = open(RoomType.MV, 1, appUser());
        a = controller.get();
        waitFor(() -> "登陆房间成功".equals(ShadowToast.getTextOfLatestToast()));
        pass(500);
    }

    @After
    public void closeRoom() {
        controller.pause().stop().destroy();
        pass(100);
    }

    @Test
    public void mvRoundPlaysCapturesTogglesAndEndsWithTheMedia() {
        TestDevice fan = new TestDevice(RoomType.MV, "fan", appUser());
        enqueue("大海");
        View timer = a.findViewById(R.id.timer_layout);
        // The invitation counts down in whole seconds from 20: after 1000 ms the text reads 19,
        // and the skip button stays disabled until the song starts.
        waitFor(() -> timer.getVisibility() == View.VISIBLE);
        TextView countdown = a.findViewById(R.id.timer_tv);
        assertEquals("20秒后自动放弃", countdown.getText().toString());
        pass(1000);
        assertEquals("19秒后自动放弃", countdown.getText().toString());
        assertTrue(disabled(a.skipTv));

        // The frame count is taken before accepting, so only frames captured for this song count.
        long framesBefore = ZegoExternalVideoCapture.getCapturedFrameCount();
        a.findViewById(R.id.timer_button_tv).performClick();
        assertEquals(View.GONE, timer.getVisibility());
        waitFor(() -> a.ktvRoomMember.getKtvRoomState() == KtvRoomState.START_KARAOKE);
        assertEquals(MemberState.LEAD_SINGER, a.ktvRoomMember.getMemberState());
        // the MV's two audio tracks: the accompaniment is picked and the toggle enabled
        waitFor(() -> a.ktvRoomMember.getAudioStream() == 1 && !disabled(a.originalTv));
        pass(600);
        assertEquals(View.VISIBLE, a.findViewById(R.id.main_texture_view).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.mv_no_live).getVisibility());
        assertEquals("伴奏", a.originalTv.getText().toString());
        // The encoder is set to 700 by 480 for this MV, and the captured frames have the same 700
        // width.
        ZegoAvConfig config = ZegoApiManager.getInstance().getZegoAvConfig();
        assertEquals(700, config.getVideoEncodeResolutionWidth());
        assertEquals(480, config.getVideoEncodeResolutionHeight());
        // the player's frames go through the renderer to the external capture client
        waitFor(() -> ZegoExternalVideoCapture.getCapturedFrameCount() > framesBefore + 3);
        assertEquals(700, ZegoExternalVideoCapture.getLastCapturedFormat().width);
        // the audience plays the published stream
        fan.await("onStartPlay");
        assertTrue(fan.has("startPlayingStream " + ZegoApiManager.getInstance().getStreamID() + " LEAD_SINGER_CHANNEL"));

        // Each toggle flips the track and its label; switching to 0, the original, also reaches
        // the fan's member.
        a.originalTv.performClick();
        waitFor(() -> "原唱".equals(a.originalTv.getText().toString()));
        assertEquals(0, a.ktvRoomMember.getAudioStream());
        waitFor(() -> fan.member.getAudioStream() == 0);
        a.originalTv.performClick();
        waitFor(() -> "伴奏".equals(a.originalTv.getText().toString()));
        assertEquals(1, a.ktvRoomMember.getAudioStream());

        // the 26 s MV ends by itself: the song is over, not interrupted
        pass(27000);
        waitFor(() -> a.ktvRoomMember.getKtvRoomState() == KtvRoomState.STATELESS);
        waitFor(() -> a.findViewById(R.id.main_texture_view).getVisibility() == View.GONE);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("本次歌唱结束"));
        assertEquals(MemberState.IDLE, a.ktvRoomMember.getMemberState());
        assertTrue(a.ktvRoomMember.getRoomQueueInfo().isEmpty());
        assertTrue(disabled(a.originalTv) && disabled(a.skipTv) && disabled(a.soundEffectTv));
        assertEquals("原唱", a.originalTv.getText().toString());
        // With no song playing, the frame count stays the same over 300 ms, so capture has
        // stopped.
        long frames = ZegoExternalVideoCapture.getCapturedFrameCount();
        pass(300);
        assertEquals(frames, ZegoExternalVideoCapture.getCapturedFrameCount());
        fan.await("onKaraokeOver " + me + " false");
        fan.close();
    }

    @Test
    public void expiryDeclinesTheInvitationAndSkipEndsTheSong() {
        enqueue("我们不一样");
        View timer = a.findViewById(R.id.timer_layout);
        waitFor(() -> timer.getVisibility() == View.VISIBLE);
        // 21000 ms outlasts the 20 s countdown; expiry hides the timer, shows the no-live view,
        // removes the queue entry and shows the timeout toast.
        pass(21000);
        assertEquals(View.GONE, timer.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.mv_no_live).getVisibility());
        waitFor(() -> a.ktvRoomMember.getRoomQueueInfo().isEmpty());
        assertEquals("上麦超时..", ShadowToast.getTextOfLatestToast());
        // a late tap accepts nothing
        a.findViewById(R.id.timer_button_tv).performClick();
        pass(1000);
        assertEquals(KtvRoomState.STATELESS, a.ktvRoomMember.getKtvRoomState());

        enqueue("我们不一样");
        waitFor(() -> timer.getVisibility() == View.VISIBLE);
        a.findViewById(R.id.timer_button_tv).performClick();
        waitFor(() -> a.ktvRoomMember.getKtvRoomState() == KtvRoomState.START_KARAOKE && !disabled(a.originalTv));
        // The encode width for this song is 640, unlike the 700 of the first test's MV.
        assertEquals(640, ZegoApiManager.getInstance().getZegoAvConfig().getVideoEncodeResolutionWidth());
        // Skipping ends the song as interrupted and resets the player's position to 0.
        a.skipTv.performClick();
        waitFor(() -> a.ktvRoomMember.getKtvRoomState() == KtvRoomState.STATELESS);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("中断本次唱歌"));
        assertTrue(disabled(a.originalTv) && disabled(a.skipTv));
        MediaPlayerDemo player = ReflectionHelpers.getField(a, "player");
        assertEquals(0, player.mMediaPlayer.getCurrentDuration());
    }

    /** The screen's own enqueue: the tool, the dialog's next page, the song's button. */
    private void enqueue(String song) {
        assertFalse(TestDevice.enqueue(a, song).isShowing());
    }
}
