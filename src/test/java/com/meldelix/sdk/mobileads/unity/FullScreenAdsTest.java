/*
 * Drives interstitial, prestitial and rewarded ads end to end through UnityHelper, with UnityGame
 * started against the backend before each test. SDK calls run inside Backend.unity, and outcomes
 * are read from the backend output. There, each UnitySendMessage line names the ad by its
 * hashCode, often followed by the placement. heard waits for a message, and inOrder checks the
 * sequence. Video tests register media with ShadowMediaPlayer and hand the player a surface
 * through a proxy SurfaceHolder.
 */
package com.meldelix.sdk.mobileads.unity;

import static com.meldelix.sdk.mobileads.Backend.await;
import static com.meldelix.sdk.mobileads.Backend.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldelix.csr3.GameStart;
import com.meldelix.sdk.mobileads.AdResource;
import com.meldelix.sdk.mobileads.AdsVideoView;
import com.meldelix.sdk.mobileads.BackendTest;
import com.meldelix.sdk.mobileads.InterstitialAd;
import com.meldelix.sdk.mobileads.PrestitialAd;
import com.meldelix.sdk.mobileads.RewardedAd;
import com.meldelix.sdk.mobileads.mraid.MRAIDActivity;
import com.meldelix.sdk.mobileads.mraid.MRAIDBridge;
import com.meldelix.sdk.mobileads.mraid.MRAIDWebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FullScreenAdsTest extends BackendTest {

    @Before
    public void setUp() throws Exception {
        UnityGame.start(activity, backend);
    }


    /**
     * Used as a wait for a message prefix. It also works with a partial payload, as with the
     * OnCreditAvailable call below.
     */
    private void heard(String message) throws Exception {
        UnityGame.heard(backend, message);
    }

    /**
     * Searches each message from where the previous one was found, so a message that appears only
     * before its predecessor fails. Because at is the start of the previous match, not its end,
     * two identical messages can both match one line.
     */
    private void inOrder(String... messages) {
        String output = backend.output();
        int at = 0;
        for (String message : messages) {
            at = output.indexOf("UnitySendMessage MeldelixMobileAdsObject " + message, at);
            assertTrue(message + " missing or out of order in " + output, at >= 0);
        }
    }

    @Test
    public void interstitialLoadsShowsAndIsDismissed() throws Exception {
        // unity returns the lambda's value, so the ad object is available to the following steps.
        InterstitialAd ad = unity(() -> UnityHelper.createInterstitialAd(activity, "Interstitial_Main"));
        unity(() -> {
            UnityHelper.precacheInterstitialAd(ad);
            return null;
        });
        await(() -> UnityHelper.isInterstitialAdAvailable(ad));
        // Once loaded, the branded HUD icon is expected to name racing-1.png.
        assertTrue(UnityHelper.getBrandedHudIcon(ad).contains("racing-1.png"));
        unity(() -> {
            UnityHelper.showInterstitialAd(ad, "garage");
            return null;
        });
        // The displayed message has the form hashCode:placement, here with the placement "garage".
        heard("OnInterstitialAdDisplayed " + ad.hashCode() + ":garage");
        // Clicking the first child of the ad screen leads to an "Android opens" line for the
        // click-through URL in the backend output.
        UnityGame.screen(activity).getChildAt(0).performClick();
        await(() -> backend.output().contains("Android opens https://example.com/racing"));
        UnityGame.tapClose(activity);
        heard("OnInterstitialAdDismissed");
        // Loaded carries only the hash, while Dismissed also carries the placement given at show
        // time.
        inOrder("OnInterstitialAdLoaded " + ad.hashCode(), "OnInterstitialAdDisplayed " + ad.hashCode(),
                "OnInterstitialAdDismissed " + ad.hashCode() + ":garage");
        assertTrue(UnityHelper.getLastFullScreenImpressionDetails(activity).contains("\"lineItemId\":1001"));
    }

    @Test
    public void slotWithoutLineItemFailsToLoadAndShowWithoutAdFails() throws Exception {
        InterstitialAd ad = unity(() -> {
            InterstitialAd unknown = UnityHelper.createInterstitialAd(activity, "Interstitial_Unknown");
            UnityHelper.precacheInterstitialAd(unknown);
            // Precaching null in the same block must not disturb the unknown slot's failure
            // message.
            UnityHelper.precacheInterstitialAd(null);
            return unknown;
        });
        // Interstitial_Unknown has no line item, so precaching ends in FailedToLoad.
        heard("OnInterstitialAdFailedToLoad " + ad.hashCode());
        unity(() -> {
            UnityHelper.showInterstitialAd(ad, "garage");
            return null;
        });
        // Showing with nothing loaded fails at display and still reports the placement.
        heard("OnInterstitialAdFailedToDisplay " + ad.hashCode() + ":garage");
    }

    @Test
    public void twoSlotsLoadSideBySideAndTheBetterShowsFirst() throws Exception {
        // Two slot names joined by ":" make one ad. Each slot loads separately, giving two Loaded
        // messages with the same hash.
        InterstitialAd ad = unity(() -> UnityHelper.createInterstitialAd(activity, "Interstitial_Main:Interstitial_Shop"));
        unity(() -> {
            UnityHelper.precacheInterstitialAd(ad);
            return null;
        });
        await(() -> backend.count("OnInterstitialAdLoaded " + ad.hashCode()) == 2);
        unity(() -> {
            UnityHelper.showInterstitialAd(ad, "lobby");
            return null;
        });
        heard("OnInterstitialAdDisplayed " + ad.hashCode() + ":lobby");
        // The impression comes from Interstitial_Shop, the second slot listed, so display order is
        // not the listing order.
        assertTrue(UnityHelper.getLastFullScreenImpressionDetails(activity).contains("\"slotName\":\"Interstitial_Shop\""));
        for (JSONObject loaded : UnityGame.events(backend, "loadedAd")) {
            // Every loadedAd event must report loadMs under 10000. Shop's event is expected to
            // name lineItemId 1002 after two creatives were attempted.
            assertTrue(loaded.toString(), loaded.getLong("loadMs") < 10_000);
            if (loaded.getString("adSlotName").equals("Interstitial_Shop")) {
                assertEquals(1002, loaded.getLong("lineItemId"));
                assertEquals(2, loaded.getLong("creativesAttempted"));
            }
        }
        assertTrue(UnityGame.events(backend, "displayedAd").get(0).getLong("loadMs") < 10_000);
    }

    @Test
    public void prestitialSkipsWithoutPrecacheThrottlesAndFailsBelowMemoryThreshold() throws Exception {
        PrestitialAd ad = unity(() -> UnityHelper.createPrestitialAd(activity, "Prestitial_Start"));
        unity(() -> {
            UnityHelper.showIfAvailable(ad);
            return null;
        });
        // showIfAvailable before any precache reports Skipped rather than a failure.
        heard("OnPrestitialAdSkipped " + ad.hashCode());
        unity(() -> {
            UnityHelper.precachePrestitialAd(ad);
            return null;
        });
        await(() -> UnityHelper.isPrestitialAdAvailable(ad));
        unity(() -> {
            UnityHelper.showIfAvailable(ad);
            return null;
        });
        heard("OnPrestitialAdDisplayed " + ad.hashCode());
        UnityGame.tapClose(activity);
        heard("OnPrestitialAdDismissed " + ad.hashCode());
        // Snapshots the skip count so the wait below sees exactly one new skip after precaching
        // again.
        int skipped = backend.count("OnPrestitialAdSkipped");
        unity(() -> {
            UnityHelper.precachePrestitialAd(ad);
            return null;
        });
        await(() -> backend.count("OnPrestitialAdSkipped") == skipped + 1);

        unity(() -> {
            // The 1024 threshold is on only around this one precache and is turned off before the
            // block returns. Even so, FailedMemoryThreshold and then FailedToLoad are awaited.
            UnityHelper.setMemoryThresholdValue(1024);
            UnityHelper.enableMemoryThreshold(true);
            UnityHelper.precachePrestitialAd(ad);
            UnityHelper.enableMemoryThreshold(false);
            return null;
        });
        heard("OnPrestitialAdFailedMemoryThreshold " + ad.hashCode());
        heard("OnPrestitialAdFailedToLoad " + ad.hashCode());
    }

    @Test
    public void rewardedShowsCreditsUnityAndReportsItsFunnel() throws Exception {
        RewardedAd ad = unity(() -> {
            RewardedAd rewarded = UnityHelper.createRewardedAd(activity, "Rewarded_Garage");
            // didNotOfferAd runs before precache. Its expected failedAd event is checked later to
            // come before surfaced.
            UnityHelper.didNotOfferAd(rewarded);
            UnityHelper.precacheRewardedAd(rewarded);
            return rewarded;
        });
        await(() -> UnityHelper.isRewardedAdAvailable(ad));
        unity(() -> {
            // Funnel calls are made before showing. Their events are checked only after the looper
            // is idled further down.
            UnityHelper.didSurface(ad, "garage");
            UnityHelper.didSurfaceClick(ad);
            UnityHelper.didPrompt(ad, "garage");
            UnityHelper.didPromptAccept(ad, "garage");
            UnityHelper.showRewardedAd(ad, activity, "garage");
            return null;
        });
        await(() -> GameStart.running(MRAIDActivity.class) != null);
        MRAIDWebView webView = ReflectionHelpers.getField(GameStart.running(MRAIDActivity.class), "mWebView");
        // Rewarded ads show in MRAIDActivity, so the page load is completed by hand before using
        // the bridge.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "");
        MRAIDBridge bridge = (MRAIDBridge) shadowOf(webView).getJavascriptInterface(MRAIDWebView.BRIDGE_NAME);
        bridge.credit("garage-offer", "signed");
        bridge.close();
        // Dismissed carries the hash, then 1, then the placement, then an empty field.
        heard("OnRewardedAdDismissed " + ad.hashCode() + ":1:garage:");
        inOrder("OnRewardedAdLoaded", "OnRewardedAdDisplayed", "OnCreditAvailable", "OnRewardedAdDismissed");
        // The Loaded and Dismissed messages both end with -1201.
        assertTrue(UnityGame.lastMessage(backend, "OnRewardedAdLoaded").endsWith("-1201"));
        assertTrue(UnityGame.lastMessage(backend, "OnRewardedAdDismissed").endsWith("-1201"));
        String credit = UnityGame.lastMessage(backend, "OnCreditAvailable");
        // The credit message must hold the claim and the payload and signature passed to the
        // bridge.
        assertTrue(credit.contains("\"rewardClaim\":\"claim-garage-1201\""));
        assertTrue(credit.contains("\"providerPayload\":\"garage-offer\"") && credit.contains("\"providerPayloadSignature\":\"signed\""));

        // Three seconds of main looper time pass before waiting for the funnel events in the
        // output.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(() -> backend.output().contains("event prompt_accept"));
        String events = backend.output();
        assertTrue(events.indexOf("event failedAd") < events.indexOf("event surfaced"));
        assertTrue(events.contains("event surface_click") && events.contains("event prompted"));
    }

    private Uri video() {
        return Uri.parse(backend.url("creatives/racing.mp4"));
    }

    /** Shows Rewarded_Video, with the media given to the player, and hands the player its surface. */
    private RewardedAd showVideo(ShadowMediaPlayer.MediaInfo media) throws Exception {
        // Registering media info for the backend video URL gives the shadow player a duration to
        // play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, video()), media);
        RewardedAd ad = unity(() -> {
            RewardedAd rewarded = UnityHelper.createRewardedAd(activity, "Rewarded_Video");
            UnityHelper.precacheRewardedAd(rewarded);
            return rewarded;
        });
        await(() -> UnityHelper.isRewardedAdAvailable(ad));
        unity(() -> {
            UnityHelper.showRewardedAd(ad, activity, "garage");
            return null;
        });
        heard("OnRewardedAdDisplayed " + ad.hashCode() + ":garage");
        // The video container is the screen's first child, and its first child is the SurfaceView.
        SurfaceView player = (SurfaceView) ((AdsVideoView) UnityGame.screen(activity).getChildAt(0)).getChildAt(0);
        Surface surface = new Surface(new SurfaceTexture(0));
        // The proxy answers getSurface with the new surface and returns null for every other
        // method.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> method.getName().equals("getSurface") ? surface : null);
        // Calls the first registered surfaceCreated callback directly, which hands the player its
        // surface.
        shadowOf(player).getFakeSurfaceHolder().getCallbacks().iterator().next().surfaceCreated(holder);
        return ad;
    }

    @Test
    public void rewardedVideoPlaysInTheContainerWithItsTimerQuartilesCloseButtonAndCredit() throws Exception {
        // An 8000 ms video with no preparation delay.
        RewardedAd ad = showVideo(new ShadowMediaPlayer.MediaInfo(8000, 0));
        ViewGroup screen = UnityGame.screen(activity);
        AdsVideoView video = (AdsVideoView) screen.getChildAt(0);

        // With 3900 of 8000 ms left, the timer label reads "03". The close button, the screen's
        // last child, is still hidden.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(4100));
        assertEquals("03", ((TextView) video.findViewById(AdResource.id.timerLabel.id(activity))).getText());
        View close = screen.getChildAt(screen.getChildCount() - 1);
        assertEquals(View.GONE, close.getVisibility());
        video.findViewById(AdResource.id.redirectButton.id(activity)).performClick();
        await(() -> backend.output().contains("Android opens https://example.com/garage"));

        // Five more seconds take playback to 9100 ms, past the 8000 ms end, so the close button
        // shows and credit is sent.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, close.getVisibility());
        heard("OnCreditAvailable {\"impressionId\"");
        assertTrue(UnityGame.lastMessage(backend, "OnCreditAvailable").contains("\"rewardClaim\":\"claim-video-1301\""));
        List<Integer> quartiles = new ArrayList<>();
        for (JSONObject quartile : UnityGame.events(backend, "videoQuartile")) {
            quartiles.add(quartile.getInt("quartile"));
        }
        // Each quartile from 0 to 4 is reported once, in order.
        assertEquals(Arrays.asList(0, 1, 2, 3, 4), quartiles);
        UnityGame.tapClose(activity);
        heard("OnRewardedAdDismissed " + ad.hashCode() + ":1:garage");
    }

    @Test
    public void videoThatCannotBeFetchedFailsToLoad() throws Exception {
        // The shadow player throws IOException for this source, so the video cannot be prepared.
        ShadowMediaPlayer.addException(DataSource.toDataSource(activity, video()), new IOException("unreachable"));
        unity(() -> {
            UnityHelper.precacheRewardedAd(UnityHelper.createRewardedAd(activity, "Rewarded_Video"));
            return null;
        });
        heard("OnRewardedAdFailedToLoad");
    }

    @Test
    public void videoThatErrorsWhilePlayingStopsItsProgressPolling() throws Exception {
        ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(8000, 0);
        // An error is scheduled 2000 ms into playback. By 2500 ms the progress handler must have
        // nothing pending.
        media.scheduleErrorAtOffset(2000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        showVideo(media);
        AdsVideoView video = (AdsVideoView) UnityGame.screen(activity).getChildAt(0);
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(2500));
        Handler polling = ReflectionHelpers.getField(video, "mHandler");
        // hasMessagesOrCallbacks is not public API on Handler, so it is called by reflection.
        assertFalse(ReflectionHelpers.<Boolean>callInstanceMethod(polling, "hasMessagesOrCallbacks"));
    }
}
