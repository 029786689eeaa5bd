/*
 * Stand-in for the decoder library org.MediaPlayer.PlayM4, which can't be had here: a plain decoder
 * and renderer that decodes nothing. Each frame of a stream in the stand-in format
 * (com.hikvision.stubs.StandInStream) is "shown" as a blank 1920x1080 picture. Only the members
 * that this SDK calls are here. A file's times (getFileTime, getPlayedTime) are in milliseconds, 40
 * a frame. Its own error codes, given by getLastError(port): 1 bad argument,
 * port or sub-port; 2 call out of order; 3 file unreadable; 4 header refused; 5 buffer too small.
 */
package org.MediaPlayer.PlayM4;

import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;

import com.hikvision.stubs.StandInStream;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Deque;
import java.util.List;

import javax.imageio.ImageIO;

public class Player {
    private static final int PORT_COUNT = 16;
    private static final int WIDTH = 1920;
    private static final int HEIGHT = 1080;
    private static final int FIRST_FEC_PORT = 2;
    private static final int LAST_FEC_PORT = 5;
    private static final int IVS_RENDER_TYPE = 16;
    private static final float MAX_SPEED = 16f;
    private static final float MIN_SPEED = 1f / 16;

    private static final int ERROR_PARA = 1;
    private static final int ERROR_ORDER = 2;
    private static final int ERROR_FILE = 3;
    private static final int ERROR_HEADER = 4;
    private static final int ERROR_BUFFER = 5;

    private static final Player INSTANCE = new Player();

    public static Player getInstance() {
        return INSTANCE;
    }

    public static class MPInteger {
        public int value;
    }

    public static class MPFloat {
        public float fValue;
    }

    public static class MPRect {
        public int left;
        public int top;
        public int right;
        public int bottom;
    }

    public static class MPSystemTime {
        public int year;
        public int month;
        public int day;
        public int hour;
        public int min;
        public int sec;
    }

    public static class PTZ_PARAM {
        public float ptzPositionX;
        public float ptzPositionY;
    }

    public static class CYCLE_PARAM {
        public float radiusLeft;
        public float radiusRight;
        public float radiusTop;
        public float radiusBottom;
    }

    public static class FISHEYE_PARAM {
        public int updateType;
        public float zoom;
        public float wideScanOffset;
        public PTZ_PARAM ptzParam;
        public CYCLE_PARAM cycleParam;
    }

    public static class SRTRANS_ELEMENT {
        public float fAxisX;
        public float fAxisY;
        public float fAxisZ;
        public float fValue;
    }

    public static class SRTRANS_PARAM {
        public SRTRANS_ELEMENT srtransElement;
        public int nTransCount;
    }

    /**
     * One fish-eye correction sub-port and its view.
     */
    private static class FecPort {
        boolean window;
        float zoom;
        float wideScanOffset;
        float ptzX = 0.5f;
        float ptzY = 0.5f;
        float rotationX;
        float rotationY;
        float rotationZ;
        float rotation;
    }

    private static class Port {
        int error;
        int openMode;
        boolean hardDecode;
        byte[] header;
        boolean streamOpen;
        List<byte[]> fileFrames;
        int currentFrame;
        int inputFrames;
        boolean playing;
        boolean paused;
        float speed = 1f;
        Thread fileThread;
        Object window;
        MPRect displayRegion;
        int renderTypes;
        float expectedFrameRate;
        int decodeThreads = 1;
        int shownWidth;
        int shownHeight;
        long osdTime;
        final Deque<Long> shownTimes = new ArrayDeque<>();
        boolean preRecord;
        boolean preRecordHeaderSent;
        PlayerCallBack.PlayerPreRecordCB preRecordCB;
        PlayerCallBack.PlayerDisplayCB displayCB;
        PlayerCallBack.PlayerFileRefCB fileRefCB;
        PlayerCallBack.PlayerPlayEndCB fileEndCB;
        PlayerCallBack.PlayerIVSDrawFunCB ivsCB;
        boolean fec;
        final FecPort[] fecPorts = new FecPort[LAST_FEC_PORT + 1];
    }

    private final Port[] ports = new Port[PORT_COUNT];
    private int lastError;
    private int soundPort = -1;
    private byte[] blankJpeg;

    // ------------------------------------------------------------------ ports and errors

    public synchronized int getPort() {
        for (int i = 0; i < PORT_COUNT; i++) {
            if (ports[i] == null) {
                ports[i] = new Port();
                return i;
            }
        }
        lastError = ERROR_ORDER;
        return -1;
    }

    public boolean freePort(int nPort) {
        Thread thread;
        synchronized (this) {
            Port p = port(nPort);
            if (p == null) return fail(nPort, ERROR_PARA);
            thread = p.fileThread;
            p.fileThread = null;
            ports[nPort] = null;
            if (soundPort == nPort) soundPort = -1;
        }
        join(thread);
        return true;
    }

    public synchronized int getLastError(int nPort) {
        Port p = port(nPort);
        return p == null ? lastError : p.error;
    }

    private Port port(int nPort) {
        return nPort >= 0 && nPort < PORT_COUNT ? ports[nPort] : null;
    }

    private boolean fail(int nPort, int error) {
        Port p = port(nPort);
        if (p == null) {
            lastError = error;
        } else {
            p.error = error;
        }
        return false;
    }

    // ------------------------------------------------------------------ stream

    public synchronized boolean setStreamOpenMode(int nPort, int nMode) {
        Port p = port(nPort);
        if (p == null || (nMode != 0 && nMode != 1)) return fail(nPort, ERROR_PARA);
        if (p.streamOpen) return fail(nPort, ERROR_ORDER);
        p.openMode = nMode;
        return true;
    }

    /**
     * The key and its type are ignored here and only the port is checked, whereas the library uses
     * the key to decrypt an encrypted stream.
     */
    public synchronized boolean setSecretKey(int nPort, int nKeyType, byte[] key, int nKeyLen) {
        return port(nPort) != null || fail(nPort, ERROR_PARA);
    }

    public synchronized boolean openStream(int nPort, byte[] header, int nSize, int nBufPoolSize) {
        Port p = port(nPort);
        if (p == null || nBufPoolSize <= 0) return fail(nPort, ERROR_PARA);
        if (p.streamOpen || p.fileFrames != null) return fail(nPort, ERROR_ORDER);
        if (header == null || nSize < StandInStream.HEADER_SIZE || nSize > header.length) {
            return fail(nPort, ERROR_HEADER);
        }
        p.header = Arrays.copyOf(header, nSize);
        p.streamOpen = true;
        p.inputFrames = 0;
        return true;
    }

    public synchronized boolean closeStream(int nPort) {
        Port p = port(nPort);
        if (p == null) return fail(nPort, ERROR_PARA);
        if (!p.streamOpen) return fail(nPort, ERROR_ORDER);
        p.streamOpen = false;
        p.playing = false;
        p.header = null;
        return true;
    }

    /**
     * The flag is ignored here and only the port is checked, whereas the library uses it to decide
     * whether damaged data is skipped.
     */
    public synchronized boolean skipErrorData(int nPort, int bSkip) {
        return port(nPort) != null || fail(nPort, ERROR_PARA);
    }

    public synchronized boolean setHardDecode(int nPort, int nMode) {
        Port p = port(nPort);
        if (p == null) return fail(nPort, ERROR_PARA);
        // Only a flag that getDecoderType reads back; frames are handled the same either way here,
        // whereas the library switches to hardware decoding.
        p.hardDecode = nMode == 1;
        return true;
    }

    public synchronized int getDecoderType(int nPort) {
        Port p = port(nPort);
        if (p == null) {
            fail(nPort, ERROR_PARA);
            return -1;
        }
        return p.hardDecode ? 1 : 0;
    }

    /**
     * Each call is one frame. It goes to the pre-record callback, and it is shown while the port
     * plays and is not paused.
     */
    public boolean inputData(int nPort, byte[] pBuf, int nSize) {
        Port p;
        byte[] frame;
        int index;
        boolean show;
        byte[] recordHeader = null;
        PlayerCallBack.PlayerPreRecordCB recorder = null;
        synchronized (this) {
            p = port(nPort);
            if (p == null || pBuf == null || nSize < 0 || nSize > pBuf.length) {
                return fail(nPort, ERROR_PARA);
            }
            if (!p.streamOpen) return fail(nPort, ERROR_ORDER);
            frame = Arrays.copyOf(pBuf, nSize);
            index = p.inputFrames++;
            if (p.preRecord && p.preRecordCB != null) {
                recorder = p.preRecordCB;
                if (!p.preRecordHeaderSent) {
                    recordHeader = p.header;
                    p.preRecordHeaderSent = true;
                }
            }
            show = p.playing && !p.paused;
        }
        if (recorder != null) {
            if (recordHeader != null) recorder.onPreRecord(nPort, recordHeader, recordHeader.length);
            recorder.onPreRecord(nPort, frame, frame.length);
        }
        if (show) show(nPort, p, frame, index);
        return true;
    }

    /**
     * Nothing is buffered here, so only the port is checked, whereas the library discards the data
     * it holds for the port.
     */
    public synchronized boolean resetSourceBuffer(int nPort) {
        return port(nPort) != null || fail(nPort, ERROR_PARA);
    }

    // ------------------------------------------------------------------ play

    public boolean play(int nPort, SurfaceHolder holder) {
        return startPlaying(nPort, holder);
    }

    public boolean playEx(int nPort, SurfaceTexture texture) {
        return startPlaying(nPort, texture);
    }

    private boolean startPlaying(int nPort, Object surface) {
        synchronized (this) {
            Port p = port(nPort);
            if (p == null || surface == null) return fail(nPort, ERROR_PARA);
            if (!p.streamOpen && p.fileFrames == null) return fail(nPort, ERROR_ORDER);
            p.window = surface;
            p.playing = true;
            p.paused = false;
            if (p.fileFrames != null && p.fileThread == null) {
                final Port filePort = p;
                p.fileThread = new Thread(() -> playFile(nPort, filePort), "PlayM4-file-" + nPort);
                p.fileThread.start();
            }
        }
        return true;
    }

    public boolean stop(int nPort) {
        Thread thread;
        synchronized (this) {
            Port p = port(nPort);
            if (p == null) return fail(nPort, ERROR_PARA);
            p.playing = false;
            p.paused = false;
            thread = p.fileThread;
            p.fileThread = null;
            if (soundPort == nPort) soundPort = -1;
        }
        join(thread);
        return true;
    }

    public synchronized boolean pause(int nPort, int nPause) {
        Port p = port(nPort);
        if (p == null || (nPause != 0 && nPause != 1)) return fail(nPort, ERROR_PARA);
        if (!p.playing) return fail(nPort, ERROR_ORDER);
        p.paused = nPause == 1;
        return true;
    }

    public synchronized boolean fast(int nPort) {
        return changeSpeed(nPort, 2f);
    }

    public synchronized boolean slow(int nPort) {
        return changeSpeed(nPort, 0.5f);
    }

    private boolean changeSpeed(int nPort, float factor) {
        Port p = port(nPort);
        if (p == null) return fail(nPort, ERROR_PARA);
        float speed = p.speed * factor;
        if (speed > MAX_SPEED || speed < MIN_SPEED) return fail(nPort, ERROR_ORDER);
        p.speed = speed;
        return true;
    }

    public synchronized boolean playSound(int nPort) {
        Port p = port(nPort);
        if (p == null) return fail(nPort, ERROR_PARA);
        if (!p.playing) return fail(nPort, ERROR_ORDER);
        // Only records which port has sound; no audio is decoded or played here, unlike the
        // library, which plays the port's audio.
        soundPort = nPort;
        return true;
    }

    public synchronized boolean stopSound() {
        soundPort = -1;
        return true;
    }

    public synchronized boolean setDisplayCB(int nPort, PlayerCallBack.PlayerDisplayCB cb) {
        Port p = port(nPort);
        if (p == null) return fail(nPort, ERROR_PARA);
        p.displayCB = cb;
        return true;
    }

    /**
     * Shows one frame: the display callback fires, the OSD time becomes the wall clock, the frame
     * counts for the frame rate, and its private data goes to the IVS callback when that
     * rendering is on.
     */
    private void show(int nPort, Port p, byte[] frame, int index) {
        PlayerCallBack.PlayerDisplayCB display;
        PlayerCallBack.PlayerIVSDrawFunCB ivs = null;
        byte[] privateData = null;
        synchronized (this) {
            if (ports[nPort] != p) return;
            long now = System.currentTimeMillis();
            p.shownWidth = WIDTH;
            p.shownHeight = HEIGHT;
            p.osdTime = now;
            p.shownTimes.addLast(now);
            while (p.shownTimes.peekFirst() < now - 1000) p.shownTimes.removeFirst();
            display = p.displayCB;
            if ((p.renderTypes & IVS_RENDER_TYPE) != 0 && p.ivsCB != null) {
                privateData = StandInStream.privateData(frame);
                ivs = p.ivsCB;
            }
        }
        // The display callback gets a null buffer of size 0 here, where the library passes the
        // decoded picture.
        if (display != null) display.onDisplay(nPort, null, 0, WIDTH, HEIGHT, index, 0, 0);
        if (privateData != null) {
            ivs.onIVSDrawFun(nPort, 0, index, 0xBD, WIDTH, HEIGHT, privateData.length,
                    StandInStream.FRAMES_PER_SECOND, index * StandInStream.FRAME_MILLIS, privateData);
        }
    }

    public synchronized int getCurrentFrameRate(int nPort) {
        Port p = port(nPort);
        if (p == null) {
            fail(nPort, ERROR_PARA);
            return -1;
        }
        long now = System.currentTimeMillis();
        int count = 0;
        for (long time : p.shownTimes) {
            if (time >= now - 1000) count++;
        }
        return count;
    }

    public synchronized boolean setExpectedFrameRate(int nPort, float fFrameRate, int nFlag) {
        Port p = port(nPort);
        if (p == null || fFrameRate <= 0) return fail(nPort, ERROR_PARA);
        p.expectedFrameRate = fFrameRate;
        return true;
    }

    public synchronized boolean setDecodeThreadNumber(int nPort, int nNum) {
        Port p = port(nPort);
        if (p == null || nNum < 1 || nNum > 8) return fail(nPort, ERROR_PARA);
        p.decodeThreads = nNum;
        return true;
    }

    // ------------------------------------------------------------------ picture

    public synchronized boolean getPictureSize(int nPort, MPInteger width, MPInteger height) {
        Port p = port(nPort);
        if (p == null || width == null || height == null) return fail(nPort, ERROR_PARA);
        if (p.shownWidth == 0) return fail(nPort, ERROR_ORDER);
        width.value = p.shownWidth;
        height.value = p.shownHeight;
        return true;
    }

    /**
     * A JPEG of the shown (blank) picture. jpegSize gets the JPEG's size even when the buffer is
     * refused, so a first call with no buffer asks for the size.
     */
    public synchronized boolean getBmpEx(int nPort, byte[] buffer, int nBufSize, MPInteger jpegSize) {
        Port p = port(nPort);
        if (p == null || jpegSize == null) return fail(nPort, ERROR_PARA);
        if (p.shownWidth == 0) return fail(nPort, ERROR_ORDER);
        byte[] jpeg = blankJpeg(p.shownWidth, p.shownHeight);
        jpegSize.value = jpeg.length;
        if (buffer == null || nBufSize < jpeg.length || buffer.length < jpeg.length) {
            return fail(nPort, ERROR_BUFFER);
        }
        System.arraycopy(jpeg, 0, buffer, 0, jpeg.length);
        return true;
    }

    private byte[] blankJpeg(int width, int height) {
        if (blankJpeg == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            blankJpeg = out.toByteArray();
        }
        return blankJpeg;
    }

    public synchronized boolean getSystemTime(int nPort, MPSystemTime time) {
        Port p = port(nPort);
        if (p == null || time == null) return fail(nPort, ERROR_PARA);
        if (p.osdTime == 0) return fail(nPort, ERROR_ORDER);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(p.osdTime);
        time.year = calendar.get(Calendar.YEAR);
        time.month = calendar.get(Calendar.MONTH) + 1;
        time.day = calendar.get(Calendar.DAY_OF_MONTH);
        time.hour = calendar.get(Calendar.HOUR_OF_DAY);
        time.min = calendar.get(Calendar.MINUTE);
        time.sec = calendar.get(Calendar.SECOND);
        return true;
    }

    // ------------------------------------------------------------------ overlays and private data

    public synchronized boolean setPrivateFatio(int nPort, float fRatio) {
        return port(nPort) != null || fail(nPort, ERROR_PARA);
    }

    public synchronized boolean setOverlayPriInfoFlag(int nPort, int nType, int nFlag, String fontPath) {
        return port(nPort) != null || fail(nPort, ERROR_PARA);
    }

    public synchronized boolean renderPrivateData(int nPort, int nIntelType, int bTrue) {
        Port p = port(nPort);
        if (p == null) return fail(nPort, ERROR_PARA);
        p.renderTypes = bTrue == 1 ? p.renderTypes | nIntelType : p.renderTypes & ~nIntelType;
        return true;
    }

    public synchronized boolean renderPrivateDataEx(int nPort, int nIntelType, int nSubType, int bTrue) {
        return port(nPort) != null || fail(nPort, ERROR_PARA);
    }

    public synchronized boolean setIVSDrawFunCallback(int nPort, PlayerCallBack.PlayerIVSDrawFunCB cb) {
        Port p = port(nPort);
        if (p == null) return fail(nPort, ERROR_PARA);
        p.ivsCB = cb;
        return true;
    }

    // ------------------------------------------------------------------ pre-record

    public synchronized boolean setPreRecordFlag(int nPort, boolean bFlag) {
        Port p = port(nPort);
        if (p == null) return fail(nPort, ERROR_PARA);
        p.preRecord = bFlag;
        p.preRecordHeaderSent = false;
        return true;
    }

    public synchronized boolean setPreRecordCallBack(int nPort, PlayerCallBack.PlayerPreRecordCB cb) {
        Port p = port(nPort);
        if (p == null) return fail(nPort, ERROR_PARA);
        p.preRecordCB = cb;
        p.preRecordHeaderSent = false;
        return true;
    }

    // ------------------------------------------------------------------ windows and regions

    public boolean setVideoWindow(int nPort, int nRegionNum, SurfaceHolder holder) {
        return setWindow(nPort, nRegionNum, holder);
    }

    public boolean setVideoWindowEx(int nPort, int nRegionNum, SurfaceTexture texture) {
        return setWindow(nPort, nRegionNum, texture);
    }

    private synchronized boolean setWindow(int nPort, int nRegionNum, Object surface) {
        Port p = port(nPort);
        if (p == null) return fail(nPort, ERROR_PARA);
        if (nRegionNum == 0) {
            p.window = surface;
            return true;
        }
        FecPort fecPort = fecPort(p, nRegionNum);
        if (fecPort == null) return fail(nPort, ERROR_PARA);
        fecPort.window = surface != null;
        return true;
    }

    /**
     * holder and bEnable are ignored here; only the port, the region and the rect are checked and
     * stored.
     */
    public boolean setDisplayRegion(int nPort, int nRegionNum, MPRect rect, SurfaceHolder holder, int bEnable) {
        return setRegion(nPort, nRegionNum, rect);
    }

    public boolean setDisplayRegionEx(int nPort, int nRegionNum, MPRect rect, SurfaceTexture texture, int bEnable) {
        return setRegion(nPort, nRegionNum, rect);
    }

    /**
     * A null rect shows the whole picture; any other must lie inside the shown picture.
     */
    private synchronized boolean setRegion(int nPort, int nRegionNum, MPRect rect) {
        Port p = port(nPort);
        if (p == null || (nRegionNum != 0 && fecPort(p, nRegionNum) == null)) {
            return fail(nPort, ERROR_PARA);
        }
        if (rect == null) {
            p.displayRegion = null;
            return true;
        }
        if (p.shownWidth == 0) return fail(nPort, ERROR_ORDER);
        if (rect.left < 0 || rect.top < 0 || rect.right > p.shownWidth || rect.bottom > p.shownHeight
                || rect.left >= rect.right || rect.top >= rect.bottom) {
            return fail(nPort, ERROR_PARA);
        }
        p.displayRegion = rect;
        return true;
    }

    // ------------------------------------------------------------------ fish-eye

    public synchronized boolean enableFEC(int nPort) {
        Port p = port(nPort);
        if (p == null) return fail(nPort, ERROR_PARA);
        if (!p.playing) return fail(nPort, ERROR_ORDER);
        // Only a flag that getPortFEC and disableFEC check; nothing is corrected or drawn here,
        // unlike the library's fish-eye correction.
        p.fec = true;
        return true;
    }

    public synchronized boolean disableFEC(int nPort) {
        Port p = port(nPort);
        if (p == null) return fail(nPort, ERROR_PARA);
        if (!p.fec) return fail(nPort, ERROR_ORDER);
        p.fec = false;
        Arrays.fill(p.fecPorts, null);
        return true;
    }

    /**
     * Opens the lowest free correction sub-port of 2..5 for a place (1..3) and a correction
     * (0..7); -1 when none.
     */
    public synchronized int getPortFEC(int nPort, int nPlaceType, int nCorrectType) {
        Port p = port(nPort);
        if (p == null || nPlaceType < 1 || nPlaceType > 3 || nCorrectType < 0 || nCorrectType > 7) {
            fail(nPort, ERROR_PARA);
            return -1;
        }
        if (!p.fec) {
            fail(nPort, ERROR_ORDER);
            return -1;
        }
        for (int i = FIRST_FEC_PORT; i <= LAST_FEC_PORT; i++) {
            if (p.fecPorts[i] == null) {
                p.fecPorts[i] = new FecPort();
                return i;
            }
        }
        fail(nPort, ERROR_ORDER);
        return -1;
    }

    public synchronized boolean delPortFEC(int nPort, int nSubPort) {
        Port p = port(nPort);
        if (p == null || fecPort(p, nSubPort) == null) return fail(nPort, ERROR_PARA);
        p.fecPorts[nSubPort] = null;
        return true;
    }

    private FecPort fecPort(Port p, int nSubPort) {
        return nSubPort >= FIRST_FEC_PORT && nSubPort <= LAST_FEC_PORT ? p.fecPorts[nSubPort] : null;
    }

    private FecPort fecPort(int nPort, int nSubPort) {
        Port p = port(nPort);
        return p == null ? null : fecPort(p, nSubPort);
    }

    public boolean setWnd(int nPort, int nSubPort, SurfaceHolder holder) {
        return setFecWindow(nPort, nSubPort, holder);
    }

    public boolean setWndEx(int nPort, int nSubPort, SurfaceTexture texture) {
        return setFecWindow(nPort, nSubPort, texture);
    }

    private synchronized boolean setFecWindow(int nPort, int nSubPort, Object surface) {
        FecPort fecPort = fecPort(nPort, nSubPort);
        if (fecPort == null) return fail(nPort, ERROR_PARA);
        fecPort.window = surface != null;
        return true;
    }

    public synchronized boolean getParamFEC(int nPort, int nSubPort, FISHEYE_PARAM param) {
        FecPort fecPort = fecPort(nPort, nSubPort);
        if (fecPort == null || param == null) return fail(nPort, ERROR_PARA);
        if (param.ptzParam == null) param.ptzParam = new PTZ_PARAM();
        if (param.cycleParam == null) param.cycleParam = new CYCLE_PARAM();
        param.zoom = fecPort.zoom;
        param.wideScanOffset = fecPort.wideScanOffset;
        param.ptzParam.ptzPositionX = fecPort.ptzX;
        param.ptzParam.ptzPositionY = fecPort.ptzY;
        return true;
    }

    /**
     * updateType 8 sets the PTZ position, 2 the zoom with it, 4 the wide-scan offset.
     */
    public synchronized boolean setParamFEC(int nPort, int nSubPort, FISHEYE_PARAM param) {
        FecPort fecPort = fecPort(nPort, nSubPort);
        if (fecPort == null || param == null) return fail(nPort, ERROR_PARA);
        switch (param.updateType) {
            case 2:
                fecPort.zoom = param.zoom;
                // the zoom comes with the PTZ position
            case 8:
                if (param.ptzParam == null) return fail(nPort, ERROR_PARA);
                fecPort.ptzX = param.ptzParam.ptzPositionX;
                fecPort.ptzY = param.ptzParam.ptzPositionY;
                return true;
            case 4:
                fecPort.wideScanOffset = param.wideScanOffset;
                return true;
            default:
                return fail(nPort, ERROR_PARA);
        }
    }

    /**
     * The PTZ position moved by a drag: current + (end - start), kept within 0..1.
     */
    public synchronized boolean setPTZ2Window(int nPort, int nSubPort, PTZ_PARAM current, PTZ_PARAM start,
                                              PTZ_PARAM end, MPFloat outX, MPFloat outY) {
        if (fecPort(nPort, nSubPort) == null || current == null || start == null
                || end == null || outX == null || outY == null) {
            return fail(nPort, ERROR_PARA);
        }
        outX.fValue = within01(current.ptzPositionX + end.ptzPositionX - start.ptzPositionX);
        outY.fValue = within01(current.ptzPositionY + end.ptzPositionY - start.ptzPositionY);
        return true;
    }

    private static float within01(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    public synchronized boolean setFish3DRotate(int nPort, int nSubPort, SRTRANS_PARAM param) {
        FecPort fecPort = fecPort(nPort, nSubPort);
        if (fecPort == null || param == null || param.srtransElement == null) return fail(nPort, ERROR_PARA);
        fecPort.rotationX += param.srtransElement.fAxisX;
        fecPort.rotationY += param.srtransElement.fAxisY;
        fecPort.rotationZ += param.srtransElement.fAxisZ;
        fecPort.rotation += param.srtransElement.fValue;
        return true;
    }

    // ------------------------------------------------------------------ files

    public synchronized boolean setFileRefCB(int nPort, PlayerCallBack.PlayerFileRefCB cb) {
        Port p = port(nPort);
        if (p == null) return fail(nPort, ERROR_PARA);
        p.fileRefCB = cb;
        return true;
    }

    public synchronized boolean setFileEndCB(int nPort, PlayerCallBack.PlayerPlayEndCB cb) {
        Port p = port(nPort);
        if (p == null) return fail(nPort, ERROR_PARA);
        p.fileEndCB = cb;
        return true;
    }

    public boolean openFile(int nPort, String path) {
        PlayerCallBack.PlayerFileRefCB fileRef;
        synchronized (this) {
            Port p = port(nPort);
            if (p == null || path == null) return fail(nPort, ERROR_PARA);
            if (p.streamOpen || p.fileFrames != null) return fail(nPort, ERROR_ORDER);
            byte[] data;
            try {
                data = Files.readAllBytes(Paths.get(path));
            } catch (IOException | RuntimeException e) {
                return fail(nPort, ERROR_FILE);
            }
            if (data.length < StandInStream.HEADER_SIZE) return fail(nPort, ERROR_FILE);
            p.header = StandInStream.header(data);
            p.fileFrames = StandInStream.frames(data);
            p.currentFrame = 0;
            fileRef = p.fileRefCB;
        }
        if (fileRef != null) fileRef.onFileRefDone(nPort);
        return true;
    }

    public boolean closeFile(int nPort) {
        Thread thread;
        synchronized (this) {
            Port p = port(nPort);
            if (p == null) return fail(nPort, ERROR_PARA);
            if (p.fileFrames == null) return fail(nPort, ERROR_ORDER);
            p.fileFrames = null;
            p.playing = false;
            thread = p.fileThread;
            p.fileThread = null;
        }
        join(thread);
        return true;
    }

    /**
     * The file's frames at 25 a second times the speed, then the end callback.
     */
    private void playFile(int nPort, Port p) {
        while (true) {
            byte[] frame;
            int index;
            long delay;
            synchronized (this) {
                if (p.fileThread != Thread.currentThread()) return;
                if (p.paused) {
                    frame = null;
                    index = -1;
                } else if (p.currentFrame >= p.fileFrames.size()) {
                    break;
                } else {
                    index = p.currentFrame++;
                    frame = p.fileFrames.get(index);
                }
                delay = (long) (StandInStream.FRAME_MILLIS / p.speed);
            }
            if (frame != null) show(nPort, p, frame, index);
            try {
                Thread.sleep(Math.max(1, delay));
            } catch (InterruptedException e) {
                return;
            }
        }
        PlayerCallBack.PlayerPlayEndCB end;
        synchronized (this) {
            p.fileThread = null;
            p.playing = false;
            end = p.fileEndCB;
        }
        if (end != null) end.onPlayEnd(nPort);
    }

    /**
     * The port with an open file; null, with its error set, without one.
     */
    private Port filePort(int nPort) {
        Port p = port(nPort);
        if (p == null || p.fileFrames == null) {
            fail(nPort, p == null ? ERROR_PARA : ERROR_ORDER);
            return null;
        }
        return p;
    }

    public synchronized long getFileTime(int nPort) {
        Port p = filePort(nPort);
        return p == null ? -1 : p.fileFrames.size() * StandInStream.FRAME_MILLIS;
    }

    public synchronized int getPlayedTime(int nPort) {
        Port p = filePort(nPort);
        return p == null ? -1 : p.currentFrame * StandInStream.FRAME_MILLIS;
    }

    public synchronized int getFileTotalFrames(int nPort) {
        Port p = filePort(nPort);
        return p == null ? -1 : p.fileFrames.size();
    }

    public synchronized boolean setCurrentFrameNum(int nPort, int nFrameNum) {
        Port p = filePort(nPort);
        if (p == null) return false;
        if (nFrameNum < 0 || nFrameNum >= p.fileFrames.size()) return fail(nPort, ERROR_PARA);
        p.currentFrame = nFrameNum;
        return true;
    }

    private static void join(Thread thread) {
        if (thread == null || thread == Thread.currentThread()) return;
        thread.interrupt();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
