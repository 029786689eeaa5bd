package com.hikvision.hatomplayer;

import android.graphics.SurfaceTexture;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Writes streams in the stand-in format and plays a caller of the SDK.
 */
final class TestStreams {
    /**
     * Bytes per frame written by write(), the header not included.
     */
    static final int FRAME_SIZE = 100;

    private TestStreams() {
    }

    /**
     * A 40-byte header, then frames of FRAME_SIZE bytes; each carries private data: the marker
     * byte and its index.
     */
    static File write(File dir, String name, int frames, int marker) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[40]);
        for (int i = 0; i < frames; i++) {
            ByteBuffer frame = ByteBuffer.allocate(FRAME_SIZE);
            // Pack code, private-data code, marker byte, then the index as a big-endian int; the
            // rest of the 100 bytes stays zero, so 50 frames make a 5040-byte file.
            frame.put(new byte[]{0, 0, 1, (byte) 0xBA, 0, 0, 1, (byte) 0xBD, (byte) marker}).putInt(i);
            out.write(frame.array());
        }
        File file = new File(dir, name);
        try (FileOutputStream stream = new FileOutputStream(file)) {
            stream.write(out.toByteArray());
        }
        return file;
    }

    static String url(File file) {
        // A file: URI string for setDataSource.
        return file.toURI().toString();
    }

    /**
     * A player as a caller sets it up: SDK initialised, config, surface and status callback set.
     */
    static DefaultHatomPlayer player(Statuses statuses, PlayConfig config) {
        HatomPlayerSDK.init(RuntimeEnvironment.getApplication(), "", false);
        DefaultHatomPlayer player = new DefaultHatomPlayer();
        player.setPlayConfig(config);
        player.setSurfaceTexture(new SurfaceTexture(0));
        player.setPlayStatusCallback(statuses);
        return player;
    }

    /**
     * The private data of each shown frame: "marker:index", as TestStreams.write puts it.
     */
    static final class PrivateData implements PlayCallback.PrivateDataCallback {
        final BlockingQueue<String> frames = new LinkedBlockingQueue<>();

        @Override
        public void onPrivateData(int decryptType, int seqId, int type, int width, int height,
                                  int length, int frameRate, int time, byte[] data) {
            // Reads the marker byte, then the big-endian index; get() is signed, so only markers 0
            // to 127 print as written.
            ByteBuffer payload = ByteBuffer.wrap(data, 0, length);
            frames.add(payload.get() + ":" + payload.getInt());
        }

        String next() throws InterruptedException {
            // Waits up to five seconds; null when no frame came.
            return frames.poll(5, TimeUnit.SECONDS);
        }
    }

    /**
     * Play and talk statuses share one queue, so tests see them in arrival order.
     */
    static final class Statuses implements PlayCallback.PlayStatusCallback, PlayCallback.VoiceTalkCallback {
        final BlockingQueue<String> queue = new LinkedBlockingQueue<>();

        @Override
        public void onPlayerStatus(PlayCallback.Status status, String message) {
            queue.add(status + " " + message);
        }

        @Override
        public void onTalkStatus(PlayCallback.Status status, String message) {
            queue.add(status + " " + message);
        }

        /**
         * The next status, waiting up to five seconds; null when none came.
         */
        String next() throws InterruptedException {
            return queue.poll(5, TimeUnit.SECONDS);
        }
    }
}
