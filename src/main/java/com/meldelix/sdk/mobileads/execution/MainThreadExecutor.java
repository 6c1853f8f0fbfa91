/*
 * Hands results to completion blocks on Android's main thread.
 */
package com.meldelix.sdk.mobileads.execution;

import android.os.Handler;
import android.os.Looper;

public class MainThreadExecutor {
    /**
     * Posts to a new Handler on the main looper, so onComplete runs later on the main thread, even
     * when postResult is called from it.
     */
    public static <Result> void postResult(final Result result, final CompletionBlock<Result> block) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                block.onComplete(result);
            }
        });
    }
}
