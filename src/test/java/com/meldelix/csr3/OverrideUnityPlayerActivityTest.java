/*
 * Robolectric tests of OverrideUnityPlayerActivity's launch work. GameStart.launch writes a Vulkan
 * logging ini into the app's external files directory only when the file is absent. The Unity
 * command line, taken from the "unity" intent extra, gains "-vulkan-vertex-input-dynamic-state 0"
 * when Build.HARDWARE or Build.BOARD names SM7550. The Build fields are rewritten by reflection
 * before each launch, so a single test run can act as several devices.
 */
package com.meldelix.csr3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ApplicationoOiKmkTvkWqRYw;
import android.content.Intent;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class OverrideUnityPlayerActivityTest {
    /**
     * The helper overwrites Build.HARDWARE and Build.BOARD, then has Robolectric create, start and
     * resume the activity with "-force-vulkan" as the extra, and returns the command line that the
     * activity built.
     */
    private static String launchedCommandLine(String hardware, String board) {
        ReflectionHelpers.setStaticField(Build.class, "HARDWARE", hardware);
        ReflectionHelpers.setStaticField(Build.class, "BOARD", board);
        Intent intent = new Intent().putExtra("unity", "-force-vulkan");
        return Robolectric.buildActivity(OverrideUnityPlayerActivity.class, intent).setup().get()
                .getUnityCommandLine();
    }

    @Test
    public void launchWritesVulkanIniOnFirstLaunchOnly() throws Exception {
        OverrideUnityPlayerActivity activity = (OverrideUnityPlayerActivity) GameStart.launch();
        assertTrue(RuntimeEnvironment.getApplication() instanceof ApplicationoOiKmkTvkWqRYw);
        File ini = new File(activity.getExternalFilesDir(null), "vulkan_log.ini");
        assertEquals("vulkan_log_enabled=1\nvulkan_budget_log_enabled=1\n",
                new String(Files.readAllBytes(ini.toPath()), StandardCharsets.UTF_8));

        // The file is replaced and the app launched again to show that a file already present is
        // left untouched.
        Files.write(ini.toPath(), "edited".getBytes(StandardCharsets.UTF_8));
        GameStart.launch();
        assertEquals("edited", new String(Files.readAllBytes(ini.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void snapdragon7Gen3TurnsOffDynamicVertexInputState() {
        // The name matches in either field and in upper or lower case; an sm8650 board leaves the
        // extra as it was.
        assertEquals("-force-vulkan -vulkan-vertex-input-dynamic-state 0", launchedCommandLine("qcom-SM7550", "x"));
        assertEquals("-force-vulkan -vulkan-vertex-input-dynamic-state 0", launchedCommandLine("qcom", "sm7550"));
        assertEquals("-force-vulkan", launchedCommandLine("qcom", "sm8650"));
    }
}
