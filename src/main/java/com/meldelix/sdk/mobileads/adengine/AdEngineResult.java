/*
 * The outcome of an ad engine call, read as every service answer is (see ApiResult).
 */
package com.meldelix.sdk.mobileads.adengine;

import com.meldelix.sdk.mobileads.network.SimpleHttpResponse;
import com.meldelix.sdk.mobileads.service.ApiResult;

public class AdEngineResult extends ApiResult {
    public AdEngineResult(SimpleHttpResponse httpResult) {
        super(httpResult);
    }

    public AdEngineResult(Object data, String errorType, String errorMessage) {
        super(data, errorType, errorMessage);
    }
}
