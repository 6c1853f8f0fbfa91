/*
 * Runs credential refreshes on the Looper it is given. refreshNow and refreshLater queue a refresh
 * message carrying an optional callback. handleMessage reuses the cached session unless there is
 * none, it has expired or the callback forces a refresh; otherwise it asks the provider for a new
 * one and blocks the looper thread until the inner listener's latch is released. The listener
 * stores a successful session in mUserSession, which getUserSession reads, and calls the callback
 * before releasing the latch. A shutdown message clears every pending message.
 */
package com.meldelix.sdk.mobileads.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meldelix.sdk.mobileads.execution.CompletionBlock;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.concurrent.CountDownLatch;

/**
 * {@link AuthHandler} is a {@link Handler} which obtains credentials from the back-end
 * through the configured {@link AnonymousAuthorizationProvider} on its own looper.
 */
public class AuthHandler extends Handler {

    private static final int MSG_REFRESH_TOKEN = 1;
    /**
     * Message codes; handleMessage ignores any other value.
     */
    private static final int MSG_SHUTDOWN = 0;
    private static final String LOG_TAG = AuthHandler.class.getSimpleName();

    private final Context mContext;
    private AnonymousAuthorizationProvider mProvider;
    /**
     * Last session returned by the provider; stays null until the first success and is never
     * cleared by a failed refresh.
     */
    private AnonymousSession mUserSession = null;

    /**
     * {@link AnonymousAuthListener} bridges the asynchronous result of the
     * {@link AnonymousAuthorizationProvider} and the synchronous handling in {@link AuthHandler}.
     *
     * Steps:
     * 1. Caller creates an instance of {@link AnonymousAuthListener}
     * 2. Caller requests a session from the provider
     * 3. Caller waits for either a {@link AnonymousSession} or error conditions
     *    to happen using {@link #waitForResult()}
     */
    protected class AnonymousAuthListener implements CompletionBlock<AnonymousSessionResult> {
        /**
         * Written in onComplete before the latch is counted down, so waitForResult sees the value
         * once await returns.
         */
        private boolean mResult;
        private AbstractAuthCallback mAuthCallback;
        private CountDownLatch mDoneSignal;

        /**
         * Constructor
         */
        public AnonymousAuthListener(AbstractAuthCallback authCallback) {
            mAuthCallback = authCallback;
            // A count of one: the first onComplete call releases the waiter, and later calls
            // neither block nor reset it.
            mDoneSignal = new CountDownLatch(1);
            mResult = false;
        }

        @Override
        public void onComplete(AnonymousSessionResult result) {
            // The session, not the error message, decides success: a result carrying both a
            // session and a message still counts as success.
            AnonymousSession userSession = result.getSession();
            if (null != userSession) {
                mResult = true;
                mUserSession = userSession;
            } else {
                mResult = false;
            }
            try {
                // Execute the callback (possibly NULL) synchronously
                if (null!=mAuthCallback) {
                    if (null == userSession) {
                        mAuthCallback.onError(result.getErrorMessage());
                    } else {
                        mAuthCallback.onSuccess(userSession);
                    }
                }
            } finally {
                // Counted down in finally so a callback that throws still releases the thread
                // blocked in waitForResult.
                mDoneSignal.countDown();
            }
        }

        /**
         * Wait for request to complete.
         *
         * @return True if the auth request has succeeded, otherwise false.
         */
        public boolean waitForResult() {
        	try {
            	// Blocks until onComplete runs; if interrupted, it returns whatever mResult holds,
            	// which is false unless onComplete already finished.
            	mDoneSignal.await();
        	} catch (InterruptedException e) {
				if (AdLog.isEnabled()) {
					AdLog.w(LOG_TAG, "Done signal interrupted: " + e);
				}
        	}
            return mResult;
        }
    }

    /**
     * Constructor
     *
     * @param context Android context
     * @param provider the Auth token provider
     * @param looper   the native Looper implementation to use
     */
    public AuthHandler(Context context, AnonymousAuthorizationProvider provider, Looper looper) {
        super(looper);
        // Keeps the application context rather than the caller's context, since the handler may
        // outlive it.
        mContext = context.getApplicationContext();
        mProvider = provider;
    }

    /**
     * Invoke the {@link #mProvider} to generate an {@link AnonymousSession}.
     * <p>
     * On success this call will overwrite whatever value of {@link #mUserSession}
     * was set at it's calling instant.
     * </p>
     *
     * @param listener handle the results of {@link #mProvider} when it finishes service the auth request
     */
    protected void authenticateUser(AnonymousAuthListener listener) {
        if (null == mProvider) {
            // With no provider, the listener completes at once with an error result, so the waiter
            // is released and any callback gets onError.
            listener.onComplete(new AnonymousSessionResult(null, "AuthProvider is null"));
        } else {
            mProvider.authenticateAnonymousUser(mContext, listener);
        }
    }

    /**
     * extract {@link AbstractAuthCallback} from a msg instance.
     *
     * @param msg
     * @return AbstractAuthCallback
     */
    protected AbstractAuthCallback extractAuthCallback(Message msg) {
        // Returns null for a missing or foreign obj, which the refresh path treats as having no
        // callback to notify.
        return (null != msg.obj) && (msg.obj instanceof AbstractAuthCallback) ? (AbstractAuthCallback) msg.obj : null;
    }

    /**
     * Returns the {@link AnonymousSession} providing us credentials to the back-end..
     *
     * @return the {@link AnonymousSession}
     */
    public AnonymousSession getUserSession() {
        return mUserSession;
    }

    @Override
    public void handleMessage(final Message msg) {
        switch (msg.what) {
            case MSG_REFRESH_TOKEN:
                refreshSessionAndNotifyListener(extractAuthCallback(msg));
                break;
            case MSG_SHUTDOWN:
                if (AdLog.isEnabled()) {
                	AdLog.d(LOG_TAG, "Received shutdown message");
                }
                // Passing null removes every pending message on this handler, delayed refreshes
                // included; messages sent after this are still handled.
                removeCallbacksAndMessages(null);
                break;
        }
    }

    /**
     * Adds a delayed message to refresh the auth tokens to the messaging queue.
     *
     * @param authCallback notify the caller when the tokens have been refreshed
     * @param delayInMillis specifies how long to wait before making the auth token request
     */
    public boolean refreshLater(AbstractAuthCallback authCallback, long delayInMillis) {
        // Returns false when the message cannot be queued, for example when the looper has quit.
        return sendMessageDelayed(obtainMessage(MSG_REFRESH_TOKEN, authCallback), delayInMillis);
    }

    /**
     * Refresh the auth tokens immediately.
     *
     * @param authCallback notify the caller when the tokens have been refreshed
     */
    public boolean refreshNow(AbstractAuthCallback authCallback) {
        return sendMessage(obtainMessage(MSG_REFRESH_TOKEN, authCallback));
    }

    /**
     * Synchronously refresh the {@link AnonymousSession} and notify
     * the given callback.
     */
    protected boolean refreshSessionAndNotifyListener(final AbstractAuthCallback authCallback) {
        // Read once into a local so the check and the onSuccess call see the same session.
        AnonymousSession userSession = mUserSession;
        // A new request is made when no session is cached, the cached one has expired or the
        // callback forces one.
        if (((null!=authCallback) && authCallback.shouldForceRefresh()) || (null == userSession) || userSession.hasExpired()) {
            if (AdLog.isEnabled()) {
            	AdLog.d(LOG_TAG, "Refreshing session...");
            }
            AnonymousAuthListener listener = new AnonymousAuthListener(authCallback);
            authenticateUser(listener);
            // Blocks this handler's thread until the listener completes, so queued refresh
            // messages are processed one at a time.
            return waitForResults(listener);
        } else {
            if (AdLog.isEnabled()) {
            	AdLog.d(LOG_TAG, "Session already available");
            }
            if (null!=authCallback) {
                // Runs on the handler's thread before returning true.
                authCallback.onSuccess(userSession);
            }
            return true;
        }
    }

    /**
     * Sends a shutdown request
     */
    public boolean shutdown() {
        // Queued behind messages already due, so refreshes sent earlier still run first; the
        // looper keeps running.
        return sendEmptyMessage(MSG_SHUTDOWN);
    }

	/**
	 * Wait for completion of {@link AnonymousAuthListener#onComplete(AnonymousSessionResult)}
	 * 
     * @return True if the auth request has succeeded, otherwise false.
	 */
    protected boolean waitForResults(AnonymousAuthListener listener) {
        if (AdLog.isEnabled()) {
        	AdLog.d(LOG_TAG, "Waiting for session refresh result...");
        }
        if (listener.waitForResult()) {
        	if (AdLog.isEnabled()) {
        		AdLog.d(LOG_TAG, "Session refresh succeeded");
        	}
        	return true;
    	} else {
        	if (AdLog.isEnabled()) {
        		AdLog.d(LOG_TAG, "Session refresh failed");
        	}
        	return false;
    	}
	}

}
