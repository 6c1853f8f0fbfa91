/*
 * An MRAID line item with internal features access: its creative may also grant credit and
 * report events through MRAID.
 */
package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.mraid.MRAIDWebView;

public class MRAIDInternalCreativeAdapter extends MRAIDCreativeAdapter {
    public MRAIDInternalCreativeAdapter(LineItem ad, MRAIDWebView.PlacementType placementType, CreativeAdapterDelegate delegate,
                                        FacebookDelegate facebookDelegate, AdReportService reportService, AdConfiguration config) {
        super(ad, placementType, delegate, reportService, facebookDelegate, config);
    }

    @Override
    protected boolean supportsInternal() {
        return true;
    }
}
