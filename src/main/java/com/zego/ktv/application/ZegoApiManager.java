/*
 * Holds one shared live-room SDK handle and drives its lifecycle. init registers the application
 * context, sets the user id and name, applies audio and latency settings, initialises the SDK and
 * then applies an AV config. openExternalVideoCapture and closeExternalVideoCapture each
 * uninitialise the SDK, swap the capture factory and render callback in or out, and run init
 * again, so the SDK is rebuilt around the new capture mode. The externalVideoCaptureState flag
 * keeps either switch from running twice in a row. ZGLog writes to logcat and, for debug lines,
 * also into the application's in-memory log with a time prefix.
 */
package com.zego.ktv.application;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.zego.ktv.demo.VideoCaptureFactoryDemo;
import com.zego.ktv.demo.VideoRendererCapture;
import com.zego.ktv.utils.DeviceIdUtil;
import com.zego.zegoavkit2.ZegoExternalVideoCapture;
import com.zego.zegoavkit2.audiodevice.ZegoExternalAudioDevice;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.constants.ZegoAvConfig;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ZegoApiManager {
    private final static String STREAM_ID_PREFIX = "KTV_ZEGO_STREAM";
    // placeholder: Zego app id
    public final static long UDP_APP_ID = 0L;
    // placeholder: sign key issued together with the app id
    public static final byte[] signData_udp = new byte[32];
    private String mUserID = null;     // demo 用户 id
    private String mUserName = null;   // demo 用户名
    /**
     * Built once by getStreamID and reused after that.
     */
    private String streamId = null;
    /**
     * Set by init and read by initUserInfo and getStreamID, so both depend on init having run
     * first.
     */
    private String deviceId = null;

    private static ZegoApiManager sInstance = null;

    ZegoAvConfig mZegoAvConfig;
    /**
     * Created once in the private constructor and reused across every uninit and re-init cycle.
     */
    private ZegoLiveRoom mZegoLiveRoom;

    private VideoCaptureFactoryDemo factoryDemo;

    private VideoRendererCapture videoRenderer;

    /**
     * True while the external capture factory and render callback are registered; it guards both
     * switch methods.
     */
    private boolean externalVideoCaptureState = false;

    /**
     * Each row is stored height first: openExternalVideoCapture reads index 1 as the width and
     * index 0 as the height.
     */
    private final int[][] VIDEO_RESOLUTIONS = new int[][]{
            {480, 720},
    };


    /**
     * Creates the single manager lazily on first call; the constructor only builds the room
     * object, so initSDK must still run before the SDK is used.
     */
    public static ZegoApiManager getInstance() {
        if (sInstance == null) {
            synchronized (ZegoApiManager.class) {
                if (sInstance == null) {
                    sInstance = new ZegoApiManager();
                }
            }
        }

        return sInstance;
    }

    private ZegoApiManager() {

        this.mZegoLiveRoom = new ZegoLiveRoom();

    }

    public String getUserId() {
        return mUserID;
    }

    /**
     * Id and name are the device serial and model with spaces removed; where the serial can't be
     * read (it is "unknown" from Android 8 on) the id is the install's device id. setUser is static
     * and runs before initSDK.
     */
    private void initUserInfo() {

        mUserName = android.os.Build.MODEL.replaceAll(" ", "");
        // The fallback is deviceId, which init assigns before it calls this method.
        mUserID = Build.UNKNOWN.equals(Build.SERIAL) ? deviceId : android.os.Build.SERIAL.replaceAll(" ", "");
        ZegoLiveRoom.setUser(mUserID, mUserName);
    }

    private void init(final ZegoApplication context) {

        deviceId = DeviceIdUtil.generateDeviceId(context);

        ZegoLiveRoom.SDKContext sdkContext = new ZegoLiveRoom.SDKContext() {
            @Override
            public String getSoFullPath() {
                return null;
            }

            @Override
            public String getLogPath() {
                return null;
            }

            @Override
            public Application getAppContext() {
                return context;
            }
        };
        // The context is registered before initSDK below, which is why it is set up first in this
        // method.
        ZegoLiveRoom.setSDKContext(sdkContext);

        // Runs after deviceId is assigned because initUserInfo may use it as the user id.
        initUserInfo();


        ZegoExternalAudioDevice.setAudioSrcForAuxiliaryPublishChannel(0);

        ZegoLiveRoom.setAudioDeviceMode(1);
        // The return value decides the branch below, while the latency mode is set whether or not
        // init succeeded.
        boolean ret = mZegoLiveRoom.initSDK(UDP_APP_ID, signData_udp);
        mZegoLiveRoom.setLatencyMode(4);

        // On failure the AV config is left as it was, so after a failed first run getZegoAvConfig
        // returns null and only the toast reports the error.
        if (ret) {
            mZegoAvConfig = new ZegoAvConfig(3);
            mZegoLiveRoom.setAVConfig(mZegoAvConfig);

        } else {
            Toast.makeText(ZegoApplication.sApplicationContext, "Zego SDK初始化失败!", Toast.LENGTH_LONG).show();
        }

    }

    public ZegoAvConfig getZegoAvConfig() {
        return mZegoAvConfig;
    }

    public VideoRendererCapture getVideoRenderer() {
        return videoRenderer;
    }


    public void openExternalVideoCapture() {

        // A second call while capture is already open does nothing.
        if (!externalVideoCaptureState) {
            externalVideoCaptureState = true;

            // The running SDK is torn down first, so the factory and render callback registered
            // below are already in place when init initialises it again.
            releaseSDK();

            videoRenderer = new VideoRendererCapture(ZegoApplication.sApplicationContext);
            videoRenderer.init();

            factoryDemo = new VideoCaptureFactoryDemo();
            factoryDemo.setContext(ZegoApplication.sApplicationContext);
            factoryDemo.setVideoRenderer(videoRenderer);
            ZegoExternalVideoCapture.setVideoCaptureFactory(factoryDemo, 0);

            // 开启外部渲染
            //开启外部渲染回调，开发者在回调中获取视频 buffer 做渲染，在ZegoLiveRoom初始化前设置
            ZegoLiveRoom.enableExternalRender(true);

            //设置外部渲染回调对象
            mZegoLiveRoom.setZegoExternalRenderCallback(videoRenderer);

            //初始化sdk
            init(ZegoApplication.sApplicationContext);

            // init has just applied a default config; it is replaced here with one that also
            // carries the fixed resolutions.
            mZegoAvConfig = new ZegoAvConfig(3);

            //设置视频编码分辨率。
            int[][] encodeResolution = VIDEO_RESOLUTIONS;
            // With the single row {480, 720}, this passes width 720 and height 480; the capture
            // resolution below gets the same 720x480.
            mZegoAvConfig.setVideoEncodeResolution(encodeResolution[0][1], encodeResolution[0][0]);

            //设置视频捕获分辨率。
            int[][] captureResolution = VIDEO_RESOLUTIONS;
            mZegoAvConfig.setVideoCaptureResolution(captureResolution[0][1], captureResolution[0][0]);

            // Applied after init, so it overrides the config that init set.
            mZegoLiveRoom.setAVConfig(mZegoAvConfig);
        }

    }

    /**
     * 根据给定分辨率设置视频编码参数
     *
     * @param width  编码宽度
     * @param height 编码高度
     */
    public void setMvEncodeResolution(int width, int height) {
        // A fresh config replaces the current one, so a capture resolution set earlier by
        // openExternalVideoCapture is not carried into it.
        mZegoAvConfig = new ZegoAvConfig(3);
        mZegoAvConfig.setVideoEncodeResolution(width, height);
        mZegoLiveRoom.setAVConfig(mZegoAvConfig);
    }

    public void closeExternalVideoCapture() {
        // Only undoes an earlier openExternalVideoCapture; otherwise the call does nothing.
        if (externalVideoCaptureState) {
            externalVideoCaptureState = false;
            factoryDemo = null;
            ZegoExternalVideoCapture.setVideoCaptureFactory(null, 0);
            //关闭外部渲染的回调
            ZegoLiveRoom.enableExternalRender(false);
            videoRenderer = null;
            // videoRenderer was just set to null, so this clears the render callback.
            mZegoLiveRoom.setZegoExternalRenderCallback(videoRenderer);

            // Teardown and re-init run last, so the SDK restarts with external capture and
            // external render switched off.
            releaseSDK();

            initSDK(ZegoApplication.sApplicationContext);
        }


    }

    public void initSDK(final ZegoApplication context) {

        init(context);

    }

    public void releaseSDK() {
        mZegoLiveRoom.unInitSDK();
    }

    public ZegoLiveRoom getZegoLiveRoom() {
        return mZegoLiveRoom;
    }

    public long getAppID() {
        return UDP_APP_ID;
    }

    public String getName() {
        return mUserName;
    }

    /**
     * The id is built on first call from deviceId and then cached; if this runs before init,
     * deviceId is null and the cached id becomes "KTV_ZEGO_STREAM_null".
     */
    public String getStreamID() {
        if (streamId == null) {
            streamId = String.format("%s_%s", STREAM_ID_PREFIX, deviceId);
        }
        return streamId;
    }

    public static class ZGLog {

        /**
         * Read once, when ZGLog is first loaded; if that happens before the application's onCreate
         * sets the static, the reference holds null and debug lines never reach the in-memory log.
         */
        private static WeakReference<ZegoApplication> appRef = new WeakReference<>(ZegoApplication.sApplicationContext);
        @SuppressLint("SimpleDateFormat")
        private static SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm:ss.SSS");

        private static final String TAG = "AudioLiveDemo";

        /**
         * Formats the text once, then sends the same string to logcat and to the in-memory log.
         */
        public static void d(@NonNull String format, Object... args) {

            String message = String.format(format, args);

            Log.d(TAG, message);

            appendLog(message);

        }

        /**
         * Unlike d, warnings go to logcat only.
         */
        public static void w(@NonNull String format, Object... args) {

            String message = String.format(format, args);

            Log.w(TAG, message);

        }

        private static void appendLog(String message) {
            ZegoApplication app = appRef.get();

            if (app != null) {
                String datetime = sDateFormat.format(new Date());
                // The message is already formatted and is passed as an argument, so any % inside
                // it is not read as a format specifier a second time.
                app.appendLog("[%s] %s", datetime, message);
            }

        }
    }

}
