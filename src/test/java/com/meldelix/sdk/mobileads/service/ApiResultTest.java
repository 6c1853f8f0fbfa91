package com.meldelix.sdk.mobileads.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.meldelix.sdk.mobileads.network.SimpleHttpResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ApiResultTest {
    private static ApiResult answer(int code, String body) {
        return new ApiResult(new SimpleHttpResponse(code, "status " + code,
                body == null ? null : body.getBytes(StandardCharsets.UTF_8), null));
    }

    @Test
    public void answersBecomeDataOrTheirKindOfError() {
        ApiResult data = answer(200, "{\"data\": {\"userId\": \"7\"}}");
        assertTrue(data.isSuccess());
        assertEquals("7", ((JSONObject) data.getData()).optString("userId"));

        ApiResult refused = answer(200, "{\"error\": {\"type\": \"auth\", \"message\": \"unknown user\"}}");
        assertFalse(refused.isSuccess());
        assertEquals("auth", refused.getErrorType());
        assertEquals("unknown user", refused.getErrorMessage());

        ApiResult unreachable = new ApiResult(new SimpleHttpResponse(new java.io.IOException("Connection refused")));
        assertEquals(ApiResult.HTTP_ERROR, unreachable.getErrorType());
        assertEquals("-1 Connection refused", unreachable.getErrorMessage());

        assertEquals(ApiResult.PARSE_ERROR, answer(200, "<html>").getErrorType());
    }
}
