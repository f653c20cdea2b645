/*
 * Turns an ordered list of UserInfo into an array of ZegoUser. Each element gets the id and name
 * of the entry at the same index. The class is used through one eagerly created instance.
 */
package com.zego.ktv.utils;

import com.zego.ktv.UserInfo;
import com.zego.zegoliveroom.entity.ZegoUser;

import java.util.ArrayList;

public class ZegoCommon {

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final ZegoCommon sInstance = new ZegoCommon();

    public static ZegoCommon getInstance() {
        return sInstance;
    }

    /**
     * The receivers of a signal as the room SDK's users, in the same order.
     */
    public ZegoUser[] getListZegoUser(ArrayList<UserInfo> userInfos) {
        // An empty list gives an empty array; a null list throws NullPointerException at size().
        ZegoUser[] zegoUsers = new ZegoUser[userInfos.size()];
        for (int i = 0; i < zegoUsers.length; i++) {
            ZegoUser zegoUser = new ZegoUser();
            zegoUser.userID = userInfos.get(i).getUserId();
            zegoUser.userName = userInfos.get(i).getUserName();
            zegoUsers[i] = zegoUser;
        }
        return zegoUsers;
    }
}
