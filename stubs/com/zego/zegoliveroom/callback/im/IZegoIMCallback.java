// Stand-in for the vendor room SDK, written from the app's calls (not the vendor's code).
package com.zego.zegoliveroom.callback.im;

import com.zego.zegoliveroom.entity.ZegoBigRoomMessage;
import com.zego.zegoliveroom.entity.ZegoConversationMessage;
import com.zego.zegoliveroom.entity.ZegoRoomMessage;
import com.zego.zegoliveroom.entity.ZegoUserState;

/** Users and messages of the room, delivered on the main thread. */
public interface IZegoIMCallback {
    void onUserUpdate(ZegoUserState[] users, int updateType);

    void onRecvRoomMessage(String roomID, ZegoRoomMessage[] messages);

    void onRecvConversationMessage(String roomID, String conversationID, ZegoConversationMessage message);

    void onUpdateOnlineCount(String roomID, int count);

    void onRecvBigRoomMessage(String roomID, ZegoBigRoomMessage[] messages);
}
