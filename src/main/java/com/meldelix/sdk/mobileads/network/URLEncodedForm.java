/*
 * Builds an application/x-www-form-urlencoded string by joining key=value pairs with '&' in the
 * order they are appended. Percent-encoding of keys and values always uses UTF-8. The charset
 * given to the constructor only controls how getBytes turns the finished text into bytes.
 */
package com.meldelix.sdk.mobileads.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class URLEncodedForm {

    private static final String DEFAULT_CHAR_SET = "UTF-8";

    private final StringBuilder mStringBuilder;

    private final String mCharsetName;


    public URLEncodedForm() {
        this(DEFAULT_CHAR_SET);
    }


    public URLEncodedForm(final String charSetName) {

        this.mStringBuilder = new StringBuilder();

        this.mCharsetName = charSetName;
    }


    public void append(final String key, final String value) throws UnsupportedEncodingException {
        this.appendEncodedPair(
                URLEncoder.encode(key, DEFAULT_CHAR_SET),
                URLEncoder.encode(value, DEFAULT_CHAR_SET)
        );
    }


    /**
     * The key is taken as already encoded, so only the value is encoded here.
     */
    public void appendEncodedKey(final String key, final String value) throws UnsupportedEncodingException {
        this.appendEncodedPair(key, URLEncoder.encode(value, DEFAULT_CHAR_SET));
    }


    /**
     * Neither part is encoded in this method, and '&' goes before every pair except the first. For
     * example, append("a b", "1") then append("c", "x&y") gives "a+b=1&c=x%26y".
     */
    public void appendEncodedPair(final String key, final String value) {

        final StringBuilder stringBuilder = this.mStringBuilder;
        if (stringBuilder.length() > 0) {
            stringBuilder.append('&');
        }

        stringBuilder.append(key);
        stringBuilder.append('=');
        stringBuilder.append(value);
    }


    /**
     * This method throws checked exceptions.
     *
     * @return URLEncodedForm form as bytes
     * @throws UnsupportedEncodingException Passthru exception from any encoding function (namely for local charSetName).
     */
    public byte[] getBytes() throws UnsupportedEncodingException {
        // An unknown charset name from the constructor only fails here, not at construction.
        return this.toString().getBytes(this.mCharsetName);
    }


    @Override
    public String toString() {
        return this.mStringBuilder.toString();
    }

}
