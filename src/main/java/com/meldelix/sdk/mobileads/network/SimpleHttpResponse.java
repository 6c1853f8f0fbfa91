/*
 * Holds an HTTP response's status code, status message, raw body bytes and header map.
 * readResponse captures these from an HttpURLConnection, and the constructors can also build one
 * directly for a failure. readResponse reads the code and message first, then the body through
 * readBody, and the headers last. readBody unwraps gzip when the Content-Encoding header asks for
 * it. Body accessors decode on demand as text or JSON and return null when no body was stored.
 * Failure instances carry status code -1 and no body or headers.
 */
package com.meldelix.sdk.mobileads.network;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleHttpResponse {

    private static final String LOG_TAG = SimpleHttpResponse.class.getSimpleName();

    private final int mStatusCode;
    private final String mStatusMessage;

    private final byte[] mBody;
    private final Map<String, List<String>> mHeaderFields;


    /**
     * The exception's message becomes the status message, which may be null. The code is set to
     * -1, with no body and no headers.
     */
    public SimpleHttpResponse(final Exception exception) {
        this(exception.getMessage());
    }


    public SimpleHttpResponse(final int statusCode, final String statusMessage, final byte[] body, final Map<String, List<String>> headerFields) {
        this.mStatusCode = statusCode;
        this.mStatusMessage = statusMessage;

        this.mBody = body;
        this.mHeaderFields = headerFields;
    }


    public SimpleHttpResponse(final String statusMessage) {
        this(-1, statusMessage, null, null);
    }


    /**
     * Wrapper helper around src.getInputStream(). Detects gzip and handles accordingly.
     * @param conn: URLConnection that will be read from.
     * @return InputStream: stream of bytes read from the src provided.
     * @throws IOException: Forwarding non-descript read exception that occurred reading from src.
     */
    protected static InputStream getResponseInputStream(final URLConnection conn) throws IOException {

        // Content-Encoding is compared to gzip case-insensitively.
        final String contentEncoding = conn.getHeaderField("Content-Encoding");
        // equalsIgnoreCase returns false for a null argument, so a response without a
        // Content-Encoding header falls through to the plain stream.
        if ("gzip".equalsIgnoreCase(contentEncoding)) {
            return new GZIPInputStream(conn.getInputStream());
        }

        return conn.getInputStream();
    }


    public static byte[] readBody(final URLConnection conn) throws IOException {
        // Closing the buffered wrapper also closes the gzip or connection stream beneath it. The
        // finally block does this even when reading throws.
        final BufferedInputStream in = new BufferedInputStream(SimpleHttpResponse.getResponseInputStream(conn));
        try {
            return SimpleHttpResponse.readInputStream(in);
        } finally {
            in.close();
        }
    }


    public static int readCode(final HttpURLConnection conn) {
        int code;
        try {
            code = conn.getResponseCode();
        } catch (final IOException exception) {
            Log.w(LOG_TAG, "Exception getting resposneCode from urlConnection", exception);
            // An IOException while fetching the code is logged and turned into 401 instead of
            // being thrown, so callers see it as an ordinary status.
            code = HttpURLConnection.HTTP_UNAUTHORIZED;
        }

        return code;
    }


    protected static byte[] readInputStream(final InputStream in) throws IOException {

        final ByteArrayOutputStream body = new ByteArrayOutputStream();

        final byte[] buffer = new byte[1024];
        // read returns -1 only at end of stream, and each pass copies up to 1024 bytes. For a
        // 2500-byte body the chunks are 1024, 1024 and 452, then -1 ends the loop.
        int read = in.read(buffer);
        while (read >= 0) {
            body.write(buffer, 0, read);
            read = in.read(buffer);
        }

        return body.toByteArray();
    }


    public static String readMessage(final HttpURLConnection conn) {
        String message;
        try {
            message = conn.getResponseMessage();
        } catch (final IOException exception) {
            Log.w(LOG_TAG, "Exception getting responseMessage from urlConnection", exception);
            // A failure leaves the message null rather than throwing, so readResponse still goes
            // on to the body.
            message = null;
        }

        return message;
    }


    public static SimpleHttpResponse readResponse(final HttpURLConnection conn) throws IOException {

        final int statusCode = SimpleHttpResponse.readCode(conn);
        final String statusMessage = SimpleHttpResponse.readMessage(conn);

        // Unlike the code and message lookups, an IOException from reading the body is not
        // absorbed and propagates out of readResponse.
        final byte[] body = SimpleHttpResponse.readBody(conn);

        final Map<String, List<String>> headerFields = conn.getHeaderFields();

        return new SimpleHttpResponse(statusCode, statusMessage, body, headerFields);

    }


    public byte[] getBody() {
        return this.mBody;
    }


    /**
     * This method throws checked exceptions.
     *
     * @param encoding - String describing encoding to use. Strictly used in a forwarding function to get body as string.
     * @return Parses response body as JSONObject, or null if there is no body.
     * @throws JSONException Bubbles non-descript json parse errors.
     * @throws UnsupportedEncodingException new String(byte[], charset) threw unsupported encoding exception.
     */
    public JSONObject getBodyAsJSONObject(final String encoding) throws JSONException, UnsupportedEncodingException {
        // A missing body gives null instead of an exception. An empty body is passed to
        // JSONObject, which throws JSONException.
        final String body = this.getBodyAsString(encoding);
        if (body == null) {
            return null;
        }

        return new JSONObject(body);
    }


    public String getBodyAsString() {

        if (this.mBody == null) {
            return null;
        }

        // Decodes with the platform default charset, whereas the overload below takes an explicit
        // encoding name.
        return new String(this.mBody);
    }


    /**
     * @param encoding - String describing encoding to use when getting bytes as string.
     * @return Response string if body available otherwise null.
     * @throws UnsupportedEncodingException new String(byte[], charset) threw unsupported encoding exception.
     */
    public String getBodyAsString(final String encoding) throws UnsupportedEncodingException {

        if (this.mBody == null) {
            return null;
        }

        return new String(this.mBody, encoding);
    }


    public List<String> getHeaderField(final String header) {

        if (this.mHeaderFields == null) {
            return null;
        }

        // Returns null both for failure instances, which have no header map, and for headers the
        // map does not contain.
        return this.mHeaderFields.get(header);
    }


    public int getStatusCode() {
        return this.mStatusCode;
    }


    public String getStatusMessage() {
        return this.mStatusMessage;
    }

}
