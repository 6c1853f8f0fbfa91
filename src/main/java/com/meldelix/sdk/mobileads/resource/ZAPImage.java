/*
 * The images that the SDK draws its own controls with: the close button, pressed (on) and not
 * (off).
 */
package com.meldelix.sdk.mobileads.resource;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.meldelix.sdk.mobileads.AdResource;

public final class ZAPImage {
    private static BitmapDrawable drawable(Activity activity, AdResource.drawable image) {
        return new BitmapDrawable(activity.getResources(),
                BitmapFactory.decodeResource(activity.getResources(), image.id(activity)));
    }

    public static BitmapDrawable getCloseButtonOnDrawable(Activity activity) {
        return drawable(activity, AdResource.drawable.close_button_on);
    }

    public static BitmapDrawable getCloseButtonOffDrawable(Activity activity) {
        return drawable(activity, AdResource.drawable.close_button_off);
    }

    private ZAPImage() {
    }
}
