/*
 * Stand-in part: the stream format shared by the stand-ins for the stream client (HPSClient's
 * natives) and the decoder library (org.MediaPlayer.PlayM4). A 40-byte header, then frames that
 * each start at an MPEG program-stream pack start code (00 00 01 BA); a frame holding 00 00 01 BD
 * carries private data up to its end. Stream time runs at 25 frames a second.
 */
package com.hikvision.stubs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class StandInStream {
    public static final int HEADER_SIZE = 40;
    public static final int FRAMES_PER_SECOND = 25;
    public static final int FRAME_MILLIS = 1000 / FRAMES_PER_SECOND;

    private StandInStream() {
    }

    public static byte[] header(byte[] stream) {
        return Arrays.copyOf(stream, Math.min(HEADER_SIZE, stream.length));
    }

    /**
     * The frames after the header; bytes before the first start code belong to the first frame.
     */
    public static List<byte[]> frames(byte[] stream) {
        List<byte[]> frames = new ArrayList<>();
        int start = HEADER_SIZE;
        boolean seen = false;
        for (int i = HEADER_SIZE; i + 4 <= stream.length; i++) {
            if (startCodeAt(stream, i, 0xBA)) {
                if (seen) {
                    frames.add(Arrays.copyOfRange(stream, start, i));
                    start = i;
                }
                seen = true;
            }
        }
        if (start < stream.length) {
            frames.add(Arrays.copyOfRange(stream, start, stream.length));
        }
        return frames;
    }

    /**
     * The private data of a frame: the bytes after its 00 00 01 BD code, or null without one.
     */
    public static byte[] privateData(byte[] frame) {
        for (int i = 0; i + 4 <= frame.length; i++) {
            if (startCodeAt(frame, i, 0xBD)) {
                return Arrays.copyOfRange(frame, i + 4, frame.length);
            }
        }
        return null;
    }

    private static boolean startCodeAt(byte[] data, int i, int code) {
        return data[i] == 0 && data[i + 1] == 0 && data[i + 2] == 1 && (data[i + 3] & 0xFF) == code;
    }
}
