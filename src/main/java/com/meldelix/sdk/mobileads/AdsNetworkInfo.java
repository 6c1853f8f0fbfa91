/*
 * Holds the results of mediation setup, namely initialisation duration, mediator and a network
 * map, filled in by initialize.
 */
package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.mediator.MediatorType;

import java.util.HashMap;
import java.util.Map;

public class AdsNetworkInfo {

  public static final String INITIALIZATION_DURATION = "initializationDuration";
  public static final String MEDIATOR = "mediator";
  public static final String EOS_ASSIGNMENTS = "eosAssignments";
  public static final String NETWORKS = "networks";
  
  private String initializationDuration;
  private MediatorType mediator;
  /**
   * Starts empty, so getNetworks returns a map even before initialize supplies one.
   */
  private Map<String, String> networks = new HashMap<>();
  
  public String getInitializationDuration() {
    return initializationDuration;
  }
  
  public String getMediator() {
    // Requires an earlier initialize call with a non-null mediator; until then mediator is null
    // and this dereference throws.
    return mediator.toString();
  }
  
  public Map<String, String> getNetworks() {
    return networks;
  }
  
  public void initialize(Map<String, String> newNetworks,
      Long newInitializationDuration, MediatorType newMediator) {
    
    // Only non-null arguments overwrite, so a partial call keeps earlier values; a duration of 250
    // is stored as the string 250.
    if (newInitializationDuration != null)
      initializationDuration = newInitializationDuration.toString();
    if (newMediator != null)
      mediator = newMediator;
    if (newNetworks != null)
      networks = newNetworks;
  }
}
