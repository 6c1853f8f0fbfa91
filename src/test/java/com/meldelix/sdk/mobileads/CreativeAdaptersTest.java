package com.meldelix.sdk.mobileads;

import static com.meldelix.sdk.mobileads.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.meldelix.sdk.mobileads.model.LineItem;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CreativeAdaptersTest extends BackendTest {
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private String base;

    /** A CreativeAdapterDelegate that notes each call by its name. */
    private final CreativeAdapterDelegate delegate = (CreativeAdapterDelegate) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[] {CreativeAdapterDelegate.class},
            (proxy, method, args) -> heard.add(method.getName()));

    /** A full-screen container on the activity. */
    private final AdContainer container = (AdContainer) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[] {AdContainer.class}, (proxy, method, args) -> {
                if (method.getName().equals("getContext")) {
                    return activity;
                }
                if (method.getName().equals("showAd")) {
                    FrameLayout frame = new FrameLayout(activity);
                    frame.addView((View) args[0]);
                    activity.addContentView(frame, new FrameLayout.LayoutParams(-1, -1));
                }
                heard.add(method.getName());
                return null;
            });

    @Before
    public void setUp() throws Exception {
        base = "http://127.0.0.1:" + backend.server.start(0);
    }


    private LineItem lineItem(String creativeType, String payload, String progressType) throws Exception {
        return new LineItem(new JSONObject().put("lineItemId", 1001).put("creativeType", creativeType)
                .put("clickThroughUrl", "https://example.com/garage").put("closeDelaySeconds", 5)
                .put("contents", new org.json.JSONArray().put(new JSONObject().put("payload", payload)
                        .put("videoProgressType", progressType).put("text", "Visit"))), "Interstitial_Main", "r1");
    }

    private AdReportService reportService() {
        return new AdReportService(AdLocalStorage.getSharedStorage(activity));
    }

    @Test
    public void imageLoadsAndShowsInItsContainerAndAMissingOneFails() throws Exception {
        ImageCreativeAdapter image = new ImageCreativeAdapter(lineItem("image", base + "/creatives/racing-1.png", null),
                ImageCreativeAdapter.PlacementType.Interstitial, delegate, reportService());
        image.loadAd(activity);
        await(() -> heard.contains("onLoadedAd"));
        image.showAd(container);
        assertEquals(96, ((ImageView) image.getContent()).getDrawable().getIntrinsicWidth());
        image.getContent().performClick();
        assertEquals("[onLoadedAd, showAd, showCloseButton, onClickedAd]", heard.toString());
        assertEquals(Uri.parse("https://example.com/garage"), shadowOf(activity).getNextStartedActivity().getData());

        new ImageCreativeAdapter(lineItem("image", base + "/creatives/missing.png", null),
                ImageCreativeAdapter.PlacementType.Interstitial, delegate, reportService()).loadAd(activity);
        await(() -> heard.contains("onFailedToLoadAd"));
    }

    @Test
    public void videoPlaysWithItsTimerReportsQuartilesAndRedirects() throws Exception {
        String url = base + "/creatives/racing.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(url)), new ShadowMediaPlayer.MediaInfo(8000, 0));
        VideoCreativeAdapter video = new VideoCreativeAdapter(lineItem("video", url, "TIMER"), delegate, reportService());
        video.loadAd(activity);
        await(() -> heard.contains("onLoadedAd"));
        video.showAd(container);
        AdsVideoView view = (AdsVideoView) video.getContent();
        SurfaceView player = (SurfaceView) view.getChildAt(0);
        Surface surface = new Surface(new SurfaceTexture(0));
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> method.getName().equals("getSurface") ? surface : null);
        shadowOf(player).getFakeSurfaceHolder().getCallbacks().iterator().next().surfaceCreated(holder);

        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(4100));
        assertEquals("03", ((android.widget.TextView) view.findViewById(AdResource.id.timerLabel.id(activity))).getText());
        player.performClick();
        view.findViewById(AdResource.id.redirectButton.id(activity)).performClick();
        assertTrue(heard.contains("onClickedAd"));
        assertEquals(Uri.parse("https://example.com/garage"), shadowOf(activity).getNextStartedActivity().getData());

        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(heard.contains("onIncentivizedAdCredit"));
        new AdEventUploader(Backend.startedRemoteService(activity), AdLocalStorage.getSharedStorage(activity),
                new AdConfiguration(null), activity.getMainLooper()).sendEventsImmediately();
        await(() -> backend.output().contains("event activity_client_complete"));
        assertEquals(5, backend.output().split("event videoQuartile", -1).length - 1);
    }
}
