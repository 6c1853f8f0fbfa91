/*
 * Gathers user identities, tokens and client flags into a single AdTargetingParameters under fixed
 * dotted keys. Most setters add a value when it is non-null and remove its key when it is null, so
 * passing null is how a value is cleared. setPlayerId also keeps the id in a field, forwards it to
 * the ad-quality adapter once that adapter reports a successful init, and posts a change signal.
 * It is the only setter that notifies observers through getOnChangedNotifier.
 */
package com.meldelix.sdk.mobileads.config;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.meldelix.sdk.mobileads.AdTargetingParameters;
import com.meldelix.sdk.mobileads.AdTargetingValue;
import com.meldelix.sdk.mobileads.MeldelixAdsManager;
import com.meldelix.sdk.mobileads.adquality.AdQualityAdapter;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.List;

public class UserContext  {

	private static final String mLOG_TAG = UserContext.class.getSimpleName();

    /**
     * These keys are the names under which each value is stored in the targeting parameters, so
     * renaming one changes what downstream consumers read.
     */
    interface TargetingParameters {
    	String GwfId = "alternateUserId.gwfId";
        String FacebookId = "alternateUserId.facebookId";
        String PlayerId = "alternateUserId.playerId";
        String ZLiveId = "alternateUserId.zLiveId";
        String AppNetworkUserId = "alternateUserId.appNetworkUserId";

        String GwfToken = "alternateUserToken.gwfToken";
        String FacebookToken = "alternateUserToken.facebookToken";
        String ZLiveToken = "alternateUserToken.zliveToken";

        String UserAuthInfo = "user.authInfo";
        String TargetingOptionalFeatures = "appClient.optionalFeatures";
        String TargetingRewardEnabled = "appClient.rewardEnabled";
    }

	private String alternatePlayerId = null;
    /**
     * The same instance is returned by getActiveParameters, so callers holding it see later adds
     * and removes.
     */
    private final AdTargetingParameters mActiveParams = new AdTargetingParameters();
    private MutableLiveData<String> mLiveData = new MutableLiveData<>();

    private void notifyObservers() {
        // The posted empty string carries no data and only signals a change. postValue delivers on
        // the main thread, and several posts before delivery may reach observers as one.
        mLiveData.postValue("");
    }

    private boolean shouldUpdateAdQualityUserId() {
        // Short-circuit order matters: the manager must be started first, and the adapter is
        // checked for null before getAqInitStatus is called on it.
        return MeldelixAdsManager.wasStarted() && MeldelixAdsManager.getIsISAdQualityEnabled() &&
                MeldelixAdsManager.getAdQualityAdapter() != null &&
                (MeldelixAdsManager.getAdQualityAdapter().getAqInitStatus() == AdQualityAdapter.AqInitStatus.SUCCESS);
    }

    public UserContext() { }

    public void addCustomTargetingParameter(final String key, final AdTargetingValue val) {
        // Both key and value are logged, so the setters that call this still log token values
        // here.
        AdLog.d(mLOG_TAG, "addCustomTargetingParameter called with key: " + key + "and value: " + val);

        this.mActiveParams.add(key, val);
    }

    public AdTargetingParameters getActiveParameters() {
        return this.mActiveParams;
    }

    public String getAlternatePlayerId() {
        return this.alternatePlayerId;
    }

    public MutableLiveData<String> getOnChangedNotifier() {
        return mLiveData;
    }

    public void removeAllCustomTargetingParameters() {
        this.mActiveParams.removeAll();
    }

    public void removeCustomTargetingParameter(final String key) {
        AdLog.d(mLOG_TAG, "removeCustomTargetingParameter called with key: " + key);

        this.mActiveParams.remove(key);
    }

    /**
     * setAppNetworkUserId sets the appNetworkUserId targeting parameter.
     * <p>
     * If the userId is set to null, any existing userId is cleared.
     *
     * @param appNetworkUserId the userId to set
     */
    public void setAppNetworkUserId(final String appNetworkUserId) {
        AdLog.d(mLOG_TAG, "setAppNetworkUserId called with appNetworkUserId: " + appNetworkUserId);

        if (null != appNetworkUserId) {
            // Only null clears this key. An empty string is stored as a value, unlike in
            // setPlayerId.
            this.addCustomTargetingParameter(TargetingParameters.AppNetworkUserId, new AdTargetingValue(appNetworkUserId));
        } else {
            this.removeCustomTargetingParameter(TargetingParameters.AppNetworkUserId);
        }
    }

    /**
     * setFacebookId sets the Facebook user id targeting parameter.
     * <p>
     * If the userId is set to null, any existing facebookId is cleared.
     *
     * @param facebookId the facebookId to set
     */
    public void setFacebookId(final String facebookId) {
        AdLog.d(mLOG_TAG, "setFacebookId called with facebookId: " + facebookId);

        if (null != facebookId) {
            this.addCustomTargetingParameter(TargetingParameters.FacebookId, new AdTargetingValue(facebookId));
        } else {
            this.removeCustomTargetingParameter(TargetingParameters.FacebookId);
        }
    }

    /**
     * setFacebookToken sets the Facebook token targeting parameter.
     * <p>
     * If the token is set to null, any existing facebook token is cleared.
     *
     * @param facebookToken the facebook token, if known.
     */
    public void setFacebookToken(final String facebookToken) {
        // The token itself is not written to the log, unlike the id setters.
        AdLog.d(mLOG_TAG, "setFacebookToken called");

        if (null != facebookToken) {
            this.addCustomTargetingParameter(TargetingParameters.FacebookToken, new AdTargetingValue(facebookToken));
        } else {
            this.removeCustomTargetingParameter(TargetingParameters.FacebookToken);
        }
    }

    /**
     * setGwfId sets the gwf user id targeting parameter.
     * <p>
     * If the userId is set to null, any existing gwfId is cleared.
     *
     * @param gwfId the gwfId to set
     */
    public void setGwfId(final String gwfId) {
        AdLog.d(mLOG_TAG, "setGwfId called with gwfId: " + gwfId);

        if (null != gwfId) {
            this.addCustomTargetingParameter(TargetingParameters.GwfId, new AdTargetingValue(gwfId));
        } else {
            this.removeCustomTargetingParameter(TargetingParameters.GwfId);
        }
    }

    /**
     * setGwfToken sets the gwf token targeting parameter.
     * <p>
     * If the token is set to null, any existing gwf token is cleared.
     *
     * @param gwfToken the gwf token, if known.
     */
    public void setGwfToken(final String gwfToken) {
        AdLog.d(mLOG_TAG, "setGWFToken called");

        if (null != gwfToken) {
            this.addCustomTargetingParameter(TargetingParameters.GwfToken, new AdTargetingValue(gwfToken));
        } else {
            this.removeCustomTargetingParameter(TargetingParameters.GwfToken);
        }
    }

    /**
     * Provide the list of optionalFeatures enabled in the actual game client.
     * <p>
     * If the list is null, the optional features targeting is cleared.
     *
     * @param optionalFeatures the list of optional features
     */
    public void setOptionalFeatures(final List<String> optionalFeatures) {
        AdLog.d(mLOG_TAG, "setOptionalFeatures called with optionalFeatures: " + optionalFeatures);

        if (null != optionalFeatures) {
            this.addCustomTargetingParameter(TargetingParameters.TargetingOptionalFeatures, new AdTargetingValue(optionalFeatures));
        } else {
            this.removeCustomTargetingParameter(TargetingParameters.TargetingOptionalFeatures);
        }
    }

    /**
     * setPlayerId sets the alternate player id targeting parameter and, when ad quality
     * is initialized, passes it on as the ad quality user id.
     * <p>
     * If the playerId is null or empty, any existing alternatePlayerId is cleared.
     *
     * @param alternatePlayerId the alternatePlayerId to set
     */
    public void setPlayerId(final String alternatePlayerId) {
        AdLog.d(mLOG_TAG, "setPlayerId called with playerId: " + alternatePlayerId);

        // Both null and an empty string take the clearing branch, so the field ends up null in
        // either case.
        if (!TextUtils.isEmpty(alternatePlayerId)) {
            this.alternatePlayerId = alternatePlayerId;
            this.addCustomTargetingParameter(TargetingParameters.PlayerId, new AdTargetingValue(alternatePlayerId));
        } else {
            this.alternatePlayerId = null;
            this.removeCustomTargetingParameter(TargetingParameters.PlayerId);
        }

        if (this.shouldUpdateAdQualityUserId()) {
            // The argument is forwarded as given, so after a clear the adapter receives the
            // original null or empty string.
            MeldelixAdsManager.getAdQualityAdapter().changeUserId(alternatePlayerId);
        }

        // Observers are notified on every call, even when the id has not changed.
        notifyObservers();
    }

    /**
     * setRewardEnabled sets the targetingRewardEnabled flag.
     *
     * @param targetingRewardEnabled the targetingRewardEnabled to set
     */
    public void setRewardEnabled(final boolean targetingRewardEnabled) {
        AdLog.d(mLOG_TAG, "setTargetingRewardEnabled called with targetingRewardEnabled: " + targetingRewardEnabled);

        // False removes the key instead of storing false, so an absent key means rewards are off.
        if (targetingRewardEnabled) {
            this.addCustomTargetingParameter(TargetingParameters.TargetingRewardEnabled, new AdTargetingValue(targetingRewardEnabled));
        } else {
            this.removeCustomTargetingParameter(TargetingParameters.TargetingRewardEnabled);
        }
    }

	/**
     * setUserAuthInfo sets the user authInfo.
     * If any of the userAuthInfo fields is null or empty the userAuthInfo targeting will be removed
     *
     * @param snId        the snId to set
     * @param snZid       the snZid to set
     * @param snAuthToken the snAuthToken to set
     */
    public void setUserAuthInfo(String snId, String snZid, String snAuthToken) {
        // The auth token is left out of this message.
        AdLog.d(mLOG_TAG, "setUserAuthInfo called with snId: " + snId + ", snZid: " + snZid);

        // All three parts are required; if any one is missing, the whole combined value is
        // removed.
        if (TextUtils.isEmpty(snId) || TextUtils.isEmpty(snZid) || TextUtils.isEmpty(snAuthToken)) {
            this.removeCustomTargetingParameter(TargetingParameters.UserAuthInfo);
        } else {
            // Example: "fb", "123" and "tok" are joined as "fb:123:tok".
            final String alternateUserAuthInfo = snId + ":" + snZid + ":" + snAuthToken;

            this.addCustomTargetingParameter(TargetingParameters.UserAuthInfo, new AdTargetingValue(alternateUserAuthInfo));
        }
    }

    /**
     * setZLiveId sets the zLiveId targeting parameter.
     * <p>
     * If the userId is set to null, any existing zLiveId is cleared.
     *
     * @param zLiveId the zLiveId to set
     */
    public void setZLiveId(final String zLiveId) {
        AdLog.d(mLOG_TAG, "setZLiveId called with zLiveId: " + zLiveId);

        // Only null clears this key; an empty string is stored as a value.
        if (null != zLiveId) {
            this.addCustomTargetingParameter(TargetingParameters.ZLiveId, new AdTargetingValue(zLiveId));
        } else {
            this.removeCustomTargetingParameter(TargetingParameters.ZLiveId);
        }
    }

    /**
     * setZLiveToken sets the zlive token targeting parameter.
     * <p>
     * If the token is set to null, any existing zlive token is cleared.
     *
     * @param zLiveToken the zlive token, if known.
     */
    public void setZLiveToken(final String zLiveToken) {
        AdLog.d(mLOG_TAG, "setZLiveToken called");

        // As with the other token setters, only null removes the key.
        if (null != zLiveToken) {
            this.addCustomTargetingParameter(TargetingParameters.ZLiveToken, new AdTargetingValue(zLiveToken));
        } else {
            this.removeCustomTargetingParameter(TargetingParameters.ZLiveToken);
        }
    }
}
