/*
 * Plain holder for one room-list entry. The snake_case fields and getters use the JSON key names,
 * and room_type is the only field set after parsing.
 */
package com.zego.ktv.entity;

/**
 * One entry of the room list's "room_list". fastjson fills the public fields by name; room_type is
 * not in the JSON and is set from the room id's prefix (1 live, 2 MV, 3 multi-live).
 */
public class Room {
    public String room_id;
    public String room_name;
    public String anchor_id_name;
    public String anchor_nick_name;
    /**
     * 0 until setRoom_type is called.
     */
    public int room_type;

    public String getRoom_id() {
        return room_id;
    }

    public String getRoom_name() {
        return room_name;
    }

    public String getAnchor_nick_name() {
        return anchor_nick_name;
    }

    public int getRoom_type() {
        return room_type;
    }

    public void setRoom_type(int room_type) {
        this.room_type = room_type;
    }
}
