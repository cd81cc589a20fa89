package com.dorvalor.plugin.a.c;

import org.json.JSONObject;

/**
 * An ad built by AdBuilder: its type, placement id and parsed config.
 */
public class a {
    /**
     * type is the string the builder passed, such as "2" or "8"; the constructor does not check
     * it.
     */
    public final String type;
    public final String placementId;
    public final JSONObject config;

    public a(String type, String placementId, JSONObject config) {
        this.type = type;
        this.placementId = placementId;
        this.config = config;
    }
}
