/*
 * Runs a four-seat karaoke room screen where members take a seat by video or audio, queue songs,
 * and sing over an accompaniment with scrolling lyrics. initView builds the seat views and a
 * background handler thread, hands signalSender to the shared SignalDispatcher, creates a
 * KtvRoomManager only for room role 1, and then creates a KtvRoomMember. The member reports state
 * back through a KtvUiUpdateCallback that redraws seats, dialogs and timers. Both the manager and
 * the member drive the Zego engine and the local media player through ktvRoomLiveDelegate.
 * Incoming signals reach the manager on the background thread and reach the member on the caller's
 * thread. apply_index stays -1 until a preview seat is assigned, and it gates song requests;
 * onDestroy undoes all of this before calling super.
 */
package com.zego.ktv.ui;

import android.annotation.SuppressLint;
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
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.zego.ktv.DeviceChannel;
import com.zego.ktv.DeviceType;
import com.zego.ktv.JoinQueueResults;
import com.zego.ktv.KtvError;
import com.zego.ktv.KtvRoomManager;
import com.zego.ktv.KtvRoomMember;
import com.zego.ktv.MultiLiveResults;
import com.zego.ktv.MultiLoading;
import com.zego.ktv.MultiState;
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
import com.zego.ktv.databinding.KtvMultiLiveActivityBinding;
import com.zego.ktv.demo.MediaPlayerDemo;
import com.zego.ktv.entity.KtvMultiViewHolder;
import com.zego.ktv.entity.RoomInfo;
import com.zego.ktv.module.ui.KtvModuleActivity;
import com.zego.ktv.timer.SignalSenderImpl;
import com.zego.ktv.utils.SystemUtil;
import com.zego.ktv.utils.ZegoCommon;
import com.zego.ktv.view.EnqueueDialog;
import com.zego.ktv.view.LyricView;
import com.zego.ktv.view.RoomTipDialog;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.entity.ZegoUser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The activity acts as the room member's UI and live-engine bridge through the inner callback
 * objects declared below, and it also hosts the room manager when the room role is 1.
 */
public class KtvMultiLiveActivity extends KtvModuleActivity implements View.OnClickListener{

    KtvMultiLiveActivityBinding binding;

    /**
     * Compared with UserInfo ids to tell this user's own seat and own queue entry apart from other
     * members'.
     */
    String userId;
    private String userName;
    private String streamID;       // 推移流的流ID

    /**
     * Plays the accompaniment locally; its end and start events are forwarded to the room member.
     */
    MediaPlayerDemo player;
    /**
     * Non-null only while the invitation-to-sing countdown runs. Accepting, declining, the end
     * button, finishing and onDestroy all cancel it, and most of them also set it back to null.
     */
    CountDownTimer mCountDownTimer;
    /**
     * Seat index of this user, or -1 when not seated. It is set only by liveSetPreviewView and
     * reset by the end button, and the enqueue dialog enables song requests only when it is not
     * -1.
     */
    int apply_index = -1;

    /**
     * The type picked in the seat dialog, reused when this user later applies to sing a song.
     */
    private PublishingType applyPublishingType = PublishingType.VIDEO;

    /**
     * One holder per seat, in the order of resources, so a list index is the seat index 0 to 3
     * used by every callback.
     */
    List<KtvMultiViewHolder> viewHolderList = new ArrayList<>();

    /**
     * The member passes song names back to liveInitLyricsInfo and livePlayAccompany, where each
     * index maps to a fixed lyric and audio asset, so reordering this array changes which files
     * play.
     */
    final String[] songArray = new String[]{
            "海阔天空(伴奏)-Beyond",
            "捉泥鳅(原唱)-无名",
            "世上只有妈妈好(原唱)-儿歌",
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected  void initView(){
        // The binding is set first because every later step reads views from it.
        binding = DataBindingUtil.setContentView(this, R.layout.ktv_multi_live_activity);

        // When the room info carries no ID, mRoomID keeps whatever value it already had.
        mRoomInfo = (RoomInfo) getEntity("room");
        if (mRoomInfo.getRoomID() != null){
            mRoomID = mRoomInfo.getRoomID();
        }
        binding.roomNameTv.setText(mRoomInfo.getRoomName());

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Manager signals are posted to this thread, so KtvRoomManager.receive runs off the UI
        // thread and one message at a time.
        handlerThreadKtvManager = new HandlerThread("ktvRoomManager");
        handlerThreadKtvManager.start();
        handlerKtvManager = new Handler(handlerThreadKtvManager.getLooper());

        initMultiView();
        initLyricView();

        // The accept button agrees to sing and enables skipping. When the member is already gone,
        // the timer is still cancelled and cleared so the offer cannot fire later.
        binding.timerButtonTv.setOnClickListener((view) -> {
            if(mCountDownTimer != null) {
                mCountDownTimer.cancel();
                binding.timerLayout.setVisibility(View.GONE);
                if (ktvRoomMember != null) {
                    ktvRoomMember.agreeKaraoke(true);
                    skipTv.setDisable(false);
                }
                mCountDownTimer = null;
            }
        });

        // The identity is read before initRoomMaster and initRoomMember, because both pass these
        // values on.
        userId = ZegoApiManager.getInstance().getUserId();
        userName = ZegoApiManager.getInstance().getName();
        streamID = ZegoApiManager.getInstance().getStreamID();

        mZegoLiveRoom.setRoomConfig(true, true);

        // The dispatcher receives the user and the sender before the manager and member exist, so
        // signals they trigger during init can already be routed.
        signalDispatcher = SignalDispatcher.sharedInstance();
        signalDispatcher.setUserInfo(userId, userName);
        signalDispatcher.setSignalSender(signalSender);

        initRoomMaster();           // 初始化KTV房间管理器
        initRoomMember();           // 初始化KTV房间成员

        ZegoLiveRoom.setConfig("prefer_play_ultra_source=1");
        binding.msgRecyclerView.setLayoutManager(new LinearLayoutManager(binding.getRoot().getContext(), LinearLayoutManager.VERTICAL, false));
        binding.msgRecyclerView.setAdapter(msgAdapter);
        binding.msgRecyclerView.setItemAnimator(new DefaultItemAnimator());
        msgAdapter.setRecyclerView(binding.msgRecyclerView);

        // onPlayEnd reports a natural end with interrupt false. onPlayStart is moved to the UI
        // thread before it tells the member that the accompaniment started.
        player = new MediaPlayerDemo() {
            @Override
            public void onPlayEnd() {
                karaokeOver(false);
            }

            @Override
            public void onPlayStart() {
                runUiThread(() -> {
                    ktvRoomMember.playAccompanySuccess();
                });
            }
        };
        player.initPlayer();
    }

    @Override
    protected void initBottomToolsByActivity(){
        // The bottom tools start in the not-seated state: original vocals hidden, and sound effect
        // and skip disabled until a join succeeds.
        enqueueTv.setOnClickListener(v -> {
            getEnqueueDialog().show();
        });

        originalTv.setVisibility(View.GONE);
        soundEffectTv.setDisable(true);

        skipTv.setDisable(true);
        // Skip counts as an interrupted song, unlike the player's natural end.
        skipTv.setOnClickListener(v -> {
            karaokeOver(true);
        });

        // The end button appears only after a successful join. Clicking it puts the enqueue dialog
        // back into its wait state, forgets the seat, declines any pending invitation, and only
        // then asks the member to leave the seat.
        endTv.setVisibility(View.GONE);
        endTv.setOnClickListener(v -> {
            getEnqueueDialog().enqueueButton.setEnabled(false);
            getEnqueueDialog().enqueueButtonDescTv.setVisibility(View.VISIBLE);
            getEnqueueDialog().enqueueButtonDescTv.setText(R.string.play_list_button_wait_for_enqueue_suffix);
            endTv.setVisibility(View.GONE);
            soundEffectTv.setDisable(true);
            skipTv.setDisable(true);
            apply_index = -1;

            if(mCountDownTimer != null) {
                mCountDownTimer.cancel();
                binding.timerLayout.setVisibility(View.GONE);
                ktvRoomMember.agreeKaraoke(false);
                mCountDownTimer = null;
            }

            ktvRoomMember.exitMultiLive();
        });
    }

    /**
     * 根据ktv 端类型不同，初始化点歌功能
     */
    @Override
    protected EnqueueDialog createEnqueueDialog() {
        // The dialog is rebuilt from the current apply_index. Later changes are applied to the
        // existing dialog by onUIPlayQueueUpdateNotice and onUIJoinMultiLive.
        EnqueueDialog enqueueDialog = new EnqueueDialog(this);

        if (apply_index == -1) {
            enqueueDialog.enqueueButton.setEnabled(false);
            enqueueDialog.enqueueButtonDescTv.setVisibility(View.VISIBLE);
            enqueueDialog.enqueueButtonDescTv.setText(R.string.play_list_button_wait_for_enqueue_suffix);
        } else {
            enqueueDialog.enqueueButton.setEnabled(true);
            enqueueDialog.enqueueButtonDescTv.setVisibility(View.GONE);
        }

        // The first argument is true when the room role is 1. A callback for position 0, the head
        // of the queue, ends the current song as interrupted; other positions do nothing here.
        playListAdapter = new PlayListAdapter(mRoomInfo.getRoomRole() == 1, userId, position -> {

            if (position == 0) {
                karaokeOver(true);
            }
        });

        enqueueDialog.playListRecyclerView.setAdapter(playListAdapter);

        // The list is shown only when the queue has at least one entry; a null or empty queue
        // shows the prompt view instead.
        if (ktvRoomMember != null && ktvRoomMember.getRoomQueueInfo() != null && ktvRoomMember.getRoomQueueInfo().size() > 0) {
            playListAdapter.setPlayList(ktvRoomMember.getRoomQueueInfo());
            enqueueDialog.playListRecyclerView.setVisibility(View.VISIBLE);
            enqueueDialog.playListPromptView.setVisibility(View.GONE);
        } else {
            enqueueDialog.playListRecyclerView.setVisibility(View.GONE);
            enqueueDialog.playListPromptView.setVisibility(View.VISIBLE);
        }

        // Picking a song applies to the queue only when this user holds a seat, using the
        // publishing type chosen for the seat. Either way the dialog closes.
        songListAdapter = new SongListAdapter(Arrays.asList(songArray), chosenSong -> {

            if (apply_index != -1) {
                ktvRoomMember.applyJoinQueue(SingType.SINGLE, chosenSong, applyPublishingType, 1);
            }

            enqueueDialog.dismiss();
        });

        enqueueDialog.songListRecyclerView.setAdapter(songListAdapter);

        return enqueueDialog;
    }

    /**
     * The four seat layouts; their count matches the 0 to 3 range accepted by checkIndex.
     */
    int[] resources = {R.id.multi1, R.id.multi2, R.id.multi3, R.id.multi4};
    @SuppressLint("ClickableViewAccessibility")
    private void initMultiView(){
        for (int i = 0;i < resources.length; i ++){
            // A per-iteration copy of i, so each seat's lambdas capture their own seat index.
            int index = i;
            KtvMultiViewHolder ktvMultiViewHolder = new KtvMultiViewHolder();
            View multiLive = findViewById(resources[i]);
            ktvMultiViewHolder.memberNameTv = multiLive.findViewById(R.id.member_name_tv);
            ktvMultiViewHolder.applyButtonTv = multiLive.findViewById(R.id.apply_button);
            ktvMultiViewHolder.videoTtv = multiLive.findViewById(R.id.video);
            ktvMultiViewHolder.audioApplyIv = multiLive.findViewById(R.id.audio_apply_iv);
            ktvMultiViewHolder.waitOtherJoinIv = multiLive.findViewById(R.id.wait_other_join_iv);
            ktvMultiViewHolder.microphoneIv = multiLive.findViewById(R.id.microphone_iv);
            ktvMultiViewHolder.cameraIv = multiLive.findViewById(R.id.camera_iv);

            // One listener serves the apply button and both device toggles of this seat and tells
            // them apart by view id.
            View.OnClickListener onClickListener = view -> {
                switch (view.getId()){
                    case R.id.apply_button:
                        RoomTipDialog tipOkDialog = getTipDialog();
                        tipOkDialog.reset();
                        tipOkDialog.mTitleTv.setText(R.string.multi_choose_publishing_type_title);
                        tipOkDialog.mDescTv.setText(R.string.multi_choose_publishing_type_desc);
                        tipOkDialog.mCloseIv.setVisibility(View.VISIBLE);
                        tipOkDialog.mButton1.setVisibility(View.VISIBLE);
                        tipOkDialog.mButton1.setText(R.string.publishing_type_video);
                        // The video and audio buttons send the join request first and then
                        // remember the type, which createEnqueueDialog later reuses.
                        tipOkDialog.mButton1.setOnClickListener(v -> {
                            ktvRoomMember.applyJoinMultiLive(index, PublishingType.VIDEO);
                            applyPublishingType = PublishingType.VIDEO;
                            tipOkDialog.dismiss();
                        });
                        tipOkDialog.mButton2.setVisibility(View.VISIBLE);
                        tipOkDialog.mButton2.setText(R.string.publishing_type_audio);
                        tipOkDialog.mButton2.setOnClickListener(v -> {
                            ktvRoomMember.applyJoinMultiLive(index, PublishingType.AUDIO);
                            applyPublishingType = PublishingType.AUDIO;
                            tipOkDialog.dismiss();
                        });
                        tipOkDialog.show();
                        break;
                    case R.id.microphone_iv:
                        // The click only asks the member to flip the state and leaves the tag
                        // unchanged, so taps before the member reports back send the same request
                        // again.
                        boolean microphoneEnable = !(Boolean) view.getTag();
                        ktvRoomMember.enableMic(microphoneEnable, index, DeviceChannel.MULTI_LIVE_CHANNEL);
                        break;
                    case R.id.camera_iv:
                        boolean cameraEnable = !(Boolean) view.getTag();
                        ktvRoomMember.enableCamera(cameraEnable, index, DeviceChannel.MULTI_LIVE_CHANNEL);
                        break;
                }
            };

            ktvMultiViewHolder.applyButtonTv.setOnClickListener(onClickListener);
            // A seat's mic and camera start open; devicesStateControl keeps the tag and look after that.
            for (View deviceIv : new View[]{ktvMultiViewHolder.microphoneIv, ktvMultiViewHolder.cameraIv}) {
                deviceIv.setOnClickListener(onClickListener);
                deviceIv.setTag(true);
                deviceIv.setSelected(true);
            }
            // Seat numbers shown to users start at 1, so index 0 displays as seat 1.
            ktvMultiViewHolder.memberNameTv.setText(this.getResources().getString(R.string.multi_member_name_temp, ""+(i+1)));
            viewHolderList.add(ktvMultiViewHolder);
        }
    }

    /**
     * The seat's centre label shows the loading text, greyed and not tappable; afterwards it is the
     * apply button again, shown only while the seat is free.
     */
    final void showLoadingMultiView(boolean show, int index, String loading_text){
        KtvMultiViewHolder ktvMultiViewHolder = viewHolderList.get(index);
        // A seat counts as free when none of its video, audio or waiting views is visible.
        boolean seatFree = ktvMultiViewHolder.videoTtv.getVisibility() != View.VISIBLE
                && ktvMultiViewHolder.audioApplyIv.getVisibility() != View.VISIBLE
                && ktvMultiViewHolder.waitOtherJoinIv.getVisibility() != View.VISIBLE;
        ktvMultiViewHolder.applyButtonTv.setText(show ? loading_text : getString(R.string.multi_apply));
        ktvMultiViewHolder.applyButtonTv.setEnabled(!show);
        // Example: when show is false on a seat whose audioApplyIv is visible, seatFree is false,
        // so the button goes GONE while its text resets to the apply label.
        ktvMultiViewHolder.applyButtonTv.setVisibility(show || seatFree ? View.VISIBLE : View.GONE);
    }

    /**
     * 连麦状态显示
     */
    @SuppressLint("ClickableViewAccessibility")
    final void showMultiView(int index, MultiState event, UserInfo userInfo){

        String userName = userInfo.getUserName();
        // Every branch below leaves exactly one of the video view, audio view, waiting view or
        // apply button visible. showLoadingMultiView relies on that to judge a free seat, so a new
        // state must follow the same pattern.
        KtvMultiViewHolder ktvMultiViewHolder = viewHolderList.get(index);
        // The mic and camera toggles show on this user's own live seat only, the camera on a video seat.
        boolean ownSeat = (event == MultiState.AUDIO || event == MultiState.VIDEO) && userId.equals(userInfo.getUserId());
        ktvMultiViewHolder.microphoneIv.setVisibility(ownSeat ? View.VISIBLE : View.GONE);
        ktvMultiViewHolder.cameraIv.setVisibility(ownSeat && event == MultiState.VIDEO ? View.VISIBLE : View.GONE);
        if (event == MultiState.AUDIO){
            ktvMultiViewHolder.memberNameTv.setText(userName);
            ktvMultiViewHolder.audioApplyIv.setVisibility(View.VISIBLE);

            ktvMultiViewHolder.videoTtv.setVisibility(View.GONE);
            ktvMultiViewHolder.applyButtonTv.setVisibility(View.GONE);
            ktvMultiViewHolder.waitOtherJoinIv.setVisibility(View.GONE);
        }else if (event == MultiState.VIDEO){
            ktvMultiViewHolder.memberNameTv.setText(userName);
            ktvMultiViewHolder.videoTtv.setVisibility(View.VISIBLE);

            ktvMultiViewHolder.audioApplyIv.setVisibility(View.GONE);

            ktvMultiViewHolder.applyButtonTv.setVisibility(View.GONE);
            ktvMultiViewHolder.waitOtherJoinIv.setVisibility(View.GONE);
        }else if (event == MultiState.IDLE){
            // IDLE is an empty, open seat: placeholder name and apply button.
            ktvMultiViewHolder.memberNameTv.setText(this.getResources().getString(R.string.multi_member_name_temp, ""+(index+1)));
            ktvMultiViewHolder.applyButtonTv.setVisibility(View.VISIBLE);

            ktvMultiViewHolder.videoTtv.setVisibility(View.GONE);
            ktvMultiViewHolder.audioApplyIv.setVisibility(View.GONE);

            ktvMultiViewHolder.waitOtherJoinIv.setVisibility(View.GONE);
        }else if (event == MultiState.NOMEMBER){
            ktvMultiViewHolder.memberNameTv.setText(this.getResources().getString(R.string.multi_member_name_temp, ""+(index+1)));

            ktvMultiViewHolder.waitOtherJoinIv.setVisibility(View.VISIBLE);

            ktvMultiViewHolder.videoTtv.setVisibility(View.GONE);
            ktvMultiViewHolder.audioApplyIv.setVisibility(View.GONE);
            ktvMultiViewHolder.applyButtonTv.setVisibility(View.GONE);
        }

    }

    /**
     * The tag keeps the device's state for the toggle's click; selected shows it.
     */
    final void devicesStateControl(DeviceType type, int index, boolean state){
        KtvMultiViewHolder ktvMultiViewHolder = viewHolderList.get(index);
        // DeviceType.AUDIO selects the microphone toggle, and any other type selects the camera.
        View deviceIv = type == DeviceType.AUDIO ? ktvMultiViewHolder.microphoneIv : ktvMultiViewHolder.cameraIv;
        deviceIv.setTag(state);
        deviceIv.setSelected(state);
    }
    @Override
    protected void setStatusBarHeight(int statusBarHeight){
        // Padding by the status bar height keeps the content below it.
        binding.rootLayout.setPadding(0, statusBarHeight, 0, 0);
    }

    private void initLyricView(){
        lyricView = binding.textMultiLyrics;
        lyricView.setHighLightTextColor(Color.parseColor("#0dd4ff"));
        lyricView.setHighLightTextSizeSp(20);
        lyricView.setDefaultTextColor(Color.WHITE);
        lyricView.setDefaultTextSizeSp(17);
        lyricView.setShaderTextColor(Color.parseColor("#ffffff"), 127);
        lyricView.setShaderTextSizeSp(12);
        lyricView.setLineSpaceDp(12);
        lyricView.setTwoRow(true);
        // A single space clears the lyric view without showing a placeholder text.
        lyricView.reset(" ");
    }

    LyricView lyricView;

    /**
     * Tasks run in posting order on the manager thread.
     */
    final void threadRunKtvManager(Runnable runnable){
        handlerKtvManager.post(runnable);
    }

    @Override
    protected void karaokeOver(boolean singInterrupt){
        // The method can be reached from the player's end callback, so the work is moved to the UI
        // thread. Skip is disabled before the member is told, so a second tap cannot end the same
        // song twice.
        runUiThread(() -> {
            skipTv.setDisable(true);
            ktvRoomMember.karaokeOver(singInterrupt);
        });
    }

    private void initRoomMember() {
        // The live delegate and the master's identity are set before initKtv, because initKtv can
        // already call back into the engine.
        ktvRoomMember = KtvRoomMember.create();

        ktvRoomMember.setLiveDelegate(ktvRoomLiveDelegate);

        // Only the anchor's id and nickname are known here; the other UserInfo fields are left
        // empty or zero.
        UserInfo userInfo = new UserInfo(mRoomInfo.getAnchorIdName(), mRoomInfo.getAnchorNickName(), "", "", 0, 0, 0);
        ktvRoomMember.setRoomMaster(userInfo);

        ktvRoomMember.setUiUpdateDelegate(new KtvUiUpdateCallback(binding.rootLayout) {
            @Override
            public void onUIJoinKaraokeComplete(JoinQueueResults results) {

                Log.e("onUIJoinKaraokeComplete", "加入排麦成功");
                // A result outside these three cases shows no toast.
                if (results == JoinQueueResults.JOIN_SUCCESS) {
                    Toast.makeText(KtvMultiLiveActivity.this, "加入排麦成功", Toast.LENGTH_LONG).show();
                } else if (results == JoinQueueResults.JOIN_FAILURE) {
                    Toast.makeText(KtvMultiLiveActivity.this, "加入排麦失败", Toast.LENGTH_LONG).show();
                } else if (results == JoinQueueResults.JOIN_TIMEOUT) {
                    Toast.makeText(KtvMultiLiveActivity.this, "加入排麦超时", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onUINotificationKaraoke() {
                // Any earlier countdown is cancelled first, so only one offer is pending at a
                // time.
                binding.timerLayout.setVisibility(View.VISIBLE);
                if(mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                // 20999 ms with 1 s ticks shows 20 on the first tick (20999 / 1000) and then
                // counts down by one each second. When time runs out, the offer is declined
                // automatically.
                mCountDownTimer = new CountDownTimer(20999, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        binding.timerTv.setText(getResources().getString(R.string.timer_tip_desc, millisUntilFinished / 1000 + ""));
                    }

                    @Override
                    public void onFinish() {
                        binding.timerLayout.setVisibility(View.GONE);
                        if (ktvRoomMember != null) {
                            ktvRoomMember.agreeKaraoke(false);
                        }
                        mCountDownTimer = null;
                    }
                }.start();
            }

            @Override
            public void onUINotificationKaraokeTimeOut() {
                Toast.makeText(KtvMultiLiveActivity.this, "上麦超时..", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onUIKtvError(KtvError error){
                // Login and sync failures offer a retry or leave the room. A singer-stream failure
                // retries through syncKaraokeState, while the remaining listed errors only show a
                // toast.
                if (error == KtvError.LOGIN_ROOM_FAILURE) {
                    RoomTipDialog tipOkDialog = getTipDialog();
                    tipOkDialog.reset();
                    tipOkDialog.mTitleTv.setText("登陆房间失败");
                    tipOkDialog.mDescTv.setText("是否尝试重新登陆?");
                    tipOkDialog.mButtonOk.setVisibility(View.VISIBLE);
                    tipOkDialog.mButtonOk.setText(R.string.yes);
                    tipOkDialog.mButtonOk.setOnClickListener(v -> {
                        tipOkDialog.dismiss();
                        ktvRoomMember.againLoginRoom();
                    });
                    tipOkDialog.mButton1.setVisibility(View.VISIBLE);
                    tipOkDialog.mButton1.setText(R.string.no);
                    tipOkDialog.mButton1.setOnClickListener(v -> {
                        tipOkDialog.dismiss();
                        finish();
                    });
                    tipOkDialog.show();
                } else if (error == KtvError.SYNC_STATE_FAILURE) {
                    RoomTipDialog tipOkDialog = getTipDialog();
                    tipOkDialog.reset();
                    tipOkDialog.mTitleTv.setText("房主可能已经离开房间");
                    tipOkDialog.mDescTv.setText("是否尝试同步房主状态?");
                    tipOkDialog.mButtonOk.setVisibility(View.VISIBLE);
                    tipOkDialog.mButtonOk.setText(R.string.yes);
                    tipOkDialog.mButtonOk.setOnClickListener(v -> {
                        tipOkDialog.dismiss();
                        ktvRoomMember.syncKaraokeState();
                    });
                    tipOkDialog.mButton1.setVisibility(View.VISIBLE);
                    tipOkDialog.mButton1.setText(R.string.no);
                    tipOkDialog.mButton1.setOnClickListener(v -> {
                        tipOkDialog.dismiss();
                        finish();
                    });
                    tipOkDialog.show();
                }else if(error == KtvError.PUBLISHING_FAILURE){
                    Toast.makeText(KtvMultiLiveActivity.this, "推流失败, 请检查网络", Toast.LENGTH_LONG).show();
                }else if(error == KtvError.PLAY_CHORUS_STREAM_FAILURE){
                    Toast.makeText(KtvMultiLiveActivity.this, "拉取合唱流失败, 请听主唱单独演唱吧!", Toast.LENGTH_LONG).show();
                }else if(error == KtvError.PLAY_SINGER_STREAM_FAILURE){
                    RoomTipDialog tipOkDialog = getTipDialog();
                    tipOkDialog.reset();
                    tipOkDialog.mTitleTv.setText("拉流失败, 是否重试");
                    tipOkDialog.mDescTv.setText("是否尝试重新拉流?");
                    tipOkDialog.mButtonOk.setVisibility(View.VISIBLE);
                    tipOkDialog.mButtonOk.setText(R.string.yes);
                    tipOkDialog.mButtonOk.setOnClickListener(v -> {
                        tipOkDialog.dismiss();
                        ktvRoomMember.syncKaraokeState();
                    });
                    tipOkDialog.mButton1.setVisibility(View.VISIBLE);
                    tipOkDialog.mButton1.setText(R.string.no);
                    tipOkDialog.mButton1.setOnClickListener(v -> {
                        tipOkDialog.dismiss();
                        finish();
                    });
                    tipOkDialog.show();
                }
            }

            @Override
            public void onUISyncSucces(){
            }

            @Override
            public void onUIPlayQueueUpdateNotice() {

                // playListAdapter exists only after createEnqueueDialog has run, so a queue change
                // that arrives before the dialog was ever opened is ignored; the next dialog reads
                // the queue itself.
                if (playListAdapter == null) {
                    return;
                }

                if (ktvRoomMember != null && ktvRoomMember.getRoomQueueInfo() != null && ktvRoomMember.getRoomQueueInfo().size() > 0) {
                    playListAdapter.setPlayList(ktvRoomMember.getRoomQueueInfo());
                    getEnqueueDialog().playListRecyclerView.setVisibility(View.VISIBLE);
                    getEnqueueDialog().playListPromptView.setVisibility(View.GONE);


                    // Not seated: requesting is disabled with the wait text.
                    if (apply_index == -1) {
                        getEnqueueDialog().enqueueButton.setEnabled(false);
                        getEnqueueDialog().enqueueButtonDescTv.setVisibility(View.VISIBLE);
                        getEnqueueDialog().enqueueButtonDescTv.setText(R.string.play_list_button_wait_for_enqueue_suffix);
                    } else {
                        // Seated users may have one entry in the queue. Example: with the queue
                        // [A, this user] and apply_index 2, the loop finds this user, disables the
                        // button with the one-song text and returns.
                        for (UserInfo userInfo : ktvRoomMember.getRoomQueueInfo()) {
                            if (userId.equals(userInfo.getUserId())) {
                                getEnqueueDialog().enqueueButton.setEnabled(false);
                                getEnqueueDialog().enqueueButtonDescTv.setVisibility(View.VISIBLE);
                                getEnqueueDialog().enqueueButtonDescTv.setText(R.string.play_list_button_only_one_song_suffix);
                                return;
                            }
                        }
                        getEnqueueDialog().enqueueButton.setEnabled(true);
                        getEnqueueDialog().enqueueButtonDescTv.setVisibility(View.GONE);
                    }
                } else {
                    getEnqueueDialog().playListRecyclerView.setVisibility(View.GONE);
                    getEnqueueDialog().playListPromptView.setVisibility(View.VISIBLE);

                    // With an empty queue, a seated user can always request a song.
                    if (apply_index == -1) {
                        getEnqueueDialog().enqueueButton.setEnabled(false);
                        getEnqueueDialog().enqueueButtonDescTv.setVisibility(View.VISIBLE);
                        getEnqueueDialog().enqueueButtonDescTv.setText(R.string.play_list_button_wait_for_enqueue_suffix);
                    } else {
                        getEnqueueDialog().enqueueButton.setEnabled(true);
                        getEnqueueDialog().enqueueButtonDescTv.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onUIBroadcastMessage(String msg, RoomMsg msg_type, UserInfo userInfo){
                broadcastMessage(msg, msg_type, userInfo);
            }

            @Override
            public void onUIMultiState(MultiState event, int index, UserInfo userInfo)
            {
                ZegoApiManager.ZGLog.d("onUIMultiState event: %s; index: %s; userInfo: %s", event.toString(), index, userInfo.toString());

                // Seat indexes outside 0 to 3 are dropped before any view lookup.
                if(!checkIndex(index)) return;
                showMultiView(index, event, userInfo);
            }

            @Override
            public void onUIMultiDeviceState(DeviceType type, int index, boolean state){
                ZegoApiManager.ZGLog.d("onUIMultiDeviceState type: %s; index: %s; enable: %b", type.toString(), index, state);
                if(!checkIndex(index)) return;
                devicesStateControl(type, index, state);
            }

            @Override
            public void onUIMultiLoading(boolean show, MultiLoading type, int index){
                ZegoApiManager.ZGLog.d("onUIMultiLoading show: %b; type: %s; index: %d", show, type, index);

                if(!checkIndex(index)) return;
                // Loading types not listed below get an empty label.
                String loading_text ="";
                if(MultiLoading.READY_JOIN_MULTI == type){
                    loading_text = "准备加入连麦中";
                }else if (MultiLoading.JOIN_SUCCESS == type){
                    loading_text = "加入完成";
                }else if (MultiLoading.EXIT_MULTI_LIVE == type){
                    loading_text = "退出中";
                }

                showLoadingMultiView(show, index, loading_text);
            }

            @Override
            public void onUIJoinMultiLive(MultiLiveResults results){
                // Only JOIN_SUCCESS changes controls: end shows, sound effect is enabled and the
                // enqueue button opens. Failures and timeouts only show a toast.
                if(results == MultiLiveResults.JOIN_FAILURE_BUSY){
                    Toast.makeText(KtvMultiLiveActivity.this, "当前麦位已被占用", Toast.LENGTH_LONG).show();
                }else if(results == MultiLiveResults.JOIN_FAILURE_CURRENT_ARE_LIVE_STATE){
                    Toast.makeText(KtvMultiLiveActivity.this, "你已处于上麦状态, 请不要重复上麦", Toast.LENGTH_LONG).show();
                }else if(results == MultiLiveResults.JOIN_SUCCESS){
                    endTv.setVisibility(View.VISIBLE);
                    soundEffectTv.setDisable(false);
                    getEnqueueDialog().enqueueButton.setEnabled(true);
                    getEnqueueDialog().enqueueButtonDescTv.setVisibility(View.GONE);
                    Toast.makeText(KtvMultiLiveActivity.this, "加入多人连麦成功", Toast.LENGTH_LONG).show();
                }else if(results == MultiLiveResults.JOIN_OUT_TIME){
                    Toast.makeText(KtvMultiLiveActivity.this, "加入多人连麦超时", Toast.LENGTH_LONG).show();
                }else if(results == MultiLiveResults.JOIN_FAILURE_PUBLISHING_FAILURE){
                    Toast.makeText(KtvMultiLiveActivity.this, "推流失败, 无法加入多人连麦", Toast.LENGTH_LONG).show();
                }else if(results == MultiLiveResults.REQUEST_SONG_FAILURE) {
                    Toast.makeText(KtvMultiLiveActivity.this, "点歌, 请加入多人连麦后再点歌", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onUIRoomManagerExit() {
                // Confirming ends any current song as interrupted and closes the screen, but only
                // while the member still exists.
                RoomTipDialog tipOkDialog = getTipDialog();
                tipOkDialog.reset();
                tipOkDialog.mTitleTv.setText(R.string.room_invalid_tip_title);
                tipOkDialog.mDescTv.setText(R.string.room_invalid_tip_desc);
                tipOkDialog.mButtonOk.setVisibility(View.VISIBLE);
                tipOkDialog.mButtonOk.setText(R.string.confirm);
                tipOkDialog.mButtonOk.setOnClickListener(v -> {
                    tipOkDialog.dismiss();

                    if (ktvRoomMember != null) {
                        ktvRoomMember.karaokeOver(true);
                        finish();
                    }
                });
                tipOkDialog.show();
            }

            @Override
            public void onUIPublishingTimeout(){
                Toast.makeText(KtvMultiLiveActivity.this, "推流超时.请检查网络", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onUIStartPlay() {

            }

            @Override
            public void onUIUpdateLyrics(String lyricsInfo, final int timestamp) {
                Log.e("onUIUpdateLyrics", lyricsInfo+"="+timestamp);
                // Only the timestamp moves the highlight; the text is logged and not used
                // otherwise.
                lyricView.setCurrentTimeMillis(timestamp);
            }

            @Override
            public void onUIKaraokeOver(UserInfo userInfo, boolean singInterrupt) {
                // A song ending clears the lyrics and progress whether it was interrupted or not;
                // the flag only picks the toast.
                lyricView.reset(" ");
                clearProgress();

                if (singInterrupt) {
                    Toast.makeText(KtvMultiLiveActivity.this, userInfo.getUserName() + " 中断本次唱歌", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(KtvMultiLiveActivity.this, userInfo.getUserName() + " 本次歌唱结束", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Called last, after both delegates are in place, so early callbacks find them set.
        ktvRoomMember.initKtv(userId, userName, streamID, mRoomInfo.getRoomName(), mRoomID, RoomType.MULTI_LIVE);
    }

    private void initRoomMaster() {

        // Only role 1 creates a manager. For other roles ktvRoomManager stays null, and manager
        // signals are dropped by the null check in receive_signal_manager.
        if (mRoomInfo.getRoomRole() == 1) {
            ktvRoomManager = KtvRoomManager.create();

            ktvRoomManager.setLiveDelegate(ktvRoomLiveDelegate);

            signalSender.setUserInfo(userName, userId);
            ktvRoomManager.initKtv(mRoomID, userId, userName);
        }

    }

    @Override
    protected void initCallback() {
        super.initCallback();

        // Lyric data arrives as side information inside media streams. Empty packets are skipped,
        // and the remaining bytes of the buffer are copied into an array before being handed to
        // the member together with the stream ID.
        mZegoLiveRoom.setZegoMediaSideCallback((streamID, byteBuffer, dataLen) -> {
            if (dataLen == 0) {
                return;
            }

            byte[] bytes = new byte[byteBuffer.remaining()];

            byteBuffer.get(bytes, 0, bytes.length);

            if(ktvRoomMember != null) {
                ktvRoomMember.updateLyricInfo(bytes, true, streamID);
            }
        });
    }

    final boolean checkIndex(int index){
        // Valid seats are 0 to 3 inclusive; for example, 4 and -1 both return false.
        if (0 > index || 3 < index) return false;
        return true;
    }

    private HandlerThread handlerThreadKtvManager;
    private Handler handlerKtvManager;

    /**
     * Bridges the dispatcher and the Zego custom-command channel in both directions.
     */
    SignalSenderImpl signalSender = new SignalSenderImpl() {
        @Override
        public int sendSignalImpl(String signal, ArrayList<UserInfo> receiver) {
            ZegoUser[] userList = ZegoCommon.getInstance().getListZegoUser(receiver);
            // The send result is not checked; the method returns 0 whatever happens to the
            // command.
            mZegoLiveRoom.sendCustomCommand(userList, signal, (errorCode, roomID) -> {
            });
            return 0;
        }

        @Override
        public void receive_signal_manager(String signal) {
            // The null check runs when the task executes, so a manager cleared in the meantime is
            // skipped.
            threadRunKtvManager(()->{
                if(ktvRoomManager != null)
                    ktvRoomManager.receive(signal);
            });
        }

        @Override
        public void receive_signal_member(String signal) {
            // Member signals are handled right away on the calling thread, unlike manager signals.
            if (ktvRoomMember != null)
                ktvRoomMember.receive(signal);
        }
    };

    /**
     * Shared by the manager and the member. Every engine action they request goes through this
     * object, so it is the single place where KTV logic touches mZegoLiveRoom and the local
     * player.
     */
    KtvLiveEventCallback ktvRoomLiveDelegate = new KtvLiveEventCallback() {
        @Override
        public int liveStartPlayingStream(String streamID, PlayingStreamChannel channel){
            // The stream is attached to seat index 1's view whatever the channel;
            // liveUpdatePlayView can later move it to another seat's view. The start result is
            // only logged, and the method returns 0.
            boolean result = mZegoLiveRoom.startPlayingStream(streamID, viewHolderList.get(1).videoTtv);
            mZegoLiveRoom.setViewMode(1, streamID);
            ZegoApiManager.ZGLog.d("startPlayingStream streamId: %s, results :%b， channel: %s", streamID, result, channel.name());
            return 0;
        }

        @Override
        public void liveOnEnableCamera(boolean enable){
            mZegoLiveRoom.enableCamera(enable);
        }

        @Override
        public void liveOnEnableMic(boolean enable){
            mZegoLiveRoom.enableMic(enable);
        }

        @Override
        public void liveInitLyricsInfo(final String songName) {
            // The song name picks the lyric asset by its position in songArray. An unknown name or
            // an IOException leaves the loading text on screen.
            try {
                lyricView.reset("加载歌词中...");
                InputStream in = null;
                AssetManager am = getAssets();
                if (songArray[0].equals(songName)) {
                    in = am.open("haikuotiankong.lrc");
                } else if (songArray[1].equals(songName)) {
                    in = am.open("zhuoniqiu.lrc");
                } else if (songArray[2].equals(songName)) {
                    in = am.open("shishangzhiyoumamahao.lrc");
                }
                if(in != null) {
                    lyricView.setLyricFile(in, "UTF-8");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void liveOnSetMediaSideFlags(boolean start, boolean onlyAudioPublish) {
            ZegoApiManager.ZGLog.d("liveOnSetMediaSideFlags start: %b, onlyAudioPublish : %b", start, onlyAudioPublish);

            mZegoLiveRoom.setMediaSideFlags(start, onlyAudioPublish);
        }

        @Override
        public int liveStopPlayingStream(String streamID){
            ZegoApiManager.ZGLog.d("stopPlayingStream streamId: %s", streamID);

            mZegoLiveRoom.stopPlayingStream(streamID);
            return 0;
        }

        @Override
        public int liveStartPublishingStream(String streamID, String title, int flag, PublishingType publishingType){
            // The camera follows the publishing type before publishing starts, so an audio seat
            // does not send video.
            if(publishingType == PublishingType.AUDIO) {
                mZegoLiveRoom.enableCamera(false);
            } else {
                mZegoLiveRoom.enableCamera(true);
            }

            mZegoLiveRoom.setViewMode(1, streamID);
            boolean result = mZegoLiveRoom.startPublishing(streamID, title, flag);

            ZegoApiManager.ZGLog.d("startPublishingStream streamId: %s, roomName: %s, publishingType: %s, results:%b", streamID, title, publishingType.name(), result);
            // Unlike the other live methods, which return 0, this one returns 1 on success and 0
            // on failure.
            return result ? 1 : 0;
        }

        @Override
        public int liveStopPublishingStream(int channelIndex){
            ZegoApiManager.ZGLog.d("stopPublishingStream streamId: %d", channelIndex);

            mZegoLiveRoom.stopPublishing(channelIndex);
            return 0;
        }

        @Override
        public void liveLoginRoom(String roomID, UserInfo loginInfo, int roomRole){
            // On success the flag stays true, so later calls to this method do nothing for the
            // rest of the activity's life.
            ZegoApiManager.ZGLog.d("stopPublishingStream roomId: %s, roomRole: %d, userInfo: %s", roomID, roomRole, loginInfo.toString());

            // One login at a time reaches loginRoom; a failure clears the flag for the retry. The
            // result goes to the member first, and then a toast is shown for success or the error code.
            if (!isLogin) {
                isLogin = true;
                mZegoLiveRoom.loginRoom(roomID, mRoomInfo.getRoomName(), roomRole, (errorCode, zegoStreamInfoList) -> {
                    if (ktvRoomMember != null) {
                        ktvRoomMember.onLoginCompletion(errorCode);
                    }
                    if (errorCode == 0) {
                        Toast.makeText(KtvMultiLiveActivity.this, "登陆房间成功", Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(KtvMultiLiveActivity.this, "登陆房间失败 错误码：" + errorCode, Toast.LENGTH_LONG).show();
                        isLogin = false;
                    }
                });
            }
        }

        @Override
        public void liveSetPreviewView(int index){
            ZegoApiManager.ZGLog.d("liveSetPreviewView index: %d", index);

            // An out-of-range index leaves apply_index unchanged.
            if(!checkIndex(index)) return;
            // Getting a preview seat is what marks this user as seated for the enqueue dialog.
            KtvMultiLiveActivity.this.apply_index = index;
            mZegoLiveRoom.setPreviewView(viewHolderList.get(index).videoTtv, 0);
        }

        @Override
        public void liveUpdatePlayView(int index, String streamID){
            ZegoApiManager.ZGLog.d("liveUpdatePlayView index: %d ;streamId: %s", index, streamID);

            if(!checkIndex(index)) return;
            mZegoLiveRoom.updatePlayView(streamID, viewHolderList.get(index).videoTtv);
        }

        @Override
        public void liveStartPreview(PlayingStreamChannel type){
            ZegoApiManager.ZGLog.d("liveStartPreview type: %s", type.name());

            mZegoLiveRoom.setPreviewViewMode(1);
            mZegoLiveRoom.startPreview();
        }

        @Override
        public void liveStopPreview(){
            ZegoApiManager.ZGLog.d("liveStopPreview");

            // The view is detached before the preview stops.
            mZegoLiveRoom.setPreviewView(null);
            mZegoLiveRoom.stopPreview();
        }

        @Override
        public void liveSetPlayVolume(String streamID, boolean enable){
            ZegoApiManager.ZGLog.d("liveSetPlayVolume streamId: %s, active: %s", streamID, enable);

            // The stream keeps playing and is only muted or unmuted, between volume 100 and 0.
            mZegoLiveRoom.setPlayVolume(enable ? 100 : 0, streamID);
        }

        @Override
        public int liveGetMediaPlayCurrentProgress(){

            // Both progress getters return 0 without a player and cast the player's long values to
            // int.
            if (player != null) {
                return (int)player.mMediaPlayer.getCurrentDuration();
            }
            return 0;
        }

        @Override
        public int liveGetMediaPlaySongTime(){
            if (player != null) {
                return (int)player.mMediaPlayer.getDuration();
            }

            return 0;
        }

        @Override
        public void liveSendMediaSideInfo(byte[] data, boolean syncPTS){
            // A direct buffer is filled and flipped, so its position is 0 and its limit equals the
            // data length before the engine reads it.
            ByteBuffer accompanyBuffer = ByteBuffer.allocateDirect(data.length);
            accompanyBuffer.put(data, 0, data.length);
            accompanyBuffer.flip();

            mZegoLiveRoom.sendMediaSideInfo(accompanyBuffer, data.length, syncPTS);
        }

        @Override
        public void liveOnSendRoomMsg(String msg){
            zegoSendRoomMsg(msg);
        }

        @Override
        public void livePlayAccompany(String songName, boolean enable){
            ZegoApiManager.ZGLog.d("playAccompany songName: %s, enable_aux: %b", songName, enable);

            // Starting copies the song's asset to device storage and plays that copy; an unknown
            // name starts nothing. Stopping does not depend on the name.
            if (enable) {
                if (songArray[0].equals(songName)) {
                    player.mMediaPlayer.start(SystemUtil.copyAssetsFile2Phone(KtvMultiLiveActivity.this, "haikuotiankong.mp3"), false);
                } else if (songArray[1].equals(songName)) {
                    player.mMediaPlayer.start(SystemUtil.copyAssetsFile2Phone(KtvMultiLiveActivity.this, "zhuoniqiu.mp3"), false);
                } else if (songArray[2].equals(songName)) {
                    player.mMediaPlayer.start(SystemUtil.copyAssetsFile2Phone(KtvMultiLiveActivity.this, "shishangzhiyoumamahao.mp3"), false);
                }
            } else {
                player.mMediaPlayer.stop();
            }
        }
    };

    /**
     * Guards liveLoginRoom; true while a login is pending or after one has succeeded.
     */
    boolean isLogin = false;

    @Override
    protected void onDestroy() {
        // The background thread is stopped first, so no queued manager signal runs against the
        // manager destroyed below.
        if(handlerKtvManager != null){
            handlerKtvManager.removeCallbacksAndMessages(null);
            handlerThreadKtvManager.quit();
        }

        // A pending invitation is declined so the other side does not keep waiting for it.
        if(mCountDownTimer != null) {
            mCountDownTimer.cancel();
            if(ktvRoomMember != null) {
                ktvRoomMember.agreeKaraoke(false);
            }
        }

        // Detaching the sender from the shared dispatcher stops signals from reaching this closing
        // screen.
        signalDispatcher.setSignalSender(null);

        mZegoLiveRoom.logoutRoom();
        mZegoLiveRoom.stopPlayingStream(streamID);
        mZegoLiveRoom.setZegoIMCallback(null);

        // Each KTV object has its delegates detached before destroyKtv, so teardown cannot call
        // back into this activity; the manager goes before the member.
        if(ktvRoomManager != null) {
            ktvRoomManager.setLiveDelegate(null);
            ktvRoomManager.destroyKtv();
            ktvRoomManager = null;
        }

        if(player != null){
            player.setCallback(null);
            player.unInitPlayer();
        }

        if(ktvRoomMember != null) {
            ktvRoomMember.setUiUpdateDelegate(null);
            ktvRoomMember.setLiveDelegate(null);
            ktvRoomMember.destroyKtv();
            ktvRoomMember = null;
        }

        mZegoLiveRoom.setZegoRoomCallback(null);
        mZegoLiveRoom.setZegoLivePublisherCallback(null);
        // The sender and the live delegate are released last, after nothing else can call them,
        // and super.onDestroy runs after all of this.
        signalSender.release();

        ktvRoomLiveDelegate.release();

        super.onDestroy();
    }
}
