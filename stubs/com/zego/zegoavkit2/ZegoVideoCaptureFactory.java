// Stand-in for the vendor room SDK, written from the app's calls (not the vendor's code).
package com.zego.zegoavkit2;

/** Makes the external capture device that publishing uses (see ZegoExternalVideoCapture). */
public abstract class ZegoVideoCaptureFactory {
    protected abstract ZegoVideoCaptureDevice create(String deviceId);

    protected abstract void destroy(ZegoVideoCaptureDevice device);
}
