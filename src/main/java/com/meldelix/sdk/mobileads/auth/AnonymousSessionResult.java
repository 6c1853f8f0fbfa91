/*
 * The outcome of an anonymous login: the session, or null and the error message.
 */
package com.meldelix.sdk.mobileads.auth;

public class AnonymousSessionResult {
    private final AnonymousSession mSession;
    private final String mErrorMessage;

    public AnonymousSessionResult(AnonymousSession session, String errorMessage) {
        mSession = session;
        mErrorMessage = errorMessage;
    }

    public AnonymousSession getSession() {
        return mSession;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
