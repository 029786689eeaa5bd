/*
 * Stand-in for the platform's media server and the native client library behind
 * com.hikvision.hpsclient.HPSClient (libHPSClient and the libraries beside it), which can't be had
 * here: a Robolectric shadow of HPSClient's native methods. A session reads its URL (a stream in
 * the stand-in format, com.hikvision.stubs.StandInStream) with java.net.URL and sends the header
 * (type 1), then one frame a message (type 2) at 25 a second; live streams start over at the end,
 * playback by time ends with type 100. Talk sessions answer each voice buffer with the same bytes
 * (type 18), as a device that repeats what it hears. Errors are HPSErrorCode's constants.
 */
package com.hikvision.stubs;

import com.google.gson.JsonParser;
import com.hikvision.hpsclient.AbsTime;
import com.hikvision.hpsclient.AudioParam;
import com.hikvision.hpsclient.HPSClient;
import com.hikvision.hpsclient.HPSDataCallback;
import com.hikvision.hpsclient.HPSErrorCode;
import com.hikvision.hpsclient.HPSVoiceDataCallBack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.DateTimeException;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

@Implements(HPSClient.class)
public class ShadowHPSClient {
    private static final int DEFAULT_AUDIO_TYPE = 49153;

    private static final Map<Integer, Session> SESSIONS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_HANDLE = new AtomicInteger(1);
    private static volatile boolean initialized;
    private static volatile int audioEncodeType = DEFAULT_AUDIO_TYPE;

    private enum Kind { NONE, LIVE, PLAYBACK, TALK, BROADCAST }

    /**
     * Sets the audio type that the stand-in device reports to getAudioInfo.
     */
    public static void setDeviceAudioType(int encodeType) {
        audioEncodeType = encodeType;
    }

    private static final class Session {
        final int handle;
        volatile int lastError;
        volatile Kind kind = Kind.NONE;
        URL url;
        HPSDataCallback dataCallback;
        HPSVoiceDataCallBack voiceCallback;
        byte[] header;
        volatile boolean headerSent;
        ZonedDateTime start;
        ZonedDateTime end;
        volatile float rate = 1f;
        volatile int extract = 1;
        volatile boolean paused;
        volatile boolean stopped;
        volatile Thread thread;
        OutputStream record;

        Session(int handle) {
            this.handle = handle;
        }

        boolean fail(int error) {
            lastError = error;
            return false;
        }

        synchronized void startThread() {
            stopped = false;
            paused = false;
            headerSent = false;
            final Thread delivery = new Thread(this::deliver, "HPS-session-" + handle);
            thread = delivery;
            delivery.start();
        }

        /**
         * Ends delivery; no message comes after this returns, unless it is called from a callback.
         */
        void stop() {
            Thread delivery;
            synchronized (this) {
                stopped = true;
                delivery = thread;
                thread = null;
            }
            if (delivery != null && delivery != Thread.currentThread()) {
                delivery.interrupt();
                try {
                    delivery.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            closeRecord();
        }

        private boolean running() {
            return !stopped && thread == Thread.currentThread();
        }

        private void deliver() {
            try {
                byte[] stream = read(url);
                send(HPSClient.STREAM_HEAD, header);
                if (kind == Kind.LIVE) {
                    while (running()) {
                        List<byte[]> frames = StandInStream.frames(stream);
                        sendFrames(frames, 0, Integer.MAX_VALUE);
                        if (frames.isEmpty()) Thread.sleep(StandInStream.FRAME_MILLIS);
                        if (running()) stream = read(url);
                    }
                } else {
                    List<byte[]> frames = StandInStream.frames(stream);
                    LocalDate day = start.toLocalDate();
                    ZonedDateTime midnight = day.atStartOfDay(start.getZone());
                    int first = (int) (Duration.between(midnight, start).toMillis() / StandInStream.FRAME_MILLIS);
                    int last = (int) (Duration.between(midnight, end).toMillis() / StandInStream.FRAME_MILLIS);
                    if (sendFrames(frames, first, last) && running()) {
                        send(HPSClient.STREAM_PLAYBACK_FINISH, new byte[0]);
                    }
                }
            } catch (IOException e) {
                if (running()) {
                    stopped = true;
                    lastError = HPSErrorCode.HPS_PUBLIC__SOCKET_CONNECT_FAILED;
                    dataCallback.onHPSException(handle, 0, HPSErrorCode.HPS_PUBLIC__SOCKET_CONNECT_FAILED);
                }
            } catch (InterruptedException e) {
                // stopped
            }
        }

        /**
         * Sends frames first..last (clamped to the stream) at 25 a second times the rate; false
         * when stopped on the way.
         */
        private boolean sendFrames(List<byte[]> frames, int first, int last) throws InterruptedException {
            int end = Math.min(last, frames.size());
            for (int i = Math.max(0, first); i < end; i++) {
                while (paused && running()) {
                    Thread.sleep(5);
                }
                if (!running()) return false;
                if ((i - first) % extract == 0) {
                    send(HPSClient.STREAM_DATA, frames.get(i));
                }
                Thread.sleep(Math.max(1, (long) (StandInStream.FRAME_MILLIS / rate)));
            }
            return true;
        }

        private void send(int type, byte[] data) {
            if (type != HPSClient.STREAM_PLAYBACK_FINISH) {
                synchronized (this) {
                    if (type == HPSClient.STREAM_HEAD) headerSent = true;
                    writeRecord(data);
                }
            }
            dataCallback.onHPSStreamData(handle, type, data.clone(), data.length);
        }

        synchronized boolean startRecord(File dir) {
            if (!dir.isDirectory()) return fail(HPSErrorCode.HPS_PUBLIC__FUNC_PARAMS_INVALID);
            closeRecord();
            try {
                record = new FileOutputStream(new File(dir, "record_" + handle + "_" + System.currentTimeMillis() + ".ps"));
            } catch (IOException e) {
                return fail(HPSErrorCode.HPS_STREAM__FILE_OPEN_FAIL);
            }
            if (headerSent) writeRecord(header);
            return true;
        }

        private synchronized void writeRecord(byte[] data) {
            if (record == null) return;
            try {
                record.write(data);
            } catch (IOException e) {
                closeRecord();
            }
        }

        synchronized void closeRecord() {
            if (record == null) return;
            try {
                record.close();
            } catch (IOException ignored) {
                // the file keeps what was written
            }
            record = null;
        }
    }

    private static byte[] read(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        }
    }

    private static Session session(int handle) {
        return SESSIONS.get(handle);
    }

    /**
     * The session, ready to open a stream on; null (with its error set) when it can't.
     */
    private static Session idleSession(int handle) {
        Session session = session(handle);
        if (session != null && session.kind != Kind.NONE && !session.stopped) {
            session.fail(HPSErrorCode.HPS_PUBLIC__FUNC_NOT_SUPPORT);
            return null;
        }
        return session;
    }

    private static URL parseUrl(Session session, String url) {
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            session.fail(HPSErrorCode.HPS_PUBLIC__URL_FORMAT_INVALID);
            return null;
        }
    }

    /**
     * Opens the stream's URL once and keeps its header; false with the error set when it can't.
     */
    private static boolean open(Session session, String url) {
        URL parsed = parseUrl(session, url);
        if (parsed == null) return false;
        try {
            session.header = StandInStream.header(read(parsed));
        } catch (IOException e) {
            return session.fail(HPSErrorCode.HPS_PUBLIC__SOCKET_CONNECT_FAILED);
        }
        session.url = parsed;
        return true;
    }

    private static boolean configValid(String configJson, int configJsonLength) {
        if (configJson == null || configJson.isEmpty()) return configJsonLength == 0;
        if (configJson.length() != configJsonLength) return false;
        try {
            return JsonParser.parseString(configJson).isJsonObject();
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static ZonedDateTime parseTime(String time) {
        try {
            TemporalAccessor parsed = DateTimeFormatter.ISO_DATE_TIME.parse(time);
            LocalDateTime local = LocalDateTime.from(parsed);
            ZoneId zone = parsed.isSupported(ChronoField.OFFSET_SECONDS)
                    ? ZoneId.from(parsed) : ZoneId.systemDefault();
            return local.atZone(zone);
        } catch (DateTimeException e) {
            return null;
        }
    }

    private static ZonedDateTime toTime(AbsTime time) {
        try {
            return LocalDateTime.of(time.getYear(), time.getMonth(), time.getDay(), time.getHour(),
                    time.getMinute(), time.getSecond()).atZone(ZoneId.systemDefault());
        } catch (DateTimeException e) {
            return null;
        }
    }

    /**
     * Sets the playback range; both times must be given and the end must come after the start.
     */
    private static boolean setRange(Session session, ZonedDateTime start, ZonedDateTime end) {
        if (start == null || end == null || !end.isAfter(start)) {
            return session.fail(HPSErrorCode.HPS_PUBLIC__FUNC_PARAMS_INVALID);
        }
        session.start = start;
        session.end = end.withZoneSameInstant(start.getZone());
        return true;
    }

    private static boolean startPlayback(int nHandle, HPSDataCallback callback, String url,
                                         ZonedDateTime start, ZonedDateTime end) {
        Session session = idleSession(nHandle);
        if (session == null) return false;
        if (!setRange(session, start, end) || !open(session, url)) return false;
        session.dataCallback = callback;
        session.kind = Kind.PLAYBACK;
        session.rate = 1f;
        session.startThread();
        return true;
    }

    private static boolean startVoice(int nHandle, HPSVoiceDataCallBack callback, String url, Kind kind) {
        Session session = idleSession(nHandle);
        if (session == null) return false;
        URL parsed = parseUrl(session, url);
        if (parsed == null) return false;
        session.url = parsed;
        session.voiceCallback = callback;
        session.kind = kind;
        session.stopped = false;
        return true;
    }

    // ------------------------------------------------------------------ the natives

    @Implementation
    protected static int getLastError(int nHandle) {
        Session session = session(nHandle);
        return session == null ? HPSErrorCode.HPS_PUBLIC__SESSIONHANDLE_INVALID : session.lastError;
    }

    @Implementation
    protected static boolean initLib(boolean bOpenLog) {
        initialized = true;
        return true;
    }

    @Implementation
    protected static boolean finishLib() {
        for (Session session : SESSIONS.values()) {
            session.stop();
        }
        SESSIONS.clear();
        initialized = false;
        return true;
    }

    @Implementation
    protected static int createSession() {
        if (!initialized) return -1;
        int handle = NEXT_HANDLE.getAndIncrement();
        SESSIONS.put(handle, new Session(handle));
        return handle;
    }

    @Implementation
    protected static boolean startRealPlay(int nHandle, HPSDataCallback callback, String pPlayUrl, String pToken,
                                           int nTokenLen, String pConfigJson, int nConfigJsonLen) {
        Session session = idleSession(nHandle);
        if (session == null) return false;
        if (!configValid(pConfigJson, nConfigJsonLen)) {
            return session.fail(HPSErrorCode.HPS_PUBLIC__FUNC_PARAMS_INVALID);
        }
        if (!open(session, pPlayUrl)) return false;
        session.dataCallback = callback;
        session.kind = Kind.LIVE;
        session.startThread();
        return true;
    }

    @Implementation
    protected static boolean playbackByTime(int nHandle, HPSDataCallback callback, String pVodUrl, String pToken,
                                            int nTokenLen, AbsTime stAbsStart, AbsTime stAbsEnd) {
        return startPlayback(nHandle, callback, pVodUrl, toTime(stAbsStart), toTime(stAbsEnd));
    }

    @Implementation
    protected static boolean playbackByTimeEx(int nHandle, HPSDataCallback callback, String pVodUrl, String pToken,
                                              int nTokenLen, String pStartTime, String pEndTime,
                                              String pConfigJson, int nConfigJsonLen) {
        Session session = session(nHandle);
        if (session != null && !configValid(pConfigJson, nConfigJsonLen)) {
            return session.fail(HPSErrorCode.HPS_PUBLIC__FUNC_PARAMS_INVALID);
        }
        return startPlayback(nHandle, callback, pVodUrl, parseTime(pStartTime), parseTime(pEndTime));
    }

    @Implementation
    protected static boolean startVoiceTalk(int nHandle, HPSVoiceDataCallBack callback, String pVoiceUrl,
                                            String pToken, int nTokenlen) {
        return startVoice(nHandle, callback, pVoiceUrl, Kind.TALK);
    }

    @Implementation
    protected static boolean startBroadcast(int nHandle, HPSVoiceDataCallBack callback, String pVoiceUrl,
                                            String pIndexCodes, String pToken, int nTokenLen) {
        return startVoice(nHandle, callback, pVoiceUrl, Kind.BROADCAST);
    }

    @Implementation
    protected static boolean destroySession(int nHandle) {
        Session session = SESSIONS.remove(nHandle);
        if (session == null) return false;
        session.stop();
        return true;
    }

    @Implementation
    protected static boolean setRtspTimeout(int nHandle, int nSecond) {
        Session session = session(nHandle);
        if (session == null) return false;
        return nSecond > 0 || session.fail(HPSErrorCode.HPS_PUBLIC__FUNC_PARAMS_INVALID);
    }

    @Implementation
    protected static boolean forceIFrame(int nHandle) {
        return session(nHandle) != null;
    }

    /**
     * Sends every n-th frame from then on.
     */
    @Implementation
    protected static boolean setExtractFrame(int nHandle, int nExtract) {
        Session session = session(nHandle);
        if (session == null) return false;
        if (nExtract < 1) return session.fail(HPSErrorCode.HPS_PUBLIC__FUNC_PARAMS_INVALID);
        session.extract = nExtract;
        return true;
    }

    /**
     * Restarts a playback session with new times.
     */
    @Implementation
    protected static boolean randomPlayByAbs(int nHandle, AbsTime stAbsStart, AbsTime stAbsEnd) {
        Session session = session(nHandle);
        if (session == null) return false;
        if (session.kind != Kind.PLAYBACK) return session.fail(HPSErrorCode.HPS_PUBLIC__FUNC_NOT_SUPPORT);
        if (!setRange(session, toTime(stAbsStart), toTime(stAbsEnd))) return false;
        session.stop();
        session.startThread();
        return true;
    }

    @Implementation
    protected static boolean stop(int nHandle) {
        Session session = session(nHandle);
        if (session == null) return false;
        session.stop();
        return true;
    }

    @Implementation
    protected static boolean pause(int nHandle) {
        return hold(nHandle, true);
    }

    @Implementation
    protected static boolean resume(int nHandle) {
        return hold(nHandle, false);
    }

    private static boolean hold(int nHandle, boolean paused) {
        Session session = session(nHandle);
        if (session == null) return false;
        if ((session.kind != Kind.LIVE && session.kind != Kind.PLAYBACK) || session.stopped) {
            return session.fail(HPSErrorCode.HPS_PUBLIC__FUNC_NOT_SUPPORT);
        }
        session.paused = paused;
        return true;
    }

    @Implementation
    protected static boolean changeRate(int nHandle, float nRate) {
        Session session = session(nHandle);
        if (session == null) return false;
        if (session.kind != Kind.PLAYBACK) return session.fail(HPSErrorCode.HPS_PUBLIC__FUNC_NOT_SUPPORT);
        if (nRate <= 0) return session.fail(HPSErrorCode.HPS_PUBLIC__FUNC_PARAMS_INVALID);
        session.rate = nRate;
        return true;
    }

    @Implementation
    protected static boolean getAudioInfo(int nHandle, AudioParam audioInfo) {
        Session session = session(nHandle);
        if (session == null) return false;
        if (session.kind != Kind.TALK && session.kind != Kind.BROADCAST) {
            return session.fail(HPSErrorCode.HPS_PUBLIC__FUNC_NOT_SUPPORT);
        }
        if (audioInfo == null) return session.fail(HPSErrorCode.HPS_PUBLIC__FUNC_PARAMS_INVALID);
        audioInfo.encodeType = audioEncodeType;
        return true;
    }

    @Implementation
    protected static boolean sendVoiceData(int nHandle, byte[] pcBuffer, int nBufferLen) {
        Session session = session(nHandle);
        if (session == null) return false;
        if ((session.kind != Kind.TALK && session.kind != Kind.BROADCAST) || session.stopped) {
            return session.fail(HPSErrorCode.HPS_PUBLIC__FUNC_NOT_SUPPORT);
        }
        if (pcBuffer == null || nBufferLen < 0 || nBufferLen > pcBuffer.length) {
            return session.fail(HPSErrorCode.HPS_PUBLIC__FUNC_PARAMS_INVALID);
        }
        if (session.kind == Kind.TALK) {
            session.voiceCallback.onHPSVoiceData(nHandle, HPSClient.VOICE_DATA,
                    Arrays.copyOf(pcBuffer, nBufferLen), nBufferLen);
        }
        return true;
    }

    /**
     * Writes what the session sends (header, frames) to a new file in the folder.
     */
    @Implementation
    protected static boolean recordStream(int nHandle, String pDirPath) {
        Session session = session(nHandle);
        if (session == null) return false;
        if (pDirPath == null) return session.fail(HPSErrorCode.HPS_PUBLIC__FUNC_PARAMS_INVALID);
        return session.startRecord(new File(pDirPath));
    }
}
