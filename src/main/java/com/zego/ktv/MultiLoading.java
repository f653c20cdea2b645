/*
 * Loading phases passed to onMultiLoading: ready to join, joined, or exited multi-user live.
 */
package com.zego.ktv;

public enum MultiLoading {
    READY_JOIN_MULTI, JOIN_SUCCESS, EXIT_MULTI_LIVE
}
