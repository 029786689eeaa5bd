/*
 * Writes log entries to logcat, appending any throwable's stack trace to the message. The text is
 * split into 4000-character pieces, and each piece is written as its own logcat line at the mapped
 * level.
 */
package com.hikvision.hatomplayer.logging;

import android.util.Log;

import androidx.annotation.NonNull;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogcatPrinter implements LogPrinter {

    /**
     * Renders the full stack trace into a string through a PrintWriter over a StringWriter. flush
     * pushes any buffered text into the writer before it is read.
     */
    private String stackTraceOf(Throwable e) {
        StringWriter sw = new StringWriter(256);
        PrintWriter pw = new PrintWriter(sw, false);
        e.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    private void printChunked(int level, String tag, String message) {
        int MAX_PRINT_LENGTH = 4000;
        // Example: 9000 characters give chunkCount 2, which prints 0 to 4000 and 4000 to 8000 in
        // the loop, then the remainder from 8000 to 9000.
        int chunkCount = message.length() / MAX_PRINT_LENGTH;
        if (chunkCount > 0) {
            int i = 0;
            int index = 0;
            for (; i < chunkCount; ++i, index += MAX_PRINT_LENGTH) {
                printLine(level, tag, message.substring(index, index + MAX_PRINT_LENGTH));
            }
            printLine(level, tag, message.substring(index));
        } else {
            printLine(level, tag, message);
        }
    }

    private void printLine(int level, @NonNull String tag, @NonNull String message) {
        // Maps android.util.Log level constants to the matching call; any unknown level falls back
        // to verbose.
        switch (level) {
            case Log.VERBOSE:
                Log.v(tag, message);
                break;
            case Log.DEBUG:
                Log.d(tag, message);
                break;
            case Log.INFO:
                Log.i(tag, message);
                break;
            case Log.WARN:
                Log.w(tag, message);
                break;
            case Log.ERROR:
                Log.e(tag, message);
                break;
            case Log.ASSERT:
                Log.wtf(tag, message);
                break;
            default:
                Log.v(tag, message);
                break;
        }
    }

    @Override
    public void print(int level, String tag, String msg, Throwable e) {
        // An empty message is treated like null. An entry with neither text nor throwable prints
        // nothing, and one with only a throwable prints just its stack trace.
        if (msg != null && msg.length() == 0) {
            msg = null;
        }

        if (msg == null) {
            if (e == null) {
                return;
            }
            msg = stackTraceOf(e);
        } else {
            if (e != null) {
                msg = msg + '\n' + stackTraceOf(e);
            }
        }
        printChunked(level, tag, msg);
    }
}
