/*
 * Holds one timer factory for the whole process, through INSTANCE, and creates timers from it on
 * request.
 */
package com.zego.ktv;

/**
 * Keeps the TimerFactory that KtvJNI.initKtv installs; createTimer returns null until then.
 */
public class UtilsFactoryManagerImpl extends UtilsFactoryManager {

    static final UtilsFactoryManager INSTANCE = new UtilsFactoryManagerImpl();

    private volatile TimerFactory timerFactory;

    @Override
    public void setTimerFactory(TimerFactory timerFactory) {
        this.timerFactory = timerFactory;
    }

    @Override
    public Timer createTimer() {
        // The volatile field is read once, so the null check and create() use the same factory
        // even if it is replaced concurrently.
        TimerFactory factory = timerFactory;
        return factory == null ? null : factory.create();
    }
}
