// Stand-in for the vendor room SDK, written from the app's calls (not the vendor's code).
package com.zego.zegoliveroom;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zego.zegoavkit2.IZegoExternalRenderCallback;
import com.zego.zegoavkit2.ZegoExternalVideoCapture;
import com.zego.zegoliveroom.callback.IZegoCustomCommandCallback;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoMediaSideCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.callback.im.IZegoBigRoomMessageCallback;
import com.zego.zegoliveroom.callback.im.IZegoIMCallback;
import com.zego.zegoliveroom.constants.ZegoAvConfig;
import com.zego.zegoliveroom.entity.ZegoBigRoomMessage;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;
import com.zego.zegoliveroom.entity.ZegoUser;
import com.zego.zegoliveroom.entity.ZegoUserState;
import com.zego.zegoliveroom.server.RoomServer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The room SDK. Each instance has its own connection to the stand-in RoomServer (address in the
 * system property "ktv.server", see RoomServer.address()), opened by loginRoom with the user that
 * the static setUser holds at that moment and closed by logoutRoom, so two instances are two
 * users. Every callback reaches the app on the main thread. Camera, mic, preview, views, volume
 * and the other device settings are kept as given; no audio or video is carried.
 */
public class ZegoLiveRoom {

    public interface SDKContext {
        String getSoFullPath();

        String getLogPath();

        Application getAppContext();
    }

    /** Error code of every request made while the room server cannot be reached. */
    private static final int NET_ERROR = -1;

    private static volatile String sUserID, sUserName;
    private static volatile SDKContext sSDKContext;
    private static volatile boolean sExternalRender;
    private static volatile int sAudioDeviceMode;
    private static volatile String sConfig;

    private volatile IZegoRoomCallback roomCallback;
    private volatile IZegoIMCallback imCallback;
    private volatile IZegoLivePlayerCallback playerCallback;
    private volatile IZegoLivePublisherCallback publisherCallback;
    private volatile IZegoMediaSideCallback mediaSideCallback;
    private volatile IZegoExternalRenderCallback renderCallback;

    // Device and media settings, kept as the app sets them.
    private long appID;
    private int latencyMode, previewViewMode;
    private ZegoAvConfig avConfig;
    private boolean audienceCreateRoom, userStateUpdate, micEnabled = true, loopback, previewing;
    private final boolean[] cameraEnabled = {true, true}, mediaSide = new boolean[2];
    private final View[] previewViews = new View[2];
    private final Map<String, View> playViews = new ConcurrentHashMap<>();
    private final Map<String, Integer> viewModes = new ConcurrentHashMap<>(), playVolumes = new ConcurrentHashMap<>();

    // Room state: the streams published by channel and the streams played.
    private final Map<Integer, String> publishing = new ConcurrentHashMap<>();
    private final Set<String> playing = ConcurrentHashMap.newKeySet();
    private volatile String roomID;

    /** One login's connection. */
    private static final class Link {
        final Socket socket;
        final Writer out;
        final String roomID;
        final int session;
        final Map<Integer, Reply> pending = new ConcurrentHashMap<>();
        boolean closed;

        Link(Socket socket, String roomID, int session) throws IOException {
            this.socket = socket;
            this.out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
            this.roomID = roomID;
            this.session = session;
        }
    }

    private interface Reply {
        void on(JSONObject reply);
    }

    // Connects and writes in call order on one thread; each logout starts a new session, so late
    // events and login results of an earlier one are dropped.
    private final ThreadPoolExecutor io = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(), r -> daemon(r, "ZegoLiveRoom-io"));
    private final AtomicReference<Link> link = new AtomicReference<>();
    private final AtomicInteger seq = new AtomicInteger();
    private volatile int session;

    public ZegoLiveRoom() {
        io.allowCoreThreadTimeOut(true);
    }

    public static void setUser(String userID, String userName) {
        sUserID = userID;
        sUserName = userName;
    }

    public static void setSDKContext(SDKContext context) {
        sSDKContext = context;
    }

    /** The context given to setSDKContext, or null. */
    public static SDKContext getSDKContext() {
        return sSDKContext;
    }

    public static void setAudioDeviceMode(int mode) {
        sAudioDeviceMode = mode;
    }

    public static void enableExternalRender(boolean enable) {
        sExternalRender = enable;
    }

    public static void setConfig(String config) {
        sConfig = config;
    }

    /** Takes the app id and key as they are. */
    public boolean initSDK(long appID, byte[] signKey) {
        // signKey is ignored in this stub; the SDK uses it to authenticate the app with its
        // servers.
        this.appID = appID;
        return true;
    }

    public boolean unInitSDK() {
        logoutRoom();
        return true;
    }

    public void setLatencyMode(int mode) {
        latencyMode = mode;
    }

    public boolean setAVConfig(ZegoAvConfig config) {
        avConfig = config;
        return true;
    }

    public void setRoomConfig(boolean audienceCreateRoom, boolean userStateUpdate) {
        this.audienceCreateRoom = audienceCreateRoom;
        this.userStateUpdate = userStateUpdate;
    }

    public void setZegoExternalRenderCallback(IZegoExternalRenderCallback callback) {
        renderCallback = callback;
    }

    public void setZegoRoomCallback(IZegoRoomCallback callback) {
        roomCallback = callback;
    }

    public void setZegoIMCallback(IZegoIMCallback callback) {
        imCallback = callback;
    }

    public void setZegoLivePlayerCallback(IZegoLivePlayerCallback callback) {
        playerCallback = callback;
    }

    public void setZegoLivePublisherCallback(IZegoLivePublisherCallback callback) {
        publisherCallback = callback;
    }

    public void setZegoMediaSideCallback(IZegoMediaSideCallback callback) {
        mediaSideCallback = callback;
    }

    /**
     * Leaves any room first, then joins roomID as the current setUser user. The callback gets 0
     * and the streams already in the room, or NET_ERROR when the server cannot be reached.
     */
    public boolean loginRoom(String roomID, String roomName, int role, IZegoLoginCompletionCallback callback) {
        logoutRoom();
        final int my = session;
        final String uid = sUserID, uname = sUserName;
        this.roomID = roomID;
        io.execute(() -> {
            if (session != my) return;
            Link l;
            try {
                Socket socket = new Socket();
                socket.connect(RoomServer.address(), 3000);
                socket.setTcpNoDelay(true);
                l = new Link(socket, roomID, my);
            } catch (IOException e) {
                post(() -> {
                    if (session == my) callback.onLoginCompletion(NET_ERROR, new ZegoStreamInfo[0]);
                });
                return;
            }
            link.set(l);
            daemon(() -> read(l), "ZegoLiveRoom-read").start();
            sendNow(msg("login").fluentPut("room", roomID).fluentPut("roomName", roomName).fluentPut("role", role)
                    .fluentPut("uid", uid).fluentPut("uname", uname), r -> {
                int code = r.getIntValue("code");
                if (code != 0) io.execute(() -> {
                    if (link.compareAndSet(l, null)) drop(l, false);
                });
                if (session == my) callback.onLoginCompletion(code, streams(r.getJSONArray("streams")));
            });
        });
        return true;
    }

    /** Leaves the room: the server drops this user's streams and tells the others. */
    public boolean logoutRoom() {
        session++;
        ZegoExternalVideoCapture.stop(this);
        publishing.clear();
        playing.clear();
        io.execute(() -> {
            Link l = link.getAndSet(null);
            if (l != null) drop(l, false);
        });
        return true;
    }

    /** Delivers content to the listed users in the room (the sender too, if listed). */
    public boolean sendCustomCommand(ZegoUser[] users, String content, IZegoCustomCommandCallback callback) {
        JSONArray to = new JSONArray();
        for (ZegoUser user : users) to.add(user.userID);
        send(msg("cmd").fluentPut("to", to).fluentPut("content", content),
                r -> callback.onSendCustomCommand(r.getIntValue("code"), roomID));
        return true;
    }

    /** Delivers content to everyone in the room, the sender included. */
    public boolean sendBigRoomMessage(int type, int category, String content, IZegoBigRoomMessageCallback callback) {
        send(msg("msg").fluentPut("content", content),
                r -> callback.onSendBigRoomMessage(r.getIntValue("code"), roomID, r.getString("id")));
        return true;
    }

    public boolean startPublishing(String streamID, String title, int flag) {
        return startPublishing2(streamID, title, flag, 0);
    }

    /** Announces the stream in the room; channel 0 also runs external capture if a factory is set. */
    public boolean startPublishing2(String streamID, String title, int flag, int channel) {
        publishing.put(channel, streamID);
        if (channel == 0) ZegoExternalVideoCapture.start(this);
        send(msg("publish").fluentPut("stream", streamID).fluentPut("title", title).fluentPut("channel", channel), r -> {
            int code = r.getIntValue("code");
            if (code != 0 && publishing.remove(channel, streamID) && channel == 0) ZegoExternalVideoCapture.stop(this);
            IZegoLivePublisherCallback cb = publisherCallback;
            // The info map is always empty in this stub; the SDK fills it with the stream's play
            // URLs.
            if (cb != null) cb.onPublishStateUpdate(code, streamID, new HashMap<>());
        });
        return true;
    }

    public boolean stopPublishing(int channel) {
        String streamID = publishing.remove(channel);
        if (channel == 0) ZegoExternalVideoCapture.stop(this);
        if (streamID != null) send(msg("unpublish").fluentPut("stream", streamID), null);
        return true;
    }

    /** Plays a stream published in the room: onPlayStateUpdate 0, or non-zero if there is none. */
    public boolean startPlayingStream(String streamID, View view) {
        if (view != null) playViews.put(streamID, view);
        playing.add(streamID);
        send(msg("play").fluentPut("stream", streamID), r -> {
            int code = r.getIntValue("code");
            if (code != 0) playing.remove(streamID);
            IZegoLivePlayerCallback cb = playerCallback;
            if (cb != null) cb.onPlayStateUpdate(code, streamID);
        });
        return true;
    }

    public boolean stopPlayingStream(String streamID) {
        playing.remove(streamID);
        playViews.remove(streamID);
        send(msg("stopPlay").fluentPut("stream", streamID), null);
        return true;
    }

    public boolean updatePlayView(String streamID, View view) {
        if (view == null) playViews.remove(streamID);
        else playViews.put(streamID, view);
        return true;
    }

    public boolean setViewMode(int mode, String streamID) {
        viewModes.put(streamID, mode);
        return true;
    }

    public boolean setPlayVolume(int volume, String streamID) {
        playVolumes.put(streamID, volume);
        return true;
    }

    public boolean sendMediaSideInfo(ByteBuffer data, int dataLen, boolean packet) {
        return sendMediaSideInfo(data, dataLen, packet, 0);
    }

    /** Sends dataLen bytes from data's position to the players of the stream on that channel. */
    public boolean sendMediaSideInfo(ByteBuffer data, int dataLen, boolean packet, int channel) {
        String streamID = publishing.get(channel);
        if (streamID == null) return false;
        ByteBuffer d = data.duplicate();
        byte[] bytes = new byte[Math.min(dataLen, d.remaining())];
        d.get(bytes);
        send(msg("side").fluentPut("stream", streamID).fluentPut("data", bytes), null);
        return true;
    }

    public void setMediaSideFlags(boolean start, boolean onlyAudioPublish) {
        setMediaSideFlags(start, onlyAudioPublish, 0);
    }

    public void setMediaSideFlags(boolean start, boolean onlyAudioPublish, int channel) {
        // onlyAudioPublish is ignored and the flag is never read: sendMediaSideInfo sends whenever
        // the channel publishes, while the SDK needs the flag set before publishing.
        mediaSide[channel] = start;
    }

    public boolean enableMic(boolean enable) {
        micEnabled = enable;
        return true;
    }

    public boolean enableCamera(boolean enable) {
        return enableCamera(enable, 0);
    }

    public boolean enableCamera(boolean enable, int channel) {
        cameraEnabled[channel] = enable;
        return true;
    }

    public void enableLoopback(boolean enable) {
        loopback = enable;
    }

    public boolean setPreviewView(View view) {
        return setPreviewView(view, 0);
    }

    public boolean setPreviewView(View view, int channel) {
        previewViews[channel] = view;
        return true;
    }

    public boolean setPreviewViewMode(int mode) {
        previewViewMode = mode;
        return true;
    }

    public boolean startPreview() {
        previewing = true;
        return true;
    }

    public boolean stopPreview() {
        previewing = false;
        return true;
    }

    // ---- connection ----

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static JSONObject msg(String op) {
        return new JSONObject().fluentPut("op", op);
    }

    private void send(JSONObject m, Reply reply) {
        io.execute(() -> sendNow(m, reply));
    }

    /** On the io thread. The reply runs on the main thread, with NET_ERROR if out of a room. */
    private void sendNow(JSONObject m, Reply reply) {
        Link l = link.get();
        if (l == null) {
            if (reply != null) post(() -> reply.on(new JSONObject().fluentPut("code", NET_ERROR)));
            return;
        }
        if (reply != null) {
            int s = seq.incrementAndGet();
            m.put("seq", s);
            l.pending.put(s, reply);
        }
        try {
            l.out.write(m.toJSONString());
            l.out.write('\n');
            l.out.flush();
        } catch (IOException e) {
            drop(l, true);
        }
    }

    private void read(Link l) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(l.socket.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                JSONObject m = JSON.parseObject(line);
                Integer re = m.getInteger("re");
                if (re == null) {
                    post(() -> dispatch(l, m));
                } else {
                    Reply r = l.pending.remove(re);
                    if (r != null) post(() -> r.on(m));
                }
            }
        } catch (IOException | RuntimeException ignored) {
        }
        drop(l, true);
    }

    /** Closes the link once; a lost link fails its pending requests and is reported to the app. */
    private void drop(Link l, boolean lost) {
        synchronized (l) {
            if (l.closed) return;
            l.closed = true;
        }
        try {
            l.socket.close();
        } catch (IOException ignored) {
        }
        if (lost) for (Reply r : l.pending.values()) post(() -> r.on(new JSONObject().fluentPut("code", NET_ERROR)));
        l.pending.clear();
        // This stub reports a lost link at once as onDisconnect; the SDK first reports
        // onTempBroken and tries to reconnect. It reports onReconnect if that works and
        // onDisconnect only if it fails.
        if (lost && link.compareAndSet(l, null)) post(() -> {
            if (session != l.session) return;
            ZegoExternalVideoCapture.stop(this);
            publishing.clear();
            playing.clear();
            IZegoRoomCallback cb = roomCallback;
            if (cb != null) cb.onDisconnect(NET_ERROR, l.roomID);
        });
    }

    /** Room events from the server, on the main thread. */
    private void dispatch(Link l, JSONObject m) {
        if (session != l.session) return;
        switch (m.getString("op")) {
            case "user": {
                IZegoIMCallback cb = imCallback;
                JSONArray a = m.getJSONArray("users");
                ZegoUserState[] users = new ZegoUserState[a.size()];
                for (int i = 0; i < users.length; i++) {
                    JSONObject u = a.getJSONObject(i);
                    users[i] = new ZegoUserState();
                    users[i].userID = u.getString("uid");
                    users[i].userName = u.getString("uname");
                    users[i].updateFlag = u.getIntValue("flag");
                }
                if (cb != null) cb.onUserUpdate(users, 2);
                break;
            }
            case "cmd": {
                IZegoRoomCallback cb = roomCallback;
                if (cb != null) cb.onRecvCustomCommand(m.getString("from"), m.getString("fromName"), m.getString("content"), l.roomID);
                break;
            }
            case "msg": {
                IZegoIMCallback cb = imCallback;
                ZegoBigRoomMessage message = new ZegoBigRoomMessage();
                message.fromUserID = m.getString("from");
                message.fromUserName = m.getString("fromName");
                message.content = m.getString("content");
                // Only the sender and content are filled in this stub, while the SDK's message
                // also carries its id, type and category.
                if (cb != null) cb.onRecvBigRoomMessage(l.roomID, new ZegoBigRoomMessage[]{message});
                break;
            }
            case "stream": {
                IZegoRoomCallback cb = roomCallback;
                if (cb != null) cb.onStreamUpdated(m.getIntValue("flag"), streams(m.getJSONArray("streams")), l.roomID);
                break;
            }
            case "side": {
                IZegoMediaSideCallback cb = mediaSideCallback;
                String streamID = m.getString("stream");
                byte[] data = m.getBytes("data");
                if (cb != null && playing.contains(streamID)) cb.onRecvMediaSideInfo(streamID, ByteBuffer.wrap(data), data.length);
                break;
            }
            default:
                break;
        }
    }

    private static ZegoStreamInfo[] streams(JSONArray a) {
        if (a == null) return new ZegoStreamInfo[0];
        ZegoStreamInfo[] streams = new ZegoStreamInfo[a.size()];
        for (int i = 0; i < streams.length; i++) {
            JSONObject s = a.getJSONObject(i);
            streams[i] = new ZegoStreamInfo();
            streams[i].streamID = s.getString("stream");
            streams[i].userID = s.getString("uid");
            streams[i].userName = s.getString("uname");
        }
        return streams;
    }
}
