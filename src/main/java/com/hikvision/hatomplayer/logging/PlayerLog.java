package com.hikvision.hatomplayer.logging;

import android.util.Log;

public final class PlayerLog {

    private static LogPrinter printer = new LogcatPrinter();

    private static String tag = "HPlayerLog";
    private static boolean enabled = false;
    // above every android.util.Log level, so nothing is printed until setLevel is called
    private static int level = 10;

    public static void setEnabled(boolean val) {
        enabled = val;
    }

    /**
     * set log level. Logs at and above level will be printed.
     *
     * @param val level {@link android.util.Log#VERBOSE}, {@link android.util.Log#DEBUG},
     * {@link android.util.Log#INFO}, {@link android.util.Log#WARN}, {@link android.util.Log#ERROR},
     *         {@link android.util.Log#ASSERT}
     */
    public static void setLevel(int val) {
        level = val;
    }

    public static void info(String log) {
        if (isLoggable(Log.INFO)) {
            printer.print(Log.INFO, tag, log, null);
        }
    }

    public static void error(String log) {
        if (isLoggable(Log.ERROR)) {
            printer.print(Log.ERROR, tag, log, null);
        }
    }

    private static boolean isLoggable(int level) {
        // Both enabled and a level at or above the threshold are required; with the default 10
        // nothing passes.
        return printer != null && enabled && level >= PlayerLog.level;
    }
}
