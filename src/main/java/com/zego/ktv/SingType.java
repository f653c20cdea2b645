package com.zego.ktv;

/**
 * 0 idle，空闲状态; 1 single，独唱; 2 chorus, 合唱.
 */
public enum SingType {
    /**
     * 默认状态.
     */
    IDLE,
    /**
     * 独唱状态.
     */
    SINGLE,
    /**
     * 合唱状态.
     */
    CHORUS
}
