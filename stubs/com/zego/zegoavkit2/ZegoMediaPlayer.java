// Stand-in for the vendor room SDK, written from the app's calls (not the vendor's code).
package com.zego.zegoavkit2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.zego.zegoliveroom.ZegoLiveRoom;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Media player. start takes a local file path, or an http(s) URL that is resolved to local media
 * by its last path segment: in the folder named by the system property "ktv.media.dir", else in
 * the app's assets under "mv/"; nothing is fetched. Duration and tracks are read from the file
 * (MP4 boxes, MP3 frame headers); nothing is decoded. Playing runs over that duration on
 * SystemClock.uptimeMillis (so a Robolectric test's clock moves it):
 * start, end, stop and errors reach IZegoMediaPlayerCallback on the main thread, and while a
 * video track plays, solid-colour RGBA frames of its size reach the video callback 15 times a
 * second on the player's thread.
 */
public class ZegoMediaPlayer {
    public static final String MEDIA_DIR_SETTING = "ktv.media.dir";
    public static final int ERROR_NO_MEDIA = -1, ERROR_FORMAT = -2;
    private static final int FPS = 15, MAX_MEDIA_BYTES = 64 << 20;
    private static final int[] COLOURS = {0xE53935, 0x1E88E5, 0x43A047, 0xFDD835, 0x8E24AA, 0xFB8C00};
    private static final int[] MPEG1_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MPEG2_KBPS = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};

    private int playerType, videoFormat;
    private View view;
    private volatile IZegoMediaPlayerCallback callback;
    private volatile IZegoMediaPlayerVideoPlayCallback videoCallback;
    private volatile int audioStream;

    // Playing state, guarded by this. Each start or stop makes a new generation, so the clock
    // ticks and posted events of an earlier one are dropped.
    private ScheduledThreadPoolExecutor clock;
    private ScheduledFuture<?> ticker;
    private int generation;
    private boolean playing, ended;
    private long durationMs, startMs;
    private int audioStreamCount;
    private byte[] frame;
    private int frameColour = -1;

    public void init(int playerType) {
        // Kept and never read in this stub; in the SDK an aux-type player mixes its audio into the
        // published stream.
        this.playerType = playerType;
    }

    public synchronized void uninit() {
        stop();
        if (clock != null) clock.shutdownNow();
        clock = null;
    }

    public void setCallback(IZegoMediaPlayerCallback callback) {
        this.callback = callback;
    }

    public void setVideoPlayCallback(IZegoMediaPlayerVideoPlayCallback callback, int format) {
        this.videoCallback = callback;
        this.videoFormat = format;
    }

    public void setView(View view) {
        // Kept and never drawn on; the SDK renders the video into this view.
        this.view = view;
    }

    /** Keeps the audio track to play; the stand-in plays no sound. */
    public void setAudioStream(int stream) {
        audioStream = stream;
    }

    public synchronized int getAudioStreamCount() {
        return audioStreamCount;
    }

    /** Length of the started media in ms, 0 before any. */
    public synchronized long getDuration() {
        return durationMs;
    }

    /** Position in ms: 0 when stopped, the duration once ended. */
    public synchronized long getCurrentDuration() {
        if (ended) return durationMs;
        return playing ? Math.min(durationMs, SystemClock.uptimeMillis() - startMs) : 0;
    }

    /** Stops what plays, reads the media at once, then plays it from the start. */
    public synchronized void start(String path, boolean repeat) {
        // The SDK opens its source in the background, but this stub reads the whole file, up to 64
        // MiB (64 << 20), on the caller's thread while this lock is held, so a slow read also
        // holds up stop and getCurrentDuration.
        halt();
        int gen = generation;
        Media media = new Media();
        try {
            byte[] bytes = read(path);
            if (!media.parse(bytes)) {
                fire(gen, cb -> cb.onPlayError(ERROR_FORMAT));
                return;
            }
        } catch (IOException e) {
            fire(gen, cb -> cb.onPlayError(ERROR_NO_MEDIA));
            return;
        }
        durationMs = media.durationMs;
        audioStreamCount = media.audioTracks;
        playing = true;
        startMs = SystemClock.uptimeMillis();
        if (clock == null) {
            clock = new ScheduledThreadPoolExecutor(1, r -> {
                Thread t = new Thread(r, "ZegoMediaPlayer");
                t.setDaemon(true);
                return t;
            });
        }
        // The period is 1000 / FPS = 66 ms, about 15.2 ticks a second; each tick checks for the
        // end before it makes any frame.
        ticker = clock.scheduleAtFixedRate(() -> tick(gen, repeat, media), 0, 1000 / FPS, TimeUnit.MILLISECONDS);
        fire(gen, IZegoMediaPlayerCallback::onPlayStart);
        if (media.audioTracks > 0) fire(gen, IZegoMediaPlayerCallback::onAudioBegin);
        if (media.width > 0) fire(gen, IZegoMediaPlayerCallback::onVideoBegin);
    }

    public void stop() {
        boolean wasPlaying;
        synchronized (this) {
            wasPlaying = playing;
            halt();
        }
        if (wasPlaying) post(() -> {
            IZegoMediaPlayerCallback cb = callback;
            if (cb != null) cb.onPlayStop();
        });
    }

    private void halt() {
        generation++;
        playing = false;
        ended = false;
        if (ticker != null) ticker.cancel(false);
        ticker = null;
    }

    /** On the player's thread: ends (or restarts) the media on time, else hands over a frame. */
    private void tick(int gen, boolean repeat, Media media) {
        byte[] data;
        ZegoVideoDataFormat format = new ZegoVideoDataFormat();
        synchronized (this) {
            if (gen != generation || !playing) return;
            long position = SystemClock.uptimeMillis() - startMs;
            if (position >= durationMs) {
                if (repeat) {
                    startMs = SystemClock.uptimeMillis();
                    position = 0;
                } else {
                    playing = false;
                    ended = true;
                    ticker.cancel(false);
                    fire(gen, IZegoMediaPlayerCallback::onPlayEnd);
                    return;
                }
            }
            if (media.width <= 0 || videoCallback == null) return;
            // Frames are one flat colour, where the SDK gives decoded pictures: at a position of
            // 2500 ms the index is 2500 / 1000 % 6 = 2. A 640x360 track needs 640*360*4 = 921600
            // bytes, and the same array is handed over on every tick and refilled only when the
            // colour or size changes.
            int colour = COLOURS[(int) (position / 1000 % COLOURS.length)];
            int size = media.width * media.height * 4;
            if (frame == null || frame.length != size) {
                frame = new byte[size];
                frameColour = -1;
            }
            if (colour != frameColour) {
                for (int i = 0; i < size; i += 4) {
                    frame[i] = (byte) (colour >> 16);
                    frame[i + 1] = (byte) (colour >> 8);
                    frame[i + 2] = (byte) colour;
                    frame[i + 3] = (byte) 0xFF;
                }
                frameColour = colour;
            }
            data = frame;
            format.width = media.width;
            format.height = media.height;
            format.strides[0] = media.width * 4;
            format.pixelFormat = videoFormat;
        }
        IZegoMediaPlayerVideoPlayCallback cb = videoCallback;
        if (cb != null) cb.onPlayVideoData(data, data.length, format);
    }

    /** Posts an event of generation gen to the main thread; it is dropped if a newer one began. */
    private void fire(int gen, Consumer<IZegoMediaPlayerCallback> event) {
        post(() -> {
            synchronized (this) {
                if (gen != generation) return;
            }
            IZegoMediaPlayerCallback cb = callback;
            if (cb != null) event.accept(cb);
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static byte[] read(String path) throws IOException {
        if (path == null) throw new FileNotFoundException();
        if (!path.startsWith("http://") && !path.startsWith("https://")) return readAll(new FileInputStream(path));
        String name = path.replaceAll("[?#].*$", "");
        name = name.substring(name.lastIndexOf('/') + 1);
        String dir = System.getProperty(MEDIA_DIR_SETTING);
        if (dir != null && new File(dir, name).isFile()) return readAll(new FileInputStream(new File(dir, name)));
        ZegoLiveRoom.SDKContext context = ZegoLiveRoom.getSDKContext();
        if (context == null || context.getAppContext() == null) throw new FileNotFoundException(path);
        return readAll(context.getAppContext().getAssets().open("mv/" + name));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[16384];
            for (int n; (n = input.read(buf)) > 0; ) {
                if (out.size() + n > MAX_MEDIA_BYTES) throw new IOException("media too large");
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** What is read from a media file: MP4 (mvhd, tkhd, hdlr boxes) or MP3 (Layer III frames). */
    private static final class Media {
        long durationMs;
        int audioTracks, width, height;
        private int trackWidth, trackHeight;
        private String handler;

        boolean parse(byte[] b) {
            // This stub reads only MP4 (ftyp at byte 4) and MPEG audio Layer III, where the SDK
            // plays many more formats; any other file yields no duration and so gives
            // ERROR_FORMAT.
            if (b.length >= 8 && "ftyp".equals(new String(b, 4, 4, StandardCharsets.ISO_8859_1))) {
                boxes(b, 0, b.length);
            } else {
                mp3(b);
            }
            return durationMs > 0;
        }

        private void boxes(byte[] b, int from, int to) {
            for (int p = from; p + 8 <= to; ) {
                long size = u32(b, p);
                String type = new String(b, p + 4, 4, StandardCharsets.ISO_8859_1);
                int header = 8;
                if (size == 1 && p + 16 <= to) {
                    size = (u32(b, p + 8) << 32) | u32(b, p + 12);
                    header = 16;
                } else if (size == 0) {
                    size = to - p;
                }
                if (size < header || size > to - p) return;
                int body = p + header, end = (int) (p + size);
                boolean v1 = body < to && b[body] == 1;
                if (type.equals("moov") || type.equals("mdia")) {
                    boxes(b, body, end);
                } else if (type.equals("trak")) {
                    handler = null;
                    boxes(b, body, end);
                    if ("soun".equals(handler)) audioTracks++;
                    if ("vide".equals(handler) && width == 0) {
                        width = trackWidth;
                        height = trackHeight;
                    }
                } else if (type.equals("mvhd") && end - body >= (v1 ? 32 : 20)) {
                    long scale = u32(b, body + (v1 ? 20 : 12));
                    long duration = v1 ? (u32(b, body + 24) << 32) | u32(b, body + 28) : u32(b, body + 16);
                    if (scale > 0) durationMs = duration * 1000 / scale;
                } else if (type.equals("tkhd") && end - body >= (v1 ? 96 : 84)) {
                    trackWidth = (int) (u32(b, body + (v1 ? 88 : 76)) >> 16);
                    trackHeight = (int) (u32(b, body + (v1 ? 92 : 80)) >> 16);
                } else if (type.equals("hdlr") && end - body >= 12) {
                    handler = new String(b, body + 8, 4, StandardCharsets.ISO_8859_1);
                }
                p = end;
            }
        }

        private void mp3(byte[] b) {
            int p = 0;
            if (b.length >= 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3') {
                p = 10 + ((b[6] & 0x7F) << 21 | (b[7] & 0x7F) << 14 | (b[8] & 0x7F) << 7 | (b[9] & 0x7F));
                if ((b[5] & 0x10) != 0) p += 10;
            }
            long samples = 0;
            int rate = 0;
            while (p + 4 <= b.length) {
                int h = (int) u32(b, p);
                int version = (h >> 19) & 3, layer = (h >> 17) & 3, bitrate = (h >> 12) & 15, rateIndex = (h >> 10) & 3;
                // version 3 is MPEG-1, 2 MPEG-2, 0 MPEG-2.5; layer 1 is Layer III
                if ((h & 0xFFE00000) != 0xFFE00000 || version == 1 || layer != 1 || bitrate == 0 || bitrate == 15
                        || rateIndex == 3) {
                    p++;
                    continue;
                }
                int sampleRate = new int[]{44100, 48000, 32000}[rateIndex] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
                int perFrame = version == 3 ? 1152 : 576;
                int length = perFrame / 8 * (version == 3 ? MPEG1_KBPS : MPEG2_KBPS)[bitrate] * 1000 / sampleRate
                        + ((h >> 9) & 1);
                if (p + length > b.length) break;
                samples += perFrame;
                rate = sampleRate;
                p += length;
            }
            if (rate > 0) {
                durationMs = samples * 1000 / rate;
                audioTracks = 1;
            }
        }

        private static long u32(byte[] b, int p) {
            return (b[p] & 0xFFL) << 24 | (b[p + 1] & 0xFF) << 16 | (b[p + 2] & 0xFF) << 8 | (b[p + 3] & 0xFF);
        }
    }
}
