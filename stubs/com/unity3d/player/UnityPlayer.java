/*
 * Stand-in for Unity's player (the Unity engine is not rebuilt here): UnitySendMessage, which
 * prints each message that the Java side sends to the game's scripts on a line of its own.
 */
package com.unity3d.player;

public class UnityPlayer {
    public static void UnitySendMessage(String object, String method, String message) {
        System.out.println("UnitySendMessage " + object + " " + method + " " + message);
    }
}
