/*
 * Static helpers that the player classes share for a given PlayM4 port. captureJpeg sizes a buffer
 * from the picture dimensions or a size query, fills it with the current frame and returns it with
 * its real length, or null on any failure. configureRender sets the overlay font and chooses which
 * private-data layers are drawn. setDisplayCallback reports SUCCESS once, on the first displayed
 * frame. Library errors pass through ErrorCodeMapper before they are logged.
 */
package com.hikvision.hatomplayer.decoder;

import android.os.Environment;

import com.hikvision.hatomplayer.PlayCallback;
import com.hikvision.hatomplayer.core.JPEGData;
import com.hikvision.hatomplayer.logging.PlayerLog;
import com.hikvision.hatomplayer.storage.PlayerFileUtils;

import java.io.File;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.PlayerCallBack;

public class PlayerHelper {
    /**
     * Decoder type 1 takes two passes: getBmpEx with a null buffer first learns the size, then a
     * buffer of that size is filled. Other decoder types use a size estimate instead.
     */
    public static JPEGData captureJpeg(int port) {
        JPEGData jpegData = new JPEGData();
        Player.MPInteger width = new Player.MPInteger();
        Player.MPInteger height = new Player.MPInteger();
        int size;
        if (!Player.getInstance().getPictureSize(port, width, height)) {
            int errorCode = ErrorCodeMapper.mapErrorCode(Player.getInstance().getLastError(port));
            PlayerLog.error("Player getPictureSize fail! playerPort=" + port + " errorCode is " + errorCode);
            return null;
        } else {
            jpegData.mOriginalHeight = height.value;
            jpegData.mOriginalWidth = width.value;
            // Estimate of 4 bytes per pixel plus 54, so 1920 x 1080 gives 8294454. The product is
            // an int, so huge dimensions overflow, and any result of 0 or less is rejected below.
            size = width.value * height.value * 4 + 54;
            Player.MPInteger jpegSize = new Player.MPInteger();
            boolean ret;
            if (Player.getInstance().getDecoderType(port) == 1) {
                ret = Player.getInstance().getBmpEx(port, null, 0, jpegSize);
                // A failed size query is only logged; whatever jpegSize then holds is checked by
                // the size test below.
                if (!ret) {
                    int errorCode = ErrorCodeMapper.mapErrorCode(Player.getInstance().getLastError(port));
                    PlayerLog.error("Player getJPEG fail! playerPort=" + port + " errorCode is " + errorCode);
                }

                // The queried size replaces the estimate.
                size = jpegSize.value;
            }

            if (size <= 0) {
                int errorCode = ErrorCodeMapper.mapErrorCode(Player.getInstance().getLastError(port));
                PlayerLog.error("Player getJPEG size <= 0 ! playerPort=" + port + " errorCode is " + errorCode);
                return null;
            } else {
                // The buffer can be larger than the data written into it, so readers should use
                // only mJpegSize bytes.
                byte[] jpegBuffer = new byte[size];
                ret = Player.getInstance().getBmpEx(port, jpegBuffer, size, jpegSize);
                if (!ret) {
                    int errorCode = ErrorCodeMapper.mapErrorCode(Player.getInstance().getLastError(port));
                    PlayerLog.error("Player getBMP() fail! playerPort=" + port + " errorCode is " + errorCode);
                    return null;
                } else if (jpegSize.value <= 0) {
                    int errorCode = ErrorCodeMapper.mapErrorCode(Player.getInstance().getLastError(port));
                    PlayerLog.error("Player " + " jpegSize.value <= 0 ! playerPort=" + port + " errorCode is " + errorCode);
                    return null;
                } else {
                    size = jpegSize.value;
                    jpegData.mJpegBuffer = jpegBuffer;
                    jpegData.mJpegSize = size;
                    PlayerLog.info("Player getJPEGData success! playerPort=" + port);
                    return jpegData;
                }
            }
        }
    }

    /**
     * Sets the overlay font, an optional watermark ratio and the private-data drawing flags for a
     * port; it returns nothing and ignores every library result.
     */
    public static void configureRender(int port, boolean privateData,
                                       boolean waterMark, final PlayCallback.PrivateDataCallback privateDataCallback) {
        // Prefers a font under the app's external files path and falls back to a system font when
        // that file is missing; the fallback path is not checked for existence.
        String defaultFontPath = PlayerFileUtils.getExternalFilesPath() +
                "/font/songti.ttf";
        if (!PlayerFileUtils.fileExists(defaultFontPath)) {
            defaultFontPath = Environment.getRootDirectory().getAbsolutePath() + File.separator + "fonts" + File.separator + "Roboto-Black.ttf";
        }

        if (waterMark) {
            Player.getInstance().setPrivateFatio(port, 1.0F);
        }

        Player.getInstance().setOverlayPriInfoFlag(port, 32, 1, defaultFontPath);
        // Without private data only type 4 stays on. With it, types 1 to 32 are all on, and types
        // 16 and 32 also get sub-flags through renderPrivateDataEx.
        if (!privateData) {
            Player.getInstance().renderPrivateData(port, 1, 0);
            Player.getInstance().renderPrivateData(port, 2, 0);
            Player.getInstance().renderPrivateData(port, 4, 1);
            Player.getInstance().renderPrivateData(port, 8, 0);
            Player.getInstance().renderPrivateData(port, 16, 0);
            Player.getInstance().renderPrivateData(port, 32, 0);
        } else {
            Player.getInstance().renderPrivateData(port, 1, 1);
            Player.getInstance().renderPrivateData(port, 2, 1);
            Player.getInstance().renderPrivateData(port, 4, 1);
            Player.getInstance().renderPrivateData(port, 8, 1);
            Player.getInstance().renderPrivateData(port, 16, 1);
            int ivsMask = 16;
            int showInfo = 1;
            Player.getInstance().renderPrivateDataEx(port, ivsMask, 1, showInfo);
            Player.getInstance().renderPrivateDataEx(port, ivsMask, 2, showInfo);
            Player.getInstance().renderPrivateDataEx(port, ivsMask, 4, showInfo);
            Player.getInstance().renderPrivateDataEx(port, ivsMask, 8, showInfo);
            Player.getInstance().renderPrivateData(port, 32, 1);
            int planaSmartInfo = 32;
            Player.getInstance().renderPrivateDataEx(port, planaSmartInfo, 1, showInfo);
            Player.getInstance().renderPrivateDataEx(port, planaSmartInfo, 2, showInfo);
            Player.getInstance().renderPrivateDataEx(port, planaSmartInfo, 4, showInfo);
            // The IVS draw callback is registered only when private data is on and a callback is
            // supplied.
            if (privateDataCallback != null) {
                Player.getInstance().setIVSDrawFunCallback(port, new PlayerCallBack.PlayerIVSDrawFunCB() {
                    @Override
                    public void onIVSDrawFun(int playerPort, int type, int left, int top, int right,
                                             int bottom, int flag, int channelNum, int jpegSize, byte[] ivsData) {
                        // Forwards every field except the port, so the receiver cannot tell ports
                        // apart.
                        privateDataCallback.onPrivateData(type, left, top, right, bottom, flag, channelNum, jpegSize, ivsData);
                    }
                });
            }
        }
    }

    public static boolean setDisplayCallback(final int port, final PlayCallback.PlayStatusCallback statusCallback) {
        // A one-element array gives the anonymous callback a flag it can change, since captured
        // locals must be effectively final.
        final boolean[] rendered = new boolean[]{false};
        // Returns the registration result; on false, callers read getLastError themselves.
        return Player.getInstance().setDisplayCB(port, new PlayerCallBack.PlayerDisplayCB() {
            @Override
            public void onDisplay(int curPort, byte[] data, int len, int width, int height, int frame, int night, int cmpType) {
                // SUCCESS is reported once per registration, on the first frame for this port, and
                // later frames and other ports are ignored. Without a status callback the flag
                // never flips and nothing is reported.
                if (port == curPort && statusCallback != null && !rendered[0]) {
                    rendered[0] = true;
                    statusCallback.onPlayerStatus(PlayCallback.Status.SUCCESS, "-1");
                    PlayerLog.info("PlayerPort=" + port + "正在为您播放本地视频中···········");
                }
            }
        });
    }
}
