/*
 * Stand-in for Unity's player activity (the Unity engine is not rebuilt here). It only does what
 * the game's own activity relies on: onCreate passes Unity's command line (the intent's "unity"
 * extra) through updateUnityCommandLineArguments and keeps what comes back.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    protected String mUnityCommandLine;

    protected String updateUnityCommandLineArguments(String cmdLine) {
        return cmdLine;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String cmdLine = getIntent().getStringExtra("unity");
        mUnityCommandLine = updateUnityCommandLineArguments(cmdLine == null ? "" : cmdLine);
    }

    public String getUnityCommandLine() {
        return mUnityCommandLine;
    }
}
