package com.meldelix.sdk.mobileads.eos;

import static com.meldelix.sdk.mobileads.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meldelix.sdk.mobileads.Backend;
import com.meldelix.sdk.mobileads.service.ApiToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FetchAssignmentsCallTest {
    @Test
    public void bringsTheBackEndsAssignmentsBack() throws Exception {
        Backend backend = new Backend();
        List<FetchAssignmentsResult> results = new ArrayList<>();
        new FetchAssignmentsCall(new ApiToken(24, "7001", "100001", null, "token"), "7001", "24:100001", 1, null, null, null)
                .execute(results::add);
        await(() -> !results.isEmpty());
        backend.stop();

        EOSAssignment config = results.get(0).getAssignments().get(EOSConstants.CONFIG_ASSIGNMENT_KEY);
        assertEquals("default", config.getVariant());
        assertEquals("3", config.getVariable("eventRetryLimit"));
        assertTrue(config.eosAssignmentEnabled());
        assertEquals(3, results.get(0).getAssignments().size());
    }
}
