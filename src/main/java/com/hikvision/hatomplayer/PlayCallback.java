/*
 * Callback contracts through which the player reports. The play status and voice talk callbacks
 * each carry a Status and a message that holds an error code on failure, or "-1" on success and
 * finish. @Keep stops code shrinking from removing or renaming them.
 */
package com.hikvision.hatomplayer;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

@Keep
public class PlayCallback {

    @Keep
    public interface PlayStatusCallback {
        /**
         * May be invoked off the main thread, so receivers that touch UI must switch threads
         * themselves.
         */
        @WorkerThread
        void onPlayerStatus(@NonNull Status status, String message);
    }

    @Keep
    public interface VoiceTalkCallback {
        void onTalkStatus(@NonNull Status status, String message);
    }

    @Keep
    public interface PrivateDataCallback {

        /**
         * 私有数据回调
         *
         * @param data 私有数据
         */
        void onPrivateData(int decryptType, int seqId, int type, int width, int height,
                           int length, int frameRate, int time, byte[] data);

    }

    @Keep
    public enum Status {
        SUCCESS,
        FAILED,
        EXCEPTION,
        FINISH
    }
}
