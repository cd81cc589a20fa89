/*
 * decode parses with JSONObject, then toMap and toList recurse through toJava, turning each nested
 * JSONObject into a HashMap and each JSONArray into an ArrayList; encode goes back through
 * JSONObject. Both return defaultValue on any exception.
 */
package com.talretia.game.mpsdk.utils;

import androidx.annotation.RestrictTo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JSON object text to and from Map; nested objects become Maps and arrays Lists.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class JsonObjectCoder {

    public static Map<String, Object> decode(String text, Map<String, Object> defaultValue) {
        try {
            // Valid JSON that is not an object, such as "[1]", throws and returns the same
            // defaultValue instance.
            return toMap(new JSONObject(text));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static String encode(Map map, String defaultValue) {
        try {
            return new JSONObject(map).toString();
        } catch (Exception e) {
            return defaultValue;
        }
    }

    static Map<String, Object> toMap(JSONObject object) {
        // A HashMap, so the key order of the text is not kept.
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toJava(object.opt(key)));
        }
        return map;
    }

    static List<Object> toList(JSONArray array) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(toJava(array.opt(i)));
        }
        return list;
    }

    private static Object toJava(Object value) {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        // Strings, numbers, booleans and JSONObject.NULL pass through unchanged; a string holding
        // JSON text stays a string.
        return value;
    }
}
