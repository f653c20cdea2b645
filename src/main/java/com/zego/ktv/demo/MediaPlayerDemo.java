/*
 * Wraps one ZegoMediaPlayer that plays a local file and relays its video frames to a single
 * listener. The player is created in the constructor, and initPlayer must then run before
 * playVideo so that the player is set up and reports playback events back to this object.
 * setCallback stores the listener and registers this object for frame data, and onPlayVideoData
 * forwards each frame to that listener. unInitPlayer stops playback, detaches the frame callback
 * and releases the player. Most playback events are only logged.
 */
package com.zego.ktv.demo;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.zego.zegoavkit2.IZegoMediaPlayerCallback;
import com.zego.zegoavkit2.IZegoMediaPlayerVideoPlayCallback;
import com.zego.zegoavkit2.ZegoMediaPlayer;
import com.zego.zegoavkit2.ZegoVideoDataFormat;

public class MediaPlayerDemo implements IZegoMediaPlayerCallback, IZegoMediaPlayerVideoPlayCallback {

    public ZegoMediaPlayer mMediaPlayer;
    /**
     * Null until setCallback is called; while it is null, onPlayVideoData drops each frame.
     */
    private MediaPlayerVideoDataCallback mMediaPlayerVideoDataCallback = null;

    public MediaPlayerDemo() {
        mMediaPlayer = new ZegoMediaPlayer();
    }

    public void initPlayer() {

        mMediaPlayer.init(1);
        // Player events reach the override methods below only after this registration.
        mMediaPlayer.setCallback(this);
        mMediaPlayer.setAudioStream(1);
    }


    public void unInitPlayer() {
        // Skips the whole teardown if the public field has been set to null.
        if (mMediaPlayer != null) {
            stopPlay();
            // Detaches the frame callback before uninit, using the same format value 5 that
            // setCallback registers with.
            mMediaPlayer.setVideoPlayCallback(null, 5);
            mMediaPlayer.uninit();
        }
    }

    public boolean setAudioStream(int stream) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setAudioStream(stream);
        }

        // Returns true whether or not the player exists.
        return true;
    }


    public void setCallback(MediaPlayerVideoDataCallback callback) {
        this.mMediaPlayerVideoDataCallback = callback;
        // The listener is stored before this object is registered, so frames that arrive right
        // after registration find it already set.
        mMediaPlayer.setVideoPlayCallback(this, 5);
    }

    public void playVideo(String localFilePath) {
        mMediaPlayer.start(localFilePath, false);
    }

    private void stopPlay() {
        mMediaPlayer.stop();
    }

    public void setView(View player_view) {
        mMediaPlayer.setView(player_view);
    }

    @Override
    public void onPlayStart() {
        Log.d("MediaPlayerDemo", "onPlayStart");
    }

    @Override
    public void onPlayPause() {
        Log.d("MediaPlayerDemo", "onPlayPause");
    }

    @Override
    public void onPlayStop() {
    }

    @Override
    public void onPlayResume() {
        Log.d("MediaPlayerDemo", "onPlayResume");
    }

    @Override
    public void onPlayError(int errorCode) {
        Log.d("MediaPlayerDemo", "onPlayError error : " + errorCode);
    }

    @Override
    public void onVideoBegin() {
        Log.d("MediaPlayerDemo", "onVideoBegin");
    }

    @Override
    public void onAudioBegin() {
        Log.d("MediaPlayerDemo", "onAudioBegin");
    }

    @Override
    public void onPlayEnd() {
        Log.d("MediaPlayerDemo", "onPlayEnd");
    }

    @Override
    public void onBufferBegin() {

    }

    @Override
    public void onBufferEnd() {

    }

    @Override
    public void onSnapshot(Bitmap bitmap) {
    }

    @Override
    public void onSeekComplete(int errorCode, long positionMs) {
        Log.d("MediaPlayerDemo", "onSeekComplete");
    }

    public interface MediaPlayerVideoDataCallback {
        void onPlayVideoData(byte[] data, int size, ZegoVideoDataFormat format);
    }

    @Override
    public void onPlayVideoData(byte[] data, int size, ZegoVideoDataFormat format) {
        // Each frame is passed on unchanged, with the same buffer, size and format.
        if (this.mMediaPlayerVideoDataCallback != null) {
            this.mMediaPlayerVideoDataCallback.onPlayVideoData(data, size, format);
        }
    }

}
