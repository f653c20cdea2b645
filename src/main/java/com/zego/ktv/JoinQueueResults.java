package com.zego.ktv;

/**
 * Only JOIN_SUCCESS is success; timeout and failure are separate outcomes.
 */
public enum JoinQueueResults {
    /*** 加入超时*/
    JOIN_TIMEOUT,
    /*** 成功加入*/
    JOIN_SUCCESS,
    /*** 加入失败*/
    JOIN_FAILURE,
}
