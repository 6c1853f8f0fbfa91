/*
 * Hears the outcome of a session request made through an AuthProvider.
 */
package com.meldelix.sdk.mobileads.auth;

public abstract class AbstractAuthCallback {
    public abstract void onSuccess(AnonymousSession session);

    public abstract void onError(String errorMessage);

    /**
     * True makes the request ask the provider again even when a session is cached.
     */
    public boolean shouldForceRefresh() {
        return false;
    }
}
