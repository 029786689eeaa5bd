/*
 * Holds the integer result codes returned by the audio classes. 0 means success, and each failure
 * code has the top bit set, so as a Java int every error is negative. This matches the "0 or
 * negative" results the player's methods document.
 */
package com.hikvision.audio;

public class ErrorCode {
    /**
     * The only non-negative code; AudioPlayer returns it or a literal 0 on success.
     */
    public static final int AUDIOCOM_OK = 0x00000000;

    // 音频错误编码：AUDIOCOM_E_XXXX
    public static final int AUDIOCOM_E_CREATE = 0x80000000;  // 创建SDK对象失败
    /**
     * Codes rise by one from AUDIOCOM_E_CREATE, which equals Integer.MIN_VALUE, the most negative
     * int.
     */
    public static final int AUDIOCOM_E_SUPPORT = 0x80000001;  // 不支持的功能、可能是版本不支持、接口不支持
    public static final int AUDIOCOM_E_RESOURCE = 0x80000002;  // 资源申请失败、比如内存，网络端口，系统对象
    public static final int AUDIOCOM_E_PARA = 0x80000003;  // 无效的参数
    public static final int AUDIOCOM_E_PRECONDITION = 0x80000004;  // 前提条件不成立
    public static final int AUDIOCOM_E_NOCONTEXT = 0x80000005;  // 上下文不存在
    public static final int AUDIOCOM_E_INVALIDTYPE = 0x80000006;  // 无效类型
    public static final int AUDIOCOM_E_ENCODEFAIL = 0x80000007;  // 编码器失败|音频压缩处理失败
    public static final int AUDIOCOM_E_DECODEFAIL = 0x80000008;  // 解码器失败|音频解压缩失败
    public static final int AUDIOCOM_E_WAVEPLAY = 0x80000009; // 音频播放失败

    public static final int AUDIOCOM_E_DENOISEFAIL = 0x8000000A; // 降噪处理失败

    public static final int AUDIOCOM_E_NOWAVEFILE = 0x8000000B; // 文件打开失败|文件时长为0
    public static final int AUDIOCOM_E_NOFREESIZE = 0x8000000C; // 剩余内存不足
    public static final int AUDIOCOM_E_SETMIC = 0x8000000D; // 设置系统麦克风失败

    public static final int AUDIOCOM_E_CALLORDER = 0x8000000E; // 调用接口次序不对
    public static final int AUDIOCOM_E_SET = 0x8000000F;  // 配置不成功
    public static final int AUDIOCOM_E_CAPTURE = 0x80000010; // 捕获音频显示波形时失败

    public static final int AUDIOCOM_E_OVERFLOW = 0x80000011; // 输入数据一次性太多或者无法准确识别音频格式，输入缓冲空间溢出
    public static final int AUDIOCOM_E_ERRORDATA = 0x80000012; //错误的音频数据，格式不对
    public static final int AUDIOCOM_E_NEEDDATA = 0x80000013; //需要写入更多的音频数据(说明已经输入数据播放完毕)
    public static final int AUDIOCOM_E_AMERFAIL = 0x80000014; //数据包类型有误
    public static final int AUDIOCOM_E_AGCFAIL = 0x80000015; //数字避错模块初始化失败
    public static final int AUDIOCOM_E_DEMUX = 0x80000016; //demux失败
    public static final int AUDIOCOM_E_MUX = 0x80000017; //mux失败

    /**
     * Lies in the same range: at 0x80000018 it is negative like the E_ codes, though it lacks the
     * E_ prefix, so any check for a negative result counts it as a failure.
     */
    public static final int AUDIOCOM_NEED_MORE_DATA = 0x80000018;

    // 其他高层错误：比如确保调拨前提条件不成立、判断条件语句进入else、switch-case进入default
    public static final int AUDIOCOM_E_UNKNOWN = 0x800000FF;  // 其他未知错误
}
