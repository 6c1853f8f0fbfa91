/*
 * Shows a rich (MRAID) line item through MRAIDActivity, as a direct ad: its content's payload is
 * the creative's HTML, or its URL, with the content's base URL. The ad screen is full screen, or
 * a translucent inset when the content's size type is "inset"; its close button shows after the
 * line item's close delay. The screen's display, click-through, credit and dismissal reach the
 * delegate, and it reports its events to the ad engine itself.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;
import android.content.Context;

import com.meldelix.sdk.mobileads.auth.ZapAnonymousAuthorization;
import com.meldelix.sdk.mobileads.model.AdContent;
import com.meldelix.sdk.mobileads.model.AdEventFactory;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.mraid.MRAIDActivity;
import com.meldelix.sdk.mobileads.mraid.MRAIDWebView;

public class MRAIDCreativeAdapter extends BaseCreativeAdapter implements MRAIDActivity.MRAIDActivityDelegate {
    private static final String INSET_SIZE_TYPE = "inset";

    private final MRAIDWebView.PlacementType mPlacementType;
    private Activity mActivity;

    public MRAIDCreativeAdapter(LineItem ad, MRAIDWebView.PlacementType placementType, CreativeAdapterDelegate delegate,
                                AdReportService reportService, FacebookDelegate facebookDelegate, AdConfiguration config) {
        super(ad, delegate, reportService, facebookDelegate, config);
        mPlacementType = placementType;
    }

    /**
     * Whether the creative may use the internal MRAID calls (credit, report).
     */
    protected boolean supportsInternal() {
        return false;
    }

    @Override
    public boolean isDirect() {
        return true;
    }

    /**
     * The ad screen loads the creative itself, so the adapter is ready at once.
     */
    @Override
    public void loadAd(Context activityContext) {
        mActivity = (Activity) activityContext;
        mDelegate.onLoadedAd(this);
    }

    @Override
    public void showDirectAd(String surfaceName) {
        boolean html = mContent.getPayloadType() == AdContent.PayloadType.HTML;
        MeldelixAdsManager.ClientParameters client = MeldelixAdsManager.getInstance().getClientParameters();
        MRAIDActivity.MRAIDReportParameters reportParameters = new MRAIDActivity.MRAIDReportParameters(
                ZapAnonymousAuthorization.getApiToken(), null, AdEventFactory.getEventParameters(mAd),
                client != null ? client.getClientId() : 0);
        boolean launched = MRAIDActivity.launchActivity(mActivity, html ? null : mContent.getPayload(),
                html ? mContent.getPayload() : null, mContent.getPayloadBaseUrl(), 0, mAd.getCloseDelaySeconds(),
                false, supportsInternal(), !INSET_SIZE_TYPE.equalsIgnoreCase(mContent.getSizeType()),
                reportParameters, true, this);
        if (!launched) {
            mDelegate.onFailedToDisplayDirectAd(this);
        }
    }

    @Override
    public void onDisplayed() {
        mDelegate.onDisplayedDirectAd(this);
    }

    @Override
    public void onWillOpenExternalURL() {
        mDelegate.onClickedAd(this);
    }

    @Override
    public void onFailedToDisplay() {
        mDelegate.onFailedToDisplayDirectAd(this);
    }

    @Override
    public void onDismissed() {
        mDelegate.onDirectAdClosed(this);
    }

    @Override
    public void credit(String payload, String signature) {
        mDelegate.onIncentivizedAdCredit(payload, signature);
    }
}
