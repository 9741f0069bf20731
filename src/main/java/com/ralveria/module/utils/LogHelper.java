/*
 * Sends debug-level messages to Android's log through Log.d.
 */
package com.ralveria.module.utils;

import android.util.Log;

public class LogHelper {

    public static void debugLog(String tag, String msg) {
        Log.d(tag, msg);
    }
}
