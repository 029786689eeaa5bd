/*
 * Runs a two-way talk session in each test. talk() sets the device audio type on ShadowHPSClient,
 * then builds a player and starts the talk, and statuses records the outcome. talkBothWays feeds a
 * fixed tone in as microphone input and compares what the Speaker heard with it sample by sample.
 * The last test expects a FAILED status for device types that the engine or the codec refuses.
 */
package com.hikvision.hatomplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hikvision.audio.ErrorCode;
import com.hikvision.audio.Speaker;
import com.hikvision.stubs.ShadowHPSClient;
import com.hikvision.stubs.ShadowMicrophone;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Talk both ways: the microphone's sound goes out G.711-encoded, the stand-in device answers
 * with what it hears, and the answer is decoded to the speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceTalkTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final TestStreams.Statuses statuses = new TestStreams.Statuses();
    private final Speaker speaker = new Speaker();

    @After
    public void tearDown() {
        speaker.close();
    }

    private DefaultHatomPlayer talk(int deviceAudioType) throws Exception {
        // Set before the player exists, so the session opened by startVoiceTalk sees it.
        ShadowHPSClient.setDeviceAudioType(deviceAudioType);
        DefaultHatomPlayer player = TestStreams.player(statuses, new PlayConfig());
        player.setVoiceStatusCallback(statuses);
        player.setVoiceDataSource(folder.getRoot().toURI().toString(), null);
        player.startVoiceTalk();
        return player;
    }

    /**
     * 128 samples of a 250 Hz tone at 8 kHz: one microphone read, looped seamlessly.
     */
    private static short[] tone() {
        short[] samples = new short[128];
        for (int i = 0; i < samples.length; i++) {
            // The period is 32 samples, so the tone is 8000 / 32 = 250 Hz. 128 samples hold
            // exactly four periods, so looping leaves no seam. The peak amplitude is 8000.
            samples[i] = (short) (8000 * Math.sin(2 * Math.PI * i / 32));
        }
        return samples;
    }

    private void talkBothWays(int deviceAudioType) throws Exception {
        short[] tone = tone();
        // 128 16-bit samples = 256 bytes of little-endian PCM.
        ByteBuffer pcm = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN);
        pcm.asShortBuffer().put(tone);
        ShadowMicrophone.setInput(pcm.array());

        DefaultHatomPlayer player = talk(deviceAudioType);
        assertEquals("SUCCESS -1", statuses.next());
        long deadline = System.currentTimeMillis() + 5000;
        // Waits for 2048 bytes = 1024 samples, eight loops of the tone, and gives up after five
        // seconds.
        while (speaker.heard().length < 2048 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        player.stopVoiceTalk();

        short[] heard = new short[1024];
        ByteBuffer.wrap(speaker.heard()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(heard);
        for (int i = 0; i < heard.length; i++) {
            int given = tone[i % tone.length];
            // The tolerance grows with the sample's size, since G.711 coding loses more on loud
            // samples: at the peak 8000 it is 8000/16 + 32 = 532, and at 0 it is 32. The
            // comparison starts at sample 0, so the answer must arrive in phase with the tone.
            assertTrue("sample " + i + ": gave " + given + ", heard " + heard[i],
                    Math.abs(heard[i] - given) <= Math.abs(given) / 16 + 32);
        }
    }

    @Test
    public void talkRunsBothWaysWithAMuLawDevice() throws Exception {
        talkBothWays(49153);
    }

    @Test
    public void talkRunsBothWaysWithAnALawDevice() throws Exception {
        talkBothWays(49154);
    }

    @Test
    public void deviceAudioTheEngineCannotTakeFailsWithTheCode() throws Exception {
        talk(12345);
        assertEquals("FAILED 64028683", statuses.next());
        // Drops anything the first failed talk queued, so the next assertion sees the second
        // talk's status.
        statuses.queue.clear();

        // G.722: the engine takes the parameters, the codec refuses the type
        talk(49155);
        assertEquals("FAILED " + ErrorCode.AUDIOCOM_E_SUPPORT, statuses.next());
    }
}
