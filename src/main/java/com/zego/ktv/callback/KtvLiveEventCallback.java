/*
 * Turns each room-live request from the KTV layer into a task on a private background thread.
 * Every posting override queues a call to the matching live* hook and returns at once; the hooks
 * are empty here, and a subclass does the work by overriding them. Tasks run one at a time, in the
 * order they were posted. The two media-play getters instead call their hooks directly on the
 * caller's thread, because they must hand back a value. release stops the thread, and no posting
 * override may be called after it, since the handler is then null.
 */
package com.zego.ktv.callback;

import android.os.Handler;
import android.os.HandlerThread;

import com.zego.ktv.KtvRoomLiveDelegate;
import com.zego.ktv.PlayingStreamChannel;
import com.zego.ktv.PublishingType;
import com.zego.ktv.UserInfo;

public class KtvLiveEventCallback extends KtvRoomLiveDelegate {

    /**
     * Started in the constructor, so each instance owns a running thread until release quits it.
     */
    HandlerThread handlerThread = new HandlerThread("live_event");
    Handler handler;

    public KtvLiveEventCallback() {
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    public void release() {
        if (handler != null) {
            // Tasks still pending are dropped, not run.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
    }

    @Override
    public int startPlayingStream(String streamID, PlayingStreamChannel channel) {
        // The arguments are captured now, so the hook sees these values even if later calls post
        // newer ones.
        handler.post(() -> {
            liveStartPlayingStream(streamID, channel);
        });
        // Returns 0 before the hook has run; the hook's own return value never reaches the caller.
        return 0;
    }

    @Override
    public int startPlayingStream2(String streamID) {
        handler.post(() -> {
            liveStartPlayingStream2(streamID);
        });
        return 0;
    }

    /**
     * Empty by default; an override runs on the background thread, not the caller's.
     */
    public void liveStartPlayingStream2(String streamID) {

    }

    /**
     * The posting override ignores this return value, so changing it has no effect on callers.
     */
    public int liveStartPlayingStream(String streamID, PlayingStreamChannel channel) {


        return 0;
    }

    @Override
    public int stopPlayingStream(String streamID) {

        handler.post(() -> {
            liveStopPlayingStream(streamID);
        });
        return 0;
    }

    public int liveStopPlayingStream(String streamID) {

        return 0;
    }


    @Override
    public int startPublishingStream(String streamID, String title, int flag, PublishingType streamType) {
        handler.post(() -> {
            liveStartPublishingStream(streamID, title, flag, streamType);
        });
        return 0;
    }

    @Override
    public int startPublishing2Stream(String streamID, String title, int flag, PublishingType streamType) {
        handler.post(() -> {
            liveStartPublishingStream2(streamID, title, flag, streamType);
        });
        return 0;
    }

    public void liveStartPublishingStream2(String streamID, String title, int flag, PublishingType streamType) {

    }

    public int liveStartPublishingStream(String streamID, String title, int flag, PublishingType streamType) {

        return 0;
    }

    @Override
    public void playAccompany(String songName, boolean isPlay) {
        handler.post(() -> {
            livePlayAccompany(songName, isPlay);
        });

    }

    public void livePlayAccompany(String songName, boolean isPlay) {

    }


    /**
     * The hook runs synchronously on the calling thread, so an override should be quick and may
     * run at the same time as a queued task on the background thread.
     */
    @Override
    public int getMediaPlaySongTime() {
        return liveGetMediaPlaySongTime();
    }

    @Override
    public void setPreviewView(int channelIndex) {

        handler.post(() -> {
            liveSetPreviewView(channelIndex);
        });
    }

    public void liveSetPreviewView(int channelIndex) {

    }


    @Override
    public void updatePlayView(int index, String streamID) {
        handler.post(() -> {
            liveUpdatePlayView(index, streamID);
        });
    }

    @Override
    public void onEnableCamera(boolean isOpenCamera) {
        handler.post(() -> {
            liveOnEnableCamera(isOpenCamera);
        });
    }

    public void liveOnEnableCamera(boolean isOpenCamera) {

    }

    @Override
    public void onEnableMic(boolean isOpenMic) {
        handler.post(() -> {
            liveOnEnableMic(isOpenMic);
        });
    }

    public void liveOnEnableMic(boolean isOpenMic) {

    }

    public void liveUpdatePlayView(int index, String streamID) {

    }


    @Override
    public int getMediaPlayCurrentProgress() {
        // Called directly, like getMediaPlaySongTime, so its value can be returned.
        return liveGetMediaPlayCurrentProgress();
    }

    public int liveGetMediaPlayCurrentProgress() {

        return 0;
    }

    public int liveGetMediaPlaySongTime() {

        return 0;
    }


    @Override
    public int stopPublishingStream(int channelIndex) {
        // Queued behind any earlier task, so a stop posted after a start reaches its hook after
        // the start's hook.
        handler.post(() -> {
            liveStopPublishingStream(channelIndex);
        });
        return 0;
    }

    public int liveStopPublishingStream(int channelIndex) {

        return 0;
    }

    @Override
    public void loginRoom(String roomId, UserInfo userInfo, int role) {
        // Because one thread runs tasks in post order, a loginRoom call followed by
        // startPublishingStream runs liveLoginRoom before liveStartPublishingStream.
        handler.post(() -> {
            liveLoginRoom(roomId, userInfo, role);
        });
    }

    public void liveLoginRoom(String roomId, UserInfo userInfo, int role) {

    }

    @Override
    public void startPreview(PlayingStreamChannel channel) {
        handler.post(() -> {
            liveStartPreview(channel);
        });
    }

    public void liveStartPreview(PlayingStreamChannel channel) {

    }

    @Override
    public void setPlayVolume(String streamID, boolean isSound) {
        handler.post(() -> {
            liveSetPlayVolume(streamID, isSound);
        });

    }

    public void liveSetPlayVolume(String streamID, boolean isSound) {
    }

    @Override
    public void mixEnginePlayOut(boolean enable) {
        handler.post(() -> {
            liveMixEnginePlayOut(enable);
        });
    }

    public void liveMixEnginePlayOut(boolean enable) {

    }

    @Override
    public void onSendRoomMsg(String text) {
        handler.post(() -> {
            liveOnSendRoomMsg(text);
        });
    }

    public void liveOnSendRoomMsg(String text) {

    }

    @Override
    public void onSetMediaSideFlags(boolean start, boolean onlyAudioPublish) {
        handler.post(() -> {
            liveOnSetMediaSideFlags(start, onlyAudioPublish);
        });
    }

    public void liveOnSetMediaSideFlags(boolean start, boolean onlyAudioPublish) {

    }

    @Override
    public void stopPreview() {
        handler.post(() -> {
            liveStopPreview();
        });
    }

    public void liveStopPreview() {

    }

    @Override
    public void sendMediaSideInfo(byte[] data, boolean is_public) {
        // The array is passed by reference, so changes the caller makes after this returns can be
        // seen by the hook when it runs.
        handler.post(() -> {
            liveSendMediaSideInfo(data, is_public);
        });

    }

    public void liveSendMediaSideInfo(byte[] data, boolean is_public) {

    }



    @Override
    public void initLyricsInfo(String lyricsName) {
        handler.post(() -> {
            liveInitLyricsInfo(lyricsName);
        });

    }
    public void liveInitLyricsInfo(String lyricsName) {

    }


}
