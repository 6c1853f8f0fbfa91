/* Stand-in for Chartboost Helium (an ad mediation service, not rebuilt here): an ad request's keywords, of at most 64
 * characters each. */
package com.chartboost.heliumsdk.domain;

import java.util.HashMap;
import java.util.Map;

public class Keywords {
    private final Map<String, String> mKeywords = new HashMap<>();

    public boolean set(String key, String value) {
        if (key.length() > 64 || value.length() > 64) {
            return false;
        }
        mKeywords.put(key, value);
        return true;
    }
}
