// Stand-in for the vendor room SDK, written from the app's calls (not the vendor's code).
package com.zego.zegoavkit2;

/** Video frames of the playing media, on the player's thread. */
public interface IZegoMediaPlayerVideoPlayCallback {
    void onPlayVideoData(byte[] data, int size, ZegoVideoDataFormat format);
}
