/*
 * Room mode: single-user MV, multi-user KTV, or multi-user open-mic live.
 */
package com.zego.ktv;

public enum RoomType {
    /**
     * 单人KTV.
     */
    MV,
    /**
     * 多人KTV.
     */
    LIVE,
    /**
     * 多人开麦.
     */
    MULTI_LIVE
}
