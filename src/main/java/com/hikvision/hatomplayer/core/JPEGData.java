/*
 * Plain holder whose four public fields start as null or zero and are set directly by whoever
 * fills it.
 */
package com.hikvision.hatomplayer.core;

import androidx.annotation.Keep;

/**
 * JPEGData，里面包含Jpeg的Buffer,以及Jpeg的SIZE和原始码流的分辨率
 * @Function: JPEGData
 *
 */
@Keep
public class JPEGData {

    public byte[] mJpegBuffer = null;

    public int mJpegSize = 0;

    public int mOriginalWidth = 0;

    public int mOriginalHeight = 0;

    public JPEGData(){
    }
}
