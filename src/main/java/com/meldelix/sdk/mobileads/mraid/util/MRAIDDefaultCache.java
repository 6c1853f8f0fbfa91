/*
 * Stores MRAID cache entries as string values in an Android SharedPreferences file, which
 * getDefaultCache opens on first use and every later get, set, remove and clear reuses. Each write
 * goes through an editor and a synchronous commit, so the change is on storage before the call
 * returns. cacheGet hands its result to the supplied completion block on the caller's thread
 * instead of returning it.
 */
package com.meldelix.sdk.mobileads.mraid.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.meldelix.sdk.mobileads.execution.CompletionBlock;
import com.meldelix.sdk.mobileads.mraid.MRAIDCache;

/**
 * This class implements the MRAIDCache interface via a simple shared preferences wrapper. Cached values are
 * persisted to the device's storage.
 *
 */
public class MRAIDDefaultCache implements MRAIDCache {

    private static final String DefaultCacheName = "com.meldelix.MRAIDCache";

    // Lazily created on first access.
    private SharedPreferences mCache;

    private final String mCacheName;


    public MRAIDDefaultCache() {
        this(DefaultCacheName);
    }


    public MRAIDDefaultCache(final String cacheName) {
        mCacheName = cacheName;
    }


    @Override
    public void cacheGet(final Context context, final String cacheKey, final CompletionBlock<String> pack) {

        // A key that was never set, or has been removed, gives null, and that null is passed to
        // the block.
        final String body = this.getDefaultCache(context).getString(cacheKey, null);

        pack.onComplete(body);
    }


    @Override
    public void cacheRemove(final Context context, final String cacheKey) {

        final SharedPreferences.Editor cacheEditor = this.getDefaultCache(context).edit();
        cacheEditor.remove(cacheKey);
        cacheEditor.commit();
    }


    @Override
    public void cacheSet(final Context context, final String cacheKey, final String body) {

        final SharedPreferences.Editor cacheEditor = this.getDefaultCache(context).edit();
        cacheEditor.putString(cacheKey, body);
        cacheEditor.commit();
    }


    @Override
    public void clear(final Context context) {

        final SharedPreferences.Editor cacheEditor = this.getDefaultCache(context).edit();
        cacheEditor.clear();
        cacheEditor.commit();
    }


    /**
     * The Context from the first call picks the file that is opened. The same instance is then
     * returned no matter which context later calls pass.
     */
    protected SharedPreferences getDefaultCache(final Context context) {

        if (this.mCache == null) {
            this.mCache = context.getSharedPreferences(this.mCacheName, Context.MODE_PRIVATE);
        }

        return this.mCache;

    }

}
