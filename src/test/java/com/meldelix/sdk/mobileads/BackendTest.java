package com.meldelix.sdk.mobileads;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * A test on the game's activity with the ads back-end stand-in up (see Backend).
 */
public abstract class BackendTest {
    protected final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = new Backend();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }
}
