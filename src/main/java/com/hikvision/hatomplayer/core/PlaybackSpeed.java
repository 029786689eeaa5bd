/*
 * Nine playback rates from 1/8x to 32x. Each rate doubles the previous one, and value holds the
 * float multiplier.
 */
package com.hikvision.hatomplayer.core;

import androidx.annotation.Keep;

@Keep
public enum PlaybackSpeed {
    ONE_EIGHTH(0.125f), QUARTER(0.25f), HALF(0.5F), NORMAL(1f), DOUBLE(2f), FOUR(4f), EIGHT(8f), SIXTEEN(16f), THIRTY_TWO(32f);
    public float value;

    PlaybackSpeed(float realSpeedRate) {
        this.value = realSpeedRate;
    }
}
