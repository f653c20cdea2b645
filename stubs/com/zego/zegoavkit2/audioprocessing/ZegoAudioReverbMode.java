// Stand-in for the vendor room SDK, written from the app's calls (not the vendor's code).
package com.zego.zegoavkit2.audioprocessing;

/** Reverb presets the sound effect dialog picks. */
public enum ZegoAudioReverbMode {
    SOFT_ROOM, WARM_CLUB, LARGE_AUDITORIUM
}
