package com.zego.ktv.demo;

import android.content.Context;
import android.util.Log;

import com.zego.zegoavkit2.ZegoVideoCaptureDevice;
import com.zego.zegoavkit2.ZegoVideoCaptureFactory;

/**
 * Capture factory that hands out the video renderer set on it as the capture device.
 */
public class VideoCaptureFactoryDemo extends ZegoVideoCaptureFactory {

    private VideoRendererCapture mDevice = null;
    private Context mContext = null;

    /**
     * Must be called before create, and again after destroy, because create uses mDevice without a
     * null check.
     */
    public void setVideoRenderer(VideoRendererCapture videoRenderer) {
        this.mDevice = videoRenderer;
    }

    /***
     * Returns the configured renderer as the capture device, using view mode 2.
     */
    @Override
    public ZegoVideoCaptureDevice create(String device_id) {

        Log.e("create", "yes");
        mDevice.setViewMode(2);
        return mDevice;
    }

    /***
     * Drops the reference to the capture device.
     */
    @Override
    public void destroy(ZegoVideoCaptureDevice vc) {
        // After this, create has no device until setVideoRenderer is called again.
        mDevice = null;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

}
