package com.zego.ktv;

/**
 * Returned by KtvRoomMember.getKtvRoomState; reordering changes ordinal() values.
 */
public enum KtvRoomState {
    /*** 无状态*/
    STATELESS,
    /*** 通知进入合唱*/
    NOTIFICATION_KARAOKE,
    /*** 加入合唱*/
    CHORUS_JOIN,
    /*** 退出合唱*/
    CHORUS_EXIT,
    /*** 等待加入合唱*/
    WAIT_JOIN_CHORUS,
    /*** 开始合唱*/
    START_KARAOKE
}
