// Stand-in for the vendor room SDK, written from the app's calls (not the vendor's code).
package com.zego.zegoavkit2;

/**
 * External capture device. The SDK allocates it with a Client, starts capture while a stream is
 * published, and the device hands its frames to the Client.
 */
public abstract class ZegoVideoCaptureDevice {

    public interface Client {
        void onIncomingCaptureData(byte[] data, int dataLen, ZegoVideoDataFormat format, long referenceTimeMs);
    }

    protected abstract void allocateAndStart(Client client);

    protected abstract void stopAndDeAllocate();

    protected abstract int startCapture();

    protected abstract int stopCapture();
}
