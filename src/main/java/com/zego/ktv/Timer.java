/*
 * Abstract timer with a state query, a start, a cancel and a named callback hook. The private
 * CppProxy backs each of the four with a native method keyed by a long handle, which is rejected
 * when zero and released at most once through destroy or finalize. Timers come from
 * UtilsFactoryManager.createTimer or a TimerFactory, and report to a TimerCallback set with
 * setCallback.
 */
package com.zego.ktv;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class Timer {

    public abstract boolean getTimerState();

    public abstract int setKtvTimer(int time);

    public abstract void cancelTimer();

    /**
     * Binds a TimerCallback under a name; TimerCallback's onTimer and onTick also receive a name
     * string.
     */
    public abstract void setCallback(String name, TimerCallback callback);

    private static final class CppProxy extends Timer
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
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public boolean getTimerState()
        {
            return native_getTimerState(this.nativeRef);
        }
        private native boolean native_getTimerState(long _nativeRef);

        @Override
        public int setKtvTimer(int time)
        {
            return native_setKtvTimer(this.nativeRef, time);
        }
        private native int native_setKtvTimer(long _nativeRef, int time);

        @Override
        public void cancelTimer()
        {
            native_cancelTimer(this.nativeRef);
        }
        private native void native_cancelTimer(long _nativeRef);

        @Override
        public void setCallback(String name, TimerCallback callback)
        {
            native_setCallback(this.nativeRef, name, callback);
        }
        private native void native_setCallback(long _nativeRef, String name, TimerCallback callback);

        private native void nativeDestroy(long nativeRef);
    }
}
