package com.meldelix.sdk.mobileads;

import static com.meldelix.sdk.mobileads.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.meldelix.sdk.mobileads.auth.ZapAnonymousAuthorization;
import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.mediator.MediatorType;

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
public class ThirdPartyAdsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private Backend backend;

    @SuppressWarnings("unchecked")
    private <T> T delegate(Class<T> type) {
        return (T) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getName().startsWith("getVolume")) {
                return 1.0f;
            }
            heard.add(method.getName());
            return null;
        });
    }

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
        MeldelixAdsManager.start(activity, null, ZapAnonymousAuthorization.getSharedInstance("7001"), "7001", 1,
                MeldelixAdsManagerTest.delegate(heard), new ClientConfigOptions(), "", "");
        await(() -> heard.contains("mediatorSdkInitializationFinished gam"));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void interstitialAndRewardedLoadAndShowThroughEachMediatorsFactory() throws Exception {
        for (MediatorType type : MediatorType.values()) {
            ReflectionHelpers.setStaticField(MeldelixAdsManager.class, "sMediator", null);
            MeldelixAdsManager.setDefaultMediator(type);
            heard.clear();
            InterstitialAd interstitial = MeldelixAdsManager.createInterstitialAd(activity, "Interstitial_ThirdParty");
            interstitial.setDelegate(delegate(InterstitialAdDelegate.class));
            interstitial.precache();
            await(interstitial::isAvailable);
            interstitial.show("garage");
            await(() -> heard.contains("onDismissedAd"));
            assertEquals(type + ": " + heard, "[onLoadedAd, onDisplayedAd, onDismissedAd]", heard.toString());

            heard.clear();
            RewardedAd rewarded = MeldelixAdsManager.createRewardedAd(activity, "Rewarded_ThirdParty");
            rewarded.setDelegate(delegate(RewardedAdDelegate.class));
            rewarded.precache();
            await(rewarded::isAvailable);
            rewarded.show(activity, "garage");
            await(() -> heard.contains("onDismissedAd"));
            assertTrue(type + ": " + heard, heard.indexOf("processCredit claim-mediated-1503") < heard.indexOf("onDismissedAd"));
        }
    }

    @Test
    public void emptyAdUnitFailsTheLoad() throws Exception {
        InterstitialAd ad = MeldelixAdsManager.createInterstitialAd(activity, "Interstitial_ThirdParty_Empty");
        ad.setDelegate(delegate(InterstitialAdDelegate.class));
        heard.clear();
        ad.precache();
        await(() -> heard.contains("onFailedToLoadAd"));
    }
}
