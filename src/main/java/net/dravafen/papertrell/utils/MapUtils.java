package net.dravafen.papertrell.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Turns JSON into plain Java maps and lists (for templates).
 */
public class MapUtils {

    /**
     * Puts every key of the object into map: objects become maps, arrays lists, JSON null null.
     */
    public static void toJavaMap(JSONObject json, Map<String, Object> map) throws JSONException {
        // Keys already in the map are overwritten, and other keys are kept.
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toJava(json.get(key)));
        }
    }

    private static Object toJava(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            Map<String, Object> map = new HashMap<String, Object>();
            // Nested objects and arrays are converted recursively, at any depth.
            toJavaMap((JSONObject) value, map);
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.get(i)));
            }
            return list;
        }
        // The JSONObject.NULL marker becomes Java null. Strings, numbers and booleans pass through
        // unchanged.
        return value == JSONObject.NULL ? null : value;
    }
}
