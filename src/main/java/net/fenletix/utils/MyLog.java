/*
 * Forwards errors and warnings to android.util.Log, with the given class name as the tag; the
 * variants that take a message write it as "method: message".
 */
package net.fenletix.utils;

import android.util.Log;

/**
 * Logs through android.util.Log, tagged with the caller's class name.
 */
public final class MyLog {

    public static void e(String className, String method, Throwable t) {
        Log.e(className, method, t);
    }

    public static void e(String className, String method, String message, Throwable t) {
        Log.e(className, method + ": " + message, t);
    }

    public static void w(String className, String method, String message) {
        Log.w(className, method + ": " + message);
    }
}
