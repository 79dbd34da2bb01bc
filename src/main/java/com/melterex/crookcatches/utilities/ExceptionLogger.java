/*
 * Sends a message and its exception's stack trace to the Android error log under one fixed tag.
 */
package com.melterex.crookcatches.utilities;

import android.util.Log;

public class ExceptionLogger {

    public static void logException(String message, Exception e) {
        Log.e("ExceptionLogger", message, e);
    }
}
