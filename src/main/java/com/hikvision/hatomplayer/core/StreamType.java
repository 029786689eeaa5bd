/*
 * Tags callbacks by their source session: real play, file playback or talk.
 */
package com.hikvision.hatomplayer.core;

import androidx.annotation.Keep;

@Keep
public enum StreamType {
    STREAM_REAL_PLAY,
    STREAM_FILE,
    STREAM_TALK
}
