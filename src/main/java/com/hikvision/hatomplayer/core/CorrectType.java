/*
 * Defines the eight int values, 0 through 7, allowed where CorrectType annotates an int. The
 * PlayerIntDef list names every constant, so adding a mode needs both a new constant and a new
 * entry there. The annotation is kept in class files but not at runtime.
 */
package com.hikvision.hatomplayer.core;

import androidx.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Keep
@PlayerIntDef({
        CorrectType.FEC_CORRECT_PTZ,
        CorrectType.FEC_CORRECT_180,
        CorrectType.FEC_CORRECT_360,
        CorrectType.FEC_CORRECT_LAT,
        CorrectType.FEC_CORRECT_SEM,
        CorrectType.FEC_CORRECT_CYC,
        CorrectType.FEC_CORRECT_PLA,
        CorrectType.FEC_CORRECT_CYC_SPL,
})
@Retention(RetentionPolicy.CLASS)
public @interface CorrectType {

    int FEC_CORRECT_PTZ = 0x000;
    int FEC_CORRECT_180 = 0x001;
    int FEC_CORRECT_360 = 0x002;
    int FEC_CORRECT_LAT = 0x003;
    int FEC_CORRECT_SEM = 0x004;
    int FEC_CORRECT_CYC = 0x005;
    int FEC_CORRECT_PLA = 0x006;
    int FEC_CORRECT_CYC_SPL = 0x007;
}
