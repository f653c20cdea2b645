/*
 * Tests the rules the room jobs rest on. These cover how SignalDispatcherImpl stamps, routes and
 * drops signals; one queued song per user; the invitation timeouts; a refused publish; and how the
 * room screens react when login or the owner's sync fails. The failure tests point the server
 * setting at a port nobody listens on. They restore the old value in finally so that later tests
 * still reach the server.
 */
package com.zego.ktv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.zego.ktv.application.ZegoApiManager;
import com.zego.ktv.module.ui.KtvModuleActivity;
import com.zego.ktv.ui.KtvLiveActivity;
import com.zego.ktv.view.RoomTipDialog;
import com.zego.zegoliveroom.server.RoomServer;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The engine rules the jobs rest on and the error paths the UI handles. */
public class EngineRulesTest extends KtvTestBase {

    @Test
    public void dispatcherRoutesByNameAndDropsRepeats() {
        List<String> got = new ArrayList<>();
        // from only sends, and its sender records every outgoing command. to only receives, so the
        // recorded commands are fed to it as if they had arrived.
        SignalDispatcherImpl from = new SignalDispatcherImpl(), to = new SignalDispatcherImpl();
        from.setUserInfo("z", "Z");
        from.setSignalSender(new SignalSender() {
            @Override
            public int sendSignal(String cmd, ArrayList<UserInfo> receivers, RoleType role) {
                got.add(cmd);
                return 0;
            }
        });
        from.sendSignal("{\"name\":\"a\"}", new ArrayList<>(), RoleType.ROOM_MEMBER);
        from.sendSignal("{\"name\":\"b\"}", new ArrayList<>(), RoleType.ROOM_MEMBER);
        String a = got.get(0), b = got.get(1);
        // Sending stamps the sender's id onto the JSON as from_id.
        assertEquals("z", JSON.parseObject(a).getString("from_id"));
        got.clear();
        SignalHandler handler = new SignalHandler() {
            @Override
            public int onReceiveSignal(String signal) {
                got.add(JSON.parseObject(signal).getString("name"));
                return 0;
            }
        };
        to.registerHandler("a", handler);
        // The return codes are 0 when handled, 1 for a repeat of the same sender's number, and -1
        // for text that is not JSON. b has no handler yet still returns 0 and is not recorded.
        assertEquals(0, to.receiveSignal(a));
        assertEquals(1, to.receiveSignal(a));
        assertEquals(0, to.receiveSignal(b));
        assertEquals(-1, to.receiveSignal("not json"));
        assertEquals(List.of("a"), got);
        // The same number from another sender is no repeat; a reset lets the sender's numbers through again.
        assertEquals(0, to.receiveSignal(a.replace("\"z\"", "\"y\"")));
        assertEquals(0, to.receiveSignal("{\"name\":\"" + SignalDispatcher.K_SIGNAL_RESET_SEQ + "\",\"from_id\":\"z\",\"seq\":0}"));
        assertEquals(0, to.receiveSignal(a));
        assertEquals(List.of("a", "a", "a"), got);
        to.unregisterHandler("a", handler);
        // After unregistering, even a signal from a new sender reaches no handler, so nothing is
        // added.
        to.receiveSignal(a.replace("\"z\"", "\"x\""));
        assertEquals(3, got.size());
    }

    @Test
    public void oneSongPerUserTimeoutsAndPublishFailure() {
        ActivityController<KtvLiveActivity> c = open(RoomType.LIVE, 1, appUser());
        KtvLiveActivity a = c.get();
        waitFor(() -> ShadowToast.showedToast("登陆房间成功"));
        TestDevice two = new TestDevice(RoomType.LIVE, "u2", appUser());
        // u2 queues first and is invited. Its second request, a chorus, is refused because it
        // already holds a song.
        two.member.applyJoinQueue(SingType.SINGLE, SONG, PublishingType.AUDIO, 1);
        two.await("onNotificationKaraoke");
        two.member.applyJoinQueue(SingType.CHORUS, SONG, PublishingType.VIDEO, 1);
        two.await("onJoinKaraokeComplete JOIN_FAILURE");
        // Opens the enqueue dialog before the owner queues, so its button can be seen turning
        // disabled once the owner has a song.
        a.enqueueTv.performClick();
        a.ktvRoomMember.applyJoinQueue(SingType.SINGLE, SONG, PublishingType.AUDIO, 1);
        waitFor(() -> a.ktvRoomMember.getRoomQueueInfo().size() == 2);
        waitFor(() -> !a.getEnqueueDialog().enqueueButton.isEnabled());

        // u2 does not answer: the owner's manager gives up on it and invites the next user.
        View timer = a.findViewById(R.id.timer_layout);
        // 25 s of fake time with no answer from u2 exceeds the owner's wait. u2 is told of the
        // timeout and dropped from the queue, which leaves the owner's own entry.
        pass(25000);
        two.await("onNotificationKaraokeTimeOut");
        waitFor(() -> timer.getVisibility() == View.VISIBLE);
        assertEquals(1, a.ktvRoomMember.getRoomQueueInfo().size());
        // The invited screen declines by itself when its 20 s countdown runs out.
        pass(21000);
        waitFor(() -> a.ktvRoomMember.getRoomQueueInfo().isEmpty() && ShadowToast.showedToast("通知上麦超时."));
        assertEquals(View.GONE, timer.getVisibility());

        // A publish the server refuses (u2 holds the stream id) gives up the song.
        two.room.startPublishing(ZegoApiManager.getInstance().getStreamID(), "taken", 0);
        a.ktvRoomMember.applyJoinQueue(SingType.SINGLE, SONG, PublishingType.AUDIO, 1);
        waitFor(() -> timer.getVisibility() == View.VISIBLE);
        a.findViewById(R.id.timer_button_tv).performClick();
        waitFor(() -> ShadowToast.showedToast("推流失败, 请检查网络") && a.ktvRoomMember.getRoomQueueInfo().isEmpty());
        assertEquals(MemberState.IDLE, a.ktvRoomMember.getMemberState());
        c.pause().stop().destroy();
        two.close();
    }

    @Test
    public void loginFailureRetriesAndSyncFailureLeaves() throws IOException {
        String server = System.getProperty(RoomServer.SETTING);
        ActivityController<KtvLiveActivity> c;
        RoomTipDialog tip;
        // Set before open() so the screen's first login goes to the closed port. The setting is
        // restored in finally before the retry, so the OK button's retry reaches the server.
        System.setProperty(RoomServer.SETTING, noServer());
        try {
            // Role 2 joins as audience in the room of a user who is not connected, so no owner
            // ever answers the later sync.
            c = open(RoomType.LIVE, 2, new UserInfo("gone", "Gone", "", "", 0, 0, 0));
            tip = c.get().getTipDialog();
            waitFor(tip::isShowing);
            assertEquals("登陆房间失败", tip.mTitleTv.getText().toString());
        } finally {
            System.setProperty(RoomServer.SETTING, server);
        }
        tip.mButtonOk.performClick();
        waitFor(() -> ShadowToast.showedToast("登陆房间成功"));

        // Nobody answers the sync in the owner's place.
        assertFalse(tip.isShowing());
        // Ten seconds of fake time without an answer bring up the tip that the owner may have
        // left.
        pass(10000);
        waitFor(tip::isShowing);
        assertEquals("房主可能已经离开房间", tip.mTitleTv.getText().toString());
        // mButton1 on this tip leaves the room and finishes the activity.
        tip.mButton1.performClick();
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
    }

    @Test
    public void loginFailureAsksOnTheMvAndMultiLiveScreens() throws IOException {
        String server = System.getProperty(RoomServer.SETTING);
        System.setProperty(RoomServer.SETTING, noServer());
        try {
            // as the room list does before it opens an MV room
            ZegoApiManager.getInstance().openExternalVideoCapture();
            // On both screens the failed-login tip offers mButton1, which finishes the activity
            // instead of retrying.
            for (RoomType type : new RoomType[]{RoomType.MV, RoomType.MULTI_LIVE}) {
                ActivityController<KtvModuleActivity> c = open(type, 2, new UserInfo("gone", "Gone", "", "", 0, 0, 0));
                RoomTipDialog tip = c.get().getTipDialog();
                waitFor(tip::isShowing);
                assertEquals("登陆房间失败", tip.mTitleTv.getText().toString());
                tip.mButton1.performClick();
                assertTrue(c.get().isFinishing());
                c.pause().stop().destroy();
            }
        } finally {
            System.setProperty(RoomServer.SETTING, server);
        }
    }
}
