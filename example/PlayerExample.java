/*
 * Drives the player SDK as an app would. It initialises the SDK and writes a short camera stream
 * to a temporary file, then points a DefaultHatomPlayer at that file's URI. It waits on a latch
 * that the status callback releases on SUCCESS, takes a snapshot with a thumbnail, stops the
 * player and finishes the SDK. The callback is set before start so the first SUCCESS can reach the
 * latch, and finishLib comes only after stop.
 */
import android.graphics.SurfaceTexture;

import com.hikvision.hatomplayer.DefaultHatomPlayer;
import com.hikvision.hatomplayer.HatomPlayerSDK;
import com.hikvision.hatomplayer.PlayCallback;
import com.hikvision.hatomplayer.PlayConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A caller of the SDK: plays a camera's live stream, takes a snapshot and stops. Robolectric is
 * its host; run it with: mvn -B -q test -Dtest=PlayerExample
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerExample {

    @Test
    public void playLiveAndTakeSnapshot() throws Exception {
        HatomPlayerSDK.init(RuntimeEnvironment.getApplication(), "", false);

        // The camera's part: a short stream in the stand-in format, a 40-byte header, then frames.
        File folder = Files.createTempDirectory("camera").toFile();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The 40 zero bytes are the header the player reads before any frame.
        stream.write(new byte[40]);
        for (int i = 0; i < 25; i++) {
            // Each frame is 8 bytes: a fixed four-byte prefix, the frame index i (0 to 24) in the
            // fifth byte, then three zeros, so the file is 40 + 25 * 8 = 240 bytes.
            stream.write(new byte[]{0, 0, 1, (byte) 0xBA, (byte) i, 0, 0, 0});
        }
        File camera = new File(folder, "camera.ps");
        Files.write(camera.toPath(), stream.toByteArray());

        // A count of one means the first SUCCESS releases the wait; later SUCCESS calls count down
        // a latch already at zero and change nothing.
        CountDownLatch playing = new CountDownLatch(1);
        DefaultHatomPlayer player = new DefaultHatomPlayer();
        player.setPlayConfig(new PlayConfig());
        player.setSurfaceTexture(new SurfaceTexture(0));
        player.setPlayStatusCallback((status, message) -> {
            System.out.println("status: " + status + " " + message);
            if (status == PlayCallback.Status.SUCCESS) playing.countDown();
        });
        player.setDataSource(camera.toURI().toString(), null);
        player.start();

        // A snapshot is only tried once a frame is shown, because before any frame there is no
        // picture and screenshot answers -1.
        if (playing.await(5, TimeUnit.SECONDS)) {
            File snapshot = new File(folder, "snapshot.jpg");
            int result = player.screenshot(snapshot.getPath(), new File(folder, "thumbnail.jpg").getPath());
            System.out.println("snapshot: result " + result + ", " + snapshot.length() + " bytes");
        } else {
            System.out.println("status: no picture within 5 seconds");
        }
        player.stop();
        HatomPlayerSDK.finishLib();
    }
}
