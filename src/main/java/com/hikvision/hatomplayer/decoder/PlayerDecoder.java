/*
 * Drives a native Player decoder port for live streams and local files, and adds recording,
 * snapshots, digital zoom and fish-eye correction on top of it. Live playback starts when
 * inputHeader opens a port through handleHeaderData. inputStream then feeds data into that port,
 * and stop or a different header releases it. openFile instead takes a port and hands it to the
 * FilePlayer, and filePlaying routes stop, seek and time queries to that controller. Most
 * operations share the port field and treat -1 as no session. Rendering calls use whichever
 * SurfaceTexture or SurfaceHolder was set last, so a surface must be set before a live port is
 * started.
 */
package com.hikvision.hatomplayer.decoder;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hikvision.hatomplayer.PlayCallback;
import com.hikvision.hatomplayer.PlayConfig;
import com.hikvision.hatomplayer.core.CorrectType;
import com.hikvision.hatomplayer.core.JPEGData;
import com.hikvision.hatomplayer.core.StreamType;
import com.hikvision.hatomplayer.formatconvert.FormatConverter;
import com.hikvision.hatomplayer.formatconvert.HikFormatConverter;
import com.hikvision.hatomplayer.logging.PlayerLog;
import com.hikvision.hatomplayer.storage.PlayerFileUtils;
import com.hikvision.hatomplayer.storage.Preconditions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.PlayerCallBack;

public class PlayerDecoder extends BasePlayer {
    /**
     * Log tag for the single Log.d call in capture. All other messages go through PlayerLog.
     */
    private static final String TAG = "HikDecoderClient";

    /**
     * Sub-port returned by getPortFEC for the correction view, or -1 when none is open. It is
     * assigned only after setFishEyeMode has bound a window to it. It is reset when a new mode
     * replaces it or when disableFishEye succeeds.
     */
    private int fishEyePort = -1;

    /**
     * Header bytes of the live stream whose port is open. inputHeader compares each incoming
     * header with it to avoid reopening, startPreRecordWriter hands it to the converter, and stop
     * clears it.
     */
    private byte[] header = null;
    /**
     * Set once either recording path has fully started, and cleared by stopRecord. stop checks it
     * so that a recording ends before the port goes away.
     */
    private boolean recording = false;

    /**
     * At most one of the two surfaces is non-null, because each setter clears the other. The
     * private helpers call the Ex variant of a Player method for the texture and the plain variant
     * for the holder, and they return false when neither is set.
     */
    private SurfaceTexture surfaceTexture = null;
    private SurfaceHolder surfaceHolder = null;

    /**
     * Output of a raw recording. writeRecordData opens it on the first pre-record chunk, and
     * closeRecordFile closes it and clears mediaFile together with it.
     */
    private FileOutputStream outputStream = null;
    private File mediaFile = null;

    /**
     * Only inputStream adds to it. stop and new headers leave it untouched, so getTotalTraffic
     * counts bytes across sessions.
     */
    private long inputBytes = 0;

    /**
     * Kept between getOSDTime calls so that each query reuses one calendar and one time struct
     * instead of allocating new ones.
     */
    private Calendar calendar = null;
    private Player.MPSystemTime systemTime = null;

    /**
     * True once enableFEC has succeeded on the current port. setFishEyeMode refuses to run without
     * it, and releasePort turns correction off when it is set.
     */
    private boolean fishEyeEnabled;
    /**
     * View size passed to setOriginalFECParam. handleFishEyeCorrect divides touch positions and
     * moves by it.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;
    /**
     * Correction mode of the last successful setFishEyeMode. Both gesture methods switch on it.
     */
    @CorrectType
    private int correctType;

    /**
     * Output pair filled by setPTZ2Window. The values are then sent as the PTZ position through
     * setFishEyeParam.
     */
    private Player.MPFloat ptzFloatX;
    private Player.MPFloat ptzFloatY;
    /**
     * Parameters read back from the sub-port by setOriginalFECParam. Its wideScanOffset is the
     * base angle for the 180 and 360 pans, and its ptzParam is the centre given to setPTZ2Window.
     */
    private Player.FISHEYE_PARAM fishEyeParam;
    /**
     * ptzParam holds the gesture start point and ptzParamOut holds the current touch point.
     * setOriginalFECParam creates both lazily, and disableFishEye drops them.
     */
    private Player.PTZ_PARAM ptzParam = null;
    private Player.PTZ_PARAM ptzParamOut = null;

    /**
     * True from openFile until stop. While it is set, port belongs to playbackController.
     */
    private boolean filePlaying = false;
    /**
     * Receives the same config, status callback and surfaces as this decoder through the
     * overridden setters, so file playback matches live settings.
     */
    private FilePlayer playbackController = new FilePlayer();
    /**
     * Converter used by startRecordAndConvert. stopRecord stops and destroys it whichever
     * recording path was used.
     */
    private FormatConverter recorder = new HikFormatConverter();

    @Override
    public void setConfig(PlayConfig config) {
        super.setConfig(config);
        playbackController.setConfig(config);
    }

    @Override
    public void setStatusCallback(PlayCallback.PlayStatusCallback callback) {
        super.setStatusCallback(callback);
        playbackController.setStatusCallback(callback);
    }

    /**
     * An identical header keeps the current port and returns 0. Any other header, including the
     * first, goes to handleHeaderData, which replaces the port. Arrays.equals treats two null
     * arrays as equal, so a null header while none is cached also returns 0.
     */
    @Override
    public int inputHeader(byte[] data, int size, StreamType streamType) {
        if (Arrays.equals(header, data)) {
            return 0;
        }
        return handleHeaderData(data, size, streamType);
    }

    @Override
    public int inputStream(byte[] data, int size, StreamType streamType) {
        // The sizes are added up so getTotalTraffic can report the total bytes fed in. Input
        // failures are only logged and still return 0.
        inputBytes += size;
        // The raw code from getLastError is logged here without ErrorCodeMapper, unlike most calls
        // in this class.
        if (!Player.getInstance().inputData(port, data, size)) {
            int errorCode = Player.getInstance().getLastError(port);
            PlayerLog.error("An exception occurs with Player inputData(), "
                    + "PlayerPort=" + port + ",ErrorCode is = " + errorCode);
        }
        return 0;
    }

    @Override
    public int pause() {
        if (-1 == port) {
            PlayerLog.info("Current PlayerPort is -1, pause invalid!");
            return -1;
        }
        // Player.pause with flag 1 pauses and with 0 resumes, as resume shows. Both return -1
        // without a port, or the mapped error code.
        if (!Player.getInstance().pause(port, 1)) {
            int errorCode = ErrorCodeMapper.mapErrorCode(Player.getInstance().getLastError(port));
            PlayerLog.error("pause fail! playerPort=" + port + "pause() ErrorCode=" + errorCode);
            return errorCode;
        }
        PlayerLog.info("Player pausing play! playerPort=" + port);
        return 0;
    }

    @Override
    public int resume() {
        if (-1 == port) {
            PlayerLog.info("Current  PlayerPort is -1, resume invalid!");
            return -1;
        }
        if (!Player.getInstance().pause(port, 0)) {
            int errorCode = ErrorCodeMapper.mapErrorCode(Player.getInstance().getLastError(port));
            PlayerLog.error("Player resume fail! playerPort=" + port + "resume() ErrorCode=" + errorCode);
            return errorCode;
        }
        PlayerLog.info("Player resume play! playerPort=" + port);
        return 0;
    }

    /**
     * Tears down the current session. Any recording is stopped first. File playback only drops the
     * port, while live playback releases it and clears the cached header so the next header
     * reopens a port. A failed release returns its error; the next header retries it.
     */
    @Override
    public int stop() {
        if (recording) {
            PlayerLog.info("Current This player stopping record........................");
            stopRecord();
        }
        if (filePlaying) {
            // stopVideo gets the port before the field is reset. Its return value is not used and
            // this branch always returns 0.
            playbackController.stopVideo(port);
            port = -1;
            filePlaying = false;
            return 0;
        }
        // header is cleared even when releasePort fails, so the next inputHeader never takes the
        // early return.
        int ret = releasePort();
        header = null;
        return ret;
    }

    /**
     * Turning sound on names this port, while stopSound takes no port. The error code is still
     * read from this port in both cases.
     */
    @Override
    public int setSoundEnabled(boolean enabled) {
        if (-1 == port) {
            PlayerLog.error("Current PlayerPort is -1, openAudio invalid!");
            return -1;
        }
        if (enabled) {
            if (!Player.getInstance().playSound(port)) {
                int errorCode = ErrorCodeMapper.mapErrorCode(Player.getInstance().getLastError(port));
                PlayerLog.error("playSound failed! Port=" + port + "，ErrorCode = " + errorCode);
                return errorCode;
            }
        } else {
            if (!Player.getInstance().stopSound()) {
                int errorCode = ErrorCodeMapper.mapErrorCode(Player.getInstance().getLastError(port));
                PlayerLog.error("stopSound failed! Port=" + port + "，ErrorCode = " + errorCode);
                return errorCode;
            }
        }
        PlayerLog.info("声音操作 success! playerPort=" + port);
        return 0;
    }

    /**
     * Writes the pre-record stream unchanged to mediaFilePath. startRecordAndConvert differs only
     * in sending the stream through the FormatConverter.
     */
    @Override
    public int startRecord(String mediaFilePath) {
        if (-1 == port) {
            PlayerLog.info("Current PlayerPort is -1, startRecord invalid!");
            return -1;
        }
        if (TextUtils.isEmpty(mediaFilePath)) {
            PlayerLog.error("Player startRecord failed, mediaFilePath is empty!");
            return -1;
        }
        // 启动预录像，所有的实时流都保存到文件中
        int ret = startPreRecordFile(mediaFilePath, port);
        if (ret != 0) {
            return ret;
        }
        PlayerLog.info("Player start record! playerPort=" + port);
        return 0;
    }

    /**
     * Same checks as startRecord, but the converter is started with the cached header, which only
     * inputHeader sets.
     */
    @Override
    public int startRecordAndConvert(String mediaFilePath) {
        if (-1 == port) {
            PlayerLog.info("Current PlayerPort is -1, startRecord invalid!");
            return -1;
        }
        if (TextUtils.isEmpty(mediaFilePath)) {
            PlayerLog.error("Player startRecord failed, mediaFilePath is empty!");
            return -1;
        }
        // 启动预录像，所有的实时流都保存到文件中
        int ret = startPreRecordWriter(mediaFilePath, port);
        if (ret != 0) {
            return ret;
        }
        PlayerLog.info("Player start record! playerPort=" + port);
        return 0;
    }

    @Override
    public int stopRecord() {
        if (-1 == port) {
            PlayerLog.info("Current PlayerPort is -1, stopRecord invalid!");
            return -1;
        }
        // The callback is detached and the flag cleared before the converter and the file are
        // closed. The converter is stopped and destroyed even after a raw-file recording, and 0 is
        // returned whatever those calls do.
        Player.getInstance().setPreRecordCallBack(port, null);
        Player.getInstance().setPreRecordFlag(port, false);
        recorder.stop();
        recorder.destroy();
        recording = false;
        closeRecordFile();
        PlayerLog.info("Player stop record! playerPort=" + port);
        return 0;
    }

    /**
     * One JPEG is taken and reused for both files. The result depends only on saving the picture,
     * and a thumbnail failure is only logged.
     */
    @Override
    public int capture(String picturePath, @Nullable String thumbnailPath) {
        if (-1 == port) {
            PlayerLog.info("Current PlayerPort is -1, capture invalid!");
            return -1;
        }
        if (TextUtils.isEmpty(picturePath) && TextUtils.isEmpty(thumbnailPath)) {
            PlayerLog.error("Player captureBitmap failed, path is empty!");
            return -1;
        }
        JPEGData jpegData = captureJpeg();
        if (jpegData == null) {
            PlayerLog.error("Player captureBitmap getJPEGData failed !");
            return -1;
        }
        if (PlayerFileUtils.saveJpegData(picturePath, jpegData)) {
            if (!PlayerFileUtils.createThumbnailFile(thumbnailPath, jpegData)) {
                PlayerLog.error("Player createThumbnailFile failed !");
            }
            Log.d(TAG, "Player createPictureFile success ! bitmapPath = " + picturePath);
        } else {
            PlayerLog.error("Player createPictureFile failed !");
            return -1;
        }
        return 0;
    }

    /**
     * Returns null without a port. Otherwise PlayerHelper produces the image from the current
     * port.
     */
    @Override
    public JPEGData captureJpeg() {
        if (-1 == port) {
            PlayerLog.info("Current PlayerPort is -1, getJPEGData invalid!");
            return null;
        }
        return PlayerHelper.captureJpeg(port);
    }

    /**
     * Only stores the texture and forwards it to the FilePlayer. The live port picks it up when
     * startPlay, setWindow or another surface helper next runs.
     */
    @Override
    public int setSurfaceTexture(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
        this.surfaceHolder = null;

        playbackController.setSurfaceTexture(surfaceTexture);
        return 0;
    }

    /**
     * The holder counterpart of setSurfaceTexture. Clearing the texture makes every helper fall
     * through to the holder variants.
     */
    @Override
    public int setSurfaceHolder(SurfaceHolder surfaceHolder) {
        this.surfaceTexture = null;
        this.surfaceHolder = surfaceHolder;

        playbackController.setSurfaceHolder(surfaceHolder);
        return 0;
    }

    /**
     * Binds the given texture straight to region 0 of the open port. It does not change the stored
     * surface fields the helpers use.
     */
    @Override
    public int setVideoWindow(SurfaceTexture surfaceTexture) {
        if (-1 == port) {
            PlayerLog.info("Current PlayerPort is -1, setVideoWindow invalid!");
            return -1;
        }

        if (!Player.getInstance().setVideoWindowEx(port, 0, surfaceTexture)) {
            int errorCode = ErrorCodeMapper.mapErrorCode(Player.getInstance().getLastError(port));
            PlayerLog.info("setVideoWindow fail! playerPort=" + port
                    + "setVideoWindowEx() ErrorCode=" + errorCode);
            return errorCode;
        }
        return 0;
    }

    /**
     * Holder counterpart of the method above. It also leaves surfaceHolder unchanged.
     */
    @Override
    public int setVideoWindow(SurfaceHolder surfaceHolder) {
        if (-1 == port) {
            PlayerLog.info("Current PlayerPort is -1, setVideoWindow invalid!");
            return -1;
        }

        if (!Player.getInstance().setVideoWindow(port, 0, surfaceHolder)) {
            int errorCode = ErrorCodeMapper.mapErrorCode(Player.getInstance().getLastError(port));
            PlayerLog.info("setVideoWindow fail! playerPort=" + port
                    + "setVideoWindow() ErrorCode=" + errorCode);
            return errorCode;
        }
        return 0;
    }

    /**
     * Without a port this returns -1 silently, as slow does. Otherwise it returns the mapped error
     * of the player call.
     */
    @Override
    public int fast() {
        if (-1 == port) {
            return -1;
        }
        if (!Player.getInstance().fast(port)) {
            int errorCode = ErrorCodeMapper.mapErrorCode(Player.getInstance().getLastError(port));
            PlayerLog.error("Player fast fail! playerPort=" + port + " ErrorCode=" + errorCode);
            return errorCode;
        }
        return 0;
    }

    @Override
    public int slow() {
        if (-1 == port) {
            return -1;
        }
        if (!Player.getInstance().slow(port)) {
            int errorCode = ErrorCodeMapper.mapErrorCode(Player.getInstance().getLastError(port));
            PlayerLog.error("Player slow fail! playerPort=" + port + " ErrorCode=" + errorCode);
            return errorCode;
        }
        return 0;
    }

    /**
     * With no port there is nothing to flush, so this returns 0 rather than -1.
     */
    @Override
    public int resetSourceBuffer() {
        if (-1 == port) {
            return 0;
        }

        if (!Player.getInstance().resetSourceBuffer(port)) {
            int errorCode = ErrorCodeMapper.mapErrorCode(Player.getInstance().getLastError(port));
            PlayerLog.error("resetSourceBuffer failed, errorCode is " + errorCode);
            return errorCode;
        }
        return 0;
    }

    /**
     * Registers statusCallback on the open port again through the same helper handleHeaderData
     * uses. It returns 0 when no port is open.
     */
    @Override
    public int setDisplayCallback() {
        if (-1 == port) {
            return 0;
        }
        if (!PlayerHelper.setDisplayCallback(port, statusCallback)) {
            int errorCode = ErrorCodeMapper.mapErrorCode(Player.getInstance().getLastError(port));
            PlayerLog.error("resetSourceBuffer failed, errorCode is " + errorCode);
            return errorCode;
        }
        return 0;
    }

    @Override
    public long getTotalTraffic() {
        return inputBytes;
    }

    @Override
    public long getOSDTime() {
        if (-1 == port) {
            PlayerLog.info("Current PlayerPort is -1, getOSDTime invalid!");
            return -1L;
        }
        if (systemTime == null) {
            systemTime = new Player.MPSystemTime();
        }
        // The fields are zeroed before each call, so a call that leaves them untouched reads year
        // 0, and that is treated as a failure.
        systemTime.year = 0;
        systemTime.month = 0;
        systemTime.day = 0;
        systemTime.hour = 0;
        systemTime.min = 0;
        systemTime.sec = 0;
        if (!Player.getInstance().getSystemTime(port, systemTime)) {
            int errorCode = ErrorCodeMapper.mapErrorCode(Player.getInstance().getLastError(port));
            PlayerLog.error("Player getSystemTime() failed, errorCode is " + errorCode);
            return -1L;
        }
        int year = systemTime.year;
        int month = systemTime.month;
        int day = systemTime.day;
        int hour = systemTime.hour;
        int minute = systemTime.min;
        int second = systemTime.sec;
        if (year == 0) {
            int errorCode = ErrorCodeMapper.mapErrorCode(Player.getInstance().getLastError(port));
            PlayerLog.error("Player getSystemTime() error, year == 0 and  errorCode is " + errorCode);
            return -1L;
        }
        if (calendar == null) {
            calendar = new GregorianCalendar();
        }
        // clear also resets the milliseconds, so the result is always a whole second.
        calendar.clear();
        // Calendar months start at 0, so the player's month 6 is passed as 5, which Calendar reads
        // as the sixth month. The GregorianCalendar was built without a time zone, so the device
        // default applies.
        calendar.set(year, month - 1, day, hour, minute, second);
        return calendar.getTimeInMillis();
    }

    @Override
    public int openDigitalZoom(@NonNull Rect zoomRect, @NonNull Rect viewRect) {
        Preconditions.requireNonNull(zoomRect, "Rect is null");
        Preconditions.requireNonNull(viewRect, "Rect is null");
        if (-1 == port) {
            PlayerLog.info("Current PlayerPort is -1, openDigitalZoom invalid!");
            return -1;
        }
        Player.MPInteger pWidth = new Player.MPInteger();
        Player.MPInteger pHeight = new Player.MPInteger();
        if (!Player.getInstance().getPictureSize(port, pWidth, pHeight)) {
            int errorCode = ErrorCodeMapper.mapErrorCode(Player.getInstance().getLastError(port));
            PlayerLog.error("getPictureSize failed! Port=" + port + "，ErrorCode = " + errorCode);
            return errorCode;
        }
        // Maps the zoom rectangle inside the view into picture pixels. Example: a 1920x1080
        // picture, a 1000 px view, and a 500 px rect at left 200 give ratio 0.5. That makes a
        // 960x540 region at x 384.
        float ratio = (float) zoomRect.width() / viewRect.width();
        float dstWidth = pWidth.value * ratio;
        float dstHeight = pHeight.value * ratio;
        // The offsets use the absolute distance from the view edge. The height uses the width
        // ratio, so the region keeps the picture's aspect. Example: a 1080 px high picture and a
        // 600 px view with the rect 150 below its top give top 270.
        float left = (float) ((pWidth.value * Math.abs(viewRect.left - zoomRect.left) * 1.0) / viewRect.width());
        float top = (float) ((pHeight.value * Math.abs(viewRect.top - zoomRect.top) * 1.0) / viewRect.height());
        float right = left + dstWidth;
        float bottom = top + dstHeight;

        // The float corners are cut to int, so left 384.7 becomes 384. The region is then applied
        // to region 0 of the stored surface with enable 1.
        Player.MPRect dstRect = new Player.MPRect();
        dstRect.left = (int) left;
        dstRect.top = (int) top;
        dstRect.right = (int) right;
        dstRect.bottom = (int) bottom;

        // 准备窗口放大
        if (!setDisplayRegion(port, 0, dstRect, 1)) {
            int errorCode = ErrorCodeMapper.mapErrorCode(Player.getInstance().getLastError(port));
            PlayerLog.error("setDisplayRegion failed! Port=" + port
                    + "，ErrorCode = " + errorCode + "，openDigitalZoom failed");
            return errorCode;
        }

        PlayerLog.info("Player openDigitalZoom success! playerPort=" + port);
        return 0;
    }

    @Override
    public int closeDigitalZoom() {
        if (-1 == port) {
            PlayerLog.info("Current PlayerPort is -1, closeDigitalZoom invalid!");
            return -1;
        }
        // 关闭窗口放大功能，即设置显示区域为整个窗口
        if (!setDisplayRegion(port, 0, null, 1)) {
            int errorCode = ErrorCodeMapper.mapErrorCode(Player.getInstance().getLastError(port));
            PlayerLog.error("setDisplayRegion failed! Port=" + port
                    + "，ErrorCode = " + errorCode + "，closeDigitalZoom failed");
            return errorCode;
        }
        PlayerLog.info("Player closeDigitalZoom success! playerPort=" + port);
        return 0;
    }

    /**
     * Opens a fish-eye correction sub-port. enableFishEye (via setFishEyeEnable(true)) must have
     * succeeded first.
     */
    @Override
    public int setFishEyeMode(int deformationType, int displayRegion) {
        if (-1 == port) {
            PlayerLog.info("Current PlayerPort is -1, openFishEyeMode invalid!");
            return -1;
        }
        if (!fishEyeEnabled) {
            // FEC功能暂未开启，需要调用开启功能代码
            return -1;
        }

        // Any earlier sub-port is deleted before a new one is requested, so fishEyePort never
        // refers to two views at once.
        if (-1 != fishEyePort) {
            PlayerLog.info("PortFEC:" + fishEyePort + "--->Current playing FEC ，"
                    + "deleting this port........................");
            Player.getInstance().delPortFEC(port, fishEyePort);
            fishEyePort = -1;
        }
        // getPortFEC takes the display region before the deformation type, the reverse of this
        // method's parameter order.
        int tempPort = Player.getInstance().getPortFEC(port, displayRegion, deformationType);
        PlayerLog.error("openFishEyeMode Player getPortFEC=" + tempPort);
        // Sub-ports outside 2..5 disable correction on the main port, and the call fails.
        if (tempPort > 5 || tempPort < 2) {
            Player.getInstance().disableFEC(port);
            fishEyeEnabled = false;
            return -1;
        }
        // 清空窗口，显示黑屏
        if (!clearVideoWindow(port)) {
            // This failure and the next one delete the new sub-port and disable correction. They
            // leave fishEyeEnabled false, so setFishEyeEnable(true) must run again before another
            // mode.
            int errorCode = ErrorCodeMapper.mapErrorCode(Player.getInstance().getLastError(port));
            PlayerLog.error("openFishEyeMode failed! Port=" + port + " ,setWnd() ErrorCode is = " + errorCode);
            Player.getInstance().delPortFEC(port, tempPort);
            Player.getInstance().disableFEC(port);
            fishEyeEnabled = false;
            return errorCode;
        }
        // 设置FEC窗口
        if (!setWindow(port, tempPort)) {
            int errorCode = ErrorCodeMapper.mapErrorCode(Player.getInstance().getLastError(port));
            PlayerLog.error("openFishEyeMode failed! Port=" + port + " ,setWnd() ErrorCode is = " + errorCode);
            Player.getInstance().delPortFEC(port, tempPort);
            Player.getInstance().disableFEC(port);
            fishEyeEnabled = false;
            // After a failed setWindow the main view is also rebound to region 0 on the stored
            // surface, which the clear failure above does not do.
            setVideoWindow(port, 0);
            return errorCode;
        }
        // correctType changes only on success. After a failure it keeps the previous mode while
        // fishEyePort stays -1.
        fishEyePort = tempPort;
        correctType = deformationType;
        PlayerLog.info("openFishEyeMode success! FishEyePort=" + fishEyePort);
        return 0;
    }

    /**
     * Records the gesture start point in ptzParam and the view size used to normalise later moves.
     * It must run before handleFishEyeCorrect, which reads those fields and the lazily created PTZ
     * objects.
     */
    @Override
    public void setOriginalFECParam(float x, float y, int width, int height) {
        // Each PTZ object is created only when missing, so repeated gestures reuse them until
        // disableFishEye drops them.
        if (ptzParam == null) {
            ptzParam = new Player.PTZ_PARAM();
        }
        if (ptzParamOut == null) {
            ptzParamOut = new Player.PTZ_PARAM();
        }
        if (ptzFloatX == null) {
            ptzFloatX = new Player.MPFloat();
        }
        if (ptzFloatY == null) {
            ptzFloatY = new Player.MPFloat();
        }

        videoWidth = width;
        videoHeight = height;
        // The read uses fishEyePort, so a mode should be open. A failed read is only logged, and
        // the newly built struct is kept as it is.
        fishEyeParam = getFishEyeParam();

        switch (correctType) {
            case CorrectType.FEC_CORRECT_PTZ:
                // PTZ mode stores the start point as a fraction of the view. Example: x 540 on a
                // 1080 wide view gives 0.5. The other modes keep pixel coordinates.
                ptzParam.ptzPositionX = x / videoWidth;
                ptzParam.ptzPositionY = y / videoHeight;
                // A centre of exactly (0.5, 0.5) is moved to (0.49, 0.49) with update type 8 and
                // read back, so the gesture starts from the new values.
                if (fishEyeParam.ptzParam.ptzPositionX == 0.5f && fishEyeParam.ptzParam.ptzPositionY == 0.5f) {
                    setFishEyeParam(8, 0.0f, 0.0f,
                            0.49f, 0.49f, 0.0f, 0.0f, 0.0f, 0.0f);
                    fishEyeParam = getFishEyeParam();
                }
                break;
            // These two modes pan only horizontally in handleFishEyeCorrect, so only x is kept.
            case CorrectType.FEC_CORRECT_180:
            case CorrectType.FEC_CORRECT_360:
                ptzParam.ptzPositionX = x;
                break;
            case CorrectType.FEC_CORRECT_SEM:
            case CorrectType.FEC_CORRECT_CYC:
            case CorrectType.FEC_CORRECT_PLA:
            case CorrectType.FEC_CORRECT_CYC_SPL:
                ptzParam.ptzPositionX = x;
                ptzParam.ptzPositionY = y;
            default:
                break;
        }
    }

    /**
     * Applies a gesture to the fish-eye view according to correctType, measured against the start
     * point saved by setOriginalFECParam. Returns 0, or the raw (unmapped) player error code.
     */
    @Override
    public int handleFishEyeCorrect(boolean isDragging, float scale, float rotation, float touchX, float touchY) {
        int nRet;
        // Each case returns the raw player error on failure, or breaks and returns 0. A missing
        // fishEyeParam makes the PTZ, 180 and 360 cases do nothing.
        switch (correctType) {
            case CorrectType.FEC_CORRECT_PTZ:
                if (fishEyeParam == null) {
                    break;
                }
                // Touch coordinates are normalised to 0..1 by the size passed to
                // setOriginalFECParam. A zero width or height gives Infinity or NaN here.
                ptzParamOut.ptzPositionX = touchX / videoWidth;
                ptzParamOut.ptzPositionY = touchY / videoHeight;

                // setPTZ2Window receives the stored centre, the start point and the current point,
                // and fills ptzFloatX and ptzFloatY. Those two values become the new PTZ position.
                if (!Player.getInstance().setPTZ2Window(port, fishEyePort, fishEyeParam.ptzParam,
                        ptzParam, ptzParamOut, ptzFloatX, ptzFloatY)) {
                    nRet = Player.getInstance().getLastError(port);
                    PlayerLog.error("handleFishEyePTZ FEC_CORRECT_PTZ failed!  setPTZ2Window() ErrorCode is = " + nRet);
                    return nRet;
                }
                // A finished gesture sends the position with update type 8 and no zoom. A drag
                // sends it with type 2 and the gesture's scale.
                if (!isDragging) {
                    nRet = setFishEyeParam(8, 0.0f, 0.0f,
                            ptzFloatX.fValue, ptzFloatY.fValue, 0.0f, 0.0f, 0.0f, 0.0f);
                    if (nRet != 0) {
                        PlayerLog.error("setParamFEC FEC_CORRECT_PTZ failed!");
                        return nRet;
                    }
                    break;
                }
                nRet = setFishEyeParam(2, scale, 0.0f,
                        ptzFloatX.fValue, ptzFloatY.fValue, 0.0f, 0.0f, 0.0f, 0.0f);
                if (nRet != 0) {
                    PlayerLog.error("setParamFEC FEC_CORRECT_PTZ failed!");
                    return nRet;
                }
                break;
            case CorrectType.FEC_CORRECT_180:
                // 偏移角 += x轴差值 * 180 / videoWidth，限制在 0~180
                if (fishEyeParam == null) {
                    break;
                }
                // Example: offset 30, width 1080, start x 100 and touch x 640 give 30 + 180 / 1080
                // * 540 = 120.
                float f180 = fishEyeParam.wideScanOffset + 180f / videoWidth * (touchX - ptzParam.ptzPositionX);
                f180 = f180 < 0 ? 0 : f180 > 180 ? 180 : f180;
                nRet = setFishEyeParam(4, 0.0f, f180,
                        0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f);
                if (nRet != 0) {
                    PlayerLog.error("setParamFEC FEC_CORRECT_180 failed!");
                    return nRet;
                }
                break;
            case CorrectType.FEC_CORRECT_360:
                // 偏移角 += x轴差值 * 360 / videoWidth，超出范围时回绕
                if (fishEyeParam == null) {
                    break;
                }
                // Example: offset 350, width 1080 and a 60 px move right give 350 + 20 = 370,
                // which becomes 0. Any result below 0 becomes 360, not 360 minus the excess.
                float f360 = fishEyeParam.wideScanOffset + 360f / videoWidth * (touchX - ptzParam.ptzPositionX);
                f360 = f360 < 0 ? 360 : f360 > 360 ? 0 : f360;
                nRet = setFishEyeParam(4, 0.0f, f360,
                        0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f);
                if (nRet != 0) {
                    PlayerLog.error("setParamFEC FEC_CORRECT_360 failed!");
                    return nRet;
                }
                break;
            case CorrectType.FEC_CORRECT_SEM:
            case CorrectType.FEC_CORRECT_CYC:
            case CorrectType.FEC_CORRECT_PLA:
            case CorrectType.FEC_CORRECT_CYC_SPL:
                float axisX = 0.0f;
                float axisY = 0.0f;
                // A drag rotates by the scaled rotation about axis (0, 0). CYC_SPL matches none of
                // the branches and sends rotation unscaled. Example in SEM mode: rotation 100 on a
                // 600 high view gives 3 * 100 / 600 = 0.5.
                if (isDragging) {
                    // 不同矫正模式的缩放比例不同
                    if (correctType == CorrectType.FEC_CORRECT_SEM) {
                        rotation = 3 * rotation / videoHeight;
                    } else if (correctType == CorrectType.FEC_CORRECT_CYC) {
                        rotation = 4 * rotation / videoHeight;
                    } else if (correctType == CorrectType.FEC_CORRECT_PLA) {
                        rotation = 2 * rotation / videoHeight;
                    }
                    nRet = setFish3DRotate(axisX, axisY, 0.0f, rotation, 0);
                    if (nRet != 0) {
                        PlayerLog.error("setFish3DRotate FEC_CORRECT_PTZ failed!");
                        return nRet;
                    }
                    break;
                }
                // 小于5像素的位移忽略
                float deltaX = touchX - ptzParam.ptzPositionX;
                // Otherwise the move from the start point becomes the rotation axis. The vertical
                // move goes into fAxisX and the horizontal move into fAxisY, each divided by three
                // times the view size. Example: dx 300 on a 1080 wide view gives 300 / 3240 ≈
                // 0.093, and dx 4 is dropped to 0.
                if (Math.abs(deltaX) < 5.0f) {
                    deltaX = 0.0f;
                }
                float deltaY = touchY - ptzParam.ptzPositionY;
                if (Math.abs(deltaY) < 5.0f) {
                    deltaY = 0.0f;
                }

                deltaX = deltaX / (3 * videoWidth);
                deltaY = deltaY / (3 * videoHeight);
                nRet = setFish3DRotate(deltaY, deltaX, 0.0f, 0.0f, 0);
                if (nRet != 0) {
                    PlayerLog.error("setFish3DRotate FEC_CORRECT_PTZ failed!");
                    return nRet;
                }
                break;
            default:
                break;
        }
        return 0;
    }

    /**
     * Enabling does nothing when correction is already on. Disabling deletes the sub-port and
     * restores the main window.
     */
    @Override
    public int setFishEyeEnable(boolean enabled) {
        return (enabled) ? enableFishEye() : disableFishEye();
    }

    /**
     * Any open session, live or file, is stopped first, and then a new port comes from the
     * player's pool. An empty path throws NullPointerException instead of returning an error,
     * after the old session has already been stopped.
     */
    @Override
    public int openFile(String filePath) {
        if (-1 != port) {
            stop();
        }
        if (!TextUtils.isEmpty(filePath)) {
            int tempPort = Player.getInstance().getPort();
            if (tempPort == -1) {
                return -1;
            }
            port = tempPort;
            filePlaying = true;
            return playbackController.playVideo(port, filePath);
        } else {
            // Reached only for an empty or null path. By then port may already be -1 because of
            // the stop above.
            throw new NullPointerException("playFile fail! filePath is null");
        }
    }

    /**
     * Live playback ignores seeks and returns 0.
     */
    @Override
    public int setPlayPosition(double percent) {
        if (filePlaying) {
            return playbackController.setPlayPosition(port, percent);
        }
        return 0;
    }

    /**
     * Returns whatever the player reports, without error mapping.
     */
    @Override
    public int getFrameRate() {
        if (-1 == port) {
            PlayerLog.info("Current PlayerPort is -1, getFrameRate invalid!");
            return -1;
        }
        int frameRate = Player.getInstance().getCurrentFrameRate(port);
        PlayerLog.info("getFrameRate is " + frameRate);
        return frameRate;
    }

    @Override
    public int setExpectedFrameRate(float frameRate) {
        if (-1 == port) {
            PlayerLog.info("Current PlayerPort is -1, setExpectedFrameRate invalid!");
            return -1;
        }
        // The log message shows that decoder type 1 means hardware decoding, where this setting is
        // refused with -1. A failed set returns the raw error code.
        if (Player.getInstance().getDecoderType(port) == 1) {
            PlayerLog.error("current DecodeType is HardDecode,do not support setExpectedFrameRate");
            return -1;
        }
        if (!Player.getInstance().setExpectedFrameRate(port, frameRate, 1)) {
            int errorCode = Player.getInstance().getLastError(port);
            PlayerLog.error("setExpectedFrameRate failed with: "
                    + "Port=" + port + " , ErrorCode is = " + errorCode);
            return errorCode;
        }
        return 0;
    }

    @Override
    public int setDecodeThreadNum(int num) {
        if (-1 == port) {
            PlayerLog.info("Current PlayerPort is -1, setDecodeThreadNum invalid!");
            return -1;
        }
        if (Player.getInstance().getDecoderType(port) == 1) {
            PlayerLog.error("current DecodeType is HardDecode,do not support setDecodeThreadNum");
            return -1;
        }
        // The requested count is clamped to 1..8. Example: 12 becomes 8 and 0 becomes 1.
        if (num > 8) {
            num = 8;
        }
        if (num < 1) {
            num = 1;
        }
        if (!Player.getInstance().setDecodeThreadNumber(port, num)) {
            int errorCode = Player.getInstance().getLastError(port);
            PlayerLog.error("setDecodeThreadNum failed with: "
                    + "Port=" + port + " , ErrorCode is = " + errorCode);
            return errorCode;
        }
        return 0;
    }

    /**
     * -1 means no file is playing. Live streams get no duration here.
     */
    @Override
    public long getDuration() {
        if (filePlaying) {
            return playbackController.getTotalTime(port);
        }

        return -1L;
    }

    @Override
    public int getPlayedTime() {
        if (filePlaying) {
            return playbackController.getPlayedTime(port);
        }
        return -1;
    }

    /**
     * 码流解封装
     */
    private int handleHeaderData(byte[] header, int headerSize, StreamType streamType) {
        // 关闭上一个端口
        if (port != -1) {
            // The old port's buffer is reset before release. The release result is not checked, so
            // a new port is opened either way.
            Player.getInstance().resetSourceBuffer(port);
            releasePort();
        }
        // 申请端口
        int tempPort = Player.getInstance().getPort();
        if (-1 == tempPort) {
            PlayerLog.error("handleHeaderData fail! Player getPort is -1");
            return -1;
        }

        // 发送流的类型
        int mode = (StreamType.STREAM_REAL_PLAY == streamType) ? 0 : 1;
        // STREAM_REAL_PLAY opens the port in mode 0, and every other StreamType uses mode 1.
        if (!Player.getInstance().setStreamOpenMode(tempPort, mode)) {
            int errorCode = ErrorCodeMapper.mapErrorCode(Player.getInstance().getLastError(tempPort));
            PlayerLog.error("handleHeaderData failed! Port=" + tempPort
                    + " ,setStreamOpenMode() ErrorCode is = " + errorCode);
            Player.getInstance().freePort(tempPort);
            return errorCode;
        }

        // The key string is passed as its bytes in the platform default charset. With no key set,
        // nothing is configured.
        String secret = config.secretKey;
        if (!TextUtils.isEmpty(secret)) {
            Player.getInstance().setSecretKey(tempPort, 1, secret.getBytes(), 128);
        }

        // 发送流的包头
        if (!Player.getInstance().openStream(tempPort, header, headerSize, 5 * 1024 * 1024)) {
            int errorCode = ErrorCodeMapper.mapErrorCode(Player.getInstance().getLastError(tempPort));
            PlayerLog.error("handleHeaderData failed! Port=" + tempPort
                    + " ,openStream() ErrorCode is = " + errorCode);
            Player.getInstance().freePort(tempPort);
            return errorCode;
        }
        // The results of skipErrorData, setHardDecode and configureRender are not checked. Only
        // openStream, the display callback and startPlay can abort the setup.
        Player.getInstance().skipErrorData(tempPort, 1);

        // 如果选择硬解码就设置成硬解码，默认使用软解码
        Player.getInstance().setHardDecode(tempPort, config.hardDecode ? 1 : 0);
        PlayerLog.info("setHardDecode is " + (config.hardDecode ? "Hard decode!" : "Soft decode！") + "Port=" + tempPort);
        // SEI私有数据注册
        PlayerHelper.configureRender(tempPort, config.privateData, config.waterConfig != null, privateDataCallback);
        // 视频显示回调
        if (!PlayerHelper.setDisplayCallback(tempPort, statusCallback)) {
            int errorCode = ErrorCodeMapper.mapErrorCode(Player.getInstance().getLastError(tempPort));
            PlayerLog.error("handleHeaderData failed! Port=" + tempPort
                    + " ,setDisplayCB() ErrorCode is = " + errorCode);
            // This failure and the startPlay failure below close the stream before freeing the
            // port, because openStream had already succeeded. startPlay fails when no surface has
            // been stored.
            Player.getInstance().closeStream(tempPort);
            Player.getInstance().freePort(tempPort);
            return errorCode;
        }
        // 启动解码
        if (!startPlay(tempPort)) {
            int errorCode = ErrorCodeMapper.mapErrorCode(Player.getInstance().getLastError(tempPort));
            PlayerLog.error("handleHeaderData failed! Port=" + tempPort
                    + " ,playEx() ErrorCode is = " + errorCode);
            Player.getInstance().closeStream(tempPort);
            Player.getInstance().freePort(tempPort);
            return errorCode;
        }
        // port and header are assigned only after every step succeeds, so a failed attempt never
        // leaves port pointing at a half-opened port.
        port = tempPort;
        this.header = header;
        PlayerLog.info("Hi boy！Next, PlayerPort=" + port + "   will decode and play video！");
        return 0;
    }

    /**
     * 启动预录像，码流经格式转换后写入文件
     */
    private int startPreRecordWriter(String mediaFilePath, int tempPort) {
        // Only -1 counts as failure from create and start. Any other value is taken as success.
        int ret = recorder.create();
        if (ret == -1) {
            return -1;
        } else {
            // The converter is started with the cached header before any pre-record data can
            // arrive.
            ret = recorder.start(header, mediaFilePath);
            if (ret == -1) {
                recorder.stop();
                recorder.destroy();
                PlayerLog.error("HikFormatClient start failed");
                return -1;
            }
        }
        // 设置预录像开关
        if (!Player.getInstance().setPreRecordFlag(tempPort, true)) {
            // Every failure after start stops and destroys the converter, and recording stays
            // false.
            int errorCode = ErrorCodeMapper.mapErrorCode(Player.getInstance().getLastError(tempPort));
            PlayerLog.error("Player setPreRecordFlag fail! mErrorCode is " + errorCode);
            recorder.stop();
            recorder.destroy();
            return errorCode;
        }
        // 设置预录像回调，当前端口码流返回时会被调用。
        if (!Player.getInstance().setPreRecordCallBack(tempPort, new PlayerCallBack.PlayerPreRecordCB() {
            @Override
            public void onPreRecord(int nPort, byte[] data, int size) {
                // Frames are accepted only while the callback's port still matches the current
                // one.
                if (nPort == port) {
                    recorder.inputData(data, size);
                }
            }
        })) {
            int errorCode = ErrorCodeMapper.mapErrorCode(Player.getInstance().getLastError(tempPort));
            PlayerLog.error("Player setPreRecordCallBack fail! mErrorCode is " + errorCode);
            // 关闭预录像开关
            Player.getInstance().setPreRecordFlag(tempPort, false);
            recorder.stop();
            recorder.destroy();
            return errorCode;
        }
        // Set before any data arrives, so a stop before the first frame still closes the converter.
        recording = true;
        return 0;
    }

    /**
     * 启动预录像，创建文件，所有的实时流都保存到文件中
     */
    private int startPreRecordFile(String mediaFilePath, int tempPort) {
        // The file is created up front. The stream to it is opened only when writeRecordData gets
        // the first chunk.
        mediaFile = PlayerFileUtils.createFileIfAbsent(mediaFilePath);
        if (mediaFile == null) {
            PlayerLog.error("Player create mediaFile failed!");
            return -1;
        }
        // 设置预录像开关
        if (!Player.getInstance().setPreRecordFlag(tempPort, true)) {
            int errorCode = ErrorCodeMapper.mapErrorCode(Player.getInstance().getLastError(tempPort));
            PlayerLog.error("Player setPreRecordFlag fail! mErrorCode is " + errorCode);
            // A failed setup clears mediaFile so that no file reference is kept, and recording
            // stays false.
            mediaFile = null;
            return errorCode;
        }
        // 设置预录像回调，当前端口码流返回时会被调用。
        if (!Player.getInstance().setPreRecordCallBack(tempPort, new PlayerCallBack.PlayerPreRecordCB() {
            @Override
            public void onPreRecord(int nPort, byte[] data, int size) {
                // The mediaFile check stops writes after closeRecordFile or a failed write has
                // cleared the file.
                if (nPort == port && mediaFile != null) {
                    // The result of writeRecordData is not used, because a failed write already
                    // clears mediaFile.
                    writeRecordData(data, size);
                }
            }
        })) {
            int errorCode = ErrorCodeMapper.mapErrorCode(Player.getInstance().getLastError(tempPort));
            PlayerLog.error("Player setPreRecordCallBack fail! mErrorCode is " + errorCode);
            // 关闭预录像开关
            Player.getInstance().setPreRecordFlag(tempPort, false);
            mediaFile = null;
            return errorCode;
        }
        // Set only after the flag and the callback are both in place, so stop calls stopRecord
        // only for a fully started recording.
        recording = true;
        return 0;
    }

    /**
     * 释放当前播放端口
     */
    private int releasePort() {
        if (-1 == port) {
            return 0;
        }
        // Correction is torn down first, while the port is still valid for the FEC calls.
        // disableFishEye's result is not checked.
        if (fishEyeEnabled) {
            disableFishEye();
        }
        // Each failing step returns at once with port still set. A later releasePort, from stop or
        // a new header, then starts again from stop.
        if (!Player.getInstance().stop(port)) {
            int errorCode = ErrorCodeMapper.mapErrorCode(Player.getInstance().getLastError(port));
            PlayerLog.error("Player stop() failed! PlayerPort=" + port + ",mErrorCode is " + errorCode);
            return errorCode;
        }
        // When the config asked for hardware decoding, it is switched back to 0 before the stream
        // closes.
        if (config.hardDecode) {
            Player.getInstance().setHardDecode(port, 0);
        }
        if (!Player.getInstance().closeStream(port)) {
            int errorCode = ErrorCodeMapper.mapErrorCode(Player.getInstance().getLastError(port));
            PlayerLog.error("Player closeStream() failed! PlayerPort=" + port + ",mErrorCode is " + errorCode);
            return errorCode;
        }
        if (!Player.getInstance().freePort(port)) {
            int errorCode = ErrorCodeMapper.mapErrorCode(Player.getInstance().getLastError(port));
            PlayerLog.error("Player freePort() failed! PlayerPort=" + port + ",mErrorCode is " + errorCode);
            return errorCode;
        }
        PlayerLog.info("PlayerPort=" + port + "，releasePlayerPort success!");
        // Reached only after stop, closeStream and freePort have all succeeded.
        port = -1;
        return 0;
    }

    private boolean writeRecordData(byte[] data, int size) {
        try {
            // The output stream is opened lazily on the first chunk. A write failure closes the
            // stream and clears both fields, which ends the writes for this recording.
            if (outputStream == null) {
                outputStream = new FileOutputStream(mediaFile);
            }
            outputStream.write(data, 0, size);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // If the stream could not even be opened, mediaFile stays set, so the next chunk tries
            // to open the file again.
            if (outputStream == null) {
                return false;
            } else {
                closeRecordFile();
            }
            PlayerLog.error("录像写流数据失败了");
        }
        return false;
    }

    /**
     * Flush and close are attempted separately, so a flush failure still closes the stream. Both
     * fields are cleared in finally whatever happens.
     */
    private void closeRecordFile() {
        if (outputStream == null) {
            return;
        }
        try {
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            outputStream = null;
            mediaFile = null;
        }
    }

    /**
     * Binds null to region 0 of the port with the variant that matches the stored surface. Returns
     * false when no surface is set.
     */
    private boolean clearVideoWindow(int port) {
        if (surfaceTexture != null) {
            return Player.getInstance().setVideoWindowEx(port, 0, null);
        }

        if (surfaceHolder != null) {
            return Player.getInstance().setVideoWindow(port, 0, null);
        }
        return false;
    }

    /**
     * Binds the stored surface to the correction sub-port of the main port.
     */
    private boolean setWindow(int port, int fishEyePort) {
        if (surfaceTexture != null) {
            return Player.getInstance().setWndEx(port, fishEyePort, surfaceTexture);
        }

        if (surfaceHolder != null) {
            return Player.getInstance().setWnd(port, fishEyePort, surfaceHolder);
        }

        return false;
    }

    /**
     * Starts decoding on the given port with the stored surface. Returns false when none is set,
     * which makes handleHeaderData fail.
     */
    private boolean startPlay(int port) {
        if (surfaceTexture != null) {
            return Player.getInstance().playEx(port, surfaceTexture);
        }

        if (surfaceHolder != null) {
            return Player.getInstance().play(port, surfaceHolder);
        }
        return false;
    }

    /**
     * Deletes the sub-port and turns correction off. The main window is restored on the surface in
     * use, texture or holder. The PTZ objects are cleared so setOriginalFECParam recreates them.
     */
    private int disableFishEye() {
        if (-1 == port) {
            return 0;
        }
        // delPortFEC is called even when fishEyePort is -1, which happens when correction was
        // enabled but no mode was opened.
        if (!Player.getInstance().delPortFEC(port, fishEyePort)) {
            return ErrorCodeMapper.mapErrorCode(Player.getInstance().getLastError(port));
        }
        if (!Player.getInstance().disableFEC(port)) {
            return ErrorCodeMapper.mapErrorCode(Player.getInstance().getLastError(port));
        }
        // Returns false when no surface is stored, and the code is then read from getLastError
        // like the other steps.
        if (!setVideoWindow(port, 0)) {
            return ErrorCodeMapper.mapErrorCode(Player.getInstance().getLastError(port));
        }
        // State is reset only after all three calls succeed. An early failure leaves
        // fishEyeEnabled true, so a later disable runs the same steps again.
        fishEyePort = -1;
        fishEyeEnabled = false;

        ptzParam = null;
        ptzParamOut = null;

        ptzFloatX = null;
        ptzFloatY = null;
        return 0;
    }

    /**
     * Already enabled returns 0 without calling enableFEC again. Returns -1 without a port.
     */
    private int enableFishEye() {
        if (-1 == port) {
            return -1;
        }
        if (fishEyeEnabled) {
            return 0;
        }

        if (!Player.getInstance().enableFEC(port)) {
            fishEyeEnabled = false;
            int errorCode = ErrorCodeMapper.mapErrorCode(Player.getInstance().getLastError(port));
            PlayerLog.error("setFishEyeMode failed! Port=" + port + " ,enableFEC() ErrorCode is = " + errorCode);
            return errorCode;
        }
        fishEyeEnabled = true;
        return 0;
    }

    /**
     * The nested structs are allocated before the call. On failure the raw error is logged and the
     * unfilled struct is still returned.
     */
    private Player.FISHEYE_PARAM getFishEyeParam() {
        Player.FISHEYE_PARAM fishEyeParam = new Player.FISHEYE_PARAM();
        fishEyeParam.cycleParam = new Player.CYCLE_PARAM();
        fishEyeParam.ptzParam = new Player.PTZ_PARAM();
        if (!Player.getInstance().getParamFEC(port, fishEyePort, fishEyeParam)) {
            int errorCode = Player.getInstance().getLastError(port);
            PlayerLog.error("getParamFEC is failed!"
                    + "Port=" + port
                    + " , ErrorCode is = " + errorCode);
        }
        return fishEyeParam;
    }

    /**
     * Every call sends a complete struct built from the arguments, and callers pass 0 for values
     * their update type does not use. Returns 0 or the raw player error.
     */
    private int setFishEyeParam(int correctType, float zoom, float rotation, float x, float y,
                                float left, float top, float right, float bottom) {
        // ptz坐标参数
        Player.PTZ_PARAM ptzParam = new Player.PTZ_PARAM();
        ptzParam.ptzPositionX = x;
        ptzParam.ptzPositionY = y;

        // 圆形提取区域在大图中的半径占比
        Player.CYCLE_PARAM cycleParam = new Player.CYCLE_PARAM();
        cycleParam.radiusLeft = left;
        cycleParam.radiusRight = right;
        cycleParam.radiusTop = top;
        cycleParam.radiusBottom = bottom;

        // 矫正参数
        Player.FISHEYE_PARAM fishEyeParam = new Player.FISHEYE_PARAM();
        fishEyeParam.updateType = correctType;
        fishEyeParam.zoom = zoom;
        fishEyeParam.wideScanOffset = rotation;
        fishEyeParam.ptzParam = ptzParam;
        fishEyeParam.cycleParam = cycleParam;

        if (!Player.getInstance().setParamFEC(port, fishEyePort, fishEyeParam)) {
            int errorCode = Player.getInstance().getLastError(port);
            PlayerLog.error("setParamFEC is failed! "
                    + "Port=" + port
                    + " , ErrorCode is = " + errorCode);
            return errorCode;
        }
        return 0;
    }

    /**
     * Sends a single rotation element. Both callers pass nTransCount 0 and fAxisZ 0.
     */
    private int setFish3DRotate(float fAxisX, float fAxisY, float fAxisZ, float fValue, int nTransCount) {
        Player.SRTRANS_PARAM srtransParam = new Player.SRTRANS_PARAM();
        Player.SRTRANS_ELEMENT element = new Player.SRTRANS_ELEMENT();
        srtransParam.srtransElement = element;
        element.fAxisX = fAxisX;
        element.fAxisY = fAxisY;
        element.fAxisZ = fAxisZ;
        element.fValue = fValue;
        srtransParam.nTransCount = nTransCount;
        if (!Player.getInstance().setFish3DRotate(port, fishEyePort, srtransParam)) {
            int nRet = Player.getInstance().getLastError(port);
            PlayerLog.error("setFish3DRotate is failed with:" + " Port=" + port + " , ErrorCode is = " + nRet);
            return nRet;
        }
        return 0;
    }

    /**
     * Rebinds the stored surface to the given region of the port. Returns false when no surface is
     * set.
     */
    private boolean setVideoWindow(int port, int region) {
        if (surfaceTexture != null) {
            return Player.getInstance().setVideoWindowEx(port, region, surfaceTexture);
        }

        if (surfaceHolder != null) {
            return Player.getInstance().setVideoWindow(port, region, surfaceHolder);
        }
        return false;
    }

    /**
     * Applies rect to the region on the stored surface. closeDigitalZoom passes a null rect and
     * openDigitalZoom the computed one, both with enable 1.
     */
    private boolean setDisplayRegion(int port, int region, Player.MPRect rect, int enable) {
        if (surfaceTexture != null) {
            return Player.getInstance().setDisplayRegionEx(port, region, rect, surfaceTexture, enable);
        }

        if (surfaceHolder != null) {
            return Player.getInstance().setDisplayRegion(port, region, rect, surfaceHolder, enable);
        }
        return false;
    }
}
