// Stand-in for the vendor's room service, written for the room SDK stand-in (not the vendor's code).
package com.zego.zegoliveroom.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The room service, on loopback only. Each connection is one user in one room, speaking
 * line-delimited JSON: requests {"op":..,"seq":n,..} get {"re":n,"code":c,..} (0 success); events
 * go out as {"op":..} lines. Ops: login (room, roomName, role, uid, uname), cmd (to, content),
 * msg (content), publish (stream, title, channel), unpublish, play, stopPlay (stream), side
 * (stream, data). Closing the connection logs the user out. The same port answers HTTP
 * "GET /demo/roomlist" with the rooms open now: a room is open while the user who created it
 * with role 1 (its anchor) is in it.
 */
public class RoomServer {
    /** The setting: "host:port" of the room server, for the server and every client. */
    public static final String SETTING = "ktv.server";
    public static final String DEFAULT_ADDRESS = "127.0.0.1:18090";

    private static final int MAX_CLIENTS = 200, MAX_LINE = 256 * 1024, MAX_QUEUED = 2000;
    private static final int NOT_IN_ROOM = 1, BAD_REQUEST = 2, STREAM_TAKEN = 3, NO_STREAM = 4;

    private static final Object LOCK = new Object();
    private static final Map<String, Room> rooms = new LinkedHashMap<>();
    private static final Set<Session> sessions = new HashSet<>();
    private static ServerSocket sServer;
    private static Thread sAcceptThread;
    private static CountDownLatch sStopped;
    private static int sMessageId;

    private static final class Room {
        final String id, name;
        Session anchor;
        final Set<Session> members = new LinkedHashSet<>();
        final Map<String, Session> streams = new LinkedHashMap<>();
        final Map<String, Set<Session>> players = new HashMap<>();

        Room(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private static final class Session {
        final Socket socket;
        final ThreadPoolExecutor out = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS,
                new ArrayBlockingQueue<>(MAX_QUEUED), r -> daemon(r, "RoomServer-out"));
        String uid, uname;
        Room room;

        Session(Socket socket) {
            this.socket = socket;
            out.allowCoreThreadTimeOut(true);
        }

        /** Queues one line; a client that stops reading is closed. */
        void send(JSONObject m) {
            byte[] line = (m.toJSONString() + "\n").getBytes(StandardCharsets.UTF_8);
            try {
                out.execute(() -> {
                    try {
                        socket.getOutputStream().write(line);
                    } catch (IOException e) {
                        close();
                    }
                });
            } catch (RejectedExecutionException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The address in the ktv.server setting. */
    public static InetSocketAddress address() {
        String a = System.getProperty(SETTING, DEFAULT_ADDRESS);
        int colon = a.lastIndexOf(':');
        return new InetSocketAddress(a.substring(0, colon), Integer.parseInt(a.substring(colon + 1)));
    }

    public static void main(String[] args) throws Exception {
        int port = start(address().getPort());
        System.out.println("RoomServer listening on 127.0.0.1:" + port);
        CountDownLatch stopped;
        synchronized (LOCK) {
            stopped = sStopped;
        }
        stopped.await();
    }

    /** Listens on the loopback port (0 = any free one) and returns it. */
    public static int start(int port) throws IOException {
        synchronized (LOCK) {
            if (sServer != null) throw new IllegalStateException("RoomServer already running");
            ServerSocket server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
            sServer = server;
            sStopped = new CountDownLatch(1);
            sAcceptThread = daemon(() -> accept(server), "RoomServer-accept");
            sAcceptThread.start();
            return server.getLocalPort();
        }
    }

    /** Closes the port and every connection, and forgets all rooms. */
    public static void stop() {
        Thread acceptThread;
        synchronized (LOCK) {
            if (sServer == null) return;
            acceptThread = sAcceptThread;
            try {
                sServer.close();
            } catch (IOException ignored) {
            }
            for (Session s : sessions) s.close();
            sessions.clear();
            rooms.clear();
            sServer = null;
            sStopped.countDown();
        }
        // The port is free once the accept thread has left accept().
        try {
            acceptThread.join(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private static void accept(ServerSocket server) {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Session session = new Session(socket);
                synchronized (LOCK) {
                    if (sServer != server || sessions.size() >= MAX_CLIENTS) {
                        session.close();
                        continue;
                    }
                    sessions.add(session);
                }
                daemon(() -> serve(session), "RoomServer-client").start();
            } catch (IOException ignored) {
            }
        }
    }

    private static void serve(Session session) {
        try {
            InputStream in = new BufferedInputStream(session.socket.getInputStream());
            String line = readLine(in);
            if (line != null && line.startsWith("GET ")) {
                http(session, line, in);
            } else {
                while (line != null) {
                    if (!line.isEmpty()) handle(session, JSON.parseObject(line));
                    line = readLine(in);
                }
            }
        } catch (IOException | RuntimeException ignored) {
        }
        synchronized (LOCK) {
            leave(session);
            sessions.remove(session);
        }
        session.out.shutdownNow();
        session.close();
    }

    /** One line without its end; null at the end of the stream; a line too long ends the client. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != '\n') {
            if (b < 0) return line.size() > 0 ? line.toString("UTF-8") : null;
            if (line.size() >= MAX_LINE) throw new IOException("line too long");
            line.write(b);
        }
        String s = line.toString("UTF-8");
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    private static void handle(Session session, JSONObject m) {
        JSONObject reply = new JSONObject().fluentPut("re", m.getInteger("seq")).fluentPut("code", 0);
        synchronized (LOCK) {
            String op = m.getString("op");
            Room room = session.room;
            String stream = m.getString("stream");
            if ("login".equals(op)) {
                String id = m.getString("room"), uid = m.getString("uid");
                if (room != null || id == null || id.isEmpty() || uid == null || uid.isEmpty()) {
                    reply.put("code", BAD_REQUEST);
                } else {
                    room = rooms.get(id);
                    if (room == null) {
                        room = new Room(id, m.getString("roomName"));
                        if (m.getIntValue("role") == 1) room.anchor = session;
                        rooms.put(id, room);
                    }
                    session.uid = uid;
                    session.uname = m.getString("uname");
                    session.room = room;
                    room.members.add(session);
                    JSONArray streams = new JSONArray();
                    room.streams.forEach((s, owner) -> streams.add(streamInfo(s, owner)));
                    reply.put("streams", streams);
                    toOthers(session, new JSONObject().fluentPut("op", "user").fluentPut("users",
                            new JSONArray().fluentAdd(user(session, 1))));
                }
            } else if (room == null) {
                reply.put("code", NOT_IN_ROOM);
            } else if ("cmd".equals(op)) {
                JSONArray to = m.getJSONArray("to");
                JSONObject cmd = new JSONObject().fluentPut("op", "cmd").fluentPut("from", session.uid)
                        .fluentPut("fromName", session.uname).fluentPut("content", m.getString("content"));
                for (Session s : room.members) if (to != null && to.contains(s.uid)) s.send(cmd);
            } else if ("msg".equals(op)) {
                String id = String.valueOf(++sMessageId);
                JSONObject msg = new JSONObject().fluentPut("op", "msg").fluentPut("from", session.uid)
                        .fluentPut("fromName", session.uname).fluentPut("content", m.getString("content")).fluentPut("id", id);
                for (Session s : room.members) s.send(msg);
                reply.put("id", id);
            } else if ("publish".equals(op)) {
                Session owner = stream == null ? null : room.streams.get(stream);
                if (stream == null || (owner != null && owner != session)) {
                    reply.put("code", stream == null ? BAD_REQUEST : STREAM_TAKEN);
                } else if (owner == null) {
                    room.streams.put(stream, session);
                    toOthers(session, streamEvent(1, stream, session));
                }
            } else if ("unpublish".equals(op)) {
                if (stream != null && room.streams.get(stream) == session) unpublish(room, stream);
            } else if ("play".equals(op)) {
                if (stream == null || !room.streams.containsKey(stream)) reply.put("code", NO_STREAM);
                else room.players.computeIfAbsent(stream, k -> new HashSet<>()).add(session);
            } else if ("stopPlay".equals(op)) {
                Set<Session> players = room.players.get(stream);
                if (players != null && players.remove(session) && players.isEmpty()) room.players.remove(stream);
            } else if ("side".equals(op)) {
                Set<Session> players = room.players.get(stream);
                if (players != null && room.streams.get(stream) == session) {
                    JSONObject side = new JSONObject().fluentPut("op", "side").fluentPut("stream", stream).fluentPut("data", m.get("data"));
                    for (Session s : players) s.send(side);
                }
            } else {
                reply.put("code", BAD_REQUEST);
            }
            // Sent under the lock, so a new member hears of nothing before its login result.
            if (m.containsKey("seq")) session.send(reply);
        }
    }

    /** Logs the session out: its streams go, the others are told, an empty room is forgotten. */
    private static void leave(Session session) {
        Room room = session.room;
        if (room == null) return;
        for (String stream : new ArrayList<>(room.streams.keySet())) {
            if (room.streams.get(stream) == session) unpublish(room, stream);
        }
        for (Set<Session> players : room.players.values()) players.remove(session);
        room.players.values().removeIf(Set::isEmpty);
        room.members.remove(session);
        session.room = null;
        if (room.anchor == session) room.anchor = null;
        if (room.members.isEmpty() && rooms.get(room.id) == room) rooms.remove(room.id);
        toOthers(session, room, new JSONObject().fluentPut("op", "user").fluentPut("users",
                new JSONArray().fluentAdd(user(session, 2))));
    }

    private static void unpublish(Room room, String stream) {
        Session owner = room.streams.remove(stream);
        room.players.remove(stream);
        toOthers(owner, room, streamEvent(2, stream, owner));
    }

    private static void toOthers(Session session, JSONObject m) {
        toOthers(session, session.room, m);
    }

    private static void toOthers(Session session, Room room, JSONObject m) {
        for (Session s : room.members) if (s != session) s.send(m);
    }

    private static JSONObject user(Session s, int flag) {
        return new JSONObject().fluentPut("uid", s.uid).fluentPut("uname", s.uname).fluentPut("flag", flag);
    }

    private static JSONObject streamInfo(String stream, Session owner) {
        return new JSONObject().fluentPut("stream", stream).fluentPut("uid", owner.uid).fluentPut("uname", owner.uname);
    }

    private static JSONObject streamEvent(int flag, String stream, Session owner) {
        return new JSONObject().fluentPut("op", "stream").fluentPut("flag", flag)
                .fluentPut("streams", new JSONArray().fluentAdd(streamInfo(stream, owner)));
    }

    /** Answers GET /demo/roomlist with the open rooms; any other path gets 404. */
    private static void http(Session session, String requestLine, InputStream in) throws IOException {
        String header;
        do {
            header = readLine(in);
        } while (header != null && !header.isEmpty());
        String path = requestLine.split(" ")[1];
        int status = 404;
        String body = "";
        if (path.equals("/demo/roomlist") || path.startsWith("/demo/roomlist?")) {
            List<JSONObject> list = new ArrayList<>();
            synchronized (LOCK) {
                for (Room room : rooms.values()) {
                    if (room.anchor == null) continue;
                    list.add(new JSONObject().fluentPut("room_id", room.id).fluentPut("room_name", room.name)
                            .fluentPut("anchor_id_name", room.anchor.uid).fluentPut("anchor_nick_name", room.anchor.uname));
                }
            }
            status = 200;
            body = new JSONObject().fluentPut("data", new JSONObject().fluentPut("room_list", list)).toJSONString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        OutputStream out = session.socket.getOutputStream();
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found")
                + "\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: " + bytes.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
    }
}
