/*
 * Plays a stream of encoded or raw audio through an Android AudioTrack. Callers feed byte chunks
 * to inputData, which keeps them in a pending buffer, cuts them into codec frames by audio type,
 * decodes each frame through the shared AudioCodec, writes the PCM to the track and hands a copy
 * to an optional data callback. startPlay moves from RELEASE (it sizes buffers from the type and
 * builds the track) or from STOP (it reuses them) to START. stopPlay pauses and closes the
 * decoder, and closePlay frees everything and returns to RELEASE. The sample rate, RTP, output and
 * duplex setters take effect only on the next track build or inputData call.
 */
package com.hikvision.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

class AudioPlayer {
    private final String TAG = "AudioPlayer";
    private AudioTrack mAudioPlayer = null;            // java audio player实例
    private AudioCodec mAudioCodec = null;            // 音频编解码功能函数集合
    private AudioEngineCallBack.PlayDataCallBack mDataCallBack = null;
    private byte[] mDecOutBuffer = null;        // 解码输出buffer
    private byte[] mDataBuffer = null;        // 输入原始数据buffer
    private byte[] mDecInBuffer = null;        // 解码输入数据buffer
    /**
     * Holds the demuxed payload of one RTP packet and is fixed at 10240 bytes.
     */
    private byte[] mDemuxOutBuffer = null;
    private final int CHANNEL_CONFIG = AudioFormat.CHANNEL_CONFIGURATION_MONO; // 播放器参数
    private final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT; // 播放器参数
    /**
     * Size of an ADTS header: fewer pending bytes than this end the AAC loop, and any frame length
     * below it is refused.
     */
    private final int ADTS_LENGTH = 7;
    private int mAudioType = 1;        // 音频格式类型
    private int mSampleRateInHz = 8000;        // 采样率
    private int mBitRate = 48000;
    /**
     * Capacity of mDataBuffer; inputData refuses any chunk that would push the pending bytes past
     * it.
     */
    private int mDataBufferSize = 8000;
    /**
     * Bytes per codec frame for the fixed-frame types, and the largest ADTS frame that is
     * accepted.
     */
    private int mDecInBufferSize = 320;
    /**
     * Count of undecoded bytes kept at the front of mDataBuffer between calls; stopPlay and decode
     * errors reset it to 0.
     */
    private int mDataBufferOffset = 0;
    /**
     * End of valid data in mDataBuffer for the ADTS scan, set again on each inputData call.
     */
    private int mDataTotal = 0;
    private int mDecOutSize = 1536;        // 解码输出buffer大小
    /**
     * Kept so that changeSpeaker builds its replacement track with the same buffer size.
     */
    private int mPlayBufferSize = 0;        // 播放buffer大小
    private final int PLAY_STATUS_START = 0;
    private final int PLAY_STATUS_STOP = 1;
    private final int PLAY_STATUS_RELEASE = 2;
    /**
     * State becomes START only after play() succeeds and STOP from stopPlay. It is RELEASE at
     * creation, after closePlay, and after a failed play.
     */
    private int mPlayState = PLAY_STATUS_RELEASE;        // 播放状态 0-播放中；1-暂停；2-释放
    private boolean mbRTPType = false;        // RTP解析标志，默认否
    private int mAECTYpe = 0; // 播放音频输出端 0 --earpiece， 1 speaker
    private int mIntercomType = 1; // 1-全双工；0-半双工
    private boolean mbDebug = false;
    private FileOutputStream fos1 = null;
    private FileOutputStream fos2 = null;
    private FileOutputStream wrongdata = null;

    public AudioPlayer(AudioCodec codec) {
        mAudioCodec = codec;
    }

    /**
     * 创建java player对象
     *
     * @param audioType 音频格式类型
     * @return 0：成功；负数：错误值
     */
    public int startPlay(int audioType) {
        int nRet;
        // A second start without a stop is refused; START is set only at the end, once play() has
        // worked.
        if (mPlayState == PLAY_STATUS_START) {
            return ErrorCode.AUDIOCOM_E_CALLORDER;
        }
        // Only a fresh or closed player reads audioType; a start from STOP ignores it and keeps
        // the type, sizes, buffers and track of the earlier run.
        if (mPlayState == PLAY_STATUS_RELEASE) {
            // Must run before the buffers are allocated because it sets their sizes. Pass-through
            // type 0 plays on the default sizes; any other type it has no sizes for is refused.
            if (!initAudioFormat(audioType) && audioType != 0) {
                return ErrorCode.AUDIOCOM_E_PARA;
            }
        }
        // 类型0为透传数据，不需要打开解码器. stopPlay closes it, so every start opens it.
        if (this.mAudioType != 0) {
            // A nonzero result is returned as is, and the state stays what it was.
            nRet = mAudioCodec.openAudioDecoder(this.mAudioType);
            if (nRet != 0) {
                return nRet;
            }
        }
        if (mPlayState == PLAY_STATUS_RELEASE) {
            // 分配解码输入、输出、数据存储buffer
            mDecInBuffer = new byte[mDecInBufferSize];
            mDecOutBuffer = new byte[mDecOutSize];
            mDataBuffer = new byte[mDataBufferSize];
            if (mDecInBuffer == null || mDecOutBuffer == null || mDataBuffer == null) {
                return ErrorCode.AUDIOCOM_E_RESOURCE;
            }

            // 分配demux之后的存储buffer
            mDemuxOutBuffer = new byte[10240];
            if (mDemuxOutBuffer == null) {
                return ErrorCode.AUDIOCOM_E_RESOURCE;
            }

            // 创建播放器
            mPlayBufferSize = AudioTrack.getMinBufferSize(mSampleRateInHz, CHANNEL_CONFIG, AUDIO_FORMAT);

            try {
                if (mIntercomType == 1) {//如果支持全双工
                    if (mAECTYpe == 0) {//如果设置选项为使用听筒
                        // Full duplex on the earpiece joins the recorder's audio session; -1 from
                        // it builds the track without a session, still on the voice-call stream.
                        int session = AudioRecoder.getSessionID();
                        if (session == -1) {
                            mAudioPlayer = new AudioTrack(AudioManager.STREAM_VOICE_CALL, mSampleRateInHz, CHANNEL_CONFIG, AUDIO_FORMAT,
                                    mPlayBufferSize, AudioTrack.MODE_STREAM);
                            Log.e(TAG, "Session id illegal");
                        } else {
                            mAudioPlayer = new AudioTrack(AudioManager.STREAM_VOICE_CALL, mSampleRateInHz, CHANNEL_CONFIG, AUDIO_FORMAT,
                                    mPlayBufferSize, AudioTrack.MODE_STREAM, session);
                            Log.e(TAG, "IntercomType new AT with STREAM_VOICE_CALL with FULL_DUPLEX mode");
                        }
                    } else {//不使用听筒
                        mAudioPlayer = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRateInHz, CHANNEL_CONFIG, AUDIO_FORMAT,
                                mPlayBufferSize, AudioTrack.MODE_STREAM);
                        Log.e(TAG, "IntercomType new AT with STREAM_MUSIC with FULL_DUPLEX mode");
                    }

                } else if (mIntercomType == 0) {//如果不是全双工模式
                    mAudioPlayer = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRateInHz, CHANNEL_CONFIG, AUDIO_FORMAT,
                            mPlayBufferSize, AudioTrack.MODE_STREAM);
                    Log.e(TAG, "IntercomType new AT with STREAM_MUSIC with HALF_DUPLEX mode");
                } else {
                    Log.e(TAG, "IntercomType err happen");
                    return ErrorCode.AUDIOCOM_E_CREATE;
                }
            } catch (IllegalArgumentException e) {
                Log.i(TAG, "new AudioTrack exception: " + e.toString());
                return ErrorCode.AUDIOCOM_E_CREATE;
            }
            // Full gain on both channels, set only on a newly built track.
            mAudioPlayer.setStereoVolume(1.0f, 1.0f);
        }

        try {
            // From STOP this resumes the paused track kept from the earlier run.
            mAudioPlayer.play();
        } catch (IllegalStateException e) {
            Log.i(TAG, "AudioTrack play exception: " + e.toString());
            // After a failed play the track is released, and the next start builds a new one.
            mAudioPlayer.release();
            mAudioPlayer = null;
            mPlayState = PLAY_STATUS_RELEASE;
            return ErrorCode.AUDIOCOM_E_WAVEPLAY;
        }

        mPlayState = PLAY_STATUS_START;
        return 0;
    }

    /**
     * 释放java player对象
     *
     * @return 0: 成功 负数：错误值
     */
    public synchronized int closePlay() {
        // 播放器之前已经释放
        if (mPlayState == PLAY_STATUS_RELEASE)
            return 0;

        // 释放播放器
        if (mAudioPlayer != null) {
            // Runs from START or STOP: the track is flushed, stopped, released and dropped, so the
            // next start builds a new one.
            mAudioPlayer.flush();
            mAudioPlayer.stop();
            mAudioPlayer.release();
            mAudioPlayer = null;
        }
        // Dump files are closed only while debug writing is still on; inputData reopens them
        // lazily.
        if (mbDebug) {
            try {
                if (fos1 != null) {
                    fos1.close();
                    fos1 = null;
                }
                if (fos2 != null) {
                    fos2.close();
                    fos2 = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The data callback is cleared, so it must be set again before the next run if PCM copies
        // are wanted.
        mDataCallBack = null;
        mDecOutBuffer = null;
        mDecInBuffer = null;
        mDataBuffer = null;
        mDataBufferOffset = 0;
        mDemuxOutBuffer = null;
        mPlayState = PLAY_STATUS_RELEASE;
        // A later start uses the earpiece path unless setAECType is called again.
        mAECTYpe = 0; // 播放音频输出端
        return 0;
    }

    /**
     * Builds a new track on the stream for the requested output while the state stays START, and
     * releases the track it replaces. 0 selects the voice-call stream and 1 the music stream. It
     * does not use the recorder session.
     */
    public synchronized int changeSpeaker(int nSpeaker) {
        if (mPlayState != PLAY_STATUS_START) {
            return ErrorCode.AUDIOCOM_E_CALLORDER;
        }
        /* 切换的时候不需要closePlay */
        AudioTrack previous = mAudioPlayer;
        try {
            if (nSpeaker == 0) {
                mAudioPlayer = new AudioTrack(AudioManager.STREAM_VOICE_CALL, mSampleRateInHz, CHANNEL_CONFIG, AUDIO_FORMAT,
                        mPlayBufferSize, AudioTrack.MODE_STREAM);
            } else if (nSpeaker == 1) {
                mAudioPlayer = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRateInHz, CHANNEL_CONFIG, AUDIO_FORMAT,
                        mPlayBufferSize, AudioTrack.MODE_STREAM);
            } else {
                return ErrorCode.AUDIOCOM_E_PARA;
            }
        } catch (IllegalArgumentException e) {
            Log.i(TAG, "new AudioTrack exception: " + e.toString());
            return ErrorCode.AUDIOCOM_E_CREATE;
        }
        previous.release();

        try {
            mAudioPlayer.play();
        } catch (IllegalStateException e) {
            Log.i(TAG, "AudioTrack play exception: " + e.toString());
            // A failed play drops the new track and marks the state RELEASE, so the next run needs
            // startPlay.
            mAudioPlayer.release();
            mAudioPlayer = null;
            mPlayState = PLAY_STATUS_RELEASE;
            return ErrorCode.AUDIOCOM_E_WAVEPLAY;
        }

        return 0;
    }

    /**
     * 暂停播放音频数据
     *
     * @return 0: 成功 负数：错误值
     */
    public synchronized int stopPlay() {
        // 0 is PLAY_STATUS_START; stopping is allowed only while playing.
        if (mPlayState != 0) {
            return ErrorCode.AUDIOCOM_E_CALLORDER;
        }

        if (mAudioPlayer != null) {
            // Pausing first lets flush discard the audio already queued in the track, so a resume
            // does not play stale sound.
            mAudioPlayer.pause();
            mAudioPlayer.flush();
        }

        if (mAudioCodec != null) {
            mAudioCodec.closeAudioDecoder();
        }

        mDataBufferOffset = 0; //丢数据,以免走音
        mPlayState = PLAY_STATUS_STOP;
        return 0;
    }

    /**
     * 输入数据，解码
     *
     * @param inData  输入数据buffer
     * @param nLength 输入数据长度
     * @return 0：成功；负数：错误值
     */
    public synchronized int inputData(byte inData[], int nLength, boolean flag) {
        int nTmpRet = 0;
        if (mPlayState != PLAY_STATUS_START) // 播放器初始化状态不对
        {
            return ErrorCode.AUDIOCOM_E_CALLORDER;
        }

        if (nLength <= 0 || inData == null) // 输入数据有异常
        {
            return ErrorCode.AUDIOCOM_E_PARA;
        }

        if (mbDebug) {
            try {
                if (fos1 == null) {
                    fos1 = new FileOutputStream("/sdcard/inputData.data");
                }
                if (fos1 != null) {
                    fos1.write(inData, 0, nLength);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The whole chunk is refused and the pending bytes kept when it would not fit after them;
        // with RTP on, the check uses the packet length, not the demuxed length.
        if ((mDataBufferOffset + nLength) > mDataBuffer.length) // 本次与上次缓存数据之和超出缓存限制，超出部分丢弃
        {
            return ErrorCode.AUDIOCOM_E_OVERFLOW;
        }

        if (mbRTPType) {
            // The length becomes the demuxed payload size, and that is what is stored and what
            // later steps treat as this call's byte count.
            nLength = mAudioCodec.demuxAudioData(inData, nLength, mDemuxOutBuffer);
            System.arraycopy(mDemuxOutBuffer, 0, mDataBuffer, mDataBufferOffset, nLength);
        } else {
            System.arraycopy(inData, 0, mDataBuffer, mDataBufferOffset, nLength);
        }

        mDataBufferOffset += nLength;
        mDataTotal = mDataBufferOffset;   //存储解包后数据的总长度

        // ADTS frames carry their own length, so they are cut at header boundaries and not at a
        // fixed size.
        if (mAudioType == 6) {
            int ptr_next = 0;
            // Each pass finds the next header from ptr_next, decodes one whole frame and moves
            // past it. It stops when fewer than 7 bytes are pending, when no header remains, or
            // when the last frame is incomplete.
            while (true) {
                if (mDataBufferOffset >= ADTS_LENGTH) {
                    int ptr_start = ptr_next;
                    // The scan stops two bytes before the end, so the second sync byte it reads
                    // stays inside the valid data.
                    while (ptr_next < mDataTotal - 2) {           // 寻找传入的adts数据中的包头
                        if (mDataBuffer[ptr_next] == (byte) 0xFF && ((mDataBuffer[ptr_next + 1] == (byte) 0xF9) || (mDataBuffer[ptr_next + 1] == (byte) 0xF1)))
                            break;            //Adts header is 0xFFF, 12bit, 1111 1111 1111
                        else
                            ptr_next++;
                    }


                    // A scan that reached the end of the valid data found no header. On a match
                    // the pending bytes are dropped, which can also drop a sync word at the tail.
                    if (ptr_next == mDataTotal - 2)         //没有找到ADTS头，或者buf中的aac数据不足一帧
                    {                                                  //中止解码，等待输出aac数据
                        mDataBufferOffset = 0;              // may discard AAC frame start code 0xFFF
                        break;
                    } else                                     //找到了ADTS头，但是buf中aac有可能不足一帧,跳出
                    {
                        // Bytes skipped before the header are removed from the pending count: with
                        // 20 pending, ptr_start 0 and the header at 5, 15 bytes remain from the
                        // header on.
                        mDataBufferOffset = mDataBufferOffset + ptr_start - ptr_next;
                        int realFrameLen = 0;

                        // The 13-bit frame length, header included, spans the low 2 bits of byte
                        // 3, all of byte 4 and the top 3 bits of byte 5: bytes 0x00, 0x20, 0x60
                        // give 0 + 256 + 3 = 259.
                        realFrameLen = (mDataBuffer[ptr_next + 3] & 0x3) << 11                        //计算一帧完整aac数据的长度
                                | (mDataBuffer[ptr_next + 4] & 0xFF) << 3
                                | (mDataBuffer[ptr_next + 5] & 0xE0) >> 5;

                        // A length below the header size or above the decode buffer marks a
                        // corrupt header. The pending bytes are dropped, as on a decode failure.
                        if (realFrameLen < ADTS_LENGTH || realFrameLen > mDecInBufferSize) {
                            mDataBufferOffset = 0;
                            return ErrorCode.AUDIOCOM_E_ERRORDATA;    //小于7和大于mDecInBufferSize的说明是aac的tag有问题
                        }

                        // An incomplete last frame stays pending; the move after the loop shifts
                        // it to the front for the next call to complete.
                        if (realFrameLen > mDataBufferOffset) {
                            break;                                     //不足一帧aac数据，则跳出
                        }

                        System.arraycopy(mDataBuffer, ptr_next, mDecInBuffer, 0, realFrameLen);  //copy一帧数据

                        // The decoder reads from mDecInBuffer, whose size is the largest frame
                        // length let through above.
                        nTmpRet = mAudioCodec.decodeAudioData(mDecInBuffer, realFrameLen, mDecOutBuffer, false);

                        if (nTmpRet < 0) {
                            mDataBufferOffset = 0;
                            return ErrorCode.AUDIOCOM_E_DECODEFAIL;
                        }


                        if (mbDebug) {
                            try {
                                if (fos2 == null) {
                                    fos2 = new FileOutputStream("/sdcard/audiotrack.pcm");
                                }
                                if (fos2 != null) {
                                    fos2.write(mDecOutBuffer, 0, nTmpRet);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        if (mDataCallBack != null && nTmpRet > 0) {
                            mDataCallBack.onPlayDataCallBack(mDecOutBuffer, nTmpRet);
                        }

                        if (mAudioPlayer != null) {
                            mAudioPlayer.write(mDecOutBuffer, 0, nTmpRet); // 直接播放pcm数据
                        } else {
                            return ErrorCode.AUDIOCOM_E_PARA;
                        }
                        // ptr_next and the pending count move together, so ptr_next plus
                        // mDataBufferOffset stays equal to mDataTotal through the loop.
                        ptr_next += realFrameLen; // 下一帧aac数据的起始指针
                        mDataBufferOffset -= realFrameLen; // 剩余的不足一帧的aac的长度
                    }
                } else {
                    break;
                }
            }

            // Leftover bytes from ptr_next move to the start of the buffer; when no header was
            // found the count is 0 and nothing moves.
            System.arraycopy(mDataBuffer, ptr_next, mDataBuffer, 0, mDataBufferOffset);
            return ErrorCode.AUDIOCOM_OK;
        } else if (mAudioType == 0) {
            // 透传pcm数据
            if (flag) {
                // With flag set, the bytes go only to the codec call. Nothing is written to the
                // track, no callback fires and the result is ignored, yet this call's bytes are
                // still removed from the front.
                mAudioCodec.decodeAudioData(mDataBuffer, nLength, mDecOutBuffer, true);
                mDataBufferOffset -= nLength;
                System.arraycopy(mDataBuffer, nLength, mDataBuffer, 0, mDataBufferOffset);
            } else {
                // In pass-through, the codec result serves only as an error check and as the
                // length written to the dump file.
                nTmpRet = mAudioCodec.decodeAudioData(mDataBuffer, nLength, mDecOutBuffer, true);
                if (nTmpRet < 0) {
                    mDataBufferOffset = 0;
                    return ErrorCode.AUDIOCOM_E_DECODEFAIL;
                }
                if (mbDebug) {
                    try {
                        if (fos2 == null) {
                            fos2 = new FileOutputStream("/sdcard/audiotrack.pcm");
                        }
                        if (fos2 != null) {
                            fos2.write(mDecOutBuffer, 0, nTmpRet);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Plays the stored bytes (the payload, when RTP is on), not the codec output. The
                // write's return value decides how much of the buffer is consumed.
                nTmpRet = mAudioPlayer.write(mDataBuffer, 0, nLength); // 直接播放pcm数据
                if (nTmpRet < 0) {
                    mDataBufferOffset = 0;
                    return ErrorCode.AUDIOCOM_E_DECODEFAIL;
                }
                // Only the bytes the track accepted leave the front of the buffer; any rest stays
                // pending for the next call.
                mDataBufferOffset -= nTmpRet;
                System.arraycopy(mDataBuffer, nTmpRet, mDataBuffer, 0, mDataBufferOffset);
                if (mDataCallBack != null) {
                    // The callback gets the codec output buffer with this call's input length, not
                    // with the codec's returned length.
                    mDataCallBack.onPlayDataCallBack(mDecOutBuffer, nLength);
                }
            }

            return 0;
        } else if (mAudioType == 5
                || mAudioType == 9
                || mAudioType == 10
                || mAudioType == 11) { //这些格式整段数据一次解码
            // These types decode this call's byte count from the start of the buffer in a single
            // codec call, then shift out exactly that many bytes, with no frame cutting.
            nTmpRet = mAudioCodec.decodeAudioData(mDataBuffer, nLength, mDecOutBuffer, false);
            if (nTmpRet < 0) {
                mDataBufferOffset = 0;
                return ErrorCode.AUDIOCOM_E_DECODEFAIL;
            }
            if (mbDebug) {
                try {
                    if (fos2 == null) {
                        fos2 = new FileOutputStream("/sdcard/afterdec.pcm");
                    }
                    if (fos2 != null) {
                        fos2.write(mDecOutBuffer, 0, nTmpRet);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (mDataCallBack != null) {
                mDataCallBack.onPlayDataCallBack(mDecOutBuffer, nTmpRet);
            }

            mAudioPlayer.write(mDecOutBuffer, 0, nTmpRet);
            mDataBufferOffset -= nLength;
            System.arraycopy(mDataBuffer, nLength, mDataBuffer, 0, mDataBufferOffset);
        } else { // 其他格式的数据
            // 将读取的音频数据进行解码，输出为pcm格式，写到播放器
            int repeatTimes = mDataBufferOffset / mDecInBufferSize;
            // With 160-byte frames and 400 bytes pending, two frames (320 bytes) are decoded and
            // the last 80 bytes wait for more data.
            for (int i = 0; i < repeatTimes; i++) {
                // 解码阶段对每帧数据依次处理，避免代入后续帧数据解码失败
                System.arraycopy(mDataBuffer, i * mDecInBufferSize, mDecInBuffer, 0, mDecInBufferSize);
                // 每帧解码输出扔给播放器
                nTmpRet = mAudioCodec.decodeAudioData(mDecInBuffer, mDecInBufferSize, mDecOutBuffer, false);

                // A failed frame drops all pending data, including frames from this call that were
                // already played.
                if (nTmpRet < 0) {
                    mDataBufferOffset = 0;
                    return ErrorCode.AUDIOCOM_E_DECODEFAIL;
                }

                if (mbDebug) {
                    try {
                        if (fos2 == null) {
                            fos2 = new FileOutputStream("/sdcard/audiotrack.pcm");
                        }
                        if (fos2 != null) {
                            fos2.write(mDecOutBuffer, 0, nTmpRet);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (mDataCallBack != null) {
                    mDataCallBack.onPlayDataCallBack(mDecOutBuffer, nTmpRet);
                }

                mAudioPlayer.write(mDecOutBuffer, 0, nTmpRet);
                mDataBufferOffset -= this.mDecInBufferSize;
            }

            // The remainder starts after the last whole frame, at 320 in the example above.
            int nCopyOffset = repeatTimes * mDecInBufferSize;
            System.arraycopy(mDataBuffer, nCopyOffset, mDataBuffer, 0, mDataBufferOffset);
        }

        return ErrorCode.AUDIOCOM_OK;
    }

    /**
     * 设置音频播放参数
     */
    public void setAudioPlayParam(AudioCodecParam sParam) {
        // Read only when startPlay starts from RELEASE: the sample rate shapes the track, and the
        // bit rate picks the frame sizes for types 3 and 12.
        mSampleRateInHz = sParam.nSampleRate;
        mBitRate = sParam.nBitRate;
    }

    /**
     * 根据音频格式，初始化解码buffer大小
     *
     * @param audioType 音频格式类型
     * @return Boolean 初始化结果 true-成功；false-失败
     */
    protected boolean initAudioFormat(int audioType) {
        // The type is stored before it is checked, so a refused type still replaces the stored
        // one. Types that leave mDataBufferSize unset keep the size from an earlier call, 8000 on
        // a new object.
        mAudioType = audioType;
        if (1 == audioType || 2 == audioType) {
            mDecInBufferSize = 160;  // 此处短暂未根据采样率做不同处理
            mDecOutSize = 2 * mDecInBufferSize;
        } else if (3 == audioType) {
            // Frame size is the bit rate divided by 200: 16000, 24000 and 32000 give 80, 120 and
            // 160 bytes, and other rates are refused.
            switch (mBitRate) {
                case 16000:
                    mDecInBufferSize = 80;
                    break;
                case 24000:
                    mDecInBufferSize = 120;
                    break;
                case 32000:
                    mDecInBufferSize = 160;
                    break;
                default:
                    return false;
            }

            mDecOutSize = 1280;

        } else if (7 == audioType) {
            mDecInBufferSize = 20;
            mDecOutSize = 480;
        } else if (4 == audioType) {
            mDecInBufferSize = 80;
            mDecOutSize = 640;
        } else if (8 == audioType) {
            mDecInBufferSize = 10;
            mDecOutSize = 160;
        } else if (6 == audioType) {
            // ADTS frames vary in size, so the decode input holds the largest frame inputData
            // accepts, and the data buffer holds 100 KiB of pending stream.
            mDecInBufferSize = 4096;
            mDecOutSize = 8192;
            mDataBufferSize = 100 * 1024;
        } else if (5 == audioType) {
            mDecInBufferSize = 144;
            mDecOutSize = 144 * 32;
            mDataBufferSize = 115200;
        } else if (9 == audioType) {
            mDecInBufferSize = 2048;
            mDecOutSize = 2048;
            mDataBufferSize = 100 * 1024;
        } else if (10 == audioType) {
            mDecInBufferSize = 2048;
            mDecOutSize = 4096;
            mDataBufferSize = 100 * 1024;
        } else if (12 == audioType) {
            // Here the frame size is the bit rate divided by 400: 48000, 56000 and 64000 give 120,
            // 140 and 160 bytes, and other rates are refused.
            switch (mBitRate) {
                case 48000:
                    mDecInBufferSize = 120;
                    break;
                case 56000:
                    mDecInBufferSize = 140;
                    break;
                case 64000:
                    mDecInBufferSize = 160;
                    break;
                default:
                    return false;
            }

            mDecOutSize = 1280;
        } else if (11 == audioType) {
            mDecInBufferSize = 2048;
            mDecOutSize = 4096;
            mDataBufferSize = 100 * 1024;
        } else {
            return false;
        }

        return true;
    }

    /**
     * 音频播放数据回调
     */
    public synchronized void setAudioDataCallBack(AudioEngineCallBack.PlayDataCallBack cb) {
        // Called in inputData for decoded blocks; closePlay clears it.
        mDataCallBack = cb;
        return;
    }

    /**
     * 设置java层回调
     */
    public synchronized void setErrorInfoCallBack(AudioEngineCallBack.ErrorInfoCallBack cb) {

    }

    /**
     * Read on every inputData call: when true, each chunk is demuxed into mDemuxOutBuffer before
     * it is buffered.
     */
    public void setRTPType(boolean bRTPType) {
        mbRTPType = bRTPType;
    }

    /**
     * Used only when startPlay builds a track in full-duplex mode: 0 picks the voice-call stream
     * with the recorder session, and any other value picks the music stream. closePlay resets it
     * to 0.
     */
    public void setAECType(int aecType) {
        mAECTYpe = aecType;
    }

    /**
     * Read when startPlay builds a track: 1 is full duplex, 0 is half duplex on the music stream,
     * and any other value makes startPlay fail with AUDIOCOM_E_CREATE.
     */
    public int setIntercomType(int nType) {
        mIntercomType = nType;
        Log.e(TAG, "AudioPlay setIntercomType nType:%d" + nType);
        return 0;
    }

    public void setWriteFile(boolean bFile)//true:write file false:don't write file
    {
        // When true, inputData dumps its input and decoded PCM to files under /sdcard; they open
        // on first use and closePlay closes them.
        mbDebug = bFile;
    }


}
