/*
 * Stand-in for the native format converter behind com.hikvision.formatconversion.HikFormatConversion
 * (libFormatConversion), which can't be had here: a Robolectric shadow of its natives. Converting to
 * another container would outgrow its callers, so it writes the stream as it is given.
 */
package com.hikvision.stubs;

import com.hikvision.formatconversion.HikFormatConversion;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(HikFormatConversion.class)
public class ShadowHikFormatConversion {
    private static final Object NOT_STARTED = new Object();
    private static final Map<Long, Object> OUTPUTS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);

    @Implementation
    protected static long createHandle() {
        long handle = NEXT_HANDLE.getAndIncrement();
        OUTPUTS.put(handle, NOT_STARTED);
        return handle;
    }

    @Implementation
    protected static boolean destroyHandle(long handle) {
        stop(handle);
        return OUTPUTS.remove(handle) != null;
    }

    /**
     * Needs the stream's header and a file it can create.
     */
    @Implementation
    protected static boolean start(long handle, byte[] inputInfo, String path) {
        if (OUTPUTS.get(handle) != NOT_STARTED || inputInfo == null || inputInfo.length == 0 || path == null) {
            return false;
        }
        try {
            OUTPUTS.put(handle, new FileOutputStream(path));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Implementation
    protected static boolean stop(long handle) {
        Object output = OUTPUTS.get(handle);
        if (!(output instanceof OutputStream)) return false;
        OUTPUTS.put(handle, NOT_STARTED);
        try {
            ((OutputStream) output).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Implementation
    protected static boolean inputSourceData(long handle, byte[] inputData, int inputDataLength) {
        Object output = OUTPUTS.get(handle);
        if (!(output instanceof OutputStream) || inputData == null
                || inputDataLength < 0 || inputDataLength > inputData.length) {
            return false;
        }
        try {
            ((OutputStream) output).write(inputData, 0, inputDataLength);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
