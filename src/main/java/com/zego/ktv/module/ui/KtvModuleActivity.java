/*
 * Base screen for a karaoke room. It connects the live-room SDK callbacks to ktvRoomMember and
 * ktvRoomManager, runs the bottom toolbar and chat input, and applies voice effects. It also feeds
 * background music into the published stream as aux frames. onCreate runs initView,
 * initBottomTools, initCallback and initData, then creates the main-thread handler that httpUrl
 * and runUiThread post through. Incoming room events go to ktvRoomMember, which must be set before
 * they arrive, and broadcastMessage turns them into chat lines in msgAdapter. Leaving the screen
 * goes through over and overDialog, which call karaokeOver before finish.
 */
package com.zego.ktv.module.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.pgyersdk.update.PgyUpdateManager;
import com.zego.ktv.KtvRoomManager;
import com.zego.ktv.KtvRoomMember;
import com.zego.ktv.MemberUpdateType;
import com.zego.ktv.R;
import com.zego.ktv.RoomMsg;
import com.zego.ktv.SignalDispatcher;
import com.zego.ktv.UserInfo;
import com.zego.ktv.adapter.MsgAdapter;
import com.zego.ktv.adapter.PlayListAdapter;
import com.zego.ktv.adapter.SongListAdapter;
import com.zego.ktv.adapter.SoundEffectViewAdapter;
import com.zego.ktv.application.ZegoApiManager;
import com.zego.ktv.application.ZegoApplication;
import com.zego.ktv.entity.BigMessage;
import com.zego.ktv.entity.BroadcastMsg;
import com.zego.ktv.entity.RoomInfo;
import com.zego.ktv.ui.LogsActivity;
import com.zego.ktv.utils.BytesToInt;
import com.zego.ktv.utils.SystemUtil;
import com.zego.ktv.view.DisableTextView;
import com.zego.ktv.view.EnqueueDialog;
import com.zego.ktv.view.RoomTipDialog;
import com.zego.ktv.view.SoundEffectDialog;
import com.zego.zegoavkit2.audioprocessing.ZegoAudioProcessing;
import com.zego.zegoavkit2.audioprocessing.ZegoAudioReverbMode;
import com.zego.zegoavkit2.entities.AuxDataEx;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.callback.im.IZegoIMCallback;
import com.zego.zegoliveroom.entity.AuxData;
import com.zego.zegoliveroom.entity.ZegoBigRoomMessage;
import com.zego.zegoliveroom.entity.ZegoConversationMessage;
import com.zego.zegoliveroom.entity.ZegoRoomMessage;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;
import com.zego.zegoliveroom.entity.ZegoStreamQuality;
import com.zego.zegoliveroom.entity.ZegoUserState;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KtvModuleActivity extends FragmentActivity implements Handler.Callback, View.OnClickListener, SoundEffectViewAdapter.OnSoundEffectChangedListener, SoundEffectViewAdapter.OnSoundEffectAuditionCheckedListener {
    /**
     * Runtime permissions requested together by checkOrRequestPermission; it checks the same four
     * before deciding to ask.
     */
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    public ViewGroup            inputLayout;
    public DisableTextView      commentTv;
    public DisableTextView      originalTv;
    public DisableTextView      skipTv;
    public DisableTextView      soundEffectTv;
    public DisableTextView      endTv;
    public DisableTextView      enqueueTv;
    public TextView             sendMsgTv;
    private EditText            commentEt;
    /**
     * Toolbar container found in initBottomTools; the toolbar views above are public so
     * initBottomToolsByActivity can wire the buttons this class leaves without listeners.
     */
    public ViewGroup bottomToolsLayout;

    /**
     * Room whose big-room messages are accepted; onRecvBigRoomMessage drops anything tagged with
     * another room ID or with a null one.
     */
    public String mRoomID;
    public RoomInfo mRoomInfo;
    private RoomTipDialog     tipDialog;
    private EnqueueDialog     enqueueDialog;
    private SoundEffectDialog soundEffectDialog;

    public PlayListAdapter playListAdapter;
    public SongListAdapter songListAdapter;
    /**
     * Receives the content of every custom command; it is dereferenced without a null check.
     */
    public SignalDispatcher   signalDispatcher;
    /**
     * Largest visible-frame bottom seen so far, used as the full screen height when measuring the
     * soft keyboard; it starts at 0 and only grows.
     */
    private int screenHeight = 0;


    public MsgAdapter msgAdapter = new MsgAdapter();

    /**
     * Taken from the shared API manager when the activity is constructed, so every callback set in
     * initCallback is registered on that one instance.
     */
    public ZegoLiveRoom mZegoLiveRoom = ZegoApiManager.getInstance().getZegoLiveRoom();
    public KtvRoomManager ktvRoomManager = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initBottomTools and initViewPublic both call findViewById, and this class never sets a
        // content view itself, so the layout has to be in place once initView returns.
        initView();
        initBottomTools();
        initCallback();
        initData();

        // The update check is registered only when all four permissions are already granted;
        // otherwise the request with code 1002 is started and the check is skipped for this
        // launch.
        if(checkOrRequestPermission(1002))
            new PgyUpdateManager.Builder()
                .setForced(false)//设置是否强制更新
                .setUserCanRetry(false)         //失败后是否提示重新下载
                .setDeleteHistroyApk(false)     // 检查更新前是否删除本地历史 Apk
                .register();

        SystemUtil.setImmersedWindow(getWindow(), true);
        int statusBarHeight = getStatusBarHeight(KtvModuleActivity.this);
        // Parses the SDK string as an integer, so only API levels above 18 get the status bar
        // height passed to setStatusBarHeight.
        if (Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setStatusBarHeight(statusBarHeight);
        }

        // Created after initData, so runUiThread calls made from the init hooks post nothing
        // because handler is still null.
        handler = new Handler(getMainLooper(), this);
        initViewPublic();
    }
    public void initViewPublic(){
        logTv = findViewById(R.id.log_tv);
        logTv.setOnClickListener(this);

        getSoundEffectDialog().setOnSoundEffectAuditionCheckedListener(this);
        getSoundEffectDialog().setOnSoundEffectChangedListener(this);

        inputLayout = findViewById(R.id.input_layout);
        final ViewGroup rootLayout = findViewById(R.id.root_layout);
        // Runs after every layout pass, so the input bar shows and hides with the keyboard.
        // Example: full height 1920 and a visible bottom of 1100 give softHeight 820, above the
        // 100 pixel threshold. The bar is shown, the edit field focused, and 100 ms later the bar
        // is scrolled by 820.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            rootLayout.getWindowVisibleDisplayFrame(r);
            screenHeight = Math.max(screenHeight, r.bottom);
            int softHeight = screenHeight - r.bottom;
            if (softHeight > 100) {
                inputLayout.postDelayed(() -> inputLayout.scrollTo(0, softHeight), 100);
                inputLayout.setVisibility(View.VISIBLE);
                commentEt.requestFocus();
            } else {
                // Any gap of 100 pixels or less counts as a closed keyboard, so the scroll is
                // undone and the input bar hidden.
                inputLayout.scrollTo(0, 0);
                inputLayout.setVisibility(View.GONE);
            }
        });
    }


    protected void initData() {

    }

    protected void initView() {

    }

    protected void setStatusBarHeight(int statusBarHeight) {}

    /**
     * Only the plain content goes out as a big-room message with the arguments 1 and 1. The result
     * callback does nothing, so a failed send is not reported.
     */
    public void zegoSendRoomMsg(String content) {
        BigMessage bigMessage = new BigMessage();
        bigMessage.setContent(content);
        bigMessage.setFromUserName(ZegoApiManager.getInstance().getName());
        mZegoLiveRoom.sendBigRoomMessage(
                1, 1, content,
                (errorCode, roomID, messageID) -> {

                });

    }

    /**
     * Only the sender's ID and name are taken; the other UserInfo fields get empty strings and
     * zeros.
     */
    private UserInfo zegoBigRoomMessageToUserInfo(ZegoBigRoomMessage bigRoomMessage) {
        UserInfo userInfo = new UserInfo(bigRoomMessage.fromUserID, bigRoomMessage.fromUserName,
                "", "", 0, 0, 0);
        return userInfo;
    }

    protected void initCallback() {
        mZegoLiveRoom.setZegoRoomCallback(new IZegoRoomCallback() {
            @Override
            public void onKickOut(int reason, String roomID) {

            }

            @Override
            public void onDisconnect(int errorCode, String roomID) {

            }

            @Override
            public void onReconnect(int errorCode, String roomID) {

            }

            @Override
            public void onTempBroken(int errorCode, String roomID) {

            }

            @Override
            public void onStreamUpdated(int type, ZegoStreamInfo[] zegoStreamInfos, String roomID) {

            }

            @Override
            public void onStreamExtraInfoUpdated(ZegoStreamInfo[] zegoStreamInfos, String roomID) {

            }

            @Override
            public void onRecvCustomCommand(String fromUserID, String fromUserName, String content, String roomID) {
                // Only the command content is forwarded. signalDispatcher
                // must be set by a subclass before any custom command arrives.
                KtvModuleActivity.this.signalDispatcher.receiveSignal(content);
            }
        });

        mZegoLiveRoom.setZegoIMCallback(new IZegoIMCallback() {//聊天室人员变动及消息


            @Override
            public void onUserUpdate(ZegoUserState[] zegoUserStates, int updateType) {
                // Each state is reported separately to the manager and to the member, whichever
                // are set. An updateFlag of 1 means ADD, and any other value is reported as
                // REMOVE.
                for (int j = 0; j < zegoUserStates.length; j++) {
                    ZegoUserState userState = zegoUserStates[j];
                    UserInfo userInfo = new UserInfo(
                            userState.userID,
                            userState.userName, "", "", 0, 0, 0);
                    if (ktvRoomManager != null) {
                        ktvRoomManager.onRoomMemberUpdated(userState.updateFlag == 1 ?
                                MemberUpdateType.ADD : MemberUpdateType.REMOVE, userInfo);
                    }
                    if (ktvRoomMember != null) {
                        ktvRoomMember.onRoomMemberUpdated(userState.updateFlag == 1 ?
                                MemberUpdateType.ADD : MemberUpdateType.REMOVE, userInfo);
                    }
                }
            }

            @Override
            public void onRecvRoomMessage(String roomID, ZegoRoomMessage[] zegoRoomMessages) {

            }

            @Override
            public void onRecvConversationMessage(String roomID, String conversationID, ZegoConversationMessage zegoConversationMessage) {

            }

            @Override
            public void onUpdateOnlineCount(String roomID, int count) {

            }

            @Override
            public void onRecvBigRoomMessage(String roomId, ZegoBigRoomMessage[] zegoBigRoomMessages) {//有新消息收到

                if ( roomId==null||!roomId.equals(mRoomID)) {
                    return;
                }
                // Messages are forwarded in the order they arrive, each with a UserInfo built from
                // its sender; ktvRoomMember must be set by then.
                if (zegoBigRoomMessages.length == 0) {
                    return;
                }
                for (int i = 0; i < zegoBigRoomMessages.length; i++) {
                    ktvRoomMember.receiveRoomMsg(zegoBigRoomMessages[i].content,
                            zegoBigRoomMessageToUserInfo(zegoBigRoomMessages[i]));
                }
            }
        });

        mZegoLiveRoom.setZegoLivePlayerCallback(new IZegoLivePlayerCallback() {
            @Override
            public void onPlayStateUpdate(int error, String streamID) {
                // Error 0 is reported to the member as a successful play of that stream, and any
                // other code as a failure.
                ZegoApiManager.ZGLog.d("onPlayStateUpdate error: %s", error);
                if (ktvRoomMember != null) {
                    ktvRoomMember.playSuccess(error == 0, streamID);
                }
            }

            @Override
            public void onPlayQualityUpdate(String streamID, ZegoStreamQuality zegoStreamQuality) {

            }

            @Override
            public void onInviteJoinLiveRequest(int seq, String roomId, String fromUserID,
                                                String fromUserName) {
            }

            @Override
            public void onRecvEndJoinLiveCommand(String roomID, String fromUserID,
                                                 String fromUserName) {
            }

            @Override
            public void onVideoSizeChangedTo(String streamID, int width, int height) {

            }
        });

        mZegoLiveRoom.setZegoLivePublisherCallback(new IZegoLivePublisherCallback() {
            @Override
            public AuxData onAuxCallback(int dataLen) {
                // Returns no aux data from this callback; handleAuxCallback builds the music
                // frames when called.
                return null;
            }

            @Override
            public void onCaptureVideoSizeChangedTo(int width, int height) {

            }

            @Override
            public void onPublishStateUpdate(int error, String streamID,
                                             HashMap<String, Object> info) {
                // Error 0 marks the publish of streamID as successful, and any other code as
                // failed; ktvRoomMember is used without a null check here.
                if (error == 0) {
                    ktvRoomMember.publishingSuccess(streamID, true);
                } else {
                    ktvRoomMember.publishingSuccess(streamID, false);
                }
            }

            @Override
            public void onJoinLiveRequest(int seq, String fromUserID, String fromUserName, String roomID) {

            }

            @Override
            public void onPublishQualityUpdate(String streamID, ZegoStreamQuality zegoStreamQuality) {

            }

            @Override
            public void onMixStreamConfigUpdate(int errorCode, String mixStreamID, HashMap<String, Object> info) {

            }
        });
    }

    /**
     * Returns false only when there is a member and the field is empty, so the caller leaves the
     * keyboard open and a toast asks for text. Without a member nothing is sent, yet true is still
     * returned so the keyboard is hidden.
     */
    public boolean send() {
        if (ktvRoomMember != null) {
            String content = getEditTextContent();
            if (content == null) {
                Toast.makeText(this, "请输入需要发送的内容", Toast.LENGTH_LONG).show();
                return false;
            }
            ktvRoomMember.sendRoomMsg(content);
            return true;
        } else {
            return true;
        }
    }

    /**
     * Returns null for an empty field and leaves it as it is. Otherwise it returns the text and
     * clears the field, so the same text is not sent twice.
     */
    private String getEditTextContent() {
        Editable text = commentEt.getText();
        if (text == null || TextUtils.isEmpty(text.toString())) {
            return null;
        }
        String res = text.toString();
        commentEt.setText("");
        return res;
    }

    /**
     * Reads the platform's internal status_bar_height dimension by reflection and converts its
     * resource ID to pixels. Any failure on the way, such as a missing class or field, is printed
     * and 75 is returned.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 75;
        try {
            int height = 0;
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int resourceId = Integer.parseInt(field.get(o).toString());
            height = context.getResources().getDimensionPixelSize(resourceId);
            return height;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void initBottomTools() {
        bottomToolsLayout = findViewById(R.id.bottom_tools_layout);
        commentTv = findViewById(R.id.tool_comment_tv);
        originalTv = findViewById(R.id.tool_original_tv);
        skipTv = findViewById(R.id.tool_skip_tv);
        soundEffectTv = findViewById(R.id.tool_sound_effect_tv);
        endTv = findViewById(R.id.tool_end_tv);
        enqueueTv = findViewById(R.id.tool_enqueue_tv);
        sendMsgTv = findViewById(R.id.send_msg_tv);
        commentEt = findViewById(R.id.comment_edit_text);
        // Only these three buttons get listeners here; original, skip, end and enqueue are left
        // for initBottomToolsByActivity.
        commentTv.setOnClickListener(this);
        soundEffectTv.setOnClickListener(this);
        sendMsgTv.setOnClickListener(this);

        initBottomToolsByActivity();
    }

    protected void initBottomToolsByActivity() {

    }

    public TextView logTv;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the log viewer.
            case R.id.log_tv:
                Intent intent = new Intent(this, LogsActivity.class);
                startActivity(intent);
                break;
            case R.id.tool_comment_tv:
                // Shows the input bar and asks for the keyboard; once it opens, the global layout
                // listener keeps the bar visible and scrolled above it.
                inputLayout.setVisibility(View.VISIBLE);
                commentEt.requestFocus();
                InputMethodManager imm = (InputMethodManager) this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(commentEt, InputMethodManager.SHOW_IMPLICIT);
                break;
            case R.id.tool_sound_effect_tv:
                getSoundEffectDialog().show();
                break;
            case R.id.send_msg_tv:
                // The keyboard is toggled closed only after send reports success, so an empty
                // message keeps it open for typing.
                if (send()) {
                    InputMethodManager im = ((InputMethodManager) this
                            .getSystemService(Context.INPUT_METHOD_SERVICE));
                    if (im.isActive()) {
                        im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                break;
            default:
                break;
        }
    }

    protected void resetAccompaniment() {
        originalTv.setText(getString(R.string.original));
    }

    /**
     * Created once and reused, which is why overDialog calls reset before configuring it.
     */
    public RoomTipDialog getTipDialog() {
        if (tipDialog == null) {
            tipDialog = new RoomTipDialog(this);
        }
        return tipDialog;
    }

    public EnqueueDialog getEnqueueDialog() {
        if (enqueueDialog == null) {
            // createEnqueueDialog returns null here, so this getter returns null and tries again
            // on every call until that method returns a dialog.
            enqueueDialog = createEnqueueDialog();
        }
        return enqueueDialog;
    }

    public SoundEffectDialog getSoundEffectDialog() {
        if (soundEffectDialog == null) {
            soundEffectDialog = new SoundEffectDialog(this);
        }
        return soundEffectDialog;
    }

    protected EnqueueDialog createEnqueueDialog() {
        return null;
    }

    @Override
    public void onSoundEffectChanged(int which) {
        switch (which) {
            case 16://变声
                ZegoAudioProcessing.setVoiceChangerParam(0);
                break;
            case 17:
                ZegoAudioProcessing.setVoiceChangerParam(7);
                break;
            case 18:
                ZegoAudioProcessing.setVoiceChangerParam(-3);
                break;
            case 32://立体声
                ZegoAudioProcessing.enableVirtualStereo(false, 0);
                break;
            case 33:
                ZegoAudioProcessing.enableVirtualStereo(true, 120);
                break;
            case 34:
                ZegoAudioProcessing.enableVirtualStereo(true, 60);
                break;
            case 48://混响
                ZegoAudioProcessing.enableReverb(false, ZegoAudioReverbMode.SOFT_ROOM);
                break;
            case 49:
                ZegoAudioProcessing.enableReverb(true, ZegoAudioReverbMode.WARM_CLUB);
                break;
            case 50:
                ZegoAudioProcessing.enableReverb(true, ZegoAudioReverbMode.LARGE_AUDITORIUM);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSoundEffectAuditionChecked(boolean isChecked) {
        mZegoLiveRoom.enableLoopback(isChecked);
        if (!isChecked) {
            Toast.makeText(this, R.string.sound_effect_audition_close_tip, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Turns a room event into a chat line in msgAdapter; userInfo must not be null because its
     * song and user name are read first. System events use string resources formatted with the
     * user name and, for queue, start and end events, the song name. Only USER_CUSTOM_MESSAGE uses
     * message and sets the sender name. A type with no branch still adds a BroadcastMsg with its
     * default fields.
     */
    public void broadcastMessage(String message, RoomMsg type, UserInfo userInfo) {
        String songName = userInfo.getSongName();
        String userName = userInfo.getUserName();
        BroadcastMsg roomMsg = new BroadcastMsg();

        if (type == RoomMsg.ADD_USER) {
            roomMsg.type = BroadcastMsg.TYPE_SYSTEM;
            roomMsg.msg = getString(R.string.add_user, userName);
        } else if (type == RoomMsg.EXIT_USER) {
            roomMsg.type = BroadcastMsg.TYPE_SYSTEM;
            roomMsg.msg = getString(R.string.user_exit, userName);
        } else if (type == RoomMsg.USER_JOIN_KARAOKE_QUEUE) {
            roomMsg.type = BroadcastMsg.TYPE_SYSTEM;
            roomMsg.msg = getString(R.string.user_join_karaoke_queue, userName, songName);
        } else if (type == RoomMsg.USER_JOIN_CHORUS) {
            roomMsg.type = BroadcastMsg.TYPE_SYSTEM;
            roomMsg.msg = getString(R.string.user_join_chorus, userName);
        } else if (type == RoomMsg.USER_SONG_SINGING_END) {
            roomMsg.type = BroadcastMsg.TYPE_SYSTEM;
            roomMsg.msg = getString(R.string.user_song_singing_end, userName, songName);
        } else if (type == RoomMsg.USER_EXIT_SINGING) {
            roomMsg.type = BroadcastMsg.TYPE_SYSTEM;
            roomMsg.msg = getString(R.string.user_exit_singing, userName);
        } else if (type == RoomMsg.USER_START_SINGING) {
            roomMsg.type = BroadcastMsg.TYPE_SYSTEM;
            roomMsg.msg = getString(R.string.user_start_singing, userName, songName);
        } else if (type == RoomMsg.USER_CUSTOM_MESSAGE) {
            roomMsg.type = BroadcastMsg.TYPE_COMMENT;
            roomMsg.name = userName;
            roomMsg.msg = message;
        }
        msgAdapter.addRoomMsg(roomMsg);
    }

    /**
     * Expects the launching intent to carry a Bundle under "value"; without it the lookup fails.
     */
    public Object getEntity(String tag) {
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("value");
        return bundle.getSerializable(tag);
    }

    @Override
    public boolean handleMessage(Message msg) {
        Map<String, String> map  = (Map<String, String>) msg.obj;
        httpReturn(map.get("body"),map.get("tag"));
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    Handler handler;
    /**
     * Pending messages are dropped so httpReturn never runs after destroy, and the handler is
     * nulled so runUiThread and late HTTP results post nothing; the request queue is stopped. The
     * audio effects are set through static calls, so they are put back to their off values, the
     * same as codes 16, 32 and 48.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // handler is assumed non-null here, which holds once onCreate has run to the end.
        handler.removeCallbacksAndMessages(null);
        handler=null;
        if (mQueue != null) {
            mQueue.stop();
        }
        ZegoAudioProcessing.setVoiceChangerParam(0);
        ZegoAudioProcessing.enableVirtualStereo(false, 0);
        ZegoAudioProcessing.enableReverb(false, ZegoAudioReverbMode.SOFT_ROOM);
        mZegoLiveRoom.enableLoopback(false);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Hides the input bar and the keyboard so neither is still showing when the screen comes
        // back.
        inputLayout.setVisibility(View.GONE);
        InputMethodManager im = ((InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE));
        im.hideSoftInputFromWindow(commentEt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Created on the first httpUrl call from the application context, so it may stay null for the
     * life of the screen.
     */
    RequestQueue mQueue;
    /**
     * Uses one request queue for the screen, stopped in onDestroy. The result is handed to the
     * main thread with its tag under "tag", unless the screen is destroyed by then. A failed request
     * arrives as the body "error".
     */
    public void httpUrl(final String url, final String tag){
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(ZegoApplication.sApplicationContext);
        }
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String body) {
                        Map<String, String> map = new HashMap<>();
                        map.put("body",body);
                        map.put("tag",tag);
                        if (handler != null) {
                            handler.sendMessage(handler.obtainMessage(0,map));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Map<String, String> map = new HashMap<>();
                map.put("body","error");
                map.put("tag",tag);
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(0,map));
                }
            }
        });
        mQueue.add(stringRequest);
    }
    /**
     * Receives every HTTP result on the main thread with the tag given to httpUrl; a failed
     * request arrives with the body "error".
     */
    public void httpReturn(String body, String tag){

    }

    /**
     * Single frame object reused for every aux callback, so each returned frame is overwritten by
     * the next call.
     */
    AuxDataEx auxData;
    protected InputStream mIsBackgroundMusic = null;
    public KtvRoomMember ktvRoomMember = null;
    /**
     * Every aux frame is tagged as one channel at 16000 Hz, whatever the source stream holds.
     */
    static final int AUX_DATA_CHANNEL_COUNT = 1;
    static final int AUX_DATA_SAMPLE_RATE = 16000;
    /**
     * Starts at -1 so the first getSeq call returns 0.
     */
    int seq= -1;
    /**
     * Fixed amount added to progress per aux callback, whatever dataLen is.
     */
    int auxReadTimeMs = 10;
    int progress = 0;
    /**
     * Read buffer shared across aux callbacks; it only grows.
     */
    byte[] bytes = null;

    /**
     * Resets the playback position used for the timestamps in handleAuxCallback.
     */
    public void clearProgress(){
        progress = 0;
    }

    public int getSeq() {
        // Increments before returning, so calls give 0, 1, 2 and so on.
        seq++;
        return seq;
    }

    /**
     * Fills one aux frame from mIsBackgroundMusic. Each call counts as auxReadTimeMs (10 ms) of
     * playback, so 100 calls advance progress by 1000. Returns null when there is no stream, the
     * stream is exhausted or a read fails.
     */
    protected AuxDataEx handleAuxCallback(KtvRoomMember ktvRoomMember, int dataLen) {
        if (mIsBackgroundMusic != null) {
            AuxDataEx auxFrame = getAuxData(dataLen);
            // Progress is advanced before the read, so the first frame already counts as 10 ms.
            progress = progress + auxReadTimeMs;
                try {
                    byte[] buffer = getBytes(dataLen);
                    int read = mIsBackgroundMusic.read(buffer, 0, dataLen);
                    // End of stream, 0 or -1, closes and drops the stream, resets progress and the
                    // shared frame, and ends the song as not interrupted.
                    if (read <= 0) {
                        mIsBackgroundMusic.close();
                        mIsBackgroundMusic = null;
                        clearProgress();
                        auxData = null;
                        karaokeOver(false);
                        return null;
                    }
                    // A short read is padded with silence, so no bytes of the last frame are resent.
                    Arrays.fill(buffer, read, dataLen, (byte) 0);
                    // Copies the whole dataLen bytes, including any silence padding, and flips the
                    // buffer so the SDK reads from the start.
                    auxFrame.auxDataBuf.put(buffer, 0, dataLen);
                    auxFrame.auxDataBuf.flip();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed read gives no frame: the stream is closed and dropped, and the song
                    // ends as interrupted.
                    try {
                        mIsBackgroundMusic.close();
                    } catch (IOException ignored) {
                    }
                    mIsBackgroundMusic = null;
                    clearProgress();
                    karaokeOver(true);
                    return null;
                }
            auxFrame.auxDataBufLen = dataLen;
            auxFrame.channelCount = AUX_DATA_CHANNEL_COUNT;
            auxFrame.sampleRate = AUX_DATA_SAMPLE_RATE;
                int currentProgress = this.progress;
                // A timestamp is attached only on frames where progress is a whole multiple of
                // 1000. Example: after 100 calls progress is 1000, so the value 2000 is converted
                // by BytesToInt and sent as side info. The other 99 frames in each second keep the
                // zero length set in getAuxData.
                if ((currentProgress%1000) == 0) {
                    currentProgress = currentProgress+1000;
                    byte[] timeMS = BytesToInt.intToBytes(currentProgress);
                    auxFrame.mediaSideInfoBuf = ByteBuffer.allocateDirect(timeMS.length);
                    auxFrame.mediaSideInfoBuf.put(timeMS, 0, timeMS.length);
                    auxFrame.mediaSideInfoBuf.flip();
                    auxFrame.mediaSideInfoBufLen = timeMS.length;
                    auxFrame.packet = false;
                }
            return auxFrame;
        }
        return null;
    }



    /**
     * Reallocates only when the held array is missing or shorter than len, so a larger array is
     * kept when len shrinks.
     */
    private byte[] getBytes(int len){
        if(bytes==null||bytes.length<len){
            bytes = new byte[len];
        }
        return bytes;
    }
    /**
     * Reuses the frame and its audio buffer while the capacity is enough. It resets the side-info
     * length to 0 and clears that buffer, so a timestamp from an earlier frame is not sent again.
     */
    private AuxDataEx getAuxData(int len) {
        if (auxData == null) {
            auxData = new AuxDataEx();
        }
        if (auxData.auxDataBuf == null || auxData.auxDataBuf.capacity() < len) {
            auxData.auxDataBuf = ByteBuffer.allocateDirect(len);
        }
        auxData.mediaSideInfoBufLen = 0;
        if (auxData.mediaSideInfoBuf != null) {
            auxData.mediaSideInfoBuf.clear();
        }
        return auxData;
    }

    /**
     *演唱结束或退出时调用
     */
    protected  void  karaokeOver(boolean interruptSinging){ }
    /**
     * 在主线程里跑代码
     */

    protected void runUiThread(Runnable runnable){
        // Posts only while the handler exists, that is from the end of onCreate until onDestroy;
        // runnables passed outside that span are dropped.
        if(handler!=null){
            handler.post(runnable);
        }
    }

    /**
     * Managers, room role 1, and users with a song in the queue get a confirmation dialog;
     * everyone else leaves at once without karaokeOver being called.
     */
    public void over(@Nullable View view) {
        if ((mRoomInfo != null && mRoomInfo.getRoomRole() == 1)
            || hasEnqueueSong()) {
            overDialog();
        } else {
            finish();
        }
    }

    /**
     * Returns true when any queue entry has the current user's ID; no member or no queue list
     * gives false.
     */
    private boolean hasEnqueueSong(){
        if (ktvRoomMember != null) {
            List<UserInfo> list = ktvRoomMember.getRoomQueueInfo();
            if (list != null) {
                for (UserInfo userInfo : list) {
                    if(ZegoApiManager.getInstance().getUserId().equals(userInfo.getUserId())){
                        return true;
                    }
                }
            }else {
                return false;
            }
        }
        return false;
    }


    private void overDialog() {
        RoomTipDialog tipDialog = getTipDialog();
        // The dialog is shared, so it is reset before the title, text and buttons are set.
        tipDialog.reset();
        tipDialog.setCancelable(true);
        tipDialog.setCanceledOnTouchOutside(true);
        tipDialog.mTitleTv.setText(R.string.room_exit_tip_title);
        tipDialog.mDescTv.setText(
                (mRoomInfo != null && mRoomInfo.getRoomRole() == 1) ?
                R.string.room_exit_tip_desc_manager
                : R.string.room_exit_tip_desc_member);
        tipDialog.mButtonOk.setVisibility(View.VISIBLE);
        tipDialog.mButtonOk.setText(R.string.confirm);
        // Confirming ends the song as interrupted before the screen finishes.
        tipDialog.mButtonOk.setOnClickListener(v -> {
            tipDialog.dismiss();
            karaokeOver(true);
            finish();
        });
        tipDialog.mButton1.setVisibility(View.VISIBLE);
        tipDialog.mButton1.setText(R.string.cancel);
        tipDialog.mButton1.setOnClickListener(v -> tipDialog.dismiss());
        tipDialog.mCloseIv.setVisibility(View.VISIBLE);
        tipDialog.show();
    }




    @Override
    public void onBackPressed() {
        // Back goes through the same exit path as the end button, so managers and queued users are
        // asked first.
        over(null);
    }

    /**
     * Returns true when running below API 23 or when all four permissions are already granted.
     * Otherwise it starts the system request with requestCode and returns false without waiting
     * for the answer.
     */
    private boolean checkOrRequestPermission(final int requestCode) {
        //android 6 以下版本不需要动态授权，会默认安装时获取所有权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //判断是否获取了所需权限
            if ((ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                 != PackageManager.PERMISSION_GRANTED)
                || ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                   != PackageManager.PERMISSION_GRANTED
                ||(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                 != PackageManager.PERMISSION_GRANTED)
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                  != PackageManager.PERMISSION_GRANTED
            ) {
                //没有获取，现在申请
                requestPermissions(PERMISSIONS_STORAGE, requestCode);
                return false;
            }
        }
        return true;
    }


    public interface MyOnClick{
        void onClick();
    }
    public interface JoinQueueCallback {
        void enabled(boolean enabled);
    }

}
