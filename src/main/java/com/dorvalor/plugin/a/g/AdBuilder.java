/*
 * Builds an ad object from per-type JSON config held by a container and hands it to a callback. A
 * null container is answered at once; otherwise a Runnable is passed to
 * com.dorvalor.plugin.a.g.a.a.a().a(...). Inside it, the map from container.d() is looked up by
 * type, that entry's d string is parsed as JSON, and a switch on type picks the parser. A missing
 * piece, an unmatched type or any exception all yield null.
 */
package com.dorvalor.plugin.a.g;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class AdBuilder {

    /**
     * Not among the switch cases in build, so passing it gives a null ad even when a config entry
     * exists for it.
     */
    public static final String TYPE_A = "a";

    public interface Callback {
        void onResult(com.dorvalor.plugin.a.c.a ad);
    }

    /**
     * type is both the map key and the switch selector. For example, "6" reads the "6" entry and
     * calls com.dorvalor.plugin.a.e.d.a with the parsed JSON, that entry and placementId.
     */
    public static void build(final com.dorvalor.plugin.b.a container, final String type, final String placementId, final Callback callback) {
        if (null ==container) {
            if (callback != null) {
                callback.onResult(null);
            }
            return;
        }
        com.dorvalor.plugin.a.g.a.a.a().a(new Runnable() {
            @Override
            public final void run() {
                com.dorvalor.plugin.a.c.a ad = null;
                try {
                    ConcurrentHashMap<String , com.dorvalor.plugin.a.c.b> confMaps = container.d();
                    if (null == confMaps) {
                        if (callback != null) {
                            callback.onResult(null);
                        }
                        return;
                    }
                    // ConcurrentHashMap rejects null keys, so a null type throws here, and the
                    // catch below turns it into a null result.
                    com.dorvalor.plugin.a.c.b realConfig = confMaps.get(type);
                    String adStr = realConfig != null ? realConfig.d : "";
                    if (TextUtils.isEmpty(adStr)) {
                        if (callback != null) {
                            callback.onResult(null);
                        }
                        return;
                    }
                    JSONObject object = new JSONObject(adStr);
                    switch (type) {
                        case "2":
                            ad = com.dorvalor.plugin.a.e.a.a(object,placementId);
                            break;
                        case "6":
                            ad = com.dorvalor.plugin.a.e.d.a(object,realConfig, placementId);
                            break;
                        case "8":
                            ad = com.dorvalor.plugin.a.e.b.a(object,realConfig, placementId);
                            break;
                        case "15":
                            ad = com.dorvalor.plugin.a.e.g.a(object,realConfig, placementId);
                            break;
                        case "28":
                            ad = com.dorvalor.plugin.a.e.c.a(object,realConfig, placementId);
                            break;
                        case "29":
                            ad = com.dorvalor.plugin.a.e.f.a(object,realConfig, placementId);
                            break;
                    }
                } catch (Throwable th) {
                }
                // Reached after a break, an unmatched type or a caught exception, so the caller
                // gets null rather than an error.
                if (callback != null) {
                    callback.onResult(ad);
                }
            }
        });
    }
}
