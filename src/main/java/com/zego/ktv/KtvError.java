package com.zego.ktv;

/**
 * Each constant names the failed step: publish, login, chorus play, singer play, state sync.
 */
public enum KtvError {
    /*** 发流失败*/
    PUBLISHING_FAILURE,
    /*** 登录房间失败*/
    LOGIN_ROOM_FAILURE,
    /*** 拉合唱流失败*/
    PLAY_CHORUS_STREAM_FAILURE,
    /*** 播放单主流失败*/
    PLAY_SINGER_STREAM_FAILURE,
    /*** 同步状态失败*/
    SYNC_STATE_FAILURE,
}
