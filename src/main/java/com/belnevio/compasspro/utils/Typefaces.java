/*
 * Loads fonts from the "fonts/" assets folder and caches each Typeface by name, so later requests
 * for that name return the same instance. A null or empty name, or a failed load, gives null and
 * caches nothing.
 */
package com.belnevio.compasspro.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

public class Typefaces {
    private final static String TAG = "Info";

    private final static Hashtable<String, Typeface> cache = new Hashtable<>();

    public static Typeface get(Context c, String name) {
        if (name == null || name.length() == 0) {
            return null;
        }
        // Locking the map makes the check and the put one step, so two threads cannot both load
        // the same font.
        synchronized (cache) {
            if (!cache.containsKey(name)) {
                try {
                    Typeface t = Typeface.createFromAsset(c.getAssets(), "fonts/" + name);
                    cache.put(name, t);
                } catch (Exception e) {
                    Log.e(TAG, "Could not get typeface '" + name + "' because " + e.getMessage());
                    return null;
                }
            }
            return cache.get(name);
        }
    }
}
