// Stand-in for the vendor room SDK, written from the app's calls (not the vendor's code).
package com.zego.zegoliveroom.callback;

import com.zego.zegoliveroom.entity.AuxData;
import com.zego.zegoliveroom.entity.ZegoStreamQuality;

import java.util.HashMap;

/** Publisher events, delivered on the main thread. */
public interface IZegoLivePublisherCallback {
    AuxData onAuxCallback(int dataLen);

    void onCaptureVideoSizeChangedTo(int width, int height);

    void onPublishStateUpdate(int errorCode, String streamID, HashMap<String, Object> info);

    void onJoinLiveRequest(int seq, String fromUserID, String fromUserName, String roomID);

    void onPublishQualityUpdate(String streamID, ZegoStreamQuality quality);

    void onMixStreamConfigUpdate(int errorCode, String mixStreamID, HashMap<String, Object> info);
}
