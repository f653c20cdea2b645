/*
 * Carries out the karaoke room's live-stream requests through the activity's mZegoLiveRoom. This
 * covers playing and stopping streams, publishing on the main and second channel, mixing playout,
 * logging in, and starting or stopping the MV player for a song. Each action is logged through
 * ZGLog. Results go back only as return values or, for login, through the member's
 * onLoginCompletion.
 */
package com.zego.ktv.ui;

import android.util.Pair;
import android.widget.Toast;

import com.zego.ktv.MemberState;
import com.zego.ktv.PlayingStreamChannel;
import com.zego.ktv.PublishingType;
import com.zego.ktv.UserInfo;
import com.zego.ktv.application.ZegoApiManager;
import com.zego.ktv.callback.KtvLiveEventCallback;
import com.zego.zegoavkit2.ZegoMixEnginePlayout;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

class LiveEventCallbackImpl extends KtvLiveEventCallback {
    final KtvMvActivity activity;
    LiveEventCallbackImpl(KtvMvActivity activity) {
        this.activity = activity;
    }

    @Override
    public int liveStartPlayingStream(String streamID, PlayingStreamChannel channel) {
        // Lead-singer streams are always played; chorus streams are played only when this member
        // is not the lead singer, and any other channel is just logged.
        if (channel == PlayingStreamChannel.LEAD_SINGER_CHANNEL) {
            activity.mZegoLiveRoom.setViewMode(2, streamID);
            activity.mZegoLiveRoom.startPlayingStream(streamID, null);
        } else if (channel == PlayingStreamChannel.CHORUS_CHANNEL && activity.ktvRoomMember.getMemberState() != MemberState.LEAD_SINGER) {
            activity.mZegoLiveRoom.startPlayingStream(streamID, null);
        }

        ZegoApiManager.ZGLog.d("startPlayingStream streamId: %s, channel: %s", streamID, channel.name());
        return 0;
    }

    @Override
    public int liveStopPlayingStream(String streamID) {
        ZegoApiManager.ZGLog.d("stopPlayingStream streamId: %s", streamID);
        activity.mZegoLiveRoom.stopPlayingStream(streamID);
        return 0;
    }

    @Override
    public int liveStartPublishingStream(String streamID, String title, int flag, PublishingType type) {

        // 开始推流。流 ID，流标题，推流参数
        boolean results = activity.mZegoLiveRoom.startPublishing(streamID, title, flag);
        activity.mZegoLiveRoom.setViewMode(2, streamID);
        ZegoApiManager.ZGLog.d("startPublishingStream streamId: %s, roomName: %s, publishingType: %s, results:%b", streamID, title, type.name(), results);
        // Maps the publish call's boolean to 1 when it started and 0 otherwise.
        return results ? 1:0;
    }

    @Override
    public void liveStartPublishingStream2(String streamID, String title, int flag, PublishingType type) {

        // 开始推流。流 ID，流标题，推流参数
        boolean results = activity.mZegoLiveRoom.startPublishing2(streamID, title, flag, 1);
        // The second channel publishes with the camera on channel 1 turned off; its result is
        // logged but not returned.
        activity.mZegoLiveRoom.enableCamera(false, 1);
        ZegoApiManager.ZGLog.d("startPublishingStream2 streamId: %s, roomName: %s, publishingType: %s, results:%b", streamID, title, type.name(), results);

    }

    @Override
    public void liveStartPlayingStream2(String streamID) {
        boolean results = activity.mZegoLiveRoom.startPlayingStream(streamID,null);
        ZegoApiManager.ZGLog.d("liveStartPlayingStream2 streamId: %s, results :%b", streamID, results);
    }

    @Override
    public void liveOnSendRoomMsg(String currentMsg) {
        activity.zegoSendRoomMsg(currentMsg);
    }



    @Override
    public void livePlayAccompany(String songName, boolean startPlay) {

        ZegoApiManager.ZGLog.d("playAccompany songName: %s, enable_aux: %b", songName, startPlay);
        // 播放伴奏
        if (startPlay) {
            // With no player, nothing happens; for example the first song in initData sets a
            // 700x480 encode size before its MV starts playing.
            if (activity.player != null) {
                Pair<Integer,Integer> mvResolution = activity.mvResolutions.get(songName);
                if(mvResolution!=null){
                    // 按歌曲 MV 分辨率设置推流编码分辨率
                    ZegoApiManager.getInstance().setMvEncodeResolution(mvResolution.first,mvResolution.second);
                }
                activity.player.playVideo(activity.songResources.get(songName));
            }
        } else if (activity.player != null) {
            // Stopping goes through onPlayStop.
            activity.player.onPlayStop();
        }
    }

    @Override
    public int liveStopPublishingStream(int channel) {
        ZegoApiManager.ZGLog.d("stopPublishingStream streamId: %s, ", channel);
        activity.mZegoLiveRoom.stopPublishing(channel);
        return 0;
    }

    @Override
    public void liveMixEnginePlayOut(boolean enable) {
        ZegoApiManager.ZGLog.d("liveMixEnginePlayOut enable: %b, ", enable);
        ZegoMixEnginePlayout.mixEnginePlayout(enable);
    }

    @Override
    public void liveLoginRoom(String roomID, UserInfo userInfo, int role)  {
        ZegoApiManager.ZGLog.d("stopPublishingStream roomId: %s, roomRole: %d, userInfo: %s", roomID, role, userInfo.toString());

        // The flag is set before loginRoom, so one login runs at a time; a failure clears it for
        // the retry.
        if (!activity.isLogin) {

            activity.isLogin = true;
            // The member hears every result before the toast is shown; errorCode 0 counts as
            // success, and any other value also clears isLogin.
            activity.mZegoLiveRoom.loginRoom(roomID, activity.mRoomInfo.getRoomName(), role, (int errorCode, ZegoStreamInfo[] zegoStreamInfos) -> {
                if (activity.ktvRoomMember != null) {
                    activity.ktvRoomMember.onLoginCompletion(errorCode);
                }
                if (errorCode == 0) {
                    Toast.makeText(activity, "登陆房间成功", Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(activity, "登陆房间失败 错误码：" + errorCode, Toast.LENGTH_LONG).show();
                    activity.isLogin = false;
                }
            });
        }
    }
}
