// Stand-in for the vendor room SDK, written from the app's calls (not the vendor's code).
package com.zego.zegoavkit2;

/**
 * Takes the decoded video of played streams when external render is on. Streams of this
 * stand-in carry no video, so the SDK keeps the callback and has no frame to give it.
 */
public interface IZegoExternalRenderCallback {
    void onVideoRenderCallback(byte[] data, int dataLen, ZegoVideoDataFormat format, String streamID);
}
