/*
 * Abstract player contract. Subclasses take stream headers and data, control pausing and speed,
 * bind a SurfaceTexture or SurfaceHolder as the video window, record, capture, and apply digital
 * zoom and fish-eye correction, mostly reporting an int status. The base class itself only holds
 * the port, the play configuration and two callbacks, which the setters store for subclasses to
 * read.
 */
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

public abstract class BasePlayer {

    /**
     * Starts at -1, the value that FilePlayer's port checks treat as having no port.
     */
    protected int port = -1;
    protected PlayConfig config;
    protected PlayCallback.PrivateDataCallback privateDataCallback;
    protected PlayCallback.PlayStatusCallback statusCallback;

    public abstract int inputHeader(byte[] data, int length, StreamType streamType);

    public abstract int inputStream(byte[] data, int length, StreamType streamType);

    public abstract int pause();

    public abstract int resume();

    public abstract int stop();

    public abstract int fast();

    public abstract int closeDigitalZoom();

    public abstract int slow();

    public abstract int resetSourceBuffer();

    public abstract int setDisplayCallback();

    public abstract int setSoundEnabled(boolean enabled);

    public abstract int openFile(String path);

    public abstract int setPlayPosition(double position);

    public abstract int getFrameRate();

    public abstract int setExpectedFrameRate(float frameRate);

    public abstract int setDecodeThreadNum(int num);

    public abstract long getDuration();

    public abstract int getPlayedTime();

    public abstract long getTotalTraffic();

    public abstract long getOSDTime();

    public abstract int openDigitalZoom(Rect zoomRect, Rect viewRect);

    public abstract int setFishEyeMode(@CorrectType int correct, @PlaceType int place);

    public abstract int setSurfaceTexture(SurfaceTexture surface);

    public abstract int setSurfaceHolder(SurfaceHolder holder);

    public abstract int setVideoWindow(SurfaceTexture surface);

    public abstract int setVideoWindow(SurfaceHolder holder);

    public abstract int startRecordAndConvert(String path);

    /**
     * Unlike most other actions, an in-memory capture returns the image data object rather than a
     * status code.
     */
    public abstract JPEGData captureJpeg();

    public abstract int startRecord(String path);

    public abstract int stopRecord();

    public abstract int capture(String picturePath, String thumbnailPath);

    public abstract int setFishEyeEnable(boolean enabled);

    public abstract void setOriginalFECParam(float x, float y, int width, int height);

    public abstract int handleFishEyeCorrect(boolean isDragging, float scale, float rotation, float touchX, float touchY);

    /**
     * Stored as given, null included, so subclasses see whatever was last set.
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
