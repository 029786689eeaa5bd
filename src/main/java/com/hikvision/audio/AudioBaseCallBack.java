package com.hikvision.audio;

/**
 * Common type of the engine's callbacks, so setAudioCallBack can take any of them.
 */
public interface AudioBaseCallBack {
}
