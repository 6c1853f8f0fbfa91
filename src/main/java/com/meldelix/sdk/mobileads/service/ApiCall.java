/*
 * Builds and sends one JSON-over-POST request to a URL derived from a plugin name, an optional
 * version and a method name, then turns the HTTP response into a typed result. Subclasses supply
 * the request parameters through getParameters and the parsing through createResult, and may hook
 * postExecute. execute creates the request on the calling thread and hands an async block to an
 * executor. That block builds the body and headers, applies any timeout override, runs the request
 * synchronously, then calls createResult and postExecute in that order. Token, app-id override and
 * timeout are plain fields, read when the block runs rather than when execute is called.
 */
package com.meldelix.sdk.mobileads.service;

import android.text.TextUtils;
import android.util.Log;

import com.meldelix.sdk.mobileads.execution.AsyncExecutionBlock;
import com.meldelix.sdk.mobileads.execution.CompletionBlock;
import com.meldelix.sdk.mobileads.execution.ServiceThreadPoolExecutor;
import com.meldelix.sdk.mobileads.network.SimpleHttpRequest;
import com.meldelix.sdk.mobileads.network.SimpleHttpResponse;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiCall<Result extends ApiResult> {

    /**
     * Header names written by buildRequetHeader; each constant holds the exact wire name, with
     * underscores standing for the hyphens.
     */
    interface Header {
        String Accept_Encoding = "Accept-Encoding";
        String Authorization = "Authorization";
        String App_Id = "App-Id";
        String Network_Id = "Network-Id";
        String Content_Type = "Content-Type";
    }

    /**
     * Shared base for every call's URL, copied into each instance as it is constructed; the plugin
     * name is appended to it directly, so the base has to end with its own path separator.
     */
    private static String DEFAULT_URL = "https://api.service.example/";
    private static final String CONTENT_TYPE = "application/json; charset=utf-8";
    private static final String HTTP_METHOD = "POST";
    private static final String LOG_TAG = ApiCall.class.getSimpleName();
    private static final String MELDELIX_API_URL = "https://api.service.example/";

    public static String getDefaultURL() {
        return DEFAULT_URL;
    }

    /**
     * A null or empty url is ignored and the previous base is kept; calls already constructed keep
     * the URL they built.
     */
    public static void setDefaultURL(String url) {
        if (!TextUtils.isEmpty(url)) {
            DEFAULT_URL = url;
        }
    }

    private String mOverrideAppId;
    private String mURL = DEFAULT_URL;
    private ApiToken mToken;
    private final String mPlugin;
    private final String mMethod;
    private final String mVersion;
    /**
     * Zero, the default, means no override, because execute only applies values above zero.
     */
    private int mConnectionTimeoutOverride;

    public ApiCall(String plugin, String method) {
        this(plugin, method, null);
    }

    /**
     * The path is appended as base + plugin + "/" + version + "/" + method, e.g. plugin "ads",
     * version "v2", method "get" gives base + "ads/v2/get"; with a null version the middle segment
     * is dropped, giving base + "ads/get".
     */
    public ApiCall(String plugin, String method, String version) {
        mPlugin = plugin;
        mMethod = method;
        mVersion = version;

        mURL += plugin;
        if (null != mVersion) {
            mURL += "/" + mVersion;
        }
        mURL += "/" + method;
    }

    public abstract Result createResult(SimpleHttpResponse response);

    public SimpleHttpRequest execute(CompletionBlock<Result> block) {
        return execute(ServiceThreadPoolExecutor.getSharedThreadPool(), block);
    }

    /**
     * The returned request is the same object the background block later fills in and sends, so
     * the caller gets it before its body or headers exist.
     */
    public SimpleHttpRequest execute(Executor executor, final CompletionBlock<Result> block) {
        SimpleHttpRequest httpRequest = new SimpleHttpRequest(mURL, HTTP_METHOD);
        executor.execute(new AsyncExecutionBlock<Result>(block) {

            protected Result execute() {
                SimpleHttpResponse response = null;
                try {
                    // Body and headers are built on the executor thread, so parameter, token and
                    // app-id changes made before the block runs are still picked up.
                    byte[] body = buildRequestBody();
                    httpRequest.setBody(body);
                    Map headerMap = buildRequetHeader();
                    httpRequest.setHeaderMap(headerMap);
                    if (mConnectionTimeoutOverride > 0) {
                        httpRequest.setConnectionTimeout(mConnectionTimeoutOverride);
                    }

                    response = httpRequest.executeSynchronously();

                } catch (Exception e) {
                    Log.w(LOG_TAG, "Exception creating httpRequest for call " + mPlugin + "." + mMethod, e);
                    response = new SimpleHttpResponse(e);
                }

                // postExecute runs on the executor thread before the result is returned to the
                // async block.
                Result result  = createResult(response);
                postExecute(result);
                return result;
            }
        });
        return httpRequest;
    }

    public String getMethod() {
        return mMethod;
    }

    public abstract JSONObject getParameters() throws JSONException;

    public String getPlugin() {
        return mPlugin;
    }

    public ApiToken getToken() {
        return mToken;
    }

    public String getURL() {
        return mURL;
    }

    protected byte[] buildRequestBody() throws JSONException, UnsupportedEncodingException {
        byte[] bytes = null;
        JSONObject parameters = getParameters();
        String strParams = "{}";
        // With null parameters the body is the two-byte JSON "{}", not an empty body.
        if (null != parameters) {
            strParams = parameters.toString();
        }
        bytes = strParams.getBytes("UTF-8");
        return bytes;
    }

    protected Map buildRequetHeader() {
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put(Header.Accept_Encoding, "gzip");
        headerMap.put(Header.Content_Type, CONTENT_TYPE);
        // Without a token only Accept-Encoding and Content-Type are sent; Authorization, App-Id
        // and Network-Id all need the token.
        if (null == mToken) {
            return headerMap;
        }
        headerMap.put(Header.Authorization, mToken.getAuthToken());
        // An override app id, when set, replaces the token's app id; the authorization value and
        // network id still come from the token.
        if (null == mOverrideAppId) {
            headerMap.put(Header.App_Id, mToken.getAppId());
        } else {
            headerMap.put(Header.App_Id, mOverrideAppId);
        }
        headerMap.put(Header.Network_Id, String.valueOf(mToken.getSnid()));
        return headerMap;
    }

    protected void postExecute(Result result) {
    }

    public void setConnectionTimeout(int timeout) {
        mConnectionTimeoutOverride = timeout;
    }

    public void setOverrideAppId(String overrideAppId) {
        mOverrideAppId = overrideAppId;
    }

    public void setToken(ApiToken token) {
        mToken = token;
    }

    public void setURL(String url) {
        mURL = url;
    }
}
