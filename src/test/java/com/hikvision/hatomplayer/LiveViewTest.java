/*
 * Checks live view from the SDK's init and version through to the failure statuses. A generated
 * file URL plays as a live source: the first frame reports "SUCCESS -1", and stop freezes the
 * traffic count. An unopenable URL, a header the decoder refuses, and a source deleted mid-play
 * report FAILED or EXCEPTION with their codes.
 */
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
    public void sdkInitAnswersTrueAndGivesItsVersion() {
        assertTrue(HatomPlayerSDK.init(org.robolectric.RuntimeEnvironment.getApplication(), "", true));
        // The version string the SDK reports after init.
        assertEquals("2.1.0", HatomPlayerSDK.getVersion());
        HatomPlayerSDK.finishLib();
    }

    @Test
    public void liveViewSucceedsAtFirstFrameAndStopEndsTheSession() throws Exception {
        DefaultHatomPlayer player = TestStreams.player(statuses, new PlayConfig());
        player.setDataSource(TestStreams.url(TestStreams.write(folder.getRoot(), "live.ps", 10, 1)), null);
        player.start();

        assertEquals("SUCCESS -1", statuses.next());
        player.stop();
        // Traffic is nonzero once frames were read, and after stop it stays the same for 200 ms,
        // so no reading goes on past stop.
        long traffic = player.getTotalTraffic();
        assertNotEquals(0, traffic);
        Thread.sleep(200);
        assertEquals(traffic, player.getTotalTraffic());
    }

    @Test
    public void urlThatCannotBeOpenedFailsWithTheClientsCode() throws Exception {
        DefaultHatomPlayer player = TestStreams.player(statuses, new PlayConfig());
        player.setDataSource(TestStreams.url(new File(folder.getRoot(), "missing.ps")), null);
        player.start();

        // A URL that cannot be opened fails with the client's socket-connect code, not a decoder
        // code.
        assertEquals("FAILED " + HPSErrorCode.HPS_PUBLIC__SOCKET_CONNECT_FAILED, statuses.next());
    }

    @Test
    public void headerTheDecoderRefusesFailsAndStops() throws Exception {
        File shortStream = folder.newFile("short.ps");
        // 10 bytes cannot hold the 40-byte header.
        java.nio.file.Files.write(shortStream.toPath(), new byte[10]);
        DefaultHatomPlayer player = TestStreams.player(statuses, new PlayConfig());
        player.setDataSource(TestStreams.url(shortStream), null);
        player.start();

        // decoder error 4 (header refused), mapped by ErrorCodeMapper
        assertEquals("FAILED 64159748", statuses.next());
    }

    @Test
    public void sourceThatDisappearsDuringLiveViewIsAnException() throws Exception {
        File source = TestStreams.write(folder.getRoot(), "live.ps", 3, 1);
        DefaultHatomPlayer player = TestStreams.player(statuses, new PlayConfig());
        player.setDataSource(TestStreams.url(source), null);
        player.start();
        assertEquals("SUCCESS -1", statuses.next());

        // Deleting the source mid-play reports EXCEPTION rather than FAILED, with the same
        // socket-connect code as an unopenable URL.
        assertTrue(source.delete());
        assertEquals("EXCEPTION " + HPSErrorCode.HPS_PUBLIC__SOCKET_CONNECT_FAILED, statuses.next());
        player.stop();
    }
}
