/*
 * Offset pair that Gson serializes under the keys OffsetX and OffsetY inside WaterConfig.
 */
package com.hikvision.hpsclient;

import androidx.annotation.Keep;

@Keep
public class WaterOffset {
    public int OffsetX;
    public int OffsetY;

    public WaterOffset(int offsetX, int offsetY) {
        this.OffsetX = offsetX;
        this.OffsetY = offsetY;
    }
}
