/*
 * State passed to onMultiState together with a position index and user: idle, no member, audio or
 * video.
 */
package com.zego.ktv;

public enum MultiState {
    IDLE, NOMEMBER, AUDIO, VIDEO
}
