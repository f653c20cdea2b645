/*
 * Keeps the room's state on the owner's device and runs its session state machine. Member signals
 * reach onSignal through the dispatcher. Under the object lock, onSignal updates the members,
 * queue, singer, chorus, ready set and seats, then answers the sender with send() and everyone
 * with broadcast(), which always carries the full state(). The session goes from WAIT_JOIN_KARAOKE
 * to WAIT_CONFIRM_JOIN_KARAOKE (invite), then to WAIT_START_KARAOKE or WAIT_JOIN_CHORUS (agree),
 * then to START_KARAOKE (start), and back through end(). One "session" timeout guards each waiting
 * step, and onTimeout settles it according to the current state.
 */
package com.zego.ktv;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import static com.zego.ktv.KtvEngine.data;
import static com.zego.ktv.KtvEngine.indexOf;
import static com.zego.ktv.KtvEngine.json;
import static com.zego.ktv.KtvEngine.list;
import static com.zego.ktv.KtvEngine.user;
import static com.zego.ktv.SignalDispatcher.*;

/**
 * The room's truth, on the owner's device: members, the song queue (one entry per user; the head
 * is the invited or current singer), the session (CurrentKaraokeState, singer, chorus and whose
 * stream is up), the multi-live seats and the MV audio stream. It answers the members' requests
 * and sends every change to everyone with the whole state (see state()).
 */
public class KtvRoomManagerImpl extends KtvRoomManager {

    /**
     * These are registered in initKtv and unregistered in destroyKtv with the same handler
     * instance.
     */
    static final String[] SIGNALS = {K_SIGNAL_GET_ROOM_STATE, K_SIGNAL_JOIN_KARAOKE_QUEUE, K_SIGNAL_QUIT_KARAOKE_QUEUE,
            K_SIGNAL_AGREE_KARAOKE, K_SIGNAL_KARAOKE_SESSION_STREAMINFO_STATE_UPDATE, K_SIGNAL_START_KARAOKE,
            K_SIGNAL_CHORUS_JOIN_KARAOKE, K_SIGNAL_CHORUS_CONFIRM_JOIN, K_SIGNAL_CHORUS_QUIT_KARAOKE, K_SIGNAL_KARAOKE_OVER,
            K_SIGNAL_KARAOKE_SET_AUDIO_STREAM_STATE, K_SIGNAL_APPLY_JOIN_MULTI_LIVE,
            K_SIGNAL_CONFIRM_APPLY_JOIN_MULTI_LIVE, K_SIGNAL_EXIT_MULTI_LIVE, K_SIGNAL_SYNC_DEVICE_STATE};
    /** The invited user's screen counts down 20 s before it declines. */
    static final int INVITE_TIMEOUT = 25000;
    /** An agreed song whose singer never starts is ended. */
    static final int START_TIMEOUT = 60000;
    static final int SEATS = 4;

    private final SignalDispatcher dispatcher;
    private final SignalHandler handler = new SignalHandler() {
        @Override
        public int onReceiveSignal(String signal) {
            return onSignal(signal);
        }
    };
    /**
     * Every timeout uses the key "session", so only the waiting step now in force can fire, and
     * the key is not looked at.
     */
    private final KtvEngine.Timers timers = new KtvEngine.Timers((key, fired) -> onTimeout(fired));

    /**
     * self is null before initKtv and after destroyKtv; onSignal, onTimeout and
     * onRoomMemberUpdated check it and do nothing then.
     */
    private UserInfo self;
    /**
     * Members are kept in insertion order and include the owner. Anyone who sends a signal is
     * added too, even before onRoomMemberUpdated reports them.
     */
    private final Map<String, UserInfo> members = new LinkedHashMap<>();
    /**
     * The queue holds at most one entry per user, because a join is refused when the sender's id
     * is already in it.
     */
    private final ArrayList<UserInfo> queue = new ArrayList<>();
    private CurrentKaraokeState state = CurrentKaraokeState.WAIT_JOIN_KARAOKE;
    /**
     * singer is set when the invited head agrees and cleared only by end().
     */
    private UserInfo singer;
    private final ArrayList<UserInfo> chorus = new ArrayList<>();
    /** Ids of the singer and chorus members whose stream is published. */
    private final Set<String> ready = new HashSet<>();
    /** Per seat null or {"user", "live", "mic", "cam"}. */
    private final JSONObject[] seats = new JSONObject[SEATS];
    /**
     * Holds the MV audio track last set by any member and goes out in every state() as "audio".
     */
    private int audioStream;

    public KtvRoomManagerImpl(SignalDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public synchronized void initKtv(String roomId, String roomUserId, String roomUserName) {
        self = new UserInfo(roomUserId, roomUserName, "", "", 0, 0, 0);
        // The owner joins members, so broadcasts also reach the owner's own member instance.
        members.put(roomUserId, self);
        for (String name : SIGNALS) dispatcher.registerHandler(name, handler);
    }

    @Override
    public synchronized void destroyKtv() {
        for (String name : SIGNALS) dispatcher.unregisterHandler(name, handler);
        timers.release();
        self = null;
    }

    @Override
    public void setLiveDelegate(KtvRoomLiveDelegate liveDelegate) {
        // The room's media is the members' business; the manager only keeps the room's state.
    }

    @Override
    public synchronized void onRoomMemberUpdated(MemberUpdateType memberUpdateType, UserInfo userInfo) {
        // Updates about the owner are skipped, so the owner is never removed from members.
        if (self == null || self.getUserId().equals(userInfo.getUserId())) return;
        if (memberUpdateType == MemberUpdateType.ADD) {
            members.put(userInfo.getUserId(), userInfo);
        } else {
            members.remove(userInfo.getUserId());
            // Any update type other than ADD counts as leaving; the user's seat, song, chorus
            // place or queue entry is freed.
            leave(userInfo.getUserId());
        }
    }

    @Override
    public int receive(String content) {
        return dispatcher.receiveSignal(content);
    }

    private synchronized int onSignal(String signal) {
        if (self == null) return -1;
        JSONObject o = JSON.parseObject(signal);
        // Missing data becomes an empty object, so the d.get* calls below return null, false or 0
        // and do not throw.
        JSONObject d = o.getJSONObject("data") != null ? o.getJSONObject("data") : new JSONObject();
        String id = o.getString("from_id");
        UserInfo from = members.get(id);
        // An unknown sender is added so that replies and later broadcasts reach them.
        if (from == null) members.put(id, from = new UserInfo(id, o.getString("from_name"), "", "", 0, 0, 0));
        int seat = seatOf(id);
        switch (o.getString("name")) {
            case K_SIGNAL_GET_ROOM_STATE:
                // Only the asker gets the reply, with the full state, so a newcomer's member can
                // build its view.
                send(K_SIGNAL_ROOM_STATE_SYNC_SUCCESS, state(), list(from));
                break;
            case K_SIGNAL_JOIN_KARAOKE_QUEUE: {
                UserInfo entry = user(d.getJSONObject("user"));
                // A sender may hold only one queue entry, checked by sender id.
                boolean ok = entry != null && indexOf(queue, id) < 0;
                if (ok) queue.add(entry);
                send(K_SIGNAL_JOIN_KARAOKE_QUEUE_COMPLETE,
                        data("result", (ok ? JoinQueueResults.JOIN_SUCCESS : JoinQueueResults.JOIN_FAILURE).name()), list(from));
                if (ok) {
                    broadcast(K_SIGNAL_KARAOKE_QUEUE_INFO_UPDATE, notice(RoomMsg.USER_JOIN_KARAOKE_QUEUE, entry));
                    // If no song is on, this invites the head at once, which may be the user who
                    // just joined.
                    invite();
                }
                break;
            }
            case K_SIGNAL_AGREE_KARAOKE:
                // Only the invited head may answer, and only while the invitation is pending; late
                // or foreign answers are dropped.
                if (state != CurrentKaraokeState.WAIT_CONFIRM_JOIN_KARAOKE || indexOf(queue, id) != 0) break;
                if (!d.getBooleanValue("agree")) {
                    quit(id, true);
                    break;
                }
                singer = queue.get(0);
                // With solo 1 the session goes to WAIT_START_KARAOKE, where the singer's stream
                // report starts the song. With solo 0 it goes to WAIT_JOIN_CHORUS and waits for
                // START_KARAOKE or the timeout.
                state = singer.getSolo() == 1 ? CurrentKaraokeState.WAIT_START_KARAOKE : CurrentKaraokeState.WAIT_JOIN_CHORUS;
                // Re-arms "session" with the start timeout, which replaces the invitation timeout.
                timers.start("session", START_TIMEOUT);
                broadcast(K_SIGNAL_KARAOKE_SESSION_STATE_UPDATE, null);
                break;
            case K_SIGNAL_KARAOKE_SESSION_STREAMINFO_STATE_UPDATE:
                if (!isSinger(id)) break;
                ready.add(id);
                // In a solo song the singer's published stream starts the song. Otherwise the
                // broadcast only tells everyone that this stream is ready.
                if (state == CurrentKaraokeState.WAIT_START_KARAOKE) start();
                else broadcast(K_SIGNAL_KARAOKE_SESSION_STATE_UPDATE, null);
                break;
            case K_SIGNAL_START_KARAOKE:
                // Ignored unless the singer asks during the chorus wait, so a repeated start does
                // nothing.
                if (isSinger(id) && state == CurrentKaraokeState.WAIT_JOIN_CHORUS) start();
                break;
            case K_SIGNAL_CHORUS_JOIN_KARAOKE: {
                // The checks run in order: wrong state or the singer itself, already in the
                // chorus, chorus full against the singer's max. For example, a max of 1 with one
                // chorus member gives CHORUS_EXCEEDS_MAX.
                JoinChorusError result = state != CurrentKaraokeState.WAIT_JOIN_CHORUS || isSinger(id) ? JoinChorusError.CURRENT_BAN_JOIN_CHORUS
                        : indexOf(chorus, id) >= 0 ? JoinChorusError.BAN_REPEAT_JOIN_CHORUS
                        : chorus.size() >= singer.getChorusMax() ? JoinChorusError.CHORUS_EXCEEDS_MAX : JoinChorusError.JOIN_SUCCESS;
                UserInfo member = user(d.getJSONObject("user"));
                if (result == JoinChorusError.JOIN_SUCCESS) chorus.add(member);
                send(K_SIGNAL_JOIN_CHORUS_RESULT, data("result", result.name()), list(from));
                if (result == JoinChorusError.JOIN_SUCCESS) {
                    broadcast(K_SIGNAL_KARAOKE_SESSION_STATE_UPDATE, notice(RoomMsg.USER_JOIN_CHORUS, member));
                }
                break;
            }
            case K_SIGNAL_CHORUS_CONFIRM_JOIN:
                // Only chorus members may confirm. Their confirmation marks them ready, which
                // members use to choose what to play.
                if (indexOf(chorus, id) < 0) break;
                ready.add(id);
                broadcast(K_SIGNAL_KARAOKE_SESSION_STATE_UPDATE, null);
                break;
            case K_SIGNAL_CHORUS_QUIT_KARAOKE:
            case K_SIGNAL_KARAOKE_OVER:
            case K_SIGNAL_QUIT_KARAOKE_QUEUE:
                // These three signals share one path; quit works out whether the sender is the
                // singer, in the chorus or only queued.
                quit(id, d.getBooleanValue("interrupted"));
                break;
            case K_SIGNAL_KARAOKE_SET_AUDIO_STREAM_STATE:
                // Any member may set the track; the value is stored as sent and reaches everyone
                // through state().
                audioStream = d.getIntValue("audio");
                broadcast(K_SIGNAL_BROADCAST_AUDIO_STREAM_STATE, null);
                break;
            case K_SIGNAL_APPLY_JOIN_MULTI_LIVE: {
                int index = d.getIntValue("index");
                // A user who already holds a seat cannot take another, and an index out of range
                // or taken gives BUSY. A new seat starts not live, with mic and camera on.
                MultiLiveResults result = seat >= 0 ? MultiLiveResults.JOIN_FAILURE_CURRENT_ARE_LIVE_STATE
                        : index < 0 || index >= SEATS || seats[index] != null ? MultiLiveResults.JOIN_FAILURE_BUSY
                        : MultiLiveResults.JOIN_SUCCESS;
                if (result == MultiLiveResults.JOIN_SUCCESS) {
                    seats[index] = new JSONObject().fluentPut("user", d.getJSONObject("user")).fluentPut("live", false)
                            .fluentPut("mic", true).fluentPut("cam", true);
                }
                send(K_SIGNAL_APPLY_JOIN_MULTI_LIVE_RESULT, data("result", result.name()), list(from));
                if (result == MultiLiveResults.JOIN_SUCCESS) broadcast(K_SIGNAL_SYNC_MULTI_LIVE, null);
                break;
            }
            case K_SIGNAL_CONFIRM_APPLY_JOIN_MULTI_LIVE:
                if (seat < 0) break;
                // The seat goes live once its holder has published; members' showSeats then moves
                // it from NOMEMBER to AUDIO or VIDEO.
                seats[seat].put("live", true);
                broadcast(K_SIGNAL_SYNC_MULTI_LIVE, null);
                break;
            case K_SIGNAL_EXIT_MULTI_LIVE:
                leave(id);
                break;
            case K_SIGNAL_SYNC_DEVICE_STATE:
                // Only the holder may change the seat, and only for the index they hold. Any
                // device name other than AUDIO sets the camera.
                if (seat < 0 || seat != d.getIntValue("index")) break;
                seats[seat].put(DeviceType.AUDIO.name().equals(d.getString("device")) ? "mic" : "cam", d.getBooleanValue("open"));
                broadcast(K_SIGNAL_BROADCAST_DEVICE_STATE, null);
                break;
            default:
                break;
        }
        // Unknown signal names fall through and still return 0.
        return 0;
    }

    private synchronized void onTimeout(boolean fired) {
        // Ticks are ignored; only the time running out counts.
        if (!fired || self == null) return;
        if (state == CurrentKaraokeState.WAIT_CONFIRM_JOIN_KARAOKE) {
            // When the invitation times out, the head is told and dropped from the queue, which
            // invites the next head.
            UserInfo head = queue.get(0);
            send(K_SIGNAL_NOTIFICATION_TIMEOUT, null, list(head));
            quit(head.getUserId(), true);
        } else if (state == CurrentKaraokeState.WAIT_JOIN_CHORUS && ready.contains(singer.getUserId())) {
            start();
        } else if (singer != null) {
            end(true);
        }
    }

    /** A user who leaves the room or the seat: gives up the seat, the song, the chorus place or the queue entry. */
    private void leave(String id) {
        int seat = seatOf(id);
        if (seat >= 0) {
            // The seat is freed before the quit, so the seat sync goes out even for a user with no
            // song.
            seats[seat] = null;
            broadcast(K_SIGNAL_SYNC_MULTI_LIVE, null);
        }
        // Leaving cuts a song short, so it counts as interrupted.
        quit(id, true);
    }

    private void quit(String id, boolean interrupted) {
        // The singer leaving ends the whole song, which also clears the chorus.
        if (isSinger(id)) {
            end(interrupted);
            return;
        }
        int index = indexOf(chorus, id);
        if (index >= 0) {
            chorus.remove(index);
            ready.remove(id);
            broadcast(K_SIGNAL_KARAOKE_SESSION_STATE_UPDATE, null);
            return;
        }
        index = indexOf(queue, id);
        if (index < 0) return;
        queue.remove(index);
        // Only removing the invited head cancels the invitation and frees the session; removing
        // anyone else leaves it as it is.
        if (index == 0 && state == CurrentKaraokeState.WAIT_CONFIRM_JOIN_KARAOKE) {
            timers.cancel("session");
            state = CurrentKaraokeState.WAIT_JOIN_KARAOKE;
        }
        broadcast(K_SIGNAL_KARAOKE_QUEUE_INFO_UPDATE, null);
        // Invites the next head if this removal freed the session.
        invite();
    }

    /** Invites the queue's head when no song is on. */
    private void invite() {
        // Does nothing while an invitation or song is under way, so users who join the queue
        // during a song just wait.
        if (state != CurrentKaraokeState.WAIT_JOIN_KARAOKE || queue.isEmpty()) return;
        state = CurrentKaraokeState.WAIT_CONFIRM_JOIN_KARAOKE;
        // Only the head is told. Its entry goes with the invitation so its member knows the song,
        // solo flag and publish type it is agreeing to.
        send(K_SIGNAL_NOTIFICATION_KARAOKE, data("user", json(queue.get(0))), list(queue.get(0)));
        timers.start("session", INVITE_TIMEOUT);
    }

    private void start() {
        // Cancelling stops a pending session timeout from ending the song just started.
        timers.cancel("session");
        state = CurrentKaraokeState.START_KARAOKE;
        broadcast(K_SIGNAL_KARAOKE_SESSION_STATE_UPDATE, notice(RoomMsg.USER_START_SINGING, singer));
    }

    private void end(boolean interrupted) {
        timers.cancel("session");
        UserInfo over = singer;
        // Removing the finished singer's entry makes the next user the queue's head for invite().
        int index = indexOf(queue, over.getUserId());
        if (index >= 0) queue.remove(index);
        singer = null;
        chorus.clear();
        ready.clear();
        state = CurrentKaraokeState.WAIT_JOIN_KARAOKE;
        // The notice, "over" and "interrupted" keys ride on top of the full state; members run
        // their song-end path when they see "over".
        broadcast(K_SIGNAL_KARAOKE_SESSION_STATE_UPDATE,
                notice(interrupted ? RoomMsg.USER_EXIT_SINGING : RoomMsg.USER_SONG_SINGING_END, over)
                        .fluentPut("over", json(over)).fluentPut("interrupted", interrupted));
        invite();
    }

    private boolean isSinger(String id) {
        return singer != null && singer.getUserId().equals(id);
    }

    private int seatOf(String id) {
        for (int i = 0; i < SEATS; i++) {
            // Matches on the id inside the seat's "user" object, as the applicant sent it.
            if (seats[i] != null && id.equals(seats[i].getJSONObject("user").getString("id"))) return i;
        }
        return -1;
    }

    private static JSONObject notice(RoomMsg msg, UserInfo user) {
        return new JSONObject().fluentPut("notice", msg.name()).fluentPut("notice_user", json(user));
    }

    /** The whole room state, as every broadcast and the sync answer carry it. */
    private JSONObject state() {
        // Free seats go out as nulls in the "seats" array, which members show as IDLE. The ready
        // set goes out as a plain array of ids.
        return new JSONObject().fluentPut("queue", json(queue)).fluentPut("state", state.name())
                .fluentPut("singer", json(singer)).fluentPut("chorus", json(chorus))
                .fluentPut("ready", new JSONArray(new ArrayList<>(ready)))
                .fluentPut("seats", new JSONArray(new ArrayList<>(Arrays.asList((Object[]) seats))))
                .fluentPut("audio", audioStream);
    }

    private void broadcast(String name, JSONObject extra) {
        JSONObject data = state();
        // Extra keys override state keys with the same name.
        if (extra != null) data.putAll(extra);
        send(name, data, new ArrayList<>(members.values()));
    }

    private void send(String name, JSONObject data, ArrayList<UserInfo> to) {
        // Every message carries the manager role, with the recipients given as UserInfo entries.
        dispatcher.sendSignal(KtvEngine.cmd(name, data), to, RoleType.ROOM_MANAGER);
    }
}
