/*
 * Exercises AudioEngine under Robolectric through its public calls: per-mode open and close, codec
 * parameter checks, playback into the speaker, recording from ShadowMicrophone to callbacks,
 * mixing of microphone and playback, and the settings calls. Each test builds its own engine and
 * opens it before any setting. The Speaker field collects every byte any AudioTrack writes, and
 * tearDown unregisters it so listeners do not pile up across tests. Results are compared as ints:
 * 0, ErrorCode constants, or raw negative codes.
 */
package com.hikvision.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import android.media.AudioManager;
import android.media.AudioTrack;

import com.hikvision.stubs.ShadowMicrophone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The audio engine's public calls, as a caller of AudioEngine uses them.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioEngineTest {
    /**
     * PLAY and RECORD pick which side's parameters setAudioParam and getAudioParam touch.
     */
    private static final int PLAY = AudioEngineParam.PARAM_MODE_TYPE.PARAM_MODE_PLAY;
    private static final int RECORD = AudioEngineParam.PARAM_MODE_TYPE.PARAM_MODE_RECORDE;
    /**
     * Code for a call on an engine that is not open, and for a second open or a second close.
     */
    private static final int NOT_OPEN = -2147483644;

    /**
     * JUnit makes a new instance per test, so each test gets a fresh Speaker whose heard() holds
     * only that test's playback.
     */
    private final Speaker speaker = new Speaker();

    @After
    public void tearDown() {
        speaker.close();
    }

    /**
     * Mono, 16-bit, volume 50; only the codec, sample rate and bit rate vary between calls.
     */
    private static AudioCodecParam param(int codecType, int sampleRate, int bitRate) {
        AudioCodecParam param = new AudioCodecParam();
        param.nCodecType = codecType;
        param.nSampleRate = sampleRate;
        param.nBitRate = bitRate;
        param.nBitWidth = AudioCodecParam.AudioBitWidth.AUDIO_WIDTH_16BIT;
        param.nChannel = AudioCodecParam.AudioChannel.AUDIO_CHANNEL_MONO;
        param.nVolume = 50;
        return param;
    }

    @Test
    public void openAndClosePerModeRefuseASecondOpen() {
        // Modes 1, 2 and 3 are play-only, record-only and both, as the later tests use them; each
        // mode allows one open and one close, and the repeat of either gets NOT_OPEN.
        for (int mode = 1; mode <= 3; mode++) {
            AudioEngine engine = new AudioEngine(mode);
            assertEquals(0, engine.open());
            assertEquals(NOT_OPEN, engine.open());
            assertEquals(0, engine.close());
            assertEquals(NOT_OPEN, engine.close());
        }
        // Mode 4 lies outside that range and is refused on open with a code other than NOT_OPEN.
        assertEquals(-2147483648, new AudioEngine(4).open());
    }

    @Test
    public void audioParamsFollowEachCodecsSampleAndBitRates() {
        AudioEngine engine = new AudioEngine(3);
        // Before open, setAudioParam answers with the parameter error, not NOT_OPEN.
        assertEquals(ErrorCode.AUDIOCOM_E_PARA, engine.setAudioParam(param(3, 8000, 16000), PLAY));
        assertEquals(0, engine.open());
        AudioCodecParam read = new AudioCodecParam();
        // On an open engine whose PLAY parameters were never set, getAudioParam gives this code.
        assertEquals(-2147483634, engine.getAudioParam(read, PLAY));

        // Codec 3 (G.722) accepts 16000 Hz at 24000 bit/s but not 8000 Hz at 16000; the lines that
        // follow pair each codec with one accepted or refused rate.
        assertEquals(0, engine.setAudioParam(param(3, 16000, 24000), PLAY));
        assertEquals(ErrorCode.AUDIOCOM_E_PARA, engine.setAudioParam(param(3, 8000, 16000), PLAY));
        assertEquals(0, engine.setAudioParam(param(1, 8000, 64000), PLAY));
        assertEquals(ErrorCode.AUDIOCOM_E_PARA, engine.setAudioParam(param(2, 16000, 64000), PLAY));
        assertEquals(0, engine.setAudioParam(param(0, 48000, 256000), PLAY));
        assertEquals(ErrorCode.AUDIOCOM_E_PARA, engine.setAudioParam(param(0, 44100, 64000), PLAY));
        assertEquals(ErrorCode.AUDIOCOM_E_PARA, engine.setAudioParam(param(7, 8000, 6300), PLAY));
        assertEquals(0, engine.setAudioParam(param(11, 44100, 128000), PLAY));
        assertEquals(ErrorCode.AUDIOCOM_E_PARA, engine.setAudioParam(param(11, 44100, 8000), PLAY));
        assertEquals(ErrorCode.AUDIOCOM_E_PARA, engine.setAudioParam(param(5, 8000, 32000), PLAY));
        // G.726 at 8000 Hz and 16000 bit/s with volume 59 is the last set accepted, so the read at
        // the end must return exactly these values.
        AudioCodecParam g726 = param(4, 8000, 16000);
        g726.nVolume = 59;
        assertEquals(0, engine.setAudioParam(g726, PLAY));
        AudioCodecParam stereo = param(3, 16000, 16000);
        // Two channels are refused; the final read shows the refused set left the G.726 values in
        // place.
        stereo.nChannel = 2;
        assertEquals(ErrorCode.AUDIOCOM_E_PARA, engine.setAudioParam(stereo, PLAY));
        // A type of 3 is neither PLAY nor RECORD and is refused.
        assertEquals(ErrorCode.AUDIOCOM_E_PARA, engine.setAudioParam(param(1, 8000, 64000), 3));

        assertEquals(0, engine.getAudioParam(read, PLAY));
        assertEquals(4, read.nCodecType);
        assertEquals(16000, read.nBitRate);
        assertEquals(59, read.nVolume);
        // Only PLAY was set, so the RECORD side still reports unset parameters.
        assertEquals(-2147483634, engine.getAudioParam(read, RECORD));
        engine.close();
    }

    @Test
    public void playDecodesInputToTheSpeakerUntilStopped() {
        AudioEngine engine = new AudioEngine(1);
        assertEquals(0, engine.open());
        // a play-only engine has no recorder for the AMer and raw capture callbacks
        assertEquals(NOT_OPEN, engine.setAudioCallBack((AudioEngineCallBack.AMerDataCallBack) (b, l) -> { }, 5));
        assertEquals(NOT_OPEN, engine.setAudioCallBack((AudioEngineCallBack.CaptureDataCallBackEx) (b, l) -> { }, 6));
        // startPlay needs PLAY parameters first.
        assertEquals(-2147483645, engine.startPlay());
        assertEquals(0, engine.setAudioParam(param(0, 8000, 64000), PLAY));
        assertEquals(0, engine.startPlay());

        byte[] pcm = {1, 2, 3, 4, 5, 6, 7, 8};
        // Codec 0 is PCM, so the 8 input bytes reach the speaker unchanged.
        assertEquals(0, engine.inputData(pcm, pcm.length));
        assertArrayEquals(pcm, speaker.heard());
        // the speaker change releases the track it replaces
        AudioTrack earpiece = speaker.track();
        assertEquals(0, engine.setSpeakerType(RuntimeEnvironment.getApplication().getSystemService(AudioManager.class), 1));
        // A released track reports STATE_UNINITIALIZED.
        assertEquals(AudioTrack.STATE_UNINITIALIZED, earpiece.getState());
        assertEquals(0, engine.stopPlay());
        // Once play is stopped, input is a call-order error.
        assertEquals(ErrorCode.AUDIOCOM_E_CALLORDER, engine.inputData(pcm, pcm.length));
        assertEquals(0, engine.close());

        // A-law: a start again after stopPlay decodes as the first start did
        assertEquals(0, engine.open());
        assertEquals(0, engine.setAudioParam(param(1, 8000, 64000), PLAY));
        // 160 A-law bytes decode to 160 16-bit samples, so each round adds 320 bytes to the
        // speaker.
        byte[] alaw = new byte[160];
        for (int i = 0; i < alaw.length; i++) alaw[i] = (byte) i;
        for (int round = 0; round < 2; round++) {
            assertEquals(0, engine.startPlay());
            assertEquals(0, engine.inputData(alaw, alaw.length));
            assertEquals(0, engine.stopPlay());
        }
        byte[] heard = speaker.heard();
        // The speaker holds 8 bytes from the PCM part plus two rounds of 320. Bytes 8 to 328 and
        // 328 to 648 must match, so the second start decodes exactly as the first did.
        assertEquals(pcm.length + 2 * 320, heard.length);
        assertArrayEquals(Arrays.copyOfRange(heard, 8, 328), Arrays.copyOfRange(heard, 328, 648));
        assertEquals(0, engine.close());

        // PCM over RTP: the payload plays, without the 12-byte header
        assertEquals(0, engine.open());
        assertEquals(0, engine.setAudioParam(param(0, 8000, 64000), PLAY));
        assertEquals(0, engine.setRTPIntercom(true));
        assertEquals(0, engine.startPlay());
        byte[] packet = new byte[12 + pcm.length];
        // 0x80 marks RTP version 2 with no CSRC list, so the header is the fixed 12 bytes.
        packet[0] = (byte) 0x80;
        System.arraycopy(pcm, 0, packet, 12, pcm.length);
        assertEquals(0, engine.inputData(packet, packet.length));
        heard = speaker.heard();
        assertArrayEquals(pcm, Arrays.copyOfRange(heard, heard.length - pcm.length, heard.length));
        // The speaker keeps everything from this test: 8 + 640 + 8 = 656 bytes.
        assertEquals(pcm.length + 2 * 320 + pcm.length, heard.length);
        assertEquals(0, engine.close());
    }

    @Test
    public void recordEncodesTheMicrophoneToItsCallbacks() throws Exception {
        // 256 zero bytes are 128 16-bit samples of silence.
        byte[] silence = new byte[256];
        ShadowMicrophone.setInput(silence);
        BlockingQueue<String> data = new LinkedBlockingQueue<>();
        AudioEngine engine = new AudioEngine(2);
        assertEquals(0, engine.open());
        assertEquals(0, engine.setAudioParam(param(1, 8000, 64000), RECORD));
        // Callback type 2 receives the encoded data (codec type, length, first byte) and type 3
        // receives the raw capture length.
        assertEquals(0, engine.setAudioCallBack((AudioEngineCallBack.RecordDataCallBack)
                (type, buffer, length) -> data.add("record " + type + " " + length + " " + (buffer[0] & 0xFF)), 2));
        assertEquals(0, engine.setAudioCallBack((AudioEngineCallBack.CaptureDataCallBack)
                (buffer, length) -> data.add("capture " + length), 3));
        assertEquals(0, engine.startRecord());

        // The raw block arrives before its encoded form: 256 bytes of PCM, then 128 bytes of
        // A-law, one per sample.
        assertEquals("capture 256", data.poll(5, TimeUnit.SECONDS));
        // 128 samples of silence in G.711 A-law: 0xD5 each
        assertEquals("record 1 128 213", data.poll(5, TimeUnit.SECONDS));
        assertEquals(0, engine.stopRecord());

        // new parameters after a stop: the microphone runs at the new rate, 16 ms blocks of 16 kHz
        data.clear();
        assertEquals(0, engine.setAudioParam(param(0, 16000, 64000), RECORD));
        assertEquals(0, engine.startRecord());
        // 16 ms at 16000 Hz is 256 samples, or 512 bytes; PCM keeps the length and the zero first
        // byte.
        assertEquals("capture 512", data.poll(5, TimeUnit.SECONDS));
        assertEquals("record 0 512 0", data.poll(5, TimeUnit.SECONDS));
        assertEquals(0, engine.stopRecord());
        assertEquals(0, engine.close());
    }

    /**
     * Live threads named "microphone"; a failed start must leave no new one running.
     */
    private static Set<Thread> microphones() {
        Set<Thread> running = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("microphone") && thread.isAlive()) running.add(thread);
        }
        return running;
    }

    @Test
    public void aStartWithAnEncoderTheCodecRefusesTurnsTheMicrophoneOff() throws Exception {
        // Taken first, so microphone threads left by other tests are not counted.
        Set<Thread> before = microphones();
        BlockingQueue<String> data = new LinkedBlockingQueue<>();
        AudioEngine engine = new AudioEngine(2);
        assertEquals(0, engine.open());
        // G.722: the codec has no encoder for it
        assertEquals(0, engine.setAudioParam(param(3, 16000, 16000), RECORD));
        assertEquals(ErrorCode.AUDIOCOM_E_SUPPORT, engine.startRecord());
        long deadline = System.currentTimeMillis() + 2000;
        // The thread may need a moment to end after the refused start, so this polls every 20 ms
        // for up to 2 s until no running microphone thread is missing from the earlier set.
        while (!before.containsAll(microphones())) {
            assertTrue("the microphone still runs", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }

        // a codec it has then records
        assertEquals(0, engine.setAudioParam(param(1, 8000, 64000), RECORD));
        assertEquals(0, engine.setAudioCallBack((AudioEngineCallBack.RecordDataCallBack)
                (type, buffer, length) -> data.add("record " + type + " " + length), 2));
        assertEquals(0, engine.startRecord());
        // The refused start leaves the engine able to record: A-law gives 128 bytes per block.
        assertEquals("record 1 128", data.poll(5, TimeUnit.SECONDS));
        assertEquals(0, engine.close());
    }

    @Test
    public void amerMixesTheMicrophoneWithWhatWasLastPlayed() throws Exception {
        // 128 little-endian samples of 1000.
        ByteBuffer near = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN);
        while (near.hasRemaining()) near.putShort((short) 1000);
        ShadowMicrophone.setInput(near.array());
        BlockingQueue<String> mixed = new LinkedBlockingQueue<>();
        AudioEngine engine = new AudioEngine(3);
        assertEquals(0, engine.open());
        assertEquals(0, engine.setAudioParam(param(1, 8000, 64000), RECORD));
        assertEquals(0, engine.setAudioParam(param(0, 8000, 64000), PLAY));
        // Callback type 5 reports the block length, its first byte and its last 16-bit sample.
        assertEquals(0, engine.setAudioCallBack((AudioEngineCallBack.AMerDataCallBack) (buffer, length) ->
                mixed.add(length + " " + (buffer[0] & 0xFF) + " " + ByteBuffer.wrap(buffer, length - 2, 2)
                        .order(ByteOrder.LITTLE_ENDIAN).getShort()), 5));
        assertEquals(0, engine.startRecord());
        // nothing played yet: the microphone block as it is
        awaitBlock(mixed, "256 232 1000");

        assertEquals(0, engine.startPlay());
        ByteBuffer far = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN);
        while (far.hasRemaining()) far.putShort((short) 32000);
        assertEquals(0, engine.inputData(far.array(), 256));
        // 1000 + 32000, clipped
        awaitBlock(mixed, "256 255 32767");
        assertEquals(0, engine.setRTPIntercom(true));
        // With RTP on, the mixed block carries a 12-byte header, giving 256 + 12 = 268 bytes and a
        // first byte of 0x80 (128); the last sample is still the clipped mix.
        awaitBlock(mixed, "268 128 32767");
        assertEquals(0, engine.stopRecord());
        assertEquals(0, engine.close());
    }

    /**
     * The microphone keeps producing blocks and early ones may still hold the old mix, so this
     * skips blocks until one matches and fails if none comes within 5 s.
     */
    private static void awaitBlock(BlockingQueue<String> blocks, String expected) throws InterruptedException {
        for (String block = null; !expected.equals(block); ) {
            block = blocks.poll(5, TimeUnit.SECONDS);
            assertNotNull("no block " + expected, block);
        }
    }

    @Test
    public void settingsAnswerOnAnOpenEngine() {
        AudioEngine engine = new AudioEngine(3);
        assertEquals(0, engine.open());
        assertEquals(0, engine.setVolume(80));
        // Intercom type 2 is refused, while HALF_DUPLEX is accepted and read back.
        assertEquals(-2147483645, engine.setIntercomType(2));
        assertEquals(0, engine.setIntercomType(AudioCodecParam.IntercomType.HALF_DUPLEX));
        assertEquals(AudioCodecParam.IntercomType.HALF_DUPLEX, engine.getIntercomType());
        assertEquals(-2147483645, engine.setAECType(2));
        assertEquals(0, engine.setAECType(AudioCodecParam.AECType.HIK_AEC));
        // After HIK_AEC is set, getAECType gives the same code that getAudioParam gives for unset
        // parameters.
        assertEquals(-2147483634, engine.getAECType());
        assertTrue(engine.getAECSessionID() >= 0);

        AudioEngineParam aec = new AudioEngineParam();
        // Only D_HFREQ is set, and only it is checked on the read-back.
        aec.D_HFREQ = 3400;
        assertEquals(0, engine.setAecParam(aec));
        AudioEngineParam readAec = new AudioEngineParam();
        assertEquals(0, engine.getAecParam(readAec));
        assertEquals(3400, readAec.D_HFREQ);
        // The level stored under GET_AEC_LEVEL is what getAecConfig returns for that key.
        assertEquals(0, engine.setAecConfig(AudioEngineParam.AEC_CONFIG.GET_AEC_LEVEL, 2, 0, 0, 0));
        assertEquals(2, engine.getAecConfig(AudioEngineParam.AEC_CONFIG.GET_AEC_LEVEL));

        assertEquals(0, engine.openAlc(true, 3));
        assertEquals(0, engine.setAlcParam(5));
        assertEquals(5, engine.getAlcParam());
        assertEquals(0, engine.openEq(true, "100,200"));
        // openEQ with a first argument of 0 is refused, unlike the two-argument openEq above.
        assertEquals(-2147483645, engine.openEQ(0, true, null));
        assertEquals(0, engine.setRTPIntercom(true));
        assertEquals(0, engine.setWriteFile(false));
        assertEquals(0, engine.close());
    }

    @Test
    public void settingsRefuseAClosedEngine() {
        AudioEngine engine = new AudioEngine(3);
        assertEquals(NOT_OPEN, engine.setVolume(80));
        assertEquals(NOT_OPEN, engine.setIntercomType(1));
        assertEquals(NOT_OPEN, engine.getIntercomType());
        assertEquals(NOT_OPEN, engine.setAECType(0));
        assertEquals(NOT_OPEN, engine.getAECSessionID());
        assertEquals(NOT_OPEN, engine.setAecParam(new AudioEngineParam()));
        assertEquals(NOT_OPEN, engine.getAecConfig(1));
        assertEquals(NOT_OPEN, engine.getAlcParam());
        assertEquals(NOT_OPEN, engine.openEq(true, "1"));
        assertEquals(NOT_OPEN, engine.setRTPIntercom(true));
        assertEquals(NOT_OPEN, engine.setWriteFile(true));
        assertEquals(NOT_OPEN, engine.startRecord());
        // A null callback is refused with its own code, not NOT_OPEN.
        assertEquals(-2147483646, engine.setAudioCallBack(null, 2));
    }
}
