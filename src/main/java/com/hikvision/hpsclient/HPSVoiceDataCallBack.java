/*
 * Callback passed to startVoiceTalk and startBroadcast for voice data and exceptions.
 */
package com.hikvision.hpsclient;

import androidx.annotation.Keep;

@Keep
public interface HPSVoiceDataCallBack {
    void onHPSVoiceData(int nHandle, int nDataType, byte[] szVoiceData, int nDataLen);

    void onHPSVoiceException(int nHandle, int nMsgOpt, int nMsgType);
}
