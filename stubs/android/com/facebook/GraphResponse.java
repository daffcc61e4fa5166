// A stand-in for the Facebook Graph API response (sign-in service), which cannot be reached here:
// the JSON object the stand-in request answers with.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject jsonObject;

    /**
     * Only the JSON object is kept; the SDK's response also carries the request, raw response and
     * any error.
     */
    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }
}
