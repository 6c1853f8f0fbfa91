/*
 * Shows an image line item: loadAd fetches its content's image (payload: the image URL) off the
 * main thread, and showAd puts it in the container, full screen with the container's close button
 * for an interstitial, or as the banner's view inline. A tap reports the click and opens the line
 * item's click-through URL.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.meldelix.sdk.mobileads.execution.AsyncExecutionBlock;
import com.meldelix.sdk.mobileads.execution.CompletionBlock;
import com.meldelix.sdk.mobileads.execution.ServiceThreadPoolExecutor;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.mraid.util.URLRedirect;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageCreativeAdapter extends BaseCreativeAdapter {
    private static final String LOG_TAG = ImageCreativeAdapter.class.getSimpleName();

    /**
     * Chooses how showAd presents the image: Interstitial keeps the aspect ratio (FIT_CENTER) and
     * adds the container's close button, while Inline stretches the image to the view (FIT_XY).
     */
    public enum PlacementType {
        Inline,
        Interstitial
    }

    private final PlacementType mPlacementType;
    /**
     * Set by the load's completion and cleared by destroyAd; it is null after a failed load, and
     * showAd puts whatever it holds into the view.
     */
    private Bitmap mImage;
    private ImageView mImageView;

    public ImageCreativeAdapter(LineItem ad, PlacementType placementType, CreativeAdapterDelegate delegate,
                                AdReportService reportService) {
        super(ad, delegate, reportService, null, null);
        mPlacementType = placementType;
    }

    @Override
    public void loadAd(Context activityContext) {
        final String url = mContent.getPayload();
        // The download runs on the shared service pool, and the completion block judges success
        // only by whether execute returned null.
        ServiceThreadPoolExecutor.getSharedThreadPool().execute(new AsyncExecutionBlock<Bitmap>(new CompletionBlock<Bitmap>() {
            @Override
            public void onComplete(Bitmap image) {
                // Stored before the null check, so a failed load also clears any earlier image.
                mImage = image;
                if (image == null) {
                    mDelegate.onFailedToLoadAd(ImageCreativeAdapter.this, "Image failed to load: " + url);
                } else {
                    mDelegate.onLoadedAd(ImageCreativeAdapter.this);
                }
            }
        }) {
            @Override
            protected Bitmap execute() {
                // Try-with-resources closes the stream however decoding ends. An IOException,
                // which includes a malformed URL, becomes null, and so does a null from
                // BitmapFactory for undecodable data; both lead to onFailedToLoadAd.
                try (InputStream in = new URL(url).openStream()) {
                    return BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    AdLog.w(LOG_TAG, "Image failed to load: " + url, e);
                    return null;
                }
            }
        });
    }

    @Override
    public void showAd(final AdContainer container) {
        super.showAd(container);
        mImageView = new ImageView(container.getContext());
        mImageView.setImageBitmap(mImage);
        mImageView.setScaleType(mPlacementType == PlacementType.Interstitial
                ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.FIT_XY);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The container's context is the Activity that the click-through redirect opens
                // from.
                click(container.getContext());
            }
        });
        container.showAd(mImageView);
        if (mPlacementType == PlacementType.Interstitial) {
            container.showCloseButton();
        }
    }

    /**
     * The click is reported and the delegate told before the URL is opened.
     */
    private void click(Activity activity) {
        String url = mAd.getClickThroughUrl();
        mReportService.reportClick(mAd, url);
        mDelegate.onClickedAd(this);
        new URLRedirect(url).open(activity);
    }

    /**
     * Ignored while mContainer is null, since there is then no Activity to open the URL from.
     */
    @Override
    public void doExplicitClick() {
        if (mContainer != null) {
            click(mContainer.getContext());
        }
    }

    @Override
    public View getContent() {
        return mImageView;
    }

    /**
     * Dropping the view and the bitmap frees the image, and getContent returns null afterwards.
     */
    @Override
    public void destroyAd() {
        super.destroyAd();
        mImageView = null;
        mImage = null;
    }
}
