// Stand-in for the vendor room SDK, written from the app's calls (not the vendor's code).
package com.zego.zegoavkit2.audioprocessing;

/** Voice effects; the stand-in accepts and keeps them, no audio is processed. */
public class ZegoAudioProcessing {
    private static float sVoiceChanger;
    private static boolean sStereo, sReverb;
    private static int sStereoAngle;
    private static ZegoAudioReverbMode sReverbMode;

    public static synchronized boolean setVoiceChangerParam(float param) {
        sVoiceChanger = param;
        return true;
    }

    public static synchronized boolean enableVirtualStereo(boolean enable, int angle) {
        sStereo = enable;
        sStereoAngle = angle;
        return true;
    }

    public static synchronized boolean enableReverb(boolean enable, ZegoAudioReverbMode mode) {
        sReverb = enable;
        sReverbMode = mode;
        return true;
    }
}
