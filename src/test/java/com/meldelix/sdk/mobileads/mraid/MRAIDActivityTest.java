/*
 * Launches MRAIDActivity over the activity built in BackendTest and drives it through its web view
 * client, its JavaScript bridge and the main looper clock. The delegate appends each callback name
 * to a CopyOnWriteArrayList that await polls. The backend output is checked for the reported ad
 * events.
 */
package com.meldelix.sdk.mobileads.mraid;

import static com.meldelix.sdk.mobileads.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.meldelix.csr3.GameStart;
import com.meldelix.sdk.mobileads.BackendTest;
import com.meldelix.sdk.mobileads.service.ApiToken;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MRAIDActivityTest extends BackendTest {
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private final MRAIDActivity.MRAIDActivityDelegate delegate = new MRAIDActivity.MRAIDActivityDelegate() {
        public void onDisplayed() {
            heard.add("onDisplayed");
        }

        public void onWillOpenExternalURL() {
            heard.add("onWillOpenExternalURL");
        }

        public void onFailedToDisplay() {
            heard.add("onFailedToDisplay");
        }

        public void onDismissed() {
            heard.add("onDismissed");
        }

        public void credit(String payload, String signature) {
            heard.add("credit " + payload + " " + signature);
        }
    };



    /**
     * Builds report parameters with an ApiToken and lineItemId 1201, launches the ad and waits
     * until GameStart reports the expected screen class running. Full screen is checked as
     * MRAIDActivity and inset as MRAIDActivityTranslucent.
     */
    private MRAIDActivity launch(boolean fullscreen, Class<?> screenClass) throws Exception {
        MRAIDActivity.MRAIDReportParameters report = new MRAIDActivity.MRAIDReportParameters(
                new ApiToken(24, "7001", "1", null, "t"), null, new JSONObject().put("lineItemId", 1201), 1);
        assertTrue(MRAIDActivity.launchActivity(activity, null, "<p>ad</p>", "http://127.0.0.1/", 3, 2, false, true,
                fullscreen, report, true, delegate));
        await(() -> GameStart.running(screenClass) != null);
        return (MRAIDActivity) GameStart.running(screenClass);
    }

    @Test
    public void fullScreenAdShowsCloseAfterDelayAndPassesCreditAndClicks() throws Exception {
        MRAIDActivity screen = launch(true, MRAIDActivity.class);
        MRAIDWebView webView = ReflectionHelpers.getField(screen, "mWebView");
        View closeButton = ReflectionHelpers.getField(screen, "mCloseButton");
        // Calling onPageFinished by hand completes the page load. That is what produces
        // onDisplayed, while the close button is still hidden.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://127.0.0.1/");
        assertEquals("onDisplayed", heard.get(0));
        assertEquals(View.GONE, closeButton.getVisibility());
        // Two seconds of main looper time make the hidden close button visible.
        shadowOf(screen.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, closeButton.getVisibility());

        MRAIDBridge bridge = (MRAIDBridge) shadowOf(webView).getJavascriptInterface(MRAIDWebView.BRIDGE_NAME);
        // Bridge methods are called directly, as page script would call them. The delegate must
        // hear credit, then the external URL notice, then dismissal.
        bridge.credit("offer", "signed");
        bridge.open("https://example.com/garage");
        bridge.close();
        // The four callbacks and the dismissedAd event arrive separately, so both are awaited
        // before checking.
        await(() -> heard.size() == 4 && backend.output().contains("event dismissedAd"));
        assertEquals("[onDisplayed, credit offer signed, onWillOpenExternalURL, onDismissed]", heard.toString());
        assertTrue(backend.output().contains("event impression"));
        assertTrue(backend.output().contains("event click"));
    }

    @Test
    public void insetAdIsTranslucentAndFailsAfterTheLoadTimeout() throws Exception {
        MRAIDActivity screen = launch(false, MRAIDActivityTranslucent.class);
        // Without onPageFinished, three seconds of looper time are expected to end in
        // onFailedToDisplay and a failedAd event.
        shadowOf(screen.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        await(() -> heard.contains("onFailedToDisplay") && backend.output().contains("event failedAd"));
    }
}
