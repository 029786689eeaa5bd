/*
 * Watermark settings that HPSClient serializes with Gson into JSON for startRealPlay and
 * playbackByTimeEx. Each field name becomes a JSON key, so renaming a field changes the JSON sent
 * to native code. Null lists are written as null because of serializeNulls. @Keep exempts the
 * class from code shrinking.
 */
package com.hikvision.hpsclient;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class WaterConfig {
    private int isWaterTrans;
    private List<String> userWaterContent;
    private List<WaterOffset> waterOffset;
    /**
     * The constructor overwrites all three defaults: color is always reset to 1, and width and
     * height come from its arguments, so only setWaterFontColor can set another color.
     */
    private int waterFontColor = 1;
    private int waterFontWidth = 10;
    private int waterFontHeight = 10;

    public WaterConfig(int isWaterTrans,
                       List<String> userWaterContent,
                       List<WaterOffset> waterOffset,
                       int waterFontWidth,
                       int waterFontHeight) {
        this.isWaterTrans = isWaterTrans;
        this.userWaterContent = userWaterContent;
        this.waterOffset = waterOffset;
        this.waterFontColor = 1;
        this.waterFontWidth = waterFontWidth;
        this.waterFontHeight = waterFontHeight;
    }

    public int getIsWaterTrans() {
        return isWaterTrans;
    }

    public void setIsWaterTrans(int isWaterTrans) {
        this.isWaterTrans = isWaterTrans;
    }

    public List<String> getUserWaterContent() {
        return userWaterContent;
    }

    public void setUserWaterContent(List<String> userWaterContent) {
        this.userWaterContent = userWaterContent;
    }

    public List<WaterOffset> getWaterOffset() {
        return waterOffset;
    }

    public void setWaterOffset(List<WaterOffset> waterOffset) {
        this.waterOffset = waterOffset;
    }

    public int getWaterFontColor() {
        return waterFontColor;
    }

    public void setWaterFontColor(int waterFontColor) {
        this.waterFontColor = waterFontColor;
    }

    public int getWaterFontWidth() {
        return waterFontWidth;
    }

    public void setWaterFontWidth(int waterFontWidth) {
        this.waterFontWidth = waterFontWidth;
    }

    public int getWaterFontHeight() {
        return waterFontHeight;
    }

    public void setWaterFontHeight(int waterFontHeight) {
        this.waterFontHeight = waterFontHeight;
    }
}
