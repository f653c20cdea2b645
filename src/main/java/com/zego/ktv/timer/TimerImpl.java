/*
 * Runs one CountDownTimer at a time for a single named callback, reporting ticks every 1000 ms and
 * then the finish. The callback and name come from setCallback and are read by the timer's
 * listeners. Ticks are reported only while time_state is true. Starting a new run cancels the
 * earlier CountDownTimer. cancelTimer, and setCallback with a null callback, both clear time_state
 * and silence ticks.
 */
package com.zego.ktv.timer;

import android.os.CountDownTimer;
import android.util.Log;

import com.zego.ktv.Timer;
import com.zego.ktv.TimerCallback;

public class TimerImpl extends Timer {

    private volatile TimerCallback timerCallback;//时间回调
    private String name = null;//时间回调者
    private volatile boolean time_state = false;//时间开始标示
    private volatile CountDownTimer mCountDownTimer = null;

    @Override
    public boolean getTimerState(){
        return time_state;
    }

    /**
     * Cancels any earlier run first, so only the latest timer reports. The callback is left
     * untouched, so setCallback may be called before or after this, and the interval is returned
     * unchanged.
     */
    @Override
    public int setKtvTimer(int timeInterval) {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        mCountDownTimer = new CountDownTimer(timeInterval, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (timerCallback != null && time_state) {
                    timerCallback.onTick(TimerImpl.this.name, (int) millisUntilFinished);
                    Log.e("onTick = ", "" + millisUntilFinished);
                }

            }

            @Override
            public void onFinish() {
                // The callback and name are cleared before they fire, so each one fires once and
                // one set again inside onTimer, for a new run, is kept. setCallback must be called
                // again before the next run.
                time_state = false;
                TimerCallback callback = timerCallback;
                String callbackName = TimerImpl.this.name;
                if (callback != null) {
                    TimerImpl.this.timerCallback = null;
                    TimerImpl.this.name = null;
                    callback.onTimer(callbackName);
                }
            }
        };
        mCountDownTimer.start();
        time_state = true;
        return timeInterval;
    }

    @Override
    public void cancelTimer() {
        time_state = false;
        if (mCountDownTimer != null) {
            // Replaces the callback with null and the name with "" before cancelling, so no tick
            // or finish is reported afterwards; skipped when no timer was ever started.
            setCallback("", null);
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }

    }

    @Override
    public void setCallback(String name, TimerCallback cb) {

        // A null callback also stops ticks for a run in progress; the countdown itself continues
        // and onFinish then finds no callback to call.
        if (cb == null) {
            time_state = false;
        }

        this.timerCallback = cb;
        this.name = name;
    }
}
