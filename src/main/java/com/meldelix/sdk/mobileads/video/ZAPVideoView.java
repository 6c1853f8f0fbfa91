/*
 * Plays one video from a URI inside a layout that centers a SurfaceView-based player, and reports
 * load, failure, completion, progress quartiles and stop position to a delegate. The inner player
 * builds a MediaPlayer, prepares it asynchronously and ties it to the surface as the holder
 * callbacks arrive. Playback starts only once the surface exists, the view is shown, the player is
 * prepared and the surface size matches the video. After load, the outer view polls the position
 * every 100 ms on the main looper and reports each quartile once, in order, through mQuartile.
 */
package com.meldelix.sdk.mobileads.video;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import java.io.IOException;

public class ZAPVideoView extends RelativeLayout {

    protected final ZAPVideoViewDelegate mDelegate;
    protected final VideoPlayerView mVideoView;

    /**
     * The next quartile index to report, starting at 0; once it passes 4, all five reports (0 to
     * 4) are done, and stop() then skips its stop report.
     */
    private int mQuartile;
    /**
     * Bound to the main looper, so progress polling and delegate calls happen on the UI thread.
     */
    private Handler mHandler;

    private static final String LOG_TAG = ZAPVideoView.class.getSimpleName();

    /**
     * Owns the MediaPlayer and its surface binding, and implements
     * MediaController.MediaPlayerControl with pause supported but seeking disabled.
     */
    public class VideoPlayerView extends SurfaceView implements MediaController.MediaPlayerControl {

        private final String VIEW_LOG_TAG = VideoPlayerView.class.getSimpleName();

        /**
         * Null after release; initializeMediaPlayer creates a fresh one.
         */
        private MediaPlayer mMediaPlayer;
        private int mCurrentBufferPercentage;
        /**
         * A pending start request: set by shouldStart and pause, cleared when playback actually
         * begins or on release; start() does nothing while it is false.
         */
        private boolean mShouldStart = false;
        private boolean mSurfaceCreated = false;
        private boolean mIsPaused = false;
        /**
         * Once true, it stays true; getCurrentPosition then reports the full duration, and a
         * re-prepared player seeks to the end.
         */
        private boolean mHasCompleted = false;
        /**
         * True until the first successful prepare, so onVideoLoad fires once even if the player is
         * rebuilt later.
         */
        private boolean mHasLoaded = true;

        /**
         * Video sizes come from the player and surface sizes from surfaceChanged; start() compares
         * the two.
         */
        private int mVideoWidth = 0;
        private int mVideoHeight = 0;
        private int mSurfaceWidth = 0;
        private int mSurfaceHeight = 0;

        private final Uri mUrl;

        /**
         * Flag telling whether the media player was prepared or not.
         * Setting up the media player is an asynchronous process, so
         * isInitialized() may be called before the setup has completed.
         */
        private boolean mWasPrepared;

        /**
         * Position of video at the time it was paused or released
         */
        private int mPausedPosition;
        /**
         * Milliseconds, read on prepare; 0 until then.
         */
        private int mDuration;

        public VideoPlayerView(Context context, Uri url) {
            super(context);

            mUrl = url;

            mIsPaused = false;
            mWasPrepared = false;
            mPausedPosition = 0;
            mDuration = 0;

            setFocusable(true);
            setFocusableInTouchMode(true);
            requestFocus();

            getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            // Captured so the anonymous callbacks below can reach this view's fields and methods
            // explicitly.
            final VideoPlayerView mVideoView = this;

            getHolder().addCallback(new SurfaceHolder.Callback() {

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    Log.v(VIEW_LOG_TAG, "Surface Changed");

                    // Sizes are recorded only while a player exists and the video has not
                    // completed; retrying the start here lets the size check in start() pass once
                    // the surface matches.
                    if (mMediaPlayer != null && !mHasCompleted) {
                        mSurfaceWidth = width;
                        mSurfaceHeight = height;
                        shouldStart();
                    }
                }

                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    Log.v(VIEW_LOG_TAG, "Surface Created");

                    final Surface surface = holder.getSurface();
                    if (surface == null) {
                        return;
                    }

                    final boolean isPreIceCreamSandwich = Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;

                    // From API 14 on, an invalid surface is skipped; older versions proceed
                    // whatever its validity.
                    if (!surface.isValid() && !isPreIceCreamSandwich) {
                        return;
                    }

                    mSurfaceCreated = true;
                    // Attaches this holder to the existing player, or creates a player if none
                    // exists.
                    mVideoView.initializeMediaPlayer(getContext(), holder);

                    shouldStart();
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    Log.v(VIEW_LOG_TAG, "Surface Destroyed");

                    mSurfaceCreated = false;
                    final VideoPlayerView view = mVideoView;
                    if (view != null) {
                        // Release saves the position if playing; a new player is then built
                        // without a surface, prepared now only if canPrepareEarly allows it.
                        view.release();
                        view.initializeMediaPlayer(view.getContext(), null);
                    }
                }

            });

            // Where allowed, preparation starts before any surface exists, so loading can overlap
            // layout.
            initializeMediaPlayer(context, null);

        }

        /**
         * Returns false on API levels 8, 11, 12 and 13, where initialization waits for a surface.
         */
        private boolean canPrepareEarly() {
            // On these versions the media player is not prepared before
            // a surface has been handed to it.
            return (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.HONEYCOMB) &&
                   (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.HONEYCOMB_MR1) &&
                   (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.HONEYCOMB_MR2) &&
                   (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.FROYO);
        }

        /**
         * Initialize the video player. Also, this might initialize the player
         * if the surface has been created.
         */
        private void initializeMediaPlayer(final Context context, SurfaceHolder surface) {
            // With neither early preparation nor a surface, nothing happens here; surfaceCreated
            // calls back later with a holder.
            if (canPrepareEarly() || surface != null) {

                // Do not need to create a new media player.
                if(mMediaPlayer != null) {
                    // An existing player already has its listeners and preparation in place, so it
                    // only needs the display attached.
                    if(surface != null) {
                        mMediaPlayer.setScreenOnWhilePlaying(true);
                        mMediaPlayer.setDisplay(surface);
                    }
                    return;
                }

                // Initialize a new media player.
                Log.d(VIEW_LOG_TAG, "Initializing Media Player");
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setLooping(false);
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                try {
                    mMediaPlayer.setDataSource(context, mUrl);
                } catch (IOException ex) {
                    // On this path the player is released and left null, and the delegate hears
                    // of the failure once this view is built, as it hears of a player error.
                    Log.e(VIEW_LOG_TAG, "Unable to set video URI: " + ex.getMessage());
                    release();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onVideoLoadFailed();
                        }
                    });
                    return;
                }

                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Guards against handling completion twice.
                        if (mHasCompleted) {
                            return;
                        }
                        Log.d(VIEW_LOG_TAG, "onCompletion()");
                        onVideoCompleted();
                        mHasCompleted = true;
                    }
                });

                mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        Log.d(VIEW_LOG_TAG, "Encountered an error with the video " +
                                                "(what:" + what + ", extra:" + extra + ")");
                        // Any player error, even after a successful load, is reported as a load
                        // failure and the player is released.
                        onVideoLoadFailed();

                        release();
                        // Return true to signal that we handled the error.
                        // This prevents the OnCompletionListener from being called.
                        return true;
                    }
                });

                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        final VideoPlayerView videoView = mVideoView;
                        final String LOG_TAG = VIEW_LOG_TAG;

                        Log.v(LOG_TAG, "Media Player Prepared");
                        // Must be set before shouldStart, because start() requires mWasPrepared.
                        videoView.mWasPrepared = true;

                        videoView.mVideoWidth = videoView.mMediaPlayer.getVideoWidth();
                        videoView.mVideoHeight = videoView.mMediaPlayer.getVideoHeight();
                        videoView.mDuration = videoView.mMediaPlayer.getDuration();

                        if (videoView.mVideoWidth > 0 && videoView.mVideoHeight > 0) {
                            // Sizing the surface buffer to the video leads to a surfaceChanged
                            // with matching dimensions, which is what start() waits for.
                            videoView.getHolder().setFixedSize(videoView.mVideoWidth, videoView.mVideoHeight);
                        }
                        videoView.shouldStart();

                        if (videoView.mHasCompleted) {
                            Log.d(LOG_TAG, "seeking to " + videoView.mDuration + " because we were complete" );
                            // A video that completed before the player was rebuilt stays at its
                            // end; the seek listener then calls start on the player.
                            videoView.seekTo(videoView.mDuration);
                        }

                        // The delegate hears about load only on the first prepare.
                        if (videoView.mHasLoaded) {
                            videoView.mHasLoaded = false;
                            onVideoLoad();
                        }
                    }
                });

                mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                        final VideoPlayerView videoView = mVideoView;
                        videoView.mVideoWidth = mp.getVideoWidth();
                        videoView.mVideoHeight = mp.getVideoHeight();

                        if (videoView.mVideoWidth > 0 && videoView.mVideoHeight > 0) {
                            // Resizes the buffer only when the new video size differs from the
                            // current surface size.
                            if (videoView.mVideoWidth != videoView.mSurfaceWidth || videoView.mVideoHeight != videoView.mSurfaceHeight) {
                                videoView.getHolder().setFixedSize(videoView.mVideoWidth, videoView.mVideoHeight);
                            }
                        }
                    }
                });

                mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        // Buffer progress is recorded only after preparation.
                        if (isInitialized()) {
                            mCurrentBufferPercentage = percent;
                        }
                    }
                });

                mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        // Every completed seek starts playback and clears the pending start,
                        // whether the seek came from start() or from onPrepared.
                        mMediaPlayer.start();
                        mShouldStart = false;
                    }
                });

                if (surface != null) {
                    mMediaPlayer.setDisplay(surface);
                    mMediaPlayer.setScreenOnWhilePlaying(true);
                }

                try {
                    // Preparation is asynchronous; onPrepared continues the setup, and an
                    // IllegalStateException releases the player.
                    mMediaPlayer.prepareAsync();

                } catch (IllegalStateException ex) {
                    release();
                }
            }
        }

        private boolean isInitialized() {
            // True only between onPrepared and release.
            return mMediaPlayer != null && mWasPrepared;
        }

        /**
         * The order matters: the position is saved while the player can still report it, reset
         * runs only on a prepared player, and the flags are cleared so a new player must prepare
         * and be asked to start again.
         */
        private void release() {
            if (isPlaying()) {
                mPausedPosition = mMediaPlayer.getCurrentPosition();
            }

            if (isInitialized()) {
                mMediaPlayer.reset();
            }

            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;

                mShouldStart = false;
                mWasPrepared = false;
            }
        }

        /**
         * For example, desired 1280 with AT_MOST 720 gives 720, with EXACTLY 500 gives 500, and
         * with UNSPECIFIED gives 1280.
         */
        private int resolveAdjustedSize(int desiredSize, int measureSpec) {
            // This is a convenience method to help us obtain a width/height that is as close
            // to the real width/height of the video as possible

            int result = desiredSize;
            int specMode = MeasureSpec.getMode(measureSpec);
            int specSize = MeasureSpec.getSize(measureSpec);

            switch (specMode) {
                case MeasureSpec.UNSPECIFIED:
                    // No constraint: keep the desired size.
                    result = desiredSize;
                    break;

                case MeasureSpec.AT_MOST:
                    // Allocate the width/height maximum for the element.  If the video
                    // size is larger, then scale to fit the desired size.
                    result = Math.min(desiredSize, specSize);
                    break;

                case MeasureSpec.EXACTLY:
                    // Use exactly the size given by the parent.
                    result = specSize;
                    break;
            }
            return result;
        }

        /**
         * Marks a start as wanted, but starts now only when not paused, so a paused view waits for
         * an explicit start().
         */
        private void shouldStart() {
            if (mMediaPlayer == null) {
                return;
            }

            mShouldStart = true;
            if (!mIsPaused) {
                start();
            }
        }

        @Override
        public boolean canPause() {
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            return false;
        }

        @Override
        public boolean canSeekForward() {
            return false;
        }

        @Override
        public int getAudioSessionId() {
            if (mMediaPlayer != null) {
                return mMediaPlayer.getAudioSessionId();
            }
            return 0;
        }

        @Override
        public int getBufferPercentage() {
            if (mMediaPlayer != null) {
                return mCurrentBufferPercentage;
            }
            return 0;
        }

        @Override
        public int getCurrentPosition() {
            // Completion wins, then the live player position, and otherwise the position saved at
            // pause or release.
            if (mHasCompleted) {
                return mDuration;
            } else if (isInitialized()) {
                return mMediaPlayer.getCurrentPosition();
            } else {
                return mPausedPosition;
            }
        }

        @Override
        public int getDuration() {
            return mDuration;
        }

        public boolean isPaused() {
            return mIsPaused;
        }

        @Override
        public boolean isPlaying() {
            if (isInitialized()) {
                return mMediaPlayer.isPlaying();
            }
            return false;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Before the video size is known both dimensions are 0, so the view measures to the
            // size the spec allows.
            final int videoWidth = resolveAdjustedSize(mVideoWidth, widthMeasureSpec);
            final int videoHeight = resolveAdjustedSize(mVideoHeight, heightMeasureSpec);

            if (mVideoWidth > 0 && mVideoHeight > 0) {

                // Cross-multiplying compares aspect ratios in integers: a 1280x720 video in
                // 1080x1920 gives 1280*1920 > 1080*720, so the result is 1080 wide and
                // 1080*720/1280 = 607 high.
                if (mVideoWidth * videoHeight > videoWidth * mVideoHeight) {
                    // Video is wider than the available area,
                    // correct by reducing height to keep the aspect ratio
                    setMeasuredDimension(videoWidth, videoWidth * mVideoHeight / mVideoWidth);
                } else if (mVideoWidth * videoHeight < videoWidth * mVideoHeight) {
                    // Video is taller than the available area,
                    // correct by reducing width to keep the aspect ratio
                    setMeasuredDimension(videoHeight * mVideoWidth / mVideoHeight, videoHeight);
                } else {
                    // There is no need to adjust the size
                    setMeasuredDimension(videoWidth, videoHeight);
                }
            } else {
                setMeasuredDimension(videoWidth, videoHeight);
            }
        }

        @Override
        public void pause() {
            // Does nothing unless playing; the pending start stays set so the next start() resumes
            // from the saved position.
            if (isPlaying()) {
                mPausedPosition = mMediaPlayer.getCurrentPosition();
                mMediaPlayer.pause();
                mShouldStart = true;
                mIsPaused = true;
            }
        }

        @Override
        public void seekTo(int pos) {
            // Ignored before preparation.
            if (isInitialized()) {
                mMediaPlayer.seekTo(pos);
                // After we seek, we do not need to seek to the position again.
                // That will happen only on pause.
                mPausedPosition = 0;
            }
        }

        @Override
        public void start() {
            // Cleared first, so even a start() that returns early lifts the pause for later
            // shouldStart calls.
            mIsPaused = false;

            if (!mShouldStart) {
                return;
            }

            if (mMediaPlayer == null) {
                return;
            }

            // Starts only when not already playing, with a live surface, a visible view and a
            // prepared player; otherwise the request stays pending.
            if (!mMediaPlayer.isPlaying() && mSurfaceCreated && isShown() && mWasPrepared) {

                // Defers while both video dimensions are known and differ from the surface's;
                // surfaceChanged retries later.
                if (mVideoWidth != 0 && mVideoHeight != 0
                        && (mVideoWidth != mSurfaceWidth || mVideoHeight != mSurfaceHeight)) {
                    return;
                }

                if (mPausedPosition > 0) {
                    Log.d(VIEW_LOG_TAG, "seeking to " + mPausedPosition + " because we were paused");
                    // After the seek completes, the seek listener also starts the player.
                    seekTo(mPausedPosition);
                }

                mMediaPlayer.start();
                mShouldStart = false;
            }
        }

        public void stopPlayback() {
            // Stop is valid only on a prepared player; release always follows.
            if (isInitialized()) {
                mMediaPlayer.stop();
            }
            release();
        }
    }

    public ZAPVideoView(Context context, ZAPVideoViewDelegate delegate, Uri url) {
        super(context);

        mDelegate = delegate;
        // Main looper, so progress polling and delegate callbacks run on the UI thread.
        mHandler = new Handler(context.getMainLooper());

        mVideoView = new VideoPlayerView(context, url);

        final LayoutParams layoutParams = new LayoutParams(
                                                LayoutParams.MATCH_PARENT,
                                                LayoutParams.MATCH_PARENT);
        // The player fills the parent and is centered, and onMeasure shrinks it to the video's
        // aspect ratio.
        layoutParams.addRule(CENTER_IN_PARENT);

        addView(mVideoView, layoutParams);
    }

    protected void onVideoCompleted() {
        if (mDelegate != null) {
            mDelegate.onVideoDidComplete(this);
        }

        // Reports every quartile not yet sent, up to 4, so a completed video always ends with all
        // five reported.
        while (mQuartile <= 4) {
            Log.d(LOG_TAG, "Report quartile " + mQuartile);
            mDelegate.videoReportQuartile(mQuartile);
            ++mQuartile;
        }
    }

    protected void onVideoLoad() {
        if (mDelegate != null) {
            mDelegate.onVideoDidLoad(this);
        }
        // Polling begins 100 ms after load; the runnable passes itself so onVideoProgress can post
        // it again.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final int currentPosition = mVideoView.getCurrentPosition();
                onVideoProgress(this, currentPosition);
            }
        }, 100);
    }

    protected void onVideoLoadFailed() {
        if (mDelegate != null) {
            mDelegate.onVideoFailedToLoad(this);
        }
    }

    protected void onVideoProgress(Runnable runnable, int currentPosition) {
        if (mVideoView.getDuration() > 0) {
            // Divides by a quarter of the duration: with 8000 ms, a quarter is 2000, so position
            // 4500 gives 2 and quartiles 0, 1 and 2 are reported if none were yet.
            int newQuartile = currentPosition / (mVideoView.getDuration() / 4);
            while (mQuartile <= newQuartile) {
                Log.d(LOG_TAG, "Report quartile " + mQuartile);
                mDelegate.videoReportQuartile(mQuartile);
                ++mQuartile;
            }
        }
        // Polling repeats every 100 ms until the video completes or its player is released by an
        // error or a stop.
        if (!mVideoView.mHasCompleted && mVideoView.mMediaPlayer != null) {
            mHandler.removeCallbacksAndMessages(this);
            mHandler.postDelayed(runnable, 100);
        }
    }

    public void pause() {
        mVideoView.pause();
    }

    public void start() {
        mVideoView.start();
    }

    public void stop() {
        // The player is released first, so the position read below comes from the saved paused
        // position, or from the duration after completion.
        mVideoView.stopPlayback();

        int currentSeconds;
        int remainingSeconds;

        if (mQuartile <= 4) {
            // This means we interrupted the user view of the video
            // We did not finish the video.
            currentSeconds = (int)(mVideoView.getCurrentPosition() / 1000);
            int totalSeconds = (int)(mVideoView.getDuration() / 1000);
            remainingSeconds = totalSeconds - currentSeconds;
            Log.d(LOG_TAG, "Report stop " + currentSeconds + "/" + totalSeconds);
            mDelegate.videoReportStop(currentSeconds, remainingSeconds);
        }

        // A paused view keeps its saved position.
        if (!mVideoView.isPaused()) {
            // Unless paused, playback starts again from the beginning
            mVideoView.mPausedPosition = 0;
        }
    }

}
