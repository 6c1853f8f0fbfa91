/* Stand-in for Google Mobile Ads (an ad service, not rebuilt here): one adapter's start state. */
package com.google.android.gms.ads.initialization;

public class AdapterStatus {
    public enum State {
        NOT_READY,
        READY
    }

    private final State mState;
    private final String mDescription;
    private final int mLatency;

    public AdapterStatus(State state, String description, int latency) {
        mState = state;
        mDescription = description;
        mLatency = latency;
    }

    public State getInitializationState() {
        return mState;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getLatency() {
        return mLatency;
    }
}
