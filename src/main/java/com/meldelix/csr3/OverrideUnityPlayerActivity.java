/*
 * Extends the Unity player activity to adjust how the engine starts. It appends a Vulkan flag to
 * the command line on devices whose hardware or board name contains sm7550. Before the base
 * startup runs, it writes a Vulkan logging settings file to the app's external files directory.
 */
package com.meldelix.csr3;

import android.os.Build;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class OverrideUnityPlayerActivity extends UnityPlayerActivity {
    /**
     * Set when the class is initialized, so elapsed time is counted from class load rather than
     * from activity creation.
     */
    private static long startupTime = System.currentTimeMillis();

    public static long actualTimeSinceStartupMS() {
        return System.currentTimeMillis() - OverrideUnityPlayerActivity.startupTime;
    }

    public boolean isSnapdragon7Gen3() {
        String hw = Build.HARDWARE.toLowerCase();
        // Both strings are lowercased, so a match on either value is case-insensitive.
        String board = Build.BOARD.toLowerCase();
        return hw.contains("sm7550") || board.contains("sm7550");
    }

    // Disables Vulkan's dynamic vertex input state on Snapdragon 7 Gen 3 devices
    @Override
    protected String updateUnityCommandLineArguments(String cmdLine) {
        if (isSnapdragon7Gen3()) {
            cmdLine += " -vulkan-vertex-input-dynamic-state 0";
        }
        return cmdLine;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the ini file exists before the base activity's startup
        // code executes.
        writeUnityVulkanLoggingIni();
        super.onCreate(savedInstanceState);
    }

    private void writeUnityVulkanLoggingIni() {
        File iniFile = new File(getApplicationContext().getExternalFilesDir(null), "vulkan_log.ini");
        // An existing file is never overwritten, so its contents persist across launches; write
        // failures are swallowed and startup continues.
        if (iniFile.exists()) {
            return;
        }

        try (FileOutputStream fos = new FileOutputStream(iniFile)) {
            fos.write("vulkan_log_enabled=1\nvulkan_budget_log_enabled=1\n".getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
        }
    }
}
