/*
 * Enum holding the same two constants as DeviceType: AUDIO and CAMERA.
 */
package com.zego.ktv;

public enum Ktv {
    AUDIO,
    CAMERA
}
