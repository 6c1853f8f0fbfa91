// Event reporting: events stored through AdReportService are uploaded by the SDK's event uploader
// to the ad engine's report; pause holds the uploads until resume
// (ads back-end stand-in started with examples/ads.json, whose zade_config uploads every 2 s).
var ads = com.meldelix.sdk.mobileads;
var Manager = ads.MeldelixAdsManager;
ads.service.ApiCall.setDefaultURL("http://127.0.0.1:" + java.lang.System.getProperty("backend.port", "8765") + "/");

var heard = new java.util.concurrent.LinkedBlockingQueue();
var delegate = new ads.AdsDelegate({
    sessionStartSuccessful: function (source, description) { },
    sessionStartFailure: function (source, description) { heard.put("session failed: " + description); },
    mediatorSdkInitializationFinished: function (source, version) { heard.put("mediator " + source + " started"); }
});
Manager.start(activity, null, ads.auth.ZapAnonymousAuthorization.getSharedInstance("7001"), "7001", 1, delegate,
        new ads.config.ClientConfigOptions(), "2022.3", "0.11.0");
print(heard.take());

var store = ads.AdLocalStorage.getSharedStorage(activity);
function stored() {
    return android.database.DatabaseUtils.queryNumEntries(store.getReadableDatabase(), "ad_events");
}
var reports = new ads.AdReportService(store);
sleep(3000);
print("events waiting after the first uploads: " + stored());

Manager.pause(activity);
reports.reportSurfaced(null, "garage");
reports.reportPrompted(null, "garage");
print("paused, events waiting: " + stored());
sleep(5000);
print("paused 5 s later, events waiting: " + stored());
Manager.resume(activity);
sleep(3000);
print("resumed 3 s later, events waiting: " + stored());
