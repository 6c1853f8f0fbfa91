/*
 * What the game tells the ads SDK about its player, through the UserContext.
 */
package com.meldelix.sdk.mobileads.config;

public class ZadeContext {
    private final UserContext mUserContext = new UserContext();

    public UserContext getUserContext() {
        return mUserContext;
    }
}
