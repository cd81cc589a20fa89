/*
 * Wraps config and placementId unchanged in a new ad object whose type is "2".
 */
package com.dorvalor.plugin.a.e;

import org.json.JSONObject;

/**
 * Builds the ad of type "2".
 */
public class a {
    public static com.dorvalor.plugin.a.c.a a(JSONObject config, String placementId) {
        return new com.dorvalor.plugin.a.c.a("2", placementId, config);
    }
}
