/*
 * Sends a command to a list of users, handling locally any copy addressed to the local user and
 * repeating the real send. Self-delivery and sending both run on a per-instance HandlerThread
 * named "signal". A receiver that matches both the stored id and name gets the command through
 * receive_signal_member (role ROOM_MANAGER) or receive_signal_manager, posted to that thread.
 * Unless the local user is the only receiver, a message carrying the command and receivers starts
 * a chain in handleMessage that calls sendSignalImpl three times, 1500 ms apart. release clears
 * pending work and stops the thread.
 */
package com.zego.ktv.timer;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.zego.ktv.RoleType;
import com.zego.ktv.SignalSender;
import com.zego.ktv.UserInfo;

import java.util.ArrayList;

public class SignalSenderImpl extends SignalSender implements Handler.Callback {


    public final int INTERVAL_RESEND_COMMAND_TIME = 1500;                      // 指令重发时长间隔，毫秒
    public final int MSG_RESEND_READY_COMMAND = 5;
    Handler handler;
    HandlerThread handlerThread;
    /**
     * Both are set by setUserInfo; while either is null, no receiver is treated as the local user
     * and every command goes through the send chain.
     */
    String userName = null;
    String userId = null;


    /**
     * Starts the thread at once, so each instance owns a live looper until release is called.
     */
    public SignalSenderImpl() {
        handlerThread = new HandlerThread("signal");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), this);
    }

    public void setUserInfo(String strUserName, String strUserId) {
        userId = strUserId;
        userName = strUserName;
    }

    @Override
    public int sendSignal(String cmd, ArrayList<UserInfo> receivers, RoleType roleType) {

        // 0 means the command was queued for sending; 1 means it went only to the local user.
        int ret = 0;

        if (userName != null && userId != null) {

            // 如果发的是给自己的指令，不进行实际的发送指令，直接回调界面
            for (UserInfo userInfo : receivers) {

                // A receiver must match on both id and name; matching only one of them counts as
                // another user.
                if (userId.equals(userInfo.getUserId()) && userName.equals(userInfo.getUserName())) {

                    if (roleType == RoleType.ROOM_MANAGER) {
                        handler.post(() -> {
                            receive_signal_member(cmd);
                        });
                    } else {
                        handler.post(() -> {
                            receive_signal_manager(cmd);
                        });
                    }
                    // With more receivers the loop continues and the command is still queued for
                    // all of them, local user included; e.g. [self] returns 1, while [self, other]
                    // delivers locally and also returns 0.
                    if (receivers.size() == 1) {
                        ret = 1;
                        break;
                        // 如果只发给自己一个人，代码到此结束。
                    }
                }
            }
        }

        if (ret == 0) {
            // 指令实时发送，涉及到多个变量值，数组对象用obj， 整型用arg1
            Message msg = new Message();
            msg.arg1 = 1;       // 1 表示执行第 1 次发送指令
            msg.what = MSG_RESEND_READY_COMMAND;
            msg.obj = new Object[]{cmd, receivers};

            handler.sendMessage(msg);
        }
        return ret;
    }

    public void receive_signal_manager(String msg) {

    }

    public void receive_signal_member(String msg) {

    }

    /**
     * Hook that performs one send; handleMessage ignores its result.
     */
    public int sendSignalImpl(String cmd, ArrayList<UserInfo> receivers) {
        return 0;
    }

    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            case MSG_RESEND_READY_COMMAND:

                // 指令发送，3 次后不再发送
                Object[] objects = (Object[]) msg.obj;
                String cmd = (String) objects[0];
                ArrayList<UserInfo> receivers = (ArrayList<UserInfo>) objects[1];

                sendSignalImpl(cmd, receivers);

                // Trace: arg1 1 sends at once and schedules 2 after 1500 ms, which sends and
                // schedules 3; attempt 3 sends and schedules nothing, so three sends span about
                // 3000 ms.
                if (msg.arg1 < 3) {
                    Message message = Message.obtain();
                    message.what = MSG_RESEND_READY_COMMAND;        // 发送指令重发消息
                    message.arg1 = msg.arg1 + 1;
                    // The same array is passed on, so all three attempts share the caller's
                    // receivers list and see any later changes to it.
                    message.obj = msg.obj;

                    handler.sendMessageDelayed(message, INTERVAL_RESEND_COMMAND_TIME);
                }
                break;

            default:

                break;
        }

        return false;
    }

    /**
     * Removes queued self-deliveries and pending repeats, then quits the looper, so later sends on
     * this instance are not handled.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handlerThread.quit();
        }
    }
}
