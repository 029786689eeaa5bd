package com.hikvision.hatomplayer.decoder;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;

import com.hikvision.hatomplayer.PlayCallback;
import com.hikvision.hatomplayer.PlayConfig;
import com.hikvision.hatomplayer.core.CorrectType;
import com.hikvision.hatomplayer.core.JPEGData;
import com.hikvision.hatomplayer.core.PlaceType;
import com.hikvision.hatomplayer.core.StreamType;

/**
 * Shared state for player implementations; port is -1 until a player port is held, and the methods
 * that take a port treat -1 as invalid.
 */
public abstract class BasePlayer {

    /**
     * The value -1 means no port; the FilePlayer methods check for it and return early.
     */
    protected int port = -1;
    protected PlayConfig config;
    protected PlayCallback.PrivateDataCallback privateDataCallback;
    protected PlayCallback.PlayStatusCallback statusCallback;

    public abstract int inputHeader(byte[] data, int length, StreamType streamType);

    public abstract int inputStream(byte[] data, int length, StreamType streamType);

    public abstract int getPictureWidth();

    public abstract int getPictureHeight();

    public abstract int getCurrentFrame();

    public abstract int stop2();

    public abstract int start();

    public abstract int getFrameCount();

    public abstract int getBufferedSize();

    public abstract int getPlayedTime();

    public abstract int setSoundEnabled(boolean enabled);

    public abstract int openFile(String path);

    public abstract int setPlayPosition(double position);

    public abstract int close();

    public abstract int setVolume(float volume);

    public abstract int setPlayRate(int rate);

    public abstract long getDuration();

    public abstract int getState();

    public abstract long getCurrentTime();

    public abstract long getFileSize();

    public abstract int setDisplayRegion2(Rect displayRegion, Rect region);

    public abstract int setAspectRatio(@CorrectType int correct, @PlaceType int place);

    public abstract int setSurfaceTexture(SurfaceTexture surface);

    public abstract int setSurfaceHolder(SurfaceHolder holder);

    public abstract int clearSurfaceTexture(SurfaceTexture surface);

    public abstract int clearSurfaceHolder(SurfaceHolder holder);

    public abstract int captureToFile(String path);

    public abstract JPEGData captureJpeg();

    public abstract int startRecord(String path);

    public abstract int resume2();

    public abstract int setSecretKey2(String key, String value);

    public abstract int setDeinterlace(boolean enabled);

    public abstract void moveView(float dx, float dy, int width, int height);

    public abstract int setRegionOfInterest(boolean enabled, float left, float top, float right, float bottom);

    /**
     * config, and the two callbacks below, are stored as given. Implementations read them later,
     * so set them before starting playback.
     */
    public void setConfig(PlayConfig config) {
        this.config = config;
    }

    public void setPrivateDataCallback(PlayCallback.PrivateDataCallback privateDataCallback) {
        this.privateDataCallback = privateDataCallback;
    }

    public void setStatusCallback(PlayCallback.PlayStatusCallback statusCallback) {
        this.statusCallback = statusCallback;
    }

}
