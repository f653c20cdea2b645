package com.zego.ktv;

/**
 * 演唱各状态.
 */
public enum SingerState {
    /**
     * 等待加入排麦.
     */
    WAIT_JOIN_QUEUE,
    /**
     * 等待排麦确认.
     */
    WAIT_CONFIRM_QUEUE_RESULTS,
    /**
     * 等待应用确认排麦.
     */
    WAIT_NOTIFICATION_KARAOKE,
    /**
     * 等待点播确认.
     */
    WAIT_AGREED_KARAOKE,
    /**
     * 等待加入合唱.
     */
    WAIT_JOIN_CHORUS,
    /**
     * 等待加入合唱麦结果.
     */
    WAIT_JOIN_CHORUS_RESULTS,
    /**
     * 等待开始演唱.
     */
    WAIT_START_KARAOKE,
    /**
     * 开始演唱.
     */
    START_KARAOKE,
    /**
     * 结束演唱.
     */
    KARAOKE_OVER
}
