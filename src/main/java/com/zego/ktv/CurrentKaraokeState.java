package com.zego.ktv;

/**
 * Constants follow the join flow; reordering changes their ordinal() values.
 */
public enum CurrentKaraokeState {
    /// 等待加入Live
    WAIT_JOIN_KARAOKE,
    /// 等待确认加入Live
    WAIT_CONFIRM_JOIN_KARAOKE,
    /// 等待加入合唱
    WAIT_JOIN_CHORUS,
    /// 等待开始合唱
    WAIT_START_KARAOKE,
    /// 开始合唱
    START_KARAOKE,
    /// 结束合唱
    KARAOKE_OVER,
}
