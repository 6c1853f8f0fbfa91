/*
 * Tests AdEventUploader end to end. Events reported through AdReportService are stored in
 * AdLocalStorage's ad_events table, the uploader sends them to the local back end that Backend
 * starts, and each event sent is deleted from the table. The configuration sets a retry limit of 2
 * and a retry interval of 5 seconds, which the retry test depends on. The uploader runs on the
 * main looper, which Robolectric's shadow and Backend.await advance. Each test builds a fresh
 * Backend and store, and tearDown shuts the uploader down before the server stops.
 */
package com.meldelix.sdk.mobileads;

import static com.meldelix.sdk.mobileads.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Looper;

import com.meldelix.sdk.mobileads.eos.EOSAssignment;
import com.meldelix.sdk.mobileads.service.ApiCall;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdEventUploaderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Backend backend;
    private AdLocalStorage store;
    private AdReportService reportService;
    private AdEventUploader uploader;

    @Before
    public void setUp() throws Exception {
        // Backend must be constructed first, because it clears the shared storages and managers
        // and points ApiCall at the new server that startedRemoteService then uses.
        backend = new Backend();
        store = new AdLocalStorage(context);
        reportService = new AdReportService(store);
        Map<String, String> config = new HashMap<>();
        config.put("eventRetryLimit", "2");
        config.put("eventRetryIntervalSeconds", "5");
        uploader = new AdEventUploader(Backend.startedRemoteService(context), store,
                new AdConfiguration(new EOSAssignment("zade_config", "test", config)), Looper.getMainLooper());
    }

    @After
    public void tearDown() {
        // Shutting the uploader down first stops its scheduled work before the server goes away.
        uploader.shutdown();
        backend.stop();
    }

    /**
     * The count covers all rows of ad_events, so zero means every stored event has been removed.
     */
    private long storedEvents() {
        return DatabaseUtils.queryNumEntries(store.getReadableDatabase(), "ad_events");
    }

    @Test
    public void storedEventsAreUploadedAndDeleted() throws Exception {
        reportService.reportSurfaced(null, "garage");
        reportService.reportFailedLoadEOSExperiment("zade_config", "a", "bad json");
        uploader.sendEventsImmediately();
        // While polling, await keeps the main looper running. The check on the back end's printed
        // output shows that the events reached the server and were not just dropped from the
        // table.
        await(() -> storedEvents() == 0 && backend.output().contains("failedLoadEOSExperiment"));
        assertTrue(backend.output().contains("AdsBackend   event surfaced"));
    }

    @Test
    public void failedUploadsAreRetriedUpToTheLimit() throws Exception {
        // The test expects uploads to this port to fail. The address replaces the URL that Backend
        // set and stays in place for the rest of the test, so the retry fails as well.
        ApiCall.setDefaultURL("http://127.0.0.1:9/");
        reportService.reportClick(null, "http://example.com");
        uploader.sendEventsImmediately();
        // After the first failure the event is still stored, is no longer pending and has one
        // attempt counted.
        await(() -> store.getNonPendingEvents().size() == 1 && store.getNonPendingEvents().get(0).getAttemptCount() == 1);

        // Advancing the looper by the 5-second interval runs the second attempt. With the limit of
        // 2 reached, the test expects the event to be removed even though that upload also failed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await(() -> storedEvents() == 0);
    }

    @Test
    public void pauseHoldsUploadsUntilResume() throws Exception {
        // A send with an empty store runs to completion on the looper before pause is called.
        uploader.sendEventsImmediately();
        shadowOf(Looper.getMainLooper()).idle();
        uploader.pause();
        reportService.reportPrompted(null, "shop");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // After ten seconds of looper time with uploads paused, the reported event is still stored
        // and not pending.
        assertEquals(1, store.getNonPendingEvents().size());

        // resume on its own must start the held upload, because no sendEventsImmediately call
        // follows it.
        uploader.resume();
        await(() -> storedEvents() == 0 && backend.output().contains("event prompted"));
    }
}
