package com.hikvision.hatomplayer;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hikvision.hatomplayer.core.CorrectType;
import com.hikvision.hatomplayer.core.JPEGData;
import com.hikvision.hatomplayer.core.PTZCmd;
import com.hikvision.hatomplayer.core.PlaceType;
import com.hikvision.hatomplayer.core.PlaybackSpeed;
import com.hikvision.hatomplayer.core.Quality;

import java.util.Map;

/**
 * Player interface. Unless noted otherwise, int results are error codes where 0 means success.
 */
public interface HatomPlayer {
    /**
     * 配置播放参数
     *
     * @param info 全局播放配置
     */
    void setPlayConfig(PlayConfig info);

    /**
     * 设置播放状态回调
     *
     * @param callback 播放器状态回调
     */
    void setPlayStatusCallback(PlayCallback.PlayStatusCallback callback);

    /**
     * 设置实时流语音对讲回调
     *
     * @param callback 语音对讲状态回调
     */
    void setVoiceStatusCallback(PlayCallback.VoiceTalkCallback callback);

    /**
     * 设置私有数据回调
     *
     * @param callback 私有数据回调
     */
    void setPrivateDataCallback(PlayCallback.PrivateDataCallback callback);

    /**
     * 设置SurfaceTexture视频解码显示器
     *
     * @param surface SurfaceTexture
     */
    void setSurfaceTexture(SurfaceTexture surface);

    /**
     * 设置SurfaceTexture解码视频窗格
     *
     * @param surface 解码显示窗格
     */
    void setVideoWindow(SurfaceTexture surface);

    /**
     * 设置SurfaceHolder视频解码显示器
     *
     * @param surface SurfaceHolder
     */
    void setSurfaceHolder(SurfaceHolder surface);

    /**
     * 设置SurfaceHolder解码视频窗格
     *
     * @param surface 解码视频窗格
     */
    void setVideoWindow(SurfaceHolder surface);

    /**
     * 设置播放源
     *
     * @param playUrl streamURL
     * @param headers 请求头
     */
    void setDataSource(@NonNull String playUrl, @Nullable Map<String, String> headers);

    /**
     * 开始播放
     */
    void start();

    /**
     * 停止播放
     */
    void stop();

    /**
     * 切换码流
     *
     * @param quality 码流类型
     * @return 错误码，0为成功
     */
    int changeStream(Quality quality);

    /**
     * 拖动回放时间轴
     *
     * @param timeStamp 播放时间轴时间戳
     */
    void seekPlayback(String timeStamp);

    /**
     * 语音对讲数据地址
     *
     * @param voiceTalkUrl 语音对讲数据链接
     * @param headers      请求头
     */
    void setVoiceDataSource(@NonNull String voiceTalkUrl, @Nullable Map<String, String> headers);

    /**
     * 开启语音对讲
     */
    void startVoiceTalk();

    /**
     * 关闭语音对讲
     */
    void stopVoiceTalk();

    /**
     * 暂停播放
     */
    void pause();

    /**
     * 继续播放
     */
    void resume();

    /**
     * 获取当前播放速度
     *
     * @return 当前倍速
     */
    PlaybackSpeed getPlaybackSpeed();

    /**
     * 设置播放速度
     *
     * @param speed PlaybackSpeed
     * @return true:指定支持该倍率 false: 不支持
     */
    boolean setPlaybackSpeed(PlaybackSpeed speed);

    /**
     * 截图功能
     */
    JPEGData screenshot();

    /**
     * 截图并保存到文件
     *
     * @param pathName 文件路径
     * @param password 文件密钥
     * @return 错误码
     */
    int screenshot(String pathName, String password);

    /**
     * 开始录像并转换
     *
     * @param outputPath 录像文件路径
     * @return 错误码
     */
    int startRecordAndConvert(@NonNull String outputPath);

    int startRecord(@NonNull String pathName);

    int stopRecord();

    /**
     * 获取播放累计流量
     *
     * @return 累计流量
     */
    long getTotalTraffic();

    /**
     * 开启/关闭解码器音频
     *
     * @param enable true:开启 false:关闭
     * @return 错误码
     */
    int enableAudio(boolean enable);

    /**
     * 打开电子放大功能
     *
     * @param originalRect 原始布局
     * @param changeRect   变化后的布局
     * @return 错误码
     */
    int openDigitalZoom(Rect originalRect, Rect changeRect);

    /**
     * 关闭电子放大功能
     *
     * @return 错误码
     */
    int closeDigitalZoom();

    /**
     * 获取OSD时间
     *
     * @return 时间戳
     */
    long getOSDTime();

    /**
     * 鱼眼参数配置
     *
     * @param correctType 校正类型
     * @param placeType   相机安装方式
     * @return 错误码
     */
    int setFishEyeMode(@CorrectType int correctType, @PlaceType int placeType);

    /**
     * 开启鱼眼校正
     *
     * @param enable true:开启 false:关闭
     * @return 错误码
     */
    int setFishEyeEnable(boolean enable);

    /**
     * 设置原始鱼眼画面参数
     *
     * @param x      X坐标
     * @param y      Y坐标
     * @param width  组件宽度
     * @param height 组件高度
     */
    void setOriginalFECParam(float x, float y, int width, int height);

    /**
     * 处理鱼眼校正
     *
     * @return 错误码
     */
    int handleFishEyeCorrect(boolean enable, float moveX, float moveY, float ratio, float brightness);

    void playFile(String path);

    int setCurrentFrame(double progress);

    int setExpectedFrameRate(float frameRate);

    int getFrameRate();

    int setDecodeThreadNum(int num);

    long getTotalTime();

    long getPlayedTime();

    /**
     * The first argument takes a PTZCmd.Action value and the second a PTZCmd.Control value.
     */
    int ptzControl(@PTZCmd.Action int action, @PTZCmd.Control int command, int speed);

    /**
     * The implementation passes these four values straight on, in this order.
     */
    int ptzSelZoom(int startX, int startY, int endX, int endY);

    int ptzPreset(@PTZCmd.Preset int action, int presetIndex);

    /**
     * The implementation passes the second value on as a speed.
     */
    int ptzCruise(@PTZCmd.Cruise int cruiseIndex, int presetIndex);
}
