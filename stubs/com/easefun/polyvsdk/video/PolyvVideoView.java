package com.easefun.polyvsdk.video;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * STAND-IN for the vendor's video player view, which is not rebuilt here: it decodes and shows nothing.
 * It keeps what it is given (vid, bitrate, local-only flag), a play state and a position in
 * milliseconds that moves with the clock while playing, and logs each call.
 */
public class PolyvVideoView extends FrameLayout {
    private static final String TAG = "PolyvVideoView";

    private String vid;
    private int bitrate;
    private boolean mustFromLocal;
    private boolean playing;
    private int positionAtStart;
    private long startedAt;

    public PolyvVideoView(Context context) {
        super(context);
    }

    public PolyvVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads the video and starts playing it from the beginning. */
    public void setVid(String vid, int bitrate, boolean mustFromLocal) {
        Log.i(TAG, "setVid " + vid + " bitrate " + bitrate + " local " + mustFromLocal);
        this.vid = vid;
        this.bitrate = bitrate;
        this.mustFromLocal = mustFromLocal;
        positionAtStart = 0;
        start();
    }

    public String getCurrentVid() {
        return vid;
    }

    public int getBitRate() {
        return bitrate;
    }

    public boolean isMustFromLocal() {
        return mustFromLocal;
    }

    public void start() {
        Log.i(TAG, "start");
        if (!playing) {
            playing = true;
            startedAt = SystemClock.uptimeMillis();
        }
    }

    public void pause(boolean fromUser) {
        Log.i(TAG, "pause " + fromUser);
        positionAtStart = getCurrentPosition();
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getCurrentPosition() {
        return playing ? positionAtStart + (int) (SystemClock.uptimeMillis() - startedAt) : positionAtStart;
    }

    public void seekTo(int millis) {
        Log.i(TAG, "seekTo " + millis);
        positionAtStart = millis;
        startedAt = SystemClock.uptimeMillis();
    }

    public void setPlayerBufferingViewVisibility(int visibility) {
        Log.i(TAG, "buffering view visibility " + visibility);
    }

    /** Stops playing and lets the video go. */
    public void destroy() {
        Log.i(TAG, "destroy");
        pause(false);
        vid = null;
    }
}
