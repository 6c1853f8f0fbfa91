/*
 * Keeps pending incentivized credits in an in-memory map keyed by reward claim, mirrored in a
 * private SharedPreferences file where each credit is stored as JSON text under that claim. The
 * single shared instance loads the file once at construction. After that, saveCredit and
 * removeCredit change the map at once under its own monitor and queue the matching preference
 * write on a shared thread pool, where mWriteLock keeps edits from interleaving. Readers get
 * snapshot copies.
 */
package com.meldelix.sdk.mobileads.adengine;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.meldelix.sdk.mobileads.execution.ServiceThreadPoolExecutor;
import com.meldelix.sdk.mobileads.model.IncentivizedCredit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class PendingCreditStorage {

  private static final String SHARED_PREFS = "adengine_pendingcredits";
  private static final String LOG_TAG = PendingCreditStorage.class.getSimpleName();

  /**
   * Created lazily by getSharedStorage; the context is used only on that first call.
   */
  private static PendingCreditStorage sStorage;

  /**
   * Guards only the background preference commits; the in-memory map is locked on itself.
   */
  private Object mWriteLock = new Object();
  private SharedPreferences mPrefs;
  /**
   * Keyed by reward claim, so saving a second credit with the same claim replaces the first.
   */
  private final Map<String, IncentivizedCredit> mCredits;

  /**
   * Creates a storage backed by shared preferences.
   * 
   * @param context Context used to open the shared preferences.
   */
  PendingCreditStorage(Context context) {
    mPrefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);

    // Read out credits from disk
    mCredits = readCredits();
  }

  /**
   * Shared storage system.
   * 
   * @param context Context used to create the storage on first use.
   * @return The shared storage instance.
   */
  public static synchronized PendingCreditStorage getSharedStorage(Context context) {
    if (sStorage == null) {
      sStorage = new PendingCreditStorage(context);
    }

    return sStorage;
  }

  public List<IncentivizedCredit> getPendingCredits() {
    synchronized (mCredits) {
      // The copy is made under the map lock, so later saves or removals don't affect the returned
      // list.
      return new ArrayList<IncentivizedCredit>(mCredits.values());
    }
  }

  /**
   * Similar to {@link #getPendingCredits()} but the result is a JSON String.
   * 
   * @return JSON array of the pending credits as a String.
   */
  public String getPendingCreditsAsJson() {
    List<IncentivizedCredit> pendingCredits = getPendingCredits();

    JSONArray array = new JSONArray();
    for(IncentivizedCredit credit : pendingCredits) {
      array.put(credit.toJson());
    }

    return array.toString();
  }

  Map<String, IncentivizedCredit> readCredits() {

    Map<String, IncentivizedCredit> credits = new HashMap<String, IncentivizedCredit>();

    // Read all entries from shared prefs
    Map<String, ?> jsonCredits = mPrefs.getAll();
    if (jsonCredits == null) {
      // Should not happen but still
      return credits;
    }

    IncentivizedCredit credit;
    Set<? extends Map.Entry<String, ?>> entrySet = jsonCredits.entrySet();
    for(Map.Entry<String, ?> entry : entrySet) {
      Object value = entry.getValue();
      // Only string entries are parsed; other value types are skipped, and entries whose JSON
      // fails to parse are logged and left out of the map but stay in the file.
      if(value instanceof String) {
        try {
          credit = new IncentivizedCredit((String)value);
          credits.put(entry.getKey(), credit);
        } catch(JSONException e) {
          Log.e(LOG_TAG, "Error parsing IncentivizedCredit", e);
        }
      }
    }

    return credits;
  }

  public void removeCredit(final IncentivizedCredit credit) {
    // A credit without a claim has no key, so it is ignored.
    if(credit == null || TextUtils.isEmpty(credit.getRewardClaim())) {
      return;
    }

    synchronized(mCredits) {
      mCredits.remove(credit.getRewardClaim());
    }

    // Prefs are committed on background thread
    ServiceThreadPoolExecutor.getSharedThreadPool().execute(new Runnable() {
      @Override
      public void run() {
        synchronized(mWriteLock) {
          SharedPreferences.Editor editor = mPrefs.edit();
          // The map entry is already gone when this runs, so getPendingCredits reflects the
          // removal even before the file does.
          editor.remove(credit.getRewardClaim());
          editor.commit();
        }
      }
    });
  }

  /**
   * Same as {@link #removeCredit(IncentivizedCredit)} but requires the credit as a JSON String.
   * 
   * @param creditJson the credit as a JSON String
   */
  public void removeCredit(String creditJson) {
    try {
      // The credit is rebuilt from JSON only to obtain its claim; malformed JSON is logged and
      // nothing is removed.
      removeCredit(new IncentivizedCredit(creditJson));
    } catch(JSONException e) {
      Log.e(LOG_TAG, "Error parsing IncentivizedCredit", e);
    }
  }

  public void saveCredit(final IncentivizedCredit credit) {

    if(credit == null || TextUtils.isEmpty(credit.getRewardClaim())) {
      return;
    }

    synchronized (mCredits) {
      mCredits.put(credit.getRewardClaim(), credit);
    }

    // Perform all operation on background thread so the main thread isn't slowed down.
    ServiceThreadPoolExecutor.getSharedThreadPool().execute(new Runnable() {
      @Override
      public void run() {
        synchronized (mWriteLock) {
          SharedPreferences.Editor editor = mPrefs.edit();
          // Stores the credit's JSON text under its claim, the form readCredits parses when the
          // storage is next constructed.
          editor.putString(credit.getRewardClaim(), credit.toJsonString());
          editor.commit();
        }
      }
    });
  }

  /**
   * Same as {@link #saveCredit(IncentivizedCredit)} but requires the credit as a JSON String.
   * 
   * @param creditJson the credit as a JSON String
   * @param slotName the name of the ad slot
   * @param impressionId the id of the impression
   */
  public void saveCredit(String creditJson, String slotName, String impressionId) {
    try {
      // Malformed JSON is logged and dropped, so neither the map nor the file changes.
      saveCredit(new IncentivizedCredit(creditJson, slotName, impressionId));
    } catch(JSONException e) {
      Log.e(LOG_TAG, "Error parsing IncentivizedCredit", e);
    }
  }

}
