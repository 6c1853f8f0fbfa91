/*
 * The SDK's log: messages go to android.util.Log while logging is enabled (setEnabled), and
 * memory messages (m) while the memory log is enabled (setMemoryLogEnabled), with the app's
 * memory use and the device's available memory appended.
 */
package com.meldelix.sdk.mobileads.util;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

public class AdLog {
    private static volatile boolean sEnabled = false;
    private static volatile boolean sMemoryLogEnabled = false;

    public static boolean isEnabled() {
        return sEnabled;
    }

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static void setMemoryLogEnabled(boolean enabled) {
        sMemoryLogEnabled = enabled;
    }

    public static void v(String tag, String message) {
        if (sEnabled) {
            Log.v(tag, message);
        }
    }

    public static void d(String tag, String message) {
        if (sEnabled) {
            Log.d(tag, message);
        }
    }

    public static void i(String tag, String message) {
        if (sEnabled) {
            Log.i(tag, message);
        }
    }

    public static void w(String tag, String message) {
        if (sEnabled) {
            Log.w(tag, message);
        }
    }

    public static void w(String tag, String message, Throwable throwable) {
        if (sEnabled) {
            Log.w(tag, message, throwable);
        }
    }

    public static void e(String tag, String message) {
        if (sEnabled) {
            Log.e(tag, message);
        }
    }

    public static void e(String tag, String message, Throwable throwable) {
        if (sEnabled) {
            Log.e(tag, message, throwable);
        }
    }

    /**
     * Memory log: the message with the app's heap in use and the device's available memory.
     */
    public static void m(String tag, String message, Context context) {
        if (!sMemoryLogEnabled || context == null) {
            return;
        }
        Runtime runtime = Runtime.getRuntime();
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        Log.i(tag, message + " [used " + (runtime.totalMemory() - runtime.freeMemory()) / 1024
                + " KB, available " + info.availMem / 1024 + " KB]");
    }
}
