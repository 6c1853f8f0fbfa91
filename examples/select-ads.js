// Select ads: two slots that the back end has and one that it lacks, asked at once
// (ads back-end stand-in started with examples/ads.json).
var ads = com.meldelix.sdk.mobileads;
ads.service.ApiCall.setDefaultURL("http://127.0.0.1:" + java.lang.System.getProperty("backend.port", "8765") + "/");

var authManager = new ads.auth.AuthManager(ads.auth.ZapAnonymousAuthorization.getSharedInstance("7001"));
authManager.start(activity, false, null);
var remote = new ads.AdRemoteService(activity, authManager, 1);

var answers = new java.util.concurrent.LinkedBlockingQueue();
var slots = java.util.Arrays.asList("Interstitial_Main", "Interstitial_Shop", "Interstitial_Unknown");
remote.selectAds(slots, "request-1", new ads.AdTargetingParameters(), 3, new ads.SelectAdsListener({
    onSelectAdsComplete: function (names, requestId, results) {
        if (arguments.length == 3) {
            answers.put(results);
        }
    }
}));
var results = answers.take();
for (var i = 0; i < slots.size(); i++) {
    var slot = results.get(slots.get(i));
    if (slot.ad != null) {
        print(slot.adSlotName + ": line item " + slot.ad.getLineItemId() + " (" + slot.ad.getAdCreativeType()
                + ", impression " + slot.ad.getImpressionId() + ", content " + slot.ad.getFirstAdContent().getPayload() + ")");
    } else {
        print(slot.adSlotName + ": error '" + slot.errorMessage + "', unfulfilled cause " + slot.serverUnfulfilledBitmask);
    }
}
authManager.shutdown();
