/*
 * Static JNI bindings to the two native libraries, which load when the class first initializes.
 * Every call after createHandle passes the long handle it returned, and each reports its outcome
 * as a boolean.
 */
package com.hikvision.formatconversion;

public class HikFormatConversion {
    static {
        System.loadLibrary("FormatConversion");
        System.loadLibrary("FormatConversionSDK");
    }

    public static native long createHandle();

    public static native boolean destroyHandle(long handle);

    public static native boolean start(long handle, byte[] inputInfo, String path);

    public static native boolean stop(long handle);

    public static native boolean inputSourceData(long handle, byte[] inputData, int inputDataLength);

}
