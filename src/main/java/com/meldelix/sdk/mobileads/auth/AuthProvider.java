/*
 * Gives the current anonymous session, and asks for one.
 */
package com.meldelix.sdk.mobileads.auth;

public interface AuthProvider {
    AnonymousSession getUserSession();

    void initializeUserSession(AbstractAuthCallback callback);
}
