/*
 * Stand-in for the callbacks of the decoder library org.MediaPlayer.PlayM4, which can't be had
 * here: only the interfaces that this SDK implements.
 */
package org.MediaPlayer.PlayM4;

public class PlayerCallBack {

    public interface PlayerDisplayCB {
        void onDisplay(int port, byte[] data, int length, int width, int height, int frameNumber,
                       int type, int reserved);
    }

    public interface PlayerFileRefCB {
        void onFileRefDone(int port);
    }

    public interface PlayerPlayEndCB {
        void onPlayEnd(int port);
    }

    public interface PlayerPreRecordCB {
        void onPreRecord(int port, byte[] data, int length);
    }

    public interface PlayerIVSDrawFunCB {
        void onIVSDrawFun(int port, int decryptType, int frameNumber, int type, int width, int height,
                          int length, int frameRate, int time, byte[] data);
    }
}
