/*
 * Enum with two constants, AUDIO and CAMERA, in that ordinal order.
 */
package com.zego.ktv;

/* 音视频设备type */
public enum DeviceType {
    AUDIO, CAMERA,
}
