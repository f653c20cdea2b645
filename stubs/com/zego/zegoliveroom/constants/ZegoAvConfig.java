// Stand-in for the vendor room SDK, written from the app's calls (not the vendor's code).
package com.zego.zegoliveroom.constants;

/** Video settings; the stand-in keeps them (the getters are for tests). */
public class ZegoAvConfig {
    private final int level;
    private int encodeWidth, encodeHeight, captureWidth, captureHeight;

    public ZegoAvConfig(int level) {
        // The SDK presets sizes, fps and bitrate from the level; this stub leaves sizes 0.
        this.level = level;
    }

    public void setVideoEncodeResolution(int width, int height) {
        encodeWidth = width;
        encodeHeight = height;
    }

    public void setVideoCaptureResolution(int width, int height) {
        captureWidth = width;
        captureHeight = height;
    }

    public int getVideoEncodeResolutionWidth() {
        return encodeWidth;
    }

    public int getVideoEncodeResolutionHeight() {
        return encodeHeight;
    }
}
