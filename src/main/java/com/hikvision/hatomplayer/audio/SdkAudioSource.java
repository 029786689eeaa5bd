/*
 * Runs the audio channel on the AudioEngine SDK in intercom mode. open creates or reuses the
 * engine, builds codec settings from the encode type, applies them to both the play and record
 * paths, registers the record callback, then starts playback and recording. A failure after the
 * engine opens closes it again and returns an error code. inputData queues buffers on a
 * single-thread executor, so the engine gets them in call order and off the caller's thread. The
 * volatile running flag, set only at the end of a full open and cleared by close, gates those
 * queued tasks.
 */
package com.hikvision.hatomplayer.audio;

import android.util.Log;

import com.hikvision.audio.AudioCodecParam;
import com.hikvision.audio.AudioEngine;
import com.hikvision.audio.AudioEngineCallBack;
import com.hikvision.audio.AudioEngineParam;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SdkAudioSource extends AudioSource {
    private AudioEngine audioEngine;
    /**
     * Single worker thread that feeds the engine; replaced in open once close has shut it down.
     */
    private volatile ExecutorService executor = Executors.newSingleThreadExecutor();
    private volatile boolean running = false;

    /**
     * Returns 1 on success, unlike the engine calls, which report 0, so callers must test for 1.
     * On failure it returns the failing engine call's code, or 64028683 for an unsupported encode
     * type.
     */
    @Override
    public int open(int audioEncodeType) {
        // close shuts the executor down, so a source opened again gets a new one.
        if (executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        if (audioEngine == null) {
            // The engine is built on the first open only and then kept across close and open
            // cycles.
            audioEngine = new AudioEngine(AudioEngineParam.CAE_MODE_TYPE.CAE_INTERCOM);
        }

        int ret = audioEngine.open();// 打开AudioEngineSDK
        if (ret != 0) {
            Log.e("HAudioEngine", "audio engine open failed, error:" + ret);
            return ret;
        }


        AudioCodecParam audioParam = buildCodecParam(audioEncodeType);
        // Unsupported encode types stop here, and the engine opened just above is closed before
        // the fixed code is returned.
        if (audioParam == null) {
            audioEngine.close();
            return 64028683;
        }

        audioEngine.setAECType(AudioCodecParam.AECType.SYSTEM_AEC);// 回声消除的设置模式
        // The same codec settings serve both directions, so played and recorded audio share one
        // format.
        ret = audioEngine.setAudioParam(audioParam, AudioEngineParam.PARAM_MODE_TYPE.PARAM_MODE_PLAY);// 设置播放编码数据的参数
        if (ret != 0) {
            Log.e("HAudioEngine", "audio.setAudioParam PARAM_MODE_PLAY failed, error:" + ret);
            audioEngine.close();
            return ret;
        }

        ret = audioEngine.setAudioParam(audioParam, AudioEngineParam.PARAM_MODE_TYPE.PARAM_MODE_RECORDE);// 设置对讲时编码数据的参数
        if (ret != 0) {
            Log.e("HAudioEngine", "audio.setAudioParam PARAM_MODE_RECORDE failed, error:" + ret);
            audioEngine.close();
            return ret;
        }

        ret = audioEngine.setAudioCallBack(new AudioEngineCallBack.RecordDataCallBack() {
            @Override
            public void onRecordDataCallBack(int channelId, byte[] pcmData, int dataLen) {
                // The listener field is read once into a local, so a concurrent
                // setRecordListener(null) cannot clear it between the check and the call.
                RecordDataListener l = recordListener;
                if (null != l) {
                    l.onRecordData(pcmData, dataLen);
                }
            }
        }, AudioEngineParam.DATA_CALLBACK_TYPE.RECORDE_DATA_CALLBACK);// 设置回调函数，用于对讲时输出音频数据

        if (ret != 0) {
            Log.e("HAudioEngine", "audio.setAudioCallBack RECORDE_DATA_CALLBACK failed, error:" + ret);
            audioEngine.close();
            return ret;
        }

        ret = audioEngine.startPlay();// 开启播放
        if (ret != 0) {
            Log.e("HAudioEngine", "audio.startPlay failed, error:" + ret);
            audioEngine.close();
            return ret;
        } else {
            // Recording starts only after playback succeeded; if it fails, playback is stopped
            // before the engine is closed.
            ret = audioEngine.startRecord();// 开启录音
            if (ret != 0) {
                Log.e("HAudioEngine", "audio.startRecord failed, error:" + ret);
                audioEngine.stopPlay();
                audioEngine.close();
                return ret;
            } else {
                Log.e("HAudioEngine", "ISMSNetPlayer openAudioEngine success!");
                // Set last, so queued data is ignored until every step has succeeded.
                running = true;
                return 1;
            }
        }
    }

    @Override
    public int inputData(final byte[] data, final int length) {
        // The task keeps a reference to data rather than a copy, so the caller must not reuse the
        // buffer until the task has run. Between close and the next open the executor is shut
        // down, and execute then throws RejectedExecutionException.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (running && audioEngine != null) {
                    audioEngine.inputData(data, length);
                }
            }
        });

        // 1 means only that the buffer was queued; the engine's own result is dropped.
        return 1;
    }

    @Override
    public void close() {
        // Nothing to release if open never created the engine.
        if (audioEngine == null) {
            return;
        }

        // running is cleared first, so tasks still queued on the executor stop feeding the engine
        // while it is torn down; its worker thread ends once they are done.
        running = false;
        executor.shutdown();

        // Recording is stopped before playback, the reverse of the start order in open.
        audioEngine.stopRecord();
        audioEngine.stopPlay();
        audioEngine.close();
    }

    /**
     * Maps an encode type to mono, 16-bit codec settings at volume 100, or returns null when the
     * type is not one of the four handled below.
     */
    private AudioCodecParam buildCodecParam(int encodeType) {
        // Logged in hex, so 49155 appears as c003.
        Log.i("HAudioEngine", "current audioEncodeType is " + Integer.toHexString(encodeType));
        AudioCodecParam audioParam = new AudioCodecParam();
        audioParam.nVolume = 100;// 播放音量
        audioParam.nChannel = AudioCodecParam.AudioChannel.AUDIO_CHANNEL_MONO;// 音频通道数 1:单通道
        audioParam.nBitWidth = AudioCodecParam.AudioBitWidth.AUDIO_WIDTH_16BIT;// PCM数据的位宽

        switch (encodeType) {
            case 49155:
                audioParam.nCodecType = AudioCodecParam.AudioEncodeType.AUDIO_TYPE_G722;
                audioParam.nSampleRate = 16000;// 采样率
                audioParam.nBitRate = 16000;// 比特率
                break;
            case 49153:
                audioParam.nCodecType = AudioCodecParam.AudioEncodeType.AUDIO_TYPE_G711U;
                audioParam.nSampleRate = 8000;
                audioParam.nBitRate = 64000;
                break;
            case 49154:
                audioParam.nCodecType = AudioCodecParam.AudioEncodeType.AUDIO_TYPE_G711A;
                audioParam.nSampleRate = 8000;
                audioParam.nBitRate = 64000;
                break;
            case 49156:
                audioParam.nCodecType = AudioCodecParam.AudioEncodeType.AUDIO_TYPE_G726;
                audioParam.nSampleRate = 8000;
                audioParam.nBitRate = 16000;
                break;
            // Any other value, 0 included, yields null, which open turns into its unsupported-type
            // error.
            default:
                Log.e("HAudioEngine", "the device audio type is not support by AudioEngineSDK for android ,type : " + encodeType);
                return null;
        }

        return audioParam;
    }

}
