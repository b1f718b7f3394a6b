// Part of the Facebook stand-in (see Session): a request's answer, a graph object or an error.
package com.facebook;

import org.json.JSONObject;

public class Response {
    private final JSONObject graphObject;
    private final String error;

    Response(JSONObject graphObject, String error) {
        this.graphObject = graphObject;
        this.error = error;
    }

    public JSONObject getGraphObject() {
        return graphObject;
    }

    public String getError() {
        return error;
    }
}
