package com.zego.ktv;

/**
 * 加入结果.
 *
 * JoinFailureBusy  繁忙，无法申请到开麦
 * JoinFailureCurrentAreLiveState 用户当前已经处于开麦状态
 * JoinSuccess  成功加入多人开麦
 * JoinOutTime  加入邀请上麦超时，结束流程
 * JoinFailurePublishingFailure  加入流推流失败
 * RequestSongFailure  请求播放多人开麦背景音乐失败
 */
public enum MultiLiveResults {
    /**
     * The same six outcomes, in the same order, as listed for onJoinMultiLive.
     */
    JOIN_FAILURE_BUSY, JOIN_FAILURE_CURRENT_ARE_LIVE_STATE, JOIN_SUCCESS,
    JOIN_OUT_TIME, JOIN_FAILURE_PUBLISHING_FAILURE, REQUEST_SONG_FAILURE
}
