/*
 * Plays a generated 50-frame file through playFile and checks its total and played times, seeking
 * by fraction and the end statuses, and that a missing file fails with the decoder's raw code.
 */
package com.hikvision.hatomplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FilePlaybackTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final TestStreams.Statuses statuses = new TestStreams.Statuses();

    @Test
    public void fileReportsItsTimesJumpsHalfWayAndFinishes() throws Exception {
        File file = TestStreams.write(folder.getRoot(), "local.ps", 50, 1);
        DefaultHatomPlayer player = TestStreams.player(statuses, new PlayConfig());
        player.playFile(file.getPath());

        assertEquals("SUCCESS -1", statuses.next());
        // times in milliseconds, 40 a frame
        assertEquals(2000, player.getTotalTime());
        assertTrue(player.getPlayedTime() < 1000);
        // A fraction of 0.5 seeks to 1000 ms of the 2000.
        assertEquals(0, player.setCurrentFrame(0.5));
        assertTrue(player.getPlayedTime() >= 1000);
        // a seek inside the first second
        assertEquals(0, player.setCurrentFrame(0.2));
        long played = player.getPlayedTime();
        assertTrue("played " + played, played >= 400 && played < 1000);
        // After the seek, play resumes with SUCCESS and ends with FINISH at the file's end.
        assertEquals("SUCCESS -1", statuses.next());
        assertEquals("FINISH -1", statuses.next());
        player.stop();
    }

    @Test
    public void missingFileFailsWithTheDecodersCode() throws Exception {
        DefaultHatomPlayer player = TestStreams.player(statuses, new PlayConfig());
        player.playFile(new File(folder.getRoot(), "missing.ps").getPath());

        // A missing file reports the decoder's code 3 unmapped, unlike the mapped code for a
        // refused header in live view.
        assertEquals("FAILED 3", statuses.next());
        player.stop();
    }
}
