/*
 * Drives MapFragment inside MainActivity under Robolectric. Each test grants or withholds location
 * permissions, opens the map page, then feeds location fixes, sensor events and geocoder answers
 * through shadows. It reads back the camera, the text views, the started intents and the toasts.
 * Nearly every action is followed by draining the main looper, because camera moves, fixes and
 * lookups deliver their results there. The geocoder answer is stubbed per test by reaching a field
 * named geocoder through reflection.
 */
package com.belnevio.compasspro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.belnevio.compasspro.utils.AppManager;
import com.belnevio.compasspro.widgets.GridView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.libraries.places.widget.AutocompleteActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    /**
     * Registered in setUp so getDefaultSensor finds them. The compass test pairs TYPES[i] with
     * readings[i].
     */
    private static final int[] TYPES = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD};
    private MainActivity activity;
    private MapFragment page;
    private GoogleMap map;

    @Before
    public void setUp() {
        // The address lookup runs at once; its result still comes through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The singleton outlives a single test, so without this a fix stored by an earlier test
        // would still be visible.
        AppManager.getInstance().currentLocation = null;
        for (int type : TYPES) shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
    }

    private void open(boolean permitted) {
        // Granted before the activity is built, so the page has them from its start.
        if (permitted) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btnMap).performClick();
        // Keeps the last MapFragment found among the activity's fragments, which is the page the
        // Map button just opened.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MapFragment) page = (MapFragment) f;
        }
        ((SupportMapFragment) page.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map = m);
        // The getMapAsync callback and the page's start-up work run only once the main looper is
        // drained.
        idle();
    }

    private static Location at(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // Stamps the fix with the current elapsed realtime instead of leaving it at zero.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    private void fix(double lat, double lng) {
        shadowOf(lm).simulateLocation(at(lat, lng));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        return page.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    /**
     * One argument sets only the street line. Otherwise five are read in order: line, admin area,
     * locality, country, postal code. Two to four arguments throw ArrayIndexOutOfBoundsException.
     * Every address sits at 48.8584, 2.2945.
     */
    private static Address address(String... p) {
        Address a = new Address(Locale.US);
        a.setAddressLine(0, p[0]);
        if (p.length > 1) {
            a.setAdminArea(p[1]);
            a.setLocality(p[2]);
            a.setCountryName(p[3]);
            a.setPostalCode(p[4]);
        }
        a.setLatitude(48.8584);
        a.setLongitude(2.2945);
        return a;
    }

    private static void geocoderAnswers(Object owner, Address... found) throws Exception {
        // getDeclaredField searches only the exact runtime class, so the geocoder field must be
        // declared on it and not on a superclass.
        Field f = owner.getClass().getDeclaredField("geocoder");
        f.setAccessible(true);
        // With no addresses the stub gets noAnswer(), which stands for a null result.
        shadowOf((Geocoder) f.get(owner)).setFromLocation(found.length > 0 ? Arrays.asList(found) : noAnswer());
    }

    /** What a geocoder with no match or no backend service returns: null, not a list. */
    static List<Address> noAnswer() {
        // An otherwise empty list whose subList returns null, so anything that cuts a sublist from
        // it gets null.
        return new ArrayList<Address>() {
            @Override
            public List<Address> subList(int from, int to) {
                return null;
            }
        };
    }

    private void assertCamera(double lat, double lng, float zoom) {
        assertEquals(lat, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(lng, map.getCameraPosition().target.longitude, 1e-9);
        // The zoom must match exactly, while the target may drift by 1e-9.
        assertEquals(zoom, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void centresOnTheFirstFixAndOnMyPlace() {
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(40, 10));
        open(true);
        // A last known location alone does not move the camera: it stays at 0, 0 and zoom 2.
        assertCamera(0, 0, 2);
        click(R.id.myLocationButton);
        // My place uses the last known location at zoom 16.
        assertCamera(40, 10, 16);
        fix(51.5, -0.12);
        assertCamera(51.5, -0.12, 16);
        // Later fixes leave the camera alone; My place goes to the newest one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        fix(52, 1);
        click(R.id.btnZoomOut);
        // Zooming out from 16 lands on 15 with the target still at 51.5, -0.12, so the fix at 52,
        // 1 did not move the camera.
        assertCamera(51.5, -0.12, 15);
        click(R.id.myLocationButton);
        assertCamera(52, 1, 16);
    }

    @Test
    public void asksForLocationWhenMissing() {
        open(false);
        // Without granted permissions the activity asks, with fine location first.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void showsTheCentreInSevenFormatsOnTwoPagesItsAddressAndTheScale() throws Exception {
        open(true);
        geocoderAnswers(page, address("1 Main St"));
        fix(51.5, -0.12);
        // -0.12° is 7.2 minutes, that is 0°07'12". The third format gives latitude minutes four
        // decimals and longitude minutes five.
        String[] shown = {"51.500000°   -0.120000°", "51.500000N   0.120000W", "5130.0000N   00007.20000W",
                "51°30'00.000\"N  0°07'12.000\"W", "513000.000N   0000712.000W", "30U 699889E  5709362N", "30U XC 99889 09362"};
        int[] ids = {R.id.txtCoord1, R.id.txtCoord2, R.id.txtCoord3, R.id.txtCoord4, R.id.txtCoord5, R.id.txtCoord6, R.id.txtCoord7};
        for (int i = 0; i < 7; i++) assertEquals(shown[i], text(ids[i]));
        assertEquals("1 Main St", text(R.id.lblAddress));
        // Width of the scale after the first fix centred the map at zoom 16.
        assertEquals("95 m", text(R.id.txtDistance));
        ViewPager pager = (ViewPager) view(R.id.pager);
        // Switches pages without animation. The checks then show the second dot selected and the
        // second page's left edge at the pager's scroll offset, so that page is in view.
        pager.setCurrentItem(1, false);
        idle();
        assertTrue(view(R.id.dot2).isSelected() && !view(R.id.dot1).isSelected());
        assertEquals(pager.getScrollX(), view(R.id.page2).getLeft());
    }

    @Test
    public void joinsTheAddressPartsWithoutAStreetLine() throws Exception {
        open(true);
        // Each case is the expected label followed by the street line, admin area, locality,
        // country and postal code. A null street line joins the four other parts. "Unnamed Road"
        // is dropped along with null and empty parts. When nothing is usable, the fallback text is
        // shown.
        String[][] cases = {{"England, London, UK, WC2", null, "England", "London", "UK", "WC2"},
                {"London, UK", "Unnamed Road", null, "London", "UK", ""},
                {"Sorry no results found", "", "", null, null, null}};
        for (String[] c : cases) {
            geocoderAnswers(page, address(Arrays.copyOfRange(c, 1, 6)));
            // Each zoom click moves the camera, after which the label shows the newly stubbed
            // answer.
            click(R.id.btnZoomIn);
            assertEquals(c[0], text(R.id.lblAddress));
        }
        // No match or no backend service: the geocoder answers null.
        geocoderAnswers(page);
        click(R.id.btnZoomIn);
        assertEquals("Sorry no results found", text(R.id.lblAddress));
        // With no active network the label reports the lost connection instead of the geocoder
        // result.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(R.id.btnZoomIn);
        assertEquals("No Internet Connection", text(R.id.lblAddress));
    }

    @Test
    public void scaleIsAFifthOfTheWidthInMOrKmAndFeetOrMiles() {
        open(true);
        fix(51.5, -0.12);
        // 320 x 422 dp at 51.5°N: km from over 1000 m, miles only from a whole mile.
        Object[][] rows = {{16f, "95 m", "312 feet"}, {12f, "1.53 km", "5005 feet"}, {11f, "3.06 km", "1.9 miles"}};
        for (Object[] row : rows) {
            while (map.getCameraPosition().zoom > (float) row[0]) click(R.id.btnZoomOut);
            AppManager.getInstance().isMetric = true;
            // Called directly so the scale is redrawn in the new units without moving the camera.
            page.onCameraIdle();
            assertEquals(row[1], text(R.id.txtDistance));
            AppManager.getInstance().isMetric = false;
            page.onCameraIdle();
            assertEquals(row[2], text(R.id.txtDistance));
        }
    }

    @Test
    public void zoomMapTypeGridAndAddressPanel() {
        open(true);
        click(R.id.btnZoomIn);
        assertCamera(0, 0, 3);
        click(R.id.btnZoomOut);
        assertCamera(0, 0, 2);
        // From the start, each tap moves the map type one step: normal, hybrid, satellite,
        // terrain, then back to normal.
        for (int type : new int[]{GoogleMap.MAP_TYPE_HYBRID, GoogleMap.MAP_TYPE_SATELLITE, GoogleMap.MAP_TYPE_TERRAIN, GoogleMap.MAP_TYPE_NORMAL}) {
            click(R.id.mapModeButton);
            assertEquals(type, map.getMapType());
        }
        for (boolean onlyTarget : new boolean[]{true, false}) {
            // Each tap flips whether the grid shows only its target, starting from false.
            click(R.id.gridButton);
            assertEquals(onlyTarget, ((GridView) view(R.id.gridView)).getShowOnlyTarget());
        }
        View panel = view(R.id.layAddress);
        // When folded, the panel is placed so that only the arrow button and a 10 px margin stay
        // in view.
        float hidden = view(R.id.btnArrow).getWidth() + 10 - panel.getWidth();
        assertEquals(hidden, panel.getX(), 0);
        // The first tap slides the panel to 10 px minus 72 dp and the second slides it back. The
        // one-second idle lets each slide finish.
        for (float x : new float[]{10 - AppManager.getInstance().pxFromDp(72), hidden}) {
            click(R.id.btnArrow);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(x, panel.getX(), 0.01);
        }
    }

    @Test
    public void sharesAddressFormatsAndLinkAndTextsTheLink() throws Exception {
        open(true);
        geocoderAnswers(page, address("1 Main St"));
        fix(51.5, -0.12);
        // The link carries the coordinates with six decimals.
        String link = "http://www.google.com/maps/place/51.500000,-0.120000";
        click(R.id.shareButton);
        // The share click starts a chooser whose EXTRA_INTENT holds the text.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        String message = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The text begins with the address and a blank line. After that comes each format's name
        // on its own line, followed by its value.
        assertTrue(message.startsWith("1 Main St\n\nDec Degs\n51.500000°   -0.120000°\nDec Degs Micro\n51.500000N"));
        assertTrue(message.endsWith("\nMGRS,USNG\n30U XC 99889 09362\n\n" + link));
        click(R.id.smsButton);
        // The SMS body holds only the link.
        assertEquals(link, shadowOf(activity).getNextStartedActivity().getStringExtra("sms_body"));
        // Makes starting an intent that no activity resolves throw, so the page falls back to its
        // toast.
        shadowOf(app).checkActivities(true);
        click(R.id.smsButton);
        assertEquals("SMS application not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchMovesToThePlaceAndShowsItsAddress() throws Exception {
        open(true);
        fix(51.5, -0.12);
        // The camera later moves to the found place and keeps the zoom of 15 this click leaves.
        click(R.id.btnZoomOut);
        geocoderAnswers(page, address("1 Main St"));
        click(R.id.btnSearch);
        Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The search screen is built from the request the page started, and it gets its own
        // stubbed geocoder.
        AutocompleteActivity screen = Robolectric.buildActivity(AutocompleteActivity.class, search).setup().get();
        geocoderAnswers(screen, address("Champ de Mars, Paris"));
        // The form's first child is the query field and its second the button that submits it.
        ViewGroup form = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("Eiffel Tower");
        form.getChildAt(1).performClick();
        // Hands the search screen's result back to the activity, as the system would.
        shadowOf(activity).receiveResult(search, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
        // This is the position that every address() result carries.
        assertCamera(48.8584, 2.2945, 15);
        assertEquals("48.858400°   2.294500°", text(R.id.txtCoord1));
        assertEquals("Champ de Mars, Paris", text(R.id.lblAddress));
    }

    @Test
    public void showsLocalAndGmtClockDateAndCompass() {
        DateTimeZone zone = DateTimeZone.getDefault();
        DateTimeZone tokyo = DateTimeZone.forOffsetHours(9);
        // The zone is switched only while the page opens and is restored in finally, so later
        // tests keep the default zone.
        DateTimeZone.setDefault(tokyo);
        try {
            open(true);
        } finally {
            DateTimeZone.setDefault(zone);
        }
        String local = text(R.id.localTimeTextView), gmt = text(R.id.gmtTimeTextView);
        // The back-reference demands the same minutes and seconds on both clocks, so only the
        // hours may differ.
        assertTrue(local + gmt, (local + gmt).matches("LOCAL\\d\\d(:\\d\\d:\\d\\d)GMT\\d\\d\\1"));
        // The local hour is the GMT hour plus 9, mod 24, so GMT 20 gives local 05.
        assertEquals((Integer.parseInt(gmt.substring(3, 5)) + 9) % 24, Integer.parseInt(local.substring(5, 7)));
        // The day name and date in the +9 zone, upper-cased.
        assertEquals(new DateTime(tokyo).toString("EEEdd.MM.yyyy").toUpperCase(), text(R.id.dateTextView));
        // Flat, with north to the left: the phone points east.
        float[][] readings = {{0, 0, 9.81f}, {-20, 0, -40}};
        for (int i = 0; i < 2; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensors.getDefaultSensor(TYPES[i])).setValues(readings[i]).build());
        }
        assertEquals("90° E", text(R.id.azimuthTextView));
        // The dial turns by minus the azimuth.
        assertEquals(-90, view(R.id.compassImageView).getRotation(), 0.01);
    }
}
