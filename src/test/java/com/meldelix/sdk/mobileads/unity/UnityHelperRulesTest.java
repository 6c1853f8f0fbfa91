/*
 * Checks two UnityHelper rules without starting the SDK: the environment string picks the report
 * URL of calls made afterwards, and ad sizes in dp become pixels at the screen's density.
 */
package com.meldelix.sdk.mobileads.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
    /**
     * The environment is observed only through the URL of a ReportCall built after it is set; the
     * call carries an empty event list.
     */
    private static String reportUrl(String environment) {
        UnityHelper.setEnvironment(environment);
        return new ReportCall(RuntimeEnvironment.getApplication(), Collections.<AdEvent>emptyList(), 1).getURL();
    }

    @Test
    public void environmentChoosesTheAdEnginePluginOfLaterCalls() {
        assertTrue(reportUrl("staging").endsWith("/adEngine-staging/report"));
        assertTrue(reportUrl("qa").endsWith("/adEngine/report"));
        // Staging is set again here so the next assertion proves that production switches back to
        // the plain plugin, rather than merely keeping qa's URL.
        reportUrl("staging");
        assertTrue(reportUrl("production").endsWith("/adEngine/report"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void adSizeInDpBecomesPixelsOfTheScreensDensity() throws Exception {
        // xhdpi has density 2, so 320 by 50 dp gives 640 by 100 pixels.
        assertEquals("{\"Width\":640,\"Height\":100}",
                UnityHelper.convertAdWidthAndHeightInDpToPixels(RuntimeEnvironment.getApplication(), 320, 50));
    }
}
