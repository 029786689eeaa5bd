/*
 * Callback passed to startRealPlay and the playback methods for stream data and exceptions.
 */
package com.hikvision.hpsclient;

import androidx.annotation.Keep;

@Keep
public interface HPSDataCallback {
    void onHPSStreamData(int nHandle, int streamDataType, byte[] data, int nDataLen);

    void onHPSException(int nHandle, int msgOpt, int msgType);
}
