// Stand-in for the vendor room SDK, written from the app's calls (not the vendor's code).
package com.zego.zegoliveroom.entity;

/** A stream published in the room. */
public class ZegoStreamInfo {
    public String streamID;
    public String userID;
    /**
     * The SDK class also carries extraInfo; this stub doesn't.
     */
    public String userName;
}
