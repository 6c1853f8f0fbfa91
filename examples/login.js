// Anonymous login and assignments against the ads back-end stand-in (started with examples/ads.json).
var ads = com.meldelix.sdk.mobileads;
var port = java.lang.System.getProperty("backend.port", "8765");
ads.service.ApiCall.setDefaultURL("http://127.0.0.1:" + port + "/");

print("an empty app id gets no authorization: " + ads.auth.ZapAnonymousAuthorization.getSharedInstance(""));
var auth = ads.auth.ZapAnonymousAuthorization.getSharedInstance("7001");
var done = new java.util.concurrent.LinkedBlockingQueue();
var callback = new JavaAdapter(ads.auth.AbstractAuthCallback, {
    onSuccess: function (session) { done.put("session for zid " + session.getZid()); },
    onError: function (message) { done.put("error: " + message); }
});

// AuthManager starts AuthHandler on its own thread; the first login registers the device.
var manager = new ads.auth.AuthManager(auth);
manager.start(activity, false, callback);
print("first login: " + done.take());
print("anonymous zid: " + ads.auth.ZapAnonymousAuthorization.getAnonymousZid());
print("player id: " + ads.auth.ZapAnonymousAuthorization.getPlayerId(activity));

// A second login, forced, skips registration: the back end sees only issueToken.
var forced = new JavaAdapter(ads.auth.AbstractAuthCallback, {
    onSuccess: function (session) { done.put("session for zid " + session.getZid()); },
    onError: function (message) { done.put("error: " + message); },
    shouldForceRefresh: function () { return true; }
});
manager.initializeUserSession(forced);
print("cached session: " + done.take());
manager.start(activity, false, forced);
print("second login: " + done.take());

// Assignments for this player.
var assignments = new java.util.concurrent.LinkedBlockingQueue();
var call = new ads.eos.FetchAssignmentsCall(ads.auth.ZapAnonymousAuthorization.getApiToken(), "7001",
        ads.auth.ZapAnonymousAuthorization.getAnonymousZid(), 1, null, null, null);
call.execute(new ads.execution.CompletionBlock({ onComplete: function (result) { assignments.put(result); } }));
var result = assignments.take();
var it = result.getAssignments().values().iterator();
while (it.hasNext()) {
    var a = it.next();
    print("assignment " + a.getExperiment() + " / " + a.getVariant() + ": " + a.getVariables());
}
manager.shutdown();
