/*
 * Holds the state shared by player implementations: the play and talk session handles (-1 when
 * none), the data and talk sources with their params maps, the play config and the listener. The
 * setters only store references, and subclasses read these fields when a session starts. Setters
 * therefore take effect only on the next startPlay, changeStream or startTalk. The PTZ, preset,
 * cruise and extended methods return 0 and do nothing unless a subclass overrides them.
 */
package com.hikvision.hatomplayer.playback;

import com.hikvision.hatomplayer.PlayConfig;
import com.hikvision.hatomplayer.core.PTZCmd;
import com.hikvision.hatomplayer.core.Quality;
import com.hikvision.hatomplayer.core.StreamType;

import java.util.Map;

public abstract class PlayerBase {

    protected int playHandle = -1;
    protected int talkHandle = -1;

    protected Map<String, String> playParams;
    protected Map<String, String> talkParams;
    protected PlaybackListener listener;
    protected PlayConfig playConfig;
    protected String url;
    protected String talkUrl;

    /**
     * Receives head data, body data, the talk audio encoding, errors and the end of playback;
     * every data and error call is tagged with the StreamType that produced it.
     */
    public interface PlaybackListener {
        void headData(byte[] data, int size, StreamType type);

        void bodyData(byte[] data, int size, StreamType type);

        void audioEncodeType(int audioEncodeType);

        void onError(StreamType type, int errorCode);

        void onPlaybackFinish();
    }

    public void setPlaybackListener(PlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * params is stored by reference. HpsPlayer reads its TOKEN, START_TIME and END_TIME keys when
     * a session starts, so later changes to the map affect the next start.
     */
    public void setDataSource(String url, Map<String, String> params) {
        this.url = url;
        this.playParams = params;
    }

    public void setPlayConfig(PlayConfig playConfig) {
        this.playConfig = playConfig;
    }

    public void setTalkSource(String url, Map<String, String> params) {
        this.talkUrl = url;
        this.talkParams = params;
    }

    public abstract int startPlay();

    public abstract int changeStream(Quality stream);

    public abstract int startTalk();

    public abstract int stopTalk();

    public abstract int resume();

    public abstract int pause();

    public abstract int stopPlay();

    public abstract int changeRate(float rate);

    public abstract int sendVoiceData(byte[] data, int size);

    public int ptzControl(@PTZCmd.Action int action, @PTZCmd.Control int command, int speed) {
        return 0;
    }

    public int ptzPreset(@PTZCmd.Preset int command, int index) {
        return 0;
    }

    public int cruiseControl(@PTZCmd.Cruise int command, int cruisePointIndex) {
        return 0;
    }

    public int ptzExtended(int action, int command, int param1, int param2) {
        return 0;
    }
}
