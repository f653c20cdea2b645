// Stand-in for the vendor room SDK, written from the app's calls (not the vendor's code).
package com.zego.zegoliveroom.callback;

import com.zego.zegoliveroom.entity.ZegoStreamInfo;

/** Login result (0 success) with the streams already in the room, on the main thread. */
public interface IZegoLoginCompletionCallback {
    void onLoginCompletion(int errorCode, ZegoStreamInfo[] streams);
}
