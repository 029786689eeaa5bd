/*
 * Plays a short generated live stream through DefaultHatomPlayer and checks what the decoder
 * offers during it: snapshots, OSD time, raw and converted recording, sound, digital zoom,
 * fish-eye correction, frame rate, decode settings, private data and window switching. playLive
 * builds the player through TestStreams, starts it on a 10-frame file URL and waits for the first
 * "SUCCESS -1", so every check runs with a frame already shown. tearDown stops whatever player a
 * test left.
 */
package com.hikvision.hatomplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.SurfaceView;

import com.hikvision.hatomplayer.core.CorrectType;
import com.hikvision.hatomplayer.core.JPEGData;
import com.hikvision.hatomplayer.core.PlaceType;

import org.MediaPlayer.PlayM4.Player;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * The decoder jobs through DefaultHatomPlayer during live view.
 */
@RunWith(RobolectricTestRunner.class)
public class DecoderJobsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Statuses arrive as "<status> <code>" strings; the private-data callback queues the frames it
     * sees.
     */
    private final TestStreams.Statuses statuses = new TestStreams.Statuses();
    private final TestStreams.PrivateData privateData = new TestStreams.PrivateData();
    private DefaultHatomPlayer player;

    private void playLive(PlayConfig config) throws Exception {
        player = TestStreams.player(statuses, config);
        player.setPrivateDataCallback(privateData);
        player.setDataSource(TestStreams.url(TestStreams.write(folder.getRoot(), "live.ps", 10, 1)), null);
        player.start();
        assertEquals("SUCCESS -1", statuses.next());
    }

    /**
     * With privateData set, frames reach the private-data callback, which recording tests wait on.
     */
    private static PlayConfig withPrivateData() {
        PlayConfig config = new PlayConfig();
        config.privateData = true;
        return config;
    }

    @After
    public void tearDown() {
        if (player != null) player.stop();
    }

    @Test
    public void snapshotGivesAJpegOfThePictureAndWritesItWithAThumbnail() throws Exception {
        playLive(new PlayConfig());

        // The snapshot keeps the original 1920x1080 size; only the first mJpegSize bytes of the
        // buffer hold the JPEG.
        JPEGData jpeg = player.screenshot();
        assertEquals(1920, jpeg.mOriginalWidth);
        assertEquals(1080, jpeg.mOriginalHeight);
        assertEquals(1920, ImageIO.read(new ByteArrayInputStream(jpeg.mJpegBuffer, 0, jpeg.mJpegSize)).getWidth());

        File picture = new File(folder.getRoot(), "picture.jpg");
        File thumbnail = new File(folder.getRoot(), "thumbnail.jpg");
        assertEquals(0, player.screenshot(picture.getPath(), thumbnail.getPath()));
        assertEquals(1080, ImageIO.read(picture).getHeight());
        // The thumbnail is 88x72 whatever the picture size.
        assertEquals(88, ImageIO.read(thumbnail).getWidth());
        assertEquals(72, ImageIO.read(thumbnail).getHeight());
    }

    @Test
    public void beforeAnyFrameSnapshotFailsAndOsdTimeIsMinusOne() throws Exception {
        File headerOnly = folder.newFile("header.ps");
        // A header with no frames after it, so no picture ever appears.
        Files.write(headerOnly.toPath(), new byte[40]);
        player = TestStreams.player(statuses, new PlayConfig());
        assertEquals(-1, player.getOSDTime());
        player.setDataSource(TestStreams.url(headerOnly), null);
        player.start();
        // Gives the player time to read the header; it still has no frame, so both snapshot forms
        // fail and OSD time stays -1.
        Thread.sleep(200);

        assertNull(player.screenshot());
        assertEquals(-1, player.screenshot(new File(folder.getRoot(), "p.jpg").getPath(), null));
        assertEquals(-1, player.getOSDTime());
    }

    @Test
    public void osdTimeIsTheShownFramesTime() throws Exception {
        playLive(new PlayConfig());
        long osdTime = player.getOSDTime();
        assertTrue(Math.abs(osdTime - System.currentTimeMillis()) < 5000);
        // A shown frame's OSD time is near the wall clock and falls on a whole second.
        assertEquals("a whole second", 0, osdTime % 1000);
    }

    /**
     * The frame indexes in a recorded stream, after its 40-byte header.
     */
    private static int[] recordedFrames(File file) throws Exception {
        // Each frame's index is read as a big-endian int at offset 9 inside the frame: for frame i
        // that is 40 + i * FRAME_SIZE + 9.
        byte[] data = Files.readAllBytes(file.toPath());
        assertArrayEquals(new byte[40], java.util.Arrays.copyOf(data, 40));
        assertEquals(0, (data.length - 40) % TestStreams.FRAME_SIZE);
        int[] frames = new int[(data.length - 40) / TestStreams.FRAME_SIZE];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = ByteBuffer.wrap(data, 40 + i * TestStreams.FRAME_SIZE + 9, 4).getInt();
        }
        return frames;
    }

    @Test
    public void rawRecordHoldsTheHeaderAndEveryFrameAndPlaysAsAFile() throws Exception {
        playLive(withPrivateData());
        File record = new File(folder.getRoot(), "record.ps");
        assertEquals(0, player.startRecord(record.getPath()));
        // Frames queued before recording started are cleared, so the five waited for all arrive
        // while the record is open.
        privateData.frames.clear();
        for (int i = 0; i < 5; i++) privateData.next();
        assertEquals(0, player.stopRecord());

        int[] frames = recordedFrames(record);
        // The live source repeats its 10 frames, so consecutive recorded indexes step by one
        // modulo 10 (9 is followed by 0).
        assertTrue(frames.length >= 4);
        for (int i = 1; i < frames.length; i++) {
            assertEquals((frames[i - 1] + 1) % 10, frames[i]);
        }

        player.stop();
        statuses.queue.clear();
        // The raw record plays as a local file: two SUCCESS statuses, then FINISH at its end.
        player.playFile(record.getPath());
        assertEquals("SUCCESS -1", statuses.next());
        assertEquals("SUCCESS -1", statuses.next());
        assertEquals("FINISH -1", statuses.next());
    }

    @Test
    public void recordAndConvertLeavesTheConvertersFile() throws Exception {
        playLive(withPrivateData());
        File record = new File(folder.getRoot(), "record.mp4");
        assertEquals(0, player.startRecordAndConvert(record.getPath()));
        privateData.frames.clear();
        for (int i = 0; i < 3; i++) privateData.next();
        assertEquals(0, player.stopRecord());

        // The converter's output keeps the raw layout that recordedFrames reads.
        assertTrue(recordedFrames(record).length >= 2);
    }

    @Test
    public void soundAnswersZeroOnAPlayingPortAndAnErrorWithNone() throws Exception {
        playLive(new PlayConfig());
        assertEquals(0, player.enableAudio(true));
        assertEquals(0, player.enableAudio(false));
        player.stop();
        // A stopped player has no port, so sound answers -1.
        assertEquals(-1, player.enableAudio(true));
    }

    @Test
    public void digitalZoomSelectsARegionInsideThePictureAndCloses() throws Exception {
        playLive(new PlayConfig());
        Rect view = new Rect(0, 0, 1000, 1000);
        // The region 200..700 by 0..500 lies inside the 1000x1000 view, so it is accepted.
        assertEquals(0, player.openDigitalZoom(new Rect(200, 0, 700, 500), view));
        // twice the view: a region outside the picture, refused with the mapped error 1
        assertEquals(64159745, player.openDigitalZoom(new Rect(0, 0, 2000, 2000), view));
        assertEquals(0, player.closeDigitalZoom());
    }

    /**
     * The open correction sub-port's parameters, found through the decoder stand-in.
     */
    private static Player.FISHEYE_PARAM fishEyeParam() {
        Player.FISHEYE_PARAM param = new Player.FISHEYE_PARAM();
        for (int port = 0; port < 16; port++) {
            if (Player.getInstance().getParamFEC(port, 2, param)) return param;
        }
        return null;
    }

    /**
     * A wide-scan drag in a 1000x1000 view from x 100 to touchX; the offset it leaves.
     */
    private float wideScanAfterDragTo(float touchX) {
        // The drag starts at x 100 with y 0 in a 1000x1000 view; the gesture is a move, not a
        // zoom.
        player.setOriginalFECParam(100, 0, 1000, 1000);
        assertEquals(0, player.handleFishEyeCorrect(false, 0f, 0f, touchX, 0));
        return fishEyeParam().wideScanOffset;
    }

    @Test
    public void fishEyeCorrectionMovesAsTheGesturesSay() throws Exception {
        playLive(new PlayConfig());
        // The mode is refused until correction is enabled.
        assertEquals(-1, player.setFishEyeMode(CorrectType.FEC_CORRECT_PTZ, PlaceType.FEC_PLACE_CEILING));
        assertEquals(0, player.setFishEyeEnable(true));

        assertEquals(0, player.setFishEyeMode(CorrectType.FEC_CORRECT_PTZ, PlaceType.FEC_PLACE_CEILING));
        player.setOriginalFECParam(100, 100, 1000, 1000);
        assertEquals(0.49f, fishEyeParam().ptzParam.ptzPositionX, 1e-6);
        // A drag from (100,100) to (300,200) in the 1000-px view moves x by 200/1000 = 0.2, from
        // 0.49 to 0.69, and y by 100/1000 = 0.1 to 0.59.
        assertEquals(0, player.handleFishEyeCorrect(false, 1f, 0f, 300, 200));
        assertEquals(0.69f, fishEyeParam().ptzParam.ptzPositionX, 1e-5);
        assertEquals(0.59f, fishEyeParam().ptzParam.ptzPositionY, 1e-5);
        // A zoom gesture with scale 2 sets zoom to 2.
        assertEquals(0, player.handleFishEyeCorrect(true, 2f, 0f, 300, 200));
        assertEquals(2f, fishEyeParam().zoom, 1e-6);

        assertEquals(0, player.setFishEyeMode(CorrectType.FEC_CORRECT_180, PlaceType.FEC_PLACE_WALL));
        // In 180 mode a 500-px drag gives 90; a 5000-px drag stops at 180.
        assertEquals(90f, wideScanAfterDragTo(600), 1e-3);
        assertEquals(180f, wideScanAfterDragTo(5100), 1e-3);

        assertEquals(0, player.setFishEyeMode(CorrectType.FEC_CORRECT_360, PlaceType.FEC_PLACE_FLOOR));
        // In 360 mode a 100-px drag left gives 360 and a 200-px drag right gives 0.
        assertEquals(360f, wideScanAfterDragTo(0), 1e-3);
        assertEquals(0f, wideScanAfterDragTo(300), 1e-3);

        assertEquals(0, player.setFishEyeMode(CorrectType.FEC_CORRECT_SEM, PlaceType.FEC_PLACE_CEILING));
        player.setOriginalFECParam(100, 100, 1000, 1000);
        assertEquals(0, player.handleFishEyeCorrect(true, 1f, 300f, 0, 0));
        assertEquals(0, player.handleFishEyeCorrect(false, 1f, 0f, 400, 400));

        assertEquals(0, player.setFishEyeEnable(false));
        assertNull(fishEyeParam());
    }

    @Test
    public void frameRateDuringLiveViewAndDecodeSettingsRefusedUnderHardDecoding() throws Exception {
        playLive(new PlayConfig());
        // Half a second of frames gives the rate something to measure; the source plays at most
        // about 25 frames a second, hence the upper bound of 26.
        Thread.sleep(500);
        int frameRate = player.getFrameRate();
        assertTrue("frame rate " + frameRate, frameRate > 0 && frameRate <= 26);
        assertEquals(0, player.setExpectedFrameRate(12.5f));
        assertEquals(0, player.setDecodeThreadNum(20));

        PlayConfig hard = new PlayConfig();
        hard.hardDecode = true;
        // Restarting under hard decoding makes both decode settings answer -1.
        player.setPlayConfig(hard);
        player.start();
        assertEquals("SUCCESS -1", statuses.next());
        assertEquals(-1, player.setExpectedFrameRate(12.5f));
        assertEquals(-1, player.setDecodeThreadNum(2));
    }

    @Test
    public void privateDataReachesTheCallbackOnlyWhenConfigured() throws Exception {
        playLive(withPrivateData());
        // The first private-data frame comes through as "1:0".
        assertEquals("1:0", privateData.next());

        player.stop();
        playLive(new PlayConfig());
        privateData.frames.clear();
        // Without the flag, no private data arrives within 200 ms.
        Thread.sleep(200);
        assertTrue(privateData.frames.isEmpty());
    }

    @Test
    public void videoWindowSwitchesOnAPlayingPort() throws Exception {
        playLive(new PlayConfig());
        long traffic = player.getTotalTraffic();
        // Switching to a texture and then to a SurfaceView holder keeps decoding going: a snapshot
        // still exists and traffic keeps growing.
        player.setVideoWindow(new SurfaceTexture(1));
        player.setVideoWindow(new SurfaceView(RuntimeEnvironment.getApplication()).getHolder());
        Thread.sleep(200);
        assertNotNull(player.screenshot());
        assertTrue(player.getTotalTraffic() > traffic);
    }
}
