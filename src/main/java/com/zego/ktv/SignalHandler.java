/*
 * Callback for one signal: onReceiveSignal takes the signal text and returns an int, and a handler
 * is bound to a name through SignalDispatcher.registerHandler. The private CppProxy wraps a
 * nonzero native handle, forwards onReceiveSignal to it, and releases it at most once through
 * destroy or finalize.
 */
package com.zego.ktv;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SignalHandler {
    public abstract int onReceiveSignal(String signal);

    private static final class CppProxy extends SignalHandler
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
            // Same once-only release as the other proxies: only the first getAndSet sees false and
            // calls nativeDestroy.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public int onReceiveSignal(String signal)
        {
            return native_onReceiveSignal(this.nativeRef, signal);
        }
        private native int native_onReceiveSignal(long _nativeRef, String signal);

        private native void nativeDestroy(long nativeRef);
    }
}
