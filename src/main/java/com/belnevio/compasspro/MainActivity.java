/*
 * Runs the main screen: a three-page pager switched only by buttons, a camera launcher behind a
 * permission check, the device position and the ad display. Location follows the activity
 * lifecycle: onStart connects the API client, onConnected or onResume requests updates, onPause
 * removes them, and onStop disconnects. Each fix is stored in AppManager.currentLocation and then
 * announced with a LOCATION_UPDATED local broadcast. A receiver registered from onCreate until
 * onDestroy shows an interstitial on SHOW_AD or offers the rewarded video on SHOW_REWARDED_VIDEO.
 * A watched video sets an ads-off deadline in AppManager.
 */
package com.belnevio.compasspro;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnevio.compasspro.utils.AppManager;
import com.belnevio.compasspro.utils.HelpUsManager;
import com.belnevio.compasspro.weather.YahooWeatherHelper;
import com.belnevio.compasspro.widgets.ViewPagerFixed;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Main screen: the compass, map and weather pages, the camera button, the position for the whole
 * app, interstitials on SHOW_AD and the rewarded video on SHOW_REWARDED_VIDEO.
 */
public class MainActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, RewardedVideoAdListener {

    /**
     * Passed with the camera permission request and checked again in onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA = 200;
    /**
     * How long a watched rewarded video keeps the ads off.
     */
    private static final long REWARD_DURATION = 24 * 60 * 60 * 1000L;

    private ImageView bgTheme;
    private ViewPagerFixed viewPager;
    /**
     * Set in instantiateItem so that Back reaches the live compass page, including one restored
     * after recreation; it stays null until the pager builds page 0.
     */
    private CompassFragment compassFragment;
    /**
     * Indexed like the pager pages: button i selects page i.
     */
    private View[] pageButtons;

    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * Prevents a second update request while one is active. It becomes true in
     * handleStartLocationUpdatesResult and is cleared in onPause, so the next resume requests
     * again.
     */
    private boolean mRequestingLocationUpdates = false;

    private InterstitialAd mInterstitialAd;
    private RewardedVideoAd mRewardedVideoAd;

    /**
     * The filter admits only SHOW_AD and SHOW_REWARDED_VIDEO, so the else branch handles
     * SHOW_REWARDED_VIDEO.
     */
    private final BroadcastReceiver adReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NVApplication.SHOW_AD.equals(intent.getAction())) {
                showInterstitial();
            } else {
                showGotItDialog();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so these two calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        bgTheme = findViewById(R.id.bgTheme);
        // This call needs bgTheme, so the lookup must come before it.
        applyTheme();

        final Fragment[] pages = {new CompassFragment(), new MapFragment(), new WeatherFragment()};
        viewPager = findViewById(R.id.pager);
        // Swiping would steal the map's drag gestures, so pages change only through the buttons.
        viewPager.disablePaging();
        // A limit of 2 keeps all three pages alive, so the map and weather pages are not destroyed
        // when another page is shown.
        viewPager.setOffscreenPageLimit(pages.length - 1);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // After a recreation the pager hands back the restored fragment, not pages[0].
                Object page = super.instantiateItem(container, position);
                // Only page 0 is the compass, so the other pages are returned without being
                // recorded.
                if (position == 0) {
                    compassFragment = (CompassFragment) page;
                }
                return page;
            }
        });

        pageButtons = new View[]{findViewById(R.id.btnCompass), findViewById(R.id.btnMap), findViewById(R.id.btnWeather)};
        for (int i = 0; i < pageButtons.length; i++) {
            // A final copy of the loop index, captured by the lambda.
            final int page = i;
            pageButtons[i].setOnClickListener(v -> selectPage(page));
        }
        // Marks the button of the page the pager starts on, which after recreation may be the
        // restored page rather than 0.
        selectPage(viewPager.getCurrentItem());
        findViewById(R.id.btnCamera).setOnClickListener(v -> openCamera());

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mLocationRequest = new LocationRequest();
        // These intervals come from CameraActivity, so both screens receive fixes at the same
        // pace.
        mLocationRequest.setInterval(CameraActivity.UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(CameraActivity.FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.ad_unit_id));
        // The listener loads the next interstitial after one closes and retries a failed load, so
        // showInterstitial usually finds one ready.
        mInterstitialAd.setAdListener(new MainActivityAdListener(mInterstitialAd));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideo();

        IntentFilter filter = new IntentFilter(NVApplication.SHOW_AD);
        filter.addAction(NVApplication.SHOW_REWARDED_VIDEO);
        // The receiver stays registered until onDestroy, so broadcasts that arrive while the
        // activity is stopped still reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(adReceiver, filter);

        HelpUsManager.app_launched(this);
        HelpUsManager.checkAndShowRateDialog(this);
    }

    /**
     * Jumps to the page without animation and marks only the matching button. For example, page 1
     * leaves the buttons unselected, selected, unselected.
     */
    private void selectPage(int page) {
        viewPager.setCurrentItem(page, false);
        for (int i = 0; i < pageButtons.length; i++) {
            pageButtons[i].setSelected(i == page);
        }
    }

    /*---------------------------- apply themes ----------------------*/
    public void applyTheme() {
        // themeType 0 shows the image background, 1 shows black and 2 shows dark green. Any other
        // value changes nothing. The navigation bar colour is set only on API 21 and later.
        switch (AppManager.getInstance().themeType) {
            case 0:
                bgTheme.setImageResource(R.drawable.bg_main);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setNavigationBarColor(Color.parseColor("#000518"));
                }
                break;
            case 1:
                // The image is cleared so the background colour behind it shows.
                bgTheme.setImageBitmap(null);
                bgTheme.setBackgroundColor(Color.BLACK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setNavigationBarColor(Color.BLACK);
                }
                break;
            case 2:
                bgTheme.setImageBitmap(null);
                bgTheme.setBackgroundColor(Color.parseColor("#1a422c"));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setNavigationBarColor(Color.parseColor("#1a422c"));
                }
                break;
        }
    }

    /*---------------------------- camera ----------------------*/
    private void openCamera() {
        // With the permission granted the camera opens at once; otherwise the request's answer
        // arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, CameraActivity.class));
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A cancelled request returns empty arrays, hence the length check. A refusal simply
        // leaves the screen as it was.
        if (requestCode == REQUEST_CAMERA && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, CameraActivity.class));
        }
    }

    /*---------------------------- location ----------------------*/
    @Override
    protected void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A theme chosen on the Settings screen shows on return.
        applyTheme();
        // On the first start the client is usually still connecting, and onConnected starts the
        // updates instead.
        if (mGoogleApiClient.isConnected()) {
            startLocationUpdates();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mGoogleApiClient.isConnected()) {
            // Updates stop while the activity is paused; clearing the flag lets onResume request
            // them again.
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mRequestingLocationUpdates = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disconnecting drops the client's pending work, and the next onStart connects again.
        mGoogleApiClient.disconnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(adReceiver);
    }

    private void startLocationUpdates() {
        if (mRequestingLocationUpdates) {
            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this)
                .setResultCallback(new StartLocationUpdatesCallback(this));
    }

    /**
     * The flag is set whatever the status reports.
     */
    void handleStartLocationUpdatesResult(Status status) {
        mRequestingLocationUpdates = true;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        startLocationUpdates();
        // The last known location only seeds a first position. It goes through onLocationChanged
        // so that the weather request and the broadcast happen as for a real fix.
        Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (lastLocation != null && AppManager.getInstance().currentLocation == null) {
            onLocationChanged(lastLocation);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    @Override
    public void onLocationChanged(Location location) {
        // The weather page asked before there was any fix, so the first fix asks again.
        if (AppManager.getInstance().currentLocation == null) {
            // Only the first fix triggers this, because currentLocation is set just after; later
            // fixes are only broadcast.
            YahooWeatherHelper.getInstance().updateWeather(location);
        }
        AppManager.getInstance().currentLocation = location;
        // The position is stored before the broadcast, so receivers read the new value.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NVApplication.LOCATION_UPDATED));
    }

    /*---------------------------- ads ----------------------*/
    private void showInterstitial() {
        AppManager appManager = AppManager.getInstance();
        // An interstitial shows only when ads are not bought away, no reward deadline is running
        // and one has loaded. Otherwise the request is dropped, not queued.
        if (!appManager.isAdsRemoved && !appManager.isAdsRemovedWithRewardedVideo() && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    private void loadRewardedVideo() {
        mRewardedVideoAd.loadAd(getString(R.string.rewarded_ad_unit_id), new AdRequest.Builder().build());
    }

    private void showGotItDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_got_it);
        dialog.setOnCancelListener(GotItCancelListener.INSTANCE);
        dialog.findViewById(R.id.btnGotIt).setOnClickListener(new GotItClickListener(this, dialog));
        dialog.findViewById(R.id.btnCloseGotIt).setOnClickListener(new GotItDismissClickListener(dialog));
        dialog.show();
    }

    void onGotItClick(Dialog dialog, View v) {
        // The dialog closes first in both cases. Without a loaded video the user gets a toast and
        // a new load starts.
        dialog.dismiss();
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        } else {
            AppManager.getInstance().showAToast("The video is not ready yet, please try again later");
            loadRewardedVideo();
        }
    }

    static void dismissGotItDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    static void handleGotItCancel(DialogInterface dialog) {
        dialog.dismiss();
    }

    @Override
    public void onRewarded(RewardItem reward) {
        // The deadline is 24 × 60 × 60 × 1000 = 86,400,000 ms after now, and save() keeps it
        // across launches.
        AppManager.getInstance().adsRemovedUntil = System.currentTimeMillis() + REWARD_DURATION;
        AppManager.getInstance().save();
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // A shown video cannot be played again, so the next one is loaded as soon as this one
        // closes.
        loadRewardedVideo();
    }

    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
    }

    @Override
    public void onBackPressed() {
        // The calibration panel closes first; the next Back leaves.
        if (compassFragment != null && compassFragment.closeCalibrationView()) {
            return;
        }
        super.onBackPressed();
    }
}
