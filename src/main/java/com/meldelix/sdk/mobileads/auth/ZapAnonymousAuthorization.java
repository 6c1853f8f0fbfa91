/*
 * Runs the anonymous login flow through one shared instance per process, bound to the first
 * non-empty appId. authenticateAnonymousUser queues the caller's completion block and, if no
 * request is running, reads the device id and the stored anonymous user id. With a stored id it
 * goes straight to IssueTokenCall; otherwise RegisterDeviceCall first obtains and saves one.
 * onResult posts the outcome to every queued block and clears the in-progress flag, and the static
 * getters read the session kept from the last token call.
 */
package com.meldelix.sdk.mobileads.auth;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.meldelix.sdk.mobileads.execution.CompletionBlock;
import com.meldelix.sdk.mobileads.execution.MainThreadExecutor;
import com.meldelix.sdk.mobileads.execution.ServiceThreadPoolExecutor;
import com.meldelix.sdk.mobileads.service.ApiToken;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * ZapAnonymousAuthorization invokes the server endpoints used to identify and authenticate a device, returning
 * the credentials required to communicate with some of the backend web services.
 */
public class ZapAnonymousAuthorization implements AnonymousAuthorizationProvider {

	private static final String LOG_TAG = ZapAnonymousAuthorization.class.getSimpleName();

	/**
	 * Created lazily under the class lock by getSharedInstance; the static getters return empty
	 * values or null until it exists and holds a session.
	 */
	private static ZapAnonymousAuthorization sSharedInstance;
	private static ZapAnonymousAuthorizationStorage sStorage;

	/**
	 * Gets a formatted string for the zid
	 *
	 * @return the anonymous zid
	 */
	public static synchronized String getAnonymousZid() {
		if ((null == sSharedInstance) || (null == sSharedInstance.session)) {
			// An empty string, not null, signals that no session is available yet.
			return "";
		}
		// Same "snid:zid" form as the fallback in getPlayerId; for example, SNID 24 and zid "abc"
		// give "24:abc".
		StringBuilder buf = new StringBuilder(Integer.toString(sSharedInstance.session.getSnid())).append(":").append(sSharedInstance.session.getZid());
		return buf.toString();
	}

	/**
	 * Gets the {@link ApiToken}
	 *
	 * @return the {@link ApiToken} used for authorization
	 */
	public static ApiToken getApiToken() {
		// Unlike the other getters, this one is not synchronized and returns null rather than an
		// empty string.
		if ((null == sSharedInstance) || (null == sSharedInstance.session)) {
			return null;
		}
		return sSharedInstance.session.getApiToken();
	}

	/**
	 * Gets a formatted string for the playerId.
	 *
	 * @param context
	 *            the {@link Context}
	 * @return the player Id
	 */
	public static synchronized String getPlayerId(Context context) {
		return ((null != sSharedInstance) && (null != sSharedInstance.session)) ? sSharedInstance.session.getPlayerIdFromClientStorage(context) : "";
	}

	/**
	 * Returns the singular instance of the class. Only one instance of the auth provider should be used by an app.
	 *
	 * @param appId
	 *            the appId
	 */
	public static synchronized ZapAnonymousAuthorization getSharedInstance(String appId) {
		if (TextUtils.isEmpty(appId)) {
			Log.e(LOG_TAG, "Empty appID was passed.");
			return null;
		}
		if (null == sSharedInstance) {
			sSharedInstance = new ZapAnonymousAuthorization(appId);
		}
		// A later call with a different appId gets null instead of a second instance, so the first
		// appId stays in force for the process.
		if (!appId.equals(sSharedInstance.mAppId)) {
			Log.e(LOG_TAG, "Cannot change ZapAnonymousAuthorization appId from " + sSharedInstance.mAppId + " to " + appId + ". Returning null instead.");
			return null;
		}
		return sSharedInstance;
	}

	static synchronized ZapAnonymousAuthorizationStorage getStorage(Context context) {
		// Shared across callers and built from the first context passed in.
		if (null == sStorage) {
			sStorage = new ZapAnonymousAuthorizationStorage(context);
		}
		return sStorage;
	}

	/**
	 * Gets the zid
	 *
	 * @return the anonymous zid
	 */
	public static synchronized String getZid() {
		return ((null != sSharedInstance) && (null != sSharedInstance.session)) ? sSharedInstance.session.getZid() : "";
	}

	/**
	 * Every caller waiting on the current request; guarded by this object's lock, as is
	 * mRequestInProgress.
	 */
	private final List<CompletionBlock<AnonymousSessionResult>> mCompletionBlocks = new ArrayList<CompletionBlock<AnonymousSessionResult>>();
	private boolean mRequestInProgress = false;

	private final String mAppId;

	/**
	 * Replaced after each token call, with null when that call failed.
	 */
	private AnonymousSession session;

	private ZapAnonymousAuthorization(String appId) {
		this.mAppId = appId;
	}

	/**
	 * @see AnonymousAuthorizationProvider#authenticateAnonymousUser(Context, CompletionBlock)
	 */
	@Override
	public synchronized void authenticateAnonymousUser(Context context, CompletionBlock<AnonymousSessionResult> completionBlock) {
		authenticateAnonymousUser(ServiceThreadPoolExecutor.getSharedThreadPool(), context, completionBlock);
	}

	/**
	 * @see #authenticateAnonymousUser(Context, CompletionBlock)
	 */
	public synchronized void authenticateAnonymousUser(final Executor executor, Context context, CompletionBlock<AnonymousSessionResult> completionBlock) {

		// Added before the in-progress check so callers arriving during a request receive the same
		// result as the first caller.
		mCompletionBlocks.add(completionBlock);

		// Do nothing if we're already in the process of getting the credentials
		if (mRequestInProgress) {
			return;
		}
		// Only onResult clears this flag, so every path of a request must end there.
		mRequestInProgress = true;

		// Call RegisterDevice if we don't have the anonymous user ID
		ZapAnonymousAuthorizationStorage storage = getStorage(context);
		final String deviceId = storage.getDeviceId();
		// A stored anonymous user id skips device registration.
		String anonymousUserId = storage.getAnonymousUserId();
		if (null != anonymousUserId) {
			callIssueToken(executor, anonymousUserId, deviceId);
		} else {
			callRegisterDevice(executor, deviceId, storage);
		}
	}

	/**
	 * Invokes the IssueToken endpoint.
	 *
	 * @param userId
	 *            the user id
	 */
	void callIssueToken(Executor executor, String userId, String deviceId) {
		IssueTokenCall call = new IssueTokenCall(mAppId, userId, deviceId);
		if (AdLog.isEnabled()) {
			AdLog.i(LOG_TAG, "ZADE: starting Issue token call");
		}
		call.execute(executor, new CompletionBlock<IssueTokenResult>() {

			@Override
			public void onComplete(IssueTokenResult result) {

				// Get the tokens
				AnonymousSessionResult sessionResult = new AnonymousSessionResult(result.getSession(), result.getErrorMessage());
				// Waiters are handed the result first, and the session field is updated
				// afterwards, becoming null when the token call failed.
				onResult(sessionResult);

				session = sessionResult.getSession();
			}

		});

	}

	/**
	 * Calls registerDevice and then issueToken if successful
	 *
	 * @param executor executor
	 * @param deviceId
	 *            the device id
	 * @param storage
	 *            the {@link ZapAnonymousAuthorizationStorage}
	 */
	void callRegisterDevice(final Executor executor, final String deviceId, final ZapAnonymousAuthorizationStorage storage) {
		// The device id is sent as the registerDevice password.
		RegisterDeviceCall registerDeviceCall = new RegisterDeviceCall(deviceId);
		registerDeviceCall.execute(executor, new CompletionBlock<RegisterDeviceResult>() {

			@Override
			public void onComplete(RegisterDeviceResult result) {
				String userId = result.getUserId();
				if (null != userId) {
					// Save the anonymous user ID for future calls
					storage.setAnonymousUserId(userId);
					// The id is saved first so later requests skip registration; the in-progress
					// flag stays set until the token call reaches onResult.
					callIssueToken(executor, userId, deviceId);
				} else {
					// The request ends here without a token call and reports the registration
					// error.
					onResult(new AnonymousSessionResult(null, result.getErrorMessage()));
				}
			}
		});
	}

	synchronized void onResult(AnonymousSessionResult result) {
		for (int i = 0; i < mCompletionBlocks.size(); i++) {
			// Each queued block is passed to MainThreadExecutor.postResult with the same result
			// object.
			MainThreadExecutor.postResult(result, mCompletionBlocks.get(i));
		}
		mCompletionBlocks.clear();
		// Cleared after the list is emptied, so the next authenticateAnonymousUser call starts a
		// fresh request.
		mRequestInProgress = false;
	}
}
