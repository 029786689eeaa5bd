/*
 * Calls HPSClient's static API directly, on one session per test. setUp writes a 40-byte header
 * and fifty 8-byte frames to a file, initialises the library and opens a session; tearDown
 * destroys the session and finishes the library. The anonymous callback turns each stream message
 * into a string on a queue, so the tests assert the sequence of header, frames and end. Stream
 * time maps to frames at 25 a second, so second s starts at frame 25·s.
 */
package com.hikvision.hpsclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The stream client's public calls beyond the player's, as a caller of HPSClient uses them.
 */
@RunWith(RobolectricTestRunner.class)
public class HPSClientTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Messages as "type" for the header and the end, "type:frame" for frames.
     */
    private final BlockingQueue<String> messages = new LinkedBlockingQueue<>();
    /**
     * A frame is read as the int at bytes 4..7, which is the index each frame carries after its
     * start code. The expected "2:n" strings imply that STREAM_DATA is 2 and the header type is 1.
     */
    private final HPSDataCallback callback = new HPSDataCallback() {
        @Override
        public void onHPSStreamData(int handle, int type, byte[] data, int length) {
            messages.add(type == HPSClient.STREAM_DATA ? type + ":" + ByteBuffer.wrap(data, 4, 4).getInt() : "" + type);
        }

        @Override
        public void onHPSException(int handle, int msgOpt, int errorCode) {
            messages.add("exception " + errorCode);
        }
    };
    private byte[] stream;
    private String url;
    private int handle;

    @Before
    public void setUp() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[40]);
        for (int i = 0; i < 50; i++) {
            // Each frame is the four-byte pack start code followed by its index as a big-endian
            // int.
            out.write(ByteBuffer.allocate(8).put(new byte[]{0, 0, 1, (byte) 0xBA}).putInt(i).array());
        }
        stream = out.toByteArray();
        File file = folder.newFile("record.ps");
        Files.write(file.toPath(), stream);
        url = file.toURI().toString();
        // initLib must succeed before createSession; tearDown undoes both in reverse order.
        assertTrue(HPSClient.initLib(false));
        handle = HPSClient.createSession();
    }

    @After
    public void tearDown() {
        HPSClient.destroySession(handle);
        HPSClient.finishLib();
    }

    /**
     * The frame a time built here starts at is 25·second; for example, time(1) is frame 25.
     */
    private static AbsTime time(int second) {
        AbsTime time = new AbsTime();
        time.setYear(2024);
        time.setMonth(5);
        time.setDay(1);
        time.setSecond(second);
        return time;
    }

    private String next() throws InterruptedException {
        return messages.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void playbackByAbsTimeAndRandomPlayRestartAtTheNewTimes() throws Exception {
        assertTrue(HPSClient.playbackByTime(handle, callback, url, null, time(0), time(1)));
        // The header message comes first, then frame 0 of the range 0 to 1 s.
        assertEquals("1", next());
        assertEquals("2:0", next());

        // Messages from the first range may still be queued, so the loop skips until the new
        // session's header arrives.
        assertTrue(HPSClient.randomPlayByAbs(handle, time(1), time(2)));
        String message;
        do {
            message = next();
            assertNotNull(message);
        } while (!"1".equals(message));
        // 1 s × 25 = frame 25, then every frame through 49. The file ends at the 2 s end time,
        // after which STREAM_PLAYBACK_FINISH is sent.
        assertEquals("2:25", next());
        for (int frame = 26; frame < 50; frame++) {
            assertEquals("2:" + frame, next());
        }
        assertEquals("" + HPSClient.STREAM_PLAYBACK_FINISH, next());
    }

    @Test
    public void extractFrameSendsEveryNthFrame() throws Exception {
        // Set before playback starts; with 10, only frames 0, 10, 20 and so on reach the callback.
        assertTrue(HPSClient.setExtractFrame(handle, 10));
        assertTrue(HPSClient.playbackByTimeEx(handle, callback, url, "", "2024-05-01T00:00:00", "2024-05-01T00:00:02", null));
        assertEquals("1", next());
        assertEquals("2:0", next());
        assertEquals("2:10", next());
        assertEquals("2:20", next());
    }

    @Test
    public void recordStreamWritesTheHeaderAndFramesToTheFolder() throws Exception {
        File dir = folder.newFolder("records");
        assertTrue(HPSClient.recordStream(handle, dir.getPath()));
        // 0 to 0.400 s = 10 frames, so the record should hold the header plus frames 0 to 9.
        assertTrue(HPSClient.playbackByTimeEx(handle, callback, url, "", "2024-05-01T00:00:00", "2024-05-01T00:00:00.400", null));
        while (!("" + HPSClient.STREAM_PLAYBACK_FINISH).equals(next())) {
            // frames
        }
        // The session is stopped before the folder is read.
        assertTrue(HPSClient.stop(handle));
        File[] records = dir.listFiles();
        assertEquals(1, records.length);
        // 40 header bytes + 10 frames × 8 bytes = 120 bytes, which must match the start of the
        // written stream exactly.
        assertArrayEquals(java.util.Arrays.copyOf(stream, 40 + 10 * 8), Files.readAllBytes(records[0].toPath()));
    }

    @Test
    public void broadcastTakesVoiceAndSendsNothingBack() throws Exception {
        BlockingQueue<Integer> voice = new LinkedBlockingQueue<>();
        HPSVoiceDataCallBack voiceCallback = new HPSVoiceDataCallBack() {
            @Override
            public void onHPSVoiceData(int nHandle, int type, byte[] data, int length) {
                voice.add(length);
            }

            @Override
            public void onHPSVoiceException(int nHandle, int msgOpt, int errorCode) {
            }
        };
        assertTrue(HPSClient.startBroadcast(handle, voiceCallback, url, "camera1", ""));
        assertTrue(HPSClient.sendVoiceData(handle, new byte[160], 160));
        // No voice callback within 200 ms: the broadcast takes voice in but returns none.
        assertNull(voice.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void sessionCallsNeedAnOpenSession() {
        assertTrue(HPSClient.setRtspTimeout(handle, 10));
        assertTrue(HPSClient.forceIFrame(handle));
        // An unopened handle fails, and its error is read through that same handle.
        assertFalse(HPSClient.forceIFrame(handle + 100));
        assertEquals(HPSErrorCode.HPS_PUBLIC__SESSIONHANDLE_INVALID, HPSClient.getLastError(handle + 100));
        assertFalse(HPSClient.changeRate(handle, 2f));
        // changeRate fails on a valid session, and the error marks it as unsupported rather than
        // as a bad handle.
        assertEquals(HPSErrorCode.HPS_PUBLIC__FUNC_NOT_SUPPORT, HPSClient.getLastError(handle));
    }

    @Test
    public void wrappersRefuseAnEmptyUrlOrANullCallback() {
        // In each call the empty or null argument is the only bad one; the others match a valid
        // call.
        assertThrows(NullPointerException.class, () -> HPSClient.startRealPlay(handle, callback, "", null, null));
        assertThrows(NullPointerException.class, () -> HPSClient.startRealPlay(handle, null, url, null, null));
        assertThrows(NullPointerException.class,
                () -> HPSClient.playbackByTimeEx(handle, callback, url, null, "", "2024-05-01T00:00:01", null));
        assertThrows(NullPointerException.class, () -> HPSClient.startVoiceTalk(handle, null, url, null));
    }
}
