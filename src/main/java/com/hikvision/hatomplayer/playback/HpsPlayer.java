/*
 * Drives HPSClient sessions for live view, time-range playback and two-way talk. Play and talk
 * each own one session handle inherited from PlayerBase, with -1 meaning no session. startPlay and
 * changeStream first check through Preconditions that a play config and url were set; startTalk
 * checks the talk url the same way. Native callbacks compare the session handle so that events
 * from another session are ignored. They then forward head, body, finish and error events to the
 * PlaybackListener, tagged with a StreamType. A failed native call returns HPSClient.getLastError
 * for that session, while plain -1 means no session could be used or created.
 */
package com.hikvision.hatomplayer.playback;

import android.text.TextUtils;

import com.hikvision.hatomplayer.core.HeaderParams;
import com.hikvision.hatomplayer.core.Quality;
import com.hikvision.hatomplayer.core.StreamType;
import com.hikvision.hatomplayer.storage.Preconditions;
import com.hikvision.hpsclient.AudioParam;
import com.hikvision.hpsclient.HPSClient;
import com.hikvision.hpsclient.HPSDataCallback;
import com.hikvision.hpsclient.HPSVoiceDataCallBack;

import java.util.Map;

public class HpsPlayer extends PlayerBase {

    /**
     * Set when a playback-finish message arrives so that onPlaybackFinish fires once per session.
     * startPlay and a successful changeStream clear it.
     */
    private boolean playbackFinished = false;

    //------------播放------------------------
    @Override
    public int startPlay() {
        Preconditions.requireNonNull(playConfig, "playInfo is null ," +
                "you should setPlayConfig() before play");
        final String src = Preconditions.requireNonNull(this.url, "url is null," +
                "you should setDataSource() before play");
        // A repeated start stops and destroys the running session rather than leaving it open.
        if (playHandle != -1) stopPlay();

        // The handle is stored in playHandle before starting, because applyRtspTimeout,
        // startPlayback and the playback callbacks all read the field directly.
        playHandle = newSession();
        if (playHandle == -1) return -1;
        playbackFinished = false;

        // These defaults stay empty when no params are given. A map that lacks a key returns null
        // from get, which TextUtils.isEmpty also treats as empty.
        String sessionId = "";
        String startTimeExpr = "";
        String endTimeExpr = "";
        if (playParams != null && !playParams.isEmpty()) {
            sessionId = playParams.get(HeaderParams.TOKEN);
            startTimeExpr = playParams.get(HeaderParams.START_TIME);
            endTimeExpr = playParams.get(HeaderParams.END_TIME);
        }
        // The RTSP timeout is applied to the new session before its stream starts.
        applyRtspTimeout();
        // Example: if startTime and endTime are both non-empty, playback by time starts. If either
        // is missing or empty, live view starts on the same session.
        return bothNonEmpty(startTimeExpr, endTimeExpr)
                ? startPlayback(src, sessionId, startTimeExpr, endTimeExpr)
                : startRealPlay(playHandle, src, sessionId, true);
    }

    @Override
    public int changeStream(Quality stream) {
        Preconditions.requireNonNull(playConfig, "playInfo is null ," +
                "you should setPlayConfig() before changeStream");
        final String src = Preconditions.requireNonNull(url, "url is null," +
                "you should setDataSource() before changeStream");

        // The new session is opened and started while the old one keeps running, so a failure here
        // leaves the current stream playing.
        int newHandle = newSession();
        if (newHandle == -1) return -1;

        String sessionId = "";
        if (playParams != null && !playParams.isEmpty()) {
            sessionId = playParams.get(HeaderParams.TOKEN);
        }
        // releaseHandle is false here so a failure does not clear playHandle, which still owns the
        // old session. A failed start has already destroyed the new session.
        int result = startRealPlay(newHandle, src, sessionId, false);
        if (result != 0) {
            return result;
        }
        // The old session is stopped before the swap, because stopPlay acts on playHandle. The new
        // stream's callbacks compare against the handle passed to startRealPlay, so its data is
        // already forwarded before this point.
        stopPlay();
        playbackFinished = false;
        playHandle = newHandle;
        return 0;
    }

    @Override
    public int stopPlay() {
        // With no session this is a no-op success. Resetting the handle makes later pause, resume
        // and changeRate calls return -1.
        if (playHandle == -1) return 0;
        HPSClient.stop(playHandle);
        HPSClient.destroySession(playHandle);
        playHandle = -1;
        return 0;
    }

    @Override
    public int changeRate(float rate) {
        // changeRate, pause and resume all follow this pattern: -1 without a session, and the
        // native error code when the call fails.
        if (playHandle == -1) return -1;
        if (!HPSClient.changeRate(playHandle, rate)) {
            return HPSClient.getLastError(playHandle);
        }
        return 0;
    }

    @Override
    public int pause() {
        if (playHandle == -1) return -1;
        if (!HPSClient.pause(playHandle)) {
            return HPSClient.getLastError(playHandle);
        }
        return 0;
    }

    @Override
    public int resume() {
        if (playHandle == -1) return -1;
        if (!HPSClient.resume(playHandle)) {
            return HPSClient.getLastError(playHandle);
        }
        return 0;
    }

    private int newSession() {
        return HPSClient.createSession();
    }

    /**
     * The callbacks capture handle as a fixed value. releaseHandle decides whether a failure also
     * clears playHandle; startPlay needs that because it stored this handle there first.
     */
    private int startRealPlay(int handle, String url, String sessionId, boolean releaseHandle) {
        final HPSDataCallback callback = new HPSDataCallback() {
            @Override
            public void onHPSStreamData(int sessionHandle, int messageType, byte[] bytes, int length) {
                // Events from any other session, such as one already replaced by changeStream, are
                // dropped.
                if (sessionHandle != handle) return;
                dispatchStreamData(messageType, bytes, length, StreamType.STREAM_REAL_PLAY);
            }

            @Override
            public void onHPSException(int sessionHandle, int messageType, int errorCode) {
                if (sessionHandle != handle) return;
                notifyError(StreamType.STREAM_REAL_PLAY, errorCode);
            }
        };
        if (HPSClient.startRealPlay(handle, callback, url, sessionId, playConfig.waterConfig)) {
            return 0;
        }
        // The error is fetched while the session still exists, then the session is destroyed so
        // that a failed start leaves no session open.
        int result = HPSClient.getLastError(handle);
        HPSClient.destroySession(handle);
        if (releaseHandle) playHandle = -1;
        return result;
    }

    /**
     * Unlike startRealPlay, this reads playHandle at each step, so the callbacks accept events
     * only from whichever session playHandle holds when they run. A failure always clears
     * playHandle.
     */
    private int startPlayback(String url, String sessionId, String start, String end) {
        final HPSDataCallback callback = new HPSDataCallback() {
            @Override
            public void onHPSStreamData(int sessionHandle, int messageType, byte[] bytes, int length) {
                if (sessionHandle != playHandle) return;
                dispatchStreamData(messageType, bytes, length, StreamType.STREAM_FILE);
            }

            @Override
            public void onHPSException(int sessionHandle, int messageType, int errorCode) {
                if (sessionHandle != playHandle) return;
                notifyError(StreamType.STREAM_FILE, errorCode);
            }
        };
        if (HPSClient.playbackByTimeEx(playHandle, callback, url, sessionId, start, end, playConfig.waterConfig)) {
            return 0;
        }
        int result = HPSClient.getLastError(playHandle);
        HPSClient.destroySession(playHandle);
        playHandle = -1;
        return result;
    }

    private void dispatchStreamData(int messageType, byte[] data, int size, StreamType streamType) {
        // With no listener set, every message is dropped, including the finish message, so
        // playbackFinished stays false.
        if (listener == null) return;
        switch (messageType) {
            // Stream and voice data are both body data; other message types are dropped.
            case HPSClient.STREAM_HEAD:
                listener.headData(data, size, streamType);
                break;
            case HPSClient.STREAM_DATA:
            case HPSClient.VOICE_DATA:
                listener.bodyData(data, size, streamType);
                break;
            case HPSClient.STREAM_PLAYBACK_FINISH:
                // end of the stream: report it only once
                if (!playbackFinished) {
                    playbackFinished = true;
                    listener.onPlaybackFinish();
                }
                break;
            default:
                break;
        }
    }

    private void applyRtspTimeout() {
        // A timeout of zero or less skips the call, so no timeout is set on the session.
        if (playConfig.timeout > 0) {
            HPSClient.setRtspTimeout(playHandle, playConfig.timeout);
        }
    }

    private boolean bothNonEmpty(String s1, String s2) {
        return !TextUtils.isEmpty(s1) && !TextUtils.isEmpty(s2);
    }

    private void notifyError(StreamType type, int errorCode) {
        if (listener != null) {
            listener.onError(type, errorCode);
        }
    }

    //-----------对讲-------------------------
    @Override
    public int startTalk() {
        final String src = Preconditions.requireNonNull(this.talkUrl, "talkUrl is null");
        // An existing talk session is stopped before a new one is created.
        if (talkHandle != -1) {
            stopTalk();
        }
        // talkHandle is assigned before the callback is built, because the callback compares
        // against the field each time it runs.
        talkHandle = HPSClient.createSession();
        if (talkHandle == -1) return -1;

        String sessionId = "";
        if (talkParams != null && !talkParams.isEmpty()) {
            sessionId = talkParams.get(HeaderParams.TOKEN);
        }
        final HPSVoiceDataCallBack callBack = new HPSVoiceDataCallBack() {
            @Override
            public void onHPSVoiceData(int sessionHandle, int messageType, byte[] bytes, int length) {
                if (sessionHandle != talkHandle) return;
                if (listener != null) {
                    listener.bodyData(bytes, length, StreamType.STREAM_TALK);
                }
            }

            @Override
            public void onHPSVoiceException(int sessionHandle, int messageType, int errorCode) {
                if (sessionHandle != talkHandle) return;
                notifyError(StreamType.STREAM_TALK, errorCode);
            }
        };
        // On a failed start the error is read, the session is destroyed and the handle is cleared,
        // so a retry starts from no session.
        if (!HPSClient.startVoiceTalk(talkHandle, callBack, src, sessionId)) {
            int hpsResult = HPSClient.getLastError(talkHandle);
            HPSClient.destroySession(talkHandle);
            talkHandle = -1;
            return hpsResult;
        }
        // After the talk starts, its audio encoding is queried and passed to the listener. If that
        // query fails, the session is stopped and destroyed and the query's error is returned.
        AudioParam info = new AudioParam();
        if (!HPSClient.getAudioInfo(talkHandle, info)) {
            int hpsResult = HPSClient.getLastError(talkHandle);
            HPSClient.stop(talkHandle);
            HPSClient.destroySession(talkHandle);
            talkHandle = -1;
            return hpsResult;
        }
        if (listener != null) listener.audioEncodeType(info.encodeType);
        return 0;
    }

    @Override
    public int stopTalk() {
        if (talkHandle == -1) return 0;

        // If stop or destroy fails, its error code is returned and talkHandle keeps its value, so
        // stopTalk can be called again.
        if (!HPSClient.stop(talkHandle)) {
            return HPSClient.getLastError(talkHandle);
        }
        if (!HPSClient.destroySession(talkHandle)) {
            return HPSClient.getLastError(talkHandle);
        }
        talkHandle = -1;
        return 0;
    }

    @Override
    public int sendVoiceData(byte[] data, int length) {
        // Without a talk session this returns -1; otherwise the native send is not checked and 0
        // is returned.
        if (talkHandle == -1) return -1;
        HPSClient.sendVoiceData(talkHandle, data, length);
        return 0;
    }
}
