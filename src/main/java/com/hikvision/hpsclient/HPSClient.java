/*
 * Static Java bridge to native streaming libraries for live view, time-based playback, voice talk
 * and broadcast. The static block loads four native libraries when the class first initializes.
 * Public start methods check arguments, derive the token length, turn an optional WaterConfig into
 * JSON through one cached Gson, and then call private native overloads of the same name. The
 * remaining public methods are natives called directly, with no Java-side checks. Most of them
 * take an int handle of the kind createSession returns.
 */
package com.hikvision.hpsclient;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Keep
public class HPSClient {

    /**
     * getGson only ever stores under this key, so the cache holds at most one Gson.
     */
    private static final String KEY_DEFAULT = "defaultGson";
    private static final Map<String, Gson> GSONS = new ConcurrentHashMap<>();

    static {
        // Loaded in this order during class initialization. A failed load throws
        // UnsatisfiedLinkError, and every later use of the class then fails.
        System.loadLibrary("crypto_1.1.1d");
        System.loadLibrary("ssl_1.1.1d");
        System.loadLibrary("HPSClient");
        System.loadLibrary("HPSClientSDK");
    }

    /**
     * Throwing blocks instances even through reflection; every member of the class is static.
     */
    private HPSClient() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 接收到服务器TCP侦听端口和地址消息
     */
    public static final int HPS_MSGOPT_SERVER_TCP_ADDR = 1;
    /**
     * not support ps stream now
     */
    public static final int HPS_MSGOPT_NOT_SUPPORT_TRANS_PS = 2;
    /**
     * open Trans ps stream fail
     */
    public static final int HPS_MSGOPT_OPEN_TRANS_PS_FAIL = 3;
    /**
     * 设备修改码流，客户端需要进行同步
     */
    public static final int HPS_MSGOPT_DEVICE_CHANGED_ENCODE = 4;
    /**
     * 心跳发送失败
     */
    public static final int HPS_MSGOPT_SEND_HEARTBEAT_FAIL = 5;
    public static final int HPS_MSGOPT_NOT_TRANS_PS_STREAM = 6;
    /**
     * 接收服务器推送的消息
     */
    public static final int HPS_MSGOPT_RECV_MSG_FROM_SERVER = 7;
    public static final int HPS_MSGOPT_RECV_SERVER_HEAD = 8;
    /**
     * 接收服务器SDK层的消息
     */
    public static final int HPS_MSGNOTIFY_RECV_MSG_FROM_SERVER = 9;
    /**
     * 数据流头
     */
    public static final int STREAM_HEAD = 1;
    /**
     * 数据流
     */
    public static final int STREAM_DATA = 2;

    /**
     * SDP信息
     */
    public static final int STREAM_SDP = 10;
    /**
     * 全部帧索引
     */
    public static final int STREAM_ALL_FRAME_INDEX = 11;

    /**
     * 单帧信息
     */
    public static final int STREAM_SINGLE_FRAME_INFO = 12;
    /**
     * 语音对讲数据
     */
    public static final int VOICE_DATA = 18;

    /**
     * 回放播完
     */
    public static final int STREAM_PLAYBACK_FINISH = 100;

    // RTP over RTSP传输方式
    public static final int RTPRTSP_TRANSMODE = 0x9000;
    // RTP over TCP传输方式
    public static final int RTPTCP_TRANSMODE = 0x9001;
    // RTP over UDP传输方式
    public static final int RTPUDP_TRANSMODE = 0x9002;
    // RTP over TCP(主动连接)传输方式
    public static final int RTPTCP_INITIATIVE_TRANSMODE = 0x9003;
    // RTP over TCP(被动连接)传输方式
    public static final int RTPTCP_PASSITIVE_TRANSMODE = 0x9004;

    public static native int getLastError(int nHandle);

    public static native boolean initLib(boolean bOpenLog);

    public static native boolean finishLib();

    public static native int createSession();

    /**
     * Throws NullPointerException for a null callback or a null or empty URL. A null config sends
     * an empty string with length 0. Lengths are String.length values, counted in UTF-16 chars,
     * not bytes.
     */
    public static boolean startRealPlay(int nHandle,
                                                  HPSDataCallback callback,
                                                  String pPlayUrl,
                                                  String pToken,
                                                  WaterConfig config) {
        checkNotNull(callback, "HPSDataCallback can`t is null!");
        checkStringNotNull(pPlayUrl, "RealPlay url can`t is empty!");
        String configJson = "";
        if (config != null) {
            Gson gson = getGson();
            // Because of serializeNulls, a config without offsets still emits "waterOffset":null
            // alongside keys such as isWaterTrans and waterFontColor.
            configJson = gson.toJson(config);
        }
        // The isEmpty test covers null, so a null token is passed through unchanged with length 0
        // and length() is never called on it.
        int tokenLength = TextUtils.isEmpty(pToken) ? 0 : pToken.length();
        return startRealPlay(nHandle,
                callback,
                pPlayUrl,
                pToken,
                tokenLength,
                configJson,
                configJson.length());
    }

    /**
     * Both AbsTime bounds must be non-null; unlike the Ex variant, it sends no watermark JSON.
     */
    @Deprecated
    public static boolean playbackByTime(int nHandle,
                                                   HPSDataCallback callback,
                                                   String pVodUrl,
                                                   String pToken,
                                                   AbsTime stAbsStart,
                                                   AbsTime stAbsEnd) {
        checkNotNull(callback, "HPSDataCallback can`t is null!");
        checkStringNotNull(pVodUrl, "Playback url can`t is empty!");
        checkNotNull(stAbsStart, "From time  can`t is null!");
        checkNotNull(stAbsEnd, "To time url can`t is null!");
        int tokenLength = TextUtils.isEmpty(pToken) ? 0 : pToken.length();
        return playbackByTime(nHandle,
                callback,
                pVodUrl,
                pToken,
                tokenLength,
                stAbsStart,
                stAbsEnd);
    }

    /**
     * Start and end times are checked only for emptiness; their format goes to native code as
     * given.
     */
    public static boolean playbackByTimeEx(int nHandle,
                                                     HPSDataCallback callback,
                                                     String pVodUrl,
                                                     String pToken,
                                                     String pStartTime,
                                                     String pEndTime,
                                                     WaterConfig config) {
        checkNotNull(callback, "HPSDataCallback can`t is null!");
        checkStringNotNull(pVodUrl, "Playback url can`t is empty!");
        checkStringNotNull(pStartTime, "From time can`t is empty!");
        checkStringNotNull(pEndTime, "To time can`t is empty!");

        String configJson = "";

        if (config != null) { configJson = getGson().toJson(config); }
        int tokenLength = TextUtils.isEmpty(pToken) ? 0 : pToken.length();
        return playbackByTimeEx(nHandle,
                callback,
                pVodUrl,
                pToken,
                tokenLength,
                pStartTime,
                pEndTime,
                configJson,
                configJson.length());
    }

    /**
     * Voice talk sends no config JSON but handles the token the same way as startRealPlay.
     */
    public static boolean startVoiceTalk(int nHandle,
                                                   HPSVoiceDataCallBack callback,
                                                   String pVoiceUrl,
                                                   String pToken) {
        checkNotNull(callback, "HPSVoiceDataCallBack can`t is empty!");
        checkStringNotNull(pVoiceUrl, "VoiceTalk url can`t is empty!");
        int tokenLength = TextUtils.isEmpty(pToken) ? 0 : pToken.length();
        return startVoiceTalk(nHandle, callback, pVoiceUrl, pToken, tokenLength);
    }

    /**
     * Needs non-empty index codes as well as a non-empty URL before the native call.
     */
    public static boolean startBroadcast(int nHandle,
                                                   HPSVoiceDataCallBack callback,
                                                   String pVoiceUrl,
                                                   String pIndexCodes,
                                                   String pToken) {
        checkNotNull(callback, "HPSVoiceDataCallBack can`t is empty!");
        checkStringNotNull(pVoiceUrl, "Broadcast url can`t is empty!");
        checkStringNotNull(pIndexCodes, "Broadcast indexcodes can`t is empty!");
        int tokenLength = TextUtils.isEmpty(pToken) ? 0 : pToken.length();
        return startBroadcast(nHandle, callback, pVoiceUrl, pIndexCodes, pToken, tokenLength);
    }

    /**
     * These private natives share names with the public wrappers and are picked by their longer
     * parameter lists, so each wrapper calls its native rather than itself.
     */
    private static native boolean startRealPlay(int nHandle,
                                                HPSDataCallback callback,
                                                String pPlayUrl,
                                                String pToken,
                                                int nTokenLen,
                                                String pConfigJson,
                                                int nConfigJsonLen);

    @Deprecated
    private static native boolean playbackByTime(int nHandle,
                                                 HPSDataCallback callback,
                                                 String pVodUrl,
                                                 String pToken,
                                                 int nTokenLen,
                                                 AbsTime stAbsStart,
                                                 AbsTime stAbsEnd);

    private static native boolean playbackByTimeEx(int nHandle,
                                                   HPSDataCallback callback,
                                                   String pVodUrl,
                                                   String pToken,
                                                   int nTokenLen,
                                                   String pStartTime,
                                                   String pEndTime,
                                                   String pConfigJson,
                                                   int nConfigJsonLen);

    private static native boolean startVoiceTalk(int nHandle,
                                                 HPSVoiceDataCallBack callback,
                                                 String pVoiceUrl,
                                                 String pToken,
                                                 int nTokenlen);

    private static native boolean startBroadcast(int nHandle,
                                                 HPSVoiceDataCallBack callback,
                                                 String pVoiceUrl,
                                                 String pIndexCodes,
                                                 String pToken,
                                                 int nTokenLen);

    public static native boolean destroySession(int nHandle);

    public static native boolean setRtspTimeout(int nHandle, int nSecond);

    public static native boolean forceIFrame(int nHandle);

    public static native boolean setExtractFrame(int nHandle, int nExtract);

    /**
     * Takes AbsTime bounds without the null checks the wrappers apply, so nulls reach native code.
     */
    @Deprecated
    public static native boolean randomPlayByAbs(int nHandle,
                                                 AbsTime stAbsStart,
                                                 AbsTime stAbsEnd);

    public static native boolean stop(int nHandle);

    public static native boolean pause(int nHandle);

    public static native boolean resume(int nHandle);

    public static native boolean changeRate(int nHandle, float nRate);

    public static native boolean getAudioInfo(int nHandle, AudioParam audioInfo);

    public static native boolean sendVoiceData(int nHandle, byte[] pcBuffer, int nBufferLen);

    public static native boolean recordStream(int nHandle, String pDirPath);

    /**
     * Same behavior as Preconditions.requireNonNull; callers in this class ignore the returned
     * value.
     */
    private static <T> T checkNotNull(T object, @Nullable String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
        return object;
    }

    /**
     * Empty strings also raise NullPointerException rather than IllegalArgumentException, so
     * callers must expect NPE for both cases.
     */
    private static String checkStringNotNull(String string, @Nullable String message) {
        if (TextUtils.isEmpty(string)) {
            throw new NullPointerException(message);
        }
        return string;
    }

    private static Gson getGson() {
        Gson gson = GSONS.get(KEY_DEFAULT);
        if (gson == null) {
            gson = new GsonBuilder()
                    .serializeNulls()
                    .disableHtmlEscaping()
                    .create();
            GSONS.put(KEY_DEFAULT, gson);
        }
        return gson;
    }
}
