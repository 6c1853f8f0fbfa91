package com.meldelix.sdk.mobileads.unity;

import static com.meldelix.sdk.mobileads.Backend.await;
import static com.meldelix.sdk.mobileads.Backend.unity;

import android.app.Activity;
import android.view.ViewGroup;

import com.meldelix.sdk.mobileads.Backend;
import com.meldelix.sdk.mobileads.auth.ZapAnonymousAuthorization;
import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.config.ZadeContext;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's side for the tests: the SDK started through UnityHelper from the Unity thread, what
 * Unity heard (the stand-in's UnitySendMessage lines), and the player's tap on a close button.
 */
class UnityGame {
    static final ZadeContext ZADE_CONTEXT = new ZadeContext();

    static void start(Activity activity, Backend backend) throws Exception {
        unity(() -> {
            UnityHelper.start(activity, ZADE_CONTEXT, ZapAnonymousAuthorization.getSharedInstance("7001"), "7001", 1,
                    new ClientConfigOptions(), "2022.3", "0.11.0");
            return null;
        });
        heard(backend, "OnMediatorSdkInitializationFinished gam:");
    }

    /** Waits until Unity heard the message (method and start of the message). */
    static void heard(Backend backend, String message) throws Exception {
        await(() -> backend.output().contains("UnitySendMessage MeldelixMobileAdsObject " + message));
    }

    /** The message that Unity heard last for the method. */
    static String lastMessage(Backend backend, String method) {
        String output = backend.output();
        String start = "UnitySendMessage MeldelixMobileAdsObject " + method + " ";
        int from = output.lastIndexOf(start) + start.length();
        return output.substring(from, output.indexOf('\n', from));
    }

    /** The parameters of each ad event of the name that Unity heard (OnTrackEvent). */
    static List<JSONObject> events(Backend backend, String name) throws JSONException {
        List<JSONObject> events = new ArrayList<>();
        for (String line : backend.output().split("\n")) {
            if (line.startsWith("UnitySendMessage MeldelixMobileAdsObject OnTrackEvent {\"name\":\"" + name + "\"")) {
                events.add(new JSONObject(line.substring(line.indexOf('{'))).getJSONObject("parameters"));
            }
        }
        return events;
    }

    /** The full-screen ad's container on the activity: the ad, then its close button. */
    static ViewGroup screen(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
    }

    /** The player taps the close button of the full-screen ad on the activity. */
    static void tapClose(Activity activity) {
        ViewGroup screen = screen(activity);
        screen.getChildAt(screen.getChildCount() - 1).performClick();
    }
}
