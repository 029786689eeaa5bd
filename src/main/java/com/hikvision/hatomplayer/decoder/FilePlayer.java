/*
 * Plays a local recording file on a player port through the PlayM4 Player singleton. A caller sets
 * the config, status callback and one output surface. playVideo then registers the end-of-file
 * callback, opens the file, configures overlay rendering, hooks first-frame reporting and starts
 * rendering into the surface that was set. The end callback reports FINISH and tears the port down
 * through stopVideo, which stops playback, closes the file and frees the port. Seek and time
 * queries take the same port number and treat -1 as no port.
 */
package com.hikvision.hatomplayer.decoder;

import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;

import com.hikvision.hatomplayer.PlayCallback;
import com.hikvision.hatomplayer.PlayConfig;
import com.hikvision.hatomplayer.logging.PlayerLog;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.PlayerCallBack;

/**
 * Registered as the file-reference callback, but onFileRefDone has an empty body, so
 * reference-done events are ignored.
 */
class FilePlayer implements PlayerCallBack.PlayerFileRefCB {
    /**
     * Must be set before playVideo, which reads privateData and waterConfig from it without a null
     * check.
     */
    private PlayConfig config;
    private PlayCallback.PlayStatusCallback statusCallback;
    /**
     * At most one of the two surfaces is non-null, because each setter clears the other.
     */
    private SurfaceTexture surfaceTexture = null;
    private SurfaceHolder surfaceHolder = null;

    /**
     * The order matters: callbacks are registered, the file is opened, rendering is configured,
     * then playback starts. Failures before openFile only free the port, while failures after it
     * also close the file.
     */
    public int playVideo(final int port, String filePath) {
        // Each early failure frees the port here, so the port is no longer valid after a non-zero
        // return.
        if (!Player.getInstance().setFileRefCB(port, this)) {
            int ret = Player.getInstance().getLastError(port);
            PlayerLog.error("playVideo failed! Port=" + port + " ,setFileRefCB() ErrorCode is = " + ret);
            Player.getInstance().freePort(port);
            return ret;
        }

        if (!Player.getInstance().setFileEndCB(port, new PlayerCallBack.PlayerPlayEndCB() {
            @Override
            public void onPlayEnd(int endPort) {
                // The library passes a port with the event, and events for other ports are
                // ignored.
                if (port == endPort) {
                    if (statusCallback != null) {
                        statusCallback.onPlayerStatus(PlayCallback.Status.FINISH, "-1");
                    }

                    PlayerLog.info("PlayerPort=" + port + "的本地视频播放结束！");
                    // Playback end frees the port itself, so no separate stop is needed after
                    // FINISH.
                    stopVideo(endPort);
                }
            }
        })) {
            int ret = Player.getInstance().getLastError(port);
            PlayerLog.error("playVideo failed! Port=" + port + " ,setFileEndCB() ErrorCode is = " + ret);
            Player.getInstance().freePort(port);
            return ret;
        }

        if (!Player.getInstance().openFile(port, filePath)) {
            int ret = Player.getInstance().getLastError(port);
            PlayerLog.error("playVideo failed! Port=" + port + " ,openFile() ErrorCode is = " + ret);
            Player.getInstance().freePort(port);
            return ret;
        }

        // No private-data callback is passed, so IVS draw events are never forwarded during file
        // playback.
        PlayerHelper.configureRender(port, config.privateData, config.waterConfig != null, null);

        if (!PlayerHelper.setDisplayCallback(port, statusCallback)) {
            int ret = Player.getInstance().getLastError(port);
            PlayerLog.error("playVideo failed! Port=" + port + " ,setDisplayCB() ErrorCode is = " + ret);
            Player.getInstance().closeFile(port);
            Player.getInstance().freePort(port);
            return ret;
        }

        // startPlay returns false when neither surface was set, which turns into a failure
        // carrying the library's last error.
        if (!startPlay(port)) {
            int ret = Player.getInstance().getLastError(port);
            PlayerLog.error("playVideo failed! Port=" + port + " ,play() ErrorCode is = " + ret);
            Player.getInstance().closeFile(port);
            Player.getInstance().freePort(port);
            return ret;
        }

        PlayerLog.info("程序猿您好！接下来将由：" + "PlayerPort=" + port + "给您播放本地录像视频");
        // 0 means success here, whereas stopVideo returns 1.
        return 0;
    }

    /**
     * Each teardown step runs even if an earlier one failed, and failures are only logged; the
     * method returns 1 in every case, port -1 included.
     */
    public int stopVideo(int port) {
        int ret = 1;
        if (-1 == port) {
            PlayerLog.info("Current PlayerPort is -1, stopVideo invalid!");
            return ret;
        } else {
            if (!Player.getInstance().stop(port)) {
                ret = Player.getInstance().getLastError(port);
                PlayerLog.error("MediaPlayer stop() failed! 播放库端口号是" + port + ",mErrorCode is " + ret);
            }

            if (!Player.getInstance().closeFile(port)) {
                ret = Player.getInstance().getLastError(port);
                PlayerLog.error("MediaPlayer closeFile() failed! 播放库端口号是" + port + ",mErrorCode is " + ret);
            }

            if (!Player.getInstance().freePort(port)) {
                ret = Player.getInstance().getLastError(port);
                PlayerLog.error("MediaPlayer freePort() failed! 播放库端口号是" + port + ",mErrorCode is " + ret);
            }

            PlayerLog.info("播放库端口号：" + port + "，释放成功");
            return 1;
        }
    }

    private boolean startPlay(int port) {
        if (surfaceTexture != null) {
            return Player.getInstance().playEx(port, surfaceTexture);
        } else
            return surfaceHolder != null && Player.getInstance().play(port, surfaceHolder);
    }

    /**
     * playPosScale is the fraction of the file to seek to, applied to both the duration and the
     * total frame count. With a total time of 60000 and a scale of 0.5, playToTime is 30000 and a
     * 1500-frame file seeks to frame 750. A scale of 0, or a duration of -1 from getTotalTime,
     * gives playToTime <= 0 and returns 0 without seeking.
     */
    public int setPlayPosition(int port, double playPosScale) {
        if (-1 == port) {
            PlayerLog.info("Current PlayerPort is -1, setPlayTime invalid!");
            return 0;
        } else {
            long totalTime = getTotalTime(port);
            long playToTime = (long) (totalTime * playPosScale);
            if (playToTime <= 0L) {
                return 0;
            } else {
                // The cast truncates, so a scale of 0.999 on 1500 frames seeks to frame 1498.
                int frameNum = (int) (Player.getInstance().getFileTotalFrames(port) * playPosScale);
                if (!Player.getInstance().setCurrentFrameNum(port, frameNum)) {
                    int ret = Player.getInstance().getLastError(port);
                    PlayerLog.error("MediaPlayer setCurrentFrameNum fail! playerPort=" + port + "setCurrentFrameNum() ErrorCode=" + ret);
                    return ret;
                } else {
                    return 0;
                }
            }
        }
    }

    /**
     * -1 signals failure, both for port -1 and when getFileTime itself fails.
     */
    public long getTotalTime(int port) {
        if (-1 == port) {
            PlayerLog.info("Current PlayerPort is -1, getTotalTime invalid!");
            return -1L;
        } else {
            long totalTime = Player.getInstance().getFileTime(port);
            if (-1L == totalTime) {
                int ret = Player.getInstance().getLastError(port);
                PlayerLog.error("MediaPlayer getTotalTime fail! playerPort=" + port + "getFileTime() ErrorCode=" + ret);
            }

            return totalTime;
        }
    }

    /**
     * Returns -1 for port -1, and otherwise the library value unchanged.
     */
    public int getPlayedTime(int port) {
        if (-1 == port) {
            PlayerLog.info("Current PlayerPort is -1, getPlayedTime invalid!");
            return -1;
        } else {
            return Player.getInstance().getPlayedTime(port);
        }
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        surfaceHolder = null;
        this.surfaceTexture = surfaceTexture;
    }

    public void setSurfaceHolder(SurfaceHolder holder) {
        surfaceTexture = null;
        surfaceHolder = holder;
    }

    public void setConfig(PlayConfig config) {
        this.config = config;
    }

    public void setStatusCallback(PlayCallback.PlayStatusCallback statusCallback) {
        this.statusCallback = statusCallback;
    }

    @Override
    public void onFileRefDone(int port) {
    }
}
