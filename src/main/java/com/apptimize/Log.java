/*
 * Package-private wrappers that forward tagged messages, with or without a Throwable, to
 * android.util.Log at warn, debug, verbose and error levels.
 */
package com.apptimize;

class Log {
    static int flaggedRunners = 0;

    static void w(String tag, String message) {
        android.util.Log.w(tag, message);
    }

    static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    static void v(String tag, String message) {
        android.util.Log.v(tag, message);
    }

    static void e(String tag, String message, Throwable thrown) {
        android.util.Log.e(tag, message, thrown);
    }

    static void w(String tag, String message, Throwable thrown) {
        android.util.Log.w(tag, message, thrown);
    }
}
