/*
 * Implements the player by joining three collaborators: a stream client that supplies data, a
 * decoder client that renders, captures and records it, and an audio source for voice talk. The
 * stream client calls back into this object with header, body and error events. Body data goes to
 * the decoder, or to the audio source for talk streams. Audio captured by the audio source goes
 * back to the stream client. Most public methods hand off to one client, and nonzero return codes
 * reach the status callbacks as FAILED with the code as message. The status callback is used
 * without a null check on those failure paths, so it needs to be set before start, seeking, stream
 * switching, file playback or any stream event.
 */
package com.hikvision.hatomplayer;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;

import androidx.annotation.NonNull;

import com.hikvision.hatomplayer.audio.AudioSource;
import com.hikvision.hatomplayer.audio.SdkAudioSource;
import com.hikvision.hatomplayer.core.CorrectType;
import com.hikvision.hatomplayer.core.HeaderParams;
import com.hikvision.hatomplayer.core.JPEGData;
import com.hikvision.hatomplayer.core.PTZCmd;
import com.hikvision.hatomplayer.core.PlaceType;
import com.hikvision.hatomplayer.core.PlaybackSpeed;
import com.hikvision.hatomplayer.core.Quality;
import com.hikvision.hatomplayer.core.StreamType;
import com.hikvision.hatomplayer.decoder.BasePlayer;
import com.hikvision.hatomplayer.decoder.PlayerDecoder;
import com.hikvision.hatomplayer.playback.HpsPlayer;
import com.hikvision.hatomplayer.playback.PlayerBase;
import com.hikvision.hatomplayer.storage.Preconditions;

import java.util.HashMap;
import java.util.Map;

public class DefaultHatomPlayer implements HatomPlayer, PlayerBase.PlaybackListener, AudioSource.RecordDataListener {
    /**
     * Kept so seekPlayback can restart the same source with a new start time; the headers may be
     * null until a seek creates a map.
     */
    protected String playUrl;
    protected Map<String, String> playHeaders;

    private PlayConfig mPlayConfig;
    private PlayCallback.PlayStatusCallback mPlayStatusCallback;
    private PlayCallback.VoiceTalkCallback mVoiceStatusCallback;
    /**
     * Speed last applied; setPlaybackSpeed steps from it to the new rate, and stop and
     * seekPlayback reset it to NORMAL.
     */
    private PlaybackSpeed mLastSpeed = PlaybackSpeed.NORMAL;
    private BasePlayer mDecoderClient;
    private PlayerBase mStreamClient;
    /**
     * Stays null when the two-argument constructor is used, which is why the talk paths check it
     * before use.
     */
    private AudioSource mAudioClient;


    public DefaultHatomPlayer() {
        this.mStreamClient = new HpsPlayer();
        this.mDecoderClient = new PlayerDecoder();
        this.mAudioClient = new SdkAudioSource();

        this.mStreamClient.setPlaybackListener(this);
        this.mAudioClient.setRecordListener(this);
    }

    /**
     * Without an audio source, talk body data and audio encode events are dropped, and no record
     * listener is registered.
     */
    public DefaultHatomPlayer(PlayerBase stream, BasePlayer decoder) {
        this.mStreamClient = stream;
        this.mDecoderClient = decoder;

        this.mStreamClient.setPlaybackListener(this);
    }

    public DefaultHatomPlayer(PlayerBase stream, BasePlayer decoder, AudioSource audio) {
        this.mStreamClient = stream;
        this.mDecoderClient = decoder;
        this.mAudioClient = audio;

        this.mStreamClient.setPlaybackListener(this);
        this.mAudioClient.setRecordListener(this);
    }

    /**
     * Counts how many halvings bring num down to 1 or below, or how many doublings bring it up to
     * 1 or above (negative). For example, 4 gives 2, 3 gives 2, 1 gives 0, 0.5 gives -1 and 0.3
     * gives -2.
     */
    private int log2(float num) {
        int log = 0;

        if (num > 1) {
            while (num > 1) {
                num /= 2;
                log++;
            }
        } else if (num < 1) {
            while (num < 1) {
                num *= 2;
                log--;
            }
        }

        return log;
    }

    /**
     * 加速播放
     *
     * @param count    加速等级
     * @param playRate 目标倍率
     */
    private void playFast(int count, float playRate) {
        // A level count of zero or less leaves both the stream rate and the decoder untouched.
        if (count <= 0) {
            return;
        }
        mStreamClient.changeRate(playRate);
        // Clears the decoder's source buffer before stepping, then applies one fast step per level
        // and registers the display callback again.
        mDecoderClient.resetSourceBuffer();
        for (int i = 0; i < count; i++) {
            mDecoderClient.fast();
        }
        mDecoderClient.setDisplayCallback();
    }

    /**
     * 减速播放
     *
     * @param count    减速等级
     * @param playRate 目标倍率
     */
    private void playSlow(int count, float playRate) {
        if (count <= 0) {
            return;
        }
        mStreamClient.changeRate(playRate);
        // Same sequence as playFast, but steps the decoder down once per level.
        mDecoderClient.resetSourceBuffer();
        for (int i = 0; i < count; i++) {
            mDecoderClient.slow();
        }
        mDecoderClient.setDisplayCallback();
    }

    @Override
    public void setPlayConfig(PlayConfig config) {
        // The same config goes to both clients and is stored so changeStream can push it to the
        // stream client again.
        mPlayConfig = Preconditions.requireNonNull(config, "PlayInfo is null");
        mStreamClient.setPlayConfig(mPlayConfig);
        mDecoderClient.setConfig(mPlayConfig);
    }

    @Override
    public void setPlayStatusCallback(PlayCallback.PlayStatusCallback callback) {
        mPlayStatusCallback = Preconditions.requireNonNull(callback, "PlayStatusCallback is null");
        // The decoder gets the same callback, so status can reach it from the decoder as well as
        // from this class.
        mDecoderClient.setStatusCallback(mPlayStatusCallback);
    }

    @Override
    public void setVoiceStatusCallback(PlayCallback.VoiceTalkCallback callback) {
        mVoiceStatusCallback = Preconditions.requireNonNull(callback, "VoiceTalkCallback is null");
    }

    @Override
    public void setPrivateDataCallback(PlayCallback.PrivateDataCallback callback) {
        Preconditions.requireNonNull(callback, "PrivateDataCallback is null");
        mDecoderClient.setPrivateDataCallback(callback);
    }

    @Override
    public void setSurfaceTexture(SurfaceTexture surface) {
        Preconditions.requireNonNull(surface, "SurfaceTexture is null");
        mDecoderClient.setSurfaceTexture(surface);
    }

    @Override
    public void setVideoWindow(SurfaceTexture surface) {
        Preconditions.requireNonNull(surface, "SurfaceTexture is null");
        mDecoderClient.setVideoWindow(surface);
    }

    @Override
    public void setSurfaceHolder(SurfaceHolder surface) {
        Preconditions.requireNonNull(surface, "SurfaceHolder is null");
        mDecoderClient.setSurfaceHolder(surface);
    }

    @Override
    public void setVideoWindow(SurfaceHolder surface) {
        Preconditions.requireNonNull(surface, "SurfaceHolder is null");
        mDecoderClient.setVideoWindow(surface);
    }

    @Override
    public void setDataSource(@NonNull String playUrl, Map<String, String> headers) {
        // An empty URL is rejected here, while null headers are accepted and passed on unchanged.
        this.playUrl = Preconditions.requireNotEmpty(playUrl, "playUrl is null");
        this.playHeaders = headers;
        mStreamClient.setDataSource(playUrl, headers);
    }

    @Override
    public synchronized void start() {
        // 尝试停止播放，之后再进行播放
        stop();
        // A failure is reported only through the status callback, and a successful start sends no
        // SUCCESS event from here.
        int ret = mStreamClient.startPlay();
        if (ret != 0) {
            mPlayStatusCallback.onPlayerStatus(PlayCallback.Status.FAILED, String.valueOf(ret));
        }
    }

    @Override
    public synchronized int changeStream(Quality quality) {
        // Pushes the stored config before switching; this is null if setPlayConfig was never
        // called.
        mStreamClient.setPlayConfig(mPlayConfig);
        int ret = mStreamClient.changeStream(quality);
        if (ret != 0) {
            mPlayStatusCallback.onPlayerStatus(PlayCallback.Status.FAILED, String.valueOf(ret));
            return ret;
        }
        // After a successful switch, the decoder buffer is cleared and display is registered
        // again. A display failure is reported through the callback, but the method still returns
        // 0.
        mDecoderClient.resetSourceBuffer();
        ret = mDecoderClient.setDisplayCallback();
        if (ret != 0) {
            mPlayStatusCallback.onPlayerStatus(PlayCallback.Status.FAILED, String.valueOf(ret));
        }
        return 0;
    }

    @Override
    public synchronized void seekPlayback(String timeStamp) {
        // The decoder buffer is cleared and the stream stopped before the source is reopened. The
        // speed returns to NORMAL because the restarted stream is not stepped.
        mDecoderClient.resetSourceBuffer();
        mStreamClient.stopPlay();
        mLastSpeed = PlaybackSpeed.NORMAL;
        if (playHeaders == null) playHeaders = new HashMap<String, String>();

        // Writes into the same map given to setDataSource, so this start time also stays in it for
        // any later start.
        playHeaders.put(HeaderParams.START_TIME, timeStamp);
        mStreamClient.setDataSource(playUrl, playHeaders);

        int ret = mStreamClient.startPlay();
        if (ret != 0) {
            mPlayStatusCallback.onPlayerStatus(PlayCallback.Status.FAILED, String.valueOf(ret));
            // If the stream fails to start, the display callback is not registered again.
            return;
        }

        ret = mDecoderClient.setDisplayCallback();
        if (ret != 0) {
            mPlayStatusCallback.onPlayerStatus(PlayCallback.Status.FAILED, String.valueOf(ret));
        }
    }

    @Override
    public synchronized void stop() {
        // Playback only; a running voice talk session is left alone.
        mStreamClient.stopPlay();
        mDecoderClient.stop();
        mLastSpeed = PlaybackSpeed.NORMAL;
    }

    @Override
    public void setVoiceDataSource(@NonNull String voiceTalkUrl, Map<String, String> headers) {
        Preconditions.requireNonNull(voiceTalkUrl, "voiceTalkUrl is null");
        mStreamClient.setTalkSource(voiceTalkUrl, headers);
    }

    @Override
    public synchronized void startVoiceTalk() {
        // The voice callback is required here because both outcomes are reported through it, with
        // "-1" as the message on success.
        Preconditions.requireNonNull(mVoiceStatusCallback, "PlayStatusCallback is null");
        int ret = mStreamClient.startTalk();
        if (ret != 0) {
            mVoiceStatusCallback.onTalkStatus(PlayCallback.Status.FAILED, String.valueOf(ret));
        } else {
            mVoiceStatusCallback.onTalkStatus(PlayCallback.Status.SUCCESS, "-1");
        }
    }

    @Override
    public synchronized void stopVoiceTalk() {
        mStreamClient.stopTalk();
        // With no audio source, stopping the talk stream is all that happens.
        if (mAudioClient == null) return;
        mAudioClient.close();
    }

    @Override
    public void pause() {
        // Pause acts on the decoder first and then the stream; resume acts in the reverse order.
        mDecoderClient.pause();
        mStreamClient.pause();
    }

    @Override
    public void resume() {
        mStreamClient.resume();
        mDecoderClient.resume();
    }

    /**
     * Unlike stop and start, these act on the stream client alone, leaving decoder state and the
     * stored speed as they are.
     */
    public void stopStream() {
        mStreamClient.stopPlay();
    }

    public void startStream() {
        int ret = mStreamClient.startPlay();
        if (ret != 0) {
            mPlayStatusCallback.onPlayerStatus(PlayCallback.Status.FAILED, String.valueOf(ret));
        }
    }

    @Override
    public PlaybackSpeed getPlaybackSpeed() {
        return mLastSpeed;
    }

    @Override
    public boolean setPlaybackSpeed(PlaybackSpeed speed) {
        // Speeds are compared by their rate values, and the gap in log2 levels gives the step
        // count. From rate 1 to 4 is 2 fast steps (2 - 0). From 4 to 0.5 is 3 slow steps (2 -
        // (-1)). Equal rates take no steps.
        float oldRate = mLastSpeed.value;
        float playRate = speed.value;
        if (playRate > oldRate) {
            playFast(log2(playRate) - log2(oldRate), playRate);
        } else if (playRate < oldRate) {
            playSlow(log2(oldRate) - log2(playRate), playRate);
        }

        // Stored even when no step was applied, and the method returns true in every case.
        mLastSpeed = speed;

        return true;
    }

    @Override
    public JPEGData screenshot() {
        return mDecoderClient.captureJpeg();
    }

    @Override
    public int ptzControl(@PTZCmd.Action int cmd, @PTZCmd.Control int action, int speed) {
        return mStreamClient.ptzControl(cmd, action, speed);
    }

    @Override
    public int ptzSelZoom(int posX, int posY, int zoomRatio, int zoomWidth) {
        return mStreamClient.ptzExtended(posX, posY, zoomRatio, zoomWidth);
    }

    @Override
    public int ptzPreset(@PTZCmd.Preset int cmd, int presetIndex) {
        return mStreamClient.ptzPreset(cmd, presetIndex);
    }

    @Override
    public int ptzCruise(@PTZCmd.Cruise int cmd, int speed) {
        return mStreamClient.cruiseControl(cmd, speed);
    }

    @Override
    public long getTotalTraffic() {
        return mDecoderClient.getTotalTraffic();
    }

    @Override
    public int enableAudio(boolean enable) {
        return mDecoderClient.setSoundEnabled(enable);
    }

    @Override
    public int openDigitalZoom(Rect original, Rect current) {
        Preconditions.requireNonNull(original, "original is null");
        Preconditions.requireNonNull(current, "current is null");
        return mDecoderClient.openDigitalZoom(original, current);
    }

    @Override
    public int closeDigitalZoom() {
        return mDecoderClient.closeDigitalZoom();
    }

    @Override
    public int screenshot(String picturePath, String thumbnailPath) {
        return mDecoderClient.capture(picturePath, thumbnailPath);
    }

    @Override
    public int startRecordAndConvert(@NonNull String path) {
        return mDecoderClient.startRecordAndConvert(path);
    }

    @Override
    public int startRecord(@NonNull String path) {
        return mDecoderClient.startRecord(path);
    }

    @Override
    public int stopRecord() {
        return mDecoderClient.stopRecord();
    }

    @Override
    public long getOSDTime() {
        return mDecoderClient.getOSDTime();
    }

    @Override
    public int setFishEyeMode(@CorrectType int correctType, @PlaceType int placeType) {
        return mDecoderClient.setFishEyeMode(correctType, placeType);
    }

    @Override
    public int setFishEyeEnable(boolean enable) {
        return mDecoderClient.setFishEyeEnable(enable);
    }

    @Override
    public void setOriginalFECParam(float x, float y, int w, int h) {
        mDecoderClient.setOriginalFECParam(x, y, w, h);
    }

    @Override
    public int handleFishEyeCorrect(boolean isDragging, float scale, float rotation, float touchX, float touchY) {
        return mDecoderClient.handleFishEyeCorrect(isDragging, scale, rotation, touchX, touchY);
    }

    @Override
    public void playFile(String path) {
        // Opens a local file directly in the decoder, bypassing the stream client, and reports
        // SUCCESS or FAILED with the code.
        int ret = mDecoderClient.openFile(path);
        if (ret != 0) {
            mPlayStatusCallback.onPlayerStatus(PlayCallback.Status.FAILED, String.valueOf(ret));
        } else {
            mPlayStatusCallback.onPlayerStatus(PlayCallback.Status.SUCCESS, "-1");
        }
    }

    @Override
    public int setCurrentFrame(double progress) {
        return mDecoderClient.setPlayPosition(progress);
    }

    @Override
    public int setExpectedFrameRate(float frameRate) {
        return mDecoderClient.setExpectedFrameRate(frameRate);
    }

    @Override
    public int getFrameRate() {
        return mDecoderClient.getFrameRate();
    }

    @Override
    public int setDecodeThreadNum(int num) {
        return mDecoderClient.setDecodeThreadNum(num);
    }

    @Override
    public long getTotalTime() {
        return mDecoderClient.getDuration();
    }

    @Override
    public long getPlayedTime() {
        return mDecoderClient.getPlayedTime();
    }

    @Override
    public void headData(byte[] headBuffer, int headLength, StreamType streamType) {
        // A header the decoder rejects stops the whole player, stream and decoder, before FAILED
        // is reported.
        int ret = mDecoderClient.inputHeader(headBuffer, headLength, streamType);
        if (ret != 0) {
            stop();
            mPlayStatusCallback.onPlayerStatus(PlayCallback.Status.FAILED, String.valueOf(ret));
        }
    }

    @Override
    public void bodyData(byte[] bodyBuffer, int bodyLength, StreamType streamType) {
        // Talk stream data goes to the audio source, and every other stream type goes to the
        // decoder.
        if (streamType == StreamType.STREAM_TALK) {
            if (mAudioClient == null) return;
            mAudioClient.inputData(bodyBuffer, bodyLength);
        } else {
            mDecoderClient.inputStream(bodyBuffer, bodyLength, streamType);
        }
    }

    @Override
    public void audioEncodeType(int encodeType) {
        if (mAudioClient == null) return;
        int type = mAudioClient.open(encodeType);
        // Here, 1 from open counts as success; any other value is reported as FAILED to the voice
        // callback, which is not null-checked.
        if (type != 1) {
            mVoiceStatusCallback.onTalkStatus(PlayCallback.Status.FAILED, String.valueOf(type));
        }
    }

    @Override
    public void onError(StreamType streamType, int code) {
        // Talk errors go to the voice callback, file and real-play errors go to the play callback,
        // and other stream types raise nothing.
        if (streamType == StreamType.STREAM_TALK) {
            Preconditions.requireNonNull(mVoiceStatusCallback, "VoiceStatusCallback is null");
            mVoiceStatusCallback.onTalkStatus(PlayCallback.Status.EXCEPTION, String.valueOf(code));
        } else if (streamType == StreamType.STREAM_FILE || streamType == StreamType.STREAM_REAL_PLAY) {
            mPlayStatusCallback.onPlayerStatus(PlayCallback.Status.EXCEPTION, String.valueOf(code));
        }
    }

    @Override
    public void onPlaybackFinish() {
        // FINISH carries "-1" as its message, the same convention as SUCCESS.
        mPlayStatusCallback.onPlayerStatus(PlayCallback.Status.FINISH, "-1");
    }

    @Override
    public void onRecordData(byte[] buffer, int size) {
        // Audio captured by the audio source is sent to the device through the stream client.
        if (mStreamClient != null) {
            mStreamClient.sendVoiceData(buffer, size);
        }
    }
}
