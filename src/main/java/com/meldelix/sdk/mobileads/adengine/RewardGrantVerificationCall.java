/*
 * Builds the rewarded-ad completion call, sent as method rewardedAdComplete with the client id
 * taken from the manager singleton. Its parameters are the base call parameters plus a customData
 * object. That object holds the app and player ids, the credit's surface, claim, signature, line
 * item and creative ids, the ad unit id and a timestamp.
 */
package com.meldelix.sdk.mobileads.adengine;

import android.content.Context;

import com.meldelix.sdk.mobileads.MeldelixAdsManager;
import com.meldelix.sdk.mobileads.model.IncentivizedCredit;
import com.meldelix.sdk.mobileads.network.SimpleHttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Call object for the rewarded ad completion verification call.
 */
public class RewardGrantVerificationCall extends AdEngineMethodCall {

  private static final String CUSTOM_DATA = "customData";
  private static final String REWARDED_AD_COMPLETE = "rewardedAdComplete";

  /**
   * Constant for number of times to retry call before considering it as completed
   */
  public static final int RETRY_LIMIT = 4;

  private IncentivizedCredit mCredit;
  private String mAdUnitId;

  /**
   * Create a new RewardGrantVerificationCall object for the specified credit.
   * 
   * @param context Context passed to the method call.
   * @param credit Credit to verify.
   * @param adUnitId Id of the ad unit that granted the credit.
   */
  public RewardGrantVerificationCall(Context context, IncentivizedCredit credit, String adUnitId) {
    // The client id is read once here, so the manager singleton must already hold client
    // parameters when the call is built.
    super(context, REWARDED_AD_COMPLETE, MeldelixAdsManager.getInstance().getClientParameters().getClientId());

    mCredit = credit;
    mAdUnitId = adUnitId;
  }

  @Override
  public RewardGrantVerificationResult createResult(SimpleHttpResponse httpResult) {
    return new RewardGrantVerificationResult(httpResult);
  }

  @Override
  public JSONObject getParameters() throws JSONException {

    JSONObject parameters = super.getParameters();

    // Add custom data field to parameter object
    parameters.put(CUSTOM_DATA, customData());

    return parameters;
  }

  private JSONObject customData() throws JSONException {

    // Integer.parseInt below needs the app id to be decimal integer text; otherwise a
    // NumberFormatException, not a JSONException, leaves this method.
    JSONObject customData = new JSONObject();

    // Add the parameters to send in the custom data
    customData.put("appId",
        Integer.parseInt(MeldelixAdsManager.getInstance().getClientParameters().getAppId()));
    customData.put("playerId", MeldelixAdsManager.getInstance().getAlternatePlayerId());

    // JSONObject.NULL keeps each key present as a JSON null when there is no credit, whereas
    // putting a Java null would remove the key.
    customData.put("surfaceName",
        (mCredit != null) ? mCredit.getSurfaceName() : JSONObject.NULL);

    customData.put("rewardClaim",
        (mCredit != null) ? mCredit.getRewardClaim() : JSONObject.NULL);

    customData.put("rewardClaimSignature",
        (mCredit != null) ? mCredit.getRewardClaimSignature() : JSONObject.NULL);

    customData.put("adUnitId",
        (mAdUnitId != null) ? mAdUnitId : JSONObject.NULL);

    // Taken each time parameters are built, so every getParameters call yields a new timestamp.
    customData.put("timestamp", System.currentTimeMillis());

    // Also send lineItemId and creativeId for verification
    customData.put("lineItemId",
        (mCredit != null) ? mCredit.getLineItemId() : JSONObject.NULL);
    customData.put("creativeId",
        (mCredit != null) ? mCredit.getCreativeId() : JSONObject.NULL);

    return customData;
  }

}
