/*
 * Checks that ApiResult treats a status 200 answer whose body does not parse as JSON as a failure
 * of type PARSE_ERROR. A success status alone does not make the result successful.
 */
package com.meldelix.sdk.mobileads.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.meldelix.sdk.mobileads.network.SimpleHttpResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ApiResultTest {

    @Test
    public void answerThatIsNoJsonIsAParseError() {
        ApiResult result = new ApiResult(new SimpleHttpResponse(200, "OK", "<html>".getBytes(StandardCharsets.UTF_8), null));
        assertFalse(result.isSuccess());
        assertEquals(ApiResult.PARSE_ERROR, result.getErrorType());
    }
}
