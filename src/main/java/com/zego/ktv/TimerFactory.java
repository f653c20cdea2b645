/*
 * Abstract source of Timer objects, registered through UtilsFactoryManager.setTimerFactory.
 */
package com.zego.ktv;

public abstract class TimerFactory {

    public abstract Timer create();
}
