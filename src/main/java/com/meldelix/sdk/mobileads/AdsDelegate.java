/*
 * Hears the ads SDK's session, mediator, credit and impression news.
 */
package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.model.IncentivizedCredit;

public interface AdsDelegate {
    void sessionStartSuccessful(String source, String description);

    void sessionStartFailure(String source, String description);

    void mediatorSdkInitializationFinished(String source, String sourceVersion);

    /**
     * A rewarded ad earned this credit.
     */
    void processCredit(IncentivizedCredit credit);

    void didTrackImpression(MeldelixImpressionData impressionData);

    void didTrackImpressionData(MeldelixImpressionData impressionData);
}
