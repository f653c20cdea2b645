// Stand-in for the vendor room SDK, written from the app's calls (not the vendor's code).
package com.zego.zegoavkit2.audiodevice;

/** Audio source of the auxiliary publish channel; the stand-in keeps the value. */
public class ZegoExternalAudioDevice {
    private static volatile int sAuxiliarySource;

    public static void setAudioSrcForAuxiliaryPublishChannel(int source) {
        sAuxiliarySource = source;
    }
}
