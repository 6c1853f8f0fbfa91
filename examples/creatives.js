// The MRAID ad screen on its own (ads back-end stand-in started with examples/ads.json; it serves
// examples/creatives/). Where Robolectric lacks the web engine, the script plays it (page loaded,
// the creative's MRAID calls handed to the bridge). The video and image creatives show through the
// full-screen ads in unity-fullscreen.js.
var ads = com.meldelix.sdk.mobileads;
var Shadows = org.robolectric.Shadows;
var GameStart = Packages.com.meldelix.csr3.GameStart;
var base = "http://127.0.0.1:" + java.lang.System.getProperty("backend.port", "8765");
ads.service.ApiCall.setDefaultURL(base + "/");

var heard = new java.util.concurrent.LinkedBlockingQueue();
function lineItem(json) {
    return new ads.model.LineItem(new org.json.JSONObject(JSON.stringify(json)), "Interstitial_Main", "run-1");
}
function running(activityClass) {
    var running;
    while (!(running = GameStart.running(activityClass))) {
        sleep(50);
    }
    return running;
}

var screenDelegate = new ads.mraid.MRAIDActivity.MRAIDActivityDelegate({
    onDisplayed: function () { heard.put("onDisplayed"); },
    onWillOpenExternalURL: function () { heard.put("onWillOpenExternalURL"); },
    onFailedToDisplay: function () { heard.put("onFailedToDisplay"); },
    onDismissed: function () { heard.put("onDismissed"); },
    credit: function (payload, signature) { heard.put("credit " + payload + " " + signature); }
});
var html = new java.lang.String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("examples/creatives/garage-offer.html")));
var report = new ads.mraid.MRAIDActivity.MRAIDReportParameters["(com.meldelix.sdk.mobileads.service.ApiToken,org.json.JSONObject,org.json.JSONObject,int)"](null, null,
        ads.model.AdEventFactory.getEventParameters(lineItem({lineItemId: 1201, creativeId: 2201})), 1);
var Screen = ads.mraid.MRAIDActivity;
onMain(function () {
    print("launched: " + Screen.launchActivity(activity, null, html, base, 3, 2, false, true, true, report, true, screenDelegate));
});
var screen = running(Screen);
var webView = org.robolectric.util.ReflectionHelpers.getField(screen, "mWebView");
var closeButton = org.robolectric.util.ReflectionHelpers.getField(screen, "mCloseButton");
onMain(function () { Shadows.shadowOf(webView).getWebViewClient().onPageFinished(webView, base); });
print(screen.getClass().getSimpleName() + ": " + heard.take() + ", close button visible: " + (closeButton.getVisibility() == 0));
sleep(2500);
print("after its 2 s delay, close button visible: " + (closeButton.getVisibility() == 0));
var bridge = Shadows.shadowOf(webView).getJavascriptInterface("MRAIDBridge");
bridge.credit("garage-offer", "signed");
print(heard.take());
bridge.open("https://example.com/garage");
print(heard.take());
bridge.close();
print(heard.take());

onMain(function () {
    Screen.launchActivity(activity, null, html, base, 3, 2, false, false, false, report, true, screenDelegate);
});
print("inset ad: " + running(ads.mraid.MRAIDActivityTranslucent).getClass().getSimpleName() + ", its page never loads");
print("after the 3 s load timeout: " + heard.take());
