package com.dorvalor.plugin.b;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The container of ad configs, by ad type; its owner fills the map that d() returns.
 */
public class a {

    private final ConcurrentHashMap<String, com.dorvalor.plugin.a.c.b> configs = new ConcurrentHashMap<>();

    /**
     * This is the live map, not a copy, so the owner's puts are seen by every reader.
     * ConcurrentHashMap refuses null keys and values.
     */
    public ConcurrentHashMap<String, com.dorvalor.plugin.a.c.b> d() {
        return configs;
    }
}
