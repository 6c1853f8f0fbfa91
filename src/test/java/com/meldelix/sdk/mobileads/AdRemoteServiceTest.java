package com.meldelix.sdk.mobileads;

import static com.meldelix.sdk.mobileads.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.meldelix.sdk.mobileads.auth.AuthManager;
import com.meldelix.sdk.mobileads.auth.ZapAnonymousAuthorization;
import com.meldelix.sdk.mobileads.model.AdSlotResult;
import com.meldelix.sdk.mobileads.model.LineItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdRemoteServiceTest {
    /** An AdRemoteService whose AuthManager has started against the back end. */
    static AdRemoteService startedRemoteService(Context context) {
        AuthManager authManager = new AuthManager(ZapAnonymousAuthorization.getSharedInstance("7001"));
        authManager.start(context, false, null);
        return new AdRemoteService(context, authManager, 1);
    }

    @Test
    public void selectAdsAnswersEachSlotOrItsError() throws Exception {
        Backend backend = new Backend();
        AdRemoteService service = startedRemoteService(RuntimeEnvironment.getApplication());
        Object[] answer = new Object[2];
        service.selectAds(Arrays.asList("Interstitial_Main", "Interstitial_Shop", "Interstitial_None"), "req-1",
                new AdTargetingParameters(), 3, new SelectAdsListener() {
                    @Override
                    public void onSelectAdsComplete(List<String> names, String requestId, Map<String, AdSlotResult> results) {
                        answer[0] = requestId;
                        answer[1] = results;
                    }

                    @Override
                    public void onSelectAdsComplete(String requestId, List<AdSlotResult> results) {
                        throw new AssertionError("not called");
                    }
                });
        await(() -> answer[1] != null);
        backend.stop();

        @SuppressWarnings("unchecked")
        Map<String, AdSlotResult> results = (Map<String, AdSlotResult>) answer[1];
        assertEquals("req-1", answer[0]);
        LineItem main = results.get("Interstitial_Main").ad;
        assertEquals(1001, main.getLineItemId());
        assertEquals(LineItem.AdCreativeType.Image, main.getAdCreativeType());
        assertEquals(LineItem.AdSlotType.Interstitial, main.getAdSlotType());
        assertEquals("req-1-1001", main.getImpressionId());
        assertEquals("Interstitial_Main", main.getAdSlotName());
        assertTrue(main.getFirstAdContent().getPayload().endsWith("/creatives/racing-1.png"));
        assertEquals(10, results.get("Interstitial_Main").loadTimeoutSeconds);
        assertEquals(1002, results.get("Interstitial_Shop").ad.getLineItemId());

        AdSlotResult none = results.get("Interstitial_None");
        assertNull(none.ad);
        assertEquals("1", none.serverUnfulfilledBitmask);
        assertTrue(none.errorMessage.contains("Interstitial_None"));
    }
}
