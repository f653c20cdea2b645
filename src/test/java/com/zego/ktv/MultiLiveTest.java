/*
 * Runs multi-live seat scenarios between the owner on KtvMultiLiveActivity and a TestDevice named
 * "two" in the same room. Before opens the room and the device, and waits until the device has
 * seen seat 3 idle, so that each test starts with every seat free. After closes the device first
 * and then the activity. Seats are reached through the SEATS container ids, index 0 to 3. The UI
 * shows these as seats 1 to 4. Checks on the device go through its event log, as strings such as
 * "onMultiState VIDEO 0 <user>" or "updatePlayView 0 <stream>".
 */
package com.zego.ktv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.zego.ktv.application.ZegoApiManager;
import com.zego.ktv.ui.KtvMultiLiveActivity;
import com.zego.ktv.view.EnqueueDialog;
import com.zego.ktv.view.RoomTipDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.Set;

/**
 * The multi-live seats with two users, the owner through KtvMultiLiveActivity and
 * the room server, the other a TestDevice in the same room.
 */
public class MultiLiveTest extends KtvTestBase {

    /**
     * Seat container ids in seat order; the index is the one used by applyJoinMultiLive and by the
     * events.
     */
    private static final int[] SEATS = {R.id.multi1, R.id.multi2, R.id.multi3, R.id.multi4};
    private ActivityController<KtvMultiLiveActivity> controller;
    private KtvMultiLiveActivity a;
    private TestDevice two;
    private String me, myName;

    @Before
    public void openRoom() {
        me = ZegoApiManager.getInstance().getUserId();
        myName = ZegoApiManager.getInstance().getName();
        controller = open(RoomType.MULTI_LIVE, 1, appUser());
        a = controller.get();
        waitFor(() -> "登陆房间成功".equals(ShadowToast.getTextOfLatestToast()));
        two = new TestDevice(RoomType.MULTI_LIVE, "two", appUser());
        // An idle state for seat 3 with an empty user shows that the device has received the seat
        // list.
        assertTrue(two.has("onMultiState IDLE 3 "));
    }

    @After
    public void closeRoom() {
        two.close();
        controller.pause().stop().destroy();
        pass(100);
    }

    @Test
    public void seatRoundWithTwoUsers() {
        String myStream = ZegoApiManager.getInstance().getStreamID();
        // Seat 0 taken with video must show the end button, the video view and both mic and camera
        // toggles.
        applyThroughSeat(0, true);
        waitFor(() -> a.endTv.getVisibility() == View.VISIBLE);
        assertEquals("加入多人连麦成功", ShadowToast.getTextOfLatestToast());
        assertEquals(MultiLiveState.JOIN_MULTI_LIVE_SUCCESS, a.ktvRoomMember.getMemberMultiLiveState());
        waitFor(() -> seat(0, R.id.video).getVisibility() == View.VISIBLE);
        assertEquals(myName, ((TextView) seat(0, R.id.member_name_tv)).getText().toString());
        assertEquals(View.VISIBLE, seat(0, R.id.microphone_iv).getVisibility());
        assertEquals(View.VISIBLE, seat(0, R.id.camera_iv).getVisibility());
        // the other sees the seat and plays its stream into it
        waitFor(() -> two.has("onMultiState VIDEO 0 " + me) && two.has("updatePlayView 0 " + myStream));
        assertTrue(two.has("startPlayingStream " + myStream));

        // The device takes seat 2 with audio only; its seat shows the audio icon and its name,
        // with no mic toggle or apply button.
        two.member.applyJoinMultiLive(2, PublishingType.AUDIO);
        two.await("onJoinMultiLive JOIN_SUCCESS");
        assertTrue(two.has("onMultiLoading true JOIN_SUCCESS 2"));
        assertTrue(two.has("startPublishingStream " + two.stream + " 0 AUDIO"));
        waitFor(() -> seat(2, R.id.audio_apply_iv).getVisibility() == View.VISIBLE);
        assertEquals("Two", ((TextView) seat(2, R.id.member_name_tv)).getText().toString());
        assertEquals(View.GONE, seat(2, R.id.microphone_iv).getVisibility());
        assertEquals(View.GONE, seat(2, R.id.apply_button).getVisibility());
        // The room object's private playing set and playViews map are read by reflection to check
        // that the device's stream plays into seat 2's video view.
        Set<String> playing = ReflectionHelpers.getField(a.mZegoLiveRoom, "playing");
        Map<String, View> views = ReflectionHelpers.getField(a.mZegoLiveRoom, "playViews");
        waitFor(() -> playing.contains(two.stream));
        assertSame(seat(2, R.id.video), views.get(two.stream));

        // mic toggles of one's seat reach the other
        seat(0, R.id.microphone_iv).performClick();
        two.await("onMultiDeviceState AUDIO 0 false");
        waitFor(() -> !seat(0, R.id.microphone_iv).isSelected());
        two.member.enableMic(false, 2, DeviceChannel.MULTI_LIVE_CHANNEL);
        assertTrue(two.has("onEnableMic false"));
        // The device's mic-off reaches the owner as seat 2's mic view tagged with Boolean.FALSE.
        waitFor(() -> Boolean.FALSE.equals(seat(2, R.id.microphone_iv).getTag()));

        // the end button frees the seat for everyone
        a.endTv.performClick();
        // A count of 2 means that seat 0's idle state arrived twice: once in the initial seat list
        // and once after the end button.
        waitFor(() -> two.count("onMultiState IDLE 0 ") == 2 && two.has("stopPlayingStream " + myStream));
        waitFor(() -> seat(0, R.id.apply_button).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, seat(0, R.id.video).getVisibility());
        assertEquals(View.GONE, a.endTv.getVisibility());
        // A freed seat shows its placeholder name, the index plus one, again: index 0 shows
        // "1号麦位".
        assertEquals("1号麦位", ((TextView) seat(0, R.id.member_name_tv)).getText().toString());
        // a seat taken again has its mic open, as it shows, though it was off when the last seat was left
        applyThroughSeat(1, false);
        waitFor(() -> seat(1, R.id.microphone_iv).getVisibility() == View.VISIBLE);
        assertTrue(seat(1, R.id.microphone_iv).isSelected());
        // The micEnabled field must be true again on a new seat, even though the mic was turned
        // off on the last one.
        assertTrue((Boolean) ReflectionHelpers.getField(a.mZegoLiveRoom, "micEnabled"));
        // a seated user who leaves the room frees the seat too
        two.close();
        waitFor(() -> seat(2, R.id.apply_button).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, seat(2, R.id.audio_apply_iv).getVisibility());
        assertEquals("3号麦位", ((TextView) seat(2, R.id.member_name_tv)).getText().toString());
        waitFor(() -> !playing.contains(two.stream));
    }

    @Test
    public void refusalsBusySeatedTwiceAndSongWithoutSeat() {
        // no seat, no song: the dialog shows the hint, the member refuses
        a.enqueueTv.performClick();
        pass(100);
        EnqueueDialog dialog = a.getEnqueueDialog();
        assertFalse(dialog.enqueueButton.isEnabled());
        assertEquals("上麦后才能点歌", dialog.enqueueButtonDescTv.getText().toString());
        dialog.dismiss();
        // A direct queue call without a seat also fails, for both the owner and the device, and
        // after 1000 ms the queue is still empty.
        a.ktvRoomMember.applyJoinQueue(SingType.SINGLE, SONG, PublishingType.AUDIO, 1);
        waitFor(() -> "点歌, 请加入多人连麦后再点歌".equals(ShadowToast.getTextOfLatestToast()));
        two.member.applyJoinQueue(SingType.SINGLE, "捉泥鳅(原唱)-无名", PublishingType.AUDIO, 1);
        assertTrue(two.has("onJoinMultiLive REQUEST_SONG_FAILURE"));
        pass(1000);
        assertTrue(a.ktvRoomMember.getRoomQueueInfo().isEmpty());

        applyThroughSeat(1, false);
        waitFor(() -> a.endTv.getVisibility() == View.VISIBLE);
        // The dialog, which is still the same instance, enables its button once the owner holds a
        // seat.
        assertTrue(dialog.enqueueButton.isEnabled());
        // the seat is taken
        two.member.applyJoinMultiLive(1, PublishingType.VIDEO);
        // A taken seat answers JOIN_FAILURE_BUSY, and the device never starts publishing.
        two.await("onJoinMultiLive JOIN_FAILURE_BUSY");
        assertFalse(two.has("startPublishingStream"));
        // one is seated already
        applyThroughSeat(3, true);
        waitFor(() -> "你已处于上麦状态, 请不要重复上麦".equals(ShadowToast.getTextOfLatestToast()));
        pass(500);
        assertFalse(two.has("onMultiState NOMEMBER 3"));
        assertEquals(View.VISIBLE, seat(3, R.id.apply_button).getVisibility());
        assertEquals(View.VISIBLE, seat(1, R.id.audio_apply_iv).getVisibility());
    }

    @Test
    public void seatedUserSingsInTheSeatAndTheOtherFollows() {
        String myStream = ZegoApiManager.getInstance().getStreamID();
        // The owner takes seat 0 with audio, and the device binds the stream before the song is
        // queued.
        applyThroughSeat(0, false);
        waitFor(() -> a.endTv.getVisibility() == View.VISIBLE && two.has("updatePlayView 0 " + myStream));
        // TestDevice.enqueue returns the enqueue dialog, which must already be dismissed once the
        // song is queued.
        assertFalse(TestDevice.enqueue(a, "世上只有妈妈好(原唱)-儿歌").isShowing());
        waitFor(() -> a.findViewById(R.id.timer_layout).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.timer_button_tv).performClick();
        waitFor(() -> a.ktvRoomMember.getKtvRoomState() == KtvRoomState.START_KARAOKE);
        assertFalse(disabled(a.skipTv));
        // the accompaniment's progress reaches the other as side info of the seat's stream
        pass(3000);
        two.await("onUpdateLyrics Two ");
        assertTrue(two.has("onKtvRoomChange START_KARAOKE"));

        // the end of the music ends the song; the seat and its stream stay
        pass(31000);
        two.await("onKaraokeOver " + me + " false");
        waitFor(() -> disabled(a.skipTv));
        assertEquals(KtvRoomState.STATELESS, a.ktvRoomMember.getKtvRoomState());
        assertEquals(View.VISIBLE, seat(0, R.id.audio_apply_iv).getVisibility());
        assertEquals(View.VISIBLE, a.endTv.getVisibility());
        // A single startPlayingStream call and no stop show that the song's end leaves the seat's
        // stream playing.
        assertEquals(1, two.count("startPlayingStream " + myStream));
        assertFalse(two.has("stopPlayingStream"));
    }

    /**
     * Finds a child view inside the seat container at this index.
     */
    private View seat(int index, int view) {
        return a.findViewById(SEATS[index]).findViewById(view);
    }

    /** The seat's apply button, then the video or audio choice of the dialog it opens. */
    private void applyThroughSeat(int index, boolean video) {
        seat(index, R.id.apply_button).performClick();
        RoomTipDialog dialog = a.getTipDialog();
        assertTrue(dialog.isShowing());
        (video ? dialog.mButton1 : dialog.mButton2).performClick();
    }
}
