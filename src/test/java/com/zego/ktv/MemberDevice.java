package com.zego.ktv;

import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zego.ktv.application.ZegoApiManager;
import com.zego.ktv.entity.RoomInfo;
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
import java.util.Collections;
import java.util.List;

/**
 * A room member's phone in the test's JVM (member only, any room type; side info passed as the
 * multi-live room does, 4 bytes as they are): its own ZegoLiveRoom (its user set right before its
 * login), dispatcher and room member, a live delegate that makes the SDK calls a room screen makes
 * (accompaniment and lyrics only recorded), and a UI delegate; every delegate call is kept in log as
 * "name arg arg ..." (a UserInfo as its id). Also the room screens' small test helpers.
 */
class MemberDevice {
    final String id, name, stream;
    final ZegoLiveRoom room = new ZegoLiveRoom();
    final SignalDispatcherImpl dispatcher = new SignalDispatcherImpl();
    final KtvRoomMemberImpl member = new KtvRoomMemberImpl(dispatcher);
    final List<String> log = Collections.synchronizedList(new ArrayList<>());

    MemberDevice(String id, String name, String roomId, String masterId, String masterName, RoomType type) {
        this.id = id;
        this.name = name;
        this.stream = "s_" + id;
        dispatcher.setUserInfo(id, name);
        dispatcher.setSignalSender(new SignalSender() {
            @Override
            public int sendSignal(String cmd, ArrayList<UserInfo> to, RoleType role) {
                room.sendCustomCommand(ZegoCommon.getInstance().getListZegoUser(to), cmd, (code, r) -> { });
                return 0;
            }
        });
        Object sdk = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IZegoRoomCallback.class,
                IZegoIMCallback.class, IZegoLivePlayerCallback.class, IZegoLivePublisherCallback.class,
                IZegoMediaSideCallback.class}, (proxy, m, a) -> {
            switch (m.getName()) {
                case "onRecvCustomCommand": dispatcher.receiveSignal((String) a[2]); break;
                case "onUserUpdate":
                    for (ZegoUserState u : (ZegoUserState[]) a[0]) {
                        member.onRoomMemberUpdated(u.updateFlag == 1 ? MemberUpdateType.ADD : MemberUpdateType.REMOVE,
                                new UserInfo(u.userID, u.userName, "", "", 0, 0, 0));
                    }
                    break;
                case "onRecvBigRoomMessage":
                    for (ZegoBigRoomMessage msg : (ZegoBigRoomMessage[]) a[1]) {
                        member.receiveRoomMsg(msg.content, new UserInfo(msg.fromUserID, msg.fromUserName, "", "", 0, 0, 0));
                    }
                    break;
                case "onPlayStateUpdate": member.playSuccess((int) a[0] == 0, (String) a[1]); break;
                case "onPublishStateUpdate": member.publishingSuccess((String) a[1], (int) a[0] == 0); break;
                case "onRecvMediaSideInfo":
                    byte[] data = new byte[(int) a[2]];
                    ((ByteBuffer) a[1]).get(data);
                    member.updateLyricInfo(data, true, (String) a[0]);
                    break;
                default:
            }
            return null;
        });
        room.setZegoRoomCallback((IZegoRoomCallback) sdk);
        room.setZegoIMCallback((IZegoIMCallback) sdk);
        room.setZegoLivePlayerCallback((IZegoLivePlayerCallback) sdk);
        room.setZegoLivePublisherCallback((IZegoLivePublisherCallback) sdk);
        room.setZegoMediaSideCallback((IZegoMediaSideCallback) sdk);
        member.setLiveDelegate(live);
        member.setUiUpdateDelegate(ui);
        member.setRoomMaster(new UserInfo(masterId, masterName, "", "", 0, 0, 0));
        member.initKtv(id, name, stream, "room", roomId, type);
    }

    /** Leaves the room as a screen does. */
    void leave() {
        member.setUiUpdateDelegate(null);
        member.setLiveDelegate(null);
        member.destroyKtv();
        room.logoutRoom();
    }

    boolean has(String start) {
        return count(start) > 0;
    }

    /** How many logged lines start with start. */
    int count(String start) {
        int n = 0;
        synchronized (log) {
            for (String line : log) if (line.startsWith(start)) n++;
        }
        return n;
    }

    private void rec(String what, Object... args) {
        StringBuilder line = new StringBuilder(what);
        for (Object arg : args) line.append(' ').append(arg instanceof UserInfo ? ((UserInfo) arg).getUserId() : arg);
        log.add(line.toString());
    }

    /** The intent a room screen is opened with (RoomListFragment's bundle "value" with "room"). */
    static Intent roomIntent(String roomId, int role, String anchorId, String anchorName) {
        RoomInfo info = new RoomInfo();
        info.setRoomID(roomId);
        info.setRoomName("test room");
        info.setRoomRole(role);
        info.setAnchorIdName(anchorId);
        info.setAnchorNickName(anchorName);
        Bundle bundle = new Bundle();
        bundle.putSerializable("room", info);
        return new Intent().putExtra("value", bundle);
    }

    /** On the enqueue dialog: the next page, then the button of the song's row. */
    static void chooseSong(EnqueueDialog dialog, String song) {
        dialog.enqueueButton.performClick();
        RecyclerView list = dialog.songListRecyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (song.equals(((TextView) row.findViewById(R.id.song_name_tv)).getText().toString())) {
                row.findViewById(R.id.button_tv).performClick();
                assertFalse(dialog.isShowing());
                return;
            }
        }
        throw new AssertionError("no song " + song);
    }

    /** Whether a room tool (DisableTextView) shows its disabled state. */
    static boolean disabled(View tool) {
        for (int state : tool.getDrawableState()) {
            if (state == R.attr.disable) return true;
        }
        return false;
    }

    final KtvRoomLiveDelegate live = new KtvRoomLiveDelegate() {
        @Override public int getMediaPlaySongTime() { return 0; }
        @Override public int getMediaPlayCurrentProgress() { return 0; }
        @Override public void initLyricsInfo(String song) { rec("initLyricsInfo", song); }
        @Override public void onEnableCamera(boolean enable) { rec("onEnableCamera", enable); }
        @Override public void onEnableMic(boolean enable) { rec("onEnableMic", enable); }
        @Override public void loginRoom(String roomId, UserInfo user, int role) {
            rec("loginRoom", roomId, user, role);
            ZegoLiveRoom.setUser(id, name);
            room.loginRoom(roomId, "room", role, (code, streams) -> member.onLoginCompletion(code));
            ZegoLiveRoom.setUser(ZegoApiManager.getInstance().getUserId(), ZegoApiManager.getInstance().getName());
        }
        @Override public void onSendRoomMsg(String msg) { rec("onSendRoomMsg", msg); room.sendBigRoomMessage(1, 1, msg, (c, r, m) -> { }); }
        @Override public void setPreviewView(int index) { rec("setPreviewView", index); }
        @Override public void updatePlayView(int index, String stream) { rec("updatePlayView", index, stream); }
        @Override public void stopPreview() { rec("stopPreview"); }
        @Override public void startPreview(PlayingStreamChannel channel) { rec("startPreview", channel); }
        @Override public int startPublishing2Stream(String stream, String title, int flag, PublishingType type) {
            rec("startPublishing2Stream", stream, flag, type);
            return room.startPublishing2(stream, title, flag, 1) ? 1 : 0;
        }
        @Override public int stopPublishingStream(int channel) { rec("stopPublishingStream", channel); return room.stopPublishing(channel) ? 0 : 1; }
        @Override public void sendMediaSideInfo(byte[] data, boolean packet) { room.sendMediaSideInfo(ByteBuffer.wrap(data), data.length, packet); }
        @Override public int startPlayingStream(String stream, PlayingStreamChannel channel) {
            rec("startPlayingStream", stream, channel);
            return room.startPlayingStream(stream, null) ? 0 : 1;
        }
        @Override public int stopPlayingStream(String stream) { rec("stopPlayingStream", stream); return room.stopPlayingStream(stream) ? 0 : 1; }
        @Override public void setPlayVolume(String stream, boolean on) { rec("setPlayVolume", stream, on); }
        @Override public void playAccompany(String song, boolean play) {
            rec("playAccompany", song, play);
            if (play) new Handler(Looper.getMainLooper()).post(member::playAccompanySuccess);
        }
        @Override public int startPublishingStream(String stream, String title, int flag, PublishingType type) {
            rec("startPublishingStream", stream, flag, type);
            return room.startPublishing(stream, title, flag) ? 1 : 0;
        }
        @Override public void onSetMediaSideFlags(boolean custom, boolean player) { rec("onSetMediaSideFlags", custom, player); }
        @Override public void mixEnginePlayOut(boolean enable) { rec("mixEnginePlayOut", enable); }
        @Override public int startPlayingStream2(String stream) { rec("startPlayingStream2", stream); return room.startPlayingStream(stream, null) ? 0 : 1; }
    };

    final KtvUiUpdateDelegate ui = new KtvUiUpdateDelegate() {
        @Override public void onSingerState(SingerState state) { rec("onSingerState", state); }
        @Override public void onMemberState(MemberState state) { rec("onMemberState", state); }
        @Override public void onShowLiveUi(boolean show, boolean lead) { rec("onShowLiveUi", show, lead); }
        @Override public void onShowLiveVideoWidget(boolean show) { rec("onShowLiveVideoWidget", show); }
        @Override public void onLoading(boolean show, LoadingType type) { rec("onLoading", show, type); }
        @Override public void onMultiLoading(boolean show, MultiLoading type, int index) { rec("onMultiLoading", show, type, index); }
        @Override public void onStartPlay() { rec("onStartPlay"); }
        @Override public void onWaitChorusCountdown(int ms, String song, boolean init) { rec("onWaitChorusCountdown", ms, song, init); }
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
}
