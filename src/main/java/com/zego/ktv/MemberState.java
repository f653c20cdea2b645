package com.zego.ktv;

/**
 * 成员角色.
 */
public enum MemberState {
    /**
     * 成员角色.
     */
    IDLE, LEAD_SINGER, CHORUS
}
