/*
 * The game's Facebook integration, handed to the ads that may use it.
 */
package com.meldelix.sdk.mobileads;

public interface FacebookDelegate {
}
