package com.hikvision.hatomplayer.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 代替enum注解
 *
 * <pre><code>
 * &#64;PlayerIntDef({MEASUREMENT_MODE_DEFAULT, MEASUREMENT_MODE_TOL,MEASUREMENT_MODE_HEIGHT})
 * &#64;Retention(RetentionPolicy.CLASS)
 * public @interface MeasureMode {
 * }
 * </code></pre>
 *
 */

@Target(ElementType.ANNOTATION_TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface PlayerIntDef {
    /**
     * Defines the allowed constants for this element
     */
    long[] value() default {};

    /**
     * Defines whether the constants can be used as a flag, or just as an enum (the default)
     */
    boolean flag() default false;
}
