/*
 * Static file helpers for the player: they resolve the app's external files directory, test and
 * create files, and write JPEG frames either as raw bytes or as 88x72 thumbnails. setApplication
 * must run before getExternalFilesPath, which reads the shared static Application. Thumbnail
 * writing goes from createThumbnailFile through decodeThumbnail to saveBitmap. Both writers get
 * their target from createFileIfAbsent and delete the file when writing fails.
 */
package com.hikvision.hatomplayer.storage;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.hikvision.hatomplayer.core.JPEGData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class PlayerFileUtils {

    /**
     * Shared by all callers and null until setApplication runs, so getExternalFilesPath throws
     * NullPointerException before init.
     */
    private static Application application;

    public static void setApplication(Application application) {
        PlayerFileUtils.application = application;
    }

    /**
     * Returns an empty string, never null, when storage is not mounted or the system gives no
     * directory, so callers must test for emptiness.
     */
    public static String getExternalFilesPath() {
        Preconditions.requireNonNull(application, "you should do HatomPlayerSDK init first");

        // 判断 SD 卡的状态
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return "";
        }

        return getAbsolutePathOrEmpty(application.getExternalFilesDir(null));
    }

    private static String getAbsolutePathOrEmpty(File file) {
        return file == null ? "" : file.getAbsolutePath();
    }

    /**
     * Blank paths, including whitespace-only ones, report false without touching the file system.
     */
    public static boolean fileExists(String path) {
        File file = toFileIfNotBlank(path);
        if (file == null) { return false; }

        return file.exists();
    }

    /**
     * An existing path is returned as is. Parent directories are not created, so a missing parent
     * makes createNewFile throw and the method returns null. The boolean from createNewFile is
     * ignored, so a file created by someone else in between still yields a File.
     */
    public static File createFileIfAbsent(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            Log.e("PlayerFileUtils", "createNewFile fail! filePath is empty");
            return null;
        }

        File file = new File(filePath);
        if (file.exists()) {
            return file;
        }

        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return file;
    }


    /**
     * 创建缩略图文件
     *
     * @param filePath 缩略图路径
     * @param data     源jpeg数据
     * @return true-成功 false-失败
     */
    public static boolean createThumbnailFile(String filePath, JPEGData data) {
        // A null or empty path or null data fails with false before any decoding starts.
        if (TextUtils.isEmpty(filePath) || data == null) {
            Log.e("PlayerFileUtils", "createThumbnailFile fail! filePath or data is empty");
            return false;
        }

        Bitmap decodedBitmap = decodeThumbnail(
                data.mJpegBuffer,
                data.mJpegSize,
                data.mOriginalWidth,
                data.mOriginalHeight
        );

        // Short-circuit: saveBitmap runs only when decoding produced a bitmap.
        return decodedBitmap != null && saveBitmap(decodedBitmap, filePath);
    }

    /**
     * Decodes with subsampling and then scales to exactly 88x72, ignoring the source aspect ratio;
     * it returns null on invalid input or undecodable bytes.
     */
    private static Bitmap decodeThumbnail(byte[] jpegBuffer, int jpegSize, int originalWidth,
                                          int originalHeight) {
        if (!isValidJpegData(jpegBuffer, jpegSize, originalWidth, originalHeight)) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();

        // 位图宽高各为原始宽高的 1/inSampleSize
        options.inSampleSize = (int) Math.abs(
                Math.sqrt(originalWidth * originalHeight / (88 * 72)) - 0.5
        );

        Bitmap decodeBitmap = BitmapFactory.decodeByteArray(jpegBuffer, 0, jpegSize, options);
        if (decodeBitmap == null) {
            return null;
        }

        return Bitmap.createScaledBitmap(decodeBitmap, 88, 72, true);
    }

    /**
     * Encodes as JPEG at quality 100. Because createFileIfAbsent hands back existing files and
     * FileOutputStream truncates, an older file at the path is overwritten, and on failure it is
     * deleted too.
     */
    private static boolean saveBitmap(Bitmap bitmap, String filePath) {
        if (bitmap == null) {
            return false;
        }

        File file = createFileIfAbsent(filePath);
        if (file == null) {
            return false;
        }

        // On a failed compress or any exception the stream is closed and the partly written file
        // is deleted so no truncated thumbnail remains.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                throw new IOException("thumbnail compress failed");
            }
            fos.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            return false;
        }
    }

    /**
     * 将 jpeg 数据写入文件
     *
     * @param filePath 文件路径
     * @return true-success false-fail
     */
    public static boolean saveJpegData(String filePath, JPEGData jpegData) {
        // Writes exactly mJpegSize bytes from the start of mJpegBuffer with no re-encoding; an
        // existing file is truncated and overwritten.
        if (jpegData == null || TextUtils.isEmpty(filePath)) {
            return false;
        }

        File file = createFileIfAbsent(filePath);
        if (file == null) {
            return false;
        }

        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            // A null buffer or a size past the buffer's end throws inside the try, so the catch
            // deletes the file and returns false.
            outputStream.write(jpegData.mJpegBuffer, 0, jpegData.mJpegSize);
            outputStream.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            return false;
        }
    }

    /**
     * Checks only for a null buffer and zero values, not the bytes themselves; undecodable data
     * shows up later when decodeByteArray returns null.
     */
    private static boolean isValidJpegData(byte[] jpegBuffer, int jpegSize, int originalWidth,
                                           int originalHeight) {
        return jpegBuffer != null
                && jpegSize != 0
                && originalWidth != 0
                && originalHeight != 0;
    }

    /**
     * Whitespace-only strings count as blank here, unlike the TextUtils.isEmpty checks elsewhere,
     * so "  " gives null.
     */
    public static File toFileIfNotBlank(String path) {
        if (isBlank(path)) { return null; }
        return new File(path);
    }

    /**
     * The empty string returns true because the loop never runs; the scan stops at the first
     * non-whitespace character.
     */
    private static boolean isBlank(String s) {
        if (s == null) { return true; }
        for (int i = 0, len = s.length(); i < len; i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
