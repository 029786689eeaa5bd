package com.hikvision.hatomplayer;

import static org.junit.Assert.assertEquals;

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
        assertEquals(2, player.getTotalTime());
        assertEquals(0, player.getPlayedTime());
        assertEquals(0, player.setCurrentFrame(0.5));
        assertEquals(1, player.getPlayedTime());
        assertEquals("SUCCESS -1", statuses.next());
        assertEquals("FINISH -1", statuses.next());
        player.stop();
    }

    @Test
    public void missingFileFailsWithTheDecodersCode() throws Exception {
        DefaultHatomPlayer player = TestStreams.player(statuses, new PlayConfig());
        player.playFile(new File(folder.getRoot(), "missing.ps").getPath());

        assertEquals("FAILED 3", statuses.next());
        player.stop();
    }
}
