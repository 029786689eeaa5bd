/*
 * A Java front end for a native audio engine. The static initializer loads the "AudioEngine"
 * library, and the constructor asks it for a port handle, which is kept in mPort. Every public
 * instance method then forwards its arguments to a private native method, with mPort as the first
 * argument, and returns the native int result unchanged. The only Java-side logic is in openEq,
 * localAEC and openEQ. They reject null strings with ErrorCode.AUDIOCOM_E_PARA and pass each
 * string's length along with it. The call order is construct, then use the port, then release().
 */
package com.hikvision.audio;

class AudioCodec {

    /* 各编解码器的编码长度和解码长度 */
    public static final int G711_ENC_SIZE = 160;  // G711编码大小 10ms采样点个数 帧大小：160 帧长：10ms
    public static final int G711_DEC_SIZE = 320;  // 非头文件参数，以PCM形式返回

    public static final int G722_ENC_SIZE = 80;   //帧大小：80 帧长：10ms 
    public static final int G722_DEC_SIZE = 1280;  //非头文件参数，以PCM形式返回 

    public static final int G723_ENC_SIZE = 20;   // 帧大小：20
    public static final int G723_DEC_SIZE = 480;  //非头文件参数，以PCM形式返回

    public static final int G726_ENC_SIZE = 80;  // 帧大小：80
    public static final int G726_DEC_SIZE = 640;  //非头文件参数，以PCM形式返回 

    public static final int G729_ENC_SIZE = 10;   //帧大小：10 帧长：10ms      码率8kbps     
    public static final int G729_DEC_SIZE = 160;  //非头文件参数，以PCM形式返回 

    public static final int AAC_ENC_SIZE = 640;    //帧大小：640
    public static final int AAC_DEC_SIZE = 320;  //非头文件参数，以PCM形式返回

    public static final int MPEG2_ENC_SIZE = 144;    //帧大小：144
    public static final int MPEG2_DEC_SIZE = 4608;   //非头文件参数，以PCM形式返回，单声道

    public static final int OPUS_ENC_SIZE = 2048;    //帧大小：2048
    public static final int OPUS_DEC_SIZE = 2048;  //非头文件参数，以PCM形式返回

    public static final int AACLD_ENC_SIZE = 2048;    //帧大小：2048
    public static final int AACLD_DEC_SIZE = 2048;   //非头文件参数，以PCM形式返回，单声道

    static {
        // Runs once, when the class is initialized and before any native method can be called. If
        // the library cannot be found, the JVM throws UnsatisfiedLinkError and the class cannot be
        // used.
        System.loadLibrary("AudioEngine");
    }

    private final static String TAG = "AudioCodec";

    /**
     * Stays at -1 until the constructor replaces it with GetPort's result. After that, every
     * native call receives this value.
     */
    private int mPort = -1;

    /**
     * Its result becomes mPort. Every other native method here takes that port as nPort.
     */
    private native int GetPort();            //获取音频通道

    private native int FreePort(int nPort);    //释放音频通道

    private native int OpenAudioDecoder(int nPort, int nCodecType);                    //创建decoder对象

    private native int CloseAudioDecoder(int nPort);                                //销毁decoder对象

    private native int DecodeAudioData(int nPort, byte[] pDecBuff, int nLen,
                                       byte[] pBuff, boolean bPlay);        //decoder解码接口

    private native int OpenAudioEncoder(int nPort, int nCodecType);                    //创建encoder对象

    private native int CloseAudioEncoder(int nPort);                                //销毁encoder对象

    private native int PreAudioData(int nPort, byte[] pBuff, int nLen);  //AEC处理返回处理后的近端数据

    private native int EncodeAudioData(int nPort, byte[] pBuff, int nLen);  //encoder编码接口

    /**
     * Unlike EncodeAudioData, this takes a second input buffer with its own length and a separate
     * output array, pEncBuf.
     */
    private native int EncodeAudioDataWithRef(int nPort, byte[] pBuf,
                                              int nLen, byte[] pRefBuf, int nRefLen, byte[] pEncBuf);

    /**
     * The AudioCodecParam object itself is passed down, so the native side reads its public int
     * fields directly.
     */
    private native int SetAudioParam(int nPort, AudioCodecParam param, int nMode);    //设置音频参数

    /*设置AEC前后顺序*/
    private native int SetAecBufRefIndex(int nPort, int nIndex); //第一级buffer

    /*设置AEC参数*/
    private native int SetAecParam(int nPort, AudioEngineParam param);

    /*获取AEC参数*/
    private native AudioEngineParam GetAecParam(int nPort);

    /*配置AEC参数*/
    private native int SetAecConfig(int nPort, int nConfigID, int nValue1, int nValue2, int nValue3, int nValue4);

    private native int GetAecConfig(int nPort, int nConfigID);

    /*设置写文件状态*/
    private native int SetWriteFile(int nPort, boolean bFlag);

    /*设置音量参数*/
    private native int SetVolume(int nPort, int vol);

    /* 打开AMer功能 */
    private native int OpenAMer(int nPort);

    /*配置对讲类型*/
    private native int SetIntercomType(int nPort, int nType);

    /*获取对讲类型*/
    private native int GetIntercomType(int nPort);

    /*打开硬件AEC功能*/
    private native int OpenAecHF(int nPort);

    /*打开AGC功能*/
    private native int OpenAGC(int nPort);

    /*开启快速降噪模式*/
    private native int FastDenoiseMode(int nPort, boolean bFlag);

    /*H264数据帧和裸流帧解封装*/
    private native int DemuxAudioData(int nPort, byte[] pSrcData, int nIn, byte[] pDstData);

    /*H264数据帧和裸流帧封装*/
    private native int MuxAudioData(int nPort, byte[] pSrcData, int nIn, byte[] pDstData);

    /*设置RTP模式对讲*/
    private native int SetRTPIntercom(int nPort, boolean bOpen);

    /*打开ALC功能*/
    private native int OpenAlc(int nPort, boolean bOpen, int nLevel);

    /*设置ALC参数*/
    private native int SetAlcParam(int nPort, int nLevel);

    /*获取ALC参数*/
    private native int GetAlcParam(int nPort);

    /*打开Eq功能*/
    private native int OpenEq(int nPort, boolean bOpen, String szparam, int nParamLen);

    /*
     * 本地aec调用
     * bOpen : 是否启用aec功能
     * pszNearBuf ：近端头信息
     * nNearLen : 近端长度
     * pszFarBuf : 远端头信息
     * nFarLen：远端长度
     */
    private native int LocalAEC(int nPort, boolean bOpen, String pszNearBuf, int nNearLen, String pszFarBuf, int nFarLen);

    /*打开EQ
     *
     * */
    private native int OpenEQ(int nPort, int nPosition, boolean bOpen, String szparam, int nParamLen);


    /***************************************** java 接口函数 **********************************************************/

    public AudioCodec() {
        // Each instance gets its own port. The value is stored without any check in Java, so a
        // failed allocation shows up only in the return codes of later calls.
        mPort = GetPort();
    }

    public int release() {
        // Returns the native status. mPort keeps its old value afterwards, so any later call on
        // this instance still passes the freed port number.
        return this.FreePort(mPort);
    }

    public int openAudioDecoder(int nCodecType) {
        // Opens a decoder on this instance's port. decodeAudioData and closeAudioDecoder then act
        // on that same port.
        return this.OpenAudioDecoder(mPort, nCodecType);
    }

    public int closeAudioDecoder() {
        return this.CloseAudioDecoder(mPort);
    }

    public int decodeAudioData(byte[] pDecBuff, int nLen, byte[] pBuff, boolean bPlay) {
        // Pure pass-through. Buffer sizes and lengths are not checked in Java, so any bounds
        // checking happens in native code.
        return this.DecodeAudioData(mPort, pDecBuff, nLen, pBuff, bPlay);
    }

    public int openAudioEncoder(int nCodecType) {
        return this.OpenAudioEncoder(mPort, nCodecType);
    }

    public int closeAudioEncoder() {
        return this.CloseAudioEncoder(mPort);
    }

    public int preAudioData(byte[] pBuff, int nLen) {
        return this.PreAudioData(mPort, pBuff, nLen);
    }

    public int encodeAudioData(byte[] pBuff, int nLen) {
        // Only one buffer and its length are passed. Unlike encodeAudioDataWithRef, there is no
        // separate output array.
        return this.EncodeAudioData(mPort, pBuff, nLen);
    }

    public int encodeAudioDataWithRef(byte[] pBuf, int nLen, byte[] pRefBuf, int nRefLen, byte[] pEncBuf) {
        // The two input lengths go down separately, so the main buffer and the reference buffer
        // may differ in size.
        return this.EncodeAudioDataWithRef(mPort, pBuf, nLen, pRefBuf, nRefLen, pEncBuf);
    }

    public int setAudioParam(AudioCodecParam param, int nMode) {
        return this.SetAudioParam(mPort, param, nMode);
    }

    //AEC参数设置
    public int setAecRefIndex(int nIndex) {
        return this.SetAecBufRefIndex(mPort, nIndex);
    }

    public int setAecParam(AudioEngineParam param) {
        return this.SetAecParam(mPort, param);
    }

    public AudioEngineParam getAecParam() {
        return this.GetAecParam(mPort);
    }

    public int setAecConfig(int nType, int nValue, int nValue2, int nValue3, int nValue4) {
        return this.SetAecConfig(mPort, nType, nValue, nValue2, nValue3, nValue4);
    }

    public int getAecConfig(int nType) {
        return this.GetAecConfig(mPort, nType);
    }

    public int setWriteFile(boolean bFlag) {
        return this.SetWriteFile(mPort, bFlag);
    }

    public int setVolume(int vol) {
        return this.SetVolume(mPort, vol);
    }

    public int openAMer() {
        return this.OpenAMer(mPort);
    }

    public int setIntercomType(int nType) {
        return this.SetIntercomType(mPort, nType);
    }

    public int getIntercomType() {
        return this.GetIntercomType(mPort);
    }

    //硬AEC打开
    public int openAecHF() {
        return this.OpenAecHF(mPort);
    }

    //AGC打开
    public int openAGC() {
        return this.OpenAGC(mPort);
    }

    //开启快速降噪模式
    public int setFastDenoiseMode(boolean bFlag) {
        return this.FastDenoiseMode(mPort, bFlag);
    }

    //H264数据帧和裸流帧解封装
    public int demuxAudioData(byte[] pSrcData, int nIn, byte[] pDstData) {
        return this.DemuxAudioData(mPort, pSrcData, nIn, pDstData);
    }

    public int muxAudioData(byte[] pSrcData, int nIn, byte[] pDstData) {
        return this.MuxAudioData(mPort, pSrcData, nIn, pDstData);
    }

    //设置RTP模式对讲
    public int setRTPIntercom(boolean bOpen) {
        return this.SetRTPIntercom(mPort, bOpen);
    }

    //打开ALC功能
    public int openAlc(boolean bOpen, int nLevel) {
        return this.OpenAlc(mPort, bOpen, nLevel);
    }

    /*设置ALC参数*/
    public int setAlcParam(int nLevel) {
        return this.SetAlcParam(mPort, nLevel);
    }

    /*获取ALC参数*/
    public int getAlcParam() {
        return this.GetAlcParam(mPort);
    }

    //open Eq功能
    public int openEq(boolean bOpen, String szparam) {
        // The null check returns before native code is reached, so the native side never receives
        // a null string from this method.
        if (szparam == null) {
            return ErrorCode.AUDIOCOM_E_PARA;
        }
        // String.length() counts UTF-16 code units, not encoded bytes. For ASCII text the two are
        // equal, but for non-ASCII text they can differ.
        int nParamLen = szparam.length();
        return this.OpenEq(mPort, bOpen, szparam, nParamLen);
    }

    /**
     * 本地aec调用
     *
     * @param bOpen            是否启用aec功能
     * @param szNearHeaderInfo 近端头信息
     * @param szFarHeaderInfo  远端头信息
     * @return 参数为空时返回AUDIOCOM_E_PARA，否则返回底层调用结果
     */
    public int localAEC(boolean bOpen, String szNearHeaderInfo, String szFarHeaderInfo) {
        // If either header string is null, the call stops here, and the other string is not sent
        // either.
        if ((szNearHeaderInfo == null) || (szFarHeaderInfo == null)) {
            return ErrorCode.AUDIOCOM_E_PARA;
        }
        // Both lengths are UTF-16 unit counts taken from the Java strings. They are not byte
        // counts.
        int nNearLen = szNearHeaderInfo.length();
        int nFarLen = szFarHeaderInfo.length();
        return this.LocalAEC(mPort, bOpen, szNearHeaderInfo, nNearLen, szFarHeaderInfo, nFarLen);
    }

    /*打开EQ
     *
     * */
    public int openEQ(int nPositon, boolean bOpen, String szparam) {
        // Same null check and length rule as openEq. The only difference is the extra nPositon
        // argument, which is forwarded unchanged.
        if (szparam == null) {
            return ErrorCode.AUDIOCOM_E_PARA;
        }
        int nParamLen = szparam.length();
        return this.OpenEQ(mPort, nPositon, bOpen, szparam, nParamLen);
    }

}
