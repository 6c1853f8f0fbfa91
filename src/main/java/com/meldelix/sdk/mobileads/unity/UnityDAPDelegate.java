/*
 * Forwards ad lifecycle callbacks to a named Unity game object. Each callback override picks a
 * fixed message name and passes it to sendMessageInBackground, which builds a colon-separated
 * string of the view's hash code, the surface name and an optional extra, then hands it to
 * UnityHelper. The full-screen loaded event goes instead through sendJsonMessageInBackground with
 * the loaded ad details. The view and the object name are set once in the constructor, and both
 * senders do nothing while either is null.
 */
package com.meldelix.sdk.mobileads.unity;

import android.util.Log;

import com.meldelix.sdk.mobileads.DAPController;
import com.meldelix.sdk.mobileads.DAPDelegate;
import com.meldelix.sdk.mobileads.DAPView;
import com.meldelix.sdk.mobileads.LoadedAdDetails;

public class UnityDAPDelegate extends DAPDelegate implements UnityNativeInterface {
	/**
	 * Constants
	 */
	private static final String TAG = "UnityDAPDelegate";
	private static final String EMPTY_STRING = "";

	/**
	 * DAPView instance
	 */
	private DAPView m_dapView;

	/**
	 * Name of Unity game object
	 */
	private String m_unityObjectName;
	
	/**
	 * Both arguments may be null; the delegate is then created but every message is silently
	 * dropped.
	 */
	public UnityDAPDelegate(DAPView dapView, String unityObjectName) {
		m_dapView = dapView;
		m_unityObjectName = unityObjectName;
	}

	@Override
	public void onDisplayedDAPIcon(DAPController dapController) {
		sendMessageInBackground("OnDAPIconDisplayed", dapController, null);
	}

	@Override
	public void onLoadedDAPIcon(DAPController dapController) {
		sendMessageInBackground("OnDapIconLoaded", dapController, null);
	}
	
	@Override
	public void onClickedDAPIcon(DAPController dapController) {
		sendMessageInBackground("OnDAPIconClicked", dapController, null);
	}

	@Override
	public void onFailedDAPIcon(DAPController dapController) {
		sendMessageInBackground("OnDAPIconFailedToDisplay", dapController, null);
	}

	@Override
	public void onFailedMemoryThreshold(String message, String surfaceName) {
		// This callback receives no controller, so the surface name in the message comes from the
		// view's own controller, not from the surfaceName argument, and the failure text is sent
		// as the extra.
		sendMessageInBackground("OnDAPFailedMemoryThreshold", m_dapView.getDAPController(), message);
	}

	@Override
	public void onDisplayedFullScreenAd(DAPController dapController) {
		sendMessageInBackground("OnFullScreenAdDisplayed", dapController, null);
	}

	@Override
	public void onClickedFullScreenAd(DAPController dapController) {
		sendMessageInBackground("OnFullScreenAdClicked", dapController, null);
	}

	@Override
	public void onFailedToDisplayFullScreenAd(DAPController dapController) {
		sendMessageInBackground("OnFullScreenAdFailedToDisplay", dapController, null);
	}

	@Override
	public	void onFailedToLoadFullScreenAd(DAPController dapController) {
		sendMessageInBackground("OnFullScreenAdFailedToLoad", dapController, null);
	}

	@Override
	public void onDismissedFullScreenAd(DAPController dapController, boolean canGetReward) {
		// The reward flag is sent as "1" or "0", so a view hashing to 12345 on surface "Main"
		// sends "12345:Main:1" when a reward can be granted.
		sendMessageInBackground("OnFullScreenAdDismissed", dapController, String.valueOf((canGetReward ? 1 : 0)));
	}

	@Override
	public void onLoadedFullScreenAd(DAPController dapController, boolean isDAPLink) {
		// The loaded ad details are read from the controller and sent with the isDAPLink flag
		// through the structured sender instead of the colon-joined string.
		sendJsonMessageInBackground("OnFullScreenAdLoaded", dapController, dapController.getFullScreenLoadedAdDetails(),isDAPLink);
	}

	@Override
	public float getVolumeForExpandedDAPAd(DAPController dapController) {
		// Returns 0 for every controller.
		return 0;
	}
	
	/**
	 * Extracts and returns the surface name from DAPController instance.
	 */
	private String getSurfaceName(DAPController dapController) {
		// Substituting an empty string keeps the message format intact, so a missing surface name
		// yields "12345:" rather than "12345:null".
		if (dapController != null && dapController.getSurfaceName() != null) {
			return dapController.getSurfaceName();
		}
		else {
			return EMPTY_STRING;
		}
	}

	/**
	 * Send message to Unity game object in the background
	 * @param messageName name of the message to be sent.
	 * @param extra extra details to be sent. 
	 */
	private void sendMessageInBackground(String messageName, DAPController dapController, String extra) {
		// Send message only if m_dapView and m_unityObjectName are not null.
		if (m_dapView != null && m_unityObjectName != null) {
			try {
				String message = "";

				if (extra != null) {
					// Example: hash 12345, surface "Main", extra "low" gives "12345:Main:low";
					// without an extra the last field and its colon are omitted.
					message = String.valueOf(m_dapView.hashCode()) + ":" + getSurfaceName(dapController) + ":" + extra;
				} else {
					message = String.valueOf(m_dapView.hashCode()) + ":" + getSurfaceName(dapController);
				}

				UnityHelper.sendMessageInBackground(m_unityObjectName, messageName, message);
			} catch (Throwable t) {
				// Any Throwable from building or sending the message is logged here, so it never
				// reaches the caller of the ad callback.
				logError(messageName, t);
			}
		}
	}

	private void sendJsonMessageInBackground(String messageName, DAPController dapController, LoadedAdDetails details, boolean isDAPLink) {
		if (m_dapView != null && m_unityObjectName != null) {
			// This call sits outside any try block, so a Throwable from UnityHelper propagates to
			// the callback caller, unlike in sendMessageInBackground.
			UnityHelper.sendNativeAdMessageInBackground(m_unityObjectName, messageName, m_dapView.hashCode(), getSurfaceName(dapController), null, "", details, "", isDAPLink);
		}
	}

	/**
	 * Log error to Android log.
	 */
	private void logError(String messageName, Throwable t) {
		// A Throwable with no message appends the text "null" to the log line.
		StringBuffer sb = new StringBuffer();
		sb.append("Failed to send Unity message ");
		sb.append(messageName);
		sb.append(" due to ");
		sb.append(t.getMessage());
		Log.e(TAG, sb.toString());
	}
}
