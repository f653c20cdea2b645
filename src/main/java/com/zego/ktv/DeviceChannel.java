package com.zego.ktv;

/* 音视频设备channel */
public enum DeviceChannel {
    /* 多人互动直播channel */
    MULTI_LIVE_CHANNEL,
    /* 主唱副唱channel */
    /**
     * Passed as ktvChannelLayout to KtvRoomMember.enableCamera and enableMic.
     */
    LEAD_SINGER_CHANNEL,
    /* 合唱channel */
    CHORUS_CHANNEL,
}
