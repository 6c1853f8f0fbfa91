/*
 * The base of the ad engine plugin's calls. Every call carries the client id and the context
 * parameters (the app's package and version, and the device), to which copyContextParameters adds
 * a caller's own. The plugin name is "adEngine", or "adEngine-staging" after
 * setPluginName("adEngine-staging"); it takes effect for calls made after it is set. The client
 * storage commands of an answer (its data's "clientStorage") go to the shared client storage.
 */
package com.meldelix.sdk.mobileads.adengine;

import android.content.Context;
import android.os.Build;

import com.meldelix.sdk.mobileads.json.JSONObjectBuilder;
import com.meldelix.sdk.mobileads.service.ApiCall;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdEngineMethodCall<Result extends AdEngineResult> extends ApiCall<Result> {
    private static volatile String sPluginName = "adEngine";

    interface Parameter {
        String ClientId = "clientId";
        String Context = "context";
    }

    private static final String CLIENT_STORAGE = "clientStorage";

    private final Context mContext;
    private final int mClientId;
    private final JSONObject mContextParameters = new JSONObject();

    public AdEngineMethodCall(Context context, String method, int clientId) {
        super(sPluginName, method);
        mContext = context;
        mClientId = clientId;
        JSONObjectBuilder builder = new JSONObjectBuilder();
        builder.put("package", context.getPackageName());
        builder.put("os", "Android");
        builder.put("osVersion", Build.VERSION.RELEASE);
        builder.put("model", Build.MODEL);
        builder.put("locale", Locale.getDefault().toString());
        builder.copyTo(mContextParameters);
    }

    public static void setPluginName(String pluginName) {
        sPluginName = pluginName;
    }

    public void copyContextParameters(JSONObject contextParameters) {
        JSONObjectBuilder.copyJSON(contextParameters, mContextParameters);
    }

    @Override
    public JSONObject getParameters() throws JSONException {
        JSONObject parameters = new JSONObject();
        parameters.put(Parameter.ClientId, mClientId);
        parameters.put(Parameter.Context, mContextParameters);
        return parameters;
    }

    @Override
    protected void postExecute(Result result) {
        Object data = result.getData();
        JSONObject commands = data instanceof JSONObject ? ((JSONObject) data).optJSONObject(CLIENT_STORAGE) : null;
        if (commands != null) {
            AdEngineClientStorage.getSharedStorage(mContext).applyCommands(commands);
        }
    }
}
