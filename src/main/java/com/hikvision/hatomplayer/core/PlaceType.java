/*
 * Lists the four int values, 0 through 3, allowed where PlaceType annotates an int. FEC_NULL is 0,
 * and the three placements follow it with no gaps.
 */
package com.hikvision.hatomplayer.core;

import androidx.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
@Keep
@PlayerIntDef({
        PlaceType.FEC_NULL,
        PlaceType.FEC_PLACE_WALL,
        PlaceType.FEC_PLACE_FLOOR,
        PlaceType.FEC_PLACE_CEILING,
})
public @interface PlaceType {

    /**
     * 未设置
     */
    int FEC_NULL = 0;
    /**
     * 壁置
     */
    int FEC_PLACE_WALL = 1;
    int FEC_PLACE_FLOOR = 2;
    int FEC_PLACE_CEILING = 3;
}
