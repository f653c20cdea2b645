/*
 * Kinds of room broadcast message, delivered through onBroadcastMessage with the text and related
 * UserInfo; eight kinds cover joins, exits, singing and custom text.
 */
package com.zego.ktv;

public enum RoomMsg {
    /**
     * 添加新麦上用户信息.
     */
    ADD_USER,
    /**
     * 麦上用户成功下麦信息.
     */
    EXIT_USER,
    /**
     * 加入排麦信息.
     */
    USER_JOIN_KARAOKE_QUEUE,
    /**
     * 加入合唱信息.
     */
    USER_JOIN_CHORUS,
    /**
     * 结束领唱/伴唱.
     */
    USER_SONG_SINGING_END,
    /**
     * 用户退唱.
     */
    USER_EXIT_SINGING,
    /**
     * 用户开唱.
     */
    USER_START_SINGING,
    /**
     * 用户自定义信息.
     */
    USER_CUSTOM_MESSAGE
}
