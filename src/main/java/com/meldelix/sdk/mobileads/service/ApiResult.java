/*
 * The outcome of an ApiCall. A service answers a JSON object: {"data": ...} on success, or
 * {"error": {"type": ..., "message": ...}} on failure. A transport failure or an HTTP status
 * outside 2xx becomes an error of type "http" with the status in its message.
 */
package com.meldelix.sdk.mobileads.service;

import com.meldelix.sdk.mobileads.network.SimpleHttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResult {
    public static final String HTTP_ERROR = "http";
    public static final String PARSE_ERROR = "parse";

    private Object mData;
    private String mErrorType;
    private String mErrorMessage;

    public ApiResult(SimpleHttpResponse response) {
        int code = response.getStatusCode();
        if (code < 200 || code > 299) {
            mErrorType = HTTP_ERROR;
            mErrorMessage = code + " " + response.getStatusMessage();
            return;
        }
        try {
            JSONObject body = response.getBodyAsJSONObject("UTF-8");
            JSONObject error = body == null ? null : body.optJSONObject("error");
            if (error != null) {
                mErrorType = error.optString("type", null);
                mErrorMessage = error.optString("message", null);
            } else if (body != null) {
                mData = body.opt("data");
            }
        } catch (JSONException | java.io.UnsupportedEncodingException e) {
            mErrorType = PARSE_ERROR;
            mErrorMessage = e.getMessage();
        }
    }

    public ApiResult(Object data, String errorType, String errorMessage) {
        mData = data;
        mErrorType = errorType;
        mErrorMessage = errorMessage;
    }

    public Object getData() {
        return mData;
    }

    public String getErrorType() {
        return mErrorType;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public boolean isSuccess() {
        return mErrorType == null && mErrorMessage == null;
    }
}
