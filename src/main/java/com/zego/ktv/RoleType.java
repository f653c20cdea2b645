package com.zego.ktv;

/**
 * 发送信令用户类型.
 */
public enum RoleType {
    /**
     * 房间管理员.
     */
    ROOM_MANAGER,
    /**
     * 房间成员.
     */
    ROOM_MEMBER
}
