// Stand-in for the vendor room SDK, written from the app's calls (not the vendor's code).
package com.zego.zegoavkit2;

/** Whether the engine's mixed audio is played out locally; the stand-in keeps the flag. */
public class ZegoMixEnginePlayout {
    private static volatile boolean sEnabled;

    public static void mixEnginePlayout(boolean enable) {
        sEnabled = enable;
    }
}
