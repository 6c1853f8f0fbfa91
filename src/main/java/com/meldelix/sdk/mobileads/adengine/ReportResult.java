/*
 * Report response that keeps the events it answers alongside the base result's data and error
 * fields.
 */
package com.meldelix.sdk.mobileads.adengine;

import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.network.SimpleHttpResponse;

import java.util.List;

import org.json.JSONObject;

public class ReportResult extends AdEngineResult {
  private final List<AdEvent> mEvents;

  public ReportResult(SimpleHttpResponse httpResult, List<AdEvent> events) {
    super(httpResult);
    mEvents = events;
  }

  protected ReportResult(Object data, String errorType, String errorMessage,
      List<AdEvent> events) {
    super(data, errorType, errorMessage);
    mEvents = events;
  }

  public ReportResult(String errorType, String errorMessage, List<AdEvent> events) {
    // Error-only result, so data is null.
    this(null, errorType, errorMessage, events);
  }

  public ReportResult(JSONObject data, List<AdEvent> events) {
    // Success result, so both error fields are null.
    this(data, null, null, events);
  }

  public List<AdEvent> getEvents() {
    return mEvents;
  }
  
  /**
   * Answers true whatever the data or error fields hold.
   */
  public boolean shouldRetry() {
    // Report calls are always retriable
    return true;
  }
}
