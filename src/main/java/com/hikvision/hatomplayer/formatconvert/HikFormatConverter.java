/*
 * Wraps one native format-conversion handle, where -1 means none. create stores the handle; start
 * and inputData return -1 until that has happened. destroy releases the handle and resets it to
 * -1.
 */
package com.hikvision.hatomplayer.formatconvert;

import com.hikvision.formatconversion.HikFormatConversion;

public class HikFormatConverter implements FormatConverter {
    /**
     * volatile, so a handle set or cleared on one thread is seen by calls on another.
     */
    private volatile long handle = -1;

    @Override
    public int create() {
        long value = HikFormatConversion.createHandle();
        // Any value of -1 or below counts as a failed create and leaves the field as it was.
        if (value <= -1) return -1;
        handle = value;
        return 0;
    }

    @Override
    public int start(byte[] header, String path) {
        if (handle == -1) return -1;
        if (!HikFormatConversion.start(handle, header, path)) return -1;
        return 0;
    }

    @Override
    public int inputData(byte[] data, int len) {
        if (handle == -1) return -1;
        // An exception thrown by the native input call is printed and turned into -1 rather than
        // reaching the caller.
        try {
            HikFormatConversion.inputSourceData(handle, data, len);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int stop() {
        // With no handle, stop and destroy both report success, so repeated calls are harmless.
        if (handle == -1) return 0;
        HikFormatConversion.stop(handle);
        return 0;
    }

    @Override
    public int destroy() {
        if (handle == -1) return 0;
        HikFormatConversion.destroyHandle(handle);
        handle = -1;
        return 0;
    }
}
