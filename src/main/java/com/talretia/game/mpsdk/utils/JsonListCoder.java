/*
 * decode parses the text and converts nested values through JsonObjectCoder.toList; encode
 * serialises through JSONArray. Either one returns the caller's defaultValue instead of throwing.
 */
package com.talretia.game.mpsdk.utils;

import androidx.annotation.RestrictTo;

import org.json.JSONArray;

import java.util.List;

/**
 * JSON array text to and from List, with JsonObjectCoder's rules for nested values.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class JsonListCoder {

    public static List<Object> decode(String text, List<Object> defaultValue) {
        try {
            // Text that is not a JSON array, such as "{}", throws here and yields defaultValue.
            return JsonObjectCoder.toList(new JSONArray(text));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static String encode(List list, String defaultValue) {
        try {
            return new JSONArray(list).toString();
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
