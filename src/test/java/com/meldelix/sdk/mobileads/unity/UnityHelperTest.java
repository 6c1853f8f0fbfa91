/*
 * Drives UnityHelper's banner, DAP icon, custom content and rewarded credit calls as the Unity
 * side would. It then checks the views they place on the activity, the messages Unity heard in the
 * backend's output, and what the SDK keeps in storage. setUp starts the SDK before each test. SDK
 * calls go through Backend.unity, and anything that answers later is awaited with UnityGame.heard
 * or Backend.await. Robolectric's main looper is idled for fake time where delayed work must run
 * before counting.
 */
package com.meldelix.sdk.mobileads.unity;

import static com.meldelix.sdk.mobileads.Backend.await;
import static com.meldelix.sdk.mobileads.Backend.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.meldelix.sdk.mobileads.BackendTest;
import com.meldelix.sdk.mobileads.BannerView;
import com.meldelix.sdk.mobileads.DAPView;
import com.meldelix.sdk.mobileads.MeldelixAdsManager;
import com.meldelix.sdk.mobileads.RewardedAd;
import com.meldelix.sdk.mobileads.adengine.PendingCreditStorage;
import com.meldelix.sdk.mobileads.mediator.MediatorType;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UnityHelperTest extends BackendTest {

    @Before
    public void setUp() throws Exception {
        UnityGame.start(activity, backend);
    }


    /**
     * Binds the shared UnityGame helpers to this test's backend.
     */
    private void heard(String message) throws Exception {
        UnityGame.heard(backend, message);
    }

    private String lastMessage(String method) {
        return UnityGame.lastMessage(backend, method);
    }

    @Test
    public void bannerIsPlacedInvisibleLoadsShowsHidesAndIsDestroyed() throws Exception {
        // The arguments are the slot, then 10 and 20 for the position, then 320 by 50 for the
        // size.
        BannerView banner = unity(() -> UnityHelper.createBannerView(activity, "Banner_Main", 10, 20, 320, 50));
        ViewGroup wrapper = (ViewGroup) banner.getParent();
        FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) wrapper.getLayoutParams();
        float density = activity.getResources().getDisplayMetrics().density;
        // The width is compared with 320 times the density, so the check holds at any density the
        // run uses; the top margin is compared with the raw 20.
        assertEquals((int) (320 * density), place.width);
        assertEquals(20, place.topMargin);
        // The banner's wrapper stays invisible while the banner loads, until showBannerAd is
        // called.
        assertEquals(View.INVISIBLE, wrapper.getVisibility());
        heard("OnBannerAdLoaded " + banner.hashCode());

        unity(() -> {
            UnityHelper.showBannerAd(banner);
            return null;
        });
        heard("OnBannerAdDisplayed");
        assertEquals(View.VISIBLE, wrapper.getVisibility());
        // The impression details are read directly, not through unity, once the display was heard.
        assertTrue(UnityHelper.getLastBannerImpressionDetails(activity).contains("\"lineItemId\":1601"));
        unity(() -> {
            UnityHelper.hide(banner);
            return null;
        });
        // Hiding and destroying take effect later, so the test waits on the wrapper's state; hide
        // gives GONE, not INVISIBLE.
        await(() -> wrapper.getVisibility() == View.GONE);
        unity(() -> {
            UnityHelper.destroyBannerAd(banner);
            // A null banner is passed as well, and the wait below still expects the real banner's
            // wrapper to be removed.
            UnityHelper.destroyBannerAd(null);
            return null;
        });
        await(() -> wrapper.getParent() == null);
    }

    @Test
    public void thirdPartyBannerLoadsAndShowsOnceThroughTheAdMobAndHeliumAdapters() throws Exception {
        int shows = 0;
        // Only these two mediator types are looped, unlike ThirdPartyAdsTest, which goes through
        // all of them.
        for (MediatorType type : new MediatorType[] {MediatorType.ADMOB, MediatorType.HELIUM}) {
            ReflectionHelpers.setStaticField(MeldelixAdsManager.class, "sMediator", null);
            MeldelixAdsManager.setDefaultMediator(type);
            BannerView banner = unity(() -> {
                BannerView shown = UnityHelper.createBannerView(activity, "Banner_ThirdParty", 0, 0, 320, 50);
                UnityHelper.showBannerAd(shown);
                return shown;
            });
            heard("OnBannerAdDisplayed " + banner.hashCode());
            // One second of fake time lets delayed impression work run before the count. The count
            // grows by one per pass, 1 then 2.
            shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
            shows++;
            assertEquals(type.toString(), shows, backend.count("OnDidTrackImpression "));
        }
    }

    @Test
    public void dapIconShowsAndItsClickOpensTheFullScreenAd() throws Exception {
        DAPView dap = unity(() -> UnityHelper.createDAPView(activity, "DAP_Garage", "garage", 96, 64));
        unity(() -> {
            // The icon is hidden before it was ever shown, then shown at 5, 5 with the size it was
            // created with.
            UnityHelper.hideDAP(dap);
            UnityHelper.showDAP(activity, dap, 5, 5, 96, 64);
            return null;
        });
        heard("OnDAPIconDisplayed " + dap.hashCode() + ":garage");
        heard("OnFullScreenAdLoaded {");
        // The icon's full-screen ad comes from the Interstitial_Main slot, not from DAP_Garage.
        assertTrue(lastMessage("OnFullScreenAdLoaded").contains("\"slotName\":\"Interstitial_Main\""));
        // The click goes to the icon's first child.
        dap.getChildAt(0).performClick();
        heard("OnDAPIconClicked");
        heard("OnFullScreenAdDisplayed");
        // tapClose clicks the last child of the activity's top content view, which is the close
        // button.
        UnityGame.tapClose(activity);
        heard("OnFullScreenAdDismissed " + dap.hashCode() + ":garage:0");

        // The wrapper is kept now because after destroyDAP its parent is null and dap can no
        // longer reach it.
        ViewGroup wrapper = (ViewGroup) dap.getParent();
        unity(() -> {
            UnityHelper.hideDAP(dap);
            return null;
        });
        await(() -> wrapper.getVisibility() == View.GONE);
        unity(() -> {
            UnityHelper.destroyDAP(dap);
            return null;
        });
        await(() -> wrapper.getParent() == null);
    }

    @Test
    public void customContentReachesUnityAndItsTrackingIsReported() throws Exception {
        UnityCustomContentDelegate loader = unity(UnityHelper::createCustomContentLoader);
        unity(() -> {
            UnityHelper.loadCustomContent(activity, loader, "Custom_News");
            return null;
        });
        // The message has the form id:slot:payload, where the payload is Base64 and flag 0 is
        // Base64.DEFAULT; it decodes to the content JSON below.
        heard("OnCustomContentLoaded 1801:Custom_News:");
        String first = lastMessage("OnCustomContentLoaded");
        assertEquals("{\"title\":\"New track\",\"body\":\"Race in the desert\"}",
                new String(android.util.Base64.decode(first.substring("1801:Custom_News:".length()), 0)));
        unity(() -> {
            UnityHelper.trackDisplayedCustomContent("1801");
            UnityHelper.trackClickedCustomContent("1801", "https://example.com/news/1");
            // This handled click passes no URL; the news/2 URL awaited below is not an argument of
            // any call here.
            UnityHelper.trackAndHandleClickedCustomContent("1802", null);
            UnityHelper.trackFailedToDisplayCustomContent("1802", "no room");
            // An empty id is destroyed first, and 1801 is tracked again after its destroy; the run
            // must still reach the awaited results.
            UnityHelper.destroyCustomContent("");
            UnityHelper.destroyCustomContent("1801");
            UnityHelper.trackFailedToDisplayCustomContent("1801", "destroyed");
            UnityHelper.destroyCustomContentLoader(loader);
            return null;
        });
        await(() -> !UnityHelper.customContentDelegateArrayList.contains(loader)
                && backend.output().contains("Android opens https://example.com/news/2"));
        // The map is keyed by Long, so the key must be 1801L; a plain 1801 would box to Integer
        // and never match.
        assertFalse(UnityHelper.sCustomContentLineItemMap.containsKey(1801L));
        // Three seconds of fake time let delayed reporting run, after which the failedAd event is
        // awaited.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(() -> backend.output().contains("event failedAd"));
        assertTrue(backend.output().contains("event displayedAd") && backend.output().contains("event click"));
    }

    /** The pending credits as the SDK reads them when the app starts again. */
    private String pendingAfterRestart() {
        // Dropping the cached storage object makes the next read come from what was persisted
        // rather than from memory.
        ReflectionHelpers.setStaticField(PendingCreditStorage.class, "sStorage", null);
        return PendingCreditStorage.getSharedStorage(activity).getPendingCreditsAsJson();
    }

    @Test
    public void validatedCreditGivesItsRewardAndStaysPendingUntilProcessed() throws Exception {
        RewardedAd ad = unity(() -> UnityHelper.createRewardedAd(activity, "Rewarded_ThirdParty"));
        unity(() -> {
            UnityHelper.precacheRewardedAd(ad);
            return null;
        });
        heard("OnRewardedAdLoaded");
        unity(() -> {
            UnityHelper.showRewardedAd(ad, activity, "garage");
            return null;
        });
        heard("OnCreditAvailable");
        String impressionId = new JSONObject(lastMessage("OnCreditAvailable")).getString("impressionId");
        // The credit is persisted as pending before any validation.
        await(() -> pendingAfterRestart().contains("claim-mediated-1503"));

        unity(() -> {
            // Three validations: the real impression id, an empty id and an unknown id. Success
            // and failure are each heard, and the last failure's code is checked.
            UnityHelper.validateCredit(activity, impressionId);
            UnityHelper.validateCredit(activity, "");
            UnityHelper.validateCredit(activity, "unknown");
            return null;
        });
        heard("OnValidationSuccess");
        heard("OnValidationFailure");
        assertEquals("{\"type\":\"coins\",\"value\":\"50\"}",
                new JSONObject(lastMessage("OnValidationSuccess")).getJSONObject("reward").toString());
        assertEquals("invalidClaim", new JSONObject(lastMessage("OnValidationFailure")).getString("errorCode"));

        // This call runs on the test thread, not through unity.
        UnityHelper.notifyCreditProcessed(impressionId);
        // Once processed, the credit leaves the persisted list, which reads back as an empty JSON
        // array.
        await(() -> pendingAfterRestart().equals("[]"));
    }
}
