/*
 * A url plus the form params and headers that WeldemexApp.addRequest hands to Volley; both maps
 * start empty.
 */
package com.weldemex.kuozhi.v3.model.sys;

import java.util.HashMap;

public class RequestUrl {
    public String url;
    public HashMap<String, String> params = new HashMap<>();
    public HashMap<String, String> heads = new HashMap<>();

    public RequestUrl(String url) {
        this.url = url;
    }

    /**
     * Takes keys and values in turn: {"startTime", "09:00", "endTime", "11:00"}.
     */
    public void setParams(String[] keyValuePairs) {
        // The array needs an even length; a repeated key keeps its last value.
        for (int i = 0; i < keyValuePairs.length; i += 2) {
            params.put(keyValuePairs[i], keyValuePairs[i + 1]);
        }
    }
}
