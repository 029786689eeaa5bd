/*
 * A plain holder of six public int audio settings, with nested classes of int constants for
 * filling them in. Callers set the fields directly and pass the object to
 * AudioCodec.setAudioParam, which hands it to native code. There is no constructor, so any field
 * left unset is 0. For nCodecType, 0 is AUDIO_TYPE_PCM; for nBitWidth, 0 matches neither width
 * constant.
 */
package com.hikvision.audio;

//音频参数
public class AudioCodecParam {
    public int nCodecType;          //编码类型 这些值由AudioCodecParam.AudioEncodeType定义
    public int nBitWidth;           //位宽 这些值由AudioCodecParam.AudioBitWidth定义
    public int nSampleRate;         //源采样率 这些值由AudioCodecParam.AudioSampleRate定义
    public int nChannel;            //通道数 这些值由AudioCodecParam.AudioChannel定义
    public int nBitRate;            //码率 这些值由AudioCodecParam.AudioBitRate定义
    /**
     * No constant class covers this field, so any int is accepted here. Java adds no range check.
     */
    public int nVolume;            //音量


    //位宽
    public static class AudioBitWidth {
        /**
         * These are codes, not bit counts. Store 2 for 16-bit and 3 for 8-bit, not 16 or 8.
         */
        public static final int AUDIO_WIDTH_16BIT = 2;  //16bit位宽
        public static final int AUDIO_WIDTH_8BIT = 3;  //8bit位宽
    }

    public static class AudioSampleRate {
        /**
         * Sample rates are plain Hz values, so they can be stored as-is. 44.1 kHz is 44100.
         */
        public static final int AUDIO_SAMPLERATE_8K = 8000;    //8k采样率
        public static final int AUDIO_SAMPLERATE_16K = 16000;   // 16k采样率
        public static final int AUDIO_SAMPLERATE_32K = 32000;    //32k采样率
        public static final int AUDIO_SAMPLERATE_44K = 44100;    //44.1k采样率
        public static final int AUDIO_SAMPLERATE_48K = 48000;    //48k采样率
    }

    //声道数
    public static class AudioChannel {
        public static final int AUDIO_CHANNEL_MONO = 1;   //单声道
        public static final int AUDIO_CHANNEL_STEREO = 2;   //立体声
    }

    public static class AudioBitRate {
        /**
         * Rates are in bit/s, so 64 kbit/s is 64000.
         */
        public static final int AUDIO_BITRATE_6K = 6000;        //6kbit/s
        public static final int AUDIO_BITRATE_8K = 8000;       // 8kbit/s
        public static final int AUDIO_BITRATE_16K = 16000;      // 16kbit/s
        public static final int AUDIO_BITRATE_24K = 24000;      // 24kbit/s
        public static final int AUDIO_BITRATE_32K = 32000;      // 32kbit/s
        public static final int AUDIO_BITRATE_40K = 40000;       //40kbit/s
        public static final int AUDIO_BITRATE_48K = 48000;       // 48kbit/s
        public static final int AUDIO_BITRATE_56K = 56000;       //56kbit/s
        public static final int AUDIO_BITRATE_64K = 64000;      //  64kbit/s
        public static final int AUDIO_BITRATE_80K = 80000;      //80kbit/s
        public static final int AUDIO_BITRATE_96K = 96000;      //96kbit/s
        public static final int AUDIO_BITRATE_112K = 112000;    //112kbit/s
        public static final int AUDIO_BITRATE_128K = 128000;    //128kbit/s
        public static final int AUDIO_BITRATE_144K = 144000;    //144kbit/s
        public static final int AUDIO_BITRATE_160K = 160000;    //160kbit/s
        public static final int AUDIO_BITRATE_192K = 192000;    //192kbit/s
        public static final int AUDIO_BITRATE_256K = 256000;    //256kbit/s
        /**
         * The last two are 5300 and 6300, which is 5.3 and 6.3 kbit/s. Their names drop the
         * decimal point, and they are listed out of numeric order.
         */
        public static final int AUDIO_BITRATE_53 = 5300;        //5.3kbit/s
        public static final int AUDIO_BITRATE_63 = 6300;        //6.3kbit/s
    }

    public static class AudioEncodeType {
        /**
         * Codec IDs run from 0 to 12 with no gaps. PCM is 0, which is also the value of an unset
         * nCodecType.
         */
        public static final int AUDIO_TYPE_PCM = 0;  //PCM
        public static final int AUDIO_TYPE_G711A = 1;//G711 A律
        public static final int AUDIO_TYPE_G711U = 2;//G711 U律
        public static final int AUDIO_TYPE_G722 = 3;//G722
        public static final int AUDIO_TYPE_G726 = 4;//G726
        public static final int AUDIO_TYPE_MPEG2 = 5;//MPEG2-musicL2
        public static final int AUDIO_TYPE_AAC = 6;//MPEG2-AAC
        public static final int AUDIO_TYPE_G723 = 7;//G723
        public static final int AUDIO_TYPE_G729 = 8;//G729
        public static final int AUDIO_TYPE_OPUS = 9;   //Opus
        public static final int AUDIO_TYPE_AACLD = 10;   //AACLD
        public static final int AUDIO_TYPE_MP3 = 11;   //MP3
        public static final int AUDIO_TYPE_G722BASIC = 12;  //G722 basic
    }

    //mic类型
    public static class AudioMicType {
        /**
         * No field in this class holds a mic type. These are stand-alone constants.
         */
        public static final int DEFAULT = 0;              //默认音频源
        public static final int AUDIO_MIC = 1;             //麦克风音频源
        public static final int AUDIO_CAMCORDER = 2;      //摄像头音频源
    }

    public static class AECType {
        /**
         * Only two AEC choices are defined: 0 and 1.
         */
        public static final int SYSTEM_AEC = 0; //系统AEC
        public static final int HIK_AEC = 1;//库内AEC
    }

    //对讲类型
    public static class IntercomType {
        public static final int HALF_DUPLEX = 0;//半双工对讲
        public static final int FULL_DUPLEX = 1; //全双工对讲
    }
}
