/*
 * Shows and edits the compass preferences kept in the AppManager singleton: north reference,
 * distance units, colour theme (0 blue, 1 black, 2 green) and the label of the chosen coordinate
 * format, plus an in-app purchase that removes ads. onCreate finds the views, wires the click
 * listeners, reflects the stored state with reloadData and paints the theme with applyTheme, and
 * findViews must run first because the later steps use the fields it sets. Each click handler
 * writes one AppManager field and then calls reloadData, and theme handlers also call applyTheme.
 * Preference changes are written to storage only in onPause, while purchase results are saved at
 * once.
 */
package com.belnevio.compasspro;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.belnevio.compasspro.utils.AppManager;

import java.util.List;

public class SettingsActivity extends AppCompatActivity {

    private ImageView btnRemoveAds;
    private TextView btnMagnetic, btnTrue, btnImperial, btnMetric, btnBlue, btnBlack,
            btnGreen, btnSelectedCoordinates;

    private ImageView bgTheme;

    private BillingManager billingManager;
    private SkuDetails skuDetails;

    /**
     * Indexed by AppManager cordType in onResume, so cordType must be 0 to 6 or the lookup throws;
     * for example cordType 5 shows "UTM" and 6 shows "MGRS, USNG".
     */
    String[] arrTitles = {"Dec Degs", "Dec Degs Micro", "Dec Mins",
            "Deg Min Secs", "Dec Mins Secs", "UTM", "MGRS, USNG"};

    /*----------------------initionlize UI's---------------*/

    private void findViews() {

        btnRemoveAds = findViewById(R.id.btnRemoveAds);
        btnSelectedCoordinates = findViewById(R.id.btnSelectedCoordinates);

        bgTheme = findViewById(R.id.bgTheme);
        btnMagnetic = findViewById(R.id.btnMagnetic);
        btnTrue = findViewById(R.id.btnTrue);

        btnImperial = findViewById(R.id.btnImperial);
        btnMetric = findViewById(R.id.btnMetric);

        btnBlue = findViewById(R.id.btnBlue);
        btnBlack = findViewById(R.id.btnBlack);
        btnGreen = findViewById(R.id.btnGreen);

        btnRemoveAds.setOnClickListener(new SettingsActivityRemoveAdsClickListener(this));
        // Hides the purchase button when ads were already removed; it is shown otherwise so the
        // user can buy.
        if (AppManager.getInstance().isAdsRemoved) {
            btnRemoveAds.setVisibility(View.GONE);
        } else {
            btnRemoveAds.setVisibility(View.VISIBLE);
        }
        initBillingLibrary();
    }

    private void initBillingLibrary() {
        // The callbacks run as the billing library answers; until onItemsAvailable delivers a
        // non-empty list, skuDetails stays null and onRemoveAdsClick only shows a toast.
        billingManager = new BillingManager(this, new BillingManager.BillingManagerListener() {
            @Override
            public void onItemsAvailable(List<SkuDetails> skuDetailsList) {
                if (!skuDetailsList.isEmpty()) {
                    // Only the first offered product is kept; an empty list leaves any earlier
                    // value in place.
                    skuDetails = skuDetailsList.get(0);
                }
            }

            @Override
            public void onPurchaseSucceed(Purchase purchase) {
                btnRemoveAds.setVisibility(View.GONE);
                // The flag is saved here rather than left to onPause so a completed purchase is
                // stored at once.
                AppManager.getInstance().isAdsRemoved = true;
                AppManager.getInstance().save();
            }

            @Override
            public void onPurchaseRestored() {
                // A restored purchase gets the same treatment as a new one: hide the button and
                // store the flag right away.
                btnRemoveAds.setVisibility(View.GONE);
                AppManager.getInstance().isAdsRemoved = true;
                AppManager.getInstance().save();
            }
        });
    }

    /*----------------initialize listeners----------------*/

    private void initListeners() {
        findViewById(R.id.btnBack).setOnClickListener(new SettingsActivityBackClickListener(this));
        findViewById(R.id.btnRateApp).setOnClickListener(new SettingsActivityRateAppClickListener(this));
        findViewById(R.id.btnSupport).setOnClickListener(new SettingsActivitySupportClickListener(this));
        findViewById(R.id.btnTellAFriend).setOnClickListener(new SettingsActivityTellFriendClickListener(this));
        btnMagnetic.setOnClickListener(new SettingsActivityMagneticClickListener(this));
        btnTrue.setOnClickListener(new SettingsActivityTrueNorthClickListener(this));
        btnImperial.setOnClickListener(new SettingsActivityImperialClickListener(this));
        btnMetric.setOnClickListener(new SettingsActivityMetricClickListener(this));
        btnBlue.setOnClickListener(new SettingsActivityBlueThemeClickListener(this));
        btnBlack.setOnClickListener(new SettingsActivityBlackThemeClickListener(this));
        btnGreen.setOnClickListener(new SettingsActivityGreenThemeClickListener(this));

    }


    /*---------------------reload data---------------*/

    private void reloadData() {
        // Each pair is set from one boolean and its negation, so exactly one button of the pair
        // appears selected.
        btnTrue.setSelected(AppManager.getInstance().isTrueNorth);
        btnMagnetic.setSelected(!AppManager.getInstance().isTrueNorth);

        btnMetric.setSelected(AppManager.getInstance().isMetric);
        btnImperial.setSelected(!AppManager.getInstance().isMetric);

        // Exactly one theme button is selected when themeType is 0, 1 or 2; any other value leaves
        // all three unselected.
        btnBlue.setSelected((AppManager.getInstance().themeType == 0));
        btnBlack.setSelected((AppManager.getInstance().themeType == 1));
        btnGreen.setSelected((AppManager.getInstance().themeType == 2));
    }


    /*---------------------------- apply themes ----------------------*/
    public void applyTheme() {
        // A themeType outside 0 to 2 matches no case, so the background and navigation bar are
        // left as they are.
        switch (AppManager.getInstance().themeType) {

            case 0:
                bgTheme.setImageResource(R.drawable.bg_main);
                // Window.setNavigationBarColor exists only from API 21 (LOLLIPOP), so older
                // devices keep their default bar colour.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setNavigationBarColor(Color.parseColor("#000518"));
                }
                break;
            case 1:
                // The image is cleared so the plain background colour set next is what shows.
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



    /*------------------select button click----------------*/

    public void btnSelectCoord_Click(View v) {

        // When the user returns from the picker, onResume re-reads cordType and refreshes the
        // label on btnSelectedCoordinates.
        startActivity(new Intent(this, DisplayingCoordActivity.class));
    }

    /*--------------- on remove ads--------*/

    public void onRemoveAdsClick(View view) {
        if (skuDetails != null) {
            // Starts the purchase flow; the outcome arrives later through the listener set up in
            // initBillingLibrary.
            billingManager.purchaseItem(skuDetails);
        } else {
            Toast.makeText(this, "Pleas try again later", Toast.LENGTH_SHORT).show();
        }
    }

    /*---------------------------on back click---------------------*/

    public void onBackClick(View view) {
        // Finishing triggers onPause, which saves any preferences changed on this screen.
        finish();
    }

    /*------------------------green theme click--------------------*/

    public void onGreenThemeClick(View view) {
        AppManager.getInstance().themeType = 2;
        // reloadData updates the selected state of the buttons first, then applyTheme repaints the
        // background and navigation bar.
        reloadData();

        applyTheme();
    }

    /*------------------------black theme click--------------------*/

    public void onBlackThemeClick(View view) {
        AppManager.getInstance().themeType = 1;
        reloadData();

        applyTheme();
    }

    /*-------------------on rate app click-----------------------*/

    public void onRateAppClick(View view) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.belnevio.compasspro")));
        } catch (Exception e) {
            e.printStackTrace();
            AppManager.getInstance().showAToast("Sorry something went wrong.");
        }
    }

    /*------------------on support click---------------------*/

    public void onSupportClick(View view) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // EXTRA_EMAIL takes an array of addresses, hence the one-element String array.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        // The message/rfc822 type narrows the choice of handling apps to email clients.
        intent.setType("message/rfc822");
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(NVApplication.getContext(), "There are no email clients installed.", Toast.LENGTH_LONG).show();
        }
    }

    /*--------------------------on tell friend------------------------*/

    public void onTellFriendClick(View view) {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Hey! I found great app. I think you'll enjoy it!\n" +
                "\n" + "https://play.google.com/store/apps/details?id=com.belnevio.compasspro");
        // createChooser asks the user which app should share the text every time, rather than
        // reusing a default.
        startActivity(Intent.createChooser(sharingIntent, "Share Compass Pro"));
    }

    /*------------------------on magnetic click---------------------*/

    public void onMagneticClick(View view) {
        // The new value lives only in memory until onPause calls save.
        AppManager.getInstance().isTrueNorth = false;
        reloadData();
    }

    /*-------------on true north click-------------------*/

    public void onTrueNorthClick(View view) {
        AppManager.getInstance().isTrueNorth = true;
        reloadData();
    }

    /*---------------------on imperial click-----------------*/

    public void onImperialClick(View view) {
        AppManager.getInstance().isMetric = false;
        reloadData();
    }

    /*---------------on metric click-------------*/

    public void onMetricClick(View view) {
        AppManager.getInstance().isMetric = true;
        reloadData();
    }

    /*-------------------on blue theme click---------------*/

    public void onBlueThemeClick(View view) {
        AppManager.getInstance().themeType = 0;
        reloadData();
        applyTheme();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, otherwise the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_settings);

        findViews();
        initListeners();
        reloadData();
        applyTheme();

        // Sent each time this screen is created; only receivers registered with
        // LocalBroadcastManager in this process get the SHOW_AD action.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NVApplication.SHOW_AD));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Persists every preference changed on this screen, whether the user leaves with back or
        // by another route.
        AppManager.getInstance().save();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on return from the coordinate picker as well as on first display, so the label
        // always matches the current cordType.
        btnSelectedCoordinates.setText(arrTitles[AppManager.getInstance().cordType]);
    }
}
