/*
 * Two record sources, with value holding the string "0" or "1".
 */
package com.hikvision.hatomplayer.core;

import androidx.annotation.Keep;

@Keep
public enum RecordType {
    DEVICE_RECORD("0"), CLOUD_RECORD("1");
    public String value;

    RecordType(String value) {
        this.value = value;
    }
}
