// Stand-in for the vendor room SDK, written from the app's calls (not the vendor's code).
package com.zego.zegoliveroom.callback.im;

/** Result of sendBigRoomMessage (0 success), on the main thread. */
public interface IZegoBigRoomMessageCallback {
    void onSendBigRoomMessage(int errorCode, String roomID, String messageID);
}
