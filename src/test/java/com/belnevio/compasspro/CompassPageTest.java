/*
 * Robolectric tests for MainActivity's compass page, driven by sensor events and location fixes.
 * setUp clears the location kept by the AppManager singleton and grants location permission. It
 * then registers accelerometer, magnetometer and barometer shadows and sets a last known network
 * fix, all before building the activity, so the page finds them at launch. send() delivers one
 * event with a chosen accuracy. location() builds GPS fixes that share speed, accuracy and
 * bearing, each 10 s of elapsed time newer than the last, and fix() delivers one and idles. The
 * tests then read text, visibility, saved settings and, by reflection, private fields to check
 * what the page shows.
 */
package com.belnevio.compasspro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevio.compasspro.utils.AppManager;
import com.belnevio.compasspro.widgets.ArcView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;

/** The compass page as MainActivity shows it, fed by sensor events and location fixes. */
@RunWith(RobolectricTestRunner.class)
public class CompassPageTest {
    private static final int LOW = 1, HIGH = 3; // SensorManager.SENSOR_STATUS_ACCURACY_*
    /**
     * Both vectors have magnitude 50 (the 30-40-50 triangle), which shows as 50 μT; with the phone
     * flat, EAST reads as heading 90 and NORTH as 0.
     */
    private static final float[] EAST = {-30, 0, -40}, NORTH = {0, 30, -40};
    private final Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
    private final Sensor baro = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
    private SensorManager sensors;
    private LocationManager locations;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Bumped by 10 for each built fix, so no fix has the same elapsed time as an earlier one.
     */
    private long seconds;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The singleton survives between tests, so a fix from an earlier test would otherwise show
        // at launch.
        AppManager.getInstance().currentLocation = null;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        for (Sensor s : new Sensor[]{acc, mag, baro}) shadowOf(sensors).addSensor(s);
        locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Shown at launch before any GPS fix, as 10.000000°.
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(10, 20, 30));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void send(Sensor sensor, int accuracy, float... values) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(values).setAccuracy(accuracy).setTimestamp(1).build());
    }

    private Location location(double lat, double lon, double alt) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAltitude(alt);
        l.setSpeed(10);
        l.setAccuracy(5);
        l.setBearing(45);
        l.setTime(System.currentTimeMillis());
        // The first fix is at 10 s, the next at 20 s, and so on.
        l.setElapsedRealtimeNanos((seconds += 10) * 1_000_000_000L);
        return l;
    }

    private void fix(double lat, double lon, double alt) {
        shadowOf(locations).simulateLocation(location(lat, lon, alt));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private int shown(int id) {
        return main.findViewById(id).getVisibility();
    }

    @Test
    public void headingIsMagneticThenTrueWithTheDeclinationAdded() {
        send(acc, HIGH, 0, 0, 9.81f);
        send(mag, HIGH, EAST);
        assertEquals("90° E", text(R.id.txtHeading));
        // The compass image turns by minus the heading.
        assertEquals(-90f, main.findViewById(R.id.imgCompass).getRotation(), 0.01f);

        // A fix gives the declination its location; the heading only changes after the next
        // magnetometer event.
        fix(-33.856784, 151.215297, 0);
        main.findViewById(R.id.txtMagneticTrue).performClick();
        assertTrue(main.getSharedPreferences("settings", 0).getBoolean("isTrueNorth", false));
        send(mag, HIGH, EAST);
        float declination = new GeomagneticField(-33.856784f, 151.215297f, 0, System.currentTimeMillis()).getDeclination();
        // Makes sure the true heading, round(90 + declination), differs visibly from 90.
        assertTrue(Math.abs(declination) > 5);
        assertTrue(text(R.id.txtHeading).startsWith(Math.round(90 + declination) + "° "));
    }

    @Test
    public void headingLockDrawsTheArcFromTheLockedHeading() throws Exception {
        send(acc, HIGH, 0, 0, 9.81f);
        send(mag, HIGH, EAST);
        main.findViewById(R.id.btnHeading).performClick();
        ArcView arc = main.findViewById(R.id.arcView);
        assertEquals(View.VISIBLE, shown(R.id.layStartHeading));
        assertEquals(View.VISIBLE, arc.getVisibility());
        assertEquals("90° E", text(R.id.txtStartHeading));
        // Locking records the current 90 as the arc's start angle.
        assertEquals(90f, arc.getStartAngle(), 0.01f);

        send(mag, HIGH, NORTH); // filtered half-way: 45°
        assertEquals("45° NE", text(R.id.txtHeading));
        // The private sweep field is read by reflection and expected to match the 45-degree drift
        // from the locked 90.
        Field end = ArcView.class.getDeclaredField("sweepAngle");
        end.setAccessible(true);
        assertEquals(45f, end.getFloat(arc), 0.01f);

        main.findViewById(R.id.btnHeading).performClick();
        assertEquals(View.GONE, shown(R.id.layStartHeading));
        // Unlocking leaves the arc invisible rather than gone, and the start-heading row gone.
        assertEquals(View.INVISIBLE, arc.getVisibility());
    }

    @Test
    public void levelBubbleMovesToTheRaisedSideAndStaysInItsCircle() {
        ImageView bubble = main.findViewById(R.id.imgLeveler);
        float restX = bubble.getX(), restY = bubble.getY();
        // Half the difference in size is how far the bubble's centre can move from rest.
        float radius = (main.findViewById(R.id.imgLevelerBG).getWidth() - bubble.getWidth()) / 2f;
        send(mag, HIGH, EAST);
        // A small tilt on x moves the bubble right but keeps it inside the circle; y stays because
        // the y component is 0.
        send(acc, HIGH, 2, 0, 9.6f);
        assertTrue(bubble.getX() > restX + 1 && bubble.getX() < restX + radius);
        assertEquals(restY, bubble.getY(), 0.01f);

        // A tilt too large is clamped: the bubble sits exactly on the circle, below its rest
        // point.
        send(acc, HIGH, 9.81f, -9.81f, 0);
        assertEquals(radius, Math.hypot(bubble.getX() - restX, bubble.getY() - restY), 0.01);
        assertTrue(bubble.getY() > restY);
    }

    @Test
    public void fixesReachThePageInEachFormatUntilTheScreenPauses() {
        assertEquals("10.000000°", text(R.id.txtLat)); // the last known fix, at launch
        fix(38.959390, -95.265483, 3500);
        // Bearing 45 gets a leading space; speed 10 m/s times 3.6 gives 36.0 KM/H.
        assertEquals(" 45.0°", text(R.id.txtCourse));
        assertEquals("+/- 5.0 METER", text(R.id.txtAccuracy));
        assertEquals("3500 M", text(R.id.txtAlt));
        assertEquals("36.0 KM/H", text(R.id.txtSpeed));
        assertEquals("LOW", text(R.id.txtDensity));

        // For example, 0.959390 * 60 = 57.5634 min for the third format, and 0.5634 * 60 = 33.804
        // s for the fourth.
        String[][] formats = {{"38.959390°", "-95.265483°"}, {"38.959390N", "95.265483W"},
                {"3857.5634N", "09515.92890W"}, {"38°57'33.804\"N", "95°15'55.739\"W"},
                {"385733.804N", "0951555.739W"}, {"15S 303704E  4314710N", "UTM"},
                {"15S UD 03704 14710", "MGRS, USNG"}};
        for (int type = 0; type < 7; type++) {
            AppManager.getInstance().cordType = type; // as the coordinate list sets it
            // Pausing and resuming redraws the last fix in the new format; types 5 and 6 put the
            // whole grid reference in the latitude field, a name in its label, and blank and hide
            // the longitude.
            controller.pause().resume();
            assertEquals(formats[type][0], text(R.id.txtLat));
            assertEquals(type < 5 ? "LAT." : formats[type][1], text(R.id.lblLat));
            assertEquals(type < 5 ? formats[type][1] : "", text(R.id.txtLng));
            assertEquals(type < 5 ? View.VISIBLE : View.GONE, shown(R.id.lblLng));
        }
        fix(40, -95, 6000);
        assertEquals("VERY LOW", text(R.id.txtDensity));
        fix(40, -95, 0); // no altitude: the last one stays
        assertEquals("6000 M", text(R.id.txtAlt));
        // The density moves back to IN NORM for the zero-altitude fix, even though the altitude
        // text keeps 6000.
        assertEquals("IN NORM", text(R.id.txtDensity));

        controller.pause();
        fix(1, 2, 3);
        // While paused the fix is not taken up, so the latitude stays 40.
        assertEquals(40, AppManager.getInstance().currentLocation.getLatitude(), 0);
    }

    @Test
    public void imperialToggleIsSavedAndRedrawsTheReadouts() {
        fix(38.959390, -95.265483, 3500);
        send(baro, HIGH, 1013.25f);
        assertEquals("1013.250 mbar", text(R.id.txtBarPres));
        main.findViewById(R.id.txtImperialMetric).performClick();
        assertFalse(main.getSharedPreferences("settings", 0).getBoolean("isMetric", true));
        // 5 m shows as 16.4 ft, 3500 m as 11482 FT and 36 km/h as 22.4 MPH.
        assertEquals("+/- 16.4 FEET", text(R.id.txtAccuracy));
        assertEquals("11482 FT", text(R.id.txtAlt));
        assertEquals("22.4 MPH", text(R.id.txtSpeed));
        // The pressure text only changes to inches on the next barometer event.
        send(baro, HIGH, 1013.25f);
        assertEquals("29.921 in", text(R.id.txtBarPres));
    }

    @Test
    public void fieldStrengthAndTheCalibrationPanel() throws Exception {
        send(mag, LOW, EAST);
        assertEquals("50 μT", text(R.id.txtMagneticField));
        assertEquals(View.VISIBLE, shown(R.id.layCalibration));
        // Back closes the panel, not the activity.
        main.onBackPressed();
        assertEquals(View.GONE, shown(R.id.layCalibration));
        assertFalse(main.isFinishing());
        // An unreliable reading right after closing leaves the panel hidden.
        send(mag, SensorManager.SENSOR_STATUS_UNRELIABLE, EAST);
        assertEquals(View.GONE, shown(R.id.layCalibration));

        // 31 s after closing it shows again; its button closes it.
        CompassFragment page = (CompassFragment) main.getSupportFragmentManager().getFragments().get(0);
        Field closed = CompassFragment.class.getDeclaredField("calibrationDialogCloseTime");
        closed.setAccessible(true);
        closed.setLong(page, System.currentTimeMillis() - 31000);
        send(mag, LOW, EAST);
        assertEquals(View.VISIBLE, shown(R.id.layCalibration));
        main.findViewById(R.id.btnCloseCalibration).performClick();
        assertEquals(View.GONE, shown(R.id.layCalibration));
    }

    @Test
    public void themeButtonCyclesTheThreeThemes() {
        View button = main.findViewById(R.id.btnThemes), background = main.findViewById(R.id.bgTheme);
        button.performClick();
        assertEquals(1, main.getSharedPreferences("settings", 0).getInt("themeType", 0));
        // Theme 1 gives an opaque black background; two more clicks wrap the cycle back to 0.
        assertEquals(0xff000000, ((ColorDrawable) background.getBackground()).getColor());
        button.performClick();
        button.performClick();
        assertEquals(0, AppManager.getInstance().themeType);
    }
}
