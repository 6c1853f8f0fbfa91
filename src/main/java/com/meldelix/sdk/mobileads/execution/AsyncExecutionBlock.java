/*
 * A unit of background work whose result is handed to a CompletionBlock: on the worker thread
 * when the block asks for it, otherwise on the main thread.
 */
package com.meldelix.sdk.mobileads.execution;

public abstract class AsyncExecutionBlock<Result> implements Runnable {
    private final CompletionBlock<Result> mCompletionBlock;

    public AsyncExecutionBlock(CompletionBlock<Result> completionBlock) {
        mCompletionBlock = completionBlock;
    }

    protected abstract Result execute();

    @Override
    public void run() {
        Result result = execute();
        if (mCompletionBlock == null) {
            return;
        }
        if (mCompletionBlock.runOnBackgroundThread()) {
            mCompletionBlock.onComplete(result);
        } else {
            MainThreadExecutor.postResult(result, mCompletionBlock);
        }
    }
}
