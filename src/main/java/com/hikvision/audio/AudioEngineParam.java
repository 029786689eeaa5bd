/*
 * Holds six public int frequency cutoffs: a high and a low bound for each of three modes.
 * AudioCodec.setAecParam passes this object to native code, and getAecParam returns one. The rest
 * of the class is nested groups of int constants for modes, levels, switches, config IDs, callback
 * types and AEC input kinds. Fields left unset stay 0.
 */
package com.hikvision.audio;

//音频参数
public class AudioEngineParam {
    /**
     * The fields come in HFREQ/LFREQ pairs, with the D_, S_ and P_ prefixes marking the mode. Java
     * does not check that the low value is below the high one.
     */
    public int D_HFREQ;      //dialer降噪高频截止频段
    public int D_LFREQ;     //dialer降噪低频截止频段
    public int S_HFREQ;     // handFree降噪高频截止频段
    public int S_LFREQ;     //handFree降噪低频截止频段
    public int P_HFREQ;     //handHeld降噪高频截止频段
    public int P_LFREQ;     //handHeld降噪低频截止频段

    public static class PARAM_MODE_TYPE {
        /**
         * These mode values start at 1, so 0 is not a valid mode here.
         */
        public static final int PARAM_MODE_RECORDE = 1; //录制默认模式
        public static final int PARAM_MODE_PLAY = 2;    //播放默认模式
    }

    public static class CAE_MODE_TYPE {
        /**
         * Also numbered from 1, from 1 to 3.
         */
        public static final int CAE_PLAY = 1;       //播放AEC功能
        public static final int CAE_RECORDE = 2;  //录音模式AEC功能
        public static final int CAE_INTERCOM = 3;  //对讲模式AEC功能
    }

    //扬声器
    public static class SPEAKER_TYPE {
        public static final int SPEAKER_VOICE_CALL = 0;//语音通话
        public static final int SPEAKER_MUSIC = 1;//音乐，其他功放
    }

    public static class AEC_REFLEN {
        /**
         * Each constant's value equals the number in its name: 0, 1 or 2.
         */
        public static final int AEC_REFLEN_ZERO = 0;
        public static final int AEC_REFLEN_ONE = 1;
        public static final int AEC_REFLEN_TWO = 2;
    }

    public static class ANR_LEVEL {
        /**
         * These names are spelled LEVER, and each value equals its level, from 0 to 9. Code must
         * use the names as they are spelled.
         */
        public static final int ANR_LEVER_ZERO = 0;
        public static final int ANR_LEVER_ONE = 1;
        public static final int ANR_LEVER_TWO = 2;
        public static final int ANR_LEVER_THREE = 3;
        public static final int ANR_LEVER_FOUR = 4;
        public static final int ANR_LEVER_FIVE = 5;
        public static final int ANR_LEVER_SIX = 6;
        public static final int ANR_LEVER_SEVEN = 7;
        public static final int ANR_LEVER_EIGHT = 8;
        public static final int ANR_LEVER_NINE = 9;
    }

    public static class AEC_LEVEL {
        /**
         * The four AEC levels run from 0 to 3.
         */
        public static final int AEC_LEVEL_ZERO = 0;
        public static final int AEC_LEVEL_ONE = 1;
        public static final int AEC_LEVEL_TWO = 2;
        public static final int AEC_LEVEL_THREE = 3;
    }

    public static class ANR_SWITCH {
        /**
         * Switch values are 0 for closed and 1 for open. ANR_SWITCH and AEC_SWITCH share the same
         * numbers.
         */
        public static final int ANR_CLOSE = 0;
        public static final int ANR_OPEN = 1;
    }

    public static class AEC_SWITCH {
        public static final int AEC_CLOSE = 0;
        public static final int AEC_OPEN = 1;
    }

    public static class AEC_CONFIG {
        /**
         * All six config IDs, numbered 1 to 6, are named GET_.
         */
        public static final int GET_AEC_SWITCH = 1;
        public static final int GET_AEC_LEVEL = 2;
        public static final int GET_ANR_SWITCH = 3;
        public static final int GET_ANR_LEVEL = 4;
        public static final int GET_AEC_REFLEN = 5;
        public static final int GET_AEC_VERSION = 6;
    }

    /**
     * 数据回调类型
     */
    public static class DATA_CALLBACK_TYPE {
        /**
         * Callback type IDs run from 1 to 6. There is no 0.
         */
        public static final int PLAY_DATA_CALLBACK = 1;    // 播放数据
        public static final int RECORDE_DATA_CALLBACK = 2; // 录音数据
        public static final int CAPTURE_DATA_CALLBACK = 3; // AEC处理数据
        public static final int ERROR_INFO_CALLBACK = 4;   // 错误信息
        public static final int INTERCOM_PCMDATA_CALLBACK = 5;//混音模式下的PCM数据
        public static final int CAPTURE_DATA_CALLBACK_EX = 6;//输入音频信号经软AEC处理的PCM数据
    }

    //AEC输入数据类型
    public static class AEC_DATA_TYPE {
        /**
         * Near-end input is 0 and far-end input is 1.
         */
        public static final int AEC_NEAR_DATA = 0; //近端
        public static final int AEC_FAR_DATA = 1;  //远端
    }
}
