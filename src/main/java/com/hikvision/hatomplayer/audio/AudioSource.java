/*
 * Abstract audio channel: a subclass is opened with an encode type, fed data through inputData and
 * closed, and hands recorded data to the listener stored here.
 */
package com.hikvision.hatomplayer.audio;

public abstract class AudioSource {

    protected RecordDataListener recordListener;

    public abstract int open(int audioEncodeType);

    public abstract int inputData(byte[] data, int length);

    public abstract void close();

    public void setRecordListener(RecordDataListener listener) {
        recordListener = listener;
    }

    public interface RecordDataListener {
        void onRecordData(byte[] data, int length);
    }
}
