/*
 * Debug logging under the TYUsbSDK tag, which happens only while DEBUG_MODE is true; since it is
 * false, d() logs nothing.
 */
package com.lanrinex.typulse.tyusbsdk;

import android.util.Log;

public class LogUtils {

    public static final Boolean DEBUG_MODE = false;

    public static void d(String msg) {
        if (DEBUG_MODE) {
            Log.d("TYUsbSDK",msg);
        }
    }
}
