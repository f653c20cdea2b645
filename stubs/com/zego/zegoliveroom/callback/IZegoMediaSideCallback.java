// Stand-in for the vendor room SDK, written from the app's calls (not the vendor's code).
package com.zego.zegoliveroom.callback;

import java.nio.ByteBuffer;

/** Media side info from a played stream (buffer at position 0, limit dataLen), on the main thread. */
public interface IZegoMediaSideCallback {
    void onRecvMediaSideInfo(String streamID, ByteBuffer data, int dataLen);
}
