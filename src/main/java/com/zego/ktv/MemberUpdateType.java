/*
 * Two-value enum, ADD or REMOVE, marking whether a room-member update adds or removes entries.
 */
package com.zego.ktv;

public enum MemberUpdateType {
    /**
     * 用于重置房间成员数据以及设置房间成员数据.
     */
    ADD, REMOVE
}
