/*
 * Mutable per-player settings held in public fields. DefaultHatomPlayer passes one instance to
 * both the stream and decoder clients, and changeStream pushes it to the stream client again, so
 * field changes made in between take effect there.
 */
package com.hikvision.hatomplayer;

import androidx.annotation.Keep;

import com.hikvision.hpsclient.WaterConfig;

@Keep
public class PlayConfig {

    /**
     * 设备序列号
     */
    public String deviceSerial;
    /**
     * 通道号
     */
    public int channelNum;
    /**
     * 码流解密密钥
     */
    public String secretKey;
    /**
     * 设备本地验证码
     */
    public String verifyCode;
    /**
     * 播放缓冲区设置
     */
    public int playBuffer;
    /**
     * 是否硬件解码
     */
    public boolean hardDecode;
    public boolean privateData;
    /**
     * 超时时间
     */
    public int timeout;
    /**
     * 水印配置
     */
    public WaterConfig waterConfig;

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
