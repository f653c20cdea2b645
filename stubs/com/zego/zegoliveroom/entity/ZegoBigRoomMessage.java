// Stand-in for the vendor room SDK, written from the app's calls (not the vendor's code).
package com.zego.zegoliveroom.entity;

/** A message sent to everyone in the room. */
public class ZegoBigRoomMessage {
    public String fromUserID;
    public String fromUserName;
    /**
     * The SDK class also has a messageID field; this stub has none.
     */
    public String content;
}
