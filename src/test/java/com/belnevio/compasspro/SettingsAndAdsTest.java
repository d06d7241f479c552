/*
 * Covers the splash's ad and routing, the settings screen and its persistence, and the store, mail
 * and share links. It also covers the remove-ads purchase, the rate dialog's rewarded video and
 * the interstitial reload. MobileAds and BillingClient are switched through static setters that
 * reset() restores before each test. Persistence is checked with restart(), so any value read
 * after it must have come from storage rather than memory. Ads are requested through local
 * broadcasts sent synchronously.
 */
package com.belnevio.compasspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.belnevio.compasspro.utils.AppManager;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndAdsTest {
    /**
     * 86,400,000 ms. The rate test compares the removal end time against it with one second of
     * slack.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        MobileAds.setLoadsFail(false);
        BillingClient.clearOwned();
        BillingClient.setNextFlowCompletes(false);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drops the settings held in memory and reads them back, as the app's start does. */
    private static AppManager restart() {
        // Nulling the static instance makes the next getInstance build a new one, so load() must
        // supply every value from storage.
        ReflectionHelpers.setStaticField(AppManager.class, "instance", null);
        AppManager.getInstance().load();
        return AppManager.getInstance();
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private void showAd() {
        // Sent synchronously, so every receiver has handled it before this returns.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent(NVApplication.SHOW_AD));
    }

    private static int bannerVisibility() {
        // Builds a fresh gallery screen on each call, so the banner reflects the ad state at that
        // moment.
        return Robolectric.buildActivity(GalleryActivity.class).setup().get().findViewById(R.id.adView).getVisibility();
    }

    private static SplashActivity launchSplash() {
        // Stops at resume without draining the looper, so none of the splash's posted work has run
        // yet.
        return Robolectric.buildActivity(SplashActivity.class).create().start().resume().get();
    }

    @Test
    public void splashShowsTheAdBeforeRoutingAndWaitsTwoSecondsWithoutAds() {
        SplashActivity splash = launchSplash();
        // Nothing is started before the ad is handled.
        assertNull(next(splash));
        idle();
        assertTrue(AppManager.getInstance().isAdShowed);
        assertNotNull(next(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Five more seconds start nothing more, so the splash routes only once.
        assertNull(next(splash));

        MobileAds.setLoadsFail(true);
        splash = launchSplash();
        idle();
        assertFalse(AppManager.getInstance().isAdShowed);
        // A failed ad load still routes, with the shown flag left false.
        assertNotNull(next(splash));

        AppManager.getInstance().isAdsRemoved = true;
        splash = launchSplash();
        // With ads removed the splash waits exactly 2000 ms: nothing has started at 1999 ms, and
        // the main screen has started at 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertNull(next(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
    }

    @Test
    public void settingsAndCoordinateChoicesAreShownAndSurviveARestart() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.btnSettings).performClick();
        // Paused as it would be while the settings screen covers it.
        main.pause();
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, next(main.get())).setup();
        SettingsActivity settings = controller.get();
        TextView coordName = settings.findViewById(R.id.btnSelectedCoordinates);
        assertEquals("Dec Degs", coordName.getText().toString());
        // Each tapped option becomes selected, and the alternatives checked below are not.
        for (int id : new int[]{R.id.btnTrue, R.id.btnImperial, R.id.btnBlack}) {
            settings.findViewById(id).performClick();
            assertTrue(settings.findViewById(id).isSelected());
        }
        for (int id : new int[]{R.id.btnMagnetic, R.id.btnMetric, R.id.btnBlue, R.id.btnGreen}) {
            assertFalse(settings.findViewById(id).isSelected());
        }
        // The black theme also colors the navigation bar.
        assertEquals(Color.BLACK, settings.getWindow().getNavigationBarColor());
        controller.pause();
        // Read from storage after the settings screen has paused: true north, imperial, and theme
        // 1 for black.
        AppManager saved = restart();
        assertTrue(saved.isTrueNorth);
        assertFalse(saved.isMetric);
        assertEquals(1, saved.themeType);

        // Tapping the row that holds the label opens the coordinate list.
        controller.resume();
        ((View) coordName.getParent()).performClick();
        controller.pause();
        DisplayingCoordActivity list = Robolectric.buildActivity(DisplayingCoordActivity.class, next(settings)).setup().get();
        idle();
        RecyclerView rows = list.findViewById(R.id.recView);
        // Rows count from 0. Row 3 is Deg Min Secs, stored as cordType 3, and the selection dot
        // moves to it from row 0.
        rows.getChildAt(3).performClick();
        idle();
        assertTrue(rows.getChildAt(3).findViewById(R.id.imgDot).isSelected());
        assertFalse(rows.getChildAt(0).findViewById(R.id.imgDot).isSelected());
        list.findViewById(R.id.btnBack).performClick();
        assertTrue(list.isFinishing());
        controller.resume();
        assertEquals("Deg Min Secs", coordName.getText().toString());
        assertEquals(3, restart().cordType);
        controller.pause();
        main.resume();
        // The main screen also shows the black theme once it resumes.
        assertEquals(Color.BLACK, main.get().getWindow().getNavigationBarColor());
    }

    @Test
    public void rateSupportAndTellAFriendOpenTheirAppsOrToast() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.btnRateApp).performClick();
        // Rate opens the store page for the app's package.
        assertEquals(Uri.parse("market://details?id=com.belnevio.compasspro"), next(settings).getData());
        settings.findViewById(R.id.btnSupport).performClick();
        // The support mail uses the message/rfc822 type.
        assertEquals("message/rfc822", next(settings).getType());
        settings.findViewById(R.id.btnTellAFriend).performClick();
        Intent share = next(settings).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.belnevio.compasspro"));

        // From here on no activity resolves a started intent, so each button falls back to a
        // toast.
        shadowOf(app).checkActivities(true);
        settings.findViewById(R.id.btnRateApp).performClick();
        assertEquals("Sorry something went wrong.", ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.btnSupport).performClick();
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the screen on a fresh install and lets the store answer. */
    private View removeAdsButton(Class<? extends Activity> screen) {
        // Clearing the settings store and reloading leaves isAdsRemoved false, as on a first
        // install. The idle afterwards lets the store's answer reach the screen.
        app.getSharedPreferences("settings", 0).edit().clear().commit();
        restart();
        View button = Robolectric.buildActivity(screen).setup().get().findViewById(R.id.btnRemoveAds);
        idle();
        return button;
    }

    @Test
    public void removeAdsStaysOfferedUnpaidAndHidesOnPurchaseOrRestore() {
        // Created but never resumed or idled, the screen has no store answer yet, so a tap only
        // shows the retry toast.
        Robolectric.buildActivity(SettingsActivity.class).create().get().findViewById(R.id.btnRemoveAds).performClick();
        assertEquals("Pleas try again later", ShadowToast.getTextOfLatestToast());
        for (Class<? extends Activity> screen : Arrays.asList(SettingsActivity.class, MainActivity.class)) {
            BillingClient.clearOwned();
            View button = removeAdsButton(screen);
            button.performClick();
            idle();
            // A purchase flow that does not complete leaves the button shown and stores nothing.
            assertEquals(View.VISIBLE, button.getVisibility());
            assertFalse(restart().isAdsRemoved);

            BillingClient.setNextFlowCompletes(true);
            button.performClick();
            idle();
            // A completed flow hides the button and stores the removal.
            assertEquals(View.GONE, button.getVisibility());
            assertTrue(restart().isAdsRemoved);

            // Owned purchases are not cleared this time, so on a fresh install the store's answer
            // restores the removal and hides the button.
            assertEquals(View.GONE, removeAdsButton(screen).getVisibility());
            assertTrue(restart().isAdsRemoved);
        }
    }

    @Test
    public void rateDialogRewardTurnsAdsOffUntilItsTimeAndNoThanksWaitsFourDays() {
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // With no stored last show date no rate dialog appears.
        assertNull(ShadowDialog.getLatestDialog());

        SharedPreferences rate = app.getSharedPreferences("SupportUs", 0);
        // Three days back matches the default wait of 3 days read at the end of the test, so the
        // dialog shows.
        rate.edit().putLong("lastShowDate", System.currentTimeMillis() - 3 * DAY).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        InterstitialAd ad = ReflectionHelpers.getField(main, "mInterstitialAd");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnWatchVideo).performClick();
        idle();
        Dialog gotIt = ShadowDialog.getLatestDialog();
        // Closing the first got-it dialog grants nothing.
        gotIt.findViewById(R.id.btnCloseGotIt).performClick();
        assertFalse(gotIt.isShowing());
        // The rewarded-video broadcast opens a new got-it dialog, but the reward is written only
        // when Got it is tapped.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent(NVApplication.SHOW_REWARDED_VIDEO));
        gotIt = ShadowDialog.getLatestDialog();
        assertEquals(0, AppManager.getInstance().adsRemovedUntil);
        gotIt.findViewById(R.id.btnGotIt).performClick();
        assertFalse(gotIt.isShowing());
        // The removal lasts one day from the tap and is read back from storage.
        assertEquals(DAY, restart().adsRemovedUntil - System.currentTimeMillis(), 1000);
        showAd();
        // While the removal lasts, SHOW_AD leaves the interstitial loaded and unused, and the
        // banner stays hidden.
        assertTrue(ad.isLoaded());
        assertEquals(View.GONE, bannerVisibility());

        AppManager.getInstance().adsRemovedUntil = System.currentTimeMillis(); // its time has come
        showAd();
        // Once the end time has passed, the interstitial is used up and the banner returns.
        assertFalse(ad.isLoaded());
        assertEquals(View.VISIBLE, bannerVisibility());

        // A show date long past brings the dialog back, and No thanks raises the wait to four
        // days.
        rate.edit().putLong("lastShowDate", 1).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNoThanks).performClick();
        assertEquals(4, rate.getInt("showAfterDays", 3));
    }

    @Test
    public void aFailedInterstitialLoadIsRetriedAndABoughtRemovalStopsTheAds() {
        MobileAds.setLoadsFail(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        InterstitialAd ad = ReflectionHelpers.getField(main, "mInterstitialAd");
        MobileAds.setLoadsFail(false);
        // Draining the looper alone does not reload the ad. The reload comes only after
        // RETRY_DELAY_MS.
        idle();
        assertFalse(ad.isLoaded());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainActivityAdListener.RETRY_DELAY_MS));
        assertTrue(ad.isLoaded());

        showAd();
        // Showing the ad consumes it, and the next idle loads a new one.
        assertFalse(ad.isLoaded());
        idle();
        assertTrue(ad.isLoaded());
        AppManager.getInstance().isAdsRemoved = true;
        showAd();
        // After a bought removal, SHOW_AD leaves the loaded ad unused.
        assertTrue(ad.isLoaded());
    }
}
