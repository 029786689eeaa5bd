package com.hikvision.hatomplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.hikvision.hpsclient.HPSErrorCode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final TestStreams.Statuses statuses = new TestStreams.Statuses();

    @Test
    public void liveViewSucceedsAtFirstFrameAndStopEndsTheSession() throws Exception {
        DefaultHatomPlayer player = TestStreams.player(statuses, new PlayConfig());
        player.setDataSource(TestStreams.url(TestStreams.write(folder.getRoot(), "live.ps", 10, 1)), null);
        player.start();

        assertEquals("SUCCESS -1", statuses.next());
        player.stop();
        long traffic = player.getTotalTraffic();
        assertNotEquals(0, traffic);
        Thread.sleep(200);
        assertEquals(traffic, player.getTotalTraffic());
    }
}
