/*
 * Marks the classes through which Unity's scripts and the Java side talk.
 */
package com.meldelix.sdk.mobileads.unity;

public interface UnityNativeInterface {
}
