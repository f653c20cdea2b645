/*
 * Declares the room-level KTV operations: set up and tear down a room, attach a live delegate,
 * report member changes and pass in received message text. create returns the Java
 * KtvRoomManagerImpl built on SignalDispatcher.sharedInstance. The nested CppProxy is the
 * native-backed form, which sends each call, together with its handle, to a matching native
 * method.
 */
package com.zego.ktv;

import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings("ALL")
public abstract class KtvRoomManager {

    public abstract void initKtv(String roomId, String roomUserId, String roomUserName);

    public abstract void destroyKtv();

    public abstract void setLiveDelegate(KtvRoomLiveDelegate liveDelegate);

    public abstract void onRoomMemberUpdated(MemberUpdateType memberUpdateType, UserInfo userInfo);

    public abstract int receive(String content);

    /**
     * Each call builds a new manager around whatever SignalDispatcher.sharedInstance returns.
     */
    public static KtvRoomManager create() { return new KtvRoomManagerImpl(SignalDispatcher.sharedInstance()); }

    /**
     * Native-backed form; nativeRef is the handle passed to every native call.
     */
    private static final class CppProxy extends KtvRoomManager
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) {
                throw new RuntimeException("nativeRef is zero");
            }
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            // The flag flips only once, so nativeDestroy runs at most once, whether destroy is
            // called directly, repeatedly or from finalize.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) {
                nativeDestroy(this.nativeRef);
            }
        }

        @Override
        protected void finalize() throws Throwable
        {
            // Frees the native side at garbage collection if destroy was never called.
            destroy();
            super.finalize();
        }

        @Override
        public void initKtv(String roomId, String roomUserId, String roomUserName)
        {
            native_initKtv(this.nativeRef, roomId, roomUserId, roomUserName);
        }

        @Override
        public void destroyKtv()
        {
            native_destroyKtv(this.nativeRef);
        }

        @Override
        public void setLiveDelegate(KtvRoomLiveDelegate liveDelegate)
        {
            native_setLiveDelegate(this.nativeRef, liveDelegate);
        }

        @Override
        public void onRoomMemberUpdated(MemberUpdateType memberUpdateType, UserInfo userInfo)
        {
            native_onRoomMemberUpdated(this.nativeRef, memberUpdateType, userInfo);
        }

        @Override
        public int receive(String content)
        {
            return native_receive(this.nativeRef, content);
        }

        /**
         * Under the default lookup, JNI binds these by package, class and method name, so renaming
         * the nested class or a method breaks the link at its first call.
         */
        private native void nativeDestroy(long _nativeRef);
        private native void native_initKtv(long _nativeRef, String roomId, String roomUserId, String roomUserName);
        private native void native_destroyKtv(long _nativeRef);
        private native void native_setLiveDelegate(long _nativeRef, KtvRoomLiveDelegate liveDelegate);
        private native void native_onRoomMemberUpdated(long _nativeRef, MemberUpdateType memberUpdateType, UserInfo userInfo);
        private native int native_receive(long _nativeRef, String content);
    }
}
