// Stand-in for the vendor room SDK, written from the app's calls (not the vendor's code).
package com.zego.zegoliveroom.entity;

/** Room message type the IM callback names; this stand-in never sends one. */
public class ZegoRoomMessage {
}
