/*
 * Queues ad-event uploads on a Handler bound to the caller's Looper, so every state change runs on
 * that one thread. An upload request takes the non-pending events from local storage, marks them
 * pending and hands them to the remote service. The listener's result is posted back onto the
 * handler, which deletes sent or spent events and resets retryable ones. It then either starts the
 * next forced upload or schedules another after the retry interval. pause, resume,
 * sendEventsImmediately and shutdown only post messages, so they take effect in queue order.
 */
package com.meldelix.sdk.mobileads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Handles the uploading of ad events to remote services.
 */
class AdEventUploader extends Handler {

  /**
   * Bundle flag read in handleMessage; when true, an upload runs even while paused.
   */
  public static final String BUNDLE_KEY_FORCED = "bundleForcedKey";
  private static final int MSG_SHUTDOWN = 0;
  private static final int MSG_PAUSE = 2;
  private static final int MSG_RESUME = 3;
  private static final int MSG_UPLOAD_EVENTS = 1;
  private static final String LOG_TAG = AdEventUploader.class.getSimpleName();

  /**
   * Set by shutdown before the shutdown message is queued, so every message handled afterwards is
   * dropped at once.
   */
  private boolean mDead;
  /**
   * True between a handled PAUSE and a handled RESUME; unforced upload requests are deferred
   * meanwhile.
   */
  private boolean mPaused;
  /**
   * Records that an upload was refused while paused, so RESUME issues exactly one upload request.
   */
  private boolean mPendingUpload;
  private AdConfiguration mConfig;
  private AdLocalStorage mStore;
  private State mState;
  private AdRemoteService mRemoteService;

  /**
   * Represents the state of this object.
   */
  enum State {
    /**
     * IDLE means no upload is running, UPLOADING means a batch is out with the remote service, and
     * PENDING means another request arrived during that batch and will be sent forced once it
     * completes.
     */
    IDLE,
    UPLOADING,
    PENDING
  }

  /**
   * Constructor
   */
  AdEventUploader(AdRemoteService remoteService, AdLocalStorage store, AdConfiguration config, Looper looper) {
    // The given Looper decides which thread runs handleMessage and the posted completion
    // runnables.
    super(looper);

    mRemoteService = remoteService;
    mStore = store;
    mDead = false;
    mConfig = config;
    setState(State.IDLE);
  }

  /**
   * Get a human readable representation of a message 'what'.
   */
  private String getMessageWhatString(final int what) {
    switch(what) {
      case MSG_SHUTDOWN:
        return "SHUTDOWN";
      case MSG_UPLOAD_EVENTS:
        return "UPLOAD_EVENTS";
      case MSG_PAUSE:
        return "PAUSE";
      case MSG_RESUME:
        return "RESUME";
      default:
        return "UNKNOWN";
    }
  }

  /**
   * Get the current state.
   */
  private State getState() {
    return mState;
  }

  /**
   * This will be run when the upload of events to remote service fails.
   */
  private void handleUploadEventsFailure(final List<AdEvent> events, final boolean isRetryError, String error) {
    // Posting moves the bookkeeping onto the handler's thread, whatever thread the listener
    // callback used, so store updates and mState changes stay serialised with handleMessage.
    post(new Runnable() {
      @Override
      public void run() {
        List<AdEvent> deleteList = new ArrayList<AdEvent>();
        if(isRetryError) {
          // Since this is a retry error, lets discern between what should be retried again and what
          // should be deleted.
          //
          // Iterate in reverse, removing events over the retry limit so they are not reset
          // for another upload.
          ListIterator<AdEvent> iter;
          // Walking backwards lets iter.remove drop events without disturbing the positions still
          // to visit. Example with a retry limit of 3: an event already tried twice reaches 3 here
          // and moves to deleteList, while one tried once reaches 2 and stays in events.
          for(iter = events.listIterator(events.size());iter.hasPrevious();) {
            AdEvent event = iter.previous();

            // Increment attempt count.
            event.incrementAttemptCount();

            // Remove event if its over the retry limit.
            if (event.getAttemptCount() >= mConfig.getEventRetryLimit()) {
              deleteList.add(event);
              iter.remove();
            }
          }

          // Update the count of retries on events that failed to send and will be retried with next batch.
          mStore.updateEventAttemptCount(events);

          // Debug logging if applicable.
          if (AdLog.isEnabled() && deleteList.size() > 0) {
            AdLog.v(LOG_TAG, "Retry limit reached for " + deleteList.size() + " event(s), will delete");
          }

          // Delete the events in the delete list.
          mStore.deleteEvents(deleteList);

          // Move remaining events from pending status to active, now that the current upload batch has finished.
          mStore.resetEvents(events);
        } else {
          // Delete these events since they are no longer retryable.
          mStore.deleteEvents(events);
        }

        // Determine what to do next.
        if (getState() == State.PENDING) {
          // A request arrived during this batch, so it is re-sent forced, which also bypasses any
          // pause.
          sendEventsImmediately();
        }
        else {
          // In this state the uploader will be looking to upload new events.
          // Encountering a failure will introduce a retry interval.
          setState(State.IDLE);
          // sendMessageDelayed takes milliseconds, so the interval is multiplied by 1000: an
          // interval of 30 gives a 30000 ms delay.
          if (!sendMessageDelayed(obtainMessage(MSG_UPLOAD_EVENTS), mConfig.getEventRetryInterval()
              * 1000l)) {
            AdLog.e(LOG_TAG, "Could not schedule next upload after a failure");
          }
        }
      }
    });
  }

  /**
   * This will be run when the upload of events to remote service succeeds.
   */
  private void handleUploadEventsSuccess(final List<AdEvent> events) {
    post(new Runnable() {
      @Override
      public void run() {
        // An empty or null list also arrives here from uploadEvents when nothing was waiting; the
        // delete is then skipped and only the transition below runs.
        if (null != events && events.size() > 0) {
          // Remove the events from the local database.
          mStore.deleteEvents(events);
        }

        // Send more events or transition back to idle state.
        if (getState() == State.PENDING) {
          sendEventsImmediately();
        }
        else {
          // In this state the uploader will be looking to upload new events.
          setState(State.IDLE);
          // Keeps a periodic poll going: even with nothing new to send, the next check comes one
          // retry interval later.
          if (!sendMessageDelayed(obtainMessage(MSG_UPLOAD_EVENTS), mConfig.getEventRetryInterval()
              * 1000l)) {
            AdLog.e(LOG_TAG, "Could not schedule next upload after a success");
          }
        }
      }
    });
  }

  /**
   * Set state.
   */
  private void setState(State s) {
    mState = s;
  }

  /**
   * Upload events to the remote service.
   */
  private void uploadEvents() {
    // Only non-pending events are taken, so events already out in an earlier batch are not picked
    // up again.
    List<AdEvent> events = mStore.getNonPendingEvents();
    if (null != events && events.size() > 0) {
      AdLog.d(LOG_TAG, String.format("Found %d events to send", events.size()));
      // Marked pending before the network call; the failure path resets survivors to active, and
      // the success path deletes them.
      mStore.setEventsPending(events);

      try {
        mRemoteService.reportEvents(events, new ReportEventsListener() {
          @Override
          public void onFailedToReportEvents(List<AdEvent> events, boolean isRetryError,
                                             String error) {
            AdLog.e(LOG_TAG, "report fail! " + error);
            handleUploadEventsFailure(events, isRetryError, error);
          }

          @Override
          public void onReportedEvents(List<AdEvent> events) {
            if (AdLog.isEnabled()) {
              AdLog.d(LOG_TAG, String.format("Reported %d events successfully", events.size()));
            }
            handleUploadEventsSuccess(events);
          }
        });
      } catch (Exception e) {
        // A thrown exception counts as a retryable failure, so the batch gets attempt counts and a
        // retry rather than immediate deletion.
        AdLog.e(LOG_TAG, "Failed to report " + events.size() + " events to remote service", e);
        handleUploadEventsFailure(events, true, e.getLocalizedMessage());
      }
    } else {
      AdLog.d(LOG_TAG, "No events to send right now");
      // The empty case uses the success path, which skips deletion and either starts the pending
      // forced upload or returns to IDLE with the next poll scheduled.
      handleUploadEventsSuccess(events);
    }
  }

  /**
   * Handle messages.
   */
  @Override
  public void handleMessage(final Message msg) {
    // Once shutdown has run, mDead makes every message, SHUTDOWN included, return here without
    // effect.
    if(mDead || msg == null || hasMessages(MSG_SHUTDOWN)) {
      if (AdLog.isEnabled()) {
        AdLog.d(LOG_TAG, "Message not handled because it's null or shutting down");
      }
      return;
    }

    // Check if we've been told to forced an immediate send (bypass all rules).
    final Bundle extra = msg.getData();
    boolean isForcedCall = false;
    if (null != extra) {
      isForcedCall = extra.getBoolean(BUNDLE_KEY_FORCED);
    }

    if (AdLog.isEnabled()) {
      AdLog.v(LOG_TAG, "Handling message " + getMessageWhatString(msg.what));
    }
    // Collapses duplicates: any further queued message of the same kind, including a delayed retry
    // poll, is dropped because this one covers it.
    removeMessages(msg.what);

    switch(msg.what) {
      case MSG_UPLOAD_EVENTS: {
        // A forced request from sendEventsImmediately skips this check and uploads even while
        // paused.
        if (mPaused && !isForcedCall) {
          mPendingUpload = true;
          if (AdLog.isEnabled()) {
            AdLog.i(LOG_TAG, "Message not handled because the service is paused");
          }
          return;
        }

        // Change state to uploading if service is busy or immediately
        // perform the upload of events.
        if(getState() == State.UPLOADING) {
          // The upload is in progress. Pend any other upload requests
          // until they are allowed.
          setState(State.PENDING);
        } else {
          // From IDLE or PENDING, the request starts a new batch at once.
          setState(State.UPLOADING);
          uploadEvents();
        }
        break;
      }

      case MSG_PAUSE:
        mPaused = true;
        break;

      case MSG_RESUME:
        mPaused = false;
        if (mPendingUpload) {
          mPendingUpload = false;

          // By removing the messages, we ensure that the UPLOAD_EVENTS message
          // added will be the only one with the right parameters and actually executed.
          removeMessages(this.MSG_UPLOAD_EVENTS);
          sendMessage(this.obtainMessage(MSG_UPLOAD_EVENTS));

          // Log that we are resuming and uploading the events.
          if (AdLog.isEnabled()) {
            AdLog.i(LOG_TAG, "resuming uploading of events, service is resumed.");
          }
        }
        break;
    }
  }

  /**
   * Pause the upload of events.
   */
  void pause() {
    // Pausing goes through the queue, so uploads already queued ahead of it still run unpaused.
    sendMessage(obtainMessage(MSG_PAUSE));
  }

  /**
   * Resume the upload of events.
   */
  void resume() {
    sendMessage(obtainMessage(MSG_RESUME));
  }

  /**
   * Request upload of events to happen immediately despite whether the service is paused or not.
   */
  void sendEventsImmediately() {
    // Add a bundle that informs the event handling that this call should be forced (bypass any
    // and all rules defined in handleMessage).
    final Bundle extra = new Bundle();
    extra.putBoolean(BUNDLE_KEY_FORCED, true);

    final Message msg = obtainMessage(MSG_UPLOAD_EVENTS);
    msg.setData(extra);

    // Remove any stale requests that did not go through.
    // Add the new message with a bundle so it can be forced.
    removeMessages(MSG_UPLOAD_EVENTS);
    // Replacing the queued requests means the forced flag cannot be lost to an earlier unforced
    // message that would be handled first.
    sendMessage(msg);
  }

  /**
   * Shut down the upload handler.
   */
  void shutdown() {
    // Queued upload requests are cleared and mDead is set before SHUTDOWN is queued, so anything
    // still in the queue is ignored when handled.
    removeMessages(MSG_UPLOAD_EVENTS);
    mDead = true;
    sendMessage(obtainMessage(MSG_SHUTDOWN));
  }


}
