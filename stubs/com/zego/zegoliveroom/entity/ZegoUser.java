// Stand-in for the vendor room SDK, written from the app's calls (not the vendor's code).
package com.zego.zegoliveroom.entity;

/** A user a custom command is addressed to. */
public class ZegoUser {
    public String userID;
    public String userName;
}
