/*
 * Wraps config and placementId unchanged in a new ad object whose type is "8".
 */
package com.dorvalor.plugin.a.e;

import org.json.JSONObject;

/**
 * Builds the ad of type "8".
 */
public class b {
    public static com.dorvalor.plugin.a.c.a a(JSONObject config, com.dorvalor.plugin.a.c.b stored, String placementId) {
        return new com.dorvalor.plugin.a.c.a("8", placementId, config);
    }
}
