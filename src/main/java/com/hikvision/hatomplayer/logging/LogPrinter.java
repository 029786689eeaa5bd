/*
 * Output target for log calls: receives a level, a tag, a message and an optional throwable.
 */
package com.hikvision.hatomplayer.logging;

public interface LogPrinter {
    void print(int level, String tag, String msg, Throwable e);
}
