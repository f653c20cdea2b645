/*
 * Builds and reads the JSON that the room manager and the room members exchange. cmd wraps a
 * payload under a signal name. json and user convert a UserInfo to and from an object keyed "id",
 * "name", "song", "stream", "solo", "max" and "type", and the list forms do the same for arrays.
 * Timers spreads named timeouts over reusable Timer instances: each arm or cancel is posted to the
 * main looper, and a per-key arming counter makes stale callbacks drop out.
 */
package com.zego.ktv;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the room manager and the room member share: the JSON form of a UserInfo and of a signal,
 * and their timeouts.
 * A signal is {"name": K_SIGNAL_*, "data": {...}}; SignalDispatcherImpl adds "from_id",
 * "from_name" and "seq" when it sends it.
 */
final class KtvEngine {

    private KtvEngine() {
    }

    static String cmd(String name, JSONObject data) {
        return new JSONObject().fluentPut("name", name).fluentPut("data", data).toJSONString();
    }

    static JSONObject data(String key, Object value) {
        return new JSONObject().fluentPut(key, value);
    }

    /**
     * A null user gives null, so an empty singer goes out as a null "singer" value.
     */
    static JSONObject json(UserInfo u) {
        if (u == null) return null;
        return new JSONObject().fluentPut("id", u.getUserId()).fluentPut("name", u.getUserName())
                .fluentPut("song", u.getSongName()).fluentPut("stream", u.getStreamInfo())
                .fluentPut("solo", u.getSolo()).fluentPut("max", u.getChorusMax()).fluentPut("type", u.getPublishingType());
    }

    static JSONArray json(List<UserInfo> list) {
        JSONArray a = new JSONArray();
        for (UserInfo u : list) a.add(json(u));
        return a;
    }

    /**
     * Missing numbers read as 0 through getIntValue, so an entry without "solo" counts as a chorus
     * song and one without "type" counts as ordinal 0.
     */
    static UserInfo user(JSONObject o) {
        if (o == null) return null;
        return new UserInfo(o.getString("id"), o.getString("name"), o.getString("song"), o.getString("stream"),
                o.getIntValue("solo"), o.getIntValue("max"), o.getIntValue("type"));
    }

    static ArrayList<UserInfo> users(JSONArray a) {
        ArrayList<UserInfo> list = new ArrayList<>();
        // A null array gives an empty list, and a null element becomes a null entry.
        if (a != null) for (int i = 0; i < a.size(); i++) list.add(user(a.getJSONObject(i)));
        return list;
    }

    /** Position of the user's entry in the list, or -1. */
    static int indexOf(List<UserInfo> list, String userId) {
        // List entries and their ids must be non-null because getUserId() is called first; a null
        // userId matches nothing.
        for (int i = 0; i < list.size(); i++) if (list.get(i).getUserId().equals(userId)) return i;
        return -1;
    }

    static ArrayList<UserInfo> list(UserInfo u) {
        ArrayList<UserInfo> list = new ArrayList<>();
        list.add(u);
        return list;
    }

    /**
     * Named timeouts, each a Timer from UtilsFactoryManager. They are armed and cancelled on the
     * main looper (TimerImpl's CountDownTimer runs on the looper that arms it), so their callbacks
     * come on the main thread whatever thread asked. A cancelled or re-armed timeout never fires:
     * each arming carries its own number in the timer's callback name.
     */
    static final class Timers extends TimerCallback {

        interface Target {
            /** fired is false for a tick (every second), true when the time is up. */
            void onTimer(String key, boolean fired);
        }

        /**
         * start and cancel only post to this handler, so every Timer call happens on the main
         * thread.
         */
        private final Handler main = new Handler(Looper.getMainLooper());
        /**
         * Holds one Timer per key. arm creates it the first time and reuses it for every later
         * arming of that key.
         */
        private final Map<String, Timer> timers = new HashMap<>();
        /**
         * Holds the latest arming number per key. Both start and cancel raise it, so any earlier
         * posted arm and any callback of an earlier arming stop being current.
         */
        private final Map<String, Integer> arming = new HashMap<>();
        private final Target target;
        private boolean released;

        Timers(Target target) {
            this.target = target;
        }

        /**
         * Calling start("sync", …) twice posts "sync#1" and then "sync#2". When the first post
         * runs, current("sync#1") is false because arming holds 2, so only the second arming
         * reaches the timer.
         */
        synchronized void start(String key, int ms) {
            if (released) return;
            String name = key + "#" + next(key);
            main.post(() -> arm(key, name, ms));
        }

        synchronized void cancel(String key) {
            if (released) return;
            // Raising the number makes a pending arm and the running timer's callbacks stale at
            // once, before disarm runs on the main looper.
            next(key);
            main.post(() -> disarm(key));
        }

        /** Cancels everything at once; nothing is left on the main looper. */
        synchronized void release() {
            released = true;
            // Drops posted arm and disarm runnables. The released flag also makes current() false,
            // so callbacks already queued are ignored.
            main.removeCallbacksAndMessages(null);
            for (Timer t : timers.values()) t.cancelTimer();
            timers.clear();
        }

        private int next(String key) {
            int n = arming.containsKey(key) ? arming.get(key) + 1 : 1;
            arming.put(key, n);
            return n;
        }

        private synchronized boolean current(String name) {
            // The name is split at the last '#', so a key that contains '#' still works, and i > 0
            // rejects a name with an empty key.
            int i = name.lastIndexOf('#');
            return !released && i > 0 && name.equals(name.substring(0, i) + "#" + arming.get(name.substring(0, i)));
        }

        private synchronized void arm(String key, String name, int ms) {
            if (!current(name)) return;
            Timer t = timers.get(key);
            if (t == null) t = UtilsFactoryManager.sharedInstance().createTimer();
            // If the factory gives no Timer, this arming is dropped and never fires.
            if (t == null) return;
            timers.put(key, t);
            // The numbered name goes to the timer so that onTimer and onTick can check whether it
            // is still current.
            t.setCallback(name, this);
            t.setKtvTimer(ms);
        }

        private synchronized void disarm(String key) {
            Timer t = timers.get(key);
            if (t != null) t.cancelTimer();
        }

        @Override
        public void onTimer(String name) {
            // The key comes back by stripping the "#n" suffix.
            if (current(name)) target.onTimer(name.substring(0, name.lastIndexOf('#')), true);
        }

        @Override
        public void onTick(String name, int tick) {
            if (current(name)) target.onTimer(name.substring(0, name.lastIndexOf('#')), false);
        }
    }
}
