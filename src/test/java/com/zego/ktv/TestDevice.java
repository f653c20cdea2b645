package com.zego.ktv;

import static com.zego.ktv.KtvTestBase.waitFor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zego.ktv.application.ZegoApiManager;
import com.zego.ktv.application.ZegoApplication;
import com.zego.ktv.callback.KtvLiveEventCallback;
import com.zego.ktv.demo.MediaPlayerDemo;
import com.zego.ktv.entity.RoomInfo;
import com.zego.ktv.timer.SignalSenderImpl;
import com.zego.ktv.ui.KtvLiveActivity;
import com.zego.ktv.utils.SystemUtil;
import com.zego.ktv.utils.ZegoCommon;
import com.zego.ktv.view.EnqueueDialog;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.callback.im.IZegoIMCallback;
import com.zego.zegoliveroom.entity.ZegoBigRoomMessage;
import com.zego.zegoliveroom.entity.ZegoUserState;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A second phone in the test's JVM: its own ZegoLiveRoom, dispatcher and room member, driven as
 * KtvLiveActivity drives its own (login, publish, play, side info, accompaniment, room messages).
 * Every call of the member's UI delegate is logged as "method arg ..." (a user by name).
 */
class TestDevice {
    static final String SONG = "海阔天空(伴奏)-Beyond";

    final String id, name, stream;
    final List<String> log = new CopyOnWriteArrayList<>();
    final ZegoLiveRoom room = new ZegoLiveRoom();
    final SignalDispatcherImpl dispatcher = new SignalDispatcherImpl();
    final KtvRoomMemberImpl member = new KtvRoomMemberImpl(dispatcher);
    KtvRoomManagerImpl manager;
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
    final MediaPlayerDemo player = new MediaPlayerDemo() {
        @Override
        public void onPlayStart() {
            member.playAccompanySuccess();
        }
    };

    /**
     * Logs in to the owner's live room as id (name: id in capitals, stream "s_" + id); with no
     * owner, opens its own room "#ktv-" + id and runs its room manager as the activity does.
     */
    TestDevice(String id, UserInfo owner) {
        this.id = id;
        name = id.toUpperCase();
        stream = "s_" + id;
        dispatcher.setUserInfo(id, name);
        dispatcher.setSignalSender(sender);
        if (owner == null) {
            owner = user();
            sender.setUserInfo(name, id);
            manager = new KtvRoomManagerImpl(dispatcher);
            manager.initKtv("#ktv-" + id, id, name);
        }
        room.setZegoRoomCallback(sdk(IZegoRoomCallback.class));
        room.setZegoIMCallback(sdk(IZegoIMCallback.class));
        room.setZegoLivePlayerCallback(sdk(IZegoLivePlayerCallback.class));
        room.setZegoLivePublisherCallback(sdk(IZegoLivePublisherCallback.class));
        room.setZegoMediaSideCallback((streamId, data, len) -> {
            byte[] info = new byte[len - 8];
            data.get(info);
            member.updateLyricInfo(info, true, streamId);
        });
        player.initPlayer();
        member.setLiveDelegate(live);
        member.setRoomMaster(owner);
        member.setUiUpdateDelegate(ui);
        member.initKtv(id, name, stream, "room", "#ktv-" + owner.getUserId(), RoomType.LIVE);
        await("onSyncSucces");
    }

    UserInfo user() {
        return new UserInfo(id, name, "", "", 0, 0, 0);
    }

    void close() {
        if (manager != null) manager.destroyKtv();
        member.destroyKtv();
        room.logoutRoom();
        sender.release();
        player.unInitPlayer();
        live.release();
    }

    boolean has(String entry) {
        for (String line : log) if (line.startsWith(entry)) return true;
        return false;
    }

    void await(String entry) {
        waitFor(() -> has(entry));
    }

    /** The SDK's callbacks, handed on as KtvModuleActivity.initCallback does. */
    private <T> T sdk(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            switch (m.getName()) {
                case "onRecvCustomCommand":
                    dispatcher.receiveSignal((String) a[2]);
                    break;
                case "onUserUpdate":
                    for (ZegoUserState u : (ZegoUserState[]) a[0]) {
                        MemberUpdateType update = u.updateFlag == 1 ? MemberUpdateType.ADD : MemberUpdateType.REMOVE;
                        UserInfo user = new UserInfo(u.userID, u.userName, "", "", 0, 0, 0);
                        if (manager != null) manager.onRoomMemberUpdated(update, user);
                        member.onRoomMemberUpdated(update, user);
                    }
                    break;
                case "onRecvBigRoomMessage":
                    for (ZegoBigRoomMessage msg : (ZegoBigRoomMessage[]) a[1]) {
                        member.receiveRoomMsg(msg.content, new UserInfo(msg.fromUserID, msg.fromUserName, "", "", 0, 0, 0));
                    }
                    break;
                case "onPlayStateUpdate":
                    member.playSuccess((int) a[0] == 0, (String) a[1]);
                    break;
                case "onPublishStateUpdate":
                    member.publishingSuccess((String) a[1], (int) a[0] == 0);
                    break;
                default:
                    break;
            }
            return null;
        }));
    }

    final KtvLiveEventCallback live = new KtvLiveEventCallback() {
        @Override
        public void liveLoginRoom(String roomId, UserInfo user, int role) {
            ZegoLiveRoom.setUser(id, name);
            room.loginRoom(roomId, "room", role, (code, streams) -> member.onLoginCompletion(code));
            ZegoLiveRoom.setUser(ZegoApiManager.getInstance().getUserId(), ZegoApiManager.getInstance().getName());
        }

        @Override
        public int liveStartPublishingStream(String streamId, String title, int flag, PublishingType type) {
            return room.startPublishing(streamId, title, flag) ? 1 : 0;
        }

        @Override
        public void liveStartPublishingStream2(String streamId, String title, int flag, PublishingType type) {
            room.startPublishing2(streamId, title, flag, 1);
        }

        @Override
        public int liveStopPublishingStream(int channel) {
            room.stopPublishing(channel);
            return 0;
        }

        @Override
        public int liveStartPlayingStream(String streamId, PlayingStreamChannel channel) {
            log.add("play " + streamId + " " + channel);
            room.startPlayingStream(streamId, null);
            return 0;
        }

        @Override
        public void liveStartPlayingStream2(String streamId) {
            liveStartPlayingStream(streamId, null);
        }

        @Override
        public int liveStopPlayingStream(String streamId) {
            room.stopPlayingStream(streamId);
            return 0;
        }

        /** As the activity: 8 bytes of send time after the payload, on each channel that publishes. */
        @Override
        public void liveSendMediaSideInfo(byte[] data, boolean packet) {
            for (int channel = 0; channel < 2; channel++) {
                ByteBuffer buf = ByteBuffer.allocate(data.length + 8).put(data).putLong(System.currentTimeMillis());
                buf.flip();
                room.sendMediaSideInfo(buf, data.length + 8, packet, channel);
            }
        }

        @Override
        public void livePlayAccompany(String song, boolean play) {
            if (play) player.playVideo(SystemUtil.copyAssetsFile2Phone(ZegoApplication.sApplicationContext, "haikuotiankong.mp3"));
            else player.mMediaPlayer.stop();
        }

        @Override
        public int liveGetMediaPlayCurrentProgress() {
            return (int) player.mMediaPlayer.getCurrentDuration();
        }

        @Override
        public int liveGetMediaPlaySongTime() {
            return (int) player.mMediaPlayer.getDuration();
        }

        @Override
        public void liveOnSendRoomMsg(String text) {
            room.sendBigRoomMessage(1, 1, text, (code, roomId, msgId) -> { });
        }
    };

    private void rec(String method, Object... args) {
        StringBuilder line = new StringBuilder(method);
        for (Object a : args) line.append(' ').append(a instanceof UserInfo ? ((UserInfo) a).getUserName() : a);
        log.add(line.toString());
    }

    final KtvUiUpdateDelegate ui = new KtvUiUpdateDelegate() {
        @Override public void onSingerState(SingerState state) { rec("onSingerState", state); }
        @Override public void onMemberState(MemberState state) { rec("onMemberState", state); }
        @Override public void onShowLiveUi(boolean show, boolean lead) { rec("onShowLiveUi", show, lead); }
        @Override public void onShowLiveVideoWidget(boolean show) { rec("onShowLiveVideoWidget", show); }
        @Override public void onLoading(boolean loading, LoadingType type) { rec("onLoading", loading, type); }
        @Override public void onMultiLoading(boolean loading, MultiLoading type, int index) { rec("onMultiLoading", loading, type, index); }
        @Override public void onStartPlay() { rec("onStartPlay"); }
        @Override public void onWaitChorusCountdown(int time, String song, boolean show) { rec("onWaitChorusCountdown", time, song, show); }
        @Override public void onBroadcastMessage(String text, RoomMsg type, UserInfo user) { rec("onBroadcastMessage", type, user, text); }
        @Override public void onJoinChorusResults(JoinChorusError result) { rec("onJoinChorusResults", result); }
        @Override public void onSyncSucces() { rec("onSyncSucces"); }
        @Override public void onKtvError(KtvError error) { rec("onKtvError", error); }
        @Override public void onPublishingTimeout() { rec("onPublishingTimeout"); }
        @Override public void onJoinKaraokeComplete(JoinQueueResults result) { rec("onJoinKaraokeComplete", result); }
        @Override public void onKtvRoomChange(KtvRoomState state) { rec("onKtvRoomChange", state); }
        @Override public void onKtvAudioStreamChange() { rec("onKtvAudioStreamChange"); }
        @Override public void onNotificationKaraoke() { rec("onNotificationKaraoke"); }
        @Override public void onJoinChorusUi(int time, UserInfo lead, boolean show) { rec("onJoinChorusUi", time, lead, show); }
        @Override public void onRoomManagerExit() { rec("onRoomManagerExit"); }
        @Override public void onKaraokeOver(UserInfo singer, boolean interrupted) { rec("onKaraokeOver", singer, interrupted); }
        @Override public void onPlayQueueUpdateNotice() { rec("onPlayQueueUpdateNotice"); }
        @Override public void onUpdateLyrics(String name, int ms) { rec("onUpdateLyrics", name, ms); }
        @Override public void onDeviceState(DeviceType type, boolean open, DeviceChannel channel) { rec("onDeviceState", type, open, channel); }
        @Override public void onNotificationKaraokeTimeOut() { rec("onNotificationKaraokeTimeOut"); }
        @Override public void onMultiDeviceState(DeviceType type, int index, boolean open) { rec("onMultiDeviceState", type, index, open); }
        @Override public void onJoinMultiLive(MultiLiveResults result) { rec("onJoinMultiLive", result); }
        @Override public void onMultiState(MultiState state, int index, UserInfo user) { rec("onMultiState", state, index, user); }
    };

    /** This app's user, as KtvLiveActivity and the room list know it. */
    static UserInfo appUser() {
        return new UserInfo(ZegoApiManager.getInstance().getUserId(), ZegoApiManager.getInstance().getName(), "", "", 0, 0, 0);
    }

    /** Opens the live room of the given owner as RoomListFragment does, with role 1 (owner) or 2. */
    static ActivityController<KtvLiveActivity> openLive(int role, UserInfo owner) {
        RoomInfo info = new RoomInfo();
        info.setRoomID("#ktv-" + owner.getUserId());
        info.setRoomName("K歌房");
        info.setRoomRole(role);
        info.setAnchorIdName(owner.getUserId());
        info.setAnchorNickName(owner.getUserName());
        Bundle bundle = new Bundle();
        bundle.putSerializable("room", info);
        return Robolectric.buildActivity(KtvLiveActivity.class, new Intent().putExtra("value", bundle)).setup();
    }

    /** Queues the first song through the enqueue dialog: song page, then the mode page (solo + audio, or its defaults). */
    static void enqueue(KtvLiveActivity a, boolean soloAudio) {
        a.enqueueTv.performClick();
        EnqueueDialog dialog = a.getEnqueueDialog();
        dialog.enqueueButton.performClick();
        RecyclerView songs = dialog.songListRecyclerView;
        songs.measure(1080, 1920);
        songs.layout(0, 0, 1080, 1920);
        songs.getChildAt(0).findViewById(R.id.button_tv).performClick();
        if (soloAudio) {
            dialog.soloItemView.performClick();
            dialog.audioItemView.performClick();
        }
        dialog.modeChooseBtn.performClick();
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
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
