/*
 * Process-wide settings and shared state behind one lazily created instance. load() copies the
 * "settings" SharedPreferences into public fields, callers read and change those fields directly,
 * and save() writes them back. The context comes from NVApplication.getContext(), so load() and
 * save() need the application to be up. weatherUrl is read by load() but never written by save(),
 * and isAdShowed and currentLocation are kept in memory only.
 */
package com.belnevio.compasspro.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.widget.Toast;

import com.belnevio.compasspro.NVApplication;
import com.belnevio.compasspro.R;

/**
 * The app's settings and shared state. The settings are read from SharedPreferences when the app
 * starts and written back by save().
 */
public class AppManager {

    /**
     * Created on the first getInstance() call and kept in a static field for the rest of the
     * process.
     */
    private static AppManager instance;

    /**
     * The defaults here match those load() passes, so a fresh install reads the same values before
     * and after load().
     */
    public int themeType = 0;
    public int cordType = 0;
    public boolean isTrueNorth = false;
    public boolean isMetric = true;
    public boolean isAdsRemoved = false;
    public boolean isAdShowed = false;
    /**
     * Time in ms until which a watched rewarded video keeps the ads off.
     */
    public long adsRemovedUntil = 0;
    /**
     * Address of the weather service, from the "weatherUrl" preference or R.string.weather_url.
     */
    public String weatherUrl;
    /**
     * Set elsewhere and read by Compass for declination and by YahooWeatherHelper as the fallback
     * place; null until a fix arrives.
     */
    public Location currentLocation;

    public static AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    private static SharedPreferences preferences() {
        return NVApplication.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public void load() {
        SharedPreferences prefs = preferences();
        themeType = prefs.getInt("themeType", 0);
        cordType = prefs.getInt("cordType", 0);
        isTrueNorth = prefs.getBoolean("isTrueNorth", false);
        isMetric = prefs.getBoolean("isMetric", true);
        isAdsRemoved = prefs.getBoolean("isAdsRemoved", false);
        adsRemovedUntil = prefs.getLong("adsRemovedUntil", 0);
        weatherUrl = prefs.getString("weatherUrl", NVApplication.getContext().getString(R.string.weather_url));
    }

    /**
     * apply() writes the file in the background, while the in-memory preferences change at once.
     */
    public void save() {
        preferences().edit()
                .putInt("themeType", themeType)
                .putInt("cordType", cordType)
                .putBoolean("isTrueNorth", isTrueNorth)
                .putBoolean("isMetric", isMetric)
                .putBoolean("isAdsRemoved", isAdsRemoved)
                .putLong("adsRemovedUntil", adsRemovedUntil)
                .apply();
    }

    /**
     * With adsRemovedUntil at its default 0 this is false, because the current time is always
     * later.
     */
    public boolean isAdsRemovedWithRewardedVideo() {
        return System.currentTimeMillis() < adsRemovedUntil;
    }

    /**
     * With a density of 2.0, 16 dp gives 32 px.
     */
    public float pxFromDp(float dp) {
        return dp * NVApplication.getContext().getResources().getDisplayMetrics().density;
    }

    public void showAToast(String message) {
        Toast.makeText(NVApplication.getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
