/*
 * Stand-in for Unity's player (the Unity engine is not rebuilt here): the activity that Unity
 * runs in, and UnitySendMessage, which prints each message that the Java side sends to the
 * game's scripts on a line of its own.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String object, String method, String message) {
        System.out.println("UnitySendMessage " + object + " " + method + " " + message);
    }
}
