package com.meldelix.sdk.mobileads.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meldelix.sdk.mobileads.adengine.AdEngineMethodCall;
import com.meldelix.sdk.mobileads.adengine.ReportCall;
import com.meldelix.sdk.mobileads.model.AdEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UnityHelperRulesTest {
    @Test
    public void environmentChoosesTheAdEnginePluginOfLaterCalls() {
        UnityHelper.setEnvironment("staging");
        String staging = new ReportCall(RuntimeEnvironment.getApplication(), Collections.<AdEvent>emptyList(), 1).getURL();
        UnityHelper.setEnvironment("qa");
        assertEquals("adEngine", AdEngineMethodCall.getPluginName());
        UnityHelper.setEnvironment("staging");
        UnityHelper.setEnvironment("production");
        assertEquals("adEngine", AdEngineMethodCall.getPluginName());
        assertTrue(staging, staging.endsWith("/adEngine-staging/report"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void adSizeInDpBecomesPixelsOfTheScreensDensity() throws Exception {
        assertEquals("{\"Width\":640,\"Height\":100}",
                UnityHelper.convertAdWidthAndHeightInDpToPixels(RuntimeEnvironment.getApplication(), 320, 50));
    }
}
