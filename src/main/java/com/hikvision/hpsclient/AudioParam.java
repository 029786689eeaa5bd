package com.hikvision.hpsclient;

import androidx.annotation.Keep;

/**
 * Filled by the native getAudioInfo, which writes the field by name.
 */
@Keep
public class AudioParam {
    /**
     * The device's audio encode type, e.g. 49153 for G.711 mu-law.
     */
    public int encodeType;
}
