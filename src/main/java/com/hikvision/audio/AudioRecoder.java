/*
 * Captures 16-bit PCM from the platform AudioRecord, cuts each periodic read into fixed-size
 * blocks, and passes each block to AudioCodec once for every selected codec. The encoded bytes, or
 * the muxed bytes in RTP mode, go to a record-data callback tagged with the codec type number.
 * Callers choose rate, channels and codecs with setAudioPlayParam, then drive a three-state cycle:
 * startRecord builds the recorder (only when none exists) and opens the encoders, stopRecord stops
 * capture and closes the encoders, and closeRecord releases everything. The work happens in
 * onPeriodicNotification, which shares mRecordState and the object lock with stopRecord,
 * closeRecord and stopFailedStart. Stereo reads are split into left and right halves, which are
 * passed together to encodeAudioDataWithRef.
 */
package com.hikvision.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.os.Build;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Registered as its own AudioRecord position listener; only onPeriodicNotification does work,
 * since no marker position is ever set.
 */
class AudioRecoder implements AudioRecord.OnRecordPositionUpdateListener
{
    private final String TAG = "AudioRecoder";
    
    /**音频编码质量，这里设置16位*/
    private final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
           
    /**正在录制音频数据*/
    private final int RECORD_STATUS_START = 0;
    
    /**停止录制音频数据*/
    private final int RECORD_STATUS_STOP = 1;
    
    /**音频输入设备已释放*/
    private final int RECORD_STATUS_RELEASE = 2;  
 
    /**音频录制数据回调接口，一路音频*/
    private AudioEngineCallBack.RecordDataCallBack mDataCallBack = null;
    
    /**获取原始数据回调接口*/
    private AudioEngineCallBack.CaptureDataCallBack mCapDataCallBack = null;
    
    /**获取原始数据回调调试参考信号接口*/
    private AudioEngineCallBack.CaptureDataCallBackEx mCapDataCallBackEx = null;
    
    /**对讲融合音频数据接口*/
    private static AudioEngineCallBack.AMerDataCallBack mAMerDataCallBack = null;
    
    /**AudioRecord录音数据缓存*/
    private byte[] mAudioBuffer = null;
    
    /**编码数据输出缓存*/
    private byte[] mEncOutBuffer = null;
    
    /**融合数据输出缓存*/
    private byte[] mMuxOutBuffer = null;
  
    /**分离输出左声道缓存*/
    private byte[] mLeftAudioBuffer = null;
    
    /**分离输出右声道缓存*/
    private byte[] mRightAudioBuffer = null;
    
    /**通道配置*/
    private int mChannelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    
    /**通道数*/
    private int mChannelNum = 1;
    
    /**音频会话ID*/
    private static int mID = 0;

    /**系统回声消除*/
    private boolean mbSystemAEC = false;
    
    /**配置的音频输入设备*/
    private int mMic = MediaRecorder.AudioSource.MIC;
    
    /**音频采样率*/
    private int mSampleRateInHz = 8000;                    
    
    /**
     * The default here, sampleRate/25 frames (320 at 8 kHz), is only a starting value:
     * initAudioFormat overwrites it, mBuffLen and mReadDataLen every time startRecord builds a
     * recorder.
     */
    private int mPeriodInFrames  =  (mSampleRateInHz/25)*1;              	// 40ms一次数据回调
    
    /**
     * Bytes read from the recorder per notification, and the size of mAudioBuffer. For stereo,
     * startRecord doubles the value initAudioFormat chose so both channels fit: at 16 kHz, 512
     * becomes 1024 bytes, which is 256 stereo frames.
     */
    private int mBuffLen = 2 * mPeriodInFrames;  
    
    /**
     * Bytes handed to preAudioData per encode round in the mono path, and the step by which the
     * rest of a read is consumed; initAudioFormat sets it equal to mBuffLen, so one mono read
     * normally gives exactly one round.
     */
    private int mReadDataLen = mSampleRateInHz*16*2/1000; 
 
    /** 录制音频数据状态，初始状态为已释放*/
    private int mRecordState = RECORD_STATUS_RELEASE;         
    
    /**
     * One codec object serves every codec type. startRecord and onPeriodicNotification call it
     * directly, so it must be non-null for recording; only stopRecord and the echo-canceller step
     * check it for null.
     */
    private AudioCodec mAudioCodec = null;                                     
    
    /** 音频数据读取对象*/
    private AudioRecord mAudioRecorder = null;
    
    /**
     * When true, each encoded block goes through muxAudioData into mMuxOutBuffer, and the callback
     * receives the muxed bytes instead of the raw encoder output. It is read on every period, so
     * setRTPType takes effect at the next notification.
     */
    private boolean mbRTPType = false;                                              			
    
    /**
     * 0 selects the VOICE_COMMUNICATION source plus the platform echo canceller and ignores mMic;
     * any other value records from mMic with no platform effect. It is read only when startRecord
     * builds a new recorder.
     */
    private int mAECTYpe = 0;                                          
    
    /**
     * Created only in the type-0 path on API 16 and later, bound to the recorder's session id; it
     * is released with the recorder in closeRecord, or at once when the recorder is uninitialized.
     */
    private AcousticEchoCanceler mAec = null;

    private AutomaticGainControl mAgc = null;
    
    /**
     * Platform minimum buffer size for the current rate, channels and format, used as the
     * AudioRecord internal buffer size; it is independent of mBuffLen, the per-read size.
     */
    private int mMinBufferSize = 0;
    
    /**
     * When true, each period's raw and split PCM is appended to fixed files under /sdcard;
     * closeRecord closes those streams only while this is still true.
     */
    private boolean mbDebug = false;
    
    /**
     * Debug streams are opened lazily in onPeriodicNotification: fos_Ori for the interleaved
     * stereo read, fos_L and fos_R for the split halves, and fos_pcm for mono reads. Each is set
     * to null when closed, so the next session reopens its file, and FileOutputStream truncates
     * it.
     */
    private FileOutputStream fos_Ori = null;
    private FileOutputStream fos_L = null;
    private FileOutputStream fos_R = null;
    private FileOutputStream fos_pcm = null;
    
    /**
     * Latches rate and channel count after the first setAudioPlayParam call; only stopRecord
     * clears it, so later calls before a stop add codecs but cannot change the format.
     */
    private boolean mbRecordParam = false;
    
    /**
     * One flag per codec type, set by setAudioPlayParam and all cleared by stopRecord. Several can
     * be true at once; startRecord then opens each encoder, and every block is encoded once per
     * flag.
     */
    private boolean mbPCM = false;
    private boolean mbG711A = false;
    private boolean mbG711U = false;
    private boolean mbG722 = false;
    private boolean mbG726 = false;
    private boolean mbMPEG2 = false;
    private boolean mbAAC = false;
    private boolean mbOPUS = false;
    private boolean mbAACLD = false;
    private boolean mbG722basic = false;
    private boolean mbMP3 = false;
    
    /**
     * Only stores the codec; the recorder itself is built later by startRecord.
     */
    public AudioRecoder(AudioCodec audiocodec)
    {
    	mAudioCodec = audiocodec;
    }
    
    /**
     * mID is static, so this reports the session id of the recorder last built by any instance: 0
     * before any build, and -1 when built below API 16. It is updated only in the AEC type 0 path.
     */
    public static int getSessionID()
    {
        return mID;
    }
    
    /**
     * 音频数据音频混音回调方法 （对讲后台回调数据可混音后拿出进行传输）
     *
     * @param out_buff 数据
     * @param lens 数据长度
     * @return void 无返回值
     */
    private void mixAudio(byte[] out_buff, int lens)
    {
    	// Returns early only when the buffer is null and the length is also not positive; any
    	// other input is forwarded.
    	if ((out_buff == null) && (lens <= 0))
    	{
    		return;
    	}
    	// mAMerDataCallBack is static, so the callback registered through any instance receives
    	// this data.
    	if (null != mAMerDataCallBack)
    	{
    		mAMerDataCallBack.onAMerDataCallBack(out_buff, lens);
    	}
    }
    
    /**
     * RTP音频数据回调方法
     *
     * @param out_buff 数据
     * @param lens 数据长度
     * @return void 无返回值
     */
    private void rtpAudio(byte[] out_buff, int lens)
    {
    	// Same forwarding as mixAudio, to the same static callback.
    	if ((out_buff == null) && (lens <= 0))
    	{
    		return;
    	}
    	if (null != mAMerDataCallBack)
    	{
    		mAMerDataCallBack.onAMerDataCallBack(out_buff, lens);
    	}
    }
    
    /**
     * 设置音频参数
     *
     * @param stAudioparam 音频参数
     */
    public void setAudioPlayParam(AudioCodecParam stAudioparam)
    {
        // Rate and channels are taken only on the first call after construction or stopRecord; a
        // second call, for example to add another codec, leaves them unchanged.
        if (false == mbRecordParam)
    	{
    		mSampleRateInHz = stAudioparam.nSampleRate;
    		
    		// Any channel count other than 2, including 0, is treated as mono.
    		if (stAudioparam.nChannel != 2)
    		{
    			mChannelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    			mChannelNum = 1;
    		}
    		else
    		{
    			mChannelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
    			mChannelNum = 2;
    		}
        
    		mbRecordParam = true;
    	}
        
        // Each call turns on one more codec flag and none turns one off, so codecs accumulate
        // until stopRecord clears them. Types 7 and 8, and any value outside 0 to 6 and 9 to 12,
        // only log an error.
        switch (stAudioparam.nCodecType)
        {
            case 0:
            {
            	mbPCM = true;
                break;
            }
            case 1:
            {
            	mbG711A = true;
                break;
            }
            case 2:
            {
            	mbG711U = true;
                break;
            }
            case 3:
            {
            	mbG722 = true;
                break;
            }
            case 4:
            {
            	mbG726 = true;
                break;
            }
            case 5:
            {
            	mbMPEG2 = true;
                break;
            }
            case 6:
            {
            	mbAAC = true;
                break;
            }
            case 9:
            {
            	mbOPUS = true;
                break;
            }
            case 10:
            {
            	mbAACLD = true;
                break;
            }
            case 11:
            {
            	mbMP3 = true;
                break;
            }
            case 12:
            {
            	mbG722basic = true;
                break;
            }
            default:
            {
                Log.e(TAG, "setAudioParam param err");
                break;
            }
        }
    }
    
    /**
     * 设置麦克风输入设备
     *
     * @param nMicNum 输入设备编号
     * @return int 返回值为0代表设置成功
     */
    int setMicroPhone(int nMicNum)
    {
    	// 判断当前录制状态
        if (RECORD_STATUS_RELEASE != mRecordState)
        {
            // Allowed only while no recorder exists, because mMic is read only when startRecord
            // builds one; in START or STOP this returns CALLORDER.
            return ErrorCode.AUDIOCOM_E_CALLORDER;
        }

        // 0, 1 and 2 map to the DEFAULT, MIC and CAMCORDER sources; the chosen source is used only
        // when the AEC type is non-zero.
        switch (nMicNum)
        {
            case 0:
            {
            	mMic = MediaRecorder.AudioSource.DEFAULT;
                break;
            }
            case 1:
            {
            	mMic = MediaRecorder.AudioSource.MIC;
                break;
            }
            case 2:
            {
            	mMic = MediaRecorder.AudioSource.CAMCORDER;
                break;
            }
            default:
            {
                return ErrorCode.AUDIOCOM_E_PARA;
            }    
        }
        return 0;
    }
  
    /**
     * 开始录制音频
     *
     * @return int 返回值为0代表开始录制成功
     */
    public int startRecord(int codetype)
    {   	
        // 判断当前录制状态
        if (RECORD_STATUS_START == mRecordState)
        {
            // A second start while recording is rejected; from STOP the existing recorder is
            // reused unless the check below rebuilds it.
            return ErrorCode.AUDIOCOM_E_CALLORDER;
        }
        
        // Parameters set after stopRecord may change the rate or the channels: the stopped
        // recorder is then released, keeping the record callback, and built anew below.
        if (RECORD_STATUS_STOP == mRecordState && (mAudioRecorder.getSampleRate() != mSampleRateInHz
                || mAudioRecorder.getChannelCount() != mChannelNum))
        {
            // closeRecord clears mDataCallBack but not the capture callbacks, so only this one is
            // saved. Example: stopped at 8 kHz, the caller then sets 16 kHz; getSampleRate returns
            // 8000, so the recorder is closed and the RELEASE block below builds a new one.
            AudioEngineCallBack.RecordDataCallBack dataCallBack = mDataCallBack;
            closeRecord();
            mDataCallBack = dataCallBack;
        }
    	
    	// 判断录制状态有否改变
        if (RECORD_STATUS_RELEASE == mRecordState)
        {            
        	// Any exception while building or configuring the recorder is caught below; the
        	// reference is dropped and CAPTURE is returned.
        	try
        	{	 
        		 // 获取间隔指定音频源读取到音频数据的最小缓冲区
                 mMinBufferSize = AudioRecord.getMinBufferSize(mSampleRateInHz, mChannelConfig, AUDIO_FORMAT);
                
                 if (0 == mAECTYpe)
                 {                        	     
                 	//实例化AudioRecord，VOICE_COMMUNICATION,3A处理
                 	mAudioRecorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                 			 		mSampleRateInHz, mChannelConfig, AUDIO_FORMAT, mMinBufferSize);
                                         
                 	if (null == mAudioRecorder)
 		            {
 			            return Integer.MIN_VALUE;
 		            }   
                 	
                 	 // 尝试启用系统回声消除
                    if (Build.VERSION.SDK_INT >= 16)
                    {
                        // The echo canceller binds to this session id, which getSessionID also
                        // exposes.
                        mID = mAudioRecorder.getAudioSessionId();
                        
                        //判断系统回声消除功能是否有效 
         		        if (AcousticEchoCanceler.isAvailable())
         	            {
         		        	mAec = AcousticEchoCanceler.create(mID);
         		        	
         		        	if (null != mAec)
         		        	{
         		        		// setEnabled returns 0, AudioEffect.SUCCESS, on success. Only then
         		        		// is setIntercomType(0) sent to the codec and mbSystemAEC set,
         		        		// which makes getAECType report 0.
         		        		if (0 == mAec.setEnabled(true))
         		        		{
         		        			mbSystemAEC = true;
         		        			
         		        			if (null != mAudioCodec)
         		        			{
         		        				//关闭CU3A
         		        				mAudioCodec.setIntercomType(0);
         		        			}
         		        			
         		        			Log.e(TAG, "system aec set succ,close hik aec");
         		        		}
         		        		else
         		        		{
         		        			mbSystemAEC = false;
         		        			Log.e(TAG, "system aec set fail");
         		        		}
         		        	}
         		        }
         		        else
         		        {
         		        	mbSystemAEC = false;
         		        	Log.e(TAG, "system aec unsupportable");
         		        }
                    }
                    else
                    {
                    	// Below API 16, no session id is read and no effect is tried.
                    	mID = -1;
                    }
                 }
                 else
                 {
                	 //实例化AudioRecord
                     mAudioRecorder = new AudioRecord(mMic,
                                                      mSampleRateInHz,
                                                      mChannelConfig,
                                                      AUDIO_FORMAT,
                                                      mMinBufferSize);
                     if (null == mAudioRecorder)
 		            {
 			            return Integer.MIN_VALUE;
 		            }
                 }
                        
     		    // A recorder that failed to open stays STATE_UNINITIALIZED. It is released
     		    // together with any echo canceller, and mRecordState is still RELEASE, so a later
     		    // start retries the build.
     		    if (AudioRecord.STATE_UNINITIALIZED == mAudioRecorder.getState())
     		    {
                     Log.i(TAG, "AudioRecord STATE_UNINITIALIZED");
                     mAudioRecorder.release();
                     mAudioRecorder = null;
                     if (null != mAec)
                     {
                         mAec.release();
                         mAec = null;
                     }
                     return Integer.MIN_VALUE;
     		    }
     		    
     		    // Resets mBuffLen, mPeriodInFrames and mReadDataLen from the rate before the
     		    // stereo doubling below, so repeated builds never double twice.
     		    initAudioFormat();
     		   
     		     // 右声道单独处理
     		    if (mChannelNum == 2)
     		    {
     		    	//双声道处理
     		    	mBuffLen = 2 * mBuffLen;
     		    	// In stereo, mPeriodInFrames becomes the byte length of one channel's half of
     		    	// a read: at 8 kHz initAudioFormat gives 320, doubled to 640 bytes per read,
     		    	// which is 320 bytes per channel.
     		    	mPeriodInFrames = mBuffLen / 2;
     		    }		   
     		   
     		    // 初始化音频缓冲区
     		    mAudioBuffer = new byte[mBuffLen];
     		    
     		    if (null == mAudioBuffer)
     		    {
     		    	mAudioRecorder = null;
     		    	return ErrorCode.AUDIOCOM_E_RESOURCE;
     		    }
     		   
     		    // 右声道单独处理
     		   if (mChannelNum == 2)
     		   {
     			   // Each half holds one channel's 16-bit samples, half the interleaved read,
     			   // which is what stereo2mono fills.
     			   mLeftAudioBuffer = new byte[mBuffLen/2];
     			   mRightAudioBuffer = new byte[mBuffLen/2];
     			    
     			   if ((null == mLeftAudioBuffer) || (null == mRightAudioBuffer))
     			   {
     				   mAudioRecorder = null;
     				   return ErrorCode.AUDIOCOM_E_RESOURCE;
     			   }
     		   }
     		      
     		   // The notification period is counted in frames. In mono a frame is 2 bytes, so
     		   // mPeriodInFrames (mBuffLen/2) matches one full read: 256 bytes is 128 frames at 8
     		   // kHz. In stereo a frame is 4 bytes, so the per-channel byte count is halved: 640
     		   // bytes is 160 frames.
     		   int nLoopPeriod = mPeriodInFrames;	
     		   // 右声道单独处理
     		   if (mChannelNum == 2)
     		   {
     			   nLoopPeriod = mPeriodInFrames / 2;
     		   }
     		   
     		   //设置事件处理回调
     		   mAudioRecorder.setRecordPositionUpdateListener(this);
     		   // The listener is installed before startRecording so that the first period already
     		   // reaches onPeriodicNotification; a failure to set the period returns MIN_VALUE.
     		   if (mAudioRecorder.setPositionNotificationPeriod(nLoopPeriod) < 0)
     		   {
     			   return Integer.MIN_VALUE;
     		   }
     	   
     		   // 初始化音频融合输出缓存
     		   mMuxOutBuffer = new byte[4096];
     		   
     		   if (null == mMuxOutBuffer)
     		   {
     			   mMuxOutBuffer = null; 
     			   return ErrorCode.AUDIOCOM_E_RESOURCE;
     		   }     
                           
        	}
        	catch (Exception ex)
        	{
        		Log.i(TAG, "AudioRecord record exception: " + ex.toString());   
        		mAudioRecorder = null;
        		return ErrorCode.AUDIOCOM_E_CAPTURE;
        	}
        }
        
    	// Runs on every start, including from STOP with a reused recorder; an exception drops the
    	// recorder reference and returns CAPTURE.
    	try
    	{
    		mAudioRecorder.startRecording();    	
    	}	
    	catch (Exception ex)
    	{
    		Log.i(TAG, "AudioRecord record exception: " + ex.toString());   	
    		mAudioRecorder = null;
    		return ErrorCode.AUDIOCOM_E_CAPTURE;
    	}
    
    	// 初始化音频编码输出缓存
    	mEncOutBuffer = new byte[4096];
    	         			
	    if (null == mEncOutBuffer)
	    {
	    	mEncOutBuffer = null;
	    	return ErrorCode.AUDIOCOM_E_RESOURCE;	
	    } 

	    // Encoders are opened in this order, and the first failure returns its code immediately,
	    // after stopFailedStart has stopped the recorder and closed the encoders already opened.
	    int nRet = 0;
	    // The numbers passed here match setAudioPlayParam's switch and the first argument of each
	    // record callback; MP3 (11) is opened after G722basic (12).
	    if (mbPCM)
	    {
	    	//打开PCM编码器
    	    nRet = mAudioCodec.openAudioEncoder(0);
    	    if (0 != nRet)
    	    {	
     	        Log.e(TAG, "pcm openAudioEncoder ERR:"+nRet);
     	        return stopFailedStart(nRet);
    	    }  	    	
	    }    	
	    
	    if (mbG711A)
	    {
	    	//打开G711A编码器
    	    nRet = mAudioCodec.openAudioEncoder(1);
    	    if (0 != nRet)
    	    {	
    	        Log.e(TAG, "G711A openAudioEncoder ERR:"+nRet);
    	        return stopFailedStart(nRet);
    	    } 
	    }
	    
	    if (mbG711U)
	    {
	    	//打开G711U编码器
    	    nRet = mAudioCodec.openAudioEncoder(2);
    	    if (0 != nRet)
    	    {	
    	        Log.e(TAG, "G711U openAudioEncoder ERR:"+nRet);
    	        return stopFailedStart(nRet);
    	    } 	
	    }
	    
	    if (mbG722)
	    {
	    	//打开G722编码器
    	    nRet = mAudioCodec.openAudioEncoder(3);
    	    if (0 != nRet)
    	    {	
    	        Log.e(TAG, "G722 openAudioEncoder ERR:"+nRet);
    	        return stopFailedStart(nRet);
    	    } 
	    }
	    
	    if (mbG726)
	    {
	    	//打开G726编码器
    	    nRet = mAudioCodec.openAudioEncoder(4);
    	    if (0 != nRet)
    	    {	
    	        Log.e(TAG, "G726 openAudioEncoder ERR:"+nRet);
    	        return stopFailedStart(nRet);
    	    } 
	    }
	    
	    if (mbMPEG2)
	    {
	    	//打开MPEG2编码器
    	    nRet = mAudioCodec.openAudioEncoder(5);
    	    if (0 != nRet)
    	    {	
    	        Log.e(TAG, "MPEG2 openAudioEncoder ERR:"+nRet);
    	        return stopFailedStart(nRet);
    	    } 
	    }
	    
	    if (mbAAC)
	    {
	    	//打开AAC编码器
    	    nRet = mAudioCodec.openAudioEncoder(6);
    	    if (0 != nRet)
    	    {	
    	        Log.e(TAG, "AAC openAudioEncoder ERR:"+nRet);
    	        return stopFailedStart(nRet);
    	    } 
	    }
	    
	    if (mbOPUS)
	    {
	    	//打开OPUS编码器
    	    nRet = mAudioCodec.openAudioEncoder(9);
    	    if (0 != nRet)
    	    {	
    	        Log.e(TAG, "OPUS openAudioEncoder ERR:"+nRet);
    	        return stopFailedStart(nRet);
    	    } 
	    }
	    
	    if (mbAACLD)
	    {
	    	//打开AACLD编码器
    	    nRet = mAudioCodec.openAudioEncoder(10);
    	    if (0 != nRet)
    	    {	
    	        Log.e(TAG, "AACLD openAudioEncoder ERR:"+nRet);
    	        return stopFailedStart(nRet);
    	    } 
	    }
	    
	    if (mbG722basic)
	    {
	    	//打开G722BASIC编码器
    	    nRet = mAudioCodec.openAudioEncoder(12);
    	    if (0 != nRet)
    	    {	
    	        Log.e(TAG, "G722basic openAudioEncoder ERR:"+nRet);
    	        return stopFailedStart(nRet);
    	    } 
	    }
	    
	    if (mbMP3)
	    {
	    	//打开MP3编码器
    	    nRet = mAudioCodec.openAudioEncoder(11);
    	    if (0 != nRet)
    	    {	
    	        Log.e(TAG, "MPR openAudioEncoder ERR:"+nRet);
    	        return stopFailedStart(nRet);
    	    } 
	    }
	    
	    //避免出现读取异常
    	if (mAudioRecorder.read(mAudioBuffer,0,mAudioBuffer.length) < 0)
    	{
    		// Reached when the blocking read above returned a negative AudioRecord error code;
    		// that read fills mAudioBuffer once before any notification is handled.
    		return ErrorCode.AUDIOCOM_E_CAPTURE;
    	}	
        
        // The state is set before the recording-state check, so that stopRecord below closes the
        // encoders and clears the codec flags, and closeRecord runs its full release path.
        mRecordState = RECORD_STATUS_START;
        
        if (AudioRecord.RECORDSTATE_RECORDING != mAudioRecorder.getRecordingState())
	    {
	    	stopRecord();
	    	closeRecord();
            Log.e(TAG, "AudioRecord RECORDSTATE_STOPPED");
            return ErrorCode.AUDIOCOM_E_CAPTURE;
	    }
        
        // 0 means the recorder is running, the listener is set and every selected encoder is open.
        return 0;
    }
    
    /**
     * Ends a start whose encoder failed to open while the recorder was recording: as stopRecord
     * does, it stops the recorder, closes the encoders and clears the codec flags, leaving the
     * state STOP, from which closeRecord releases the recorder.
     */
    private synchronized int stopFailedStart(int nRet)
    {
        // startRecord sets START only after its encoders are open, so the state is forced here to
        // pass stopRecord's state check.
        mRecordState = RECORD_STATUS_START;
        stopRecord();
        return nRet;
    }
    
    /**
     * 停止录制音频
     *
     * @return int 返回值为0代表停止录制成功
     */
    public synchronized int stopRecord()
    {
        // 判断当前录制状态
        if (RECORD_STATUS_START != mRecordState)
        {
            // Valid only from START; STOP and RELEASE both return CALLORDER, so a stop cannot be
            // repeated.
            return ErrorCode.AUDIOCOM_E_CALLORDER;
        }
                        
        if( null != mAudioRecorder)
        {
        	// The recorder is stopped but kept, so a following startRecord with unchanged rate and
        	// channels restarts it without a rebuild.
        	mAudioRecorder.stop();
        }
       
        if (null != mAudioCodec)
        {
        	// A single call closes whichever encoders startRecord opened.
        	mAudioCodec.closeAudioEncoder();
        }
        
        mRecordState = RECORD_STATUS_STOP;
        // Because mbRecordParam and every codec flag are cleared, the caller must call
        // setAudioPlayParam again before the next start to pick codecs; the format chosen then may
        // differ, which startRecord detects.
        mbRecordParam = false;
    	mbPCM = false;
        mbG711A = false;
        mbG711U = false;
        mbG722 = false;
        mbG726 = false;
        mbMPEG2 = false;
        mbAAC = false;
        mbOPUS = false;
        mbAACLD = false;
        mbG722basic = false;
        mbMP3 = false;
        
        Log.i(TAG, "stop record");
        
        return 0;
    }
    
    /**
     * 关闭音频录制
     *
     * @return int 返回值为0代表关闭录制成功
     */
    public synchronized int closeRecord()
    {
        // 判断当前录制状态
        if (RECORD_STATUS_RELEASE == mRecordState)
        {
            // Closing twice returns 0: the second call finds RELEASE and does nothing.
            return 0;
        }
        
        if( null != mAudioRecorder)
        {
        	// The listener is detached before release, so later position events are not delivered
        	// to this object.
        	mAudioRecorder.stop();
        	mAudioRecorder.setRecordPositionUpdateListener(null);
            mAudioRecorder.release();
            mAudioRecorder = null;
        }
        
        if (null != mAec)
        {
            mAec.release();
            mAec = null;
        }
        
        if (null != mAgc)
        {
            mAgc.release();
            mAgc = null;
        }
        
        // The streams are closed in one try block, so an IOException on one close skips the closes
        // after it.
        if (mbDebug)
        {
        	try 
        	{
        		if( null != fos_Ori)
        		{
        			fos_Ori.close();
        			fos_Ori = null;
         	    }
        		
        		if( null != fos_L)
        		{
        			fos_L.close();
        			fos_L = null;
         	    }
        		
        		if( null != fos_R)
        		{
        			fos_R.close();
        			fos_R = null;
         	    }
        		
        		if( null != fos_pcm)
        		{
        			fos_pcm.close();
        			fos_pcm = null;
         	    }
            } 
            catch (IOException e) 
            {
         	    e.printStackTrace();
            }
        }
        
        // Only the record-data callback is dropped; the capture and merge callbacks stay
        // registered across sessions.
        mDataCallBack = null;
        mEncOutBuffer = null;
        mMuxOutBuffer = null;
        
        Log.i(TAG, "close record");
        
        // RELEASE makes the next startRecord build a new recorder and allows setMicroPhone again.
        mRecordState = RECORD_STATUS_RELEASE;

        return 0;
    }
    
	/**
	 * No marker position is set anywhere, so this is empty; it only satisfies the listener
	 * interface.
	 */
	@Override
	public void onMarkerReached(AudioRecord recorder) 
	{
	}

	/**
	 * Called once per notification period. It takes the same lock as stopRecord and closeRecord,
	 * so a teardown cannot interleave with an encode pass, and the START check drops notifications
	 * that arrive after a stop.
	 */
	@Override
	public synchronized void onPeriodicNotification(AudioRecord recorder) 
	{
		// 判断当前录制状态
        if (RECORD_STATUS_START != mRecordState)
        {
            return;
        }
        
        if (null == recorder)
        {
        	Log.i(TAG, "record obj is null");
        	return;
        }
        
        // Reads up to one full buffer, which may come back shorter than mBuffLen; zero or a
        // negative error code skips the whole period.
        int nReadSize = recorder.read(mAudioBuffer, 0, mAudioBuffer.length);
        if (nReadSize > 0)
        {
        	// 单声道处理
        	if (mChannelNum == 1)
        	{
        		// The capture callback receives the raw mono block before any encoding.
        		if (null != mCapDataCallBack)
        		{
        			mCapDataCallBack.onCaptureDataCallBack(mAudioBuffer, nReadSize);
        		}
        		
        		if (mbDebug)
            	{
            		try 
            		{
            			if( null == fos_pcm)
            			{
            				fos_pcm = new FileOutputStream("/sdcard/Pcm.pcm");
         	            }

            			if (fos_pcm != null) 
            			{
            				fos_pcm.write(mAudioBuffer,0,nReadSize);
            			}
         	        } 
         	        catch (IOException e) 
         	        {
         		        e.printStackTrace();
         	        }
            	}
           
        		// preAudioData takes the first mReadDataLen bytes; while it returns 0, each
        		// selected codec pulls one encoded frame with encodeAudioData. Example at 16 kHz
        		// mono: 512 bytes are read, mReadDataLen is 512, one round runs, then nReadSize
        		// reaches 0 and the method returns. A non-zero return ends the period without
        		// encoding.
        		while(0 == mAudioCodec.preAudioData(mAudioBuffer, mReadDataLen))
            	{
        			 if (mbPCM)
           		     {
           		        // Only the PCM branch grows the 4096-byte output buffer, to the read size
           		        // when that is larger; the other codecs reuse it as it is.
           		        if (mEncOutBuffer.length < nReadSize)	// 初始化音频数据编码器缓冲区
           			    {
           				    mEncOutBuffer = new byte[nReadSize];
           			    }

           		       	//PCM数据编码
           		        int nEncodeLen = 0;
           			    // Codec number 0 both selects the encoder and tags the callback; a length
           			    // of 0 or less delivers nothing.
           			    nEncodeLen = mAudioCodec.encodeAudioData(mEncOutBuffer, 0);       			    
            		    if (nEncodeLen > 0)
            	        {        
            	        	// muxAudioData's return value is used as the length of the muxed data
            	        	// passed to the callback.
            	        	if (mbRTPType)
            		        {
            		        	int nRRet = mAudioCodec.muxAudioData(mEncOutBuffer, nEncodeLen, mMuxOutBuffer);
            		        	if (null != mDataCallBack)
           		 	        {
           		        		mDataCallBack.onRecordDataCallBack(0, mMuxOutBuffer, nRRet);
           		 	        }	        		
            		        }
            		        else
            		        {
            		        	if (null != mDataCallBack)
            		        	{
            		        		mDataCallBack.onRecordDataCallBack(0, mEncOutBuffer, nEncodeLen);
            		        	}
            		        }
            	        }     			   
           		     }
            		
            		// Each following block repeats the PCM pattern with its own codec number, in
            		// the fixed order below. With several codecs, one block yields one callback
            		// per codec in this order, with AAC and MP3 coming last.
            		if (mbG711A)
          		    {
           		       	//G711A数据编码	
           		        int nEncodeLen = 0;
           			    nEncodeLen = mAudioCodec.encodeAudioData(mEncOutBuffer, 1);
           			   
           			    if (nEncodeLen > 0)
           			    {
           				    if (mbRTPType)
           				    {
           				    	int nRRet = mAudioCodec.muxAudioData(mEncOutBuffer, nEncodeLen, mMuxOutBuffer);
          		        	    if (null != mDataCallBack)
          		        	    {
          		        		    mDataCallBack.onRecordDataCallBack(1, mMuxOutBuffer, nRRet);
          		        	    }
           				    }
           				    else
           				    {
           					    if (null != mDataCallBack)
           					    {
           					    	mDataCallBack.onRecordDataCallBack(1, mEncOutBuffer, nEncodeLen);
           					    }
           				    }        			   
           			    }		        		
          		    }
            		
            		if (mbG711U)
           		    {
           		       	//G711U数据编码	        		
           		        int nEncodeLen = 0;
           		        nEncodeLen = mAudioCodec.encodeAudioData(mEncOutBuffer, 2);
           		       
           		        if (nEncodeLen > 0)
           		        {
           		        	if (mbRTPType)
           		        	{
           		        		int nRRet = mAudioCodec.muxAudioData(mEncOutBuffer, nEncodeLen, mMuxOutBuffer);
           		        	    if (null != mDataCallBack)
           		        	    {
           	        		        mDataCallBack.onRecordDataCallBack(2, mMuxOutBuffer, nRRet);
           	        	        }
           		        	}
           		    	    else
           		    	    {
           		    		    if (null != mDataCallBack)
           		    		    {
           		    		    	mDataCallBack.onRecordDataCallBack(2, mEncOutBuffer, nEncodeLen);
           		    		    }
           		    	    }         		       	
           		        }		        		
           		    }
            		
            		if (mbG722)
            		{
            			//G722数据编码
            			int nEncodeLen = 0;
            			nEncodeLen = mAudioCodec.encodeAudioData(mEncOutBuffer, 3);
            			
            			if (nEncodeLen > 0)
            			{
            				if (mbRTPType)
            				{
            					int nRRet = mAudioCodec.muxAudioData(mEncOutBuffer, nEncodeLen, mMuxOutBuffer);
            	        		if (null != mDataCallBack)
            		        	{
            	        			mDataCallBack.onRecordDataCallBack(3, mMuxOutBuffer, nRRet);
            	        		}
            				}
            			    else
            			    {
            				    if (null != mDataCallBack)
            				    {
            					    mDataCallBack.onRecordDataCallBack(3, mEncOutBuffer, nEncodeLen);
            				    }
            			    }          			
            			}
            		}
            		
            		if (mbG726)
            		{
            			//G726数据编码
            			int nEncodeLen = 0;
            			nEncodeLen = mAudioCodec.encodeAudioData(mEncOutBuffer, 4);
            			
            			if (nEncodeLen > 0)
            			{
            				if (mbRTPType)
            				{
            					int nRRet = mAudioCodec.muxAudioData(mEncOutBuffer, nEncodeLen, mMuxOutBuffer);
            	        		if (null != mDataCallBack)
            		        	{
            	        			mDataCallBack.onRecordDataCallBack(4, mMuxOutBuffer, nRRet);
            	        		}
            				}
            			    else
            			    {
            				    if (null != mDataCallBack)
            				    {
            					    mDataCallBack.onRecordDataCallBack(4, mEncOutBuffer, nEncodeLen);
            				    }
            			    }          			
            			}	
            		}
            		
            		if (mbMPEG2)
            		{
            			//MPEG2数据编码
            			int nEncodeLen = 0;
            			nEncodeLen = mAudioCodec.encodeAudioData(mEncOutBuffer, 5);
            			
            			if (nEncodeLen > 0)
            			{
            				if (mbRTPType)
            				{
            					int nRRet = mAudioCodec.muxAudioData(mEncOutBuffer, nEncodeLen, mMuxOutBuffer);
            	        		if (null != mDataCallBack)
            		        	{
            	        			mDataCallBack.onRecordDataCallBack(5, mMuxOutBuffer, nRRet);
            	        		}
            				}
            			    else
            			    {
            				    if (null != mDataCallBack)
            				    {
            					    mDataCallBack.onRecordDataCallBack(5, mEncOutBuffer, nEncodeLen);
            				    }
            			    }          			
            			}	
            		}
            		
            		if (mbOPUS)
            		{
            			//OPUS数据编码
            			int nEncodeLen = 0;
            			nEncodeLen = mAudioCodec.encodeAudioData(mEncOutBuffer, 9);
            			
            			if (nEncodeLen > 0)
            			{
            				if (mbRTPType)
            				{
            					int nRRet = mAudioCodec.muxAudioData(mEncOutBuffer, nEncodeLen, mMuxOutBuffer);
            	        		if (null != mDataCallBack)
            		        	{
            	        			mDataCallBack.onRecordDataCallBack(9, mMuxOutBuffer, nRRet);
            	        		}
            				}
            			    else
            			    {
            				    if (null != mDataCallBack)
            				    {
            					    mDataCallBack.onRecordDataCallBack(9, mEncOutBuffer, nEncodeLen);
            				    }
            			    }          			
            			}	
            		}
            		
            		if (mbAACLD)
            		{
            			//AACLD数据编码
            			int nEncodeLen = 0;
            			nEncodeLen = mAudioCodec.encodeAudioData(mEncOutBuffer, 10);
            			
            			if (nEncodeLen > 0)
            			{
            				if (mbRTPType)
            				{
            					int nRRet = mAudioCodec.muxAudioData(mEncOutBuffer, nEncodeLen, mMuxOutBuffer);
            	        		if (null != mDataCallBack)
            		        	{
            	        			mDataCallBack.onRecordDataCallBack(10, mMuxOutBuffer, nRRet);
            	        		}
            				}
            			    else
            			    {
            				    if (null != mDataCallBack)
            				    {
            					    mDataCallBack.onRecordDataCallBack(10, mEncOutBuffer, nEncodeLen);
            				    }
            			    }          			
            			}	
            		}
            		
            		if (mbG722basic)
            		{
            			//G722BASIC数据编码
            			int nEncodeLen = 0;
            			nEncodeLen = mAudioCodec.encodeAudioData(mEncOutBuffer, 12);
            			
            			if (nEncodeLen > 0)
            			{
            				if (mbRTPType)
            				{
            					int nRRet = mAudioCodec.muxAudioData(mEncOutBuffer, nEncodeLen, mMuxOutBuffer);
            	        		if (null != mDataCallBack)
            		        	{
            	        			mDataCallBack.onRecordDataCallBack(12, mMuxOutBuffer, nRRet);
            	        		}
            				}
            			    else
            			    {
            				    if (null != mDataCallBack)
            				    {
            					    mDataCallBack.onRecordDataCallBack(12, mEncOutBuffer, nEncodeLen);
            				    }
            			    }          			
            			}	
            		}
            		
            		if (mbAAC)
            		{
            			//AAC数据编码
            			int nEncodeLen = 0;
            			nEncodeLen = mAudioCodec.encodeAudioData(mEncOutBuffer, 6);
            			
            			if (nEncodeLen > 0)
            			{
            				if (mbRTPType)
            				{
            					int nRRet = mAudioCodec.muxAudioData(mEncOutBuffer, nEncodeLen, mMuxOutBuffer);
            	        		if (null != mDataCallBack)
            		        	{
            	        			mDataCallBack.onRecordDataCallBack(6, mMuxOutBuffer, nRRet);
            	        		}
            				}
            			    else
            			    {
            				    if (null != mDataCallBack)
            				    {
            					    mDataCallBack.onRecordDataCallBack(6, mEncOutBuffer, nEncodeLen);
            				    }
            			    }         			
            			}	
            		}
            		
            		if (mbMP3)
            		{
            			//MP3数据编码
            			int nEncodeLen = 0;
            			nEncodeLen = mAudioCodec.encodeAudioData(mEncOutBuffer, 11);
            			
            			if (nEncodeLen > 0)
            			{
            				if (mbRTPType)
            				{
            					int nRRet = mAudioCodec.muxAudioData(mEncOutBuffer, nEncodeLen, mMuxOutBuffer);
            	        		if (null != mDataCallBack)
            		        	{
            	        			mDataCallBack.onRecordDataCallBack(11, mMuxOutBuffer, nRRet);
            	        		}
            				}
            			    else
            			    {
            				    if (null != mDataCallBack)
            				    {
            					    mDataCallBack.onRecordDataCallBack(11, mEncOutBuffer, nEncodeLen);
            				    }
            			    }          			
            			}	
            		}
            		
            		// initAudioFormat makes mReadDataLen equal to mBuffLen for mono, so a full
            		// read is used up in one round and the method returns here; the copy below
            		// matters only when data beyond one block is left.
            		nReadSize -= mReadDataLen;
            		if (nReadSize <= 0)
            		{
            			return;
            		}
            		
            		System.arraycopy(mAudioBuffer, mReadDataLen, mAudioBuffer, 0, nReadSize);
            	}
        	}
        	// 双声道处理
        	else
        	{
        		// Byte count per channel; it stays 0 if stereo2mono rejects the input, and the
        		// period is then dropped.
        		int nSplitLen = 0;
        		// 左右声道分离处理
        		if (mChannelNum == 2)
        		{
        			// Example at 8 kHz: a 640-byte read splits into 320 bytes of left samples and
        			// 320 bytes of right samples.
        			nSplitLen = stereo2mono(mAudioBuffer, nReadSize, mLeftAudioBuffer, mRightAudioBuffer, 16);
        		}
        		
        		if (nSplitLen > 0)
        		{
        			if (null != mCapDataCallBack)
    	        	{
    	        		// The left half goes to the plain capture callback, and the right half to
    	        		// the Ex callback below.
    	        		mCapDataCallBack.onCaptureDataCallBack(mLeftAudioBuffer, nSplitLen);
    	        	}
        			
        			if (null != mCapDataCallBackEx)
    	        	{
    	        		mCapDataCallBackEx.onCaptureDataCallBackEx(mRightAudioBuffer, nSplitLen);
    	        	}
        			
        			if (mbDebug)
        			{
                    	try 
                    	{
                    		if( null == fos_Ori)
                    		{
                    			fos_Ori = new FileOutputStream("/sdcard/original.pcm");
                 	        }

                    		if (fos_Ori != null) 
                    		{
                    			fos_Ori.write(mAudioBuffer,0,nReadSize);
                 	        }
                    		
                    		if( null == fos_L)
                    		{
                    			fos_L = new FileOutputStream("/sdcard/mono_left.pcm");
                 	        }

                    		if (fos_L != null) 
                    		{
                    			fos_L.write(mLeftAudioBuffer,0,nSplitLen);
                 	        }
                    		
                    		if( null == fos_R)
                    		{
                    			fos_R = new FileOutputStream("/sdcard/mono_right.pcm");
                 	        }

                    		if (fos_R != null) 
                    		{
                    			fos_R.write(mRightAudioBuffer,0,nSplitLen);
                 	        }
                        } 
                        catch (IOException e) 
                        {
                 		    e.printStackTrace();
                        }
                    }
        		}
        		else
        		{
        			return;
        		}
        		
        		// Only G711A, G711U, PCM, OPUS, AACLD and G722basic are checked in this stereo
        		// loop; the other flags are not consulted. Each pass hands both halves,
        		// mPeriodInFrames bytes each, to encodeAudioDataWithRef.
        		while(true)
        		{
        			if (mbG711A)
        			{
        				//G711A数据编码 
            			// 左右声道共用处理
        				int nEncodeLen = 0;
           		    	// The call carries no codec number, so every flagged branch passes the
           		    	// same inputs; the number appears only as the callback tag.
           		    	nEncodeLen = mAudioCodec.encodeAudioDataWithRef(mLeftAudioBuffer, mPeriodInFrames, mRightAudioBuffer, mPeriodInFrames, mEncOutBuffer);
           			   
           		    	if (nEncodeLen > 0)
           		    	{
           		    		if (mbRTPType)
           		    		{
           		    			int nRRet = mAudioCodec.muxAudioData(mEncOutBuffer, nEncodeLen, mMuxOutBuffer);
           		    			if (null != mDataCallBack)
           		    			{
           		    				mDataCallBack.onRecordDataCallBack(1, mMuxOutBuffer, nRRet);
           		    			}
           		    		}
           		    		else
           		    		{
           		    			if (null != mDataCallBack)
           		    			{
           		    				mDataCallBack.onRecordDataCallBack(1, mEncOutBuffer, nEncodeLen);
           		    			}
           		    		}        			
           		    	}
        			}
        			
        			if (mbG711U)
          		    {
        				int nEncodeLen = 0;
           		       	//G711U数据编码	        		
           		    	nEncodeLen = mAudioCodec.encodeAudioDataWithRef(mLeftAudioBuffer, mPeriodInFrames, mRightAudioBuffer, mPeriodInFrames, mEncOutBuffer);
           		       
           		        if (nEncodeLen > 0)
           		        {
           		        	if (mbRTPType)
           		        	{
           		        		int nRRet = mAudioCodec.muxAudioData(mEncOutBuffer, nEncodeLen, mMuxOutBuffer);
           		        	    if (null != mDataCallBack)
           		        	    {
           	        		        mDataCallBack.onRecordDataCallBack(2, mMuxOutBuffer, nRRet);
           	        	        }
           		        	}
           		    	    else
           		    	    {
           		    		    if (null != mDataCallBack)
           		    		    {
           		    		    	mDataCallBack.onRecordDataCallBack(2, mEncOutBuffer, nEncodeLen);
           		    		    }
           		    	    }         		       	
           		        }		        		
           		    }
        			
        			if (mbPCM)
          		    {	        			
        				int nEncodeLen = 0;
           		       	//PCM数据编码	
           		    	nEncodeLen = mAudioCodec.encodeAudioDataWithRef(mLeftAudioBuffer, mPeriodInFrames, mRightAudioBuffer, mPeriodInFrames, mEncOutBuffer);
           			   
           		    	if (nEncodeLen > 0)
           		    	{
           			        if (mbRTPType)
           			        {
           			        	int nRRet = mAudioCodec.muxAudioData(mEncOutBuffer, nEncodeLen, mMuxOutBuffer);
           			        	if (null != mDataCallBack)
          		 	        	{
          		        		    mDataCallBack.onRecordDataCallBack(0, mMuxOutBuffer, nRRet);
          		 	        	}	        		
           			        }
           			        else
           			        {
           			        	if (null != mDataCallBack)
           			        	{
           			        		mDataCallBack.onRecordDataCallBack(0, mEncOutBuffer, nEncodeLen);
           			        	}
           			        }
           		        }
          		    }
        			
        			if (mbOPUS)
            		{
        				int nEncodeLen = 0;
            			//OPUS数据编码
            			nEncodeLen = mAudioCodec.encodeAudioDataWithRef(mLeftAudioBuffer, mPeriodInFrames, mRightAudioBuffer, mPeriodInFrames, mEncOutBuffer);
            			
            			if (nEncodeLen > 0)
            			{
            				if (mbRTPType)
            				{
            					int nRRet = mAudioCodec.muxAudioData(mEncOutBuffer, nEncodeLen, mMuxOutBuffer);
            	        		if (null != mDataCallBack)
            		        	{
            	        			mDataCallBack.onRecordDataCallBack(9, mMuxOutBuffer, nRRet);
            	        		}
            				}
            			    else
            			    {
            				    if (null != mDataCallBack)
            				    {
            					    mDataCallBack.onRecordDataCallBack(9, mEncOutBuffer, nEncodeLen);
            				    }
            			    }          			
            			}	
            		}
        			
        			if (mbAACLD)
            		{
        				int nEncodeLen = 0;
            			//AACLD数据编码
            			nEncodeLen = mAudioCodec.encodeAudioDataWithRef(mLeftAudioBuffer, mPeriodInFrames, mRightAudioBuffer, mPeriodInFrames, mEncOutBuffer);
            			
            			if (nEncodeLen > 0)
            			{
            				if (mbRTPType)
            				{
            					int nRRet = mAudioCodec.muxAudioData(mEncOutBuffer, nEncodeLen, mMuxOutBuffer);
            	        		if (null != mDataCallBack)
            		        	{
            	        			mDataCallBack.onRecordDataCallBack(10, mMuxOutBuffer, nRRet);
            	        		}
            				}
            			    else
            			    {
            				    if (null != mDataCallBack)
            				    {
            					    mDataCallBack.onRecordDataCallBack(10, mEncOutBuffer, nEncodeLen);
            				    }
            			    }          			
            			}	
            		}
        			
        			if (mbG722basic)
            		{
        				int nEncodeLen = 0;
            			//G722BASIC数据编码
            			nEncodeLen = mAudioCodec.encodeAudioDataWithRef(mLeftAudioBuffer, mPeriodInFrames, mRightAudioBuffer, mPeriodInFrames, mEncOutBuffer);
            			
            			if (nEncodeLen > 0)
            			{
            				if (mbRTPType)
            				{
            					int nRRet = mAudioCodec.muxAudioData(mEncOutBuffer, nEncodeLen, mMuxOutBuffer);
            	        		if (null != mDataCallBack)
            		        	{
            	        			mDataCallBack.onRecordDataCallBack(12, mMuxOutBuffer, nRRet);
            	        		}
            				}
            			    else
            			    {
            				    if (null != mDataCallBack)
            				    {
            					    mDataCallBack.onRecordDataCallBack(12, mEncOutBuffer, nEncodeLen);
            				    }
            			    }          			
            			}	
            		}
        			
        			// Consumes one per-channel block: with 320 bytes split and mPeriodInFrames at
        			// 320, the loop ends after one pass. A larger remainder is shifted to the
        			// front of both halves for another pass.
        			nSplitLen -= mPeriodInFrames;
                	if (nSplitLen <= 0)
                	{
                		break;
                	}
                	
                	System.arraycopy(mLeftAudioBuffer, mPeriodInFrames, mLeftAudioBuffer, 0, nSplitLen);
                	System.arraycopy(mRightAudioBuffer, mPeriodInFrames, mRightAudioBuffer, 0, nSplitLen);
        		}
        	}
        }
        else
        {
        	// Zero and negative error codes from read are both logged here, and nothing is
        	// delivered.
        	Log.i(TAG, "read bytes is 0");
        }
	}
	
	/**
	 * Splits interleaved 16-bit stereo: from each 4-byte frame, the first two bytes go to out1 and
	 * the next two to out2, and it returns the bytes written to each output, length/2. The loop
	 * copies four bytes per step, so length must be a multiple of 4, and each output must hold at
	 * least length/2 bytes.
	 */
	public int stereo2mono(byte[] src, int length, byte[] out1, byte[] out2, int bits) 
	{
		int nLen = 0;
		int nOut1 = 0;
		int nOut2 = 0;
		if ((src == null) || (length <= 0) || (out1 == null) || (out2 == null)) 
		{
			return 0;
		}
		// Only two-byte samples are handled: 16 passes, while 8 or 32 return 0, which makes the
		// caller drop the period.
		int nbytes = bits >> 3;
        if (nbytes != 2)
		{
			Log.e(TAG, "stereo2mono: unsupport bits per sample:" + bits);
			return 0;
		}
		while (nLen < length)
		{
			out1[nOut1++] = src[nLen++];
			out1[nOut1++] = src[nLen++];
			out2[nOut2++] = src[nLen++];
			out2[nOut2++] = src[nLen++];
		}
		if (nOut1 == (length / 2)) 
		{
			return nOut1;
		} 
		else 
		{
			return nOut1;
		}
	}
    
    /**
     * The four overloads are chosen by callback type and take the object lock, so a swap never
     * lands in the middle of an encode pass.
     */
    public synchronized void setAudioDataCallBack(AudioEngineCallBack.RecordDataCallBack dataCallBack)
	{
    	mDataCallBack = dataCallBack;
	}
    
    public synchronized void setAudioDataCallBack(AudioEngineCallBack.CaptureDataCallBack dataCallBack)
	{
    	mCapDataCallBack = dataCallBack;
	}
    
    public synchronized void setAudioDataCallBack(AudioEngineCallBack.CaptureDataCallBackEx dataCallBack)
	{
    	mCapDataCallBackEx = dataCallBack;
	}
    
    /**
     * Assigns a static field, so this replaces the merge callback for every instance.
     */
    public synchronized void setAudioDataCallBack(AudioEngineCallBack.AMerDataCallBack AMerCallBack)
    {
    	mAMerDataCallBack = AMerCallBack;
    }
    
    /**
     * Derives the read block from the rate as 16 ms of 16-bit mono, rate/1000*32 bytes: 8000 gives
     * 256 bytes (128 frames) and 48000 gives 1536. Stereo at 8 kHz and any unlisted rate use 320
     * bytes instead.
     */
    protected boolean initAudioFormat() 
	{
		// 仅支持16位采样精度，8/16/32/48 kHz采样率，其他采样率按320字节缓存处理
		if ((mChannelNum == 2) && (mSampleRateInHz == 8000))
		{
			// Stereo 8 kHz takes 320 here, which startRecord doubles to 640 bytes, 160 frames or
			// 20 ms.
			mBuffLen = 320;
			mPeriodInFrames = mBuffLen / 2;
			mReadDataLen = 320;
			return true;
		}
		
		if ((mSampleRateInHz == 8000) || (mSampleRateInHz == 16000)
				|| (mSampleRateInHz == 32000) || (mSampleRateInHz == 48000)) 
		{
			// Example: 32000/1000*2*16 = 1024 bytes, which is 512 mono frames, the notification
			// period startRecord sets.
			mBuffLen = mSampleRateInHz/1000 * 2 *16;
			mPeriodInFrames = mBuffLen/2;	
			mReadDataLen = mBuffLen;
		}
		else
		{
			// Rates such as 44100 land here; 320 bytes is then 160 frames, a duration that varies
			// with the rate.
			mBuffLen = 320;
			mPeriodInFrames = mBuffLen / 2;
			mReadDataLen = 320;
		}
		
		return true;
	}
    
    public void setRTPType(boolean rtp)
    {
    	mbRTPType = rtp;
    }
    
    /**
     * Takes effect only at the next recorder build; a stopped recorder reused by startRecord keeps
     * its source and effect.
     */
    public void setAECType(int aec)
    {
    	mAECTYpe = aec;
    }
    
    /**
     * -1 while no recorder exists; otherwise 0 while mbSystemAEC is set, and 1 when it is not.
     */
    public int getAECType()
    {
    	if (RECORD_STATUS_RELEASE == mRecordState)
        {
            return -1;
        }
    	else
    	{
    		if (mbSystemAEC)
    		{
    			return 0;
    		}
    		else
        	{
        		return 1;
        	}
    	}    
    }
    
    /**
     * Read on every period, so enabling it mid-session starts the dumps at the next notification.
     */
    public void setWriteFile(boolean debug)
    {
    	mbDebug = debug;
    }
}
