/*
 * Publishing mode, audio only or audio with video; UserInfo carries it as an int field.
 */
package com.zego.ktv;

public enum PublishingType {
    /**
     * 纯音频.
     */
    AUDIO,
    /**
     * 音视频.
     */
    VIDEO
}
