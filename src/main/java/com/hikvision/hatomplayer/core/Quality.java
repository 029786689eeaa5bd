/*
 * Four stream qualities; stream holds each quality's int code, 0 to 3 in declaration order.
 */
package com.hikvision.hatomplayer.core;

import androidx.annotation.Keep;

@Keep
public enum Quality {
    MAIN_STREAM_HIGH(0), SUB_STREAM_STANDARD(1), SUB_STREAM_LOW(2), STREAM_SUPER_CLEAR(3);
    public int stream;

    Quality(int stream) {
        this.stream = stream;
    }
}
