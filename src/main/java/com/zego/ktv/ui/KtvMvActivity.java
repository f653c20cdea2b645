/*
 * Hosts an MV karaoke room screen. initView sets up the layout and a background HandlerThread for
 * room-manager work. It then wires the shared SignalDispatcher, a KtvRoomManager (only when the
 * room role is 1) and a KtvRoomMember, and creates a media player whose frames go to the shared
 * video renderer. Room events come back through LiveEventCallbackImpl for stream and login actions
 * and through UiUpdateCallbackImpl for UI updates; both read and write this activity's
 * package-visible fields such as binding, player, mCountDownTimer and isSinging. onDestroy
 * detaches and releases all of these in a fixed order before calling super.
 */
package com.zego.ktv.ui;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;

import com.zego.ktv.KtvRoomManager;
import com.zego.ktv.KtvRoomMember;
import com.zego.ktv.PublishingType;
import com.zego.ktv.R;
import com.zego.ktv.RoomType;
import com.zego.ktv.SignalDispatcher;
import com.zego.ktv.SingType;
import com.zego.ktv.UserInfo;
import com.zego.ktv.adapter.PlayListAdapter;
import com.zego.ktv.adapter.SongListAdapter;
import com.zego.ktv.application.ZegoApiManager;
import com.zego.ktv.callback.KtvLiveEventCallback;
import com.zego.ktv.databinding.KtvMvActivityBinding;
import com.zego.ktv.demo.MediaPlayerDemo;
import com.zego.ktv.entity.RoomInfo;
import com.zego.ktv.module.ui.KtvModuleActivity;
import com.zego.ktv.timer.SignalSenderImpl;
import com.zego.ktv.view.EnqueueDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class KtvMvActivity extends KtvModuleActivity {

    KtvMvActivityBinding binding;

    /**
     * Non-null only while an on-mic offer is pending: UiUpdateCallbackImpl.onUINotificationKaraoke
     * sets it, and the timer's onFinish or the timer button clears it, so a non-null value means
     * nobody has answered yet.
     */
    CountDownTimer mCountDownTimer; // 上麦倒计时
    /**
     * Keeps LiveEventCallbackImpl.liveLoginRoom from starting a second login while one is running;
     * only a failed login resets it.
     */
    boolean isLogin = false;
    MediaPlayerDemo player;
    private Handler handlerKtvManager;
    private HandlerThread handlerThreadKtvManager;
    private String streamID;
    String userId;
    private String userName;
    /**
     * True from the moment the local user accepts the mic until karaokeOver; onPlayStart adjusts
     * the audio-stream controls only while it is true.
     */
    private boolean isSinging = false;

    /**
     * Song name to MV URL, filled in initData; its key set becomes the song list in the enqueue
     * dialog, and livePlayAccompany looks up the URL by the same name.
     */
    Map<String, String> songResources = new HashMap<>();
    /**
     * Song name to (width, height) used as the publish encode resolution; a song with no entry
     * keeps the current resolution.
     */
    Map<String, Pair<Integer, Integer>> mvResolutions = new HashMap<>();
    /**
     * Both are built during field initialisation, so they exist before initView hands them to the
     * dispatcher, manager and member.
     */
    SignalSenderImpl signalSender = new KtvSignalSender(this);
    KtvLiveEventCallback ktvRoomLiveDelegate = new LiveEventCallbackImpl(this);


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {

        // binding must be assigned before any later step touches binding views, including
        // setStatusBarHeight.
        binding = DataBindingUtil.setContentView(this, R.layout.ktv_mv_activity);

        // When the entity carries no room ID, mRoomID keeps whatever value it already had.
        mRoomInfo = (RoomInfo) getEntity("room");

        if (mRoomInfo.getRoomID() != null) {
            mRoomID = mRoomInfo.getRoomID();
        }

        binding.roomNameTv.setText(mRoomInfo.getRoomName());

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Dedicated looper for manager signals: threadRunKtvManager posts to it, and onDestroy
        // empties and quits it.
        handlerThreadKtvManager = new HandlerThread("ktvRoomManager");
        handlerThreadKtvManager.start();
        handlerKtvManager = new Handler(handlerThreadKtvManager.getLooper());

        initLyricView();

        //倒计时组件
        binding.timerButtonTv.setOnClickListener(v -> {
            // Pressing during the countdown accepts the mic; cancelling first means onFinish never
            // runs, so the offer is not also declined.
            if (null != mCountDownTimer) {
                mCountDownTimer.cancel();
                binding.timerLayout.setVisibility(View.GONE);

                if (ktvRoomMember != null) {
                    isSinging = true;
                    skipTv.setDisable(false);
                    soundEffectTv.setDisable(false);
                    ktvRoomMember.agreeKaraoke(true); //本地同意开始上麦表演
                }
                // Clearing the field marks the offer as answered, so a second press does nothing
                // and onDestroy sends no decline.
                mCountDownTimer = null;
            }
        });

        msgAdapter.setRecyclerView(binding.msgRecyclerView);
        // These IDs feed the dispatcher, manager and member below, so they are read before
        // initRoomMaster and initRoomMember.
        userId = ZegoApiManager.getInstance().getUserId();
        userName = ZegoApiManager.getInstance().getName();
        streamID = ZegoApiManager.getInstance().getStreamID();

        mZegoLiveRoom.setRoomConfig(true, true);

        signalDispatcher = SignalDispatcher.sharedInstance();
        signalDispatcher.setUserInfo(userId, userName);
        signalDispatcher.setSignalSender(signalSender);


        // The manager (room role 1 only) is set up before the member; both use the same
        // ktvRoomLiveDelegate.
        initRoomMaster();

        initRoomMember();

        binding.msgRecyclerView.setLayoutManager(
                new LinearLayoutManager(binding.getRoot().getContext(), LinearLayoutManager.VERTICAL, false));
        binding.msgRecyclerView.setAdapter(msgAdapter);
        binding.msgRecyclerView.setItemAnimator(new DefaultItemAnimator());

        //demo 传入的资源是是 互联网url
        player = new MediaPlayerDemo() {
            @Override
            public void onPlayEnd() { //播放完成
                // A natural end reports karaokeOver(false), unlike skip, which reports true.
                karaokeOver(false);
            }

            @Override
            public void onPlayStart() {
                if (isSinging) { //开始播放
                    // With exactly 2 audio tracks the MV can switch, so stream 1 is chosen and the
                    // toggle enabled; any other count forces stream 0 and keeps the toggle
                    // disabled with the only-original tip.
                    if (player.mMediaPlayer.getAudioStreamCount() == 2) {
                        ktvRoomMember.setAudioStream(1);
                        originalTv.setDisable(false);
                    } else {
                        ktvRoomMember.setAudioStream(0);
                        originalTv.setDisable(true);
                        originalTv.setDisableTip(getResources().getString(R.string.tool_original_disable_only_original_tip));
                    }
                }
            }
        };
        player.initPlayer();

        // Decoded frames go to the shared renderer, which draws into mainTextureView; onDestroy
        // undoes both links.
        player.setCallback(ZegoApiManager.getInstance().getVideoRenderer());
        ZegoApiManager.getInstance().getVideoRenderer().setRendererView(binding.mainTextureView);
    }

    @Override
    protected void initBottomToolsByActivity() {
        enqueueTv.setOnClickListener(v -> getEnqueueDialog().show());

        // Original, sound effect and skip start disabled; the timer button enables skip and sound
        // effect on acceptance, onPlayStart may enable original, and karaokeOver disables all
        // three again.
        originalTv.setDisable(true);
        originalTv.setDisableTip(getResources().getString(R.string.tool_original_disable_tip));
        originalTv.setOnClickListener(v -> toggleAudioType());

        soundEffectTv.setDisable(true);

        skipTv.setDisable(true);
        skipTv.setOnClickListener(v -> karaokeOver(true));

        endTv.setVisibility(View.GONE);
    }

    @Override
    protected EnqueueDialog createEnqueueDialog() {
        EnqueueDialog dialog = new EnqueueDialog(this);
        dialog.enqueueButton.setEnabled(true);
        dialog.enqueueButtonDescTv.setVisibility(View.GONE);

        // Whether the room role is 1 is passed to the adapter; tapping entry 0 ends the current
        // song as interrupted, and other positions do nothing here.
        playListAdapter = new PlayListAdapter((mRoomInfo.getRoomRole() == 1), userId, position -> {
            if (position == 0) { //点击即切歌
                karaokeOver(true);
            }
        });
        dialog.playListRecyclerView.setAdapter(playListAdapter);
        // 当前播放为空 显示占位提示
        if (ktvRoomMember == null || ktvRoomMember.getRoomQueueInfo() == null
                || ktvRoomMember.getRoomQueueInfo().size() <= 0) {
            dialog.playListRecyclerView.setVisibility(View.GONE);
            dialog.playListPromptView.setVisibility(View.VISIBLE);
        } else {
            playListAdapter.setPlayList(ktvRoomMember.getRoomQueueInfo());
            dialog.playListRecyclerView.setVisibility(View.VISIBLE);
            dialog.playListPromptView.setVisibility(View.GONE);
        }

        // The song list is a copy of songResources keys taken when the dialog is built; choosing a
        // song applies to join the queue as a single video singer and closes the dialog.
        songListAdapter = new SongListAdapter(new ArrayList<>(songResources.keySet()), (chosenSong -> {
            ktvRoomMember.applyJoinQueue(SingType.SINGLE, chosenSong, PublishingType.VIDEO, 1);
            dialog.dismiss();
        }));

        dialog.songListRecyclerView.setAdapter(songListAdapter);
        return dialog;
    }

    /**
     * 原唱/伴奏 切换
     */
    public void toggleAudioType() {

        if (ktvRoomMember != null) {
            // Flips the index between 0 and 1: (0+1)%2 = 1 and (1+1)%2 = 0; the button label and
            // player track are applied in UiUpdateCallbackImpl.onUIKtvAudioStreamChange, not here.
            ktvRoomMember.setAudioStream((ktvRoomMember.getAudioStream() + 1) % 2);
        }
    }


    @Override
    protected void initData() {
        // Each key here must match a key in mvResolutions, because livePlayAccompany uses one song
        // name for both lookups.
        songResources.put("大海", "https://media.example/demo/201808270915.mp4");
        songResources.put("我们不一样", "https://media.example/demo/1534475935691362_1534476010588616.mp4");

        mvResolutions.put("大海", new Pair<>(700, 480));
        mvResolutions.put("我们不一样", new Pair<>(640, 360));
    }

    @Override
    protected void setStatusBarHeight(int statusBarHeight) {
        binding.rootLayout.setPadding(0, statusBarHeight, 0, 0);
    }

    private void initLyricView() {

    }

    /**
     * Runs r on the manager HandlerThread; once onDestroy has quit the looper, further posts are
     * not run.
     */
    final void threadRunKtvManager(final Runnable r) {
        handlerKtvManager.post(r);
    }

    @Override
    protected void karaokeOver(boolean userInterrupt) {

        // All state and control resets happen on the UI thread, and the member is told about the
        // end only after they are done.
        runUiThread(() -> {
            isSinging = false;

            originalTv.setDisable(true);
            originalTv.setDisableTip(getResources().getString(R.string.tool_original_disable_tip));
            skipTv.setDisable(true);
            soundEffectTv.setDisable(true);
            resetAccompaniment();
            ktvRoomMember.karaokeOver(userInterrupt);
        });
    }


    private void initRoomMember() {

        // The anchor from mRoomInfo becomes the room master, and both delegates are attached
        // before initKtv so callbacks raised during setup have a receiver.
        ktvRoomMember = KtvRoomMember.create();
        ktvRoomMember.setLiveDelegate(this.ktvRoomLiveDelegate);

        UserInfo roomMaster = new UserInfo(mRoomInfo.getAnchorIdName(), mRoomInfo.getAnchorNickName(), "", "", 0, 0,
                0);
        ktvRoomMember.setRoomMaster(roomMaster);
        ktvRoomMember.setUiUpdateDelegate(new UiUpdateCallbackImpl(this, binding.rootLayout));
        ktvRoomMember.initKtv(userId, userName, streamID, mRoomInfo.getRoomName(), mRoomID, RoomType.MV);


    }

    final void liveUIIsShow(boolean isShow) {

        if (isShow) {
            binding.mvNoLive.setVisibility(View.GONE);
            // The placeholder hides at once, but the texture view appears only 500 ms later;
            // hiding the texture is immediate.
            binding.mainTextureView.postDelayed(() -> {
                binding.mainTextureView.setVisibility(View.VISIBLE);
            }, 500);
        } else {
            binding.mainTextureView.setVisibility(View.GONE);
            binding.mvNoLive.setVisibility(View.VISIBLE);

        }
    }

    private void initRoomMaster() {

        // Other roles leave ktvRoomManager null, and KtvSignalSender and onDestroy both check for
        // that.
        if (mRoomInfo.getRoomRole() == 1) {
            ktvRoomManager = KtvRoomManager.create();
            ktvRoomManager.setLiveDelegate(this.ktvRoomLiveDelegate);
            signalSender.setUserInfo(userName, userId);
            ktvRoomManager.initKtv(mRoomID, userId, userName);
        }
    }

    @Override
    protected void onDestroy() {

        // Pending manager work is dropped before the thread quits, so no queued signal runs during
        // teardown.
        if (null != handlerKtvManager) {
            handlerKtvManager.removeCallbacksAndMessages(null);
            handlerThreadKtvManager.quit();

        }

        // cancel() skips onFinish, which would have declined the pending offer, so the decline is
        // sent here instead.
        if (null != mCountDownTimer) {
            mCountDownTimer.cancel();
            if (ktvRoomMember != null) {
                ktvRoomMember.agreeKaraoke(false);
            }
        }
        // The player callback is removed before uninit, so no frame reaches the renderer that is
        // released next.
        if (player != null) {
            player.setCallback(null);
            player.unInitPlayer();
        }

        if (ZegoApiManager.getInstance().getVideoRenderer() != null) {
            ZegoApiManager.getInstance().getVideoRenderer().setRendererView(null);
            ZegoApiManager.getInstance().getVideoRenderer().uninit();
            ZegoApiManager.getInstance().getVideoRenderer().releaseThread();

        }


        signalDispatcher.setSignalSender(null);
        mZegoLiveRoom.logoutRoom();
        mZegoLiveRoom.stopPlayingStream(streamID);
        mZegoLiveRoom.setZegoIMCallback(null);



        // Delegates are cleared and the fields nulled, so null checks in KtvSignalSender and
        // UiUpdateCallbackImpl skip these objects afterwards.
        if (ktvRoomManager != null) {
            ktvRoomManager.setLiveDelegate(null);
            ktvRoomManager.destroyKtv();
            ktvRoomManager = null;
        }

        if (ktvRoomMember != null) {
            ktvRoomMember.setUiUpdateDelegate(null);
            ktvRoomMember.setLiveDelegate(null);
            ktvRoomMember.destroyKtv();
            ktvRoomMember = null;
        }
        mZegoLiveRoom.setZegoRoomCallback(null);
        mZegoLiveRoom.setZegoLivePublisherCallback(null);
        signalSender.release();
        ktvRoomLiveDelegate.release();
        ZegoApiManager.getInstance().closeExternalVideoCapture();

        super.onDestroy();

    }


}
