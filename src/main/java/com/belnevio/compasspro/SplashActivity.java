/*
 * Shows a splash screen and then routes to MainActivity when both coarse and fine location
 * permissions are granted, or to PermissionsActivity otherwise. When ads were removed by purchase
 * or rewarded video, a SplashActivityOpenMainTask is posted to run after 2000 ms. Otherwise an
 * interstitial ad is loaded and raced against a 5 second timer, and the ad closing, the ad failing
 * to load or the timer finishing each lead to openMainActivity. AppManager isAdShowed records
 * whether the interstitial was actually displayed.
 */
package com.belnevio.compasspro;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.belnevio.compasspro.utils.AppManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SplashActivity extends AppCompatActivity {

    private InterstitialAd mInterstitialAd;
    private CountDownTimer timer;

    private void initAdMob() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.ad_unit_id));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The ad is shown only while some activity is visible; otherwise it stays loaded
                // and onResume moves on without it. After showing, the reference is cleared so
                // onResume's check skips it, and the timer is cancelled so only onAdClosed
                // advances.
                if (NVApplication.isAnyActivityVisible()) {
                    AppManager.getInstance().isAdShowed = true;
                    mInterstitialAd.show();
                    mInterstitialAd = null;
                    timer.cancel();
                }
            }

            @Override
            public void onAdClosed() {
                openMainActivity();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                AppManager.getInstance().isAdShowed = false;
                openMainActivity();
            }
        });
        loadAds();
    }

    private void loadAds() {
        // Loading and the fallback timer start only when no ad is already loading or loaded, so
        // the timer exists only when a load was started.
        if (!mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded()) {
            mInterstitialAd.loadAd(new AdRequest.Builder().build());

            // Fall back to the next screen if no ad shows up within 5 seconds
            timer = new CountDownTimer(5000, 5000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    AppManager.getInstance().isAdShowed = false;
                    openMainActivity();
                }
            };
            timer.start();
        }
    }

    void openMainActivity() {
        // timer is null on the ads-removed path; cancelling it otherwise stops a second launch
        // after the ad has closed or failed.
        if (timer != null) {
            timer.cancel();
        }

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // Both location permissions must be granted; if either is missing the permissions screen
        // opens instead.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Intent main = new Intent(SplashActivity.this, MainActivity.class);
            // NEW_TASK together with CLEAR_TASK empties the task first, so the back button cannot
            // return to the splash.
            main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(main);
        } else {
            Intent permissions = new Intent(SplashActivity.this, PermissionsActivity.class);
            permissions.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(permissions);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);

        // Either way of removing ads skips the interstitial and the timer entirely.
        if (AppManager.getInstance().isAdsRemovedWithRewardedVideo() || AppManager.getInstance().isAdsRemoved) {
            new Handler().postDelayed(new SplashActivityOpenMainTask(this), 2000);
        } else {
            initAdMob();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Covers an ad that finished loading while no activity was visible: it is skipped and the
        // app moves on as soon as the splash is back.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            openMainActivity();
        }
    }
}
