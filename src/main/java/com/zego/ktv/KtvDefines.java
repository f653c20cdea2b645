/*
 * Holds the roomId prefixes that mark the three KTV room kinds, plus a CppProxy subclass that owns
 * a native handle and releases it through nativeDestroy.
 */
package com.zego.ktv;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * KTV常量定义
 */

@SuppressWarnings("ALL")
public abstract class KtvDefines {
    /** KTV房间：单主播直播间RoomId必须以"#ktv-"开头 */
    public static final String KTV_ROOM_PREFIX_LIVE         = "#ktv-";
    /** KTV房间：多人直播间RoomId必须以"#multi-ktv"开头 */
    public static final String KTV_ROOM_PREFIX_MULTI_LIVE   = "#multi-ktv";
    /** KTV房间：MV直播间RoomId必须以"#mv-ktv-"开头 */
    public static final String KTV_ROOM_PREFIX_MV           = "#mv-ktv-";

    private static final class CppProxy extends KtvDefines
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is refused at construction, so nativeRef is nonzero for the object's
            // whole life.
            if (nativeRef == 0) {
                throw new RuntimeException("nativeRef is zero");
            }
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            // getAndSet flips the flag only once, so nativeDestroy runs at most once, even if
            // destroy is called from several threads and again from finalize.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) {
                nativeDestroy(this.nativeRef);
            }
        }

        @Override
        protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }

        private native void nativeDestroy(long _nativeRef);
    }
}
