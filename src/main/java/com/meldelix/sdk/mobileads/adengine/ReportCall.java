/*
 * Builds the report request for one or more ad events, adding them as a JSON array to the base
 * call parameters. The same event list is handed to the ReportResult it creates, so the result
 * knows which events the response covers.
 */
package com.meldelix.sdk.mobileads.adengine;

import android.content.Context;

import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.network.SimpleHttpResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Call object for the Report method call.
 */
public class ReportCall extends AdEngineMethodCall<ReportResult> {
  private static final String METHOD = "report";
  
   /**
    * Collection of parameter keys used by this class when constructing the args JSONObject.
    */
  interface ReportParameter {
    String Events = "events";
  }
  
  private final List<AdEvent> mEvents;
  
  /**
   * Create a new ReportCall object with the specified event.
   * 
   * @param context Context passed to the method call.
   * @param event Event to report.
   */
  public ReportCall(Context context, AdEvent event, int clientId) {
    super(context, METHOD, clientId);
    // Capacity of one, since this constructor always wraps a single event.
    mEvents = new ArrayList<AdEvent>(1);
    mEvents.add(event);
  }

  /**
   * Create a new ReportCall object with the specified events.
   * 
   * @param context Context passed to the method call.
   * @param events Events to report.
   */
  public ReportCall(Context context, List<AdEvent> events, int clientId) {
    super(context, METHOD, clientId);
    // Copied so later changes to the caller's list don't alter what this call sends.
    mEvents = new ArrayList<AdEvent>(events);
  }

  @Override
  public ReportResult createResult(SimpleHttpResponse httpResult) {
    // The result gets this call's own list rather than a copy.
    return new ReportResult(httpResult, mEvents);
  }
  
  /**
   * Retrieves the events for this Report call's request.
   * 
   * @return List of AdEvent objects for this report call's request.
   */
  public List<AdEvent> getEvents() {
    return mEvents;
  }
  
  @Override
  public JSONObject getParameters() throws JSONException {
    
    JSONObject args = super.getParameters();
    
    JSONArray events = new JSONArray();
    // Events keep their list order in the array; an empty list sends an empty array.
    for(int i=0; i < mEvents.size(); i++) {
      events.put(mEvents.get(i).toJSONObject());
    }
    args.put(ReportCall.ReportParameter.Events, events);
    
    return args;
  }
}
