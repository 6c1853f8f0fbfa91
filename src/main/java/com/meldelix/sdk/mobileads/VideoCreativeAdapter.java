/*
 * Plays a video line item in an AdsVideoView: loadAd prepares the video (payload: its URL), with
 * the content's progress indicator and, when the line item has a click-through URL, a redirect
 * button labelled with the content's offer text. showAd puts it in the container and plays it;
 * the close button shows after the line item's close delay or when the video completes. Quartiles,
 * stops and completion are reported, and completion earns the ad's credit.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.model.AdEventFactory;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.mraid.util.URLRedirect;
import com.meldelix.sdk.mobileads.video.ZAPVideoView;
import com.meldelix.sdk.mobileads.video.ZAPVideoViewDelegate;

public class VideoCreativeAdapter extends BaseCreativeAdapter implements ZAPVideoViewDelegate {
    interface Event {
        String VideoQuartile = "videoQuartile";
        String VideoStop = "videoStop";
    }

    interface EventKey {
        String Quartile = "quartile";
        String StopSeconds = "stopSeconds";
        String RemainingSeconds = "remainingSeconds";
    }

    private AdsVideoView mVideoView;
    private boolean mLoaded;

    public VideoCreativeAdapter(LineItem ad, CreativeAdapterDelegate delegate, AdReportService reportService) {
        super(ad, delegate, reportService, null, null);
    }

    @Override
    public void loadAd(Context activityContext) {
        mVideoView = new AdsVideoView(activityContext, this, Uri.parse(mContent.getPayload()),
                mContent.getVideoProgressType(), mAd.getClickThroughUrl() != null, mContent.getOfferText());
    }

    @Override
    public void showAd(AdContainer container) {
        super.showAd(container);
        container.showAd(mVideoView);
        mVideoView.start();
        mVideoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mContainer != null) {
                    mContainer.showCloseButton();
                }
            }
        }, mAd.getCloseDelaySeconds() * 1000L);
    }

    @Override
    public View getContent() {
        return mVideoView;
    }

    @Override
    public void destroyAd() {
        if (mVideoView != null) {
            mVideoView.stop();
            mVideoView = null;
        }
        super.destroyAd();
    }

    private AdEvent event(String name) {
        return new AdEvent(name, AdEventFactory.getEventParameters(mAd));
    }

    @Override
    public void onVideoDidLoad(ZAPVideoView videoView) {
        if (!mLoaded) {
            mLoaded = true;
            mDelegate.onLoadedAd(this);
        }
    }

    @Override
    public void onVideoFailedToLoad(ZAPVideoView videoView) {
        mDelegate.onFailedToLoadAd(this, "Video failed to load: " + mContent.getPayload());
    }

    @Override
    public void onVideoDidComplete(ZAPVideoView videoView) {
        mReportService.store(AdEventFactory.activityClientComplete(AdEventFactory.getEventParameters(mAd)));
        mDelegate.onIncentivizedAdCredit();
        if (mContainer != null) {
            mContainer.showCloseButton();
        }
    }

    @Override
    public void onRedirectRequested(ZAPVideoView videoView) {
        mReportService.reportClick(mAd, mAd.getClickThroughUrl());
        mDelegate.onClickedAd(this);
        new URLRedirect(mAd.getClickThroughUrl()).open(mContainer.getContext());
    }

    @Override
    public void videoReportQuartile(int quartile) {
        AdEvent event = event(Event.VideoQuartile);
        event.set(EventKey.Quartile, quartile);
        mReportService.store(event);
    }

    @Override
    public void videoReportStop(long atSeconds, long remainingSeconds) {
        AdEvent event = event(Event.VideoStop);
        event.set(EventKey.StopSeconds, atSeconds);
        event.set(EventKey.RemainingSeconds, remainingSeconds);
        mReportService.store(event);
    }
}
