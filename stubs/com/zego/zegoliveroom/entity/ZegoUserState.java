// Stand-in for the vendor room SDK, written from the app's calls (not the vendor's code).
package com.zego.zegoliveroom.entity;

/** A user who entered (updateFlag 1) or left (updateFlag 2) the room. */
public class ZegoUserState {
    public String userID;
    public String userName;
    /**
     * The SDK class also has roomRole; this stub doesn't.
     */
    public int updateFlag;
}
