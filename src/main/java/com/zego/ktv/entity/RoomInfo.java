/*
 * Serializable holder for the room a screen opens, so it can travel as an intent extra. Each field
 * has a plain getter and setter with no checks, and every field stays null or 0 until it is set.
 */
package com.zego.ktv.entity;

import java.io.Serializable;

/**
 * The room a screen opens, passed in the "room" extra. Role 1 is the room's creator, 2 a member.
 */
public class RoomInfo implements Serializable {
    private String roomID;
    private String roomName;
    /**
     * Compared against 1 and 2 by the screens that read it; 0 means it was never set.
     */
    private int roomRole;
    private String anchorIdName;
    private String anchorNickName;

    public String getRoomID() {
        return roomID;
    }

    public void setRoomID(String roomID) {
        this.roomID = roomID;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public int getRoomRole() {
        return roomRole;
    }

    public void setRoomRole(int roomRole) {
        this.roomRole = roomRole;
    }

    public String getAnchorIdName() {
        return anchorIdName;
    }

    public void setAnchorIdName(String anchorIdName) {
        this.anchorIdName = anchorIdName;
    }

    public String getAnchorNickName() {
        return anchorNickName;
    }

    public void setAnchorNickName(String anchorNickName) {
        this.anchorNickName = anchorNickName;
    }
}
