/*
 * A store of MRAID bodies by key.
 */
package com.meldelix.sdk.mobileads.mraid;

import android.content.Context;

import com.meldelix.sdk.mobileads.execution.CompletionBlock;

public interface MRAIDCache {
    /**
     * The body comes back through the completion block instead of a return value.
     */
    void cacheGet(Context context, String cacheKey, CompletionBlock<String> pack);

    void cacheRemove(Context context, String cacheKey);

    void cacheSet(Context context, String cacheKey, String body);

    /**
     * Removes every cached body, not just one key.
     */
    void clear(Context context);
}
