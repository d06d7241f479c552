/*
 * Keeps the application context in a static field for code without a Context, and counts started
 * activities so isAnyActivityVisible can tell whether any screen is shown. onCreate also loads
 * AppManager's saved state and initialises the shared image loader once for the whole process.
 */
package com.belnevio.compasspro;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.belnevio.compasspro.utils.AppManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Holds the application context for the singletons, counts the started activities so ads know
 * whether anything is on screen, and sets up the image loader of the camera and the gallery.
 */
public class NVApplication extends Application implements Application.ActivityLifecycleCallbacks {

    public static final String SHOW_AD = "com.belnevio.compasspro.SHOW_AD";
    public static final String SHOW_REWARDED_VIDEO = "com.belnevio.compasspro.SHOW_REWARDED_VIDEO";
    public static final String LOCATION_UPDATED = "com.belnevio.compasspro.LOCATION_UPDATED";

    /**
     * Assigned in onCreate, so it stays null until the application object has started.
     */
    private static Context context;
    /**
     * Incremented on each start and decremented on each stop.
     */
    private static int visibleActivities = 0;

    public static Context getContext() {
        return context;
    }

    public static boolean isAnyActivityVisible() {
        return visibleActivities > 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The context is set before AppManager loads, so code run from load() can already call
        // getContext().
        context = getApplicationContext();
        visibleActivities = 0;
        registerActivityLifecycleCallbacks(this);
        AppManager.getInstance().load();

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .resetViewBeforeLoading(true)
                .considerExifParams(true)
                .build();
        // The image loader must be initialised once before any displayImage call, so it happens
        // here before any activity exists.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .build());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // When one activity opens another, the new one starts before the old one stops, so the
        // count does not drop to 0 in between.
        visibleActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        visibleActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
