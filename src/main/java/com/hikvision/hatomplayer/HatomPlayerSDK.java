/*
 * Library-wide setup and teardown. init points the file utilities at the application, turns
 * logging on or off from debugMode at level 0, and returns whether the native client initialized.
 * finishLib shuts that client down, and getVersion returns a fixed string.
 */
package com.hikvision.hatomplayer;

import android.app.Application;

import com.hikvision.hatomplayer.logging.PlayerLog;
import com.hikvision.hatomplayer.storage.PlayerFileUtils;
import com.hikvision.hpsclient.HPSClient;

public class HatomPlayerSDK {

    public static boolean init(Application application, String accessToken, boolean debugMode) {
        PlayerFileUtils.setApplication(application);
        PlayerLog.setEnabled(debugMode);
        PlayerLog.setLevel(0);

        return HPSClient.initLib(debugMode);
    }

    public static void setAccessToken(String accessToken) {
    }

    public static String getAccessToken(String accessToken) {
        return "";
    }

    public static void finishLib(){
        HPSClient.finishLib();
    }

    public static String getVersion(){
        return "2.1.0";
    }
}
