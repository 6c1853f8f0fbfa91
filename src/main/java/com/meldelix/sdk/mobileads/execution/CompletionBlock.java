/*
 * Receives the result of an asynchronous operation. By default it is called on the main thread;
 * a block that answers true to runOnBackgroundThread is called on the thread that did the work.
 */
package com.meldelix.sdk.mobileads.execution;

public interface CompletionBlock<Result> {
    void onComplete(Result result);

    default boolean runOnBackgroundThread() {
        return false;
    }
}
