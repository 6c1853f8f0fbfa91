/*
 * Describes a request to the optimize plugin's assignments method, version v3, asking for
 * experiment assignments for one player. The constructor stores the token, the app id override and
 * the request inputs. getParameters turns those inputs into the JSON request body. createResult
 * wraps the HTTP response in a FetchAssignmentsResult.
 */
package com.meldelix.sdk.mobileads.eos;

import com.meldelix.sdk.mobileads.network.SimpleHttpResponse;
import com.meldelix.sdk.mobileads.service.ApiCall;
import com.meldelix.sdk.mobileads.service.ApiToken;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchAssignmentsCall extends ApiCall<FetchAssignmentsResult> {
    private static final String PLUGIN = "optimize";
    private static final String METHOD = "assignments";
    private static final String VERSION = "v3";
    private final String mPlayerId;
    private final int mClientId;
    private final Map<String, String> mGameAttributes;
    private final Map<String, String> mZADEAttributes;
    private final List<String> mExperiments;

    public FetchAssignmentsCall(ApiToken simpleApiToken, String appId, String playerId, int clientId, Map<String, String> gameAttributes,
                                Map<String, String> ZADEAttributes, List<String> experiments) {
        // The plugin, method and version are fixed for every instance; the token and app id
        // override are set right after, before any parameters are built.
        super(PLUGIN, METHOD, VERSION);
        this.setToken(simpleApiToken);
        this.mPlayerId = playerId;
        this.mClientId = clientId;
        this.mGameAttributes = gameAttributes;
        this.mZADEAttributes = ZADEAttributes;
        this.mExperiments = experiments;
        this.setOverrideAppId(appId);
    }

    @Override
    public FetchAssignmentsResult createResult(SimpleHttpResponse response) {
        return new FetchAssignmentsResult(response);
    }

    @Override
    public JSONObject getParameters() throws JSONException {
        JSONObject params = new JSONObject();
        params.put(FetchAssignmentsParameterKey.PlayerId, this.mPlayerId);
        params.put(FetchAssignmentsParameterKey.ZID, this.mPlayerId); // Alias for playerId
        params.put(FetchAssignmentsParameterKey.ClientId, this.mClientId);

        // attributes
        JSONObject attributes = new JSONObject();
        // Game and ZADE attributes share one object under the request.custom. prefix, e.g. game
        // key level becomes request.custom.level. ZADE entries are written second, so on a shared
        // key the ZADE value replaces the game value.
        if (this.mGameAttributes != null) {
            for (String key : this.mGameAttributes.keySet()) {
                attributes.put(FetchAssignmentsParameterKey.AttributesKeyPrefix + key,
                        this.mGameAttributes.get(key));
            }
        }

        if (this.mZADEAttributes != null) {
            for (String key : this.mZADEAttributes.keySet()) {
                attributes.put(FetchAssignmentsParameterKey.AttributesKeyPrefix + key,
                        this.mZADEAttributes.get(key));
            }
        }

        // The attributes object is sent only when it has at least one entry; null or empty maps
        // leave the key out entirely.
        if (attributes.length() > 0) {
            params.put(FetchAssignmentsParameterKey.Attributes, attributes);
        }

        // experiments
        if (this.mExperiments != null && this.mExperiments.size() > 0) {
            JSONArray experimentList = new JSONArray();
            for (String experiment : this.mExperiments) {
                JSONObject exp = new JSONObject();
                exp.put(FetchAssignmentsParameterKey.Experiment, experiment);
                experimentList.put(exp);
            }
            params.put(FetchAssignmentsParameterKey.Assignments, experimentList);
        }

        return params;
    }

    /**
     * JSON field names and the attribute prefix used when building the request body.
     */
    interface FetchAssignmentsParameterKey {
        String PlayerId = "playerId";
        String ZID = "zid";
        String ClientId = "clientId";
        String Attributes = "attributes";
        String AttributesKeyPrefix = "request.custom.";
        String Assignments = "assignments";
        String Experiment = "experiment";
        String AppId = "app-id";
    }
}
