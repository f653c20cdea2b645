/*
 * Four outcomes of a join-chorus request, including the success value JOIN_SUCCESS.
 */
package com.zego.ktv;

public enum JoinChorusError {
    /*** 超过合唱限制人数*/
    CHORUS_EXCEEDS_MAX,
    /*** 当前模式禁止加入合唱*/
    CURRENT_BAN_JOIN_CHORUS,
    /*** 成功加入合唱*/
    JOIN_SUCCESS,
    /*** 已经加入了并且禁止重复加入合唱*/
    BAN_REPEAT_JOIN_CHORUS,
}
