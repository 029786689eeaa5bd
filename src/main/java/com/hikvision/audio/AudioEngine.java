/*
 * Builds and drives an audio pipeline in which one shared AudioCodec is paired with an
 * AudioPlayer, an AudioRecoder or both, chosen by the mode given to the constructor. A caller
 * constructs the engine with a mode and calls open to create the parts. It then calls
 * setAudioParam to validate each direction's parameters and push them into the codec and the
 * parts, then startPlay or startRecord, and finally close to release everything. Nearly every
 * public method first checks the isOpened flag and returns ErrorCode integers rather than
 * throwing. Most tuning calls (AEC, ALC, EQ, volume, denoise) simply forward to the codec, while
 * setWriteFile, setRTPIntercom and setAECType also reach whichever of the player and recorder
 * exist.
 */
package com.hikvision.audio;

import android.media.AudioManager;
import android.util.Log;

public class AudioEngine {
    /**
     * Fixed value that getVersion returns unchanged, whether or not the engine is open.
     */
    private static final int VERSION = 50398514;
    /**
     * Created in open and handed by reference to the player and recorder, so all of them share one
     * codec. close releases it first and then sets it to null.
     */
    private AudioCodec mAudioCodec = null;
    /**
     * Exists only in modes 1 and 3, and is null otherwise and after close. This is why several
     * methods null-check it before use.
     */
    private AudioPlayer mAudioPlayer = null;
    /**
     * Exists only in modes 2 and 3, and is null otherwise and after close.
     */
    private AudioRecoder mAudioRecoder = null;
    /**
     * Stays -1 when the constructor receives an unsupported mode, and open then refuses with
     * AUDIOCOM_E_CREATE.
     */
    private int mMode = -1;
    /**
     * Play-direction values copied from the last accepted setAudioParam with type 2. A codec type
     * of -1 means nothing was set, and getAudioParam reports that as AUDIOCOM_E_CALLORDER.
     */
    private int mPlayBitRate = -1;
    private int mPlayBitWidth = -1;
    private int mPlayChannel = -1;
    private int mPlayCodecType = -1;
    private int mPlaySampleRate = -1;
    /**
     * Playback volume as a fraction from 0.0 to 1.0, not the 0–100 scale of nVolume.
     */
    private float mPlayVolume = 0.5f;
    /**
     * Record-direction values copied from the last accepted setAudioParam with type 1. The same -1
     * rule applies as for the play fields.
     */
    private int mRecordBitRate = -1;
    private int mRecordBitWidth = -1;
    private int mRecordChannel = -1;
    private int mRecordCodecType = -1;
    private int mRecordSampleRate = -1;
    /**
     * True between a successful open and a close in which every step succeeded, so a second open
     * is refused while it is set.
     */
    private boolean isOpened = false;
    /**
     * Required by startPlay and startRecord, and cleared by close.
     */
    private boolean isParamCorrect = false;
    /**
     * Records that the player already received parameters since open, so later setAudioParam calls
     * do not pass new ones to it.
     */
    private boolean isParamSet = false;

    // Mode 1 = play only, 2 = record only, 3 = play and record.
    public AudioEngine(int mode) {
        // Any other mode leaves mMode at -1. Construction still succeeds, and the problem only
        // shows up when open returns AUDIOCOM_E_CREATE.
        if (mode != 1 && mode != 3 && mode != 2) {
            return;
        }
        mMode = mode;
    }

    /**
     * Validates in two stages: first range checks that every codec type shares, then a per-codec
     * table of allowed sample rates and bit rates. It returns false at the first broken rule and
     * never modifies param. For example, codec 3 at 16000 Hz and 24000 bps passes, while the same
     * codec at 20000 bps fails on its bit-rate list.
     */
    private boolean checkParam(AudioCodecParam param) {
        if (param == null) {
            return false;
        }
        int codecType = param.nCodecType;
        if (codecType < 0 || codecType > 12) {
            return false;
        }
        int volume = param.nVolume;
        if (volume < 0 || volume > 100) {
            return false;
        }
        int channels = param.nChannel;
        if (channels < 1 || channels > 2) {
            return false;
        }
        // Stereo is only allowed for codec types 0, 1, 2, 9 and 10.
        if (codecType != 2 && codecType != 1 && codecType != 0 && codecType != 9 && codecType != 10 && channels == 2) {
            return false;
        }
        // Only a bit width of 2 is accepted, so any other width fails whatever the codec.
        if (param.nBitWidth != 2) {
            return false;
        }
        // These ranges are a coarse filter that each codec below narrows to exact values. A bit
        // rate outside 5300–256000 never reaches those lists, which is why codec 9's lowest value,
        // 6000, is still reachable.
        int sampleRate = param.nSampleRate;
        if (sampleRate < 8000 || sampleRate > 48000) {
            return false;
        }
        int bitRate = param.nBitRate;
        if (bitRate < 5300 || bitRate > 256000) {
            return false;
        }
        // Codec 0 needs only 8000, 16000, 32000 or 48000 Hz and accepts any bit rate that passed
        // the coarse range. Codecs 1 and 2 skip the nested block and land on the fixed pair
        // checked after it.
        if (codecType != 0) {
            if (codecType != 1 && codecType != 2) {
                // Codec 3 is fixed at 16000 Hz with three bit rates, 16000, 24000 or 32000.
                if (codecType == 3) {
                    if (sampleRate != 16000) {
                        return false;
                    }
                    if (bitRate != 16000 && bitRate != 24000 && bitRate != 32000) {
                        return false;
                    }
                    return true;
                } else if (codecType == 12) {
                    if (sampleRate != 16000) {
                        return false;
                    }
                    if (bitRate != 48000 && bitRate != 56000 && bitRate != 64000) {
                        return false;
                    }
                    return true;
                } else if (codecType == 7) {
                    return false;
                } else {
                    // From here each remaining codec is sent to its own branch: codec 4 to the
                    // 8000 Hz check at the end, codec 6 to the sample-rate ladder, codec 5 to the
                    // 16000 Hz split, codec 9 to the 8000/16000/48000 split and codec 10 to its
                    // single list. Each branch returns directly.
                    if (codecType != 4) {
                        if (codecType == 8) {
                            return false;
                        }
                        if (codecType != 6) {
                            if (codecType != 5) {
                                if (codecType != 9) {
                                    if (codecType != 10) {
                                        if (codecType == 11) {
                                            // Codec 11 splits on sample rate. At 8000 or 16000 Hz
                                            // it uses the 8000–160000 list further down, and at
                                            // 32000, 44100 or 48000 Hz the 32000–256000 list. For
                                            // example, 44100 Hz with 24000 bps fails because 24000
                                            // is only in the low-rate list.
                                            if (sampleRate != 8000 && sampleRate != 16000) {
                                                if (sampleRate != 32000 && sampleRate != 44100 && sampleRate != 48000) {
                                                    return false;
                                                }
                                                if (bitRate != 32000 && bitRate != 40000 && bitRate != 48000 && bitRate != 56000 && bitRate != 64000 && bitRate != 80000 && bitRate != 96000 && bitRate != 112000 && bitRate != 128000 && bitRate != 160000 && bitRate != 192000 && bitRate != 256000) {
                                                    return false;
                                                }
                                                return true;
                                            }
                                            if (bitRate != 8000 && bitRate != 16000 && bitRate != 24000 && bitRate != 32000 && bitRate != 40000 && bitRate != 48000 && bitRate != 56000 && bitRate != 64000 && bitRate != 80000 && bitRate != 96000 && bitRate != 112000 && bitRate != 128000 && bitRate != 144000 && bitRate != 160000) {
                                                return false;
                                            }
                                            return true;
                                        }
                                        return true;
                                    } else if (sampleRate != 8000 && sampleRate != 16000 && sampleRate != 32000 && sampleRate != 44100 && sampleRate != 48000) {
                                        return false;
                                    } else {
                                        if (bitRate != 16000 && bitRate != 32000 && bitRate != 48000 && bitRate != 64000 && bitRate != 128000 && bitRate != 160000 && bitRate != 192000 && bitRate != 256000) {
                                            return false;
                                        }
                                        return true;
                                    }
                                } else if (sampleRate != 8000 && sampleRate != 16000) {
                                    if (sampleRate != 48000) {
                                        return false;
                                    }
                                    if (bitRate != 16000 && bitRate != 32000 && bitRate != 64000 && bitRate != 128000 && bitRate != 160000 && bitRate != 192000) {
                                        return false;
                                    }
                                    return true;
                                } else {
                                    if (bitRate != 6000 && bitRate != 8000 && bitRate != 16000 && bitRate != 32000 && bitRate != 64000) {
                                        return false;
                                    }
                                    return true;
                                }
                            } else if (sampleRate == 16000) {
                                if (bitRate != 8000 && bitRate != 16000 && bitRate != 24000 && bitRate != 32000 && bitRate != 40000 && bitRate != 48000 && bitRate != 56000 && bitRate != 64000 && bitRate != 80000 && bitRate != 96000 && bitRate != 112000 && bitRate != 128000 && bitRate != 144000 && bitRate != 160000) {
                                    return false;
                                }
                                return true;
                            } else {
                                if (sampleRate != 32000 && sampleRate != 44100 && sampleRate != 48000) {
                                    return false;
                                }
                                if (bitRate != 32000 && bitRate != 48000 && bitRate != 56000 && bitRate != 64000 && bitRate != 80000 && bitRate != 96000 && bitRate != 112000 && bitRate != 128000 && bitRate != 160000 && bitRate != 192000) {
                                    return false;
                                }
                                return true;
                            }
                        } else if (sampleRate == 8000) {
                            if (bitRate != 8000 && bitRate != 16000 && bitRate != 32000) {
                                return false;
                            }
                            return true;
                        } else if (sampleRate == 16000) {
                            if (bitRate != 8000 && bitRate != 16000 && bitRate != 32000 && bitRate != 64000) {
                                return false;
                            }
                            return true;
                        } else if (sampleRate == 32000) {
                            if (bitRate != 8000 && bitRate != 16000 && bitRate != 32000 && bitRate != 64000 && bitRate != 128000) {
                                return false;
                            }
                            return true;
                        } else if (sampleRate != 48000 && sampleRate != 44100) {
                            return false;
                        } else {
                            if (bitRate != 16000 && bitRate != 32000 && bitRate != 64000 && bitRate != 128000) {
                                return false;
                            }
                            return true;
                        }
                    } else if (sampleRate != 8000) {
                        return false;
                    } else {
                        if (param.nBitRate != 16000) {
                            return false;
                        }
                        return true;
                    }
                }
            }
            // Only codecs 1 and 2 reach here, and they need exactly 8000 Hz at 64000 bps.
            if (param.nSampleRate != 8000) {
                return false;
            }
            if (param.nBitRate != 64000) {
                return false;
            }
        } else if (sampleRate != 8000 && sampleRate != 16000 && sampleRate != 32000 && sampleRate != 48000) {
            return false;
        }
        return true;
    }

    /**
     * Builds one AudioCodec and gives that same instance to the player, the recorder or both,
     * depending on mMode. Refusing a second open keeps live components from being replaced without
     * being closed.
     */
    public int open() {
        if (!(this.mMode == 1 || this.mMode == 3 || this.mMode == 2)) {
            return ErrorCode.AUDIOCOM_E_CREATE;
        }
        if (this.isOpened) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        this.mAudioCodec = new AudioCodec();
        if (this.mMode != 1) {
            if (this.mMode != 2) {
                if (this.mMode == 3) {
                    this.mAudioPlayer = new AudioPlayer(this.mAudioCodec);
                    this.mAudioRecoder = new AudioRecoder(this.mAudioCodec);
                }
            } else {
                this.mAudioRecoder = new AudioRecoder(this.mAudioCodec);
            }
        } else {
            this.mAudioPlayer = new AudioPlayer(this.mAudioCodec);
        }
        this.isOpened = true;
        return 0;
    }

    /**
     * Releases the codec first, then closes the player and/or recorder. If a step fails, its code
     * is returned at once and isOpened stays true. Parts already released have been set to null,
     * so a repeated close skips the codec.
     */
    public int close() {
        if (!this.isOpened) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        int errorCode = 0;
        AudioCodec audioCodec = this.mAudioCodec;
        if (audioCodec != null) {
            errorCode = audioCodec.release();
            if (errorCode != 0) {
                return errorCode;
            }
            this.mAudioCodec = null;
        }
        if (this.mMode != 1) {
            if (this.mMode != 2) {
                if (this.mMode == 3) {
                    errorCode = this.mAudioPlayer.closePlay();
                    if (errorCode != 0) {
                        return errorCode;
                    }
                    this.mAudioPlayer = null;
                    errorCode = this.mAudioRecoder.closeRecord();
                    if (errorCode != 0) {
                        return errorCode;
                    }
                    this.mAudioRecoder = null;
                }
            } else {
                errorCode = this.mAudioRecoder.closeRecord();
                if (errorCode != 0) {
                    return errorCode;
                }
                this.mAudioRecoder = null;
            }
        } else {
            errorCode = this.mAudioPlayer.closePlay();
            if (errorCode != 0) {
                return errorCode;
            }
            this.mAudioPlayer = null;
        }
        // The parameter flags are cleared only after every part has closed, so a reopened engine
        // needs setAudioParam again before startPlay or startRecord.
        this.isParamCorrect = false;
        this.isParamSet = false;
        this.isOpened = false;
        return errorCode;
    }

    /**
     * Requires an open engine and an accepted setAudioParam, then starts the player with the
     * stored play codec type. A record-only engine gets AUDIOCOM_E_SUPPORT.
     */
    public int startPlay() {
        if (!this.isOpened) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        if (!this.isParamCorrect) {
            return ErrorCode.AUDIOCOM_E_PARA;
        }
        if (this.mMode == 1 || this.mMode == 3) {
            return this.mAudioPlayer.startPlay(this.mPlayCodecType);
        }
        return ErrorCode.AUDIOCOM_E_SUPPORT;
    }

    /**
     * Unlike startPlay, this needs only an open engine with a player, not accepted parameters.
     */
    public int stopPlay() {
        if (!this.isOpened) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        if (this.mMode == 1 || this.mMode == 3) {
            return this.mAudioPlayer.stopPlay();
        }
        return ErrorCode.AUDIOCOM_E_SUPPORT;
    }

    /**
     * Passes dataLen bytes of data to the player with false as the third argument. inputDataRef
     * below is the same call with true.
     */
    public int inputData(byte[] data, int dataLen) {
        if (!this.isOpened) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        if (this.mMode == 1 || this.mMode == 3) {
            return this.mAudioPlayer.inputData(data, dataLen, false);
        }
        return ErrorCode.AUDIOCOM_E_SUPPORT;
    }

    public int inputDataRef(byte[] data, int dataLen) {
        if (!this.isOpened) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        if (this.mMode == 1 || this.mMode == 3) {
            return this.mAudioPlayer.inputData(data, dataLen, true);
        }
        return ErrorCode.AUDIOCOM_E_SUPPORT;
    }

    /**
     * Mirrors startPlay for the recorder and passes the stored record codec type. A play-only
     * engine gets AUDIOCOM_E_SUPPORT.
     */
    public int startRecord() {
        if (!this.isOpened) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        if (!this.isParamCorrect) {
            return ErrorCode.AUDIOCOM_E_PARA;
        }
        if (this.mMode == 2 || this.mMode == 3) {
            return this.mAudioRecoder.startRecord(this.mRecordCodecType);
        }
        return ErrorCode.AUDIOCOM_E_SUPPORT;
    }

    public int stopRecord() {
        if (!this.isOpened) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        if (this.mMode == 2 || this.mMode == 3) {
            return this.mAudioRecoder.stopRecord();
        }
        return ErrorCode.AUDIOCOM_E_SUPPORT;
    }

    /**
     * Type 1 configures the record direction and type 2 the play direction, judging by the fields
     * each branch fills. The checks run in a fixed order: type value, mode compatibility,
     * checkParam, then open state. So a bad param gives AUDIOCOM_E_PARA even on a closed engine,
     * and an unopened engine is only reported once param is valid.
     */
    public int setAudioParam(AudioCodecParam param, int type) {
        if (!(type == 2 || type == 1)) {
            return ErrorCode.AUDIOCOM_E_PARA;
        }
        if (type == 2 && this.mMode == 2) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        if (type == 1 && this.mMode == 1) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        if (!checkParam(param)) {
            Log.e("AudioEngine", "audio param error");
            return ErrorCode.AUDIOCOM_E_PARA;
        } else if (!this.isOpened) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        } else {
            int errorCode = 0;
            // The stored fields are written before the codec call, so after a codec error they
            // already hold the new values while isParamCorrect is not set by this call. The record
            // branch ignores nVolume.
            if (type == 1) {
                this.mRecordCodecType = param.nCodecType;
                this.mRecordSampleRate = param.nSampleRate;
                this.mRecordBitRate = param.nBitRate;
                this.mRecordChannel = param.nChannel;
                this.mRecordBitWidth = param.nBitWidth;
                errorCode = this.mAudioCodec.setAudioParam(param, 1);
                if (errorCode != 0) {
                    return errorCode;
                }
            } else if (type == 2) {
                this.mPlayCodecType = param.nCodecType;
                this.mPlaySampleRate = param.nSampleRate;
                this.mPlayBitRate = param.nBitRate;
                this.mPlayChannel = param.nChannel;
                this.mPlayBitWidth = param.nBitWidth;
                // Maps the 0–100 volume onto 0.0–1.0, so 50 becomes 0.5 and 100 becomes 1.0;
                // getAudioParam multiplies by 100 and rounds to turn it back.
                this.mPlayVolume = param.nVolume / 100.0f;
                errorCode = this.mAudioCodec.setAudioParam(param, 2);
                if (errorCode != 0) {
                    return errorCode;
                }
            }
            // Set once the codec has taken the parameters. This one flag covers both directions, so
            // after setting only the record side, startPlay also passes its parameter check.
            this.isParamCorrect = true;
            // The player receives param only on the first accepted call since open, whichever
            // direction that call was for. The recorder receives param on every accepted call.
            if (!this.isParamSet) {
                AudioPlayer audioPlayer = this.mAudioPlayer;
                if (audioPlayer != null) {
                    audioPlayer.setAudioPlayParam(param);
                }
                this.isParamSet = true;
            }
            AudioRecoder audioRecoder = this.mAudioRecoder;
            if (audioRecoder != null) {
                audioRecoder.setAudioPlayParam(param);
            }
            return errorCode;
        }
    }

    /**
     * Fills the caller's param from the stored fields of the requested direction. A stored codec
     * type of -1 means no accepted setAudioParam for that direction and gives
     * AUDIOCOM_E_CALLORDER. A type other than 1 or 2 passes the mode checks and ends at
     * AUDIOCOM_E_PARA.
     */
    public int getAudioParam(AudioCodecParam param, int type) {
        if (!this.isOpened) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        if (param == null) {
            return ErrorCode.AUDIOCOM_E_PARA;
        }
        if (type == 2 && this.mMode == 2) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        if (type == 1 && this.mMode == 1) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        if (type == 2) {
            if (this.mPlayCodecType == -1) {
                return ErrorCode.AUDIOCOM_E_CALLORDER;
            }
            param.nCodecType = this.mPlayCodecType;
            param.nBitRate = this.mPlayBitRate;
            param.nBitWidth = this.mPlayBitWidth;
            param.nChannel = this.mPlayChannel;
            param.nSampleRate = this.mPlaySampleRate;
            // Rounding absorbs float error on the way back. A volume of 37 was stored as about
            // 0.36999999, which times 100 gives 36.999998 and rounds to 37.
            param.nVolume = Math.round(this.mPlayVolume * 100.0f);
        } else if (type == 1) {
            if (this.mRecordCodecType == -1) {
                return ErrorCode.AUDIOCOM_E_CALLORDER;
            }
            // A record read leaves param.nVolume as the caller set it.
            param.nCodecType = this.mRecordCodecType;
            param.nBitRate = this.mRecordBitRate;
            param.nBitWidth = this.mRecordBitWidth;
            param.nChannel = this.mRecordChannel;
            param.nSampleRate = this.mRecordSampleRate;
        } else {
            return ErrorCode.AUDIOCOM_E_PARA;
        }
        return 0;
    }

    /**
     * Routes cb to the player, recorder or codec according to type, casting it to the callback
     * interface that type expects. A cb of another class throws ClassCastException. An unopened
     * engine gets AUDIOCOM_E_RESOURCE here instead of the AUDIOCOM_E_PRECONDITION used elsewhere.
     */
    public int setAudioCallBack(AudioBaseCallBack cb, int type) {
        if (!this.isOpened) {
            return ErrorCode.AUDIOCOM_E_RESOURCE;
        }
        // A record-only engine refuses the play data callback (type 1), and a play-only engine,
        // which has no recorder, refuses the recorder's types 2, 3, 5 and 6.
        if (type == 1 && this.mMode == 2) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        if (this.mMode == 1 && (type == 2 || type == 3 || type == 5 || type == 6)) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        // The type 4 error-info callback goes to the player if one exists. Otherwise it is dropped
        // and 0 is still returned.
        if (type == 4) {
            AudioPlayer audioPlayer = this.mAudioPlayer;
            if (audioPlayer != null) {
                audioPlayer.setErrorInfoCallBack((AudioEngineCallBack.ErrorInfoCallBack) cb);
            }
        } else if (type == 3) {
            // Types 2, 3, 5 and 6 all go through the recorder's setAudioDataCallBack, and the cast
            // fixes which callback interface the call receives. The mode check above ensures a
            // recorder exists for them.
            this.mAudioRecoder.setAudioDataCallBack((AudioEngineCallBack.CaptureDataCallBack) cb);
        } else if (type == 1) {
            // Type 1 reaches the player, which must exist because record-only engines were turned
            // away above.
            this.mAudioPlayer.setAudioDataCallBack((AudioEngineCallBack.PlayDataCallBack) cb);
        } else if (type == 2) {
            this.mAudioRecoder.setAudioDataCallBack((AudioEngineCallBack.RecordDataCallBack) cb);
        } else if (type == 5) {
            this.mAudioRecoder.setAudioDataCallBack((AudioEngineCallBack.AMerDataCallBack) cb);
            // Type 5 also switches on the codec's AMer processing, after the recorder has the
            // callback.
            AudioCodec audioCodec = this.mAudioCodec;
            if (audioCodec != null) {
                audioCodec.openAMer();
            }
        } else if (type == 6) {
            this.mAudioRecoder.setAudioDataCallBack((AudioEngineCallBack.CaptureDataCallBackEx) cb);
        } else {
            return ErrorCode.AUDIOCOM_E_PARA;
        }
        return 0;
    }

    /**
     * Forwards the microphone type to the recorder. Play-only engines and a missing recorder both
     * get AUDIOCOM_E_PRECONDITION.
     */
    public int setMicroPhone(int type) {
        if (!this.isOpened) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        if (this.mMode == 1) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        AudioRecoder audioRecoder = this.mAudioRecoder;
        if (audioRecoder == null) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        return audioRecoder.setMicroPhone(type);
    }

    /**
     * Sends delay to the codec's setAecRefIndex. This differs from setAecParam below, which takes
     * a whole AudioEngineParam.
     */
    public int setAECParam(int delay) {
        if (!this.isOpened) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        AudioCodec audioCodec = this.mAudioCodec;
        if (audioCodec == null) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        return audioCodec.setAecRefIndex(delay);
    }

    public int setAecParam(AudioEngineParam param) {
        if (!this.isOpened) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        AudioCodec audioCodec = this.mAudioCodec;
        if (audioCodec == null) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        return audioCodec.setAecParam(param);
    }

    /**
     * Copies the six band fields from the codec's AEC parameters into the caller's object, which
     * must be non-null. The codec's own object is never handed out.
     */
    public int getAecParam(AudioEngineParam param) {
        if (!this.isOpened) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        AudioCodec audioCodec = this.mAudioCodec;
        if (audioCodec == null) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        AudioEngineParam aecParam = audioCodec.getAecParam();
        param.D_LFREQ = aecParam.D_LFREQ;
        param.D_HFREQ = aecParam.D_HFREQ;
        param.P_LFREQ = aecParam.P_LFREQ;
        param.P_HFREQ = aecParam.P_HFREQ;
        param.S_LFREQ = aecParam.S_LFREQ;
        param.S_HFREQ = aecParam.S_HFREQ;
        return 0;
    }

    public int setAecConfig(int heightPos, int heightDiff, int heightFilterOrder, int scaleMix, int scaleRatio) {
        if (!this.isOpened) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        AudioCodec audioCodec = this.mAudioCodec;
        if (audioCodec == null) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        return audioCodec.setAecConfig(heightPos, heightDiff, heightFilterOrder, scaleMix, scaleRatio);
    }

    public int getAecConfig(int typeLen) {
        if (!this.isOpened) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        AudioCodec audioCodec = this.mAudioCodec;
        if (audioCodec == null) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        return audioCodec.getAecConfig(typeLen);
    }

    /**
     * Sets the flag on the recorder and player when they exist, then returns only the codec's
     * result.
     */
    public int setWriteFile(boolean isWrite) {
        if (!this.isOpened) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        if (this.mAudioCodec == null) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        AudioRecoder audioRecoder = this.mAudioRecoder;
        if (audioRecoder != null) {
            audioRecoder.setWriteFile(isWrite);
        }
        AudioPlayer audioPlayer = this.mAudioPlayer;
        if (audioPlayer != null) {
            audioPlayer.setWriteFile(isWrite);
        }
        return this.mAudioCodec.setWriteFile(isWrite);
    }

    /**
     * Sends volume straight to the codec, without the 0–100 check or the conversion that
     * setAudioParam applies. It does not update mPlayVolume, so getAudioParam keeps reporting the
     * volume from the last setAudioParam.
     */
    public int setVolume(int volume) {
        if (!this.isOpened) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        AudioCodec audioCodec = this.mAudioCodec;
        if (audioCodec == null) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        return audioCodec.setVolume(volume);
    }

    /**
     * Accepts only 0 or 1, checked before the open state, and needs a player, so a record-only
     * engine is refused. Once the checks pass it sets the player first, then the codec, and
     * returns 0.
     */
    public int setIntercomType(int recordType) {
        if (!(recordType == 1 || recordType == 0)) {
            return ErrorCode.AUDIOCOM_E_PARA;
        }
        if (!this.isOpened) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        if (this.mAudioCodec == null) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        if (this.mAudioPlayer == null) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        this.mAudioPlayer.setIntercomType(recordType);
        this.mAudioCodec.setIntercomType(recordType);
        return 0;
    }

    /**
     * Returns the codec's own value, not one stored in this class.
     */
    public int getIntercomType() {
        if (!this.isOpened) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        AudioCodec audioCodec = this.mAudioCodec;
        if (audioCodec == null) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        return audioCodec.getIntercomType();
    }

    /**
     * The player's changeSpeaker result is returned if non-zero, and in that case the system audio
     * mode is left untouched. audioManager must be non-null for types 0 and 1 because it is used
     * directly.
     */
    public int setSpeakerType(AudioManager audioManager, int type) {
        if (!this.isOpened) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        if (this.mAudioPlayer == null) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        int errcode = this.mAudioPlayer.changeSpeaker(type);
        if (errcode != 0) {
            return errcode;
        }
        // Type 1 turns the speakerphone on in MODE_NORMAL and type 0 turns it off in MODE_IN_CALL.
        // Any other type returns the parameter error, but only after changeSpeaker has already run
        // with it.
        if (type != 0) {
            if (type == 1) {
                audioManager.setSpeakerphoneOn(true);
                audioManager.setMode(AudioManager.MODE_NORMAL);
            } else {
                return ErrorCode.AUDIOCOM_E_PARA;
            }
        } else {
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }
        return 0;
    }

    /**
     * Guarded forward to the codec, which returns its result unchanged. openAGC and
     * setFastDenoiseMode below follow the same pattern.
     */
    public int openAecHF() {
        if (!this.isOpened) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        AudioCodec audioCodec = this.mAudioCodec;
        if (audioCodec == null) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        return audioCodec.openAecHF();
    }

    public int openAGC() {
        if (!this.isOpened) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        AudioCodec audioCodec = this.mAudioCodec;
        if (audioCodec == null) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        return audioCodec.openAGC();
    }

    public int setFastDenoiseMode(boolean fastDenoise) {
        if (!this.isOpened) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        AudioCodec audioCodec = this.mAudioCodec;
        if (audioCodec == null) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        return audioCodec.setFastDenoiseMode(fastDenoise);
    }

    /**
     * Like setWriteFile, it updates the player and recorder when present and returns only the
     * codec's result.
     */
    public int setRTPIntercom(boolean rtpIntercom) {
        if (!this.isOpened) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        if (this.mAudioCodec == null) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        AudioPlayer audioPlayer = this.mAudioPlayer;
        if (audioPlayer != null) {
            audioPlayer.setRTPType(rtpIntercom);
        }
        AudioRecoder audioRecoder = this.mAudioRecoder;
        if (audioRecoder != null) {
            audioRecoder.setRTPType(rtpIntercom);
        }
        return this.mAudioCodec.setRTPIntercom(rtpIntercom);
    }

    /**
     * Only 0 or 1 is accepted, checked before the open state. The value is stored on whichever of
     * the player and recorder exist, and the result is 0 once the checks pass.
     */
    public int setAECType(int type) {
        if (!(type == 0 || type == 1)) {
            return ErrorCode.AUDIOCOM_E_PARA;
        }
        if (!this.isOpened) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        AudioPlayer audioPlayer = this.mAudioPlayer;
        if (audioPlayer != null) {
            audioPlayer.setAECType(type);
        }
        AudioRecoder audioRecoder = this.mAudioRecoder;
        if (audioRecoder == null) {
            return 0;
        }
        audioRecoder.setAECType(type);
        return 0;
    }

    /**
     * The recorder instance only gates the call. The ID itself comes from a static AudioRecoder
     * method, so it is not tied to this engine's recorder object.
     */
    public int getAECSessionID() {
        if (!this.isOpened) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        if (this.mAudioRecoder != null) {
            return AudioRecoder.getSessionID();
        }
        return ErrorCode.AUDIOCOM_E_PRECONDITION;
    }

    /**
     * A negative value from the recorder becomes AUDIOCOM_E_CALLORDER. Otherwise the recorder's
     * type is returned as is.
     */
    public int getAECType() {
        if (!this.isOpened) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        AudioRecoder audioRecoder = this.mAudioRecoder;
        if (audioRecoder == null) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        int aecType = audioRecoder.getAECType();
        if (aecType < 0) {
            return ErrorCode.AUDIOCOM_E_CALLORDER;
        }
        return aecType;
    }

    /**
     * Passes the on/off flag and the ALC type to the codec. setAlcParam and getAlcParam below are
     * guarded the same way.
     */
    public int openAlc(boolean openAlc, int alcType) {
        if (!this.isOpened) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        AudioCodec audioCodec = this.mAudioCodec;
        if (audioCodec == null) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        return audioCodec.openAlc(openAlc, alcType);
    }

    public int setAlcParam(int alcValue) {
        if (!this.isOpened) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        AudioCodec audioCodec = this.mAudioCodec;
        if (audioCodec == null) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        return audioCodec.setAlcParam(alcValue);
    }

    public int getAlcParam() {
        if (!this.isOpened) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        AudioCodec audioCodec = this.mAudioCodec;
        if (audioCodec == null) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        return audioCodec.getAlcParam();
    }

    /**
     * openEq passes no direction, while openEQ below adds dir before the same flag and frequency
     * string.
     */
    public int openEq(boolean openEq, String freqValue) {
        if (!this.isOpened) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        AudioCodec audioCodec = this.mAudioCodec;
        if (audioCodec == null) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        return audioCodec.openEq(openEq, freqValue);
    }

    public int openEQ(int dir, boolean openEQ, String freqValue) {
        if (!this.isOpened) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        AudioCodec audioCodec = this.mAudioCodec;
        if (audioCodec == null) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        return audioCodec.openEQ(dir, openEQ, freqValue);
    }

    /**
     * Passes the flag and both path strings to the codec unchanged and returns its result.
     */
    public int localAEC(boolean openAEC, String confFile, String libDir) {
        if (!this.isOpened) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        AudioCodec audioCodec = this.mAudioCodec;
        if (audioCodec == null) {
            return ErrorCode.AUDIOCOM_E_PRECONDITION;
        }
        return audioCodec.localAEC(openAEC, confFile, libDir);
    }

    /**
     * Needs no open engine and returns the fixed VERSION constant.
     */
    public int getVersion() {
        return VERSION;
    }
}
