/*
 * Turns a player library error number into this SDK's error code space by adding a fixed offset of
 * 64159744. Every explicit case gives exactly the result of the default branch: 1 maps to
 * 64159745, 24 to 64159768 and 115 to 64159859. Values with no case, including 0 and negatives,
 * follow the same rule.
 */
package com.hikvision.hatomplayer.decoder;

public class ErrorCodeMapper {
    /**
     * Pure and stateless; PlayerHelper applies it to getLastError results before logging them.
     */
    public static int mapErrorCode(int originalErrorCode) {
        int code;
        // The default label sits in the middle of the switch. Java still matches every case label
        // first, so 11 to 22, 24 to 32 and 99 to 115 take their own branches, and everything else
        // lands on the default.
        switch (originalErrorCode) {
            case 1:
                code = 64159745;
                break;
            case 2:
                code = 64159746;
                break;
            case 3:
                code = 64159747;
                break;
            case 4:
                code = 64159748;
                break;
            case 5:
                code = 64159749;
                break;
            case 6:
                code = 64159750;
                break;
            case 7:
                code = 64159751;
                break;
            case 8:
                code = 64159752;
                break;
            case 9:
            case 10:
            case 23:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
            case 60:
            case 61:
            case 62:
            case 63:
            case 64:
            case 65:
            case 66:
            case 67:
            case 68:
            case 69:
            case 70:
            case 71:
            case 72:
            case 73:
            case 74:
            case 75:
            case 76:
            case 77:
            case 78:
            case 79:
            case 80:
            case 81:
            case 82:
            case 83:
            case 84:
            case 85:
            case 86:
            case 87:
            case 88:
            case 89:
            case 90:
            case 91:
            case 92:
            case 93:
            case 94:
            case 95:
            case 96:
            case 97:
            case 98:
            default:
                // Plain int addition: 40 gives 64159784, and any input above 2083323903
                // (Integer.MAX_VALUE minus the offset) wraps around to a negative code.
                code = originalErrorCode + 64159744;
                break;
            case 11:
                code = 64159755;
                break;
            case 12:
                code = 64159756;
                break;
            case 13:
                code = 64159757;
                break;
            case 14:
                code = 64159758;
                break;
            case 15:
                code = 64159759;
                break;
            case 16:
                code = 64159760;
                break;
            case 17:
                code = 64159761;
                break;
            case 18:
                code = 64159762;
                break;
            case 19:
                code = 64159763;
                break;
            case 20:
                code = 64159764;
                break;
            case 21:
                code = 64159765;
                break;
            case 22:
                code = 64159766;
                break;
            case 24:
                code = 64159768;
                break;
            case 25:
                code = 64159769;
                break;
            case 26:
                code = 64159770;
                break;
            case 27:
                code = 64159771;
                break;
            case 28:
                code = 64159772;
                break;
            case 29:
                code = 64159773;
                break;
            case 30:
                code = 64159774;
                break;
            case 31:
                code = 64159775;
                break;
            case 32:
                code = 64159776;
                break;
            // The explicit cases resume at 99 because 33 to 98 share the default path; 99 gives
            // 64159843.
            case 99:
                code = 64159843;
                break;
            case 100:
                code = 64159844;
                break;
            case 101:
                code = 64159845;
                break;
            case 102:
                code = 64159846;
                break;
            case 103:
                code = 64159847;
                break;
            case 104:
                code = 64159848;
                break;
            case 105:
                code = 64159849;
                break;
            case 106:
                code = 64159850;
                break;
            case 107:
                code = 64159851;
                break;
            case 108:
                code = 64159852;
                break;
            case 109:
                code = 64159853;
                break;
            case 110:
                code = 64159854;
                break;
            case 111:
                code = 64159855;
                break;
            case 112:
                code = 64159856;
                break;
            case 113:
                code = 64159857;
                break;
            case 114:
                code = 64159858;
                break;
            case 115:
                // Last case, so without a break control simply leaves the switch and reaches the
                // return.
                code = 64159859;
        }

        // code is assigned on every path because the default branch covers each value without its
        // own case.
        return code;
    }
}
