/*
 * Exercises ZapAnonymousAuthorization and AuthManager against the Backend created before each test
 * and stopped after it. Each login passes a block that adds its result to a list. Backend.await
 * then polls until the list is filled, so results are read only after the asynchronous callbacks
 * have run. Request counts from the backend and the static getters show what each login left
 * behind.
 */
package com.meldelix.sdk.mobileads.auth;

import static com.meldelix.sdk.mobileads.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.meldelix.sdk.mobileads.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZapAnonymousAuthorizationTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Backend backend;
    private ZapAnonymousAuthorization auth;

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
        auth = ZapAnonymousAuthorization.getSharedInstance("7001");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Starts one login and waits for its first result. Only results.get(0) is returned, so any
     * later callback for the same call is ignored.
     */
    private AnonymousSessionResult login() throws Exception {
        List<AnonymousSessionResult> results = new ArrayList<>();
        auth.authenticateAnonymousUser(context, results::add);
        await(() -> !results.isEmpty());
        return results.get(0);
    }

    @Test
    public void firstLoginRegistersTheDeviceOnceThenIssuesTokens() throws Exception {
        AnonymousSession session = login().getSession();
        String zid = session.getZid();
        // The static getters put "24:" in front of the session zid, while the stored anonymous
        // user id is the bare zid.
        assertEquals("24:" + zid, ZapAnonymousAuthorization.getAnonymousZid());
        assertEquals("24:" + zid, ZapAnonymousAuthorization.getPlayerId(context));
        assertEquals(zid, ZapAnonymousAuthorization.getStorage(context).getAnonymousUserId());
        assertFalse(session.hasExpired());

        // A second login keeps the same zid. The counts below expect one registerDevice call
        // across both logins and one issueToken call per login.
        assertEquals(zid, login().getSession().getZid());
        assertEquals(1, backend.count("AdsBackend /auth/registerDevice"));
        assertEquals(2, backend.count("AdsBackend /auth/issueToken"));
    }

    @Test
    public void refusedTokenLeavesNoSessionAndTellsEveryWaitingBlock() throws Exception {
        login();
        // Overwriting the stored user id makes the next token request name user 999, which the
        // backend refuses with the message checked below.
        ZapAnonymousAuthorization.getStorage(context).setAnonymousUserId("999");
        List<AnonymousSessionResult> results = new ArrayList<>();
        // Both requests are made before either answer arrives, and each block must receive the
        // same failure.
        auth.authenticateAnonymousUser(context, results::add);
        auth.authenticateAnonymousUser(context, results::add);
        await(() -> results.size() == 2);
        for (AnonymousSessionResult result : results) {
            assertNull(result.getSession());
            assertEquals("unknown user 999", result.getErrorMessage());
        }
        // The token is cleared asynchronously, so this polls instead of asserting at once. After
        // that, getAnonymousZid gives the empty string.
        await(() -> ZapAnonymousAuthorization.getApiToken() == null);
        assertEquals("", ZapAnonymousAuthorization.getAnonymousZid());
    }

    @Test
    public void authManagerHandsTheSessionToItsCallback() throws Exception {
        AuthManager manager = new AuthManager(auth);
        List<String> heard = new ArrayList<>();
        AbstractAuthCallback callback = new AbstractAuthCallback() {
            @Override
            public void onSuccess(AnonymousSession session) {
                heard.add("session " + session.getZid());
            }

            @Override
            public void onError(String errorMessage) {
                heard.add("error " + errorMessage);
            }
        };
        manager.initializeUserSession(callback);
        // Before start the manager has no worker, so the error reaches the callback at once and
        // heard.get(0) is read without waiting.
        assertEquals("error AuthWorker unavailable", heard.get(0));

        manager.start(context, false, callback);
        await(() -> heard.size() == 2);
        assertTrue(heard.get(1).startsWith("session "));
        assertEquals(manager.getUserSession().getZid(), ZapAnonymousAuthorization.getZid());
        manager.shutdown();
    }

    @Test
    public void anExpiredSessionIsFetchedAgainAndShutdownNeedsNoStart() throws Exception {
        List<String> logins = new ArrayList<>();
        // The stub records each login and completes at once with a session built with 1 as its
        // last argument. The two starts below are expected to produce two logins.
        AuthManager manager = new AuthManager((ctx, block) -> {
            logins.add("login");
            block.onComplete(new AnonymousSessionResult(new AnonymousSession("7001", "5", "token", 1), null));
        });
        // shutdown before any start must not throw.
        manager.shutdown();
        manager.start(context, false, null);
        manager.start(context, false, null);
        await(() -> logins.size() == 2);
        manager.shutdown();
    }
}
