/*
 * Stand-in for the native audio codec behind com.hikvision.audio.AudioCodec (libAudioEngine), which
 * can't be had here: a Robolectric shadow of its natives. PCM (type 0, copied), G.711 A-law (1) and
 * mu-law (2) are coded for real on 16-bit little-endian PCM; other codec types are refused with
 * AUDIOCOM_E_SUPPORT. RTP mux and demux add and strip a 12-byte RFC 3550 header. With AMer on
 * (OpenAMer), each near-end block given to PreAudioData is mixed with the PCM this codec last
 * decoded (summed sample by sample and clipped to 16 bits; nothing decoded: the block as it is) and
 * handed, as the native library does, to mixAudio of an AudioRecoder on this codec by reflection;
 * with RTP intercom on, it gets the MuxAudioData header and goes to rtpAudio instead. Echo
 * cancelling, gain, denoise, ALC and EQ are not rebuilt: their settings are stored and given back.
 */
package com.hikvision.stubs;

import com.hikvision.audio.AudioCodecParam;
import com.hikvision.audio.AudioEngineParam;
import com.hikvision.audio.ErrorCode;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

@Implements(className = "com.hikvision.audio.AudioCodec")
public class ShadowAudioCodec {
    private static final int PCM = 0;
    private static final int G711A = 1;
    private static final int G711U = 2;
    private static final int RTP_HEADER = 12;

    private static final AtomicInteger NEXT_PORT = new AtomicInteger(1);
    private static final Set<Integer> OPEN_PORTS = ConcurrentHashMap.newKeySet();

    @RealObject
    private Object codec;
    private Object recorder;
    private int port = -1;
    /**
     * PCM until a decoder is opened: PCM needs none, and is copied.
     */
    private int decoderType = PCM;
    private final List<Integer> encoderTypes = new ArrayList<>();
    private byte[] kept;
    private volatile byte[] lastDecoded;
    private int volume = 100;
    private int rtpSequence;
    private int rtpTimestamp;

    private final AudioCodecParam[] params = new AudioCodecParam[3];
    private AudioEngineParam aecParam = new AudioEngineParam();
    private final Map<Integer, Integer> aecConfig = new HashMap<>();
    private int aecRefIndex;
    private int intercomType = AudioCodecParam.IntercomType.FULL_DUPLEX;
    private int alcLevel;
    private boolean alcOpen;
    private boolean writeFile;
    private boolean rtpIntercom;
    private boolean amer;
    private boolean aecHF;
    private boolean agc;
    private boolean fastDenoise;
    private String eq;
    private String localAec;

    private boolean known(int nPort) {
        return nPort == port && OPEN_PORTS.contains(nPort);
    }

    private static boolean supported(int codecType) {
        return codecType == PCM || codecType == G711A || codecType == G711U;
    }

    @Implementation
    protected int GetPort() {
        port = NEXT_PORT.getAndIncrement();
        OPEN_PORTS.add(port);
        return port;
    }

    @Implementation
    protected int FreePort(int nPort) {
        return OPEN_PORTS.remove(nPort) && nPort == port ? ErrorCode.AUDIOCOM_OK : ErrorCode.AUDIOCOM_E_NOCONTEXT;
    }

    // ------------------------------------------------------------------ decoding

    @Implementation
    protected int OpenAudioDecoder(int nPort, int nCodecType) {
        if (!known(nPort)) return ErrorCode.AUDIOCOM_E_NOCONTEXT;
        if (!supported(nCodecType)) return ErrorCode.AUDIOCOM_E_SUPPORT;
        decoderType = nCodecType;
        return ErrorCode.AUDIOCOM_OK;
    }

    @Implementation
    protected int CloseAudioDecoder(int nPort) {
        if (!known(nPort)) return ErrorCode.AUDIOCOM_E_NOCONTEXT;
        decoderType = PCM;
        return ErrorCode.AUDIOCOM_OK;
    }

    /**
     * Decodes into the out buffer, scaled by the volume level; answers the PCM length.
     */
    @Implementation
    protected int DecodeAudioData(int nPort, byte[] pDecBuff, int nLen, byte[] pBuff, boolean bPlay) {
        if (!known(nPort)) return ErrorCode.AUDIOCOM_E_NOCONTEXT;
        if (pDecBuff == null || pBuff == null || nLen < 0 || nLen > pDecBuff.length) return ErrorCode.AUDIOCOM_E_PARA;
        int samples;
        if (decoderType == PCM) {
            samples = Math.min(nLen, pBuff.length) / 2;
            for (int i = 0; i < samples; i++) {
                putSample(pBuff, i, sample(pDecBuff, i));
            }
        } else {
            samples = Math.min(nLen, pBuff.length / 2);
            for (int i = 0; i < samples; i++) {
                int code = pDecBuff[i] & 0xFF;
                putSample(pBuff, i, decoderType == G711A ? alawToLinear(code) : ulawToLinear(code));
            }
        }
        lastDecoded = Arrays.copyOf(pBuff, samples * 2);
        return samples * 2;
    }

    private void putSample(byte[] out, int index, int sample) {
        putClipped(out, index, sample * volume / 100);
    }

    private static void putClipped(byte[] out, int index, int sample) {
        int clipped = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample));
        out[2 * index] = (byte) clipped;
        out[2 * index + 1] = (byte) (clipped >> 8);
    }

    private static int sample(byte[] pcm, int index) {
        return (short) ((pcm[2 * index] & 0xFF) | (pcm[2 * index + 1] << 8));
    }

    // ------------------------------------------------------------------ encoding

    @Implementation
    protected int OpenAudioEncoder(int nPort, int nCodecType) {
        if (!known(nPort)) return ErrorCode.AUDIOCOM_E_NOCONTEXT;
        if (!supported(nCodecType)) return ErrorCode.AUDIOCOM_E_SUPPORT;
        encoderTypes.remove(Integer.valueOf(nCodecType));
        encoderTypes.add(nCodecType);
        return ErrorCode.AUDIOCOM_OK;
    }

    @Implementation
    protected int CloseAudioEncoder(int nPort) {
        if (!known(nPort)) return ErrorCode.AUDIOCOM_E_NOCONTEXT;
        encoderTypes.clear();
        kept = null;
        return ErrorCode.AUDIOCOM_OK;
    }

    /**
     * Keeps the PCM block that the next EncodeAudioData calls encode.
     */
    @Implementation
    protected int PreAudioData(int nPort, byte[] pBuff, int nLen) {
        if (!known(nPort)) return ErrorCode.AUDIOCOM_E_NOCONTEXT;
        if (pBuff == null || nLen < 0) return ErrorCode.AUDIOCOM_E_PARA;
        kept = Arrays.copyOf(pBuff, Math.min(nLen, pBuff.length));
        if (amer) mixToRecorder(kept);
        return ErrorCode.AUDIOCOM_OK;
    }

    private void mixToRecorder(byte[] near) {
        byte[] far = lastDecoded;
        byte[] mixed = near.clone();
        int samples = far == null ? 0 : Math.min(near.length, far.length) / 2;
        for (int i = 0; i < samples; i++) {
            putClipped(mixed, i, sample(near, i) + sample(far, i));
        }
        String callback = "mixAudio";
        if (rtpIntercom) {
            byte[] packet = new byte[mixed.length + RTP_HEADER];
            MuxAudioData(port, mixed, mixed.length, packet);
            mixed = packet;
            callback = "rtpAudio";
        }
        try {
            if (recorder == null) {
                Class<?> recorderClass = Class.forName("com.hikvision.audio.AudioRecoder");
                Constructor<?> constructor = recorderClass.getDeclaredConstructor(codec.getClass());
                constructor.setAccessible(true);
                recorder = constructor.newInstance(codec);
            }
            Method method = recorder.getClass().getDeclaredMethod(callback, byte[].class, int.class);
            method.setAccessible(true);
            method.invoke(recorder, mixed, mixed.length);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Encodes the kept block with the open encoder of the given type (the third argument).
     */
    @Implementation
    protected int EncodeAudioData(int nPort, byte[] pBuff, int nLen) {
        if (!known(nPort)) return ErrorCode.AUDIOCOM_E_NOCONTEXT;
        if (!encoderTypes.contains(nLen) || kept == null) return ErrorCode.AUDIOCOM_E_CALLORDER;
        return encode(nLen, kept, kept.length, pBuff);
    }

    /**
     * Encodes the near block with the encoder opened last; the reference block is not used.
     */
    @Implementation
    protected int EncodeAudioDataWithRef(int nPort, byte[] pBuf, int nLen, byte[] pRefBuf, int nRefLen,
                                         byte[] pEncBuf) {
        if (!known(nPort)) return ErrorCode.AUDIOCOM_E_NOCONTEXT;
        if (encoderTypes.isEmpty()) return ErrorCode.AUDIOCOM_E_CALLORDER;
        if (pBuf == null || nLen < 0 || nLen > pBuf.length) return ErrorCode.AUDIOCOM_E_PARA;
        return encode(encoderTypes.get(encoderTypes.size() - 1), pBuf, nLen, pEncBuf);
    }

    private static int encode(int codecType, byte[] pcm, int length, byte[] out) {
        if (out == null) return ErrorCode.AUDIOCOM_E_PARA;
        if (codecType == PCM) {
            int copied = Math.min(length, out.length);
            System.arraycopy(pcm, 0, out, 0, copied);
            return copied;
        }
        int samples = Math.min(length / 2, out.length);
        for (int i = 0; i < samples; i++) {
            int sample = sample(pcm, i);
            out[i] = (byte) (codecType == G711A ? linearToAlaw(sample) : linearToUlaw(sample));
        }
        return samples;
    }

    // ------------------------------------------------------------------ G.711 (ITU-T G.711)

    private static final int[] SEGMENT_END_A = {0x1F, 0x3F, 0x7F, 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF};
    private static final int[] SEGMENT_END_U = {0x3F, 0x7F, 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF, 0x1FFF};

    private static int segment(int value, int[] ends) {
        int segment = 0;
        while (segment < ends.length && value > ends[segment]) segment++;
        return segment;
    }

    static int linearToAlaw(int pcm) {
        int value = pcm >> 3;
        int mask;
        if (value >= 0) {
            mask = 0xD5;
        } else {
            mask = 0x55;
            value = -value - 1;
        }
        int segment = segment(value, SEGMENT_END_A);
        if (segment >= 8) return 0x7F ^ mask;
        int code = segment << 4;
        code |= segment < 2 ? (value >> 1) & 0x0F : (value >> segment) & 0x0F;
        return code ^ mask;
    }

    static int alawToLinear(int code) {
        code ^= 0x55;
        int value = (code & 0x0F) << 4;
        int segment = (code & 0x70) >> 4;
        if (segment == 0) {
            value += 8;
        } else {
            value = (value + 0x108) << (segment - 1);
        }
        return (code & 0x80) != 0 ? value : -value;
    }

    static int linearToUlaw(int pcm) {
        int value = pcm >> 2;
        int mask;
        if (value < 0) {
            value = -value;
            mask = 0x7F;
        } else {
            mask = 0xFF;
        }
        value = Math.min(value, 8159) + (0x84 >> 2);
        int segment = segment(value, SEGMENT_END_U);
        if (segment >= 8) return 0x7F ^ mask;
        return ((segment << 4) | ((value >> (segment + 1)) & 0x0F)) ^ mask;
    }

    static int ulawToLinear(int code) {
        code = ~code;
        int value = (((code & 0x0F) << 3) + 0x84) << ((code & 0x70) >> 4);
        return (code & 0x80) != 0 ? 0x84 - value : value - 0x84;
    }

    // ------------------------------------------------------------------ RTP (RFC 3550)

    @Implementation
    protected int MuxAudioData(int nPort, byte[] pSrcData, int nIn, byte[] pDstData) {
        if (!known(nPort)) return ErrorCode.AUDIOCOM_E_NOCONTEXT;
        if (pSrcData == null || pDstData == null || nIn < 0 || nIn > pSrcData.length
                || pDstData.length < nIn + RTP_HEADER) {
            return ErrorCode.AUDIOCOM_E_MUX;
        }
        int codecType = encoderTypes.isEmpty() ? PCM : encoderTypes.get(encoderTypes.size() - 1);
        pDstData[0] = (byte) 0x80;
        pDstData[1] = (byte) (codecType == G711U ? 0 : codecType == G711A ? 8 : 11);
        putInt(pDstData, 2, rtpSequence, 2);
        putInt(pDstData, 4, rtpTimestamp, 4);
        putInt(pDstData, 8, port, 4);
        System.arraycopy(pSrcData, 0, pDstData, RTP_HEADER, nIn);
        rtpSequence = (rtpSequence + 1) & 0xFFFF;
        rtpTimestamp += codecType == PCM ? nIn / 2 : nIn;
        return nIn + RTP_HEADER;
    }

    private static void putInt(byte[] out, int offset, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out[offset + i] = (byte) (value >> (8 * (bytes - 1 - i)));
        }
    }

    @Implementation
    protected int DemuxAudioData(int nPort, byte[] pSrcData, int nIn, byte[] pDstData) {
        if (!known(nPort)) return ErrorCode.AUDIOCOM_E_NOCONTEXT;
        if (pSrcData == null || pDstData == null || nIn < RTP_HEADER || nIn > pSrcData.length
                || (pSrcData[0] & 0xC0) != 0x80) {
            return ErrorCode.AUDIOCOM_E_DEMUX;
        }
        int header = RTP_HEADER + 4 * (pSrcData[0] & 0x0F);
        int payload = nIn - header;
        if (payload < 0 || payload > pDstData.length) return ErrorCode.AUDIOCOM_E_DEMUX;
        System.arraycopy(pSrcData, header, pDstData, 0, payload);
        return payload;
    }

    // ------------------------------------------------------------------ stored settings

    @Implementation
    protected int SetAudioParam(int nPort, AudioCodecParam param, int nMode) {
        if (!known(nPort)) return ErrorCode.AUDIOCOM_E_NOCONTEXT;
        if (param == null || (nMode != 1 && nMode != 2)) return ErrorCode.AUDIOCOM_E_PARA;
        params[nMode] = param;
        return ErrorCode.AUDIOCOM_OK;
    }

    @Implementation
    protected int SetAecBufRefIndex(int nPort, int nIndex) {
        if (!known(nPort)) return ErrorCode.AUDIOCOM_E_NOCONTEXT;
        aecRefIndex = nIndex;
        return ErrorCode.AUDIOCOM_OK;
    }

    @Implementation
    protected int SetAecParam(int nPort, AudioEngineParam param) {
        if (!known(nPort)) return ErrorCode.AUDIOCOM_E_NOCONTEXT;
        if (param == null) return ErrorCode.AUDIOCOM_E_PARA;
        aecParam = param;
        return ErrorCode.AUDIOCOM_OK;
    }

    @Implementation
    protected AudioEngineParam GetAecParam(int nPort) {
        return known(nPort) ? aecParam : null;
    }

    @Implementation
    protected int SetAecConfig(int nPort, int nConfigID, int nValue1, int nValue2, int nValue3, int nValue4) {
        if (!known(nPort)) return ErrorCode.AUDIOCOM_E_NOCONTEXT;
        aecConfig.put(nConfigID, nValue1);
        return ErrorCode.AUDIOCOM_OK;
    }

    @Implementation
    protected int GetAecConfig(int nPort, int nConfigID) {
        if (!known(nPort)) return ErrorCode.AUDIOCOM_E_NOCONTEXT;
        Integer value = aecConfig.get(nConfigID);
        return value == null ? ErrorCode.AUDIOCOM_E_PARA : value;
    }

    @Implementation
    protected int SetWriteFile(int nPort, boolean bFlag) {
        if (!known(nPort)) return ErrorCode.AUDIOCOM_E_NOCONTEXT;
        writeFile = bFlag;
        return ErrorCode.AUDIOCOM_OK;
    }

    @Implementation
    protected int SetVolume(int nPort, int vol) {
        if (!known(nPort)) return ErrorCode.AUDIOCOM_E_NOCONTEXT;
        if (vol < 0 || vol > 100) return ErrorCode.AUDIOCOM_E_PARA;
        volume = vol;
        return ErrorCode.AUDIOCOM_OK;
    }

    @Implementation
    protected int OpenAMer(int nPort) {
        if (!known(nPort)) return ErrorCode.AUDIOCOM_E_NOCONTEXT;
        amer = true;
        return ErrorCode.AUDIOCOM_OK;
    }

    @Implementation
    protected int SetIntercomType(int nPort, int nType) {
        if (!known(nPort)) return ErrorCode.AUDIOCOM_E_NOCONTEXT;
        intercomType = nType;
        return ErrorCode.AUDIOCOM_OK;
    }

    @Implementation
    protected int GetIntercomType(int nPort) {
        return known(nPort) ? intercomType : ErrorCode.AUDIOCOM_E_NOCONTEXT;
    }

    @Implementation
    protected int OpenAecHF(int nPort) {
        if (!known(nPort)) return ErrorCode.AUDIOCOM_E_NOCONTEXT;
        aecHF = true;
        return ErrorCode.AUDIOCOM_OK;
    }

    @Implementation
    protected int OpenAGC(int nPort) {
        if (!known(nPort)) return ErrorCode.AUDIOCOM_E_NOCONTEXT;
        agc = true;
        return ErrorCode.AUDIOCOM_OK;
    }

    @Implementation
    protected int FastDenoiseMode(int nPort, boolean bFlag) {
        if (!known(nPort)) return ErrorCode.AUDIOCOM_E_NOCONTEXT;
        fastDenoise = bFlag;
        return ErrorCode.AUDIOCOM_OK;
    }

    @Implementation
    protected int SetRTPIntercom(int nPort, boolean bOpen) {
        if (!known(nPort)) return ErrorCode.AUDIOCOM_E_NOCONTEXT;
        rtpIntercom = bOpen;
        return ErrorCode.AUDIOCOM_OK;
    }

    @Implementation
    protected int OpenAlc(int nPort, boolean bOpen, int nLevel) {
        if (!known(nPort)) return ErrorCode.AUDIOCOM_E_NOCONTEXT;
        alcOpen = bOpen;
        alcLevel = nLevel;
        return ErrorCode.AUDIOCOM_OK;
    }

    @Implementation
    protected int SetAlcParam(int nPort, int nLevel) {
        if (!known(nPort)) return ErrorCode.AUDIOCOM_E_NOCONTEXT;
        alcLevel = nLevel;
        return ErrorCode.AUDIOCOM_OK;
    }

    @Implementation
    protected int GetAlcParam(int nPort) {
        return known(nPort) ? alcLevel : ErrorCode.AUDIOCOM_E_NOCONTEXT;
    }

    @Implementation
    protected int OpenEq(int nPort, boolean bOpen, String szparam, int nParamLen) {
        if (!known(nPort)) return ErrorCode.AUDIOCOM_E_NOCONTEXT;
        eq = bOpen ? szparam : null;
        return ErrorCode.AUDIOCOM_OK;
    }

    @Implementation
    protected int OpenEQ(int nPort, int nPosition, boolean bOpen, String szparam, int nParamLen) {
        return OpenEq(nPort, bOpen, szparam, nParamLen);
    }

    @Implementation
    protected int LocalAEC(int nPort, boolean bOpen, String pszNearBuf, int nNearLen, String pszFarBuf, int nFarLen) {
        if (!known(nPort)) return ErrorCode.AUDIOCOM_E_NOCONTEXT;
        localAec = bOpen ? pszNearBuf + "|" + pszFarBuf : null;
        return ErrorCode.AUDIOCOM_OK;
    }
}
