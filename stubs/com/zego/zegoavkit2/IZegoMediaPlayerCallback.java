// Stand-in for the vendor room SDK, written from the app's calls (not the vendor's code).
package com.zego.zegoavkit2;

import android.graphics.Bitmap;

/** Media player events, delivered on the main thread. */
public interface IZegoMediaPlayerCallback {
    void onPlayStart();

    void onPlayPause();

    void onPlayStop();

    void onPlayResume();

    void onPlayError(int errorCode);

    void onVideoBegin();

    void onAudioBegin();

    void onPlayEnd();

    void onBufferBegin();

    void onBufferEnd();

    void onSnapshot(Bitmap bitmap);

    void onSeekComplete(int errorCode, long positionMs);
}
