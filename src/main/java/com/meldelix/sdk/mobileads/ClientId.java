/*
 * The kind of client that the game runs on, by its client id.
 */
package com.meldelix.sdk.mobileads;

public enum ClientId {
    Android(1),
    AndroidTablet(2);

    private final int mValue;

    ClientId(int value) {
        mValue = value;
    }

    /**
     * Android for an id that names no other client.
     */
    public static ClientId findByIntValue(int value) {
        for (ClientId clientId : values()) {
            if (clientId.mValue == value) {
                return clientId;
            }
        }
        return Android;
    }
}
