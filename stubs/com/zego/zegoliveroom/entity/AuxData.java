// Stand-in for the vendor room SDK, written from the app's calls (not the vendor's code).
package com.zego.zegoliveroom.entity;

/** Aux (background music) frame the publisher callback may return; no audio is mixed here. */
public class AuxData {
}
