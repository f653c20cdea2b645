/*
 * Plain holder pairing a user's id_name with a nick_name. Both fields are package-private, so code
 * outside the package reaches them through the getters and setters.
 */
package com.zego.ktv.entity;

public class User {
    String id_name;
    String nick_name;

    public String getId_name() {
        return id_name;
    }

    public void setId_name(String id_name) {
        this.id_name = id_name;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }
}
