/*
 * Static helpers around org.json reads and writes that catch errors, print them, and return a
 * fallback instead of throwing: an empty object or array, -1 or 0 for numbers, "" for strings,
 * false for booleans. Several build on each other: the list readers use getArray and getObject,
 * getBoolean falls back to getInt, and hasKey goes through getString.
 */
package com.belnevio.compasspro.utils;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    /**
     * Deep copy by serializing and reparsing, so later edits to the clone do not reach root. Only
     * JSONException is caught, so a null root throws.
     */
    public static JSONArray cloneJsonArray(JSONArray root) {
        JSONArray clone = new JSONArray();

        try {
            clone = new JSONArray(root.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return clone;
    }

    /**
     * Same serialize-and-reparse copy for objects, giving an empty object if reparsing fails.
     */
    public static JSONObject cloneJsonObject(JSONObject root) {
        JSONObject clone = new JSONObject();

        try {
            clone = new JSONObject(root.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return clone;
    }

    /**
     * Text that does not parse as an array yields an empty array rather than an error.
     */
    public static JSONArray createJsonArray(String json) {

        JSONArray newJsonArray = new JSONArray();

        try {
            newJsonArray = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return newJsonArray;
    }

    /**
     * Keeps list order: element i of the list becomes index i of the array.
     */
    public static JSONArray createJsonArray(ArrayList<JSONObject> arrJsonObject) {
        JSONArray result = new JSONArray();
        for (JSONObject object : arrJsonObject) result.put(object);

        return result;
    }

    public static JSONObject createObject(String json) {
        // A null string gets an empty object without reaching the parser.
        if (json == null) {
            return new JSONObject();
        }

        JSONObject newObject = new JSONObject();

        try {
            newObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return newObject;
    }

    /**
     * If the element is an object rather than an array, it is wrapped in a one-element array, so
     * [[1,2],{"a":1}] at index 1 gives [{"a":1}]; anything else gives an empty array.
     */
    public static JSONArray getArray(JSONArray array, int index) {
        JSONArray resultArray = new JSONArray();

        try {
            resultArray = array.getJSONArray(index);
        } catch (JSONException e1) {
            e1.printStackTrace();

            try {
                resultArray.put(array.getJSONObject(index));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return resultArray;
    }

    /**
     * Same wrapping by key: {"k":{"a":1}} gives [{"a":1}], and a missing key gives an empty array.
     */
    public static JSONArray getArray(JSONObject object, String key) {
        JSONArray resultArray = new JSONArray();

        try {
            resultArray = object.getJSONArray(key);
        } catch (JSONException e1) {
            e1.printStackTrace();

            try {
                resultArray.put(object.getJSONObject(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return resultArray;
    }

    /**
     * Falls back to the integer value: 1 gives true, while any other number or an unreadable key
     * (getInt's -1) gives false.
     */
    public static boolean getBoolean(JSONObject object, String key) {
        boolean result;

        try {
            result = object.getBoolean(key);
        } catch (Exception e1) {
            e1.printStackTrace();
            result  = getInt(object, key) == 1;
        }

        return result;
    }

    public static double getDouble(JSONObject object, String key) {
        // The -1 fallback cannot be told apart from a stored -1; the same holds for getFloat,
        // getInt and getLong.
        double result = -1;

        try {
            result = object.getDouble(key);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("myLogs", key);
        }

        return result;
    }

    public static float getFloat(JSONObject object, String key) {
        float result = -1;

        try {
            // Read as a double and then narrowed, so precision beyond float is lost.
            result = (float) object.getDouble(key);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("myLogs", key);
        }

        return result;
    }

    public static int getInt(JSONObject object, String key) {
        int result = -1;

        try {
            result = object.getInt(key);
        } catch (Exception e1) {
            e1.printStackTrace();
            Log.d("myLogs", key);
        }

        return result;
    }

    public static int getIntDefZero(JSONObject object, String key) {
        int result = 0;

        try {
            result = object.getInt(key);
        } catch (Exception e1) {
            e1.printStackTrace();
            Log.d("myLogs", key);
        }

        return result;
    }

    /**
     * An unparseable string gives an empty list; elements that are not objects become empty
     * objects through getObject, so the list length equals the array length.
     */
    public static ArrayList<JSONObject> getJsonObjectsList(String json) {
        try {
            JSONArray items = new JSONArray(json);
            ArrayList<JSONObject> arrJsonObjects = new ArrayList<>(items.length());
            for (int i = 0; i < items.length(); i++) {
                arrJsonObjects.add(getObject(items, i));
            }
            return arrJsonObjects;
        } catch (JSONException e) {
            Log.e("Info", "error = " + e.getLocalizedMessage());
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public static ArrayList<JSONObject> getJsonObjectsList(JSONArray items) {
        ArrayList<JSONObject> arrJsonObjects = new ArrayList<>(items.length());

        for (int i = 0; i < items.length(); i++) {
            arrJsonObjects.add(getObject(items, i));
        }

        return arrJsonObjects;
    }

    /**
     * Through getArray, a single object stored under the key becomes a one-item list.
     */
    public static ArrayList<JSONObject> getJsonObjectsList(JSONObject object, String key) {
        JSONArray items = getArray(object, key);

        ArrayList<JSONObject> arrJsonObjects = new ArrayList<>(items.length());
        for (int i = 0; i < items.length(); i++) {
            arrJsonObjects.add(getObject(items, i));
        }

        return arrJsonObjects;
    }

    public static Long getLong(JSONObject object, String key) {
        // Boxed Long with -1L as the fallback; getLongDefZero differs only by using 0L.
        Long result = -1L;

        try {
            result = object.getLong(key);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("myLogs", key);
        }

        return result;
    }

    public static Long getLongDefZero(JSONObject object, String key) {
        Long result = 0L;

        try {
            result = object.getLong(key);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("myLogs", key);
        }

        return result;
    }

    /**
     * On failure the fresh empty object is not attached to the array, so edits to it are not
     * stored there.
     */
    public static JSONObject getObject(JSONArray array, int index) {
        JSONObject result = new JSONObject();

        try {
            result = array.getJSONObject(index);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static JSONObject getObject(JSONObject object, String key) {
        JSONObject result = new JSONObject();

        try {
            result = object.getJSONObject(key);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("myLogs", key);
        }

        return result;
    }

    public static String getString(JSONArray array, int index) {
        String result = "";

        try {
            result = array.getString(index);
        } catch (Exception e1) {
            e1.printStackTrace();
            Log.d("myLogs", index + "");
        }

        return result;
    }

    public static String getString(JSONObject object, String key) {
        String result = "";
        String tempText = "";

        try {
            tempText = object.getString(key);
            // Text that lowercases to "null", such as "NULL" or "Null", gives "", just as a
            // missing key does.
            if (tempText.toLowerCase().contentEquals("null")) {
                return result;
            }
            result = tempText;
        } catch (Exception e1) {
            e1.printStackTrace();
            Log.d("myLogs", key);
        }

        return result;
    }

    public static ArrayList<String> getStringList(JSONObject object, String key) {
        JSONArray array = getArray(object, key);

        ArrayList<String> arrStrings = new ArrayList<>(array.length());
        // Elements for which getString throws are skipped, so the result can be shorter than the
        // array.
        for (int i = 0; i < array.length(); i++) {
            try {
                arrStrings.add(array.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return arrStrings;
    }

    /**
     * True only when the key exists and its string form is neither empty nor null: {"a":""} gives
     * false, while {"a":"x"} gives true.
     */
    public static boolean hasKey(JSONObject object, String key) {
        String result = "";

        if (object.has(key)) {
            result = getString(object, key);
            if (result.length() > 0 && !result.contentEquals("null")) {
                return true;
            }
        }

        return false;
    }

    public static JSONObject setInt(JSONObject object, String key, int value) {
        JSONObject result = new JSONObject();

        try {
            // put changes object in place and returns it; on failure a new empty object is
            // returned instead of object.
            result = object.put(key, value);
        } catch (Exception e1) {
            e1.printStackTrace();
            Log.d("myLogs", key);
        }

        return result;
    }
}
