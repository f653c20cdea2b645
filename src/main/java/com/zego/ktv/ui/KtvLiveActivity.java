/*
 * Runs the live-mode KTV room screen: it binds the room layout, wires the shared signal dispatcher
 * to the live-room SDK, and, when the room role is 1, also creates a KtvRoomManager next to the
 * KtvRoomMember every client gets. The two modules ask for SDK work (login, publishing, playing,
 * preview, side info, accompaniment) through ktvRoomLiveDelegate, and report state back through
 * the KtvUiUpdateCallback built in initRoomMember, which drives countdown panels, toasts, tip
 * dialogs and the visibility of the main and second video areas. Manager signals are processed on
 * a dedicated HandlerThread, while member signals are handled on the thread that delivers them.
 * Media side info carries lyric progress plus an 8-byte timestamp trailer, which lets the lead
 * singer show the round-trip delay through a chorus member. onDestroy cancels timers, detaches
 * callbacks and destroys both modules before the superclass teardown.
 */
package com.zego.ktv.ui;

import android.content.res.AssetManager;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.zego.ktv.DeviceChannel;
import com.zego.ktv.DeviceType;
import com.zego.ktv.JoinChorusError;
import com.zego.ktv.JoinQueueResults;
import com.zego.ktv.KtvError;
import com.zego.ktv.KtvRoomManager;
import com.zego.ktv.KtvRoomMember;
import com.zego.ktv.KtvRoomState;
import com.zego.ktv.LoadingType;
import com.zego.ktv.MemberState;
import com.zego.ktv.PlayingStreamChannel;
import com.zego.ktv.PublishingType;
import com.zego.ktv.R;
import com.zego.ktv.RoomMsg;
import com.zego.ktv.RoomType;
import com.zego.ktv.SignalDispatcher;
import com.zego.ktv.SingType;
import com.zego.ktv.UserInfo;
import com.zego.ktv.adapter.PlayListAdapter;
import com.zego.ktv.adapter.SongListAdapter;
import com.zego.ktv.application.ZegoApiManager;
import com.zego.ktv.callback.KtvLiveEventCallback;
import com.zego.ktv.callback.KtvUiUpdateCallback;
import com.zego.ktv.databinding.KtvLiveActivityBinding;
import com.zego.ktv.demo.MediaPlayerDemo;
import com.zego.ktv.entity.RoomInfo;
import com.zego.ktv.module.ui.KtvModuleActivity;
import com.zego.ktv.timer.SignalSenderImpl;
import com.zego.ktv.utils.SystemUtil;
import com.zego.ktv.utils.ZegoCommon;
import com.zego.ktv.view.EnqueueDialog;
import com.zego.ktv.view.LyricView;
import com.zego.ktv.view.RoomTipDialog;
import com.zego.zegoavkit2.ZegoMixEnginePlayout;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.entity.ZegoUser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * KTV 直播模式
 */
public class KtvLiveActivity extends KtvModuleActivity {

    /**
     * Last stream id passed to liveStartPlayingStream, recorded for both lead-singer and chorus
     * channels.
     */
    String playStream1;
    /**
     * Stream id started by liveStartPlayingStream2; the side-info callback compares incoming
     * stream ids against it to pick out chorus echoes while this user is lead singer.
     */
    String playStream2;
    /**
     * Accompaniment player; its end callback finishes the song normally, and its start callback
     * reports success to the member module on the UI thread.
     */
    MediaPlayerDemo player;
    //是否已发起登录房间
    boolean isLogin = false; 

    /**
     * Posts work to handlerThreadKtvManager's looper so manager-side signals run one at a time off
     * the UI thread.
     */
    private Handler handlerKtvManager;
    /**
     * Background thread started in initView and quit in onDestroy after its pending messages are
     * removed.
     */
    private HandlerThread handlerThreadKtvManager;

    String userId;
    private String userName;
    private String streamID;
    /**
     * Timestamp read from the lead singer's side-info trailer while this user is in the chorus; it
     * is echoed back in this user's own side info so the lead can compute the delay.
     */
    long leaderSendTime;
    KtvLiveActivityBinding binding;
    LyricView lyricView;
    /**
     * Countdown for the invitation to start singing; non-null means the invitation is still
     * pending, and onDestroy then declines it.
     */
    CountDownTimer mCountDownTimer;
    /**
     * Countdown shared by the lead singer's wait-for-chorus panel and the audience's join-chorus
     * panel; starting either one cancels the previous timer.
     */
    CountDownTimer mCountDownTimerChorus;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        // The binding must exist before everything below, because the lyric view, the recycler
        // view and the UI callbacks all reach views through it.
        binding = DataBindingUtil.setContentView(this, R.layout.ktv_live_activity);
        mRoomInfo = (RoomInfo) getEntity("room");
        // mRoomID keeps whatever value it already had when the room entity carries no id.
        if (mRoomInfo.getRoomID() != null) {
            mRoomID = mRoomInfo.getRoomID();
        }
        binding.roomNameTv.setText(mRoomInfo.getRoomName());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        // The thread is started and its handler created before the modules are initialised,
        // because signals for the manager can be posted through threadRunKtvManager from then on.
        handlerThreadKtvManager = new HandlerThread("ktvRoomManager");
        handlerThreadKtvManager.start();
        handlerKtvManager = new Handler(handlerThreadKtvManager.getLooper());


        initLyricView();
        userId = ZegoApiManager.getInstance().getUserId();
        userName = ZegoApiManager.getInstance().getName();
        streamID = ZegoApiManager.getInstance().getStreamID();


        mZegoLiveRoom.setRoomConfig(true, true);
        //初始化指令回调管理器
        signalDispatcher = SignalDispatcher.sharedInstance();
        // The dispatcher gets identity and sender before either module is initialised, so any
        // signal sent during initKtv already has a transport.
        signalDispatcher.setUserInfo(userId, userName);
        signalDispatcher.setSignalSender(signalSender);

        // Manager first, then member: initRoomMember ends with member.initKtv, which can trigger
        // callbacks that look at both modules.
        initRoomMaster();
        initRoomMember();
        ZegoLiveRoom.setConfig("prefer_play_ultra_source=1");

        // Messages list is vertical and not reversed; msgAdapter also keeps a reference to the
        // recycler view.
        binding.msgRecyclerView.setLayoutManager(new LinearLayoutManager(binding.getRoot().getContext(), LinearLayoutManager.VERTICAL, false));
        binding.msgRecyclerView.setAdapter(msgAdapter);
        binding.msgRecyclerView.setItemAnimator(new DefaultItemAnimator());
        msgAdapter.setRecyclerView(binding.msgRecyclerView);

        player = new MediaPlayerDemo() {
            @Override
            public void onPlayEnd() {
                // Natural end of the track, so interruptSinging is false; the skip button passes
                // true instead.
                karaokeOver(false);
            }

            @Override
            public void onPlayStart() {
                // Start notifications may come from a non-UI thread, so the member is told about
                // it through runUiThread.
                runUiThread(() -> ktvRoomMember.playAccompanySuccess());
            }
        };
        player.initPlayer();
        // Mixing of the engine playout is switched off at start; liveMixEnginePlayout turns it on
        // or off later on request of the modules.
        ZegoMixEnginePlayout.mixEnginePlayout(false);
    }

    @Override
    protected void initBottomToolsByActivity() {
        // The dialog is reset each time it opens so earlier song and mode choices do not carry
        // over.
        enqueueTv.setOnClickListener(v -> {
            getEnqueueDialog().reset();
            getEnqueueDialog().show();
        });

        originalTv.setVisibility(View.GONE);
        endTv.setVisibility(View.GONE);

        // Sound effects and skip stay disabled until this user accepts the invitation to sing, and
        // are disabled again in onUIKaraokeOver.
        soundEffectTv.setDisable(true);
        skipTv.setDisable(true);

        skipTv.setOnClickListener(v -> {
            // Skipping ends the current song as an interruption rather than a normal finish.
            karaokeOver(true);
        });


    }

    /**
     * These titles must match, character for character, the names checked in liveInitLyricsInfo
     * and livePlayAccompany; any other title loads no lyrics and plays no accompaniment.
     */
    final String songArray[] = {
            "海阔天空(伴奏)-Beyond",
            "捉泥鳅(原唱)-无名",
            "世上只有妈妈好(原唱)-儿歌"};

    @Override
    protected EnqueueDialog createEnqueueDialog() {
        EnqueueDialog enqueueDialog = new EnqueueDialog(this);
        // Enqueue starts enabled; onUIPlayQueueUpdateNotice disables it while this user already
        // has an entry in the queue.
        enqueueDialog.enqueueButton.setEnabled(true);
        enqueueDialog.enqueueButtonDescTv.setVisibility(View.GONE);

        // The first argument tells the adapter whether this user has room role 1. A tap that
        // reports position 0, the head entry that is singing now, ends the current song as an
        // interruption.
        playListAdapter = new PlayListAdapter(mRoomInfo.getRoomRole() == 1, userId, position -> {
            if (position == 0) {
                karaokeOver(true);
            }
        });
        enqueueDialog.playListRecyclerView.setAdapter(playListAdapter);
        // The queue shown at creation is filled directly from the member; later changes arrive
        // through onUIPlayQueueUpdateNotice, which refreshes the same adapter.
        if (ktvRoomMember != null && ktvRoomMember.getRoomQueueInfo() != null && ktvRoomMember.getRoomQueueInfo().size() > 0) {
            playListAdapter.setPlayList(ktvRoomMember.getRoomQueueInfo());
            enqueueDialog.playListRecyclerView.setVisibility(View.VISIBLE);
            enqueueDialog.playListPromptView.setVisibility(View.GONE);
        } else {
            enqueueDialog.playListRecyclerView.setVisibility(View.GONE);
            enqueueDialog.playListPromptView.setVisibility(View.VISIBLE);
        }

        // Picking a song stores it on the dialog and moves to the mode page, where the mode button
        // later reads chooseSingSong.
        songListAdapter = new SongListAdapter(Arrays.asList(songArray), chosenSong -> {
            enqueueDialog.chooseSingSong = chosenSong;
            enqueueDialog.nextPage();
        });
        enqueueDialog.songListRecyclerView.setAdapter(songListAdapter);
        enqueueDialog.addModeChooseView(this);

        // One listener handles the two toggle pairs (audio/video, chorus/solo) and the confirm
        // button, told apart by view id.
        View.OnClickListener listener = v -> {
            switch (v.getId()) {
                case R.id.mode_choose_btn:
                    SingType chosenSingType;
                    // The chorus toggle decides sing type, and an unchecked chorus means solo; in
                    // the same way an unchecked video toggle means audio.
                    if (enqueueDialog.chorusItemView.isChecked()) {
                        chosenSingType = SingType.CHORUS;
                    } else {
                        chosenSingType = SingType.SINGLE;
                    }
                    PublishingType chosenPublishingType;
                    if (enqueueDialog.videoItemView.isChecked()) {
                        chosenPublishingType = PublishingType.VIDEO;
                    } else {
                        chosenPublishingType = PublishingType.AUDIO;
                    }
                    // The request carries the chosen song, sing type and publishing type; the join
                    // result comes back later through onUIJoinKaraokeComplete.
                    ktvRoomMember.applyJoinQueue(chosenSingType, enqueueDialog.chooseSingSong, chosenPublishingType, 1);
                    enqueueDialog.dismiss();
                    break;
                case R.id.publishing_type_audio:
                    // Clicking an already checked item does nothing, so each pair behaves like a
                    // radio group and never ends with both items unchecked once one was checked.
                    if (!enqueueDialog.audioItemView.isChecked()) {
                        enqueueDialog.audioItemView.setChecked(true);
                        enqueueDialog.videoItemView.setChecked(false);
                        enqueueDialog.setModeChooseBtnEnableIfNeed();
                    }
                    break;
                case R.id.publishing_type_video:
                    if (!enqueueDialog.videoItemView.isChecked()) {
                        enqueueDialog.videoItemView.setChecked(true);
                        enqueueDialog.audioItemView.setChecked(false);
                        enqueueDialog.setModeChooseBtnEnableIfNeed();
                    }
                    break;
                case R.id.singing_mode_chorus:
                    if (!enqueueDialog.chorusItemView.isChecked()) {
                        enqueueDialog.chorusItemView.setChecked(true);
                        enqueueDialog.soloItemView.setChecked(false);
                        enqueueDialog.setModeChooseBtnEnableIfNeed();
                    }
                    break;
                case R.id.singing_mode_solo:
                    if (!enqueueDialog.soloItemView.isChecked()) {
                        enqueueDialog.soloItemView.setChecked(true);
                        enqueueDialog.chorusItemView.setChecked(false);
                        enqueueDialog.setModeChooseBtnEnableIfNeed();
                    }
                    break;
                default:

                    break;
            }
        };


        enqueueDialog.videoItemView.setOnClickListener(listener);
        enqueueDialog.audioItemView.setOnClickListener(listener);
        enqueueDialog.chorusItemView.setOnClickListener(listener);
        enqueueDialog.soloItemView.setOnClickListener(listener);
        enqueueDialog.modeChooseBtn.setOnClickListener(listener);
        return enqueueDialog;

    }


    @Override
    protected void setStatusBarHeight(int height) {
        // Top padding equal to the status bar height keeps the content below it.
        binding.rootLayout.setPadding(0, height, 0, 0);
    }

    private void initLyricView() {
        lyricView = binding.lyrics;
        lyricView.setHighLightTextColor(Color.parseColor("#0dd4ff"));
        lyricView.setHighLightTextSizeSp(20);
        lyricView.setDefaultTextColor(Color.WHITE);
        lyricView.setDefaultTextSizeSp(17);
        lyricView.setShaderTextColor(Color.parseColor("#ffffff"), 127);
        lyricView.setShaderTextSizeSp(12);
        lyricView.setLineSpaceDp(12);
        // A one-space text clears the view between songs; liveInitLyricsInfo later shows a loading
        // text and the lyric file.
        lyricView.reset(" ");
    }

    final void threadRunKtvManager(Runnable runnable) {
        // Each runnable goes to the background looper in posting order; after onDestroy quits the
        // thread, new posts no longer run.
        handlerKtvManager.post(runnable);
    }

    @Override
    protected void karaokeOver(boolean interruptSinging) {
        // The member is always called on the UI thread, whether the request comes from the player
        // callback, the skip button or the playlist.
        runUiThread(() -> ktvRoomMember.karaokeOver(interruptSinging));
    }

    /**
     * 初始化 KTV 观众端模块
     */
    private void initRoomMember() {
        ktvRoomMember = KtvRoomMember.create();
        ktvRoomMember.setLiveDelegate(ktvRoomLiveDelegate);
        // The room master is built from the anchor id and nickname in the room entity; the
        // remaining fields are passed as empty strings and zeros.
        UserInfo roomMaster = new UserInfo(mRoomInfo.getAnchorIdName(), mRoomInfo.getAnchorNickName(), "", "", 0, 0, 0);
        ktvRoomMember.setRoomMaster(roomMaster);
        ktvRoomMember.setUiUpdateDelegate(new KtvUiUpdateCallback(binding.rootLayout) {

            @Override
            public void onUIJoinKaraokeComplete(JoinQueueResults joinQueueResult) {
                // The log line is written for every result; the toast below picks the text for
                // success, failure or timeout, and any other value shows nothing.
                Log.e("onUIJoinKaraokeComplete", "加入排麦成功");
                if (joinQueueResult == JoinQueueResults.JOIN_SUCCESS) {
                    Toast.makeText(KtvLiveActivity.this, "加入排麦成功", Toast.LENGTH_LONG).show();
                } else if (joinQueueResult == JoinQueueResults.JOIN_FAILURE) {
                    Toast.makeText(KtvLiveActivity.this, "加入排麦失败", Toast.LENGTH_LONG).show();
                } else if (joinQueueResult == JoinQueueResults.JOIN_TIMEOUT) {
                    Toast.makeText(KtvLiveActivity.this, "加入排麦超时", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onUIKtvError(KtvError error) {
                // Login failure, sync failure and singer-stream failure open a yes/no dialog where
                // "no" closes the screen; publishing and chorus-stream failures only show a toast.
                if (error == KtvError.LOGIN_ROOM_FAILURE) {
                    RoomTipDialog tipDialog = getTipDialog();
                    tipDialog.reset();
                    tipDialog.mTitleTv.setText("登陆房间失败");
                    tipDialog.mDescTv.setText("是否尝试重新登陆?");
                    tipDialog.mButtonOk.setVisibility(View.VISIBLE);
                    tipDialog.mButtonOk.setText(R.string.yes);
                    tipDialog.mButtonOk.setOnClickListener(v -> {
                        tipDialog.dismiss();
                        // Retrying goes back through the member, which calls liveLoginRoom again;
                        // that call reaches the SDK only because a failed login has cleared
                        // isLogin.
                        ktvRoomMember.againLoginRoom();
                    });
                    tipDialog.mButton1.setVisibility(View.VISIBLE);
                    tipDialog.mButton1.setText(R.string.no);
                    tipDialog.mButton1.setOnClickListener(v -> {
                        tipDialog.dismiss();
                        finish();
                    });
                    tipDialog.show();
                } else if (error == KtvError.SYNC_STATE_FAILURE) {
                    RoomTipDialog tipDialog = getTipDialog();
                    tipDialog.reset();
                    tipDialog.mTitleTv.setText("房主可能已经离开房间");
                    tipDialog.mDescTv.setText("是否尝试同步房主状态?");
                    tipDialog.mButtonOk.setVisibility(View.VISIBLE);
                    tipDialog.mButtonOk.setText(R.string.yes);
                    tipDialog.mButtonOk.setOnClickListener(v -> {
                        tipDialog.dismiss();
                        // A lost room owner and a failed singer stream are both retried by syncing
                        // karaoke state again from the member.
                        ktvRoomMember.syncKaraokeState();
                    });
                    tipDialog.mButton1.setVisibility(View.VISIBLE);
                    tipDialog.mButton1.setText(R.string.no);
                    tipDialog.mButton1.setOnClickListener(v -> {
                        tipDialog.dismiss();
                        finish();
                    });
                    tipDialog.show();
                } else if (error == KtvError.PUBLISHING_FAILURE) {
                    Toast.makeText(KtvLiveActivity.this, "推流失败, 请检查网络", Toast.LENGTH_LONG).show();
                } else if (error == KtvError.PLAY_CHORUS_STREAM_FAILURE) {
                    Toast.makeText(KtvLiveActivity.this, "拉取合唱流失败, 请听主唱单独演唱吧!", Toast.LENGTH_LONG).show();
                } else if (error == KtvError.PLAY_SINGER_STREAM_FAILURE) {
                    RoomTipDialog tipDialog = getTipDialog();
                    tipDialog.reset();
                    tipDialog.mTitleTv.setText("拉流失败, 是否重试");
                    tipDialog.mDescTv.setText("是否尝试重新拉流?");
                    tipDialog.mButtonOk.setVisibility(View.VISIBLE);
                    tipDialog.mButtonOk.setText(R.string.yes);
                    tipDialog.mButtonOk.setOnClickListener(v -> {
                        tipDialog.dismiss();
                        ktvRoomMember.syncKaraokeState();
                    });
                    tipDialog.mButton1.setVisibility(View.VISIBLE);
                    tipDialog.mButton1.setText(R.string.no);
                    tipDialog.mButton1.setOnClickListener(v -> {
                        tipDialog.dismiss();
                        finish();
                    });
                    tipDialog.show();
                }
            }

            @Override
            public void onUIDeviceState(DeviceType deviceType, boolean enable, DeviceChannel channel) {


            }

            @Override
            public void onUIBroadcastMessage(String msg, RoomMsg roomMsg, UserInfo userInfo) {
                // Chat and system messages from the module go through the shared broadcastMessage
                // handling.
                broadcastMessage(msg, roomMsg, userInfo);
            }


            @Override
            public void onUISyncSucces() {

            }

            @Override
            public void onUIRoomManagerExit() {
                RoomTipDialog tipDialog = getTipDialog();
                tipDialog.reset();
                tipDialog.mTitleTv.setText(R.string.room_invalid_tip_title);
                tipDialog.mDescTv.setText(R.string.room_invalid_tip_desc);
                tipDialog.mButtonOk.setVisibility(View.VISIBLE);
                tipDialog.mButtonOk.setText(R.string.confirm);
                tipDialog.mButtonOk.setOnClickListener(v -> {
                    tipDialog.dismiss();
                    // The member is ended as an interruption and the screen closed only when the
                    // member still exists; otherwise the dialog just dismisses.
                    if (ktvRoomMember != null) {
                        ktvRoomMember.karaokeOver(true);
                        finish();
                    }

                });
                tipDialog.show();
            }


            @Override
            public void onUINotificationKaraoke() {

                // Invitation to sing: the no-live placeholder is hidden and the countdown panel
                // shown, with an accept button.
                binding.chorusNoLive.setVisibility(View.GONE);
                binding.timerLayout.setVisibility(View.VISIBLE);
                binding.timerTitle.setText(R.string.timer_tip_title);

                UserInfo userInfo = getCurrentUserInfo();
                // A queue head whose solo value is 0 gets the leader text on the button; a missing
                // head or any other value gets the plain start text.
                if (userInfo != null && userInfo.getSolo() == 0) {
                    binding.timerButtonTv.setText(R.string.timer_start_singing_for_leader);
                } else {
                    binding.timerButtonTv.setText(R.string.timer_start_singing);
                }
                binding.timerButtonTv.setOnClickListener(v -> {
                    // A null timer means the countdown has already finished or been accepted, so
                    // late taps do nothing.
                    if (mCountDownTimer != null) {
                        mCountDownTimer.cancel();
                        binding.timerLayout.setVisibility(View.GONE);
                        if (ktvRoomMember != null) {
                            // Accepting enables skip and sound effects, which stay on until
                            // onUIKaraokeOver.
                            ktvRoomMember.agreeKaraoke(true);
                            skipTv.setDisable(false);
                            soundEffectTv.setDisable(false);
                        }
                        mCountDownTimer = null;
                    }
                });

                // A repeated invitation replaces the previous countdown instead of running two
                // timers.
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }

                // 20999 ms with 1000 ms ticks shows 20 on the first tick and counts down to 1
                // (20999/1000 = 20, ..., 1999/1000 = 1); the remaining 999 ms pass without a tick
                // before onFinish.
                mCountDownTimer = new CountDownTimer(20999, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        binding.timerDesc.setText(getResources().getString(R.string.timer_tip_desc, millisUntilFinished / 1000 + ""));
                    }

                    @Override
                    public void onFinish() {
                        // If nobody taps in time the invitation is declined and the no-live
                        // placeholder comes back.
                        binding.chorusNoLive.setVisibility(View.VISIBLE);
                        binding.timerLayout.setVisibility(View.GONE);
                        if (ktvRoomMember != null) {
                            ktvRoomMember.agreeKaraoke(false);
                        }
                        mCountDownTimer = null;
                    }
                }.start();

            }

            @Override
            public void onUIPlayQueueUpdateNotice() {
                // Nothing is refreshed until the enqueue dialog has been created, since the
                // adapter does not exist before that.
                if (playListAdapter != null) {
                    if (ktvRoomMember != null && ktvRoomMember.getRoomQueueInfo() != null && ktvRoomMember.getRoomQueueInfo().size() > 0) {
                        playListAdapter.setPlayList(ktvRoomMember.getRoomQueueInfo());
                        getEnqueueDialog().playListRecyclerView.setVisibility(View.VISIBLE);
                        getEnqueueDialog().playListPromptView.setVisibility(View.GONE);

                        // If this user already has any queue entry, enqueueing is disabled with an
                        // explanation and the method returns; for example a queue [A, me] disables
                        // the button even though the head is A.
                        for (UserInfo userInfo : ktvRoomMember.getRoomQueueInfo()) {
                            if (userId.equals(userInfo.getUserId())) {
                                getEnqueueDialog().enqueueButton.setEnabled(false);
                                getEnqueueDialog().enqueueButtonDescTv.setVisibility(View.VISIBLE);
                                getEnqueueDialog().enqueueButtonDescTv.setText(R.string.play_list_button_only_one_song_suffix);
                                return;
                            }
                        }
                        // No entry for this user was found, so enqueueing is allowed again.
                        getEnqueueDialog().enqueueButton.setEnabled(true);
                        getEnqueueDialog().enqueueButtonDescTv.setVisibility(View.GONE);

                    } else {
                        getEnqueueDialog().playListRecyclerView.setVisibility(View.GONE);
                        getEnqueueDialog().playListPromptView.setVisibility(View.VISIBLE);
                        getEnqueueDialog().enqueueButton.setEnabled(true);
                        getEnqueueDialog().enqueueButtonDescTv.setVisibility(View.GONE);
                    }

                }
            }

            @Override
            public void onUINotificationKaraokeTimeOut() {
                Toast.makeText(KtvLiveActivity.this, "通知上麦超时.", Toast.LENGTH_LONG).show();
            }


            @Override
            public void onUIShowLiveVideoWidget(boolean show) {
                ZegoApiManager.ZGLog.d("onUIShowLiveVideoWidget isShow: %b", show);

            }

            @Override
            public void onUIShowLiveUi(boolean show, boolean isShowChorusTextureview) {
                ZegoApiManager.ZGLog.d("onUIShowLiveUi show: %b, isShowChorus: %b", show, isShowChorusTextureview);
            }

            @Override
            public void onUIKtvRoomChange(KtvRoomState state) {
                ZegoApiManager.ZGLog.d("KtvRoomState state: %s", state);
                // The room state alone decides which main and second areas are visible.
                liveUIIsShow(state);
            }

            @Override
            public void onUIPublishingTimeout() {
                Toast.makeText(KtvLiveActivity.this, "推流超时.请检查网络", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onUIWaitChorusCountdown(int time, String songName, boolean isShow) {
                ZegoApiManager.ZGLog.d("onUIWaitChorusCountdown time: %d, song_name: %s, enableCountdown: %b", time, songName, isShow);
                // Shown to the lead singer while waiting for chorus members; the button or the end
                // of the countdown both start singing.
                if (isShow) {
                    if (mCountDownTimerChorus != null) {
                        mCountDownTimerChorus.cancel();
                    }
                    binding.timerLayout.setVisibility(View.VISIBLE);
                    binding.timerTitle.setText(songName);
                    binding.timerButtonTv.setText(R.string.timer_main_wait_for_chorus_btn_text);
                    binding.timerButtonTv.setOnClickListener(v -> {
                        // Starting early from the button cancels the countdown, so onFinish does
                        // not call startSinging a second time.
                        ktvRoomMember.startSinging();
                        binding.timerLayout.setVisibility(View.GONE);
                        mCountDownTimerChorus.cancel();
                        mCountDownTimerChorus = null;


                    });
                    DecimalFormat decimalFormat = new DecimalFormat("00");
                    // The extra 999 ms makes the first tick show the whole number of seconds: time
                    // = 10000 gives 10999 ms, shown as "10", then "09" and so on down to "01"
                    // through the two-digit DecimalFormat.
                    mCountDownTimerChorus = new CountDownTimer(time + 999, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            binding.timerDesc.setText(getResources().getString(R.string.timer_main_wait_for_chorus_desc, decimalFormat.format(millisUntilFinished / 1000)));
                        }

                        @Override
                        public void onFinish() {
                            // Reaching zero starts singing with whoever has joined by then.
                            ktvRoomMember.startSinging();
                            binding.timerLayout.setVisibility(View.GONE);
                            mCountDownTimerChorus = null;

                        }
                    }.start();

                } else {
                    if (mCountDownTimerChorus != null) {
                        mCountDownTimerChorus.cancel();
                        mCountDownTimerChorus = null;
                    }
                    binding.timerLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onUILoading(boolean isShow, LoadingType type) {
                ZegoApiManager.ZGLog.d("onUILoading show: %b, LoadingType: %s", isShow, type.name());
                // Hiding a loading state does nothing here; only the three listed types show a
                // toast when shown.
                if (isShow) {
                    if (type == LoadingType.READY_SING) {
                        Toast.makeText(KtvLiveActivity.this, "准备中", Toast.LENGTH_LONG).show();
                    } else if (type == LoadingType.START_SINGING_LOAD) {
                        Toast.makeText(KtvLiveActivity.this, "唱歌资源加载中", Toast.LENGTH_LONG).show();
                    } else if (type == LoadingType.READY_JOIN_CHORUS) {
                        Toast.makeText(KtvLiveActivity.this, "请求加入合唱中..", Toast.LENGTH_LONG).show();
                    }
                }
            }


            @Override
            public void onUIStartPlay() {

            }

            @Override
            public void onUIUpdateLyrics(String content, int timestamp) {
                // Only the timestamp moves the lyric view; the content string is not used here.
                lyricView.setCurrentTimeMillis(timestamp);
            }

            // Shown to other users while someone sings; the button asks to join the chorus, and
            // unlike the wait countdown, letting it run out only hides the panel.
            @Override
            public void onUIJoinChorusUi(int time, UserInfo userInfo, boolean isShow) {
                String userName = userInfo.getUserName();
                String song_name = userInfo.getSongName();

                if (isShow) {
                    if (mCountDownTimerChorus != null) {
                        mCountDownTimerChorus.cancel();
                    }
                    boolean isVideo = false;

                    UserInfo curr = getCurrentUserInfo();
                    if (curr != null) {
                        // The button text follows the head's publishing type, so video songs and
                        // audio songs get different join labels.
                        isVideo = (curr.getPublishingType() == PublishingType.VIDEO.ordinal());
                    }
                    binding.timerLayout.setVisibility(View.VISIBLE);
                    binding.timerTitle.setText(song_name);
                    binding.timerButtonTv.setText(isVideo ? R.string.timer_second_wait_for_chorus_btn_text_video : R.string.timer_second_wait_for_chorus_btn_text_audio);
                    binding.timerButtonTv.setOnClickListener(v -> {
                        // The join result arrives later through onUIJoinChorusResults.
                        ktvRoomMember.applyJoinChorus();
                        binding.timerLayout.setVisibility(View.GONE);
                        mCountDownTimerChorus.cancel();
                        mCountDownTimerChorus = null;

                    });
                    DecimalFormat decimalFormat = new DecimalFormat("00");
                    mCountDownTimerChorus = new CountDownTimer(time + 999, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // For example a sender named A with 7499 ms left shows A together with
                            // "07".
                            binding.timerDesc.setText(getResources().getString(R.string.timer_second_wait_for_chorus_desc, userName, decimalFormat.format(millisUntilFinished / 1000) + ""));
                        }

                        @Override
                        public void onFinish() {
                            binding.timerLayout.setVisibility(View.GONE);
                            mCountDownTimerChorus = null;

                        }
                    }.start();
                } else {
                    if (mCountDownTimerChorus != null) {
                        mCountDownTimerChorus.cancel();
                        mCountDownTimerChorus = null;
                    }
                    binding.timerLayout.setVisibility(View.GONE);
                }
            }


            @Override
            public void onUIKaraokeOver(UserInfo currentSinger, boolean forceClean) {
                // Controls and lyrics go back to their idle state before the toast; forceClean
                // picks the interrupted text over the finished one.
                skipTv.setDisable(true);
                soundEffectTv.setDisable(true);
                binding.lyrics.reset(" ");
                clearProgress();
                if (forceClean) {
                    Toast.makeText(KtvLiveActivity.this, currentSinger.getUserName() + " 中断本次唱歌", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(KtvLiveActivity.this, currentSinger.getUserName() + " 本次歌唱结束", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onUIJoinChorusResults(JoinChorusError chorusError) {
                // Each chorus result maps to its own short toast; only success also stops the join
                // countdown.
                if (chorusError == JoinChorusError.CHORUS_EXCEEDS_MAX) {
                    Toast.makeText(KtvLiveActivity.this, getString(R.string.toast_exceeds_max), Toast.LENGTH_SHORT).show();
                } else if (chorusError == JoinChorusError.CURRENT_BAN_JOIN_CHORUS) {    //当前禁止加入合唱
                    Toast.makeText(KtvLiveActivity.this, getString(R.string.toast_ban_join_chorus), Toast.LENGTH_SHORT).show();
                } else if (chorusError == JoinChorusError.BAN_REPEAT_JOIN_CHORUS) {  //不能重复加入合唱
                    Toast.makeText(KtvLiveActivity.this, getString(R.string.toast_ban_repeat_join_chorus), Toast.LENGTH_SHORT).show();
                } else if (chorusError == JoinChorusError.JOIN_SUCCESS) { //成功加入合唱
                    Toast.makeText(KtvLiveActivity.this, getString(R.string.toast_join_chorus_success), Toast.LENGTH_SHORT).show();
                    if (mCountDownTimerChorus != null) {
                        mCountDownTimerChorus.cancel();
                    }
                }
            }

        });


        // initKtv is called last, after both delegates are set, so callbacks it triggers find them
        // in place.
        ktvRoomMember.initKtv(userId, userName, streamID, mRoomInfo.getRoomName(), mRoomID, RoomType.LIVE);

    }


    /**
     * 获取当前排麦用户信息
     */
    final UserInfo getCurrentUserInfo() {
        // The head of the room queue is taken as the current singer; an empty or missing queue
        // yields null, which callers treat as audio.
        if (ktvRoomMember != null && ktvRoomMember.getRoomQueueInfo() != null && !ktvRoomMember.getRoomQueueInfo().isEmpty()) {
            return ktvRoomMember.getRoomQueueInfo().get(0);
        } else {
            return null;
        }
    }

    /**
     * 根据当前房间的不同状态, 展示不同的 UI
     */
    final void liveUIIsShow(KtvRoomState state) {
        UserInfo currentUserInfo = getCurrentUserInfo();
        // STATELESS hides both singer areas and shows the no-live placeholder. The two chorus
        // states keep the main area as it is and only change the second area, and START_KARAOKE
        // forces the main area to be refreshed.
        switch (state) {
            case STATELESS:
                binding.videoTtvLayout.setVisibility(View.GONE);
                binding.chorusNoLive.setVisibility(View.VISIBLE);
                binding.mainLayout.setVisibility(View.INVISIBLE);
                binding.secondLayout.setVisibility(View.INVISIBLE);
                break;
            case WAIT_JOIN_CHORUS:
                showMainTextureView(currentUserInfo, false);
                break;
            case CHORUS_JOIN:
                showMainTextureView(currentUserInfo, false);
                binding.secondLayout.setVisibility(View.VISIBLE);
                binding.secondSoloTv.setVisibility(View.GONE);
                // Only the lead singer sees the chorus delay label, which the side-info callback
                // fills in.
                if (ktvRoomMember.getMemberState().equals(MemberState.LEAD_SINGER)) {
                    binding.secondTimeDelayTv.setVisibility(View.VISIBLE);
                } else {
                    binding.secondTimeDelayTv.setVisibility(View.GONE);
                }
                // The chorus area follows the queue head's publishing type, showing either the
                // second video view or the audio image.
                if (currentUserInfo != null && currentUserInfo.getPublishingType() == PublishingType.VIDEO.ordinal()) {
                    binding.secondTextureView.setVisibility(View.VISIBLE);
                    binding.secondAudioApplyIv.setVisibility(View.GONE);
                } else {
                    binding.secondAudioApplyIv.setVisibility(View.VISIBLE);
                    binding.secondTextureView.setVisibility(View.GONE);
                }

                break;
            case CHORUS_EXIT:
                showMainTextureView(currentUserInfo, false);
                binding.secondLayout.setVisibility(View.VISIBLE);
                // After the chorus leaves, the second area shows only the solo label.
                binding.secondSoloTv.setVisibility(View.VISIBLE);
                binding.secondTextureView.setVisibility(View.GONE);
                binding.secondAudioApplyIv.setVisibility(View.GONE);
                binding.secondTimeDelayTv.setVisibility(View.GONE);
                break;
            case START_KARAOKE:
                // The queue may still be empty when this state arrives. The same state is
                // re-applied every 500 ms until a head entry exists, while the room is still in
                // it. This pass still runs meanwhile and shows the audio placeholder.
                if (currentUserInfo == null) {
                    binding.mainLayout.postDelayed(() -> {
                        if (ktvRoomMember != null && ktvRoomMember.getKtvRoomState() == KtvRoomState.START_KARAOKE) {
                            liveUIIsShow(KtvRoomState.START_KARAOKE);
                        }
                    }, 500);
                }

                showMainTextureView(currentUserInfo, true);

                // With zero chorus members the second area starts as the solo label rather than
                // staying hidden.
                if (ktvRoomMember != null && ktvRoomMember.getKtvChorusSize() == 0) {
                    binding.secondLayout.setVisibility(View.VISIBLE);
                    binding.secondSoloTv.setVisibility(View.VISIBLE);
                    binding.secondTextureView.setVisibility(View.GONE);
                    binding.secondAudioApplyIv.setVisibility(View.GONE);
                    binding.secondTimeDelayTv.setVisibility(View.GONE);
                }
                break;

        }
    }


    /**
     * Without force, the main area is only set up when it is not already visible, so repeated
     * chorus state changes do not redo the video/audio choice while a song is on.
     */
    private void showMainTextureView(UserInfo currentUserInfo, boolean force) {
        if (force || binding.mainLayout.getVisibility() != View.VISIBLE) {
            binding.videoTtvLayout.setVisibility(View.VISIBLE);
            binding.chorusNoLive.setVisibility(View.GONE);
            binding.mainLayout.setVisibility(View.VISIBLE);
            // A VIDEO publishing type shows the video view. Any other value, or no queue head,
            // shows the audio placeholder.
            if (currentUserInfo != null && currentUserInfo.getPublishingType() == PublishingType.VIDEO.ordinal()) {
                binding.mainTextureView.setVisibility(View.VISIBLE);
                binding.mainAudioApplyIv.setVisibility(View.GONE);
            } else {
                binding.mainAudioApplyIv.setVisibility(View.VISIBLE);
                binding.mainTextureView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 当前身份角色是主播，则初始化房间管理 Module
     */
    private void initRoomMaster() {
        // Only room role 1 creates the manager; for other roles ktvRoomManager stays null, and
        // manager signals are dropped by the null check in receive_signal_manager.
        if (mRoomInfo.getRoomRole() == 1) {
            ktvRoomManager = KtvRoomManager.create();
            ktvRoomManager.setLiveDelegate(ktvRoomLiveDelegate);
            // This call takes the name before the id, while signalDispatcher.setUserInfo takes the
            // id first.
            signalSender.setUserInfo(userName, userId);
            ktvRoomManager.initKtv(mRoomID, userId, userName);
        }
    }

    SignalSenderImpl signalSender = new SignalSenderImpl() {

        @Override
        public int sendSignalImpl(String json_string, ArrayList<UserInfo> userInfos) {
            // Queue entries are turned into SDK users, and the JSON is sent as a custom room
            // command to just those users.
            ZegoUser[] zegoUsers = ZegoCommon.getInstance().getListZegoUser(userInfos);
            mZegoLiveRoom.sendCustomCommand(zegoUsers, json_string, (errorCode, roomID) -> {

            });
            // 0 is returned as soon as the command is handed to the SDK; the send result is not
            // looked at.
            return 0;
        }

        @Override
        public void receive_signal_manager(String json_string) {
            // Manager signals are processed on the manager thread, so its state changes run in
            // order with each other and off the UI thread.
            threadRunKtvManager(() -> {
                if (ktvRoomManager != null) {
                    ktvRoomManager.receive(json_string);
                }
            });
        }

        @Override
        public void receive_signal_member(String json_string) {
            // Member signals are passed on at once, on whichever thread delivers them.
            if (ktvRoomMember != null) {
                ktvRoomMember.receive(json_string);
            }
        }
    };

    /**
     * KtvRoom 回调统一在 ktvRoomLiveDelegate 执行
     */
    KtvLiveEventCallback ktvRoomLiveDelegate = new KtvLiveEventCallback() {

        @Override
        public int liveStartPlayingStream(String stream_id, PlayingStreamChannel playStreamType) {
            TextureView playView;
            // The lead-singer channel plays into the main view and every other channel into the
            // second view.
            if (playStreamType == PlayingStreamChannel.LEAD_SINGER_CHANNEL) {
                playView = binding.mainTextureView;
            } else {
                playView = binding.secondTextureView;
            }
            // The view is set by the start call and again by updatePlayView; the boolean result is
            // only logged, and the method always returns 0.
            boolean results = mZegoLiveRoom.startPlayingStream(stream_id, playView);
            mZegoLiveRoom.setViewMode(1, stream_id);
            mZegoLiveRoom.updatePlayView(stream_id, playView);
            ZegoApiManager.ZGLog.d("startPlayingStream streamId: %s, results :%b， channel: %s", stream_id, results, playStreamType.name());
            playStream1 = stream_id;
            return 0;
        }

        @Override
        public void liveStartPlayingStream2(String stream_id) {
            // Played without a view, so only its audio and side info are used; its id is kept for
            // the delay check in the side-info callback.
            boolean results = mZegoLiveRoom.startPlayingStream(stream_id, null);
            ZegoApiManager.ZGLog.d("liveStartPlayingStream2 streamId: %s, results :%b", stream_id, results);
            playStream2 = stream_id;
        }

        @Override
        public void liveOnEnableMic(boolean is_enable) {
            mZegoLiveRoom.enableMic(is_enable);
        }

        @Override
        public void liveOnEnableCamera(boolean is_enable) {
            mZegoLiveRoom.enableCamera(is_enable);
        }

        @Override
        public void liveInitLyricsInfo(String song_name) {
            try {
                // The loading text stays up when the song name matches none of the bundled lrc
                // assets.
                binding.lyrics.reset("加载歌词中...");
                AssetManager am = getAssets();
                InputStream lrc = null;
                //设置歌词路径
                if ("海阔天空(伴奏)-Beyond".equals(song_name)) {
                    lrc = am.open("haikuotiankong.lrc");
                } else if ("捉泥鳅(原唱)-无名".equals(song_name)) {
                    lrc = am.open("zhuoniqiu.lrc");
                } else if ("世上只有妈妈好(原唱)-儿歌".equals(song_name)) {
                    lrc = am.open("shishangzhiyoumamahao.lrc");
                }
                if (lrc != null) {
                    // Lyric assets are read as UTF-8; a failed open is only printed, and the view
                    // keeps showing the loading text.
                    lyricView.setLyricFile(lrc, "UTF-8");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void liveOnSetMediaSideFlags(boolean start, boolean onlyAudioPublish) {
            ZegoApiManager.ZGLog.d("liveOnSetMediaSideFlags start: %b, onlyAudioPublish : %b", start, onlyAudioPublish);
            MemberState memberState = ktvRoomMember.getMemberState();
            // The lead singer sets flags on the default channel. A chorus member sets flags on
            // channel 0 and forces audio-only on channel 1, matching the second publish that
            // disables the camera on channel 1.
            switch (memberState) {
                case LEAD_SINGER:

                    mZegoLiveRoom.setMediaSideFlags(start, onlyAudioPublish);
                    break;
                case CHORUS:
                    mZegoLiveRoom.setMediaSideFlags(start, onlyAudioPublish, 0);
                    mZegoLiveRoom.setMediaSideFlags(start, true, 1);
                    break;
            }


        }

        @Override
        public int liveStopPlayingStream(String stream_id) {
            ZegoApiManager.ZGLog.d("stopPlayingStream streamId: %s", stream_id);
            mZegoLiveRoom.stopPlayingStream(stream_id);
            return 0;
        }

        @Override
        public void liveStartPublishingStream2(String stream_id, String channelTitle, int flag, PublishingType publishingType) {
            // The second stream is published on channel index 1 with its camera turned off, so it
            // carries audio only.
            boolean results = mZegoLiveRoom.startPublishing2(stream_id, channelTitle, flag, 1);
            mZegoLiveRoom.enableCamera(false, 1);
            ZegoApiManager.ZGLog.d("startPublishingStream2 streamId: %s, roomName: %s, publishingType: %s, results:%b", stream_id, channelTitle, publishingType.name(), results);
        }

        @Override
        public int liveStartPublishingStream(String stream_id, String channelTitle, int flag, PublishingType publishingType) {
            // The camera is set before publishing starts, so an audio-only song never publishes
            // video frames.
            if (publishingType == PublishingType.AUDIO) {
                mZegoLiveRoom.enableCamera(false);
            } else {
                mZegoLiveRoom.enableCamera(true);
            }
            boolean results = mZegoLiveRoom.startPublishing(stream_id, channelTitle, flag);
            mZegoLiveRoom.setViewMode(1, stream_id);
            ZegoApiManager.ZGLog.d("startPublishingStream streamId: %s, roomName: %s, publishingType: %s, results:%b", stream_id, channelTitle, publishingType.name(), results);
            // This method returns 1 on success and 0 on failure.
            return results ? 1 : 0;
        }

        @Override
        public int liveStopPublishingStream(int channelIndex) {
            ZegoApiManager.ZGLog.d("stopPublishingStream streamId: %d, ", channelIndex);
            // The channel index is passed straight through; the method always returns 0.
            mZegoLiveRoom.stopPublishing(channelIndex);
            return 0;
        }

        @Override
        public void liveMixEnginePlayOut(boolean is_play) {
            ZegoApiManager.ZGLog.d("liveMixEnginePlayOut enable: %b, ", is_play);
            ZegoMixEnginePlayout.mixEnginePlayout(is_play);
        }

        @Override
        public void liveLoginRoom(String roomId, UserInfo userInfo, int role) {
            ZegoApiManager.ZGLog.d("stopPublishingStream roomId: %s, roomRole: %d, userInfo: %s", roomId, role, userInfo.toString());
            // One login at a time reaches loginRoom; a failed login clears the flag, so a retry
            // logs in again.
            if (!isLogin) {
                isLogin = true;
                // The member is told the result first; only after that do the success or failure
                // toasts appear, with error code 0 counting as success.
                mZegoLiveRoom.loginRoom(roomId, mRoomInfo.getRoomName(), role, (errorCode, zegoStreamInfos) -> {
                    if (ktvRoomMember != null) {
                        ktvRoomMember.onLoginCompletion(errorCode);
                    }
                    if (errorCode == 0) {
                        Toast.makeText(KtvLiveActivity.this, "登陆房间成功", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(KtvLiveActivity.this, "登陆房间失败 错误码：" + errorCode, Toast.LENGTH_LONG).show();
                        isLogin = false;
                    }
                });
            }
        }

        @Override
        public void liveStartPreview(PlayingStreamChannel type) {
            ZegoApiManager.ZGLog.d("liveStartPreview type: %s", type.name());
            // The preview uses the main view on the lead-singer channel and the second view on the
            // chorus channel; any other channel starts no preview.
            if (type == PlayingStreamChannel.LEAD_SINGER_CHANNEL) {
                mZegoLiveRoom.setPreviewViewMode(1);
                mZegoLiveRoom.setPreviewView(binding.mainTextureView);
                mZegoLiveRoom.startPreview();
            } else if (type == PlayingStreamChannel.CHORUS_CHANNEL) {
                mZegoLiveRoom.setPreviewViewMode(1);
                mZegoLiveRoom.setPreviewView(binding.secondTextureView);
                mZegoLiveRoom.startPreview();
            }
        }

        @Override
        public void liveStopPreview() {
            ZegoApiManager.ZGLog.d("liveStopPreview");
            // The preview view is cleared before the preview is stopped.
            mZegoLiveRoom.setPreviewView(null);
            mZegoLiveRoom.stopPreview();
        }

        @Override
        public void liveSetPlayVolume(String stream_id, boolean is_enable) {
            ZegoApiManager.ZGLog.d("liveSetPlayVolume streamId: %s, active: %s", stream_id, is_enable);
            // Muting is done by volume, 100 when enabled and 0 when not, leaving the stream
            // playing.
            mZegoLiveRoom.setPlayVolume(is_enable ? 100 : 0, stream_id);
        }

        @Override
        public int getMediaPlayCurrentProgress() {
            if (player != null) {
                // The player's long position is narrowed to int; a null player reports 0.
                return (int) player.mMediaPlayer.getCurrentDuration();
            }
            return 0;
        }

        @Override
        public int getMediaPlaySongTime() {
            if (player != null) {
                return (int) player.mMediaPlayer.getDuration();
            }
            return 0;
        }

        @Override
        public void liveSendMediaSideInfo(byte[] data, boolean is_enable) {
            // Side info is the lyric data followed by an 8-byte timestamp: 20 bytes of data become
            // a 28-byte buffer with the long at offset 20. Other member states send nothing.
            MemberState memberState = ktvRoomMember.getMemberState();
            switch (memberState) {
                case LEAD_SINGER:
                    ByteBuffer buf = ByteBuffer.allocateDirect(data.length + 8);
                    buf.put(data, 0, data.length);
                    // The lead singer stamps its own current time; each chorus member echoes it
                    // back through leaderSendTime.
                    buf.putLong(System.currentTimeMillis());
                    buf.flip();
                    mZegoLiveRoom.sendMediaSideInfo(buf, data.length + 8, is_enable, 0);
                    break;
                case CHORUS:
                    ByteBuffer buf1 = ByteBuffer.allocateDirect(data.length + 8);
                    buf1.put(data, 0, data.length);
                    // A chorus member sends the same data and echoed timestamp on channel 0 and
                    // channel 1, in separate buffers.
                    buf1.putLong(leaderSendTime);
                    buf1.flip();
                    mZegoLiveRoom.sendMediaSideInfo(buf1, data.length + 8, is_enable, 0);
                    ByteBuffer buf2 = ByteBuffer.allocateDirect(data.length + 8);
                    buf2.put(data, 0, data.length);
                    buf2.putLong(leaderSendTime);
                    buf2.flip();
                    mZegoLiveRoom.sendMediaSideInfo(buf2, data.length + 8, is_enable, 1);
                    break;

            }
        }

        @Override
        public void liveOnSendRoomMsg(String msg) {
            zegoSendRoomMsg(msg);
        }

        @Override
        public void livePlayAccompany(String song_name, boolean is_enable) {
            ZegoApiManager.ZGLog.d("playAccompany songName: %s, enable_aux: %b", song_name, is_enable);
            if (is_enable) {
                // Each bundled title maps to its mp3 asset, which is copied to the device before
                // playback; an unknown title starts nothing, while disabling always stops the
                // player.
                if ("海阔天空(伴奏)-Beyond".equals(song_name)) {
                    player.mMediaPlayer.start(SystemUtil.copyAssetsFile2Phone(KtvLiveActivity.this, "haikuotiankong.mp3"), false);
                } else if ("捉泥鳅(原唱)-无名".equals(song_name)) {
                    player.mMediaPlayer.start(SystemUtil.copyAssetsFile2Phone(KtvLiveActivity.this, "zhuoniqiu.mp3"), false);
                } else if ("世上只有妈妈好(原唱)-儿歌".equals(song_name)) {
                    player.mMediaPlayer.start(SystemUtil.copyAssetsFile2Phone(KtvLiveActivity.this, "shishangzhiyoumamahao.mp3"), false);
                }
            } else {
                player.mMediaPlayer.stop();
            }
        }


    };


    @Override
    protected void initCallback() {
        // The superclass callbacks are registered first, then the side-info callback is added.
        super.initCallback();
        mZegoLiveRoom.setZegoMediaSideCallback((streamID, byteBuffer, len) -> {
            // Buffers of 8 bytes or fewer carry only the timestamp trailer or less, so they are
            // ignored; a 28-byte buffer gives a 20-byte payload.
            if (len <= 8) return;
            MemberState memberState = ktvRoomMember.getMemberState();
            switch (memberState) {

                // A listener hands the payload, without the timestamp, to the member for lyric
                // sync.
                case IDLE:
                    byte[] data = new byte[byteBuffer.remaining() - 8];
                    byteBuffer.get(data, 0, data.length);
                    if (ktvRoomMember != null) {
                        ktvRoomMember.updateLyricInfo(data, true, streamID);
                    }
                    break;
                case LEAD_SINGER:
                    // The lead singer only reads side info from the stream started through
                    // liveStartPlayingStream2. The echoed timestamp is subtracted from the local
                    // clock: a trailer 350 ms old shows 350 in the delay label, posted to that
                    // view's thread.
                    if (streamID.equals(playStream2)) {
                        byte[] data1 = new byte[byteBuffer.remaining() - 8];
                        byteBuffer.get(data1, 0, data1.length);
                        long sendTime = byteBuffer.getLong(data1.length);
                        binding.secondTimeDelayTv.post(() -> binding.secondTimeDelayTv.setText(getResources().getString(R.string.chorus_time_delay, (System.currentTimeMillis() - sendTime) + "")));
                    }
                    break;
                case CHORUS:
                    byte[] data2 = new byte[byteBuffer.remaining() - 8];
                    byteBuffer.get(data2, 0, data2.length);
                    // A chorus member keeps the lead's timestamp for its own echo and also syncs
                    // lyrics from the payload.
                    leaderSendTime = byteBuffer.getLong(data2.length);
                    if (ktvRoomMember != null) {
                        ktvRoomMember.updateLyricInfo(data2, true, streamID);
                    }
                    break;

            }

        });

    }

    @Override
    protected void onDestroy() {
        if (mCountDownTimerChorus != null) {
            mCountDownTimerChorus.cancel();
        }
        // A pending invitation countdown means the user never answered, so it is declined before
        // leaving.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            if (ktvRoomMember != null) {
                ktvRoomMember.agreeKaraoke(false);
            }
        }

        // Queued manager work is dropped before the thread quits, so no manager signal runs after
        // the manager is destroyed below.
        if (handlerKtvManager != null) {
            handlerKtvManager.removeCallbacksAndMessages(null);
            handlerThreadKtvManager.quit();
        }

        // The dispatcher loses its sender before logout, so no further signals are sent through
        // this screen.
        signalDispatcher.setSignalSender(null);
        mZegoLiveRoom.logoutRoom();
        mZegoLiveRoom.stopPlayingStream(streamID);
        mZegoLiveRoom.setZegoIMCallback(null);

        // Each module has its delegates cleared before destroyKtv and its field set to null
        // afterwards, which the null checks elsewhere in this screen rely on.
        if (ktvRoomManager != null) {
            ktvRoomManager.setLiveDelegate(null);
            ktvRoomManager.destroyKtv();
            ktvRoomManager = null;
        }

        if (player != null) {
            player.setCallback(null);
            player.unInitPlayer();
        }

        if (ktvRoomMember != null) {
            ktvRoomMember.setUiUpdateDelegate(null);
            ktvRoomMember.setLiveDelegate(null);
            ktvRoomMember.destroyKtv();
            ktvRoomMember = null;
        }
        mZegoLiveRoom.setZegoRoomCallback(null);
        mZegoLiveRoom.setZegoLivePublisherCallback(null);

        // The sender and the delegate are released last, after both modules have stopped using
        // them.
        signalSender.release();
        ktvRoomLiveDelegate.release();

        super.onDestroy();
    }
}
