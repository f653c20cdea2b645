// Stand-in for the vendor room SDK, written from the app's calls (not the vendor's code).
package com.zego.zegoavkit2;

/**
 * External video capture: publishing on channel 0 while a factory is set creates the device
 * through it (once per factory), allocates and starts it with a Client that accepts its frames;
 * stopping that stream stops and deallocates it. Changing the factory destroys the device.
 */
public class ZegoExternalVideoCapture {
    private static ZegoVideoCaptureFactory sFactory;
    private static ZegoVideoCaptureDevice sDevice;
    private static volatile Object sOwner;
    // Frames arrive on the device's thread: their state has its own lock, so a device holding
    // its lock while handing a frame over never waits on the lock that start and stop hold.
    private static final Object FRAMES = new Object();
    private static long sFrameCount;
    private static ZegoVideoDataFormat sLastFormat;

    /**
     * Frames are only counted and their format kept; the SDK encodes them into the published
     * stream.
     */
    private static final ZegoVideoCaptureDevice.Client CLIENT = (data, dataLen, format, referenceTimeMs) -> {
        if (sOwner == null) return;
        synchronized (FRAMES) {
            sFrameCount++;
            sLastFormat = format;
        }
    };

    /**
     * channel is ignored in this stub, which ties capture to publishing on channel 0; the SDK
     * keeps a factory per channel.
     */
    public static synchronized void setVideoCaptureFactory(ZegoVideoCaptureFactory factory, int channel) {
        if (sOwner != null) stop(sOwner);
        if (sDevice != null) sFactory.destroy(sDevice);
        sDevice = null;
        sFactory = factory;
    }

    /** Called by the room SDK when owner starts publishing on channel 0. */
    public static synchronized void start(Object owner) {
        if (sFactory == null || sOwner != null) return;
        if (sDevice == null) sDevice = sFactory.create("external_capture");
        if (sDevice == null) return;
        sOwner = owner;
        sDevice.allocateAndStart(CLIENT);
        sDevice.startCapture();
    }

    /** Called by the room SDK when owner stops publishing on channel 0 or leaves the room. */
    public static synchronized void stop(Object owner) {
        if (sOwner == null || sOwner != owner) return;
        sOwner = null;
        sDevice.stopCapture();
        sDevice.stopAndDeAllocate();
    }

    /** For tests: frames the device has handed over while capture ran. */
    public static long getCapturedFrameCount() {
        synchronized (FRAMES) {
            return sFrameCount;
        }
    }

    /** For tests: the format of the last frame handed over, or null. */
    public static ZegoVideoDataFormat getLastCapturedFormat() {
        synchronized (FRAMES) {
            return sLastFormat;
        }
    }
}
