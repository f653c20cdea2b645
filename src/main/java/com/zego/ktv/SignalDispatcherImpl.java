/*
 * Parses incoming JSON signals, drops repeats per sender, and hands each new signal to a copy of
 * the handler list for its name. Outgoing commands are stamped and passed to the installed
 * SignalSender. One lock guards the handler map, the per-sender number sets, the sender, the user
 * info and the counter. setSignalSender must be called before sendSignal, which returns -1 until
 * then. setUserInfo should come first too, or the stamp carries null ids.
 */
package com.zego.ktv;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Routes each incoming signal by its "name" to the handlers registered under that name, once:
 * a repeat (same "from_id" and "seq") is dropped. A K_SIGNAL_RESET_SEQ from a sender makes the
 * dispatcher forget that sender's earlier numbers. Outgoing signals get this user's id and name
 * and the next number, which starts at a random value in each process so that a restarted sender
 * is not taken for a repeat. Handlers and the sender are called outside this object's lock.
 */
public class SignalDispatcherImpl extends SignalDispatcher {

    static final SignalDispatcher INSTANCE = new SignalDispatcherImpl();
    /**
     * At most 256 numbers are kept per sender. Adding the 257th evicts the earliest one kept, so a
     * repeat older than that is delivered again.
     */
    private static final int REMEMBERED = 256;

    private final Map<String, List<SignalHandler>> handlers = new HashMap<>();
    /**
     * Keyed by from_id, which may be null because HashMap allows it, so all signals without
     * from_id share one set. LinkedHashSet keeps insertion order, which eviction relies on.
     */
    private final Map<String, Set<Integer>> seen = new HashMap<>();
    private SignalSender sender;
    private String userId;
    private String userName;
    /**
     * Drawn from 0 to 2^30 - 1 and pre-incremented, so the first seq sent is one above the drawn
     * value.
     */
    private int seq = new Random().nextInt(1 << 30);

    @Override
    public int receiveSignal(String signal) {
        List<SignalHandler> list;
        synchronized (this) {
            JSONObject o;
            try {
                o = JSON.parseObject(signal);
            } catch (RuntimeException e) {
                // Unparsable text returns -1 and records no number; a null parse or a missing name
                // does the same below.
                return -1;
            }
            if (o == null || o.getString("name") == null) return -1;
            String name = o.getString("name");
            Set<Integer> numbers = seen.get(o.getString("from_id"));
            if (numbers == null) seen.put(o.getString("from_id"), numbers = new LinkedHashSet<>());
            // A missing seq reads as 0 through getIntValue, so after the first such signal from a
            // sender the rest count as repeats. The repeat check runs before the reset, so a reset
            // that reuses a seen number is itself dropped with 1.
            if (numbers.contains(o.getIntValue("seq"))) return 1;
            // Clearing before the add leaves the reset's own number as the only one remembered.
            if (K_SIGNAL_RESET_SEQ.equals(name)) numbers.clear();
            numbers.add(o.getIntValue("seq"));
            if (numbers.size() > REMEMBERED) {
                // The first element in iteration order is the oldest insertion.
                Iterator<Integer> oldest = numbers.iterator();
                oldest.next();
                oldest.remove();
            }
            List<SignalHandler> registered = handlers.get(name);
            // A signal nobody handles still has its number recorded and returns 0.
            if (registered == null) return 0;
            // The copy lets handlers register or unregister during the loop below without
            // disturbing it.
            list = new ArrayList<>(registered);
        }
        for (SignalHandler handler : list) handler.onReceiveSignal(signal);
        return 0;
    }

    @Override
    public synchronized int registerHandler(String signal_name, SignalHandler handler) {
        List<SignalHandler> list = handlers.get(signal_name);
        if (list == null) handlers.put(signal_name, list = new ArrayList<>());
        // A second registration of an equal handler is ignored, so it runs once per signal.
        if (!list.contains(handler)) list.add(handler);
        return 0;
    }

    @Override
    public synchronized int unregisterHandler(String signal_name, SignalHandler handler) {
        List<SignalHandler> list = handlers.get(signal_name);
        // Returns -1 when the name or the handler is unknown. An emptied list stays in the map.
        return list != null && list.remove(handler) ? 0 : -1;
    }

    @Override
    public synchronized int setSignalSender(SignalSender sender) {
        this.sender = sender;
        return 0;
    }

    @Override
    public synchronized void setUserInfo(String userID, String userName) {
        this.userId = userID;
        this.userName = userName;
    }

    @Override
    public int sendSignal(String cmd, ArrayList<UserInfo> signalReceiverList, RoleType senderRole) {
        SignalSender to;
        String stamped;
        synchronized (this) {
            if (sender == null) return -1;
            to = sender;
            // fluentPut overwrites any from_id, from_name or seq already in cmd. The counter
            // advances only when a sender is installed.
            stamped = JSON.parseObject(cmd).fluentPut("from_id", userId).fluentPut("from_name", userName)
                    .fluentPut("seq", ++seq).toJSONString();
        }
        // Called outside the lock so a slow send does not block receiving or registration; the
        // sender's result is returned as is.
        return to.sendSignal(stamped, signalReceiverList, senderRole);
    }
}
