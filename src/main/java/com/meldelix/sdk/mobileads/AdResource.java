/*
 * The SDK's resources by name: each constant's id(context) looks its resource up in the app's
 * package through getIdentifier, so the SDK needs no R class of its own.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;

public final class AdResource {
    private static int identifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public enum layout {
        power_bar, timer, redirect;

        public int id(Context context) {
            return identifier(context, name(), "layout");
        }
    }

    public enum id {
        powerBar, timerLabel, timerAnimationView, redirectButton;

        public int id(Context context) {
            return identifier(context, name(), "id");
        }
    }

    public enum drawable {
        timer_circle, close_button_on, close_button_off;

        public int id(Context context) {
            return identifier(context, name(), "drawable");
        }
    }

    public enum anim {
        timer_rotate, fade_in, fade_out;

        public int id(Context context) {
            return identifier(context, name(), "anim");
        }
    }

    private AdResource() {
    }
}
