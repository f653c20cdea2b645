package com.zego.ktv;

/**
 * ui界面更新回调.
 */
public abstract class KtvUiUpdateDelegate {
    /**
     * 演唱状态更新，包括点歌、演唱等状态变化.
     *
     * @param state 演唱状态.
     */
    public abstract void onSingerState(SingerState state);

    /**
     * 麦上房间成员状态更新，包括麦下成员、领唱麦成员、伴唱麦成员.
     *
     * @param state 房间成员状态.
     */
    public abstract void onMemberState(MemberState state);

    /**
     * 展示/隐藏演唱ui控件.
     *
     * @param isShow 是否展示ui控件.
     * @param isLeadSinger 是否为领唱.
     */
    public abstract void onShowLiveUi(boolean isShow, boolean isLeadSinger);

    /**
     * 展示/隐藏播放本地视频界面.
     *
     * @param isShow 是否展示本地视频控件.
     */
    public abstract void onShowLiveVideoWidget(boolean isShow);

    /**
     * 是否开启Loading.
     *
     * @param isLoading 是否开启loading.
     * @param loadingModel loading类型，参考{@link LoadingType}.
     */
    public abstract void onLoading(boolean isLoading, LoadingType loadingModel);

    /**
     * Loading信息变化，开启、关闭、音视频状态变化等.
     *
     * @param isLoading 是否开启loading.
     * @param loadingType loading类型，参考{@link MultiLoading}.
     * @param index 所在最上面主视频位置，从1开始，区间为[1, maxMultiUserCount)
     */
    public abstract void onMultiLoading(boolean isLoading, MultiLoading loadingType, int index);

    /**
     * 开始拉流播放.
     */
    public abstract void onStartPlay();

    /**
     * 合唱倒计时.
     *
     * @param countdown 倒计时时长.
     * @param songName 歌曲名字.
     * @param isShow 是否显示.
     */
    public abstract void onWaitChorusCountdown(int countdown, String songName, boolean isShow);

    /**
     * 房间内广播消息.
     *
     * @param message 消息内容.
     * @param msgType 消息类型.
     * @param userInfo 相关用户信息.
     */
    public abstract void onBroadcastMessage(String message, RoomMsg msgType, UserInfo userInfo);

    /**
     * 通知加入加入合唱麦结果.
     *
     * @param result 加入结果.
     */
    public abstract void onJoinChorusResults(JoinChorusError result);

    /**
     * MV同步消息.
     */
    public abstract void onSyncSucces();

    /**
     * KTV房间引擎错误回调.
     *
     * @param error 错误类型.
     */
    public abstract void onKtvError(KtvError error);

    /**
     * MV流超时.
     */
    public abstract void onPublishingTimeout();

    /**
     * 加入排麦完成.
     *
     * @param result 加入排麦结果.
     */
    public abstract void onJoinKaraokeComplete(JoinQueueResults result);

    /**
     * 房间状态变化.
     *
     * @param state 房间状态.
     */
    public abstract void onKtvRoomChange(KtvRoomState state);

    /**
     * 音频流状态变化.
     */
    public abstract void onKtvAudioStreamChange();

    /**
     * 邀请用户唱歌消息.
     */
    public abstract void onNotificationKaraoke();

    /**
     * 邀请用户合唱.
     */
    public abstract void onJoinChorusUi(int countdown, UserInfo userInfo, boolean isShow);

    /**
     * 房间管理员退出.
     */
    public abstract void onRoomManagerExit();

    /**
     * 演唱结束.
     */
    public abstract void onKaraokeOver(UserInfo user, boolean interrupted);

    /**
     * 麦序更新通知，用于刷新ui.
     */
    public abstract void onPlayQueueUpdateNotice();

    /**
     * 歌词更新通知，用于刷新歌词显示.
     *
     * @param selfName 本地名字.
     * @param timestamp 歌词时间.
     */
    public abstract void onUpdateLyrics(String selfName, int timestamp);

    /**
     * 音频设备状态更新.
     *
     * @param deviceType 设备类型.
     * @param isOpen 开关状态.
     * @param deviceChannel 推流通道.
     */
    public abstract void onDeviceState(DeviceType deviceType, boolean isOpen, DeviceChannel deviceChannel);

    /**
     * 排麦开麦邀请超时.
     */
    public abstract void onNotificationKaraokeTimeOut();

    /**
     * 多人开麦设备状态更新.
     *
     * @param devType 设备类型.
     * @param index 房间位置.
     * @param isOpen 开关状态.
     */
    public abstract void onMultiDeviceState(DeviceType devType, int index, boolean isOpen);

    /**
     * 申请排麦开麦成功.
     *
     * @param multiLiveResults 1. JoinFailureBusy  繁忙，无法申请到开麦
     *                         2. JoinFailureCurrentAreLiveState 用户当前已经处于开麦状态
     *                         3. JoinSuccess  成功加入多人开麦
     *                         4. JoinOutTime  加入邀请上麦超时，结束流程
     *                         5. JoinFailurePublishingFailure  加入流推流失败
     *                         6. RequestSongFailure  请求播放多人开麦背景音乐失败.
     */
    public abstract void onJoinMultiLive(MultiLiveResults multiLiveResults);

    /**
     * 加入多人开麦状态回调.
     *
     * @param state 状态
     */
    public abstract void onMultiState(MultiState state, int index, UserInfo userInfo);
}
