/*
 * Hears a ZAPVideoView's video load, play through its quartiles, stop, complete, and ask for its
 * click-through.
 */
package com.meldelix.sdk.mobileads.video;

public interface ZAPVideoViewDelegate {
    void onVideoDidLoad(ZAPVideoView videoView);

    void onVideoFailedToLoad(ZAPVideoView videoView);

    void onVideoDidComplete(ZAPVideoView videoView);

    void onRedirectRequested(ZAPVideoView videoView);

    /**
     * quartile: 0 at the start, then 1 to 4 as each quarter of the video has played.
     */
    void videoReportQuartile(int quartile);

    /**
     * The video stopped at atSeconds, with remainingSeconds left to play.
     */
    void videoReportStop(long atSeconds, long remainingSeconds);
}
