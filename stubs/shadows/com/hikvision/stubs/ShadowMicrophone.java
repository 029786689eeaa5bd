/*
 * Stand-in for the device's microphone driver: a Robolectric shadow of android.media.AudioRecord
 * that replaces Robolectric's own. While recording it calls the position listener's
 * onPeriodicNotification every notification period (frames / sample rate) on its own thread, as the
 * driver would. Reads give silence unless a test sets PCM for it to loop.
 */
package com.hikvision.stubs;

import android.media.AudioFormat;
import android.media.AudioRecord;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(AudioRecord.class)
public class ShadowMicrophone {
    private static volatile byte[] input;

    @RealObject
    private AudioRecord audioRecord;

    private volatile int periodInFrames;
    private volatile Thread driver;
    private int inputPosition;

    /**
     * PCM that reads give, looped; null for silence.
     */
    public static void setInput(byte[] pcm) {
        input = pcm;
    }

    @Implementation
    protected static int native_get_min_buff_size(int sampleRateInHz, int channelCount, int audioFormat) {
        int bytesPerSample = audioFormat == AudioFormat.ENCODING_PCM_8BIT ? 1 : 2;
        // 40 ms of audio
        return sampleRateInHz / 25 * channelCount * bytesPerSample;
    }

    @Implementation
    protected int native_set_pos_update_period(int updatePeriod) {
        periodInFrames = updatePeriod;
        return AudioRecord.SUCCESS;
    }

    @Implementation
    protected int native_start(int syncEvent, int sessionId) {
        Thread thread = new Thread(this::drive, "microphone");
        driver = thread;
        thread.start();
        return AudioRecord.SUCCESS;
    }

    /**
     * The driver thread ends after its current period; like the device's, a notification already
     * under way may still arrive.
     */
    @Implementation
    protected void native_stop() {
        driver = null;
    }

    @Implementation
    protected void native_release() {
        native_stop();
    }

    /**
     * isBlocking is ignored here, so every read returns sizeInBytes at once, unlike AudioRecord,
     * whose blocking read waits until that much audio has been recorded.
     */
    @Implementation
    protected synchronized int native_read_in_byte_array(byte[] audioData, int offsetInBytes, int sizeInBytes,
                                                         boolean isBlocking) {
        byte[] pcm = input;
        for (int i = 0; i < sizeInBytes; i++) {
            if (pcm == null || pcm.length == 0) {
                audioData[offsetInBytes + i] = 0;
            } else {
                audioData[offsetInBytes + i] = pcm[inputPosition];
                inputPosition = (inputPosition + 1) % pcm.length;
            }
        }
        return sizeInBytes;
    }

    private void drive() {
        while (driver == Thread.currentThread()) {
            long periodMillis = Math.max(1, periodInFrames * 1000L / Math.max(1, audioRecord.getSampleRate()));
            try {
                Thread.sleep(periodMillis);
            } catch (InterruptedException e) {
                return;
            }
            AudioRecord.OnRecordPositionUpdateListener listener =
                    ReflectionHelpers.getField(audioRecord, "mPositionListener");
            if (periodInFrames > 0 && listener != null && driver == Thread.currentThread()) {
                listener.onPeriodicNotification(audioRecord);
            }
        }
    }
}
