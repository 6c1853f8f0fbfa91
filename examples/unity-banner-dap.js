// Banner ads, the DAP and custom content, as the game's scripts call them through UnityHelper
// (ads back-end stand-in started with examples/ads.json). Unity's answers print as
// UnitySendMessage lines; the script also plays the player (taps). Harmless mistakes: a null
// banner, an empty custom content id.
var ads = com.meldelix.sdk.mobileads;
var Unity = ads.unity.UnityHelper;
ads.service.ApiCall.setDefaultURL("http://127.0.0.1:" + java.lang.System.getProperty("backend.port", "8765") + "/");
Unity.start(activity, new ads.config.ZadeContext(), ads.auth.ZapAnonymousAuthorization.getSharedInstance("7001"), "7001", 1,
        new ads.config.ClientConfigOptions(), "2022.3", "0.11.0");
waitFor(function () { return Unity.getAdsNetworkInfo().indexOf('"mediator"') >= 0; });

print("Banner:");
var banner = Unity.createBannerView(activity, "Banner_Main", 10, 20, 320, 50);
var wrapper = banner.getParent();
print("placed at " + wrapper.getLayoutParams().leftMargin + "," + wrapper.getLayoutParams().topMargin + ", "
        + wrapper.getLayoutParams().width + "x" + wrapper.getLayoutParams().height + " px, visible: " + (wrapper.getVisibility() == 0));
sleep(1000);
Unity.showBannerAd(banner);
sleep(500);
print("shown, visible: " + (wrapper.getVisibility() == 0) + "; last banner impression: " + Unity.getLastBannerImpressionDetails(activity));
Unity.hide(banner);
sleep(300);
print("hidden, visible: " + (wrapper.getVisibility() == 0));
Unity.destroyBannerAd(banner);
Unity.destroyBannerAd(null);
sleep(300);
print("destroyed, wrapper removed: " + (wrapper.getParent() == null));
var mediatedBanner = Unity.createBannerView(activity, "Banner_ThirdParty", 0, 0, 320, 50);
sleep(1000);

print("DAP:");
var dap = Unity.createDAPView(activity, "DAP_Rewards", "garage", 96, 64);
Unity.showDAP(activity, dap, 5, 5, 96, 64);
sleep(1500);
onMain(function () { dap.getChildAt(0).performClick(); });
sleep(1500);
Unity.hideDAP(dap);
sleep(300);
Unity.destroyDAP(dap);
sleep(300);

print("Custom content:");
var loader = Unity.createCustomContentLoader();
Unity.loadCustomContent(activity, loader, "Custom_News");
sleep(1000);
Unity.trackDisplayedCustomContent("1801");
Unity.trackClickedCustomContent("1801", "https://example.com/news/1");
Unity.trackAndHandleClickedCustomContent("1802", null);
Unity.trackFailedToDisplayCustomContent("1802", "no room on the screen");
Unity.destroyCustomContent("");
Unity.destroyCustomContent("1801");
Unity.destroyCustomContentLoader(loader);
sleep(2500);
print("custom contents kept: " + Unity.sCustomContentLineItemMap.keySet());
