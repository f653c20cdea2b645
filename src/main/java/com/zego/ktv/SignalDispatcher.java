/*
 * Routes text signals between Java and a native dispatcher: an abstract API with a shared
 * instance, a block of signal-name constants, and a private CppProxy that forwards every call to a
 * native method together with a long handle. Incoming text enters through receiveSignal, handlers
 * are bound per signal name with registerHandler and unregisterHandler, and outgoing signals leave
 * through sendSignal with the receivers and the sender's role. A SignalSender with the same
 * sendSignal parameters can be installed with setSignalSender. The proxy's handle is released at
 * most once, by destroy or finalize.
 */
package com.zego.ktv;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SignalDispatcher {

    /**
     * 信号中转站单例
     * @return
     */
    static public SignalDispatcher sharedInstance() { return SignalDispatcherImpl.INSTANCE; }

    /**
     * Entry point for one incoming signal string; CppProxy passes it straight to its native method
     * and returns that method's int result unchanged.
     */
    public abstract int receiveSignal(String signal);

    /**
     * 注册信令接收回调
     * @param signal_name
     * @param handler
     * @return
     */
    public abstract int registerHandler(String signal_name, SignalHandler handler);

    /**
     * Counterpart of registerHandler; takes the same signal name and handler pair.
     */
    public abstract int unregisterHandler(String signal_name, SignalHandler handler);

    /**
     * Installs the outbound sender; SignalSender declares the same sendSignal parameters as this
     * class.
     */
    public abstract int setSignalSender(SignalSender sender);

    /**
     * Sets the local user's ID and name; unlike the calls around it, it returns nothing.
     */
    public abstract void setUserInfo(String userID, String userName);

    /**
     * 发送指定用户列表信号.
     * @param cmd
     * @param signalReceiverList 接收信令用户.
     * @param senderRole 发送信令角色.
     * @return
     */
    public abstract int sendSignal(String cmd, ArrayList<UserInfo> signalReceiverList, RoleType senderRole);
    /**
     * Signal names are lower-case, dot-separated strings, some with underscores, and a constant's
     * Java name does not always match its text: for example, K_SIGNAL_AGREE_KARAOKE holds
     * "confirm.karaoke" and K_SIGNAL_START_KARAOKE holds "lead.singer.start.karaoke", so match
     * signals by value.
     */
    public static final String K_SIGNAL_GET_ROOM_STATE = "karaoke.get.room.state";
    public static final String K_SIGNAL_BROADCAST_AUDIO_STREAM_STATE = "karaoke.broadcast.audio.stream.state";
    public static final String K_SIGNAL_JOIN_CHORUS_RESULT = "join.chorus.result";
    public static final String K_SIGNAL_SYNC_DEVICE_STATE = "sync.device_state";
    public static final String K_SIGNAL_BROADCAST_DEVICE_STATE = "broadcast.device_state";
    public static final String K_SIGNAL_JOIN_KARAOKE_QUEUE = "join.karaoke.queue";
    public static final String K_SIGNAL_JOIN_KARAOKE_QUEUE_COMPLETE = "join.karaoke.queue.complete";
    public static final String K_SIGNAL_APPLY_KARAOKE_QUEUE_INFO = "apply.karaoke.queue.info";
    public static final String K_SIGNAL_KARAOKE_QUEUE_INFO = "karaoke.queue.info";
    public static final String K_SIGNAL_KARAOKE_QUEUE_INFO_UPDATE = "karaoke.queue.info.update";
    public static final String K_SIGNAL_QUIT_KARAOKE_QUEUE = "quit.karaoke.queue";
    public static final String K_SIGNAL_NOTIFICATION_KARAOKE = "notification.karaoke";
    public static final String K_SIGNAL_AGREE_KARAOKE = "confirm.karaoke";
    public static final String K_SIGNAL_START_KARAOKE = "lead.singer.start.karaoke";
    public static final String K_SIGNAL_WAIT_CHORUS_JOIN_KARAOKE = "wait_chorus.join.karaoke";
    public static final String K_SIGNAL_CHORUS_JOIN_KARAOKE = "chorus.join.karaoke";
    public static final String K_SIGNAL_CHORUS_CONFIRM_JOIN = "karaoke.chorus.confirm.join";
    public static final String K_SIGNAL_KARAOKE_LEAD_SINGER_QUIT = "lead.singer.quit";
    public static final String K_SIGNAL_CHORUS_QUIT_KARAOKE = "chorus.quit.karaoke";
    public static final String K_SIGNAL_KARAOKE_OVER = "karaoke.over";
    public static final String K_SIGNAL_KARAOKE_SESSION_STATE_UPDATE = "karaoke.session.state.update";
    public static final String K_SIGNAL_KARAOKE_SESSION_STREAMINFO_STATE_UPDATE = "karaoke.session.streaminfo.state.update";
    public static final String K_SIGNAL_ROOM_STATE_SYNC_SUCCESS = "room.state.sync.success";
    public static final String K_SIGNAL_NOTIFICATION_KARAOKE_OVER = "notification.karaoke.over";
    public static final String K_SIGNAL_KARAOKE_SET_AUDIO_STREAM_STATE = "karaoke.set.audio.stream.state";
    public static final String K_SIGNAL_RESET_SEQ = "karaoke.signal.reset.seq";
    public static final String K_SIGNAL_NOTIFICATION_TIMEOUT = "karaoke.notification_timeout";
    public static final String K_SIGNAL_APPLY_DIRECT_START_KARAOKE = "apply.direct.start.karaoke";
    public static final String K_SIGNAL_APPLY_JOIN_MULTI_LIVE = "apply.join.multi.live";
    public static final String K_SIGNAL_APPLY_JOIN_MULTI_LIVE_RESULT = "apply.join.multi.live.result";
    public static final String K_SIGNAL_JOIN_MULTI_LIVE_RESULTS = "join.multi.live.results";
    public static final String K_SIGNAL_SYNC_MULTI_LIVE = "sync.multi.live";
    public static final String K_SIGNAL_CONFIRM_APPLY_JOIN_MULTI_LIVE = "confirm.apply.join.multi.live";
    public static final String K_SIGNAL_EXIT_MULTI_LIVE = "exit.multi.live";
    public static final String K_SIGNAL_NOTICE_EXIT_MULTI_LIVE = "notice_exit.multi.live";

    /**
     * Java face of a native dispatcher object: it keeps the object's handle and forwards each
     * abstract method to a matching private native method, passing the handle first.
     */
    private static final class CppProxy extends SignalDispatcher
    {
        /**
         * Handle of the native object; it is final, set once in the constructor, and passed to
         * every native call.
         */
        private final long nativeRef;
        /**
         * Release guard that flips from false to true once, so nativeDestroy runs at most once.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is rejected with a RuntimeException, so every constructed proxy holds
            // a nonzero handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            // getAndSet returns the previous value atomically, so only the first caller sees false
            // and releases the handle; a repeat call or a race with finalize does nothing.
            // Example: destroy() followed by finalize(): the first gets false and calls
            // nativeDestroy, the second gets true and skips it.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            // Releases the handle at garbage collection if destroy was never called; the flag
            // makes this a no-op when it was.
            destroy();
            super.finalize();
        }

        @Override
        public int receiveSignal(String signal)
        {
            // Pure forwarding: the int comes straight back from the native method.
            return native_receiveSignal(this.nativeRef, signal);
        }
        private native int native_receiveSignal(long _nativeRef, String signal);

        @Override
        public int registerHandler(String signal_name, SignalHandler handler)
        {
            return native_registerHandler(this.nativeRef, signal_name, handler);
        }
        private native int native_registerHandler(long _nativeRef, String signal_name, SignalHandler handler);

        @Override
        public int unregisterHandler(String signal_name, SignalHandler handler)
        {
            return native_unregisterHandler(this.nativeRef, signal_name, handler);
        }
        private native int native_unregisterHandler(long _nativeRef, String signal_name, SignalHandler handler);

        @Override
        public int setSignalSender(SignalSender sender)
        {
            return native_setSignalSender(this.nativeRef, sender);
        }
        private native int native_setSignalSender(long _nativeRef, SignalSender sender);

        @Override
        public void setUserInfo(String userID, String userName)
        {
            native_setUserInfo(this.nativeRef, userID, userName);
        }
        private native void native_setUserInfo(long _nativeRef, String userID, String userName);

        @Override
        public int sendSignal(String cmd, ArrayList<UserInfo> signalReceiverList, RoleType senderRole)
        {
            // Passes the receiver list and sender role through unchanged, along with the handle.
            return native_sendSignal(this.nativeRef, cmd, signalReceiverList, senderRole);
        }
        private native int native_sendSignal(long _nativeRef, String cmd, ArrayList<UserInfo> signalReceiverList, RoleType senderRole);

        /**
         * Releases the native object behind the handle; the shown code reaches it only through
         * destroy.
         */
        private native void nativeDestroy(long nativeRef);
    }
}
