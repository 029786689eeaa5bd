/*
 * Converter lifecycle in which each step returns an int status: create, start, inputData, stop,
 * destroy.
 */
package com.hikvision.hatomplayer.formatconvert;

public interface FormatConverter {
    int create();
    int start(byte[] header, String path);
    int inputData(byte[] data, int len);
    int stop();
    int destroy();
}
