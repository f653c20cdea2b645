/*
 * Plain holder whose two setters store a chat message's text and its sender's name.
 */
package com.zego.ktv.entity;

/**
 * A room chat message: its text and the sender's name.
 */
public class BigMessage {
    private String content;
    private String fromUserName;

    public void setContent(String content) {
        this.content = content;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }
}
