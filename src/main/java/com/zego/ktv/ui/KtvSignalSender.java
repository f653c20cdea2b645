/*
 * Connects the SignalDispatcher to room messaging. Outgoing commands are sent as custom commands
 * to the listed users. Incoming manager signals run on the activity's HandlerThread, and member
 * signals run on the delivering thread.
 */
package com.zego.ktv.ui;

import com.zego.ktv.UserInfo;
import com.zego.ktv.timer.SignalSenderImpl;
import com.zego.ktv.utils.ZegoCommon;
import com.zego.zegoliveroom.entity.ZegoUser;

import java.util.ArrayList;

class KtvSignalSender extends SignalSenderImpl {
    final KtvMvActivity activity;

    KtvSignalSender(KtvMvActivity activity) {
        this.activity = activity;
    }

    @Override
    public int sendSignalImpl(String cmd, ArrayList<UserInfo> to) {
        ZegoUser[] list = ZegoCommon.getInstance().getListZegoUser(to);
        activity.mZegoLiveRoom.sendCustomCommand(list, cmd, (errorCode, roomID) -> {

        });
        return 0;
    }

    @Override
    public void receive_signal_manager(String signal) {
        // 房主信令在 ktvRoomManager 线程中处理
        activity.threadRunKtvManager(() -> {
            if (activity.ktvRoomManager != null) {
                activity.ktvRoomManager.receive(signal);
            }
        });
    }

    @Override
    public void receive_signal_member(String signal) {
        // Unlike manager signals, these are handled on the thread that delivered them.
        if (activity.ktvRoomMember != null) {
            activity.ktvRoomMember.receive(signal);
        }
    }

}
