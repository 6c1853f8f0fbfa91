/*
 * Build one Backend per test and call stop at the end: the constructor replaces System.out and
 * stop restores it, so a missing stop leaves later tests printing into an old buffer. The
 * constructor first clears the SDK's static singletons through reflection and then starts the
 * server. While a test runs, unity runs a call on its own thread and await keeps the main thread
 * turning GameStart.host and the main looper. output and count search what the server has printed
 * so far, and startedRemoteService builds a remote service on top of the cleared state.
 */
package com.meldelix.sdk.mobileads;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.meldelix.sdk.mobileads.adengine.AdEngineClientStorage;
import com.meldelix.sdk.mobileads.adengine.PendingCreditStorage;
import com.meldelix.sdk.mobileads.adquality.AdQualityAdapter;
import com.meldelix.sdk.mobileads.auth.AuthManager;
import com.meldelix.sdk.mobileads.auth.ZapAnonymousAuthorization;
import com.meldelix.sdk.mobileads.config.ZadeContext;
import com.meldelix.sdk.mobileads.isadqualityintegration.ISAdQualityAdapter;
import com.meldelix.sdk.mobileads.mediator.MediatorType;
import com.meldelix.sdk.mobileads.service.ApiCall;
import com.meldelix.sdk.mobileads.unity.UnityHelper;

import com.meldelix.csr3.GameStart;

import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.concurrent.Callable;

import standin.AdsBackend;

/**
 * The ads back-end stand-in on a free port with examples/ads.json, the SDK pointed at it, not
 * started and with no login yet, and what it prints kept for the test; await plays Android's part
 * (GameStart.host, the main looper) until a condition holds.
 */
public class Backend {
    private final AdsBackend server;
    private final ByteArrayOutputStream mOutput = new ByteArrayOutputStream();
    private final PrintStream mStdout = System.out;
    private final String mURL;

    public Backend() throws Exception {
        // Statics survive from one test to the next, so the singletons an earlier test built are
        // cleared here and the code under test has to build new ones.
        ReflectionHelpers.setStaticField(ZapAnonymousAuthorization.class, "sSharedInstance", null);
        ReflectionHelpers.setStaticField(ZapAnonymousAuthorization.class, "sStorage", null);
        // The shared AdLocalStorage is closed before its field is cleared, so its database does
        // not stay open behind a lost reference.
        AdLocalStorage store = ReflectionHelpers.getStaticField(AdLocalStorage.class, "sSharedStorage");
        if (store != null) {
            store.close();
        }
        ReflectionHelpers.setStaticField(AdLocalStorage.class, "sSharedStorage", null);
        ReflectionHelpers.setStaticField(PendingCreditStorage.class, "sStorage", null);
        ReflectionHelpers.setStaticField(AdEngineClientStorage.class, "sSharedStorage", null);
        ReflectionHelpers.setStaticField(ISAdQualityAdapter.class, "aqInitStatus", AdQualityAdapter.AqInitStatus.NOT_INITIALIZED_YET);
        // An uploader left over from an earlier start is shut down together with the AuthManager
        // kept by that same start, and only then are the fields cleared.
        AdEventUploader uploader = ReflectionHelpers.getStaticField(MeldelixAdsManager.class, "sUploader");
        AuthManager authManager = ReflectionHelpers.getStaticField(MeldelixAdsManager.class, "sAuthManager");
        if (uploader != null) {
            uploader.shutdown();
            authManager.shutdown();
        }
        for (String field : new String[] {"sMediator", "sAdQualityAdapter", "sUploader", "sAuthManager", "sTrackCallback"}) {
            ReflectionHelpers.setStaticField(MeldelixAdsManager.class, field, null);
        }
        ReflectionHelpers.setStaticField(MeldelixAdsManager.class, "sStarted", false);
        ReflectionHelpers.setStaticField(UnityHelper.class, "sSharedHelper", null);
        ReflectionHelpers.setStaticField(MeldelixAdsManager.class, "sPaused", false);
        // These defaults leave the manager with no assignments, an empty network init object and a
        // new ZadeContext, with GAM as the default mediator type.
        ReflectionHelpers.setStaticField(MeldelixAdsManager.class, "sAssignments", Collections.emptyMap());
        ReflectionHelpers.setStaticField(MeldelixAdsManager.class, "sNetworkInit", new JSONObject());
        ReflectionHelpers.setStaticField(MeldelixAdsManager.class, "sZadeContext", new ZadeContext());
        ReflectionHelpers.setStaticField(MeldelixAdsManager.class, "sDefaultMediatorType", MediatorType.GAM);
        server = new AdsBackend("examples/ads.json");
        // Starting on port 0 lets the server choose a free port. start returns the bound port, so
        // port 40123, for example, gives a base URL ending in ":40123/".
        mURL = "http://127.0.0.1:" + server.start(0) + "/";
        ApiCall.setDefaultURL(mURL);
        // System.out is redirected last, once the server is up. The autoflush flag pushes each
        // println into the buffer right away, so output sees it.
        System.setOut(new PrintStream(mOutput, true));
    }

    /** An AdRemoteService whose AuthManager has started against the back end. */
    static AdRemoteService startedRemoteService(Context context) {
        // The AuthManager is new and is started against the server that ApiCall now points at.
        AuthManager authManager = new AuthManager(ZapAnonymousAuthorization.getSharedInstance("7001"));
        authManager.start(context, false, null);
        return new AdRemoteService(context, authManager, 1);
    }

    /** The address of the path on the back end. */
    public String url(String path) {
        return mURL + path;
    }

    public String output() {
        return mOutput.toString();
    }

    /** How often the output holds the text so far. */
    public int count(String text) {
        // The limit -1 keeps trailing empty pieces, so a match at the very end still counts. For
        // example, output "a,b," with text "," splits into three pieces, which gives 2.
        return output().split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }

    public void stop() {
        // The System.out saved when this object was built is restored before the server stops.
        System.setOut(mStdout);
        server.stop();
    }

    /**
     * Runs the call on a thread of its own, as Unity calls the Java side, while this (the main)
     * thread plays Android's part; returns what the call returns.
     */
    public static <T> T unity(Callable<T> call) throws Exception {
        // FutureTask keeps the call's result or exception; get returns the result or rethrows the
        // exception wrapped in ExecutionException.
        java.util.concurrent.FutureTask<T> task = new java.util.concurrent.FutureTask<>(call);
        new Thread(task, "UnityMain").start();
        // Waiting through await instead of get keeps the main looper running, so work that the
        // call posts to the main thread can finish. The wait also fails after 10 seconds.
        await(task::isDone);
        return task.get();
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        // 10_000_000_000 ns is a 10-second deadline; nanoTime is used because it does not jump
        // with the wall clock.
        long end = System.nanoTime() + 10_000_000_000L;
        // The condition is checked before any pumping, so a condition that is already true returns
        // at once.
        while (!condition.call()) {
            if (System.nanoTime() > end) {
                fail("timed out");
            }
            // Each round lets GameStart.host and the main looper run the work queued for them,
            // then sleeps 5 ms so that other threads can make progress.
            GameStart.host();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
