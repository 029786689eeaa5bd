/*
 * Checks that DefaultHatomPlayer, given a caller's own PlayerBase, passes each PTZ call through to
 * it and returns its answer, and that the default player returns 0. Each overridden PTZ method
 * logs its arguments and returns a distinct number. The return values therefore show which client
 * method answered, and the log shows the call order and the values that arrived.
 */
package com.hikvision.hatomplayer;

import static org.junit.Assert.assertEquals;

import com.hikvision.hatomplayer.core.PTZCmd;
import com.hikvision.hatomplayer.core.Quality;
import com.hikvision.hatomplayer.decoder.PlayerDecoder;
import com.hikvision.hatomplayer.playback.PlayerBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PtzTest {

    /**
     * A caller's own stream client, which has PTZ.
     */
    private static class PtzClient extends PlayerBase {
        /**
         * One entry per PTZ call, in call order, holding the arguments as received.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public int ptzControl(int action, int command, int speed) {
            calls.add("control " + action + " " + command + " " + speed);
            return 1;
        }

        @Override
        public int ptzPreset(int command, int index) {
            calls.add("preset " + command + " " + index);
            return 2;
        }

        @Override
        public int cruiseControl(int command, int cruisePointIndex) {
            calls.add("cruise " + command + " " + cruisePointIndex);
            return 3;
        }

        @Override
        public int ptzExtended(int action, int command, int param1, int param2) {
            calls.add("zoom " + action + " " + command + " " + param1 + " " + param2);
            return 4;
        }

        /**
         * These members only complete PlayerBase; the test never calls them through this client.
         */
        @Override public int startPlay() { return 0; }
        @Override public int changeStream(Quality stream) { return 0; }
        @Override public int startTalk() { return 0; }
        @Override public int stopTalk() { return 0; }
        @Override public int resume() { return 0; }
        @Override public int pause() { return 0; }
        @Override public int stopPlay() { return 0; }
        @Override public int changeRate(float rate) { return 0; }
        @Override public int sendVoiceData(byte[] data, int size) { return 0; }
    }

    @Test
    public void ptzCallsReachTheCallersStreamClientInOrder() {
        PtzClient client = new PtzClient();
        DefaultHatomPlayer player = new DefaultHatomPlayer(client, new PlayerDecoder());

        assertEquals(1, player.ptzControl(PTZCmd.ACTION_START, PTZCmd.CUSTOM_CMD_UP, PTZCmd.DEFAULT_PTZ_SPEED));
        // ptzSelZoom reaches ptzExtended with its four arguments in the same order and is answered
        // by 4.
        assertEquals(4, player.ptzSelZoom(10, 20, 30, 40));
        assertEquals(2, player.ptzPreset(PTZCmd.CUSTOM_CMD_GOTO_PRESET, 5));
        assertEquals(3, player.ptzCruise(PTZCmd.RUN_SEQ, 7));
        // The expected strings also fix the numeric values that the PTZCmd constants used above
        // carry when they reach the client.
        assertEquals(List.of("control 0 21 4", "zoom 10 20 30 40", "preset 39 5", "cruise 37 7"), client.calls);

        // the HPS client has no PTZ: it keeps the base class's answer
        assertEquals(0, new DefaultHatomPlayer().ptzControl(PTZCmd.ACTION_END, PTZCmd.CUSTOM_CMD_UP, 4));
    }
}
