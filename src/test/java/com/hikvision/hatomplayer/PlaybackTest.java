/*
 * Drives DefaultHatomPlayer end to end against recordings written by TestStreams.write. setUp
 * builds a fresh player with private data turned on, each test sets a data source and starts it,
 * and tearDown stops it. Results come from two queues filled on the player's threads: statuses as
 * "STATUS message" and private data as "marker:index". Each queue is waited on for up to five
 * seconds, so the assertions follow the order in which events arrive. Frames are 40 ms apart, so a
 * header time t selects frame t / 40 ms.
 */
package com.hikvision.hatomplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hikvision.hatomplayer.core.HeaderParams;
import com.hikvision.hatomplayer.core.PlaybackSpeed;
import com.hikvision.hatomplayer.core.Quality;
import com.hikvision.hpsclient.HPSErrorCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stream jobs through DefaultHatomPlayer: playback by time, seek, change stream, pause,
 * speed and traffic. Recordings begin at midnight, a frame each 40 ms.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * Date prefix. times() and the seeks add the time of day and a +08:00 offset to it to build
     * full timestamps.
     */
    private static final String DAY = "2024-05-01T";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final TestStreams.Statuses statuses = new TestStreams.Statuses();
    private final TestStreams.PrivateData privateData = new TestStreams.PrivateData();
    private DefaultHatomPlayer player;

    @Before
    public void setUp() {
        PlayConfig config = new PlayConfig();
        // The tests read their progress from the frames' private data, so the config asks for it
        // before the player is built.
        config.privateData = true;
        player = TestStreams.player(statuses, config);
        player.setPrivateDataCallback(privateData);
    }

    @After
    public void tearDown() {
        // Ends whatever session the test left running.
        player.stop();
    }

    private static Map<String, String> times(String start, String end) {
        Map<String, String> headers = new HashMap<>();
        // Example: times("00:00:01.000", ...) gives "2024-05-01T00:00:01.000+08:00" as the start.
        headers.put(HeaderParams.START_TIME, DAY + start + "+08:00");
        headers.put(HeaderParams.END_TIME, DAY + end + "+08:00");
        return headers;
    }

    @Test
    public void playbackByTimePlaysTheRangeAndFinishesOnce() throws Exception {
        File recording = TestStreams.write(folder.getRoot(), "record.ps", 50, 1);
        // 1.000 s to 1.400 s at 40 ms a frame selects frames 25 to 34, which is ten of the fifty.
        player.setDataSource(TestStreams.url(recording), times("00:00:01.000", "00:00:01.400"));
        player.start();

        assertEquals("SUCCESS -1", statuses.next());
        // Marker 1 comes from write, and index 25 = 1000 ms / 40 ms, the first frame in the range.
        assertEquals("1:25", privateData.next());
        assertEquals("FINISH -1", statuses.next());
        // Ten frames of FRAME_SIZE (100) bytes each, so 1000 bytes are counted as traffic.
        assertEquals(10L * TestStreams.FRAME_SIZE, player.getTotalTraffic());
        // poll without a timeout only checks that no second FINISH or other status is already
        // queued.
        assertNull(statuses.queue.poll());
    }

    @Test
    public void badPlaybackTimesFailWithTheClientsCode() throws Exception {
        String url = TestStreams.url(TestStreams.write(folder.getRoot(), "record.ps", 50, 1));
        // Built valid first, then only the start time is replaced, so exactly one header is
        // malformed.
        Map<String, String> notIso = times("00:00:01", "00:00:02");
        notIso.put(HeaderParams.START_TIME, "yesterday");
        player.setDataSource(url, notIso);
        player.start();
        assertEquals("FAILED " + HPSErrorCode.HPS_PUBLIC__FUNC_PARAMS_INVALID, statuses.next());

        // Both times are well formed this time, but the start comes after the end.
        player.setDataSource(url, times("00:00:02", "00:00:01"));
        player.start();
        assertEquals("FAILED " + HPSErrorCode.HPS_PUBLIC__FUNC_PARAMS_INVALID, statuses.next());
    }

    @Test
    public void seekRestartsAtTheNewTime() throws Exception {
        File recording = TestStreams.write(folder.getRoot(), "record.ps", 50, 1);
        Map<String, String> headers = times("00:00:00", "00:00:02");
        player.setDataSource(TestStreams.url(recording), headers);
        player.start();
        assertEquals("SUCCESS -1", statuses.next());

        // 1600 ms / 40 ms = frame 40. The new session plays frames 40 to 49 and then finishes.
        player.seekPlayback(DAY + "00:00:01.600+08:00");
        assertEquals("SUCCESS -1", statuses.next());
        assertEquals("FINISH -1", statuses.next());

        // frames before the seek, then a jump: 40 to the end, nothing before 40 sent again
        List<String> frames = new ArrayList<>(privateData.frames);
        // The snapshot is taken after FINISH, so it holds every frame of both sessions in arrival
        // order.
        int jump = frames.indexOf("1:40");
        // jump > 0 proves that frames came before the seek. The frame just before "1:40" being
        // below 39 proves that playback skipped ahead rather than reaching 40 in sequence.
        assertTrue(frames.toString(), jump > 0 && Integer.parseInt(frames.get(jump - 1).substring(2)) < 39);
        // Frames 40 through 49 of the fifty-frame recording.
        assertEquals(10, frames.size() - jump);

        // back from the end: the new session ends and finishes again
        player.seekPlayback(DAY + "00:00:01.800+08:00");
        // 1800 ms / 40 ms = frame 45. Statuses again begin with SUCCESS even though the earlier
        // session had already finished.
        assertEquals("SUCCESS -1", statuses.next());
        assertEquals("FINISH -1", statuses.next());
    }

    @Test
    public void changeStreamReplacesTheSessionOrKeepsTheOldOneOnFailure() throws Exception {
        // Null headers mean no time range is given, so this is not a playback by time.
        player.setDataSource(TestStreams.url(TestStreams.write(folder.getRoot(), "main.ps", 10, 1)), null);
        player.start();
        assertEquals("SUCCESS -1", statuses.next());

        player.setDataSource(TestStreams.url(TestStreams.write(folder.getRoot(), "sub.ps", 10, 2)), null);
        assertEquals(0, player.changeStream(Quality.SUB_STREAM_STANDARD));
        // Cleared after changeStream returns, so only frames shown from then on are checked. The
        // 200 ms sleep lets several arrive, and each must carry sub.ps's marker 2.
        privateData.frames.clear();
        assertEquals("SUCCESS -1", statuses.next());
        Thread.sleep(200);
        for (String frame : privateData.frames) {
            assertTrue(frame, frame.startsWith("2:"));
        }

        player.setDataSource(TestStreams.url(new File(folder.getRoot(), "missing.ps")), null);
        // The missing file makes the connection fail. The code comes back from changeStream and
        // also arrives as a FAILED status.
        assertEquals(HPSErrorCode.HPS_PUBLIC__SOCKET_CONNECT_FAILED, player.changeStream(Quality.MAIN_STREAM_HIGH));
        assertEquals("FAILED " + HPSErrorCode.HPS_PUBLIC__SOCKET_CONNECT_FAILED, statuses.next());
        privateData.frames.clear();
        // The session from sub.ps is expected to keep delivering frames after the failed change.
        assertTrue(privateData.next().startsWith("2:"));
    }

    @Test
    public void pauseHoldsTheFramesAndResumeBringsThemBack() throws Exception {
        player.setDataSource(TestStreams.url(TestStreams.write(folder.getRoot(), "live.ps", 10, 1)), null);
        player.start();
        assertEquals("SUCCESS -1", statuses.next());

        player.pause();
        // Lets frames already in flight land before the traffic is sampled.
        Thread.sleep(100);
        long traffic = player.getTotalTraffic();
        Thread.sleep(200);
        // No traffic may be counted across 200 ms while paused.
        assertEquals(traffic, player.getTotalTraffic());

        player.resume();
        privateData.frames.clear();
        // Waits for a frame after resume; only then must traffic exceed the paused total.
        assertTrue(privateData.next() != null);
        assertTrue(player.getTotalTraffic() > traffic);
    }

    @Test
    public void playbackSpeedChangesTheRateUntilStop() throws Exception {
        File recording = TestStreams.write(folder.getRoot(), "record.ps", 400, 1);
        // 400 frames at 40 ms = 16 s, so the range covers the whole recording and leaves time for
        // both measurements.
        player.setDataSource(TestStreams.url(recording), times("00:00:00", "00:00:16"));
        player.start();
        assertEquals("SUCCESS -1", statuses.next());

        // About 400 ms at the normal rate (ten 40 ms frames).
        long normal = millisForFrames(10);
        assertTrue(player.setPlaybackSpeed(PlaybackSpeed.FOUR));
        assertEquals(PlaybackSpeed.FOUR, player.getPlaybackSpeed());
        privateData.frames.clear();
        long fast = millisForFrames(10);
        // At four times the rate, ten frames take about 100 ms. Requiring only less than half the
        // normal time leaves room for scheduling jitter.
        assertTrue("normal " + normal + " ms, four times " + fast + " ms", normal > 2 * fast);

        // a seek starts a new session at normal rate; four times then takes effect again
        player.seekPlayback(DAY + "00:00:02+08:00");
        assertEquals("SUCCESS -1", statuses.next());
        // The seek has put the speed back to NORMAL, so FOUR must be set again.
        assertEquals(PlaybackSpeed.NORMAL, player.getPlaybackSpeed());
        assertTrue(player.setPlaybackSpeed(PlaybackSpeed.FOUR));
        privateData.frames.clear();
        fast = millisForFrames(10);
        assertTrue("normal " + normal + " ms, four times after a seek " + fast + " ms", normal > 2 * fast);

        player.stop();
        // stop also brings the speed back to NORMAL.
        assertEquals(PlaybackSpeed.NORMAL, player.getPlaybackSpeed());
    }

    private long millisForFrames(int frames) throws InterruptedException {
        // This first frame only aligns the clock with a frame arrival, so the measurement spans
        // ten whole intervals.
        privateData.next();
        long start = System.nanoTime();
        for (int i = 0; i < frames; i++) {
            privateData.next();
        }
        // A next() that times out returns null after five seconds rather than throwing, so it
        // shows up as a long duration.
        return (System.nanoTime() - start) / 1_000_000;
    }
}
