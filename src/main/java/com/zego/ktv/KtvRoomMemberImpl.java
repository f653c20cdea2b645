/*
 * Runs one user's client in the room. Public methods take the screen's actions, send requests to
 * the room master through toMaster and arm timeouts. onSignal takes the manager's answers and
 * full-state broadcasts, and apply() compares each state with the last one kept here so it fires
 * only the delegate calls for what changed; play() then brings the played streams in line. A
 * publish goes through publish() and then publishingSuccess or a "publish" timeout, ending in
 * published() or publishFailed() depending on what it was for. The live delegate must be set
 * before initKtv, which logs in at once; until both delegates are set, gone() makes signals and
 * callbacks do nothing.
 */
package com.zego.ktv;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zego.ktv.utils.BytesToInt;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import static com.zego.ktv.KtvEngine.data;
import static com.zego.ktv.KtvEngine.indexOf;
import static com.zego.ktv.KtvEngine.json;
import static com.zego.ktv.KtvEngine.list;
import static com.zego.ktv.KtvEngine.user;
import static com.zego.ktv.KtvEngine.users;
import static com.zego.ktv.SignalDispatcher.*;

/**
 * One user's side of the room, on every device (the owner's too): login and sync, the queue,
 * the invitation, singing (lead or chorus) and hearing the others, the multi-live seat, chat.
 * It sends its requests to the room master's manager and takes the room state the manager sends
 * back (apply()), turning each change into calls of the two delegates.
 */
public class KtvRoomMemberImpl extends KtvRoomMember {

    /**
     * These signals come from the manager, and each one is handled in onSignal.
     */
    static final String[] SIGNALS = {K_SIGNAL_ROOM_STATE_SYNC_SUCCESS, K_SIGNAL_JOIN_KARAOKE_QUEUE_COMPLETE,
            K_SIGNAL_KARAOKE_QUEUE_INFO_UPDATE, K_SIGNAL_NOTIFICATION_KARAOKE, K_SIGNAL_NOTIFICATION_TIMEOUT,
            K_SIGNAL_KARAOKE_SESSION_STATE_UPDATE, K_SIGNAL_JOIN_CHORUS_RESULT, K_SIGNAL_BROADCAST_AUDIO_STREAM_STATE,
            K_SIGNAL_APPLY_JOIN_MULTI_LIVE_RESULT, K_SIGNAL_SYNC_MULTI_LIVE, K_SIGNAL_BROADCAST_DEVICE_STATE};
    /**
     * Each request timeout reports a failure if its answer has not arrived by then.
     */
    static final int SYNC_TIMEOUT = 10000;
    static final int JOIN_TIMEOUT = 10000;
    static final int PUBLISH_TIMEOUT = 15000;
    /** How long the others may join a chorus song before its lead starts. */
    static final int CHORUS_WAIT = 10000;
    /** The lead's progress timer ticks once a second for the song's time, or this long when that is unknown. */
    static final int PROGRESS_TIME = 24 * 3600 * 1000;
    /**
     * These strings are the keys of publishing and played. CHORUS is also the prefix of CHORUS2,
     * which playSuccess relies on to report both as chorus failures.
     */
    private static final String SING = "sing", CHORUS = "chorus", CHORUS2 = "chorus2", LEAD = "lead", SEAT = "seat";
    /**
     * NOBODY is passed to onMultiState for a free seat.
     */
    private static final UserInfo NOBODY = new UserInfo("", "", "", "", 0, 0, 0);

    private final SignalDispatcher dispatcher;
    private final SignalHandler handler = new SignalHandler() {
        @Override
        public int onReceiveSignal(String signal) {
            return onSignal(signal);
        }
    };
    /**
     * onTimer receives the key given to start.
     */
    private final KtvEngine.Timers timers = new KtvEngine.Timers(this::onTimer);
    private KtvRoomLiveDelegate live;
    private KtvUiUpdateDelegate ui;
    /**
     * A null master makes isMaster() true, so this user acts as the master.
     */
    private UserInfo master;
    private UserInfo self;
    private String roomId;
    private String roomName;
    private RoomType roomType = RoomType.LIVE;

    // The room as the manager last sent it.
    private ArrayList<UserInfo> queue = new ArrayList<>();
    /**
     * Holds the raw text of the last queue. Comparing the text means onPlayQueueUpdateNotice fires
     * only when the queue changed.
     */
    private String queueJson = "[]";
    private CurrentKaraokeState session = CurrentKaraokeState.WAIT_JOIN_KARAOKE;
    private UserInfo singer;
    private ArrayList<UserInfo> chorus = new ArrayList<>();
    /**
     * Holds the ids of users whose stream the manager has marked as published.
     */
    private JSONArray ready = new JSONArray();
    private JSONArray seats = new JSONArray();
    /**
     * Counts chorus members who are both listed and ready; comparing it with the new count tells a
     * join from an exit.
     */
    private int chorusSize;
    private int audioStream;
    private KtvRoomState roomState = KtvRoomState.STATELESS;
    /**
     * Holds the last "state/userId" shown per seat, so onMultiState fires only on a change.
     */
    private final String[] seatShown = new String[KtvRoomManagerImpl.SEATS];
    /**
     * Mic and camera flags start true, the way a free seat reports them.
     */
    private final boolean[] micOn = {true, true, true, true};
    private final boolean[] cameraOn = {true, true, true, true};

    // This user.
    private MemberState memberState = MemberState.IDLE;
    private MultiLiveState multiState = MultiLiveState.WAIT_JOIN_MULTI_LIVE;
    /** This user's queue entry once invited. */
    private UserInfo mine;
    private boolean syncing;
    private boolean joining;
    private boolean invited;
    /**
     * singing is true from startSinging until stopSinging. It stops a second start and gates the
     * progress ticks.
     */
    private boolean singing;
    /** What a publish under way is for: SING, CHORUS or SEAT; null when none is. */
    private String publishing;
    /**
     * seat is the seat held once its publish has succeeded, or -1; applying is the seat asked for
     * until then.
     */
    private int seat = -1;
    private int applying = -1;
    private PublishingType seatType = PublishingType.VIDEO;
    /** Streams played: stream id to LEAD, CHORUS, CHORUS2 or SEAT followed by the seat index. */
    private final Map<String, String> played = new HashMap<>();
    /** The singer's stream and whether it is heard, as last set. */
    private String leadVolume;

    public KtvRoomMemberImpl(SignalDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public synchronized void initKtv(String userId, String userName, String userStream, String roomName, String roomId, RoomType type) {
        // publish uses this stream id, and publishingSuccess matches against it.
        self = new UserInfo(userId, userName, "", userStream, 0, 0, 0);
        this.roomName = roomName;
        this.roomId = roomId;
        roomType = type;
        for (String name : SIGNALS) dispatcher.registerHandler(name, handler);
        // Logs in at once, so the live delegate must already be set.
        againLoginRoom();
    }

    @Override
    public synchronized void destroyKtv() {
        for (String name : SIGNALS) dispatcher.unregisterHandler(name, handler);
        timers.release();
        self = null;
    }

    @Override
    public synchronized void setRoomMaster(UserInfo userMaster) {
        master = userMaster;
    }

    @Override
    public synchronized void setLiveDelegate(KtvRoomLiveDelegate d) {
        live = d;
    }

    @Override
    public synchronized void setUiUpdateDelegate(KtvUiUpdateDelegate d) {
        ui = d;
    }

    @Override
    public int receive(String content) {
        return dispatcher.receiveSignal(content);
    }

    @Override
    public synchronized void againLoginRoom() {
        // The role is 1 for the master and 2 for others; with no master set, this user counts as
        // master.
        live.loginRoom(roomId, self, isMaster() ? 1 : 2);
    }

    @Override
    public synchronized void onLoginCompletion(int error) {
        if (error != 0) ui.onKtvError(KtvError.LOGIN_ROOM_FAILURE);
        else syncKaraokeState();
    }

    @Override
    public synchronized void syncKaraokeState() {
        // The first sync answer or the timeout, whichever comes first, clears syncing.
        syncing = true;
        toMaster(K_SIGNAL_GET_ROOM_STATE, null);
        timers.start("sync", SYNC_TIMEOUT);
    }

    @Override
    public synchronized int onRoomMemberUpdated(MemberUpdateType memberUpdateType, UserInfo info) {
        // Updates about this user are skipped.
        if (gone() || self.getUserId().equals(info.getUserId())) return 0;
        // The master leaving is reported as the room manager exiting, not as a message.
        if (memberUpdateType == MemberUpdateType.REMOVE && master != null && master.getUserId().equals(info.getUserId())) {
            ui.onRoomManagerExit();
        } else {
            ui.onBroadcastMessage("", memberUpdateType == MemberUpdateType.ADD ? RoomMsg.ADD_USER : RoomMsg.EXIT_USER, info);
        }
        return 0;
    }

    @Override
    public synchronized void sendRoomMsg(String content) {
        // Sent as JSON with a type so receivers can tell it is a custom message. It is shown here
        // at once because receiveRoomMsg skips one's own messages.
        live.onSendRoomMsg(new JSONObject().fluentPut("type", RoomMsg.USER_CUSTOM_MESSAGE.name()).fluentPut("content", content).toJSONString());
        ui.onBroadcastMessage(content, RoomMsg.USER_CUSTOM_MESSAGE, self);
    }

    /** A room message: {"type": RoomMsg name, "content": text}, or plain text. One's own is shown when sent. */
    @Override
    public synchronized void receiveRoomMsg(String content, UserInfo userInfo) {
        if (gone() || self.getUserId().equals(userInfo.getUserId())) return;
        RoomMsg type = RoomMsg.USER_CUSTOM_MESSAGE;
        String text = content;
        // A parse failure, a missing type or an unknown type all fall back to showing the raw
        // content as a custom message.
        try {
            JSONObject m = JSON.parseObject(content);
            type = RoomMsg.valueOf(m.getString("type"));
            text = m.getString("content");
        } catch (RuntimeException e) {
            // plain text
        }
        ui.onBroadcastMessage(text, type, userInfo);
    }

    @Override
    public synchronized int applyJoinQueue(SingType singType, String coverFileName, PublishingType ktvPublishingType, int channelType) {
        // In a multi-live room only a user in a seat may queue a song.
        if (roomType == RoomType.MULTI_LIVE && seat < 0) {
            ui.onJoinMultiLive(MultiLiveResults.REQUEST_SONG_FAILURE);
            return -1;
        }
        boolean chorusSong = singType == SingType.CHORUS;
        // solo is 1 for a solo song, chorus max holds channelType only for a chorus song, and the
        // publish type is stored as its ordinal. For example, CHORUS with channelType 2 gives solo
        // 0 and max 2, which lets two chorus members join.
        UserInfo entry = new UserInfo(self.getUserId(), self.getUserName(), coverFileName, self.getStreamInfo(),
                chorusSong ? 0 : 1, chorusSong ? channelType : 0, ktvPublishingType.ordinal());
        joining = true;
        ui.onSingerState(SingerState.WAIT_CONFIRM_QUEUE_RESULTS);
        toMaster(K_SIGNAL_JOIN_KARAOKE_QUEUE, data("user", json(entry)));
        timers.start("join", JOIN_TIMEOUT);
        return 0;
    }

    @Override
    public int applyJoinKtvQueue(SingType type, String songName) {
        // Defaults to audio publishing and a chorus max of 1.
        return applyJoinQueue(type, songName, PublishingType.AUDIO, 1);
    }

    @Override
    public synchronized int agreeKaraoke(boolean isAgree) {
        // Only a pending invitation can be answered; a second call returns -1.
        if (!invited) return -1;
        invited = false;
        toMaster(K_SIGNAL_AGREE_KARAOKE, data("agree", isAgree));
        // On a refusal the manager drops this user's queue entry and invites the next head.
        if (!isAgree) {
            ui.onSingerState(SingerState.WAIT_JOIN_QUEUE);
            ui.onNotificationKaraokeTimeOut();
            return 0;
        }
        // mine was set from the invitation, so the solo flag and publish type are the ones the
        // manager holds.
        boolean solo = mine.getSolo() == 1;
        member(MemberState.LEAD_SINGER);
        ui.onSingerState(solo ? SingerState.WAIT_START_KARAOKE : SingerState.WAIT_JOIN_CHORUS);
        ui.onLoading(true, LoadingType.READY_SING);
        if (roomType == RoomType.MULTI_LIVE) {
            // In a multi-live room this user's seat stream is already up, so the song is treated
            // as published at once.
            published(SING);
        } else {
            // A solo song publishes with SINGLE_ANCHOR and a chorus song with JOIN_PUBLISH, using
            // the type from the queue entry.
            publish(SING, solo ? KtvRoomLiveDelegate.SINGLE_ANCHOR : KtvRoomLiveDelegate.JOIN_PUBLISH,
                    PublishingType.values()[mine.getPublishingType()]);
        }
        return 0;
    }

    /** The lead starts the accompaniment: a solo song once published, a chorus song when its wait ends. */
    @Override
    public synchronized int startSinging() {
        // Only the lead may start, and only once per song.
        if (memberState != MemberState.LEAD_SINGER || singing) return -1;
        singing = true;
        ui.onLoading(false, LoadingType.READY_SING);
        ui.onLoading(true, LoadingType.START_SINGING_LOAD);
        live.initLyricsInfo(mine.getSongName());
        live.playAccompany(mine.getSongName(), true);
        live.onSetMediaSideFlags(true, false);
        ui.onSingerState(SingerState.START_KARAOKE);
        // A chorus song's start goes to the manager. A solo song is already in START_KARAOKE at
        // the manager once its stream was reported.
        if (mine.getSolo() != 1) toMaster(K_SIGNAL_START_KARAOKE, null);
        return 0;
    }

    @Override
    public synchronized void playAccompanySuccess() {
        if (gone() || !singing) return;
        ui.onLoading(false, LoadingType.START_SINGING_LOAD);
        int songTime = live.getMediaPlaySongTime();
        // The progress timer runs for the song's length plus the publish timeout, and its ticks
        // send the progress each second. For example, a 180000 ms song arms 195000 ms. When it
        // finally fires, onTimer does nothing with it.
        timers.start("progress", songTime > 0 ? songTime + PUBLISH_TIMEOUT : PROGRESS_TIME);
    }

    /** Ends this user's song, chorus part or queue entry (skip, end of the music, leaving). */
    @Override
    public synchronized void karaokeOver(boolean afterUserInterrupt) {
        if (gone()) return;
        // Ending while invited counts as declining the invitation.
        if (invited) {
            agreeKaraoke(false);
            return;
        }
        // The state is read before stopSinging resets it to IDLE, so the right signal is chosen.
        MemberState was = memberState;
        stopSinging();
        String signal = was == MemberState.CHORUS ? K_SIGNAL_CHORUS_QUIT_KARAOKE
                : was == MemberState.LEAD_SINGER ? K_SIGNAL_KARAOKE_OVER
                : indexOf(queue, self.getUserId()) >= 0 ? K_SIGNAL_QUIT_KARAOKE_QUEUE : null;
        if (signal != null) toMaster(signal, data("interrupted", afterUserInterrupt));
    }

    @Override
    public synchronized int applyJoinChorus() {
        // The loading indicator ends in joinedChorus when the answer arrives; this request has no
        // timeout.
        ui.onLoading(true, LoadingType.READY_JOIN_CHORUS);
        toMaster(K_SIGNAL_CHORUS_JOIN_KARAOKE, data("user", json(self)));
        return 0;
    }

    @Override
    public synchronized void publishingSuccess(String streamId, boolean enable) {
        // Only a report for this user's own stream counts, and only while a publish is pending.
        if (gone() || publishing == null || !self.getStreamInfo().equals(streamId)) return;
        timers.cancel("publish");
        String what = publishing;
        publishing = null;
        if (enable) published(what);
        else publishFailed(what, false);
    }

    @Override
    public synchronized void playSuccess(boolean enable, String streamId) {
        // Only streams this member chose to play are handled.
        String how = played.get(streamId);
        if (how == null || gone()) return;
        if (enable) {
            // Success on the lead's stream tells the screen that playback started; other successes
            // say nothing.
            if (how.equals(LEAD)) ui.onStartPlay();
            return;
        }
        // A failed stream is forgotten, so the next apply()'s play() starts it again.
        played.remove(streamId);
        // CHORUS and CHORUS2 both start with CHORUS; LEAD and SEAT failures are reported as singer
        // failures.
        ui.onKtvError(how.startsWith(CHORUS) ? KtvError.PLAY_CHORUS_STREAM_FAILURE : KtvError.PLAY_SINGER_STREAM_FAILURE);
    }

    /** Side info from the singer's stream: 4 bytes, the accompaniment's progress in ms, big-endian. */
    @Override
    public synchronized int updateLyricInfo(byte[] data, boolean isOffset, String streamId) {
        // Only side info from the current singer's stream is taken.
        if (gone() || data == null || data.length < 4 || singer == null || !singer.getStreamInfo().equals(streamId)) return -1;
        // For example, the bytes 00 00 75 30 read as 30000 ms.
        int progress = ByteBuffer.wrap(data).getInt();
        ui.onUpdateLyrics(self.getUserName(), progress);
        // The chorus sends it on, so the lead can tell the delay.
        if (memberState == MemberState.CHORUS) live.sendMediaSideInfo(data, true);
        return 0;
    }

    @Override
    public synchronized int enableCamera(boolean enable, int channelIndex, DeviceChannel ktvChannelLayout) {
        // For a seat channel, only the seat this user holds may be changed.
        if (ktvChannelLayout == DeviceChannel.MULTI_LIVE_CHANNEL && channelIndex != seat) return -1;
        live.onEnableCamera(enable);
        device(DeviceType.CAMERA, enable, ktvChannelLayout);
        return 0;
    }

    @Override
    public synchronized int enableMic(boolean enable, int channelIndex, DeviceChannel ktvChannelLayout) {
        if (ktvChannelLayout == DeviceChannel.MULTI_LIVE_CHANNEL && channelIndex != seat) return -1;
        live.onEnableMic(enable);
        device(DeviceType.AUDIO, enable, ktvChannelLayout);
        return 0;
    }

    @Override
    public synchronized void applyJoinMultiLive(int anchorIndex, PublishingType publishingType) {
        // applying holds the requested seat until published() moves it into seat.
        applying = anchorIndex;
        seatType = publishingType;
        multiState = MultiLiveState.WAIT_CONFIRM_JOIN_MULTI_LIVE;
        ui.onMultiLoading(true, MultiLoading.READY_JOIN_MULTI, anchorIndex);
        UserInfo user = new UserInfo(self.getUserId(), self.getUserName(), "", self.getStreamInfo(), 0, 0, publishingType.ordinal());
        toMaster(K_SIGNAL_APPLY_JOIN_MULTI_LIVE, data("index", anchorIndex).fluentPut("user", json(user)));
        timers.start("seat", JOIN_TIMEOUT);
    }

    @Override
    public synchronized void exitMultiLive() {
        if (seat < 0) return;
        int index = seat;
        ui.onMultiLoading(true, MultiLoading.EXIT_MULTI_LIVE, index);
        // Any song part ends first, while the user is still seated, so the manager sees the right
        // quit.
        karaokeOver(true);
        // The seat stream and preview are stopped here, because stopSinging leaves them running in
        // a multi-live room.
        live.stopPublishingStream(0);
        live.stopPreview();
        seat = -1;
        multiState = MultiLiveState.EXIT_MULTI_LIVE;
        toMaster(K_SIGNAL_EXIT_MULTI_LIVE, data("index", index));
        ui.onMultiLoading(false, MultiLoading.EXIT_MULTI_LIVE, index);
    }

    /** Sets the MV's audio track (0 original, 1 accompaniment) here and, through the manager, for everyone. */
    @Override
    public synchronized void setAudioStream(int audioStream) {
        this.audioStream = audioStream;
        ui.onKtvAudioStreamChange();
        toMaster(K_SIGNAL_KARAOKE_SET_AUDIO_STREAM_STATE, data("audio", audioStream));
    }

    @Override
    public synchronized int getAudioStream() {
        return audioStream;
    }

    @Override
    public synchronized MemberState getMemberState() {
        return memberState;
    }

    @Override
    public synchronized MultiLiveState getMemberMultiLiveState() {
        return multiState;
    }

    @Override
    public synchronized ArrayList<UserInfo> getRoomQueueInfo() {
        // Returns a copy, so callers cannot change the list kept here.
        return new ArrayList<>(queue);
    }

    @Override
    public synchronized KtvRoomState getKtvRoomState() {
        return roomState;
    }

    @Override
    public synchronized int getKtvChorusSize() {
        return chorusSize;
    }

    @Override
    public synchronized PublishingType getKtvPublishType() {
        // A seated user publishes with the seat's type; otherwise the song entry's type is used,
        // or AUDIO when there is none.
        if (seat >= 0) return seatType;
        return mine != null ? PublishingType.values()[mine.getPublishingType()] : PublishingType.AUDIO;
    }

    private synchronized int onSignal(String signal) {
        if (gone()) return -1;
        JSONObject o = JSON.parseObject(signal);
        JSONObject d = o.getJSONObject("data") != null ? o.getJSONObject("data") : new JSONObject();
        switch (o.getString("name")) {
            case K_SIGNAL_ROOM_STATE_SYNC_SUCCESS:
                // An answer with no sync pending still updates the state.
                if (syncing) {
                    syncing = false;
                    timers.cancel("sync");
                    ui.onSyncSucces();
                }
                apply(d);
                break;
            case K_SIGNAL_JOIN_KARAOKE_QUEUE_COMPLETE:
                // Once the join timeout has reported, a late answer is ignored.
                if (!joining) break;
                joining = false;
                timers.cancel("join");
                JoinQueueResults result = JoinQueueResults.valueOf(d.getString("result"));
                ui.onSingerState(result == JoinQueueResults.JOIN_SUCCESS ? SingerState.WAIT_NOTIFICATION_KARAOKE : SingerState.WAIT_JOIN_QUEUE);
                ui.onJoinKaraokeComplete(result);
                break;
            case K_SIGNAL_NOTIFICATION_KARAOKE:
                invited = true;
                // agreeKaraoke and the singing path read the song, solo flag and publish type from
                // this entry.
                mine = user(d.getJSONObject("user"));
                ui.onSingerState(SingerState.WAIT_AGREED_KARAOKE);
                ui.onNotificationKaraoke();
                break;
            case K_SIGNAL_NOTIFICATION_TIMEOUT:
                if (!invited) break;
                invited = false;
                ui.onSingerState(SingerState.WAIT_JOIN_QUEUE);
                ui.onNotificationKaraokeTimeOut();
                break;
            case K_SIGNAL_JOIN_CHORUS_RESULT:
                joinedChorus(JoinChorusError.valueOf(d.getString("result")));
                break;
            case K_SIGNAL_APPLY_JOIN_MULTI_LIVE_RESULT:
                seatGiven(MultiLiveResults.valueOf(d.getString("result")));
                break;
            default:
                // Every other signal is a broadcast that carries the full state.
                apply(d);
                break;
        }
        return 0;
    }

    private synchronized void onTimer(String key, boolean fired) {
        if (gone()) return;
        if (!fired) {
            // Each second while singing, the lead sends the accompaniment's progress as side info
            // and updates its own lyrics.
            if (key.equals("progress") && singing) {
                int progress = live.getMediaPlayCurrentProgress();
                live.sendMediaSideInfo(BytesToInt.intToBytes(progress), true);
                ui.onUpdateLyrics(self.getUserName(), progress);
            }
        } else if (key.equals("sync") && syncing) {
            syncing = false;
            ui.onKtvError(KtvError.SYNC_STATE_FAILURE);
        } else if (key.equals("join") && joining) {
            joining = false;
            ui.onSingerState(SingerState.WAIT_JOIN_QUEUE);
            ui.onJoinKaraokeComplete(JoinQueueResults.JOIN_TIMEOUT);
        } else if (key.equals("seat") && multiState == MultiLiveState.WAIT_CONFIRM_JOIN_MULTI_LIVE) {
            seatFailed(MultiLiveResults.JOIN_OUT_TIME);
        } else if (key.equals("publish") && publishing != null) {
            // publishing is cleared before publishFailed, so a late publishingSuccess is ignored.
            String what = publishing;
            publishing = null;
            publishFailed(what, true);
        }
    }

    /** Takes the whole room state the manager sent (plus a notice or the end of a song) and shows what changed. */
    private void apply(JSONObject d) {
        String queued = d.getString("queue");
        // A state whose queue text matches the last one fires no queue notice.
        if (queued != null && !queued.equals(queueJson)) {
            queueJson = queued;
            queue = users(d.getJSONArray("queue"));
            ui.onPlayQueueUpdateNotice();
        }
        // A song's end is handled before the new state is read, so over() still sees the session
        // the song ended in.
        if (d.containsKey("over")) over(user(d.getJSONObject("over")), d.getBooleanValue("interrupted"));
        if (d.containsKey("notice")) {
            ui.onBroadcastMessage("", RoomMsg.valueOf(d.getString("notice")), user(d.getJSONObject("notice_user")));
        }
        CurrentKaraokeState was = session;
        session = CurrentKaraokeState.valueOf(d.getString("state"));
        singer = user(d.getJSONObject("singer"));
        chorus = users(d.getJSONArray("chorus"));
        ready = d.getJSONArray("ready");
        seats = d.getJSONArray("seats");
        boolean lead = singer != null && singer.getUserId().equals(self.getUserId());
        // The checks react only when the session changes, so repeated broadcasts in the same state
        // do not reopen the countdowns.
        if (session != was && session == CurrentKaraokeState.WAIT_JOIN_CHORUS) {
            room(KtvRoomState.WAIT_JOIN_CHORUS);
            if (lead) ui.onWaitChorusCountdown(CHORUS_WAIT, singer.getSongName(), true);
            else ui.onJoinChorusUi(CHORUS_WAIT, singer, true);
        } else if (session != was && session == CurrentKaraokeState.START_KARAOKE) {
            // Leaving the chorus wait closes the offer or countdown that was shown.
            if (was == CurrentKaraokeState.WAIT_JOIN_CHORUS) closeChorusOffer(singer);
            room(KtvRoomState.START_KARAOKE);
            ui.onMemberState(memberState);
            ui.onShowLiveUi(true, lead);
            ui.onShowLiveVideoWidget(singer.getPublishingType() == PublishingType.VIDEO.ordinal());
            // The lead starts the accompaniment here when a chorus song starts. A solo lead has
            // already started in published(), so this second call returns -1.
            if (lead) startSinging();
            else if (memberState == MemberState.IDLE) live.initLyricsInfo(singer.getSongName());
        } else if (singer == null && roomState != KtvRoomState.STATELESS) {
            room(KtvRoomState.STATELESS);
        }
        int size = 0;
        // Only chorus members who have published are counted. For example, with chorus [a, b] and
        // only a ready, size is 1, and going from 0 to 1 reports CHORUS_JOIN.
        for (UserInfo c : chorus) if (ready.contains(c.getUserId())) size++;
        if (size != chorusSize && singer != null) room(size > chorusSize ? KtvRoomState.CHORUS_JOIN : KtvRoomState.CHORUS_EXIT);
        chorusSize = size;
        if (roomType == RoomType.MULTI_LIVE) showSeats();
        if (d.getIntValue("audio") != audioStream) {
            audioStream = d.getIntValue("audio");
            ui.onKtvAudioStreamChange();
        }
        // Streams are brought in line after every state.
        play();
    }

    private void over(UserInfo user, boolean interrupted) {
        if (session == CurrentKaraokeState.WAIT_JOIN_CHORUS) closeChorusOffer(user);
        stopSinging();
        ui.onKaraokeOver(user, interrupted);
        room(KtvRoomState.STATELESS);
        ui.onShowLiveUi(false, false);
    }

    private void closeChorusOffer(UserInfo lead) {
        if (lead.getUserId().equals(self.getUserId())) ui.onWaitChorusCountdown(0, lead.getSongName(), false);
        else if (memberState == MemberState.IDLE) ui.onJoinChorusUi(0, lead, false);
    }

    /** Stops this user's part in the song: accompaniment, progress and (outside a seat) publishing and preview. */
    private void stopSinging() {
        // A user with no part has nothing to stop, so a queued user's quit leaves the delegates
        // alone.
        if (memberState == MemberState.IDLE) return;
        timers.cancel("progress");
        // A seat publish in progress survives the end of the song.
        if (publishing != null && !publishing.equals(SEAT)) {
            timers.cancel("publish");
            publishing = null;
        }
        if (singing) live.playAccompany(mine.getSongName(), false);
        singing = false;
        // In a multi-live room the stream belongs to the seat and stays up.
        if (roomType != RoomType.MULTI_LIVE) {
            live.stopPublishingStream(0);
            if (memberState == MemberState.CHORUS) {
                live.stopPublishingStream(1);
                live.mixEnginePlayOut(false);
            }
            live.stopPreview();
        }
        ui.onSingerState(SingerState.KARAOKE_OVER);
        member(MemberState.IDLE);
    }

    private void joinedChorus(JoinChorusError result) {
        ui.onLoading(false, LoadingType.READY_JOIN_CHORUS);
        ui.onJoinChorusResults(result);
        // The answer can arrive after the song has moved on, so the joiner acts only if still idle
        // and a singer exists.
        if (result != JoinChorusError.JOIN_SUCCESS || memberState != MemberState.IDLE || singer == null) return;
        member(MemberState.CHORUS);
        live.initLyricsInfo(singer.getSongName());
        live.mixEnginePlayOut(true);
        live.startPreview(PlayingStreamChannel.CHORUS_CHANNEL);
        publish(CHORUS, KtvRoomLiveDelegate.JOIN_PUBLISH, PublishingType.values()[singer.getPublishingType()]);
        // This second stream is audio only; the lead plays it through startPlayingStream2 (see
        // play()).
        live.startPublishing2Stream(second(self.getStreamInfo()), roomName, KtvRoomLiveDelegate.JOIN_PUBLISH, PublishingType.AUDIO);
    }

    private void seatGiven(MultiLiveResults result) {
        // Answers that come after a timeout or failure are ignored.
        if (multiState != MultiLiveState.WAIT_CONFIRM_JOIN_MULTI_LIVE) return;
        timers.cancel("seat");
        if (result != MultiLiveResults.JOIN_SUCCESS) {
            seatFailed(result);
            return;
        }
        multiState = MultiLiveState.CONFIRM_JOIN_MULTI_LIVE;
        ui.onMultiLoading(true, MultiLoading.JOIN_SUCCESS, applying);
        // A seat is given with its mic open, as it shows, whatever an earlier seat left the mic at.
        live.onEnableMic(true);
        live.setPreviewView(applying);
        live.startPreview(PlayingStreamChannel.LEAD_SINGER_CHANNEL);
        live.onSetMediaSideFlags(true, false);
        publish(SEAT, KtvRoomLiveDelegate.JOIN_PUBLISH, seatType);
    }

    private void seatFailed(MultiLiveResults result) {
        ui.onMultiLoading(false, MultiLoading.READY_JOIN_MULTI, applying);
        ui.onJoinMultiLive(result);
        applying = -1;
        // When a request for another seat fails, the seat already held is kept.
        multiState = seat >= 0 ? MultiLiveState.JOIN_MULTI_LIVE_SUCCESS : MultiLiveState.WAIT_JOIN_MULTI_LIVE;
    }

    private void publish(String what, int flag, PublishingType type) {
        publishing = what;
        live.startPublishingStream(self.getStreamInfo(), roomName, flag, type);
        // Only one publish runs at a time; a new one replaces the pending one and re-arms the
        // timeout.
        timers.start("publish", PUBLISH_TIMEOUT);
    }

    private void published(String what) {
        if (what.equals(SEAT)) {
            seat = applying;
            applying = -1;
            multiState = MultiLiveState.JOIN_MULTI_LIVE_SUCCESS;
            ui.onMultiLoading(false, MultiLoading.JOIN_SUCCESS, seat);
            ui.onJoinMultiLive(MultiLiveResults.JOIN_SUCCESS);
            // The seat becomes live at the manager only after this user's stream is up.
            toMaster(K_SIGNAL_CONFIRM_APPLY_JOIN_MULTI_LIVE, data("index", seat));
        } else if (what.equals(CHORUS)) {
            live.onSetMediaSideFlags(true, false);
            toMaster(K_SIGNAL_CHORUS_CONFIRM_JOIN, null);
        } else {
            // Reporting the stream lets the manager start a solo song or mark the lead ready for a
            // chorus song.
            toMaster(K_SIGNAL_KARAOKE_SESSION_STREAMINFO_STATE_UPDATE, null);
            if (roomType != RoomType.MULTI_LIVE) live.startPreview(PlayingStreamChannel.LEAD_SINGER_CHANNEL);
            if (mine.getSolo() == 1) startSinging();
        }
    }

    private void publishFailed(String what, boolean timeout) {
        if (timeout) ui.onPublishingTimeout();
        if (what.equals(SEAT)) {
            live.stopPublishingStream(0);
            live.stopPreview();
            // The manager had already granted the seat, so it is given back.
            toMaster(K_SIGNAL_EXIT_MULTI_LIVE, data("index", applying));
            seatFailed(MultiLiveResults.JOIN_FAILURE_PUBLISHING_FAILURE);
        } else {
            if (!timeout) ui.onKtvError(KtvError.PUBLISHING_FAILURE);
            // A song publish failure ends this user's part as interrupted; a timeout was already
            // reported above.
            karaokeOver(true);
        }
    }

    private void device(DeviceType type, boolean open, DeviceChannel channel) {
        if (channel == DeviceChannel.MULTI_LIVE_CHANNEL) {
            // Seat devices go to the manager, which sends them to everyone; other channels only
            // update the screen.
            toMaster(K_SIGNAL_SYNC_DEVICE_STATE, data("index", seat).fluentPut("device", type.name()).fluentPut("open", open));
        } else {
            ui.onDeviceState(type, open, channel);
        }
    }

    /** Seat states (IDLE free, NOMEMBER given but not yet live, AUDIO or VIDEO) and their mic and camera. */
    private void showSeats() {
        for (int i = 0; i < seatShown.length; i++) {
            JSONObject s = seats != null && i < seats.size() ? seats.getJSONObject(i) : null;
            UserInfo u = s == null ? NOBODY : user(s.getJSONObject("user"));
            // A seat given but not yet confirmed shows NOMEMBER. Once live, a user whose type is
            // the VIDEO ordinal shows VIDEO.
            MultiState state = s == null ? MultiState.IDLE : !s.getBooleanValue("live") ? MultiState.NOMEMBER
                    : u.getPublishingType() == PublishingType.VIDEO.ordinal() ? MultiState.VIDEO : MultiState.AUDIO;
            if (!(state + "/" + u.getUserId()).equals(seatShown[i])) {
                seatShown[i] = state + "/" + u.getUserId();
                ui.onMultiState(state, i, u);
            }
            // A free seat counts as mic and camera on, so freeing a seat reports both devices back
            // on.
            boolean mic = s == null || s.getBooleanValue("mic"), camera = s == null || s.getBooleanValue("cam");
            if (mic != micOn[i]) ui.onMultiDeviceState(DeviceType.AUDIO, i, micOn[i] = mic);
            if (camera != cameraOn[i]) ui.onMultiDeviceState(DeviceType.CAMERA, i, cameraOn[i] = camera);
        }
    }

    /** Plays the streams this user should hear now and stops the others. */
    private void play() {
        Map<String, String> want = new HashMap<>();
        String me = self.getUserId();
        boolean lead = singer != null && me.equals(singer.getUserId());
        // In a multi-live room the singer is heard through their seat stream, so it is not played
        // again as LEAD.
        if (singer != null && !lead && ready.contains(singer.getUserId()) && roomType != RoomType.MULTI_LIVE) {
            want.put(singer.getStreamInfo(), LEAD);
        }
        for (UserInfo c : chorus) {
            if (me.equals(c.getUserId()) || !ready.contains(c.getUserId())) continue;
            // The lead plays each ready chorus member's second stream, while everyone else plays
            // their main stream.
            if (lead) want.put(second(c.getStreamInfo()), CHORUS2);
            else want.put(c.getStreamInfo(), CHORUS);
        }
        for (int i = 0; roomType == RoomType.MULTI_LIVE && seats != null && i < seats.size(); i++) {
            JSONObject s = seats.getJSONObject(i);
            UserInfo u = s == null ? null : user(s.getJSONObject("user"));
            // The seat key includes the index, so a user who moves to another seat is stopped and
            // played again.
            if (u != null && s.getBooleanValue("live") && !me.equals(u.getUserId())) want.put(u.getStreamInfo(), SEAT + i);
        }
        for (Iterator<Map.Entry<String, String>> it = played.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> e = it.next();
            // A stream is stopped when it is no longer wanted or is wanted in another role; a new
            // role then starts it again below.
            if (!e.getValue().equals(want.get(e.getKey()))) {
                live.stopPlayingStream(e.getKey());
                it.remove();
            }
        }
        for (Map.Entry<String, String> e : want.entrySet()) {
            if (played.containsKey(e.getKey())) continue;
            played.put(e.getKey(), e.getValue());
            // A newly started lead stream resets the remembered volume, so the volume is set
            // again.
            if (e.getValue().equals(LEAD)) leadVolume = null;
            if (e.getValue().equals(CHORUS2)) {
                live.startPlayingStream2(e.getKey());
            } else {
                live.startPlayingStream(e.getKey(), e.getValue().equals(CHORUS)
                        ? PlayingStreamChannel.CHORUS_CHANNEL : PlayingStreamChannel.LEAD_SINGER_CHANNEL);
            }
            if (e.getValue().startsWith(SEAT)) live.updatePlayView(Integer.parseInt(e.getValue().substring(SEAT.length())), e.getKey());
        }
        // The chorus's stream carries the lead's voice mixed in, so the audience then mute the lead's own.
        boolean leadHeard = !want.containsValue(CHORUS);
        // The volume is set only when the stream or the heard flag changes. For example, once a
        // ready chorus member's stream is played, leadHeard turns false and the lead's own stream
        // is muted.
        if (want.containsValue(LEAD) && !(singer.getStreamInfo() + leadHeard).equals(leadVolume)) {
            leadVolume = singer.getStreamInfo() + leadHeard;
            live.setPlayVolume(singer.getStreamInfo(), leadHeard);
        }
    }

    private void room(KtvRoomState state) {
        roomState = state;
        ui.onKtvRoomChange(state);
    }

    private void member(MemberState state) {
        // A state equal to the current one does not notify the screen again.
        if (memberState == state) return;
        memberState = state;
        ui.onMemberState(state);
    }

    /** Destroyed, or its screen has let go of it. */
    private boolean gone() {
        return self == null || ui == null || live == null;
    }

    private boolean isMaster() {
        return master == null || master.getUserId().equals(self.getUserId());
    }

    /** The chorus's second stream (channel 1, audio), which its lead plays. */
    private static String second(String stream) {
        return stream + "_chorus";
    }

    private void toMaster(String name, JSONObject data) {
        // The master sends to itself, where its own manager shares the dispatcher, and everyone
        // else sends to the master. Before setRoomMaster, every member sends to itself.
        dispatcher.sendSignal(KtvEngine.cmd(name, data), list(isMaster() ? self : master), RoleType.ROOM_MEMBER);
    }
}
