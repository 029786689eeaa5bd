/*
 * Collects every byte any AudioTrack writes, through Robolectric's static ShadowAudioTrack
 * listener list. The constructor registers and close unregisters, so an owner that skips close
 * keeps receiving later writes. The methods are synchronized because writes arrive on playback
 * threads while a test reads.
 */
package com.hikvision.audio;

import android.media.AudioFormat;
import android.media.AudioTrack;

import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;

/**
 * What the speaker (Robolectric's AudioTrack shadow) plays while it listens.
 */
public final class Speaker implements ShadowAudioTrack.OnAudioDataWrittenListener {
    private final ByteArrayOutputStream heard = new ByteArrayOutputStream();
    private AudioTrack track;

    public Speaker() {
        ShadowAudioTrack.addAudioDataListener(this);
    }

    @Override
    public synchronized void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
        heard.write(data, 0, data.length);
        this.track = track;
    }

    /**
     * The track that played last.
     */
    public synchronized AudioTrack track() {
        return track;
    }

    public synchronized byte[] heard() {
        return heard.toByteArray();
    }

    public void close() {
        ShadowAudioTrack.removeAudioDataListener(this);
    }
}
