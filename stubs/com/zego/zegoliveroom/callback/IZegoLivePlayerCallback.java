// Stand-in for the vendor room SDK, written from the app's calls (not the vendor's code).
package com.zego.zegoliveroom.callback;

import com.zego.zegoliveroom.entity.ZegoStreamQuality;

/** Player events, delivered on the main thread. */
public interface IZegoLivePlayerCallback {
    void onPlayStateUpdate(int errorCode, String streamID);

    void onPlayQualityUpdate(String streamID, ZegoStreamQuality quality);

    void onInviteJoinLiveRequest(int seq, String roomID, String fromUserID, String fromUserName);

    void onRecvEndJoinLiveCommand(String roomID, String fromUserID, String fromUserName);

    void onVideoSizeChangedTo(String streamID, int width, int height);
}
