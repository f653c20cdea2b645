/*
 * Keeps one lazily created instance whose initKtv registers a timer factory with the shared
 * UtilsFactoryManager. That factory's create returns a new TimerImpl on each call.
 */
package com.zego.ktv.jni;

import com.zego.ktv.Timer;
import com.zego.ktv.TimerFactory;
import com.zego.ktv.UtilsFactoryManager;
import com.zego.ktv.timer.TimerImpl;

public class KtvJNI {
    private static KtvJNI sInstance = null;

    public static KtvJNI getInstance() {
        if (sInstance == null) {
            synchronized (KtvJNI.class) {
                if (sInstance == null) {
                    sInstance = new KtvJNI();
                }
            }
        }
        return sInstance;
    }

    public void initKtv() {
        UtilsFactoryManager factoryManager = UtilsFactoryManager.sharedInstance();
        factoryManager.setTimerFactory(new TimerFactory() {
            @Override
            public Timer create() {
                return new TimerImpl();
            }
        });
    }
}
