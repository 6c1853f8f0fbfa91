/*
 * Samples the app's and the device's memory against the ads SDK's memory threshold (the least
 * available memory, in MB, at which an ad may still load).
 */
package com.meldelix.sdk.mobileads.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import com.meldelix.sdk.mobileads.MeldelixAdsManager;

import java.util.HashMap;

public class MemoryUtils {
    /**
     * USED_PSS (the app's, KB), AVAILABLE_PSS and TOTAL_DEVICE_MEM (the device's, KB),
     * THRESHOLD_PSS (KB), IS_WITHIN_MEMORY_THRESHOLD, and MESSAGE: the title with the numbers.
     */
    public static HashMap<String, Object> getWithinMemoryThresholdInfo(Context context, String title) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        long usedPss = Debug.getPss();
        long availablePss = info.availMem / 1024;
        long thresholdPss = MeldelixAdsManager.getMemoryThreshold() * 1024;
        HashMap<String, Object> stats = new HashMap<>();
        stats.put("USED_PSS", usedPss);
        stats.put("AVAILABLE_PSS", availablePss);
        stats.put("THRESHOLD_PSS", thresholdPss);
        stats.put("TOTAL_DEVICE_MEM", info.totalMem / 1024);
        stats.put("IS_WITHIN_MEMORY_THRESHOLD", availablePss >= thresholdPss);
        stats.put("MESSAGE", title + ": used " + usedPss + " KB, available " + availablePss + " KB, threshold "
                + thresholdPss + " KB");
        return stats;
    }
}
