package com.hikvision.hatomplayer.storage;

import android.text.TextUtils;

import androidx.annotation.Nullable;

/**
 * Simple static methods to be called at the start of your own methods to verify correct arguments
 * and state.
 */
public class Preconditions {
    /**
     * Returns the argument so the check can be used inline in an assignment.
     */
    public static <T> T requireNonNull(T object, @Nullable String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
        return object;
    }

    /**
     * Empty strings also raise NullPointerException, not IllegalArgumentException, matching
     * requireNonNull.
     */
    public static String requireNotEmpty(String string, @Nullable String message) {
        if (TextUtils.isEmpty(string)) {
            throw new NullPointerException(message);
        }
        return string;
    }
}
