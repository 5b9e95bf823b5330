// Stand-in for the Facebook SDK's GraphRequest (not served by any registry): only the members this app calls.
// No network: "me" is answered from the data the access token carries, any other request with an empty response.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET,
                response -> callback.onCompleted(response.getJSONObject(), response));
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(
                () -> callback.onCompleted(new GraphResponse("me".equals(graphPath) ? me() : null)));
    }

    /** The fields asked for in "fields" (by default id, email, birthday, gender) that the account has. */
    private JSONObject me() {
        if (accessToken == null) {
            return null;
        }
        String fields = "id,email,birthday,gender";
        if (parameters != null && parameters.getString("fields") != null) {
            fields = parameters.getString("fields");
        }
        JSONObject me = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                me.put(field.trim(), accessToken.profile.getString(field.trim()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return me;
    }
}
