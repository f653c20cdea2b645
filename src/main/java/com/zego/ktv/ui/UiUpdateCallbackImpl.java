/*
 * Turns room-member notifications into UI. It shows toasts for queue, loading and error results,
 * and builds retry-or-leave prompts on the activity's shared tip dialog. It also refreshes the
 * play list in the enqueue dialog, starts the on-mic countdown and updates the audio-track label.
 * It reads and writes the activity's fields directly, and it calls the member back to retry, sync
 * or end a turn. Several notifications are only logged or left empty.
 */
package com.zego.ktv.ui;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.zego.ktv.JoinQueueResults;
import com.zego.ktv.KtvError;
import com.zego.ktv.KtvRoomState;
import com.zego.ktv.LoadingType;
import com.zego.ktv.R;
import com.zego.ktv.RoomMsg;
import com.zego.ktv.UserInfo;
import com.zego.ktv.application.ZegoApiManager;
import com.zego.ktv.callback.KtvUiUpdateCallback;
import com.zego.ktv.view.RoomTipDialog;

class UiUpdateCallbackImpl extends KtvUiUpdateCallback {
    final KtvMvActivity activity;
    UiUpdateCallbackImpl(KtvMvActivity activity, View anchor) {
        super(anchor);
        this.activity = activity;
    }

    @Override
    public void onUIJoinKaraokeComplete(JoinQueueResults result) {
        Log.e("onUIJoinKaraokeComplete","加入排麦 "+result);
        // Any other result shows nothing beyond the log line.
        if (result == JoinQueueResults.JOIN_SUCCESS){
            Toast.makeText(activity,"加入排麦成功",Toast.LENGTH_LONG).show();
        } else if (result == JoinQueueResults.JOIN_FAILURE){
            Toast.makeText(activity,"加入排麦失败",Toast.LENGTH_LONG).show();

        } else if (result == JoinQueueResults.JOIN_TIMEOUT){
            Toast.makeText(activity,"加入排麦超时",Toast.LENGTH_LONG).show();

        }
    }

    @Override
    public void onUIBroadcastMessage(String msg, RoomMsg msg_type, UserInfo userInfo) {
        activity.broadcastMessage(msg, msg_type, userInfo);
    }

    @Override
    public void onUIPlayQueueUpdateNotice() {

        // Acts only once the enqueue dialog has been built, because playListAdapter is assigned in
        // createEnqueueDialog.
        if (activity.playListAdapter != null) {
            if (activity.ktvRoomMember == null || activity.ktvRoomMember.getRoomQueueInfo() == null
                    || activity.ktvRoomMember.getRoomQueueInfo().size() <= 0) {
                activity.getEnqueueDialog().playListRecyclerView.setVisibility(View.GONE);
                activity.getEnqueueDialog().playListPromptView.setVisibility(View.VISIBLE);

                activity.getEnqueueDialog().enqueueButton.setEnabled(true);
                activity.getEnqueueDialog().enqueueButtonDescTv.setVisibility(View.GONE);

            } else {

                activity.playListAdapter.setPlayList(activity.ktvRoomMember.getRoomQueueInfo());
                activity.getEnqueueDialog().playListRecyclerView.setVisibility(View.VISIBLE);
                activity.getEnqueueDialog().playListPromptView.setVisibility(View.GONE);

                // If the local user is anywhere in the queue, enqueueing is blocked with the
                // one-song note and the method returns; for example [A, me] disables the button,
                // while [A, B] re-enables it.
                for (UserInfo userInfo : activity.ktvRoomMember.getRoomQueueInfo()) {
                    if (activity.userId.equals(userInfo.getUserId())) {
                        activity.getEnqueueDialog().enqueueButton.setEnabled(false);
                        activity.getEnqueueDialog().enqueueButtonDescTv.setVisibility(View.VISIBLE);
                        activity.getEnqueueDialog().enqueueButtonDescTv.setText(R.string.play_list_button_only_one_song_suffix);
                        return;
                    }
                }
                activity.getEnqueueDialog().enqueueButton.setEnabled(true);
                activity.getEnqueueDialog().enqueueButtonDescTv.setVisibility(View.GONE);

            }
        }
    }

    @Override
    public void onUIKtvRoomChange(KtvRoomState state) {

        if (state == KtvRoomState.START_KARAOKE){
            // The renderer canvas is cleared when karaoke starts, so no leftover MV frame stays on
            // screen.
            ZegoApiManager.getInstance().getVideoRenderer().clearCanvas(true);


        }
    }

    @Override
    public void onUIKtvError(KtvError error) {

        if (error == KtvError.LOGIN_ROOM_FAILURE) {
            // The one shared dialog is reset before every use, so text, visibility and listeners
            // from an earlier prompt do not carry over.
            RoomTipDialog tipDialog = activity.getTipDialog();
            tipDialog.reset();
            tipDialog.mTitleTv.setText("登陆房间失败");
            tipDialog.mDescTv.setText("是否尝试重新登陆?");

            tipDialog.mButtonOk.setVisibility(View.VISIBLE);
            tipDialog.mButtonOk.setText(R.string.yes);
            tipDialog.mButtonOk.setOnClickListener((v) -> {
                tipDialog.dismiss();
                // The retry runs only if the user picks yes; no closes the room screen.
                activity.ktvRoomMember.againLoginRoom();
            });
            tipDialog.mButton1.setVisibility(View.VISIBLE);
            tipDialog.mButton1.setText(R.string.no);
            tipDialog.mButton1.setOnClickListener((v) -> {
                tipDialog.dismiss();
                activity.finish();
            });
            tipDialog.show();


        } else if (error == KtvError.SYNC_STATE_FAILURE) {
            RoomTipDialog tipDialog = activity.getTipDialog();
            tipDialog.reset();
            tipDialog.mTitleTv.setText("房主可能已经离开房间");
            tipDialog.mDescTv.setText("是否尝试同步房主状态?");

            tipDialog.mButtonOk.setVisibility(View.VISIBLE);
            tipDialog.mButtonOk.setText(R.string.yes);
            tipDialog.mButtonOk.setOnClickListener((v) -> {
                tipDialog.dismiss();
                // The sync retry asks the member to resync karaoke state with the room master.
                activity.ktvRoomMember.syncKaraokeState();
            });
            tipDialog.mButton1.setVisibility(View.VISIBLE);
            tipDialog.mButton1.setText(R.string.no);
            tipDialog.mButton1.setOnClickListener((v) -> {
                tipDialog.dismiss();
                activity.finish();
            });
            tipDialog.show();


        } else if (error == KtvError.PUBLISHING_FAILURE) {
            Toast.makeText(activity, "推流失败, 请检查网络", Toast.LENGTH_LONG).show();

        } else if (error == KtvError.PLAY_CHORUS_STREAM_FAILURE) {
            Toast.makeText(activity, "拉取合唱流失败, 请听主唱单独演唱吧!", Toast.LENGTH_LONG).show();
        } else if (error == KtvError.PLAY_SINGER_STREAM_FAILURE) {
            RoomTipDialog tipDialog = activity.getTipDialog();
            tipDialog.reset();
            tipDialog.mTitleTv.setText("拉流失败, 是否重试");
            tipDialog.mDescTv.setText("是否尝试重新拉流?");

            tipDialog.mButtonOk.setVisibility(View.VISIBLE);
            tipDialog.mButtonOk.setText(R.string.yes);
            tipDialog.mButtonOk.setOnClickListener((v) -> {
                tipDialog.dismiss();
                // A failed singer stream is retried through syncKaraokeState, not through a
                // separate replay call.
                activity.ktvRoomMember.syncKaraokeState();
            });
            tipDialog.mButton1.setVisibility(View.VISIBLE);
            tipDialog.mButton1.setText(R.string.no);
            tipDialog.mButton1.setOnClickListener((v) -> {
                tipDialog.dismiss();
                activity.finish();
            });
            tipDialog.show();
        }

    }

    @Override
    public void onUISyncSucces() {

    }

    @Override
    public void onUIRoomManagerExit() {
        // Confirm ends the turn as interrupted and then closes; if the member is already gone, it
        // only dismisses and the activity stays open.
        RoomTipDialog tipDialog = activity.getTipDialog();
        tipDialog.reset();
        tipDialog.mTitleTv.setText(R.string.room_invalid_tip_title);
        tipDialog.mDescTv.setText(R.string.room_invalid_tip_desc);

        tipDialog.mButtonOk.setVisibility(View.VISIBLE);
        tipDialog.mButtonOk.setText(R.string.confirm);
        tipDialog.mButtonOk.setOnClickListener((v) -> {
            tipDialog.dismiss();
            if (activity.ktvRoomMember != null) {
                activity.ktvRoomMember.karaokeOver(true);
                activity.finish();
            }
        });
        tipDialog.show();
    }

    @Override
    public void onUIShowLiveVideoWidget(boolean isShow) {
        ZegoApiManager.ZGLog.d("onUIShowLiveVideoWidget isShow: %b", isShow);

    }

    @Override
    public void onUINotificationKaraoke() {
        ZegoApiManager.ZGLog.d("onUINotificationKaraoke");
        // Hides the placeholder and shows the prompt; an earlier timer is cancelled first, so only
        // one countdown runs and the old one never reaches onFinish.
        activity.binding.mvNoLive.setVisibility(View.GONE);
        activity.binding.timerLayout.setVisibility(View.VISIBLE);
        if (activity.mCountDownTimer != null) {
            activity.mCountDownTimer.cancel();
        }
        // 20999 ms with 1000 ms ticks: the first tick shows 20999/1000 = 20 seconds, then counts
        // down.
        activity.mCountDownTimer = new UiUpdateCountDownTimer(this, 20999, 1000).start();
    }

    @Override
    public void onUINotificationKaraokeTimeOut() {
        Toast.makeText(activity, "上麦超时..", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onUIShowLiveUi(boolean isShow, boolean isLeadSinger) {
        ZegoApiManager.ZGLog.d("onUIShowLiveUi show: %b, isShowChorus: %b", isShow, isLeadSinger);
        activity.liveUIIsShow(isShow);
    }

    @Override
    public void onUIPublishingTimeout() {
        Toast.makeText(activity, "推流超时.请检查网络", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onUILoading(boolean show, LoadingType type) {
        ZegoApiManager.ZGLog.d("onUILoading show: %b, LoadingType: %s", show, type.name());
        if (show) {
            if (type == LoadingType.READY_SING) {
                Toast.makeText(activity, "准备中..", Toast.LENGTH_SHORT).show();
            } else if (type == LoadingType.START_SINGING_LOAD) {
                Toast.makeText(activity, "唱歌资源加载中..", Toast.LENGTH_SHORT).show();
            } else if (type == LoadingType.READY_JOIN_CHORUS) {
                Toast.makeText(activity, "请求加入合唱中..", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onUIStartPlay() {
        ///播放开始
    }

    @Override
    public void onUIUpdateLyrics(String userName, int timestamp) {
    }


    @Override
    public void onUIKaraokeOver(UserInfo singer, boolean singInterrupt) {

        // The MV is stopped on the media player directly, and progress is cleared before the
        // toast; singer is dereferenced, so it must not be null.
        if (activity.player != null) {
            activity.player.mMediaPlayer.stop();
        }
        activity.clearProgress();


        if (singInterrupt) {
            Toast.makeText(activity, singer.getUserName() + " 中断本次唱歌", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity, singer.getUserName() + " 本次歌唱结束", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onUIKtvAudioStreamChange() {
        ZegoApiManager.ZGLog.d("onUIKtvAudioStreamChange");

        // Skipped once the member or player is gone, as happens after onDestroy.
        if (activity.ktvRoomMember == null || activity.player == null)
            return;

        // Index 0 shows room_tool_original and any other value room_tool_accompany; the same index
        // then picks the player's audio track.
        activity.originalTv.setText(
                activity.ktvRoomMember.getAudioStream() == 0 ? R.string.room_tool_original : R.string.room_tool_accompany);

        activity.player.setAudioStream(activity.ktvRoomMember.getAudioStream());
    }
}
