/*
 * Abstract outbound hook with the same sendSignal parameters as SignalDispatcher; an instance is
 * handed to SignalDispatcher.setSignalSender.
 */
package com.zego.ktv;

import java.util.ArrayList;

public abstract class SignalSender {
    public abstract int sendSignal(String cmd, ArrayList<UserInfo> signalReceiverList, RoleType senderRole);
}
