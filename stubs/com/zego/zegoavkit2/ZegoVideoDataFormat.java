// Stand-in for the vendor room SDK, written from the app's calls (not the vendor's code).
package com.zego.zegoavkit2;

/** Layout of a video frame: RGBA bytes, strides[0] bytes a row. */
public class ZegoVideoDataFormat {
    public int width;
    public int height;
    public int[] strides = new int[4];
    public int pixelFormat;
}
