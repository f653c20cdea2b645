/*
 * Plain holder for one broadcast message: a type code, the message text and a sender name.
 */
package com.zego.ktv.entity;

public class BroadcastMsg {
    public static final int TYPE_COMMENT = 136;
    public static final int TYPE_SYSTEM = 8;

    public int type;
    public String msg;
    public String name;
}
