package com.meldelix.sdk.mobileads;

import static com.meldelix.sdk.mobileads.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;

import com.meldelix.csr3.GameStart;
import com.meldelix.sdk.mobileads.auth.ZapAnonymousAuthorization;
import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.mraid.MRAIDActivity;
import com.meldelix.sdk.mobileads.mraid.MRAIDBridge;
import com.meldelix.sdk.mobileads.mraid.MRAIDWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class FullScreenAdsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private Backend backend;

    /** A delegate of the interface that notes each call as "method firstArgument". */
    @SuppressWarnings("unchecked")
    private <T> T delegate(Class<T> type) {
        return (T) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getName().startsWith("getVolume")) {
                return 1.0f;
            }
            Object first = args[0] instanceof RewardedController ? ((RewardedController) args[0]).getAdSlotName() : args[0];
            heard.add(method.getName() + " " + first);
            return null;
        });
    }

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
        MeldelixAdsManager.start(activity, null, ZapAnonymousAuthorization.getSharedInstance("7001"), "7001", 1,
                MeldelixAdsManagerTest.delegate(heard), new ClientConfigOptions(), "", "");
        await(() -> heard.contains("mediatorSdkInitializationFinished gam"));
        heard.clear();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void tapClose() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        ViewGroup screen = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        screen.getChildAt(screen.getChildCount() - 1).performClick();
    }

    @Test
    public void interstitialLoadsShowsAndIsDismissed() throws Exception {
        InterstitialAd ad = MeldelixAdsManager.createInterstitialAd(activity, "Interstitial_Main");
        ad.setDelegate(delegate(InterstitialAdDelegate.class));
        ad.precache();
        await(ad::isAvailable);
        ad.show("garage");
        tapClose();
        assertEquals("[onLoadedAd Interstitial_Main, onDisplayedAd Interstitial_Main, onDismissedAd Interstitial_Main]",
                heard.toString());
        assertFalse(ad.isAvailable());
        assertEquals(1001, MeldelixAdsManager.getLastFullScreenImpressionDetails(activity).getLineItemId());
    }

    @Test
    public void slotWithoutLineItemFailsToLoadAndShowWithoutAdFails() throws Exception {
        InterstitialAd ad = MeldelixAdsManager.createInterstitialAd(activity, "Interstitial_Unknown");
        ad.setDelegate(delegate(InterstitialAdDelegate.class));
        ad.show(true, "garage");
        ad.precache();
        await(() -> heard.size() == 2);
        assertEquals("[onFailedToDisplayAd Interstitial_Unknown, onFailedToLoadAd Interstitial_Unknown]", heard.toString());
    }

    @Test
    public void twoSlotsLoadSideBySideAndTheBetterShowsFirst() throws Exception {
        InterstitialAd ad = MeldelixAdsManager.createInterstitialAd(activity, "Interstitial_Main:Interstitial_Shop");
        ad.setDelegate(delegate(InterstitialAdDelegate.class));
        ad.precache();
        await(() -> heard.size() == 2);
        ad.show("lobby");
        assertEquals("onDisplayedAd Interstitial_Shop", heard.get(2));
    }

    @Test
    public void prestitialSkipsWithoutPrecacheThrottlesAndFailsBelowMemoryThreshold() throws Exception {
        PrestitialAd ad = MeldelixAdsManager.createPrestitialAd(activity, "Prestitial_Start");
        ad.setDelegate(delegate(PrestitialAdDelegate.class));
        ad.showIfAvailable();
        ad.precache();
        await(ad::isAvailable);
        ad.showIfAvailable();
        tapClose();
        ad.precache();
        assertEquals("[onSkippedAd Prestitial_Start, onLoadedAd Prestitial_Start, onDisplayedAd Prestitial_Start, "
                + "onDismissedAd Prestitial_Start, onSkippedAdLoad Prestitial_Start]", heard.toString());

        heard.clear();
        MeldelixAdsManager.setMemoryThreshold(1024);
        MeldelixAdsManager.setMemoryThresholdEnabled(true);
        ad.precache();
        MeldelixAdsManager.setMemoryThresholdEnabled(false);
        assertTrue(heard.get(0).startsWith("onFailedMemoryThreshold "));
        assertEquals("onFailedToLoadAd Prestitial_Start", heard.get(1));
    }

    @Test
    public void rewardedShowsGrantsCreditAndReportsItsFunnel() throws Exception {
        RewardedAd ad = MeldelixAdsManager.createRewardedAd(activity, "Rewarded_Garage");
        ad.setDelegate(delegate(RewardedAdDelegate.class));
        ad.didNotOfferAd();
        ad.precache();
        await(ad::isAvailable);
        assertEquals("100", ad.reward().getValue());
        ad.didSurface("garage");
        ad.didSurfaceClick("garage");
        ad.didPrompt("garage");
        ad.didPromptAccept("garage");
        ad.show(activity, "garage");
        await(() -> GameStart.running(MRAIDActivity.class) != null);
        MRAIDWebView webView = ReflectionHelpers.getField(GameStart.running(MRAIDActivity.class), "mWebView");
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "");
        MRAIDBridge bridge = (MRAIDBridge) shadowOf(webView).getJavascriptInterface(MRAIDWebView.BRIDGE_NAME);
        bridge.credit("garage-offer", "signed");
        bridge.close();
        await(() -> heard.contains("onDismissedAd Rewarded_Garage"));
        assertTrue(heard.contains("processCredit claim-garage-1201"));
        assertTrue(((RewardedController) ad).getRewardCreditGranted());

        new AdEventUploader(AdRemoteServiceTest.startedRemoteService(activity), AdLocalStorage.getSharedStorage(activity),
                new AdConfiguration(null), activity.getMainLooper()).sendEventsImmediately();
        await(() -> backend.output().contains("event prompt_accept"));
        String events = backend.output();
        assertTrue(events.indexOf("event failedAd") < events.indexOf("event surfaced"));
        assertTrue(events.contains("event surface_click") && events.contains("event prompted"));
    }
}
