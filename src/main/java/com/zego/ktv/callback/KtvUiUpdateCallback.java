/*
 * Relays each UI update from the KTV layer onto the main thread. Every override posts a runnable
 * through the given view, and that runnable calls the matching onUI* hook; the hooks are empty
 * here, and a subclass does the work by overriding them. Arguments are captured when the callback
 * arrives, and the runnables run in the order they were posted. Two overrides use a method
 * reference instead of a lambda, with the same effect.
 */
package com.zego.ktv.callback;

import android.view.View;

import com.zego.ktv.DeviceChannel;
import com.zego.ktv.DeviceType;
import com.zego.ktv.JoinChorusError;
import com.zego.ktv.JoinQueueResults;
import com.zego.ktv.KtvError;
import com.zego.ktv.KtvRoomState;
import com.zego.ktv.KtvUiUpdateDelegate;
import com.zego.ktv.LoadingType;
import com.zego.ktv.MemberState;
import com.zego.ktv.MultiLiveResults;
import com.zego.ktv.MultiLoading;
import com.zego.ktv.MultiState;
import com.zego.ktv.RoomMsg;
import com.zego.ktv.SingerState;
import com.zego.ktv.UserInfo;

public class KtvUiUpdateCallback extends KtvUiUpdateDelegate {

    /**
     * Used only to reach the UI thread; every callback dereferences it, so it must not be null.
     */
    View view;

    public KtvUiUpdateCallback(View view) {
        super();
        this.view = view;
    }

    @Override
    public void onJoinKaraokeComplete(JoinQueueResults queueResults) {
        // Returns at once; the hook runs later on the UI thread.
        view.post(() -> {
            onUIJoinKaraokeComplete(queueResults);
        });
    }

    /**
     * Empty by default; an override can touch views directly because it runs on the main thread.
     */
    public void onUIJoinKaraokeComplete(JoinQueueResults queueResults) {

    }

    @Override
    public void onNotificationKaraoke() {
        view.post(() -> {
            onUINotificationKaraoke();
        });
    }

    public void onUINotificationKaraoke() {

    }


    @Override
    public void onWaitChorusCountdown(int countdown, String songName, boolean isShow) {
        // Each call queues its own countdown value, so if the UI thread lags, several values can
        // be waiting and reach the hook one after another.
        view.post(() -> {
            onUIWaitChorusCountdown(countdown, songName,isShow);
        });
    }

    public void onUIWaitChorusCountdown(int countdown, String songName, boolean isShow) {

    }

    @Override
    public void onJoinChorusUi(int countdown, UserInfo userInfo, boolean isShow) {
        view.post(() -> {
            // countdown, userInfo and isShow travel in one runnable, so the hook always sees the
            // three values from the same call.
            onUIJoinChorusUi(countdown, userInfo, isShow);
        });
    }

    public void onUIJoinChorusUi(int countdown, UserInfo userInfo, boolean isShow) {

    }

    @Override
    public void onNotificationKaraokeTimeOut() {
        view.post(() -> {
            onUINotificationKaraokeTimeOut();
        });
    }

    public void onUINotificationKaraokeTimeOut() {

    }

    @Override
    public void onShowLiveUi(boolean isShow, boolean isLeadSinger) {
        view.post(() -> {
            onUIShowLiveUi(isShow, isLeadSinger);
        });
    }

    public void onUIShowLiveUi(boolean isShow, boolean isLeadSinger) {

    }

    @Override
    public void onKaraokeOver(UserInfo currentKaraokeInfo, boolean interrupted) {
        // The UserInfo is passed by reference, so the hook sees its fields as they stand when it
        // runs, not as they were when the callback arrived.
        view.post(() -> {
            onUIKaraokeOver(currentKaraokeInfo, interrupted);
        });
    }

    public void onUIKaraokeOver(UserInfo currentKaraokeInfo, boolean interrupted) {

    }

    @Override
    public void onDeviceState(DeviceType deviceType, boolean isOpen, DeviceChannel deviceChannel) {
        // The device type, open flag and channel are delivered together, so an open followed by a
        // close for one device reaches the hook in that order.
        view.post(() -> {
            onUIDeviceState(deviceType, isOpen, deviceChannel);
        });
    }

    public void onUIDeviceState(DeviceType deviceType, boolean isOpen, DeviceChannel deviceChannel) {

    }

    @Override
    public void onStartPlay() {
        view.post(() -> {
            onUIStartPlay();
        });
    }

    public void onUIStartPlay() {

    }

    @Override
    public void onJoinChorusResults(JoinChorusError error) {
        view.post(() -> {
            onUIJoinChorusResults(error);
        });
    }

    public void onUIJoinChorusResults(JoinChorusError error) {

    }


    @Override
    public void onLoading(boolean isLoading, LoadingType type) {
        // A loading start and the stop that follows it reach the hook in the order they were
        // signalled.
        view.post(() -> {
            onUILoading(isLoading, type);
        });

    }

    public void onUILoading(boolean isLoading, LoadingType type) {

    }

    @Override
    public void onPublishingTimeout() {
        view.post(() -> {
            onUIPublishingTimeout();
        });

    }

    public void onUIPublishingTimeout() {

    }


    @Override
    public void onShowLiveVideoWidget(boolean isShow) {
        view.post(() -> {
            onUIShowLiveVideoWidget(isShow);
        });

    }

    public void onUIShowLiveVideoWidget(boolean isShow) {

    }

    /**
     * Each lyrics update posts a separate runnable with that call's user name and song time. If the
     * main thread falls behind, hooks may still be running for times already passed.
     */
    @Override
    public void onUpdateLyrics(String userName, int currentSongTime) {
        view.post(() -> {
            onUIUpdateLyrics(userName, currentSongTime);
        });

    }

    public void onUIUpdateLyrics(String userName, int currentSongTime) {

    }



    @Override
    public void onKtvError(KtvError error) {
        // Errors queue like any other update and reach the hook only after the updates posted
        // before them.
        view.post(() -> {
            onUIKtvError(error);
        });
    }

    public void onUIKtvError(KtvError error) {

    }

    @Override
    public void onSyncSucces() {
        view.post(() -> {
            onUISyncSucces();
        });
    }

    public void onUISyncSucces() {

    }

    @Override
    public void onBroadcastMessage(String text, RoomMsg roomMsg, UserInfo userInfo) {
        view.post(() -> {
            onUIBroadcastMessage(text, roomMsg, userInfo);
        });
    }

    public void onUIBroadcastMessage(String text, RoomMsg roomMsg, UserInfo userInfo) {

    }

    @Override
    public void onRoomManagerExit() {
        view.post(() -> {
            onUIRoomManagerExit();
        });
    }

    public void onUIRoomManagerExit() {

    }


    @Override
    public void onJoinMultiLive(MultiLiveResults multiLiveResults) {
        view.post(() -> {
            onUIJoinMultiLive(multiLiveResults);
        });
    }

    public void onUIJoinMultiLive(MultiLiveResults multiLiveResults) {

    }

    @Override
    public void onMultiLoading(boolean isLoading, MultiLoading multiLoading, int streamIndex) {
        view.post(() -> {
            // streamIndex is passed through unchanged, so the hook gets the same index the KTV
            // layer gave.
            onUIMultiLoading(isLoading, multiLoading, streamIndex);
        });
    }

    public void onUIMultiLoading(boolean isLoading, MultiLoading multiLoading, int streamIndex) {

    }

    @Override
    public void onMultiState(MultiState multiState, int streamIndex, UserInfo userInfo) {
        view.post(() -> {
            onUIMultiState(multiState, streamIndex, userInfo);
        });
    }

    public void onUIMultiState(MultiState multiState, int streamIndex, UserInfo userInfo) {

    }

    @Override
    public void onMultiDeviceState(DeviceType deviceType, int streamIndex, boolean isOpen) {
        view.post(() -> {
            onUIMultiDeviceState(deviceType, streamIndex, isOpen);
        });
    }

    public void onUIMultiDeviceState(DeviceType deviceType, int streamIndex, boolean isOpen) {

    }

    @Override
    public void onPlayQueueUpdateNotice() {
        // The method reference is bound to this instance, so a subclass override of the hook is
        // the one that runs.
        view.post(this::onUIPlayQueueUpdateNotice);
    }

    public void onUIPlayQueueUpdateNotice() {

    }
    
    @Override
    public void onSingerState(SingerState state) {
        view.post(() -> {
            onUISingerState(state);
        });
    }

    public void onUISingerState(SingerState state) {

    }    

    @Override
    public void onMemberState(MemberState state) {
        view.post(() -> {
            onUIMemberState(state);
        });
    }

    public void onUIMemberState(MemberState state) {

    }   
    
    @Override
    public void onKtvRoomChange(KtvRoomState state) {
        view.post(() -> {
            onUIKtvRoomChange(state);
        });
    }

    public void onUIKtvRoomChange(KtvRoomState state) {

    }

    @Override
    public void onKtvAudioStreamChange() {
        // Same as onPlayQueueUpdateNotice: a bound method reference with no arguments to capture.
        view.post(this::onUIKtvAudioStreamChange);
    }

    public void onUIKtvAudioStreamChange() {

    }

}
