package com.apptimize;

class Log {
    static int a = 0;

    static void l(String tag, String message) {
        android.util.Log.w(tag, message);
    }

    static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    static void n(String tag, String message) {
        android.util.Log.v(tag, message);
    }

    static void c(String tag, String message, Throwable thrown) {
        android.util.Log.e(tag, message, thrown);
    }

    static void k(String tag, String message, Throwable thrown) {
        android.util.Log.w(tag, message, thrown);
    }
}
