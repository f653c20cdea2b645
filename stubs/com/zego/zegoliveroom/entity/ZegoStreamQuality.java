// Stand-in for the vendor room SDK, written from the app's calls (not the vendor's code).
package com.zego.zegoliveroom.entity;

/** Stream quality type the publisher and player callbacks name; this stand-in reports none. */
public class ZegoStreamQuality {
}
