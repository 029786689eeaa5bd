/*
 * Groups six callback interfaces, each extending AudioBaseCallBack. Each interface declares one
 * method that is handed audio bytes or error text. The split lets a caller implement only the
 * notifications it needs.
 */
package com.hikvision.audio;

public class AudioEngineCallBack {

    /**
     * 播放数据回调
     */
    public static interface PlayDataCallBack extends AudioBaseCallBack {
        void onPlayDataCallBack(byte[] pBuf, int nLen);
    }

    /**
     * 录音数据回调
     */
    public static interface RecordDataCallBack extends AudioBaseCallBack {
        /**
         * This is the only callback that also receives an int position, nCurPts, ahead of the
         * buffer.
         */
        void onRecordDataCallBack(int nCurPts, byte[] pBuf, int nLen);
    }


    /**
     * AEC处理后数据回调接口
     */
    public static interface CaptureDataCallBack extends AudioBaseCallBack {
        void onCaptureDataCallBack(byte[] pBuf, int nLen);
    }

    /**
     * AEC处理后数据回调接口
     */
    public static interface CaptureDataCallBackEx extends AudioBaseCallBack {
        /**
         * It has the same signature as onCaptureDataCallBack but a different method name, so one
         * class can implement both interfaces.
         */
        void onCaptureDataCallBackEx(byte[] pBuf, int nLen);
    }

    /**
     * 错误信息通知回调
     */
    public static interface ErrorInfoCallBack extends AudioBaseCallBack {
        /**
         * Both the error code and the message arrive as Strings, not as an int code.
         */
        void onErrorInfo(String nErrorCode, String pszErrorInfo);
    }

    /**
     * 混音数据回调接口
     */
    public static interface AMerDataCallBack extends AudioBaseCallBack {
        void onAMerDataCallBack(byte[] pBuf, int nLen);
    }
}
