/*
 * Shared entry for utility factories: sharedInstance returns UtilsFactoryManagerImpl.INSTANCE,
 * setTimerFactory accepts a TimerFactory, and createTimer returns a Timer. The private CppProxy
 * sends both calls to native methods along with a nonzero long handle, and releases that handle at
 * most once through destroy or finalize.
 */
package com.zego.ktv;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class UtilsFactoryManager {

    static public UtilsFactoryManager sharedInstance() { return UtilsFactoryManagerImpl.INSTANCE; }

    public abstract void setTimerFactory(TimerFactory timerFactory);

    public abstract Timer createTimer();

    private static final class CppProxy extends UtilsFactoryManager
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
        public void setTimerFactory(TimerFactory timerFactory)
        {
            native_setTimerFactory(this.nativeRef, timerFactory);
        }
        private native void native_setTimerFactory(long _nativeRef, TimerFactory timerFactory);

        @Override
        public Timer createTimer()
        {
            // The Timer returned is whatever native_createTimer produces; there is no Java-side
            // check or wrapping.
            return native_createTimer(this.nativeRef);
        }
        private native Timer native_createTimer(long _nativeRef);

        private native void nativeDestroy(long nativeRef);
    }
}
