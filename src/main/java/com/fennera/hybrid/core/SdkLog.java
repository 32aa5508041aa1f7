/*
 * Gates the SDK's Android logging under one tag behind three static flags, all false until
 * setEnabled is called. Debug output needs both verbose and enabled; error output needs
 * errorLogging or enabled. setEnabled is the only writer and sets all three to the same value, so
 * logging is either fully on or fully off.
 */
package com.fennera.hybrid.core;

import android.util.Log;

public class SdkLog {

    private static boolean verbose = false;
    private static boolean enabled = false;
    private static boolean errorLogging = false;

    public static void debug(String message) {
        if (verbose && enabled) {
            Log.d("MHSDK", "######## > " + message);
        }
    }

    public static void debug(String message, String message1) {
        if (verbose && enabled) {
            Log.d("MHSDK", "######## > " + message + " : " + message1);
        }
    }

    public static void error(Throwable exception) {
        if (errorLogging || enabled) {
            // Divider lines bracket the stack trace so it stands out in logcat.
            Log.e("MHSDK", "### ---------------------------------------------------------------------------------------------");
            Log.e("MHSDK", "### Exception!", exception);
            Log.e("MHSDK", "### ---------------------------------------------------------------------------------------------" );
        }
    }

    /**
     * errorLog
     *
     * @param message
     * @param e
     */
    public static void error(String message, Throwable e) {
        if (errorLogging || enabled) {
            Log.e("MHSDK", "### ---------------------------------------------------------------------------------------------");
            Log.e("MHSDK", "### " + message, e);
            Log.e("MHSDK","### ---------------------------------------------------------------------------------------------");
        }
    }

    public static void setEnabled(boolean isEnabled) {
        errorLogging = isEnabled;
        enabled = isEnabled;
        verbose = isEnabled;
    }

    public static boolean isVerbose() {
        return verbose;
    }
}
