// Stand-in for the Facebook SDK's Response (see Request).
package com.facebook;

import org.json.JSONObject;

/**
 * One Graph answer: its JSON object, or no graph object when the request failed.
 */
public class Response {

    private final JSONObject mJson;

    Response(JSONObject json) {
        mJson = json;
    }

    public GraphObject getGraphObject() {
        return mJson == null ? null : new GraphObject(mJson);
    }

    public static class GraphObject {
        private final JSONObject mJson;

        GraphObject(JSONObject json) {
            mJson = json;
        }

        public JSONObject getInnerJSONObject() {
            return mJson;
        }
    }
}
