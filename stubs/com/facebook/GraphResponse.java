// Stand-in for the Facebook SDK's GraphResponse.
package com.facebook;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject object;

    GraphResponse(JSONObject object) {
        this.object = object;
    }

    public String getRawResponse() {
        return object == null ? null : object.toString();
    }

    public JSONObject getJSONObject() {
        return object;
    }

    /**
     * Always null in this stub; the SDK returns the body here when it is a JSON array.
     */
    public JSONArray getJSONArray() {
        return null;
    }
}
