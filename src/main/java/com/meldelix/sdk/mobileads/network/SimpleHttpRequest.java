/*
 * One HTTP request through HttpURLConnection: a URL, a method, a body and headers, sent by
 * executeSynchronously on the calling thread and read back by SimpleHttpResponse.readResponse.
 */
package com.meldelix.sdk.mobileads.network;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class SimpleHttpRequest {
    /**
     * The value is in milliseconds and serves as both the connect timeout and the read timeout:
     * 30000 is 30 seconds for each.
     */
    private static final int DEFAULT_TIMEOUT_MS = 30000;

    private final String mURL;
    private final String mMethod;
    /**
     * While the body is null, executeSynchronously neither enables output nor writes to the
     * connection.
     */
    private byte[] mBody;
    private Map<String, String> mHeaderMap;
    private int mConnectionTimeout = DEFAULT_TIMEOUT_MS;

    public SimpleHttpRequest(String url, String method) {
        mURL = url;
        mMethod = method;
    }

    public void setBody(byte[] body) {
        mBody = body;
    }

    public void setHeaderMap(Map<String, String> headerMap) {
        mHeaderMap = headerMap;
    }

    /**
     * One value sets both the connect timeout and the read timeout, in milliseconds.
     */
    public void setConnectionTimeout(int timeout) {
        mConnectionTimeout = timeout;
    }

    /**
     * The method blocks the calling thread through connecting, writing and reading, and any
     * IOException passes to the caller. The finally block disconnects after the response has been
     * read, whether the request succeeds or fails.
     */
    public SimpleHttpResponse executeSynchronously() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(mURL).openConnection();
        try {
            conn.setRequestMethod(mMethod);
            conn.setConnectTimeout(mConnectionTimeout);
            conn.setReadTimeout(mConnectionTimeout);
            if (mHeaderMap != null) {
                for (Map.Entry<String, String> header : mHeaderMap.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (mBody != null) {
                conn.setDoOutput(true);
                // The stream is closed by try-with-resources, so the body is finished before
                // readResponse reads the answer.
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(mBody);
                }
            }
            return SimpleHttpResponse.readResponse(conn);
        } finally {
            conn.disconnect();
        }
    }
}
