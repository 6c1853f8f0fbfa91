/*
 * A view that shows a DAP icon, which opens a full-screen ad when clicked.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;

public class DAPView extends BaseBannerView {
    public DAPView(Context activityContext) {
        super(activityContext);
    }

    public DAPController getDAPController() {
        return (DAPController) mController;
    }

    public void setDelegate(DAPDelegate delegate) {
        getDAPController().setDelegate(delegate);
    }
}
