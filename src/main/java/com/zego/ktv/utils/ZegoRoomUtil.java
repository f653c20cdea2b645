/*
 * Maps each of the three room type constants to the prefix that marks room IDs of that type. Any
 * other value gives null.
 */
package com.zego.ktv.utils;

public class ZegoRoomUtil {

    public final static int ROOM_TYPE_KTV_LIVE = 1;
    public final static int ROOM_TYPE_KTV_MV = 2;
    public final static int ROOM_TYPE_KTV_MULTI_LIVE = 3;

    /**
     * 根据房间类型获取房间前缀
     */
    public static String getRoomIDPrefix(int roomType) {
        // Stays null for any roomType other than 1, 2 or 3.
        String prefix = null;
        switch (roomType) {
            case ROOM_TYPE_KTV_LIVE:// ktv房间
                prefix = "#ktv-";
                break;
            case ROOM_TYPE_KTV_MV:
                prefix = "#mv-ktv-";
                break;
            case ROOM_TYPE_KTV_MULTI_LIVE:
                prefix = "#multi-ktv";
                break;
            default:
                break;
        }
        return prefix;
    }
}
