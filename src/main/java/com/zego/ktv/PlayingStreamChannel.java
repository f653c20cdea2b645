/*
 * Two playback channels: one for the lead singer's stream and one for the chorus stream.
 */
package com.zego.ktv;

public enum PlayingStreamChannel {
    LEAD_SINGER_CHANNEL, CHORUS_CHANNEL
}
