/*
 * Receiver of timer events: onTimer gets a name, and onTick gets a name plus an int tick. It is
 * handed to Timer.setCallback, and its private CppProxy forwards both events to native methods
 * with a nonzero handle that destroy or finalize releases at most once.
 */
package com.zego.ktv;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class TimerCallback {

    public abstract void onTimer(String name);

    public abstract void onTick(String name, int tick);

    private static final class CppProxy extends TimerCallback
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            // getAndSet(true) makes release idempotent: the first call sees false and destroys,
            // and later calls see true and skip it.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public void onTimer(String name)
        {
            native_onTimer(this.nativeRef, name);
        }
        private native void native_onTimer(long _nativeRef, String name);

        @Override
        public void onTick(String name, int tick)
        {
            native_onTick(this.nativeRef, name, tick);
        }
        private native void native_onTick(long _nativeRef, String name, int tick);

        private native void nativeDestroy(long nativeRef);
    }
}
