// Stand-in for the vendor room SDK, written from the app's calls (not the vendor's code).
package com.zego.zegoavkit2.entities;

import com.zego.zegoliveroom.entity.AuxData;

import java.nio.ByteBuffer;

/** Aux frame with media side info, as the app fills it. */
public class AuxDataEx extends AuxData {
    public ByteBuffer auxDataBuf;
    public int auxDataBufLen;
    public int channelCount;
    public int sampleRate;
    public ByteBuffer mediaSideInfoBuf;
    public int mediaSideInfoBufLen;
    public boolean packet;
}
