// Stand-in for the vendor room SDK, written from the app's calls (not the vendor's code).
package com.zego.zegoliveroom.callback;

/** Result of sendCustomCommand (0 success), on the main thread. */
public interface IZegoCustomCommandCallback {
    void onSendCustomCommand(int errorCode, String roomID);
}
