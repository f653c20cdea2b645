/*
 * Keeps an in-memory, newest-first log of at most 1000 lines and notifies registered observers of
 * each new line. appendLog may be called from any thread; it posts a message, and the handler
 * stores the line on the looper it was built on. onCreate publishes the instance in a static field
 * before it starts the SDK, the native KTV layer and crash reporting, because other classes reach
 * the application through that static.
 */
package com.zego.ktv.application;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tencent.bugly.crashreport.CrashReport;
import com.zego.ktv.jni.KtvJNI;

import java.util.ArrayList;

public class ZegoApplication extends Application implements Handler.Callback {

    public static ZegoApplication sApplicationContext;
    private ArrayList<String> logSet;
    private Handler logHandler;
    private ArrayList<ILogUpdateObserver> mLogObservers;

    public ZegoApplication() {

        logSet = new ArrayList<>();
        // Built without an explicit looper, the handler binds to the thread that constructs the
        // application, so handleMessage runs on that thread.
        logHandler = new Handler(this);
        mLogObservers = new ArrayList<>();
    }


    /**
     * 接收通过 logHandler 发送的日志消息，保存日志并通知观察者
     *
     * @param msg 消息
     * @return 始终返回 false
     */
    @Override
    public boolean handleMessage(Message msg) {

        String log = (String) msg.obj;

        // At the cap the oldest entry, at the end of the list, is dropped before the new line goes
        // to index 0; with 1000 lines stored, the count stays at 1000.
        if (logSet.size() >= 1000) {
            logSet.remove(logSet.size() - 1);
        }

        logSet.add(0, log);

        synchronized (ZegoApplication.class) {
            for (ILogUpdateObserver observer : mLogObservers) {
                observer.onLogAdd(log);
            }
        }

        return false;

    }


    public interface ILogUpdateObserver {
        void onLogAdd(String log);
    }

    public ArrayList<String> getLogSet() {
        return logSet;
    }

    public void appendLog(String log) {

        // Posting instead of adding directly means the list changes only on the handler's thread.
        Message message = Message.obtain(logHandler, 0, log);
        message.sendToTarget();

    }

    public void appendLog(String format, Object... args) {

        String log = String.format(format, args);
        appendLog(log);

    }


    public synchronized void registerLogUpdateObserver(ILogUpdateObserver observer) {

        // Null and duplicate observers are ignored, so each registered observer is notified once
        // per line.
        if (null != observer && !mLogObservers.contains(observer)) {
            mLogObservers.add(observer);
        }

    }


    public synchronized void unregisterLogUpdateObserver(ILogUpdateObserver observer) {

        if (mLogObservers.contains(observer)) {
            mLogObservers.remove(observer);
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();

        //赋值
        sApplicationContext = this;

        ZegoApiManager.getInstance().initSDK(this);
        KtvJNI.getInstance().initKtv();

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    /**
     * Returns the static set in onCreate, so before onCreate has run it returns null.
     */
    @Override
    public Context getApplicationContext() {
        return sApplicationContext;
    }
}
