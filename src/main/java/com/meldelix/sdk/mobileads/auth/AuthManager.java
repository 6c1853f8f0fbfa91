/*
 * Owns a HandlerThread and the AuthHandler bound to its looper, so provider requests run off the
 * calling thread. start must run first: it creates the thread and handler once and queues a
 * refresh, either now or after RETRY_DELAY_IN_MILLIS. initializeUserSession returns an unexpired
 * cached session directly and otherwise queues an immediate refresh. shutdown stops the handler
 * and the thread, so a later start builds new ones.
 */
package com.meldelix.sdk.mobileads.auth;

import android.content.Context;
import android.os.HandlerThread;

/**
 * {@link AuthManager} manages thread safe calls to {@link AuthHandler#authenticateUser(AuthHandler.AnonymousAuthListener)}
 * via {@link AuthHandler}
 */
public class AuthManager implements AuthProvider {

    /**
     * Delay used by refreshLater when start is called with internalCall true: 5000 ms, or five
     * seconds.
     */
    protected long           RETRY_DELAY_IN_MILLIS = 5000;
    protected AuthHandler    mAuthHandler;
    protected HandlerThread  mAuthWorkerThread;
    protected AnonymousAuthorizationProvider mAuthProvider;

    /**
     * Constructor
     *
     * @param provider an {@link AnonymousAuthorizationProvider}
     */
    public AuthManager(AnonymousAuthorizationProvider provider) {
        mAuthProvider = provider;
    }

    @Override
    public AnonymousSession getUserSession() {
        // Null before start and after shutdown.
        return null!=mAuthHandler ? mAuthHandler.getUserSession() : null;
    }

    @Override
    public void initializeUserSession(final AbstractAuthCallback callback) {

        if (null == mAuthHandler) {
            // Reported synchronously on the caller's thread.
            callback.onError("AuthWorker unavailable");
            return;
        }

        // If the credentials have not yet expired, return them synchronously.
        AnonymousSession userSession = mAuthHandler.getUserSession();
        // An expired cached session is not returned here; refreshNow then requests a fresh one.
        if (null != userSession && userSession.hasExpired()) {
            userSession = null;
        }
        if (null!=userSession) {
            callback.onSuccess(userSession);
        } else if (null == userSession) {
            // A request is queued on the worker thread for authentication
            mAuthHandler.refreshNow(callback);
        }
    }

    /**
     * Shutdown the worker thread and clear messaging queue
     */
    public void shutdown() {
        if (null != mAuthHandler) {
            // The shutdown message clears the handler's queue, and nulling the field makes
            // initializeUserSession report the worker as unavailable.
            mAuthHandler.shutdown();
            mAuthHandler = null;
        }
        // quit discards messages still queued, so pending refreshes may never run and their
        // callbacks are not called.
        if (null != mAuthWorkerThread) {
            mAuthWorkerThread.quit();
            mAuthWorkerThread = null;
        }
    }

    /**
     * Start the worker thread
     * 
     * @param context the {@link Context}
     * @param internalCall if true, the refresh is delayed by {@link #RETRY_DELAY_IN_MILLIS}
     * @param callback the callback notified when the session is available
     */
    public void start(Context context, boolean internalCall, final AbstractAuthCallback callback) {
        // Initialize the AuthWorker thread
        if (null==mAuthWorkerThread) {
            // Created once per start/shutdown cycle; repeated start calls reuse the thread and
            // only queue another refresh.
            mAuthWorkerThread = new HandlerThread("AuthWorkerThread");
            mAuthWorkerThread.start();
            mAuthHandler = new AuthHandler(context, mAuthProvider, mAuthWorkerThread.getLooper());
        }

        // Auth is performed on the worker thread, either delayed or immediately
        if (internalCall) {
            mAuthHandler.refreshLater(callback, RETRY_DELAY_IN_MILLIS);
        } else {
            mAuthHandler.refreshNow(callback);
        }
    }
}
