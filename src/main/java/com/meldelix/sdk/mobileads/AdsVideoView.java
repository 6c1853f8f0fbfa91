/*
 * Adds a progress indicator and an optional click-through button to the base video view. The
 * ProgressIndicator is set up from the video's duration when the video loads. It then receives
 * elapsed time on each progress tick unless playback is paused, and it is stopped on completion,
 * pause or stop. When click-through is enabled, tapping the video fades in a redirect button for a
 * few seconds, and tapping that button asks the delegate for a redirect. Every override also calls
 * the superclass, so base playback handling is kept.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.meldelix.sdk.mobileads.model.AdContent;
import com.meldelix.sdk.mobileads.util.AdLog;
import com.meldelix.sdk.mobileads.video.ZAPVideoView;
import com.meldelix.sdk.mobileads.video.ZAPVideoViewDelegate;

public class AdsVideoView extends ZAPVideoView {

    private static final String LOG_TAG = AdsVideoView.class.getSimpleName();
    /**
     * Delay in milliseconds passed to postDelayed, so the redirect button stays up for 3000 ms,
     * three seconds, after a tap on the video.
     */
    private final long CLICK_THROUGH_LENGTH = 3000;

    private final boolean mClickThroughEnabled;
    private final String mClickThroughMessage;
    private final AdContent.ProgressType mProgressType;
    /**
     * Created with the view but only usable after initialize in onVideoLoad, because that is where
     * the duration becomes available to it.
     */
    private final ProgressIndicator mProgressIndicator = new ProgressIndicator();

    /**
     * Both button fields are set only by initializeButtonLayout, so they stay null when
     * click-through is disabled; the video click listener that uses them is attached only in that
     * same case.
     */
    private Button mRedirectButton;
    private RelativeLayout mButtonLayout;

    public AdsVideoView(Context context,
                        ZAPVideoViewDelegate delegate,
                        Uri video,
                        AdContent.ProgressType progressType,
                        final boolean enableClickThrough,
                        final String clickThroughText) {
        super(context, delegate, video);

        mProgressType = progressType;
        mClickThroughEnabled = enableClickThrough;
        mClickThroughMessage = clickThroughText;
    }

    /**
     * Inflates with attachToRoot false and then adds the layout explicitly as a child. It starts
     * invisible and unclickable, so it cannot take taps until the video itself is tapped.
     */
    private void initializeButtonLayout() {

        mButtonLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(AdResource.layout.redirect.id(getContext()), this, false);
        mRedirectButton = (Button) mButtonLayout.findViewById(AdResource.id.redirectButton.id(getContext()));
        mRedirectButton.setText(mClickThroughMessage);
        mRedirectButton.setTextColor(0xFF264681);
        mButtonLayout.setVisibility(INVISIBLE);
        mButtonLayout.setClickable(false);
        addView(mButtonLayout);
        mRedirectButton.setOnClickListener(
            new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no delegate, a tap on the redirect button does nothing.
                    if (mDelegate != null) {
                        mDelegate.onRedirectRequested(AdsVideoView.this);
                    }
                }
            }
        );

    }

    @Override
    protected void onVideoCompleted() {
        super.onVideoCompleted();
        mProgressIndicator.stop();
    }

    @Override
    protected void onVideoLoad() {

        // Runs here rather than in the constructor because it needs the loaded video's duration.
        mProgressIndicator.initialize(this, mProgressType, mVideoView.getDuration());

        if (mClickThroughEnabled) {
            initializeButtonLayout();
            mVideoView.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AdLog.isEnabled()) {
                            AdLog.i(LOG_TAG, "Mraid Video clicked.");
                        }
                        Animation animation = AnimationUtils.loadAnimation(
                            getContext(),
                            AdResource.anim.fade_in.id(getContext())
                        );
                        // Shows and animates the layout, then makes it clickable, so the button
                        // accepts taps for as long as it is visible.
                        mButtonLayout.setVisibility(VISIBLE);
                        mButtonLayout.startAnimation(animation);
                        mButtonLayout.setClickable(true);
                        // After CLICK_THROUGH_LENGTH the runnable fades the layout out, hides it
                        // and makes it unclickable again, returning it to its initial state.
                        postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    if (AdLog.isEnabled()) {
                                        AdLog.i(LOG_TAG, "Hiding redirect button");
                                    }
                                    Animation fadeOut = AnimationUtils.loadAnimation(
                                        getContext(),
                                        AdResource.anim.fade_out.id(getContext())
                                    );
                                    mButtonLayout.startAnimation(fadeOut);
                                    mButtonLayout.setVisibility(INVISIBLE);
                                    mButtonLayout.setClickable(false);
                                }
                            },
                            CLICK_THROUGH_LENGTH
                        );
                    }
                }
            );
        }

        // The base load handling runs only after the indicator and click listener are in place.
        super.onVideoLoad();
    }

    @Override
    protected void onVideoProgress(Runnable runnable, int millisecondsCompleted) {

        // While paused the indicator is not advanced, but the base progress handling still runs on
        // every tick.
        if (!mVideoView.isPaused()) {
            mProgressIndicator.update(millisecondsCompleted);
        }
        super.onVideoProgress(runnable, millisecondsCompleted);
    }

    @Override
    public void pause() {
        super.pause();
        // The indicator is paused after the base pause, so it stays in step with playback.
        mProgressIndicator.pause();
    }

    @Override
    public void stop() {
        super.stop();
        mProgressIndicator.stop();
    }
}
