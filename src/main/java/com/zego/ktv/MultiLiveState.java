/*
 * Steps of joining and leaving multi-user live, from waiting to join through to exit.
 */
package com.zego.ktv;

public enum MultiLiveState {
    WAIT_JOIN_MULTI_LIVE,
    WAIT_CONFIRM_JOIN_MULTI_LIVE,
    CONFIRM_JOIN_MULTI_LIVE,  // join 后确认收到，直接发送开始推流信令
    JOIN_MULTI_LIVE_SUCCESS,
    EXIT_MULTI_LIVE
}
