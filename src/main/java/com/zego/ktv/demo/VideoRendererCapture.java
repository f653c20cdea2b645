/*
 * Frames come in from two paths: the media player's video callback and the SDK's external render
 * callback. Both go into show. show copies an RGBA frame into a reusable Bitmap and posts at most
 * one draw to a private HandlerThread. draw scales that bitmap into the TextureView by the view
 * mode. The player path also forwards each frame to the SDK Client between startCapture and
 * stopCapture. The object's lock guards every field, and the draw thread takes the same lock. Call
 * init before frames can be shown; uninit drops the view and client, and releaseThread ends the
 * thread.
 */
package com.zego.ktv.demo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.TextureView;

import com.zego.zegoavkit2.IZegoExternalRenderCallback;
import com.zego.zegoavkit2.ZegoVideoCaptureDevice;
import com.zego.zegoavkit2.ZegoVideoDataFormat;

import java.nio.ByteBuffer;

/**
 * Takes the MV player's RGBA frames (and the SDK's external render frames), draws them into the
 * TextureView set by setRendererView on its own thread, and, being the external capture device,
 * hands the player's frames to the SDK's capture client while capture runs.
 */
public class VideoRendererCapture extends ZegoVideoCaptureDevice
        implements MediaPlayerDemo.MediaPlayerVideoDataCallback, IZegoExternalRenderCallback {

    /**
     * The drawing thread and its handler exist only between init and releaseThread.
     */
    private HandlerThread mThread;
    private Handler mHandler;
    private TextureView mView;
    /**
     * 0 fit, 1 fill, 2 stretch; read by target on each draw.
     */
    private int mViewMode;
    /**
     * The SDK's capture sink, set by allocateAndStart and cleared by stopAndDeAllocate or uninit.
     */
    private Client mClient;
    private boolean mCapturing;
    /**
     * The latest frame. It is reused while the frame size stays the same and replaced when the
     * size changes.
     */
    private Bitmap mBitmap;
    /**
     * True while a draw is queued, so a burst of frames queues a single draw.
     */
    private boolean mDrawPending;

    /**
     * The context argument is not used.
     */
    public VideoRendererCapture(Context context) {
    }

    /** Starts the drawing thread. */
    public synchronized void init() {
        // Calling init again while the thread runs changes nothing.
        if (mThread == null) {
            mThread = new HandlerThread("VideoRendererCapture");
            mThread.start();
            mHandler = new Handler(mThread.getLooper());
        }
    }

    /** 0 fits the frame in the view, 1 fills the view cropping the frame, 2 stretches it. */
    public synchronized void setViewMode(int mode) {
        mViewMode = mode;
    }

    public synchronized void setRendererView(TextureView view) {
        mView = view;
    }

    /** Paints the view black (or transparent when black is false). */
    public synchronized void clearCanvas(boolean black) {
        // Does nothing before init or after releaseThread, because the handler is null then.
        if (mHandler != null) mHandler.post(() -> draw(false, black));
    }

    /** Stops capture and forgets the view and the last frame; the thread stays for init's user. */
    public synchronized void uninit() {
        mCapturing = false;
        mClient = null;
        mView = null;
        mBitmap = null;
    }

    public synchronized void releaseThread() {
        if (mThread != null) {
            // Drops queued draws first so none runs after the thread is told to quit.
            mHandler.removeCallbacksAndMessages(null);
            mThread.quit();
        }
        // Nulled so a later init can start a new thread.
        mThread = null;
        mHandler = null;
    }

    @Override
    public void onPlayVideoData(byte[] data, int size, ZegoVideoDataFormat format) {
        synchronized (this) {
            // Frames reach the SDK only when capture has started and a client is allocated;
            // otherwise they are only drawn.
            if (mCapturing && mClient != null) {
                // The timestamp is the wall-clock time of arrival, in milliseconds.
                mClient.onIncomingCaptureData(data, size, format, System.currentTimeMillis());
            }
        }
        // Called outside the block above; show takes the lock on its own.
        show(data, size, format);
    }

    @Override
    public void onVideoRenderCallback(byte[] data, int dataLen, ZegoVideoDataFormat format, String streamID) {
        show(data, dataLen, format);
    }

    /** Copies the frame into the bitmap and has it drawn, only while the view can be drawn on. */
    private synchronized void show(byte[] data, int size, ZegoVideoDataFormat format) {
        // Skips frames whose row stride is not width*4, such as padded rows: width 640 needs a
        // stride of 2560. It also skips frames when the thread or view is missing or the view's
        // surface is not ready.
        if (mHandler == null || mView == null || !mView.isAvailable() || format.strides[0] != format.width * 4) return;
        if (mBitmap == null || mBitmap.getWidth() != format.width || mBitmap.getHeight() != format.height) {
            // ARGB_8888 has 4 bytes per pixel, matching the RGBA rows that the stride check
            // accepts.
            mBitmap = Bitmap.createBitmap(format.width, format.height, Bitmap.Config.ARGB_8888);
        }
        // The copy is capped at one frame's bytes, so a larger buffer is cut: 640x360 copies at
        // most 921600 bytes.
        mBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(data, 0, Math.min(size, format.width * format.height * 4)));
        // Frames that arrive before the queued draw runs overwrite the bitmap, so that draw shows
        // the newest frame.
        if (!mDrawPending) {
            mDrawPending = true;
            mHandler.post(() -> draw(true, true));
        }
    }

    /** On the drawing thread: clears the view, then draws the last frame if frame is true. */
    private void draw(boolean frame, boolean black) {
        // Holding the lock keeps show from rewriting the bitmap or the view while it is drawn.
        synchronized (this) {
            // Cleared first so the next frame can queue a new draw even if this one returns early.
            mDrawPending = false;
            TextureView view = mView;
            if (view == null || !view.isAvailable()) return;
            Canvas canvas = view.lockCanvas();
            if (canvas == null) return;
            try {
                // SRC mode replaces pixels, alpha included, so TRANSPARENT really clears the view
                // instead of blending over it.
                canvas.drawColor(black ? Color.BLACK : Color.TRANSPARENT, PorterDuff.Mode.SRC);
                if (frame && mBitmap != null) canvas.drawBitmap(mBitmap, null, target(canvas), null);
            } finally {
                // In finally so the canvas is always posted and released, even if drawing throws.
                view.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * Fit example: a 1080x1920 canvas and a 1280x720 bitmap give scale min(0.84375, 2.667) =
     * 0.84375, so the frame is 1080x607.5 at top 656.25. Fill uses max = 2.667, giving 3413x1920
     * at left -1166.7, so the sides are cropped.
     */
    private RectF target(Canvas canvas) {
        float w = canvas.getWidth(), h = canvas.getHeight();
        if (mViewMode == 2) return new RectF(0, 0, w, h);
        float scale = mViewMode == 1 ? Math.max(w / mBitmap.getWidth(), h / mBitmap.getHeight())
                : Math.min(w / mBitmap.getWidth(), h / mBitmap.getHeight());
        float bw = mBitmap.getWidth() * scale, bh = mBitmap.getHeight() * scale;
        return new RectF((w - bw) / 2, (h - bh) / 2, (w + bw) / 2, (h + bh) / 2);
    }

    @Override
    protected synchronized void allocateAndStart(Client client) {
        // Only stores the sink; frames flow once startCapture sets mCapturing.
        mClient = client;
    }

    @Override
    protected synchronized void stopAndDeAllocate() {
        mCapturing = false;
        mClient = null;
    }

    @Override
    protected synchronized int startCapture() {
        mCapturing = true;
        // 0 is returned as success; there is no device to start.
        return 0;
    }

    @Override
    protected synchronized int stopCapture() {
        mCapturing = false;
        return 0;
    }
}
