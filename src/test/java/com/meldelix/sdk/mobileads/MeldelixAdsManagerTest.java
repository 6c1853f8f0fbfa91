package com.meldelix.sdk.mobileads;

import static com.meldelix.sdk.mobileads.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.ads.mediation.ironsource.ZadeAdNetworkDisableSwitchUtils;
import com.meldelix.sdk.mobileads.adquality.AdQualityAdapter;
import com.meldelix.sdk.mobileads.auth.ZapAnonymousAuthorization;
import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.config.ZadeContext;
import com.meldelix.sdk.mobileads.model.IncentivizedCredit;
import com.meldelix.sdk.mobileads.service.ApiCall;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MeldelixAdsManagerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private Backend backend;

    /** An AdsDelegate that notes what it hears. */
    static AdsDelegate delegate(List<String> heard) {
        return new AdsDelegate() {
            public void sessionStartSuccessful(String source, String description) {
                heard.add("sessionStartSuccessful");
            }

            public void sessionStartFailure(String source, String description) {
                heard.add("sessionStartFailure " + description);
            }

            public void mediatorSdkInitializationFinished(String source, String sourceVersion) {
                heard.add("mediatorSdkInitializationFinished " + source);
            }

            public void processCredit(IncentivizedCredit credit) {
                heard.add("processCredit " + credit.getRewardClaim());
            }

            public void didTrackImpression(MeldelixImpressionData impressionData) {
            }

            public void didTrackImpressionData(MeldelixImpressionData impressionData) {
            }
        };
    }

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void start(String appId) {
        MeldelixAdsManager.start(activity, new ZadeContext(), ZapAnonymousAuthorization.getSharedInstance("7001"), appId, 1,
                delegate(heard), new ClientConfigOptions(), "2022.3", "0.11.0");
    }

    @Test
    public void startRunsTheSessionAndTheMediator() throws Exception {
        start("7001");
        await(() -> heard.size() == 2);
        assertEquals("sessionStartSuccessful", heard.get(0));
        assertEquals("mediatorSdkInitializationFinished gam", heard.get(1));
        assertTrue(MeldelixAdsManager.wasStarted());
        assertEquals("gam", MeldelixAdsManager.getAdsNetworkInfo().getMediator());
        assertTrue(MeldelixAdsManager.getAdsNetworkInfo().getNetworks().containsKey("ironsource"));
        assertTrue(MeldelixAdsManager.getEOSAssignments().contains("\"zade_mediator\":\"gam\""));
        assertFalse(MeldelixAdsManager.getPrivacyPolicy().isSubjectToGDPR());

        MeldelixAdsManager.pause(activity);
        assertTrue(MeldelixAdsManager.isPaused());
        MeldelixAdsManager.resume(activity);
        assertFalse(MeldelixAdsManager.isPaused());
    }

    @Test
    public void startWithoutAppIdOrProviderStartsNothing() {
        start(null);
        MeldelixAdsManager.start(activity, null, null, "7001", 1, delegate(heard), new ClientConfigOptions(), "", "");
        assertFalse(MeldelixAdsManager.wasStarted());
    }

    @Test
    public void refusedLoginGivesSessionStartFailure() throws Exception {
        ApiCall.setDefaultURL("http://127.0.0.1:9/");
        start("7001");
        await(() -> !heard.isEmpty());
        assertTrue(heard.get(0).startsWith("sessionStartFailure"));
    }

    @Test
    public void networkDisableSwitchBlocksTheAssignedNetworkOnly() throws Exception {
        start("7001");
        await(() -> heard.size() == 2);
        assertTrue(ZadeAdNetworkDisableSwitchUtils.isBlockedByZade("IronSourceMediationAdapter"));
        assertFalse(ZadeAdNetworkDisableSwitchUtils.isBlockedByZade("AppLovinMediationAdapter"));
    }

    @Test
    public void adQualityStartsWithTheManifestKeyAndHearsNewPlayerIds() throws Exception {
        start("7001");
        await(() -> heard.size() == 2);
        assertEquals(AdQualityAdapter.AqInitStatus.SUCCESS, MeldelixAdsManager.getAdQualityAdapter().getAqInitStatus());
        assertTrue(backend.output().contains("IronSourceAdQuality initialized with app key aq-app-key-7001"));
        MeldelixAdsManager.getZadeContext().getUserContext().setPlayerId("24:42");
        assertTrue(backend.output().contains("IronSourceAdQuality user id 24_42"));
    }
}
