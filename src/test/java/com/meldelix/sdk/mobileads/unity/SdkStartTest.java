/*
 * Starts the SDK through UnityHelper and MeldelixAdsManager. It checks the session result, player
 * ids, mediator info, pause state, the network disable switch and ad quality setup. Most tests
 * start through UnityGame.start against the backend. Others leave out the app id or the auth
 * provider, or point the default URL at a port where no backend is set up.
 */
package com.meldelix.sdk.mobileads.unity;

import static com.meldelix.sdk.mobileads.Backend.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.ads.mediation.ironsource.ZadeAdNetworkDisableSwitchUtils;
import com.meldelix.sdk.mobileads.Backend;
import com.meldelix.sdk.mobileads.BackendTest;
import com.meldelix.sdk.mobileads.MeldelixAdsManager;
import com.meldelix.sdk.mobileads.adquality.AdQualityAdapter;
import com.meldelix.sdk.mobileads.auth.ZapAnonymousAuthorization;
import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.service.ApiCall;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest extends BackendTest {



    @Test
    public void startRunsTheSessionAndTheMediator() throws Exception {
        UnityGame.start(activity, backend);
        // Waits for the session success message, matched by its prefix.
        UnityGame.heard(backend, "OnSessionStartSuccess auth:");
        assertTrue(UnityHelper.isStarted());
        // The player id is set asynchronously, so it is polled until it reads "18:900042".
        Backend.await(() -> UnityHelper.getPlayerId(activity).equals("18:900042"));
        // The anonymous zid seen by the Unity side carries the "24:" prefix.
        assertEquals("24:" + ZapAnonymousAuthorization.getZid(), UnityHelper.getAnonymousZid());
        JSONObject info = new JSONObject(UnityHelper.getAdsNetworkInfo());
        assertEquals("gam", info.getString("mediator"));
        assertTrue(info.getString("networks").contains("ironsource:"));
        // eosAssignments is a JSON string expected to assign gam to zade_mediator, matching the
        // mediator field.
        assertTrue(info.getString("eosAssignments").contains("\"zade_mediator\":\"gam\""));
        assertFalse(new JSONObject(UnityHelper.getPrivacyPolicy()).getBoolean("isSubjectToGDPR"));

        unity(() -> {
            UnityHelper.pause(activity);
            return null;
        });
        // Pause and resume take effect asynchronously, so each is polled.
        Backend.await(UnityHelper::isPaused);
        unity(() -> {
            UnityHelper.resume(activity);
            return null;
        });
        Backend.await(() -> !UnityHelper.isPaused());
    }

    @Test
    public void startWithoutAppIdOrProviderStartsNothing() throws Exception {
        unity(() -> {
            // Starts once without an app id and once without an auth provider. After idling the
            // main looper, no shared helper exists.
            UnityHelper.start(activity, UnityGame.ZADE_CONTEXT, ZapAnonymousAuthorization.getSharedInstance("7001"), null, 1,
                    new ClientConfigOptions(), "", "");
            UnityHelper.start(activity, UnityGame.ZADE_CONTEXT, null, "7001", 1, new ClientConfigOptions(), "", "");
            return null;
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(UnityHelper.getSharedHelper());
        // Starting MeldelixAdsManager directly with a null app id leaves UnityHelper unstarted.
        MeldelixAdsManager.start(activity, UnityGame.ZADE_CONTEXT, ZapAnonymousAuthorization.getSharedInstance("7001"), null, 1,
                null, new ClientConfigOptions(), "", "");
        assertFalse(UnityHelper.isStarted());
    }

    @Test
    public void refusedLoginGivesSessionStartFailure() throws Exception {
        // Points calls at port 9 on localhost, where this test sets up no backend, so the login
        // fails and start reports OnSessionStartFailure.
        ApiCall.setDefaultURL("http://127.0.0.1:9/");
        unity(() -> {
            UnityHelper.start(activity, UnityGame.ZADE_CONTEXT, ZapAnonymousAuthorization.getSharedInstance("7001"), "7001", 1,
                    new ClientConfigOptions(), "", "");
            return null;
        });
        UnityGame.heard(backend, "OnSessionStartFailure auth:");
    }

    @Test
    public void networkDisableSwitchBlocksTheAssignedNetworkOnly() throws Exception {
        UnityGame.start(activity, backend);
        // Only the IronSource adapter is blocked. The AppLovin adapter stays allowed.
        assertTrue(ZadeAdNetworkDisableSwitchUtils.isBlockedByZade("IronSourceMediationAdapter"));
        assertFalse(ZadeAdNetworkDisableSwitchUtils.isBlockedByZade("AppLovinMediationAdapter"));
    }

    @Test
    public void adQualityStartsWithTheManifestKeyAndHearsNewPlayerIds() throws Exception {
        UnityGame.start(activity, backend);
        assertEquals(AdQualityAdapter.AqInitStatus.SUCCESS, MeldelixAdsManager.getAdQualityAdapter().getAqInitStatus());
        // The expected ad quality app key ends in the app id 7001 used throughout.
        assertTrue(backend.output().contains("IronSourceAdQuality initialized with app key aq-app-key-7001"));
        // Setting player id "24:42" is expected to reach ad quality as user id "24_42", with the
        // colon written as an underscore.
        UnityGame.ZADE_CONTEXT.getUserContext().setPlayerId("24:42");
        assertTrue(backend.output().contains("IronSourceAdQuality user id 24_42"));
    }
}
