/*
 * A null-tolerant lookup on an org.json object that returns the raw value without converting it.
 */
package com.evtator.smartband.utils;

import org.json.JSONObject;

public class JsonUtils {

    /**
     * The value stored under key, as org.json holds it (Integer, String, JSONObject...), or null
     * when the object or the key is missing.
     */
    public static Object getJsonValue(JSONObject json, String key) {
        if (json == null || key == null) {
            return null;
        }
        // A key present with JSON null yields JSONObject.NULL, not null.
        return json.opt(key);
    }
}
