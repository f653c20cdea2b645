/*
 * Simulates an extra participant so a test can check one room from several sides. The constructor
 * wires a signal sender, dispatcher, member and, for an owner, a room manager, routes every SDK
 * callback through one proxy, then blocks until the member reports sync. From then on the test
 * sees the device only through log, matched by prefix in count, has and await, and ends it with
 * close. The two static enqueue helpers act on the app's own room screen instead, tapping through
 * the enqueue dialog as a user would.
 */
package com.zego.ktv;

import static com.zego.ktv.KtvTestBase.appUser;
import static com.zego.ktv.KtvTestBase.pass;
import static com.zego.ktv.KtvTestBase.roomId;
import static com.zego.ktv.KtvTestBase.waitFor;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zego.ktv.application.ZegoApplication;
import com.zego.ktv.demo.MediaPlayerDemo;
import com.zego.ktv.module.ui.KtvModuleActivity;
import com.zego.ktv.timer.SignalSenderImpl;
import com.zego.ktv.ui.KtvLiveActivity;
import com.zego.ktv.utils.SystemUtil;
import com.zego.ktv.utils.ZegoCommon;
import com.zego.ktv.view.EnqueueDialog;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.callback.IZegoMediaSideCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.callback.im.IZegoIMCallback;
import com.zego.zegoliveroom.entity.ZegoBigRoomMessage;
import com.zego.zegoliveroom.entity.ZegoUserState;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A second phone in the test's JVM, in a room of any type: its own ZegoLiveRoom (its user set right
 * before its login), dispatcher and room member, with the SDK's callbacks handed on as
 * KtvModuleActivity.initCallback does and a live delegate that makes the SDK calls a room screen
 * makes (the accompaniment on a real player; side info with the live room's 8 bytes of send time
 * after the payload, bare in the others). Every call of the member's delegates is logged as
 * "method arg ..." (a user as its id).
 */
class TestDevice {
    final RoomType type;
    final String id, name, stream;
    /**
     * Filled by rec from the delegates and read by count while the room runs. A
     * CopyOnWriteArrayList lets count's stream iterate a snapshot while lines are still being
     * added.
     */
    final List<String> log = new CopyOnWriteArrayList<>();
    /**
     * Each device has its own SDK instance, so its login, streams and callbacks stay apart from
     * the app screen's.
     */
    final ZegoLiveRoom room = new ZegoLiveRoom();
    final SignalDispatcherImpl dispatcher = new SignalDispatcherImpl();
    final KtvRoomMemberImpl member = new KtvRoomMemberImpl(dispatcher);
    /**
     * Set only when the device opened its own room, and null on a device that joined an owner; the
     * callback proxy and close check for that.
     */
    KtvRoomManagerImpl manager;
    /**
     * Outgoing signals become custom commands to the listed users; the send result is ignored and
     * 0 is always returned. The receive_ methods hand incoming commands to the manager or the
     * member.
     */
    final SignalSenderImpl sender = new SignalSenderImpl() {
        @Override
        public int sendSignalImpl(String cmd, ArrayList<UserInfo> to) {
            room.sendCustomCommand(ZegoCommon.getInstance().getListZegoUser(to), cmd, (code, roomId) -> { });
            return 0;
        }

        @Override
        public void receive_signal_manager(String cmd) {
            manager.receive(cmd);
        }

        @Override
        public void receive_signal_member(String cmd) {
            member.receive(cmd);
        }
    };
    /**
     * Tells the member the accompaniment succeeded once the player reports its start.
     */
    final MediaPlayerDemo player = new MediaPlayerDemo() {
        @Override
        public void onPlayStart() {
            member.playAccompanySuccess();
        }
    };

    /**
     * Logs in to the owner's room of this type as id (name: id capitalized, stream "s_" + id) and
     * waits for the sync; with no owner, opens its own room and runs its room manager as a screen does.
     */
    TestDevice(RoomType type, String id, UserInfo owner) {
        this.type = type;
        this.id = id;
        // For example, id "bob" gives name "Bob" and stream "s_bob". An empty id would throw at
        // charAt(0).
        name = Character.toUpperCase(id.charAt(0)) + id.substring(1);
        stream = "s_" + id;
        dispatcher.setUserInfo(id, name);
        dispatcher.setSignalSender(sender);
        // With no owner, this device is the owner: it uses its own user, and its manager starts
        // the room under roomId(type, id). Every joiner's initKtv below derives that same id from
        // the owner's user id.
        if (owner == null) {
            owner = user();
            sender.setUserInfo(name, id);
            manager = new KtvRoomManagerImpl(dispatcher);
            manager.initKtv(roomId(type, id), id, name);
        }
        // One dynamic proxy implements all five callback interfaces, so the switch on the method
        // name is the only routing. Methods it does not name fall to default and return null.
        Object sdk = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IZegoRoomCallback.class,
                IZegoIMCallback.class, IZegoLivePlayerCallback.class, IZegoLivePublisherCallback.class,
                IZegoMediaSideCallback.class}, (proxy, m, a) -> {
            switch (m.getName()) {
                case "onRecvCustomCommand": dispatcher.receiveSignal((String) a[2]); break;
                case "onUserUpdate":
                    for (ZegoUserState u : (ZegoUserState[]) a[0]) {
                        // An updateFlag of 1 counts as added and every other value as removed.
                        // Users are rebuilt with only id and name set, as user() builds them.
                        MemberUpdateType update = u.updateFlag == 1 ? MemberUpdateType.ADD : MemberUpdateType.REMOVE;
                        UserInfo user = new UserInfo(u.userID, u.userName, "", "", 0, 0, 0);
                        // Both the manager, when this device owns the room, and the member see
                        // each change.
                        if (manager != null) manager.onRoomMemberUpdated(update, user);
                        member.onRoomMemberUpdated(update, user);
                    }
                    break;
                case "onRecvBigRoomMessage":
                    for (ZegoBigRoomMessage msg : (ZegoBigRoomMessage[]) a[1]) {
                        member.receiveRoomMsg(msg.content, new UserInfo(msg.fromUserID, msg.fromUserName, "", "", 0, 0, 0));
                    }
                    break;
                // State 0 counts as success, and the stream id is a[1].
                case "onPlayStateUpdate": member.playSuccess((int) a[0] == 0, (String) a[1]); break;
                // Publishing uses the same success test; the member takes the stream first and the
                // success flag second.
                case "onPublishStateUpdate": member.publishingSuccess((String) a[1], (int) a[0] == 0); break;
                case "onRecvMediaSideInfo":
                    // The declared length minus the trailing send time, so get reads only the
                    // payload and leaves the 8 time bytes unread. For example, 28 bytes in the
                    // live room give a 20-byte payload; in the other rooms all 28 are read.
                    byte[] info = new byte[(int) a[2] - time()];
                    ((ByteBuffer) a[1]).get(info);
                    member.updateLyricInfo(info, true, (String) a[0]);
                    break;
                default:
            }
            return null;
        });
        // The same proxy object is cast to each interface it implements.
        room.setZegoRoomCallback((IZegoRoomCallback) sdk);
        room.setZegoIMCallback((IZegoIMCallback) sdk);
        room.setZegoLivePlayerCallback((IZegoLivePlayerCallback) sdk);
        room.setZegoLivePublisherCallback((IZegoLivePublisherCallback) sdk);
        room.setZegoMediaSideCallback((IZegoMediaSideCallback) sdk);
        // The player is set up and every delegate given before initKtv, so whatever the member
        // reports from its start is logged and acted on by this device.
        player.initPlayer();
        member.setLiveDelegate(live);
        member.setRoomMaster(owner);
        member.setUiUpdateDelegate(ui);
        // The room id comes from the owner's user id, which matches the roomId(type, id) used by
        // the owner's manager.
        member.initKtv(id, name, stream, "room", roomId(type, owner.getUserId()), type);
        // Does not return until waitFor sees onSyncSucces in the log.
        await("onSyncSucces");
    }

    /**
     * Built with the same empty and zero fields as the users made from onUserUpdate.
     */
    UserInfo user() {
        return new UserInfo(id, name, "", "", 0, 0, 0);
    }

    /** Leaves the room as a screen does. */
    void close() {
        // Only an owning device has a manager to tear down, and it goes before the member.
        if (manager != null) manager.destroyKtv();
        member.destroyKtv();
        room.logoutRoom();
        sender.release();
        player.unInitPlayer();
    }

    /** How many logged lines start with entry. */
    int count(String entry) {
        // A prefix match: "onEnableMic" counts every such call, while "onEnableMic true" counts
        // only those turning it on.
        return (int) log.stream().filter(line -> line.startsWith(entry)).count();
    }

    boolean has(String entry) {
        return count(entry) > 0;
    }

    /**
     * Returns once any matching line exists, including one logged before the call.
     */
    void await(String entry) {
        waitFor(() -> has(entry));
    }

    /** The bytes of send time the live room puts after the side info's payload. */
    private int time() {
        // One long, the size of the millisecond time written in sendMediaSideInfo.
        return type == RoomType.LIVE ? 8 : 0;
    }

    private void rec(String method, Object... args) {
        StringBuilder line = new StringBuilder(method);
        // Arguments follow the method name, separated by spaces. A UserInfo is reduced to its id
        // and a null prints as "null", so rec("onKaraokeOver", bob, true) logs "onKaraokeOver bob
        // true".
        for (Object a : args) line.append(' ').append(a instanceof UserInfo ? ((UserInfo) a).getUserId() : a);
        log.add(line.toString());
    }

    final KtvRoomLiveDelegate live = new KtvRoomLiveDelegate() {
        // Duration and progress come from the demo player's media player, narrowed to int.
        @Override public int getMediaPlaySongTime() { return (int) player.mMediaPlayer.getDuration(); }
        @Override public int getMediaPlayCurrentProgress() { return (int) player.mMediaPlayer.getCurrentDuration(); }
        @Override public void initLyricsInfo(String song) { rec("initLyricsInfo", song); }
        @Override public void onEnableCamera(boolean enable) { rec("onEnableCamera", enable); }
        @Override public void onEnableMic(boolean enable) { rec("onEnableMic", enable); }
        @Override public void loginRoom(String roomId, UserInfo user, int role) {
            rec("loginRoom", roomId, user, role);
            // setUser is static, so every ZegoLiveRoom in the JVM shares it. It is set to this
            // device's user only around this login and then put back to the app user, so the app
            // screen's own logins keep their identity.
            ZegoLiveRoom.setUser(id, name);
            // The login's result code goes to the member as its login completion.
            room.loginRoom(roomId, "room", role, (code, streams) -> member.onLoginCompletion(code));
            ZegoLiveRoom.setUser(appUser().getUserId(), appUser().getUserName());
        }
        // The send result is ignored.
        @Override public void onSendRoomMsg(String msg) { rec("onSendRoomMsg", msg); room.sendBigRoomMessage(1, 1, msg, (c, r, m) -> { }); }
        @Override public void setPreviewView(int index) { rec("setPreviewView", index); }
        @Override public void updatePlayView(int index, String stream) { rec("updatePlayView", index, stream); }
        @Override public void stopPreview() { rec("stopPreview"); }
        @Override public void startPreview(PlayingStreamChannel channel) { rec("startPreview", channel); }
        @Override public int startPublishingStream(String stream, String title, int flag, PublishingType type) {
            rec("startPublishingStream", stream, flag, type);
            // The SDK's boolean start result is returned as 1 or 0.
            return room.startPublishing(stream, title, flag) ? 1 : 0;
        }
        @Override public int startPublishing2Stream(String stream, String title, int flag, PublishingType type) {
            rec("startPublishing2Stream", stream, flag, type);
            return room.startPublishing2(stream, title, flag, 1) ? 1 : 0;
        }
        // Returns 0 whatever the SDK does.
        @Override public int stopPublishingStream(int channel) { rec("stopPublishingStream", channel); room.stopPublishing(channel); return 0; }
        /** On each channel that publishes; in the live room with the send time after the payload. */
        @Override public void sendMediaSideInfo(byte[] data, boolean packet) {
            // Sends on channels 0 and 1 in turn, each with a fresh buffer, because put and flip
            // move its position and limit.
            for (int channel = 0; channel < 2; channel++) {
                ByteBuffer buf = ByteBuffer.allocate(data.length + time()).put(data);
                if (time() > 0) buf.putLong(System.currentTimeMillis());
                // After flip, the limit is the number of bytes written: a 20-byte payload plus the
                // 8-byte time gives 28, the length that onRecvMediaSideInfo subtracts time() from.
                buf.flip();
                room.sendMediaSideInfo(buf, buf.limit(), packet, channel);
            }
        }
        @Override public int startPlayingStream(String stream, PlayingStreamChannel channel) {
            rec("startPlayingStream", stream, channel);
            // The channel is only logged, and every stream plays with no view.
            room.startPlayingStream(stream, null);
            return 0;
        }
        @Override public int startPlayingStream2(String stream) { rec("startPlayingStream2", stream); room.startPlayingStream(stream, null); return 0; }
        @Override public int stopPlayingStream(String stream) { rec("stopPlayingStream", stream); room.stopPlayingStream(stream); return 0; }
        @Override public void setPlayVolume(String stream, boolean on) { rec("setPlayVolume", stream, on); }
        @Override public void playAccompany(String song, boolean play) {
            rec("playAccompany", song, play);
            // The same asset plays whatever song is asked for; the song appears only in the log.
            // Stopping goes straight to the media player.
            if (play) player.playVideo(SystemUtil.copyAssetsFile2Phone(ZegoApplication.sApplicationContext, "haikuotiankong.mp3"));
            else player.mMediaPlayer.stop();
        }
        @Override public void onSetMediaSideFlags(boolean custom, boolean player) { rec("onSetMediaSideFlags", custom, player); }
        @Override public void mixEnginePlayOut(boolean enable) { rec("mixEnginePlayOut", enable); }
    };

    /**
     * Only logs, so the tests read the member's UI reports from these lines.
     */
    final KtvUiUpdateDelegate ui = new KtvUiUpdateDelegate() {
        @Override public void onSingerState(SingerState state) { rec("onSingerState", state); }
        @Override public void onMemberState(MemberState state) { rec("onMemberState", state); }
        @Override public void onShowLiveUi(boolean show, boolean lead) { rec("onShowLiveUi", show, lead); }
        @Override public void onShowLiveVideoWidget(boolean show) { rec("onShowLiveVideoWidget", show); }
        @Override public void onLoading(boolean show, LoadingType type) { rec("onLoading", show, type); }
        @Override public void onMultiLoading(boolean show, MultiLoading type, int index) { rec("onMultiLoading", show, type, index); }
        @Override public void onStartPlay() { rec("onStartPlay"); }
        @Override public void onWaitChorusCountdown(int ms, String song, boolean init) { rec("onWaitChorusCountdown", ms, song, init); }
        // Logged as type, user, then message, unlike the parameter order, so a prefix can match
        // the type and sender before the text.
        @Override public void onBroadcastMessage(String msg, RoomMsg type, UserInfo user) { rec("onBroadcastMessage", type, user, msg); }
        @Override public void onJoinChorusResults(JoinChorusError result) { rec("onJoinChorusResults", result); }
        @Override public void onSyncSucces() { rec("onSyncSucces"); }
        @Override public void onKtvError(KtvError error) { rec("onKtvError", error); }
        @Override public void onPublishingTimeout() { rec("onPublishingTimeout"); }
        @Override public void onJoinKaraokeComplete(JoinQueueResults result) { rec("onJoinKaraokeComplete", result); }
        @Override public void onKtvRoomChange(KtvRoomState state) { rec("onKtvRoomChange", state); }
        @Override public void onKtvAudioStreamChange() { rec("onKtvAudioStreamChange"); }
        @Override public void onNotificationKaraoke() { rec("onNotificationKaraoke"); }
        @Override public void onJoinChorusUi(int ms, UserInfo lead, boolean open) { rec("onJoinChorusUi", ms, lead, open); }
        @Override public void onRoomManagerExit() { rec("onRoomManagerExit"); }
        @Override public void onKaraokeOver(UserInfo user, boolean interrupted) { rec("onKaraokeOver", user, interrupted); }
        @Override public void onPlayQueueUpdateNotice() { rec("onPlayQueueUpdateNotice"); }
        @Override public void onUpdateLyrics(String name, int ms) { rec("onUpdateLyrics", name, ms); }
        @Override public void onDeviceState(DeviceType type, boolean open, DeviceChannel channel) { rec("onDeviceState", type, open, channel); }
        @Override public void onNotificationKaraokeTimeOut() { rec("onNotificationKaraokeTimeOut"); }
        @Override public void onMultiDeviceState(DeviceType type, int index, boolean open) { rec("onMultiDeviceState", type, index, open); }
        @Override public void onJoinMultiLive(MultiLiveResults result) { rec("onJoinMultiLive", result); }
        @Override public void onMultiState(MultiState state, int index, UserInfo user) { rec("onMultiState", state, index, user); }
    };

    /** A room screen's enqueue: the tool, the dialog's next page, the button of the song's row. */
    static EnqueueDialog enqueue(KtvModuleActivity a, String song) {
        // Taps the room's enqueue tool, lets 100 ms pass for the dialog, and moves to its song
        // page.
        a.enqueueTv.performClick();
        pass(100);
        EnqueueDialog dialog = a.getEnqueueDialog();
        dialog.enqueueButton.performClick();
        RecyclerView list = dialog.songListRecyclerView;
        // Measuring and laying out at 1080x1920 makes the list create its rows as children for the
        // loop to scan. Only rows laid out within that size can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The first row whose song name text exactly equals song is chosen, and the dialog is
            // returned for the next page.
            if (song.equals(((TextView) row.findViewById(R.id.song_name_tv)).getText().toString())) {
                row.findViewById(R.id.button_tv).performClick();
                return dialog;
            }
        }
        // An AssertionError fails the test when no laid-out row shows the song.
        throw new AssertionError("no song " + song);
    }

    /** In the live room, SONG, then the dialog's mode page (solo + audio, or its defaults). */
    static void enqueue(KtvLiveActivity a, boolean soloAudio) {
        EnqueueDialog dialog = enqueue(a, KtvTestBase.SONG);
        // soloAudio picks the solo and audio items before the mode button confirms; otherwise the
        // dialog's own defaults stand.
        if (soloAudio) {
            dialog.soloItemView.performClick();
            dialog.audioItemView.performClick();
        }
        dialog.modeChooseBtn.performClick();
    }
}
