/*
 * Builds the registerDevice request of the auth plugin. The constructor fixes the plugin and
 * method names through ApiCall, getParameters sends the password as a single JSON field, and
 * createResult wraps the HTTP response in a RegisterDeviceResult. ZapAnonymousAuthorization passes
 * the stored device id as the password.
 */
package com.meldelix.sdk.mobileads.auth;

import com.meldelix.sdk.mobileads.network.SimpleHttpResponse;
import com.meldelix.sdk.mobileads.service.ApiCall;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Invokes the RegisterDevice command of the auth plugin.
 */
public class RegisterDeviceCall extends ApiCall<RegisterDeviceResult> {

	// Auth plugin properties
	private static final String PLUGIN = "auth";
	private static final String METHOD = "registerDevice";

	private final String mPassword;

	/**
	 * Constructor
	 *  
	 * @param password - the password to identify the device
	 */
	public RegisterDeviceCall(String password) {
		super(PLUGIN, METHOD);
		mPassword = password;
	}

	@Override
	public RegisterDeviceResult createResult(SimpleHttpResponse response) {
		return new RegisterDeviceResult(response);
	}

	@Override
	public JSONObject getParameters() throws JSONException {
		JSONObject parameters = new JSONObject();
		// With a null password, JSONObject.put removes the key, so the request carries no password
		// field.
		parameters.put(RegisterDeviceCallParameter.Password, mPassword);
		return parameters;
	}

	/**
	 * Local class containing {@link RegisterDeviceCall} parameters.
	 */
	interface RegisterDeviceCallParameter {
		public static final String Password = "password";
	}

}
