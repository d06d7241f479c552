/*
 * Drives a compass screen. onViewCreated looks up the views, hands the arrow, heading text, arc,
 * start-heading and leveler views to a CompassMagnetic object, and registers for location
 * broadcasts and for the pressure and magnetic-field sensors. onResume starts the compass and
 * onPause stops it. Location readouts are redrawn from AppManager's shared current location each
 * time a LOCATION_UPDATED local broadcast arrives. Pressure comes from the device barometer when
 * one exists, and otherwise from YahooWeatherHelper weather updates. The unit and north-mode
 * toggles change fields on the AppManager singleton, save it, then redraw. onDestroyView undoes
 * the receiver, sensor and weather registrations.
 */
package com.belnevio.compasspro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.belnevio.compasspro.common.CoordinateConverter;
import com.belnevio.compasspro.utils.AppManager;
import com.belnevio.compasspro.utils.CompassMagnetic;
import com.belnevio.compasspro.utils.CustomTypefaceSpan;
import com.belnevio.compasspro.utils.Typefaces;
import com.belnevio.compasspro.utils.UnitConverter;
import com.belnevio.compasspro.weather.WeatherCallBack;
import com.belnevio.compasspro.weather.WeatherInfo;
import com.belnevio.compasspro.weather.YahooWeatherHelper;
import com.belnevio.compasspro.widgets.ArcView;

import java.util.List;
import java.util.Locale;

/**
 * One instance listens to both the pressure and the magnetic-field sensors, so onSensorChanged
 * branches on the sensor type of each event.
 */
public class CompassFragment extends Fragment implements SensorEventListener {

    //View
    private ImageView btnRemoveAds;
    TextView txtLat, txtLng, txtCourse, txtAccuracy;
    TextView txtAlt, txtSpeed, txtBarPres, txtDensity;

    private ImageView imgCompass, btnHeading;
    private TextView txtHeading;
    private TextView txtMagneticField;
    private TextView txtMagneticTrue, txtImperialMetric;

    private TextView lblLat, lblLng;
    private ImageView imgAlt, imgSpeed;
    private View layCalibration;
    private View layStartHeading;
    private TextView txtStartHeading;

    private ImageView imgLevelerBG, imgLeveler;
    private ArcView arcView;
    private CompassMagnetic compass;
    private BillingManager billingManager;
    private SkuDetails skuDetails;
    private SensorManager mSensorManager;
    /**
     * Milliseconds that must pass after the calibration panel is closed before a low-accuracy
     * reading may show it again.
     */
    private static final int CALIBRATION_CHECK_DELAY = 30000; // 30 sec
    /**
     * Starts at 0, so the first low-accuracy reading shows the panel at once, because
     * currentTimeMillis minus 0 is far above 30000.
     */
    private long calibrationDialogCloseTime = 0;
    /**
     * While true, update returns without touching any readout; onResume resets it to false.
     */
    boolean isRefreshPaused = false;

    /**
     * Weather fallback for the pressure readout, added in onViewCreated only when the device has
     * no pressure sensor and removed in onDestroyView.
     */
    WeatherCallBack listener = new WeatherCallBack() {
        @Override
        public void weatherUpdated(WeatherInfo wi) {
            // The callback can arrive after the fragment is detached, when there is nothing to
            // draw into.
            if (getActivity() == null) return;

            // A null or empty pressure string shows "N/A" instead.
            if (wi.atmospherePressure != null && wi.atmospherePressure.length() > 0) {
                try {
                    String valueText, unitText;
                    if (AppManager.getInstance().isMetric) {
                        // In metric mode the received text is shown unchanged, so it is not parsed
                        // here.
                        valueText = String.format(Locale.US, "%s", wi.atmospherePressure);
                        unitText = " mbar";
                    } else {
                        // Double.valueOf throws on non-numeric text; the catch below then shows
                        // "N/A".
                        valueText = String.format(Locale.US, "%.3f", UnitConverter.millibarsToInchesOfMercury(Double.valueOf(wi.atmospherePressure)));
                        unitText = " in";
                    }
                    SpannableString spannable = new SpannableString(valueText + unitText);
                    // Shrinks only the unit suffix, including its leading space; for "1013 mbar"
                    // the value has length 4, so the span covers 4 to 9.
                    spannable.setSpan(new RelativeSizeSpan(0.764f), valueText.length(),
                            valueText.length() + unitText.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    txtBarPres.setText(spannable);
                } catch (Exception e) {
                    txtBarPres.setText("N/A");
                    e.printStackTrace();
                }
            } else {
                txtBarPres.setText("N/A");
            }
        }

        // A failed update leaves the last pressure text on screen.
        @Override
        public void updateFailed(WeatherInfo wi, boolean noConnection) {

        }
    };

    /**
     * The broadcast carries no location that is read here; the receiver reads the latest one from
     * AppManager.
     */
    BroadcastReceiver locationUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update(AppManager.getInstance().currentLocation);
        }
    };

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////// Init Layout /////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void findViews(View parent) {
        btnRemoveAds = parent.findViewById(R.id.btnRemoveAds);

        imgLevelerBG = parent.findViewById(R.id.imgLevelerBG);
        imgLeveler = parent.findViewById(R.id.imgLeveler);
        arcView = parent.findViewById(R.id.arcView);
        txtMagneticTrue = parent.findViewById(R.id.txtMagneticTrue);
        txtImperialMetric = parent.findViewById(R.id.txtImperialMetric);
        txtHeading = parent.findViewById(R.id.txtHeading);

        imgAlt = parent.findViewById(R.id.imgAlt);
        imgSpeed = parent.findViewById(R.id.imgSpeed);
        imgCompass = parent.findViewById(R.id.imgCompass);
        btnHeading = parent.findViewById(R.id.btnHeading);

        lblLat = parent.findViewById(R.id.lblLat);
        txtLat = parent.findViewById(R.id.txtLat);
        lblLng = parent.findViewById(R.id.lblLng);
        txtLng = parent.findViewById(R.id.txtLng);

        txtCourse = parent.findViewById(R.id.txtCourse);
        txtAccuracy = parent.findViewById(R.id.txtAccuracy);
        txtMagneticField = parent.findViewById(R.id.txtMagneticField);
        txtAlt = parent.findViewById(R.id.txtAlt);
        txtSpeed = parent.findViewById(R.id.txtSpeed);
        txtBarPres = parent.findViewById(R.id.txtBarPres);
        txtDensity = parent.findViewById(R.id.txtDensity);

        layCalibration = parent.findViewById(R.id.layCalibration);
        layStartHeading = parent.findViewById(R.id.layStartHeading);
        txtStartHeading = parent.findViewById(R.id.txtStartHeading);

        // Either the rewarded-video removal or the purchased removal hides the button here.
        if (AppManager.getInstance().isAdsRemovedWithRewardedVideo()
                || AppManager.getInstance().isAdsRemoved) {
            parent.findViewById(R.id.btnRemoveAds).setVisibility(View.GONE);
        }
    }

    /**
     * Builds "value unit" with the value drawn in the bold Arial typeface, adding a space only
     * when the unit is non-empty. For ("+/- 3.0", "METER") the result is "+/- 3.0 METER" with the
     * bold span over characters 0 to 7. It returns an empty string when detached, since the
     * typeface lookup and getString need the activity.
     */
    private SpannableString getFirstBoldSpannableString(String valueText, String unitText) {
        if (getActivity() == null) return new SpannableString("");
        if (unitText.length() > 0) {
            unitText = " " + unitText;
        }
        SpannableString spannable = new SpannableString(valueText + unitText);
        CustomTypefaceSpan fontSpan = new CustomTypefaceSpan("",
                Typefaces.get(getActivity(), getString(R.string.font_arial_bold)));
        spannable.setSpan(fontSpan, 0, valueText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Same layout as getFirstBoldSpannableString, but with regular Arial and with the unit,
     * including its leading space, drawn at 0.510 of the size. For ("120", "KM/H") the font span
     * covers 0 to 3 and the size span covers 3 to 8.
     */
    private SpannableString getSpannableString(String valueText, String unitText) {
        if (getActivity() == null) return new SpannableString("");
        if (unitText.length() > 0) {
            unitText = " " + unitText;
        }
        SpannableString spannable = new SpannableString(valueText + unitText);
        CustomTypefaceSpan fontSpan = new CustomTypefaceSpan("",
                Typefaces.get(getActivity(), getString(R.string.font_arial)));
        spannable.setSpan(fontSpan, 0, valueText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new RelativeSizeSpan(0.510f), valueText.length(),
                valueText.length() + unitText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Keeps the first offered SKU as the remove-ads item; an empty list leaves skuDetails null, so
     * onRemoveAdsClicked shows a toast. Both a new purchase and a restore hide the button, set
     * isAdsRemoved and persist it.
     */
    private void initBillingLibrary() {
        billingManager = new BillingManager(getActivity(), new BillingManager.BillingManagerListener() {

            @Override
            public void onItemsAvailable(List<SkuDetails> skuDetailsList) {
                if (!skuDetailsList.isEmpty())
                    skuDetails = skuDetailsList.get(0);
            }

            @Override
            public void onPurchaseSucceed(Purchase purchase) {
                btnRemoveAds.setVisibility(View.GONE);
                AppManager.getInstance().isAdsRemoved = true;
                AppManager.getInstance().save();
            }

            @Override
            public void onPurchaseRestored() {
                btnRemoveAds.setVisibility(View.GONE);
                AppManager.getInstance().isAdsRemoved = true;
                AppManager.getInstance().save();
            }
        });
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////// Event Handler ///////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void initListeners(View parent) {
        // The close, settings and refresh buttons get listener classes constructed with this
        // fragment.
        parent.findViewById(R.id.btnCloseCalibration).setOnClickListener(new CompassFragmentCloseCalibrationClickListener(this));
        parent.findViewById(R.id.btnSettings).setOnClickListener(new CompassFragmentSettingsClickListener(this));
        // Refresh data
        parent.findViewById(R.id.btnRefresh).setOnClickListener(new CompassFragmentRefreshClickListener(this));
        // Theme Mode
        parent.findViewById(R.id.btnThemes).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Cycles the theme index 0, 1, 2, then back to 0, and saves before asking the host
                // to reapply it; the cast requires the host activity to be a MainActivity.
                AppManager.getInstance().themeType = (AppManager.getInstance().themeType + 1) % 3;
                AppManager.getInstance().save();
                ((MainActivity) getActivity()).applyTheme();
            }
        });
        // Heading
        parent.findViewById(R.id.btnHeading).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's selected state is the only record of whether heading tracking is
                // on, so start and stop follow the state just toggled.
                btnHeading.setSelected(!btnHeading.isSelected());
                if (btnHeading.isSelected()) {
                    compass.startHeading();
                } else {
                    compass.stopHeading();
                }
            }
        });
        // Magnetic - True Heading North Mode
        txtMagneticTrue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips and saves the north mode and redraws its label, then broadcasts SHOW_AD so
                // the app may show an ad.
                AppManager.getInstance().isTrueNorth = !AppManager.getInstance().isTrueNorth;
                AppManager.getInstance().save();
                setMagneticTrue();
                // request ads
                LocalBroadcastManager.getInstance(getActivity())
                        .sendBroadcast(new Intent(NVApplication.SHOW_AD));
            }
        });
        // Imperial - Metric
        txtImperialMetric.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips and saves the unit system; setImperialMetric then redraws the location
                // readouts and asks for fresh weather so the pressure text switches units too.
                AppManager.getInstance().isMetric = !AppManager.getInstance().isMetric;
                AppManager.getInstance().save();
                setImperialMetric();
                // request ads
                LocalBroadcastManager.getInstance(getActivity())
                        .sendBroadcast(new Intent(NVApplication.SHOW_AD));
            }
        });
    }

    /**
     * Highlights the active word in white: characters 0 to 8 are "IMPERIAL", index 8 is the
     * newline, and 9 to 15 are "METRIC". It then redraws the readouts in the new units and
     * triggers a weather update with a null argument.
     */
    private void setImperialMetric() {
        SpannableString strSpannable = new SpannableString("IMPERIAL\nMETRIC");
        if (!AppManager.getInstance().isMetric) {
            strSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            strSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), 9, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        txtImperialMetric.setText(strSpannable);
        update(AppManager.getInstance().currentLocation);
        YahooWeatherHelper.getInstance().updateWeather(null);
    }

    /**
     * Same scheme as setImperialMetric: 0 to 8 is "MAGNETIC" and 9 to 13 is "TRUE". Only the label
     * is redrawn here.
     */
    private void setMagneticTrue() {
        SpannableString strSpannable = new SpannableString("MAGNETIC\nTRUE");
        if (!AppManager.getInstance().isTrueNorth) {
            strSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            strSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), 9, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        txtMagneticTrue.setText(strSpannable);
    }

    private void update(Location currentLocation) {
        // With no location known yet, or while refresh is paused, every readout keeps its previous
        // text.
        if (currentLocation == null || isRefreshPaused) {
            return;
        }
        // Restores the label and the longitude views on each call, because the UTM and MGRS cases
        // hide them; without this reset, switching back to a lat/lng format would leave longitude
        // hidden.
        lblLat.setText("LAT.");
        lblLng.setVisibility(View.VISIBLE);
        txtLng.setVisibility(View.VISIBLE);
        // cordType selects the format from 0 to 6; any other value leaves the previous latitude
        // and longitude text in place. The boolean argument is true for latitude and false for
        // longitude.
        switch (AppManager.getInstance().cordType) {
            case 0:
                txtLat.setText(CoordinateConverter.decDegs(currentLocation.getLatitude()));
                txtLng.setText(CoordinateConverter.decDegs(currentLocation.getLongitude()));
                break;
            case 1:
                txtLat.setText(CoordinateConverter.decDegsMicro(currentLocation.getLatitude(), true));
                txtLng.setText(CoordinateConverter.decDegsMicro(currentLocation.getLongitude(), false));
                break;
            case 2:
                txtLat.setText(CoordinateConverter.decMins(currentLocation.getLatitude(), true));
                txtLng.setText(CoordinateConverter.decMins(currentLocation.getLongitude(), false));
                break;
            case 3:
                txtLat.setText(CoordinateConverter.degMinSecs(currentLocation.getLatitude(), true));
                txtLng.setText(CoordinateConverter.degMinSecs(currentLocation.getLongitude(), false));
                break;
            case 4: {
                txtLat.setText(CoordinateConverter.decMinSecs(currentLocation.getLatitude(), true));
                txtLng.setText(CoordinateConverter.decMinSecs(currentLocation.getLongitude(), false));
            }
            break;
            case 5: {
                // UTM and MGRS each produce one string from both coordinates, which is shown in
                // the latitude field.
                txtLat.setText(CoordinateConverter.utmFromLatLon(currentLocation.getLatitude(), currentLocation.getLongitude()));
                txtLng.setText("");
                lblLng.setVisibility(View.GONE);
                txtLng.setVisibility(View.GONE);
                lblLat.setText("UTM");
            }
            break;
            case 6: {
                txtLat.setText(CoordinateConverter.mgrsFromLatLon(currentLocation.getLatitude(), currentLocation.getLongitude()));
                txtLng.setText("");
                lblLng.setVisibility(View.GONE);
                txtLng.setVisibility(View.GONE);
                lblLat.setText("MGRS, USNG");
            }
            break;
        }
        // Bearing is shown to one decimal with a degree sign, for example 87.26 becomes " 87.3°".
        txtCourse.setText(String.format(Locale.US, " %.1f\u00b0", currentLocation.getBearing()));

        double accuracy = currentLocation.getAccuracy();
        double altitude = currentLocation.getAltitude();
        double speed = currentLocation.getSpeed();

        if (AppManager.getInstance().isMetric) {
            txtAccuracy.setText(getFirstBoldSpannableString(String.format(Locale.US, "+/- %.1f", accuracy), "METER"));

            // An altitude of exactly 0 is treated as unknown and keeps the previous altitude text.
            if (altitude != 0) {
                // Metres are truncated rather than rounded, so 123.9 becomes "123 M".
                txtAlt.setText(getSpannableString(String.valueOf((int) altitude), "M"));
            }

            txtSpeed.setText(getSpannableString(String.format(Locale.US, "%.1f", UnitConverter.mpsToKmh(speed)), "KM/H"));
        } else {
            txtAccuracy.setText(getFirstBoldSpannableString(String.format(Locale.US, "+/- %.1f", UnitConverter.meterToFeet(accuracy)), "FEET"));

            if (altitude != 0) {
                txtAlt.setText(getSpannableString(String.valueOf((int) UnitConverter.meterToFeet(altitude)), "FT"));
            }

            txtSpeed.setText(getSpannableString(String.format(Locale.US, "%.1f", UnitConverter.mpsToMph(speed)), "MPH"));
        }

        // The thresholds compare raw altitude in metres whatever the display units are: 4000 gives
        // LOW, 5500 or more gives VERY LOW, and below 3300 gives IN NORM.
        String strDensity = "IN NORM";
        if (altitude >= 5500) {
            strDensity = "VERY LOW";
        } else if (altitude >= 3300) {
            strDensity = "LOW";
        }

        txtDensity.setText(strDensity);
    }

    /**
     * Returns true only when the panel was showing and is now hidden. The close time is stamped
     * either way it is hidden, so an automatic close on good accuracy also restarts the 30-second
     * hold-off.
     */
    public boolean closeCalibrationView() {
        if (layCalibration != null && layCalibration.getVisibility() == View.VISIBLE) {
            layCalibration.setVisibility(View.GONE);
            calibrationDialogCloseTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    public void onCloseCalibrationClicked(View v) {
        closeCalibrationView();
    }

    public void onSettingsClicked(View v) {
        startActivity(new Intent(getContext(), SettingsActivity.class));
    }

    public void onRemoveAdsClicked(View v) {
        // skuDetails stays null until the billing manager reports available items.
        if (skuDetails != null) {
            billingManager.purchaseItem(skuDetails);
        } else {
            Toast.makeText(getContext(), "Pleas try again later", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Getting magnetic sensor accuracy
        if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            // Only magnetometer accuracy matters. Low or unreliable accuracy can show the panel,
            // and medium or high accuracy hides it.
            switch (accuracy) {
                case SensorManager.SENSOR_STATUS_UNRELIABLE:
                case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
                    // For example, if the panel was closed at time t, a low reading at t+20000 is
                    // ignored and one at t+31000 shows the panel again.
                    if (System.currentTimeMillis() - calibrationDialogCloseTime > CALIBRATION_CHECK_DELAY) {
                        // show calibration view
                        layCalibration.setVisibility(View.VISIBLE);
                    }
                    break;
                case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
                case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
                    closeCalibrationView();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it; all setup happens in onViewCreated.
        return inflater.inflate(R.layout.fragment_compass, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes each registration made in onViewCreated, so no callbacks reach views that no
        // longer exist.
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(locationUpdatedReceiver);
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
        YahooWeatherHelper.getInstance().removeWeatherListener(listener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with compass.start in onResume.
        compass.stop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears a refresh pause that may have been left set when the fragment was paused, before
        // the readouts are redrawn.
        isRefreshPaused = false;

        // init values
        setMagneticTrue();
        // Besides redrawing its label, setImperialMetric redraws the location readouts and
        // requests weather, so the screen is refreshed on every resume.
        setImperialMetric();

        // Needs compass, which is created in onViewCreated; the fragment lifecycle runs that
        // before onResume.
        compass.start();

        // check ad
        btnRemoveAds.setVisibility(AppManager.getInstance().isAdsRemoved ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] is atmospheric pressure in hPa, which equals millibars, shown to three
        // decimals; 1013.25 becomes "1013.250 mbar".
        if (event.sensor.getType() == Sensor.TYPE_PRESSURE) { // barometric pressure
            float[] sensorPressureArr = event.values;
            String valueText, unitText;
            if (AppManager.getInstance().isMetric) {
                valueText = String.format(Locale.US, "%.3f", sensorPressureArr[0]);
                unitText = " mbar";
            } else {
                valueText = String.format(Locale.US, "%.3f", UnitConverter.millibarsToInchesOfMercury(sensorPressureArr[0]));
                unitText = " in";
            }
            SpannableString spannable = new SpannableString(valueText + unitText);
            spannable.setSpan(new RelativeSizeSpan(0.764f), valueText.length(),
                    valueText.length() + unitText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtBarPres.setText(spannable);
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            // Field strength is the length of the three-axis vector in microtesla; axes (30, 0,
            // 40) give 50, shown as "50 μT".
            double magneticField = Math.sqrt(
                    (event.values[0] * event.values[0])
                            + (event.values[1] * event.values[1])
                            + (event.values[2] * event.values[2]));
            txtMagneticField.setText(getFirstBoldSpannableString(String.format(Locale.US, "%.0f", magneticField), "\u03bcT"));

            // Low accuracy reported on an event is routed to the same handling as an accuracy
            // callback, so the panel can appear without one. Medium or high accuracy on an event
            // does not close the panel here.
            if (event.accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE
                    || event.accuracy == SensorManager.SENSOR_STATUS_ACCURACY_LOW) {
                onAccuracyChanged(event.sensor, event.accuracy);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be looked up before initListeners, which attaches listeners to
        // txtMagneticTrue and txtImperialMetric.
        findViews(view);
        initListeners(view);
        // Init compass
        compass = new CompassMagnetic(getActivity());
        compass.setArrowImageView(imgCompass);
        compass.setAzimuthTextView(txtHeading);
        compass.setArcView(arcView);
        compass.setStartAngleViews(layStartHeading, txtStartHeading);
        // Set layout listener
        imgAlt.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // removeOnGlobalLayoutListener exists from API 16; older devices only have the
                // older method name. Removing the listener stops the shift below from repeating on
                // each layout pass.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    imgAlt.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    imgAlt.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // Moves each icon up by its own height, relative to its laid-out position.
                imgAlt.setY(imgAlt.getY() - imgAlt.getHeight());
                imgSpeed.setY(imgSpeed.getY() - imgSpeed.getHeight());

                // The leveler needs its background width and its own left and top offsets, which
                // are only valid after layout.
                compass.setLeveler(imgLeveler, imgLevelerBG.getWidth(), imgLeveler.getLeft(), imgLeveler.getTop());
            }
        });
        // Location Updated
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(locationUpdatedReceiver, new IntentFilter(NVApplication.LOCATION_UPDATED));
        // Update from last value
        update(AppManager.getInstance().currentLocation);
        // Init Sensors
        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager != null) {
            Sensor sensorPressure = mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);

            // Without a barometer, pressure comes from weather updates instead.
            if (sensorPressure == null) {
                YahooWeatherHelper.getInstance().addWeatherListener(listener);
            } else {
                mSensorManager.registerListener(this, sensorPressure, SensorManager.SENSOR_DELAY_UI);
            }

            Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            if (sensor != null) {
                // The same listener instance is registered for this sensor as for pressure; both
                // use the UI-rate delay.
                mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
            }
        }
        // Del Ads
        btnRemoveAds.setOnClickListener(new CompassFragmentRemoveAdsClickListener(this));
        // Visibility here depends only on isAdsRemoved, and onResume sets it the same way.
        btnRemoveAds.setVisibility(AppManager.getInstance().isAdsRemoved ? View.GONE : View.VISIBLE);
        // Init IAPs
        initBillingLibrary();
    }
}
