/*
 * Groups int command codes into four annotated sets: Action (0 start, 1 end), Control (movement,
 * zoom, focus and iris), Preset and Cruise. PlayerBase's ptzControl, ptzPreset and cruiseControl
 * use these sets to mark their parameters. The codes are not one contiguous range, so a new
 * command must keep its value distinct from every other set. The annotations are kept in class
 * files only, not at runtime.
 */
package com.hikvision.hatomplayer.core;

import androidx.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Keep
public class PTZCmd {

    /**
     * Control
     */
    public static final int ACTION_START = 0;
    public static final int ACTION_END = 1;

    @PlayerIntDef({
            ACTION_START,
            ACTION_END
    })
    @Retention(RetentionPolicy.CLASS)
    public @interface Action {
    }


    public static final int CUSTOM_CMD_INVALID = -1;

    public static final int CUSTOM_CMD_UP = 21;
    public static final int CUSTOM_CMD_DOWN = 22;
    public static final int CUSTOM_CMD_LEFT = 23;
    public static final int CUSTOM_CMD_RIGHT = 24;

    /**
     * Declaration order differs from numeric order here: UP_LEFT 25, UP_RIGHT 26, DOWN_LEFT 27,
     * DOWN_RIGHT 28.
     */
    public static final int CUSTOM_CMD_UP_LEFT = 25;
    public static final int CUSTOM_CMD_DOWN_LEFT = 27;
    public static final int CUSTOM_CMD_UP_RIGHT = 26;
    public static final int CUSTOM_CMD_DOWN_RIGHT = 28;

    public static final int CUSTOM_CMD_AUTO = 29;

    public static final int CUSTOM_CMD_ZOOM_IN = 11;
    public static final int CUSTOM_CMD_ZOOM_OUT = 12;
    public static final int CUSTOM_CMD_FOCUS_NEAR = 13;
    public static final int CUSTOM_CMD_FOCUS_FAR = 14;
    public static final int CUSTOM_CMD_IRIS_UP = 15;
    public static final int CUSTOM_CMD_IRIS_DOWN = 16;


    /**
     * CUSTOM_CMD_INVALID (-1) is part of this set, so a parameter annotated with Control may
     * legally carry -1 as well as a real command.
     */
    @PlayerIntDef({
            CUSTOM_CMD_INVALID,
            CUSTOM_CMD_UP,
            CUSTOM_CMD_DOWN,
            CUSTOM_CMD_LEFT,
            CUSTOM_CMD_RIGHT,

            CUSTOM_CMD_UP_LEFT,
            CUSTOM_CMD_DOWN_LEFT,
            CUSTOM_CMD_UP_RIGHT,
            CUSTOM_CMD_DOWN_RIGHT,
            CUSTOM_CMD_AUTO,

            CUSTOM_CMD_ZOOM_IN,
            CUSTOM_CMD_ZOOM_OUT,

            CUSTOM_CMD_FOCUS_NEAR,
            CUSTOM_CMD_FOCUS_FAR,
            CUSTOM_CMD_IRIS_UP,
            CUSTOM_CMD_IRIS_DOWN

    })
    @Retention(RetentionPolicy.CLASS)
    public @interface Control {
    }

    public static final int DEFAULT_PTZ_SPEED = 4;



    /**
     * Preset
     */
    public static final int CUSTOM_CMD_SET_PRESET = 8;
    public static final int CUSTOM_CMD_CLE_PRESET = 9;

    /**
     * Although 39 and 40 sit numerically after the cruise codes 30 to 38, these two belong to the
     * Preset set below.
     */
    public static final int CUSTOM_CMD_GOTO_PRESET = 39;
    public static final int CUSTOM_CMD_GET_PRESETS = 40;

    @PlayerIntDef({
            CUSTOM_CMD_SET_PRESET,
            CUSTOM_CMD_CLE_PRESET,
            CUSTOM_CMD_GOTO_PRESET,
            CUSTOM_CMD_GET_PRESETS
    })
    @Retention(RetentionPolicy.CLASS)
    public @interface Preset {
    }

    /**
     * Cruise 巡航
     */
    public static final int FILL_PRE_SEQ = 30;
    public static final int SET_SEQ_DWELL = 31;
    public static final int SET_SEQ_SPEED = 32;
    public static final int CLE_PRE_SEQ = 33;
    public static final int RUN_SEQ = 37;
    public static final int STOP_SEQ = 38;

    /**
     * The cruise codes are 30 to 33 plus 37 and 38; no constant in this class uses 34 to 36.
     */
    @PlayerIntDef({
            FILL_PRE_SEQ,
            SET_SEQ_DWELL,
            SET_SEQ_SPEED,
            CLE_PRE_SEQ,
            RUN_SEQ,
            STOP_SEQ
    })
    @Retention(RetentionPolicy.CLASS)
    public @interface Cruise {
    }




}
