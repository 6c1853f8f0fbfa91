/*
 * Checks that third-party interstitial and rewarded ads, driven through UnityHelper's calls as a
 * Unity game makes them, load, show and report back under every mediator type, and that the
 * Interstitial_ThirdParty_Empty ad unit fails its load. Each test first starts the SDK with
 * UnityGame.start, which waits until Unity heard that mediator initialization finished. Results
 * are then awaited as lines in the backend's output, through UnityGame.heard or Backend.await,
 * rather than read from return values.
 */
package com.meldelix.sdk.mobileads.unity;

import static com.meldelix.sdk.mobileads.Backend.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.meldelix.sdk.mobileads.Backend;
import com.meldelix.sdk.mobileads.BackendTest;
import com.meldelix.sdk.mobileads.InterstitialAd;
import com.meldelix.sdk.mobileads.MeldelixAdsManager;
import com.meldelix.sdk.mobileads.RewardedAd;
import com.meldelix.sdk.mobileads.mediator.MediatorType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyAdsTest extends BackendTest {

    @Before
    public void setUp() throws Exception {
        UnityGame.start(activity, backend);
    }


    @Test
    public void interstitialAndRewardedLoadAndShowThroughEachMediatorsFactory() throws Exception {
        int shows = 0;
        for (MediatorType type : MediatorType.values()) {
            // sMediator is cleared by reflection before each pass so that the mediator this pass
            // sets as default is the one under test, not one left from the previous pass.
            ReflectionHelpers.setStaticField(MeldelixAdsManager.class, "sMediator", null);
            MeldelixAdsManager.setDefaultMediator(type);
            InterstitialAd interstitial = unity(() -> UnityHelper.createInterstitialAd(activity, "Interstitial_ThirdParty"));
            unity(() -> {
                UnityHelper.precacheInterstitialAd(interstitial);
                return null;
            });
            // The precache answers later, so the show waits until the ad reports itself available.
            Backend.await(() -> UnityHelper.isInterstitialAdAvailable(interstitial));
            unity(() -> {
                UnityHelper.showInterstitialAd(interstitial, "garage");
                return null;
            });
            // The message is the ad's hashCode and then the placement, as in
            // "OnInterstitialAdDismissed 12345:garage", and heard matches it as a substring of the
            // output.
            UnityGame.heard(backend, "OnInterstitialAdDismissed " + interstitial.hashCode() + ":garage");

            RewardedAd rewarded = unity(() -> UnityHelper.createRewardedAd(activity, "Rewarded_ThirdParty"));
            unity(() -> {
                UnityHelper.precacheRewardedAd(rewarded);
                return null;
            });
            Backend.await(() -> UnityHelper.isRewardedAdAvailable(rewarded));
            unity(() -> {
                UnityHelper.showRewardedAd(rewarded, activity, "garage");
                return null;
            });
            UnityGame.heard(backend, "OnRewardedAdDismissed " + rewarded.hashCode() + ":1:garage");
            String output = backend.output();
            // The credit must be announced before the dismissal, so its last position in the
            // output must come first; the mediator's name is the assertion message.
            assertTrue(type.toString(), output.lastIndexOf("OnCreditAvailable") < output.lastIndexOf("OnRewardedAdDismissed"));
            shows += 2;
            // The output keeps growing across passes, so the counts are cumulative: 2 after the
            // first mediator, 4 after the second, and so on. The trailing space keeps
            // "OnDidTrackImpressionData" lines out of this count.
            assertEquals(type.toString(), shows, backend.count("OnDidTrackImpression "));
            assertEquals(type.toString(), shows, backend.count("OnDidTrackImpressionData "));
        }
    }

    @Test
    public void emptyAdUnitFailsTheLoad() throws Exception {
        // Creation and precache run in one unity call, which returns the ad so its hashCode can be
        // matched.
        InterstitialAd ad = unity(() -> {
            InterstitialAd empty = UnityHelper.createInterstitialAd(activity, "Interstitial_ThirdParty_Empty");
            UnityHelper.precacheInterstitialAd(empty);
            return empty;
        });
        // The failure message carries only the ad's hashCode, with no placement.
        UnityGame.heard(backend, "OnInterstitialAdFailedToLoad " + ad.hashCode());
    }
}
