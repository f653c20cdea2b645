package com.zego.ktv;

/**
 * 不同loading类型.
 * Ready_Sing 外部可以开启【点击停止】工具栏以及UI
 * Start_Singing_Load 外部关闭【点击停止】工具栏以及UI
 * Ready_join_chorus 外部展示加入合唱ui
 */
public enum LoadingType {
    /**
     * Declaration order fixes each constant's ordinal, so add new values at the end.
     */
    READY_SING, START_SINGING_LOAD, READY_JOIN_CHORUS
}
