/*
 * Drives the main screen in Robolectric against a local weather server and checks what the weather
 * and compass pages show. setUp resets YahooWeatherHelper's static instance and AppManager's
 * location, starts the server, stores its URL and grants location permission; tearDown stops the
 * server. The tests feed fixes through the shadow LocationManager and tap views. They poll with
 * await because an answer comes from a background thread and reaches the views only when the main
 * looper runs. The last test calls YahooWeatherHelper directly and records each callback it gets.
 */
package com.belnevio.compasspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belnevio.compasspro.utils.AppManager;
import com.belnevio.compasspro.weather.WeatherCallBack;
import com.belnevio.compasspro.weather.WeatherInfo;
import com.belnevio.compasspro.weather.YahooWeatherHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import weatherservice.WeatherServer;

/**
 * The weather page, the compass page's pressure and refresh, and YahooWeatherHelper's failures,
 * against the weather service replacement on a loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The server's base URL from setUp; the failure test also builds a wrong path from it.
     */
    private String url;
    /**
     * Set by launchInLondon; weatherPage and click read it, so a test must launch first.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The helper is a static singleton, and statics live across Robolectric tests. Clearing it
        // gives each test a helper with no listeners and no kept answer from an earlier test.
        Field instance = YahooWeatherHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // This is also static, so without the reset a fix from an earlier test would be present at
        // launch.
        AppManager.getInstance().currentLocation = null;
        url = WeatherServer.start();
        // commit writes synchronously, so the URL is stored before load() runs.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("weatherUrl", url).commit();
        AppManager.getInstance().load();
        // Granted before launch, so the main screen finds both permissions already held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        WeatherServer.stop();
    }

    /** A fix from the given provider (each provider's updates are at least 5 s apart). */
    private void fix(String provider, double lat, double lon) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Idling delivers the fix to listeners on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches the main screen after a fix near London. */
    private void launchInLondon() {
        // The fix comes before the activity is built, so the location is already known when the
        // screen starts.
        fix("gps", 51.5, -0.1);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private View weatherPage() {
        // Searches the attached fragments; if the weather page has not been added yet, this
        // throws.
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof WeatherFragment) return f.getView();
        }
        throw new AssertionError("no weather page");
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        // Idling after the click runs the work the click posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View parent, int id) {
        // Throws ClassCastException if the id does not name a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Waits for the answer from the background thread: sleeps, runs the main looper, repeats. */
    private static void await(View parent, int id, String expected) throws InterruptedException {
        // At most 200 rounds of 25 ms, about five seconds of real time. Sleeping lets the
        // background thread finish, and idle() runs the result it posted.
        for (int i = 0; i < 200 && !expected.equals(text(parent, id)); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Asserted again after the loop so that a timeout fails showing the expected and actual
        // texts.
        assertEquals(expected, text(parent, id));
    }

    private void connection(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // On gives a connected Wi-Fi network; off leaves no active network, which the offline test
        // relies on.
        shadowOf(manager).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void weatherPageShowsTheNearestPlaceMetricThenImperial() throws Exception {
        launchInLondon();
        click(R.id.btnWeather);
        View w = weatherPage();
        await(w, R.id.txtCity, "London");
        assertEquals(View.VISIBLE, w.findViewById(R.id.scrollView).getVisibility());
        // The date is expected as a three-letter weekday, a comma, the day, a three-letter month,
        // a four-digit year and a 12-hour time with am or pm.
        assertTrue(text(w, R.id.txtDate).matches("\\w{3}, \\d+ \\w{3} \\d{4} \\d+:\\d\\d [ap]m"));
        assertTrue(text(w, R.id.txtUpdatedDate).matches("Updated: .* \\d+:\\d\\d[ap]m Local Time"));
        // The readouts are joined with single spaces. The double space before the bracket is in
        // the visibility text itself, which shows the raw figure and that figure divided by 100
        // with a unit, as 998 and 9.98 km.
        assertEquals("Cloudy C 14° L 9° H 16° Wind: 14.5 km/h Dir.: WSW 240° Humidity: 81% Pressure: 1012.5 mb"
                        + " State of the barometric pressure: steady Visibility: 998  (9.98 km)",
                String.join(" ", text(w, R.id.txtCondition), text(w, R.id.txtTempType), text(w, R.id.txtTemp),
                        text(w, R.id.txtLow), text(w, R.id.txtHigh), text(w, R.id.txtSpeed), text(w, R.id.txtDir),
                        text(w, R.id.txtHumidity), text(w, R.id.txtPressure), text(w, R.id.txtRising),
                        text(w, R.id.txtVisibility)));
        assertTrue(text(w, R.id.txtSunrise).matches("Sunrise: \\d+:\\d\\d am"));
        assertTrue(text(w, R.id.txtSunset).matches("Sunset: \\d+:\\d\\d pm"));

        // Units switch before the move, so the Tokyo answer below is checked in imperial units;
        // this list leaves out the humidity readout.
        click(R.id.txtImperialMetric);
        fix("gps", 35.6, 139.8);
        click(R.id.btnRefresh);
        await(w, R.id.txtCity, "Tokyo");
        assertEquals("Light Rain F 64° L 60° H 67° Wind: 12 mph Dir.: NE 45° Pressure: 29.731 in"
                        + " State of the barometric pressure: falling Visibility: 430  (4.3 mil)",
                String.join(" ", text(w, R.id.txtCondition), text(w, R.id.txtTempType), text(w, R.id.txtTemp),
                        text(w, R.id.txtLow), text(w, R.id.txtHigh), text(w, R.id.txtSpeed), text(w, R.id.txtDir),
                        text(w, R.id.txtPressure), text(w, R.id.txtRising), text(w, R.id.txtVisibility)));
    }

    @Test
    public void withoutBarometerTheCompassPageShowsTheServicePressure() throws Exception {
        launchInLondon();
        View compass = main.findViewById(R.id.txtBarPres).getRootView();
        // The test relies on Robolectric offering no pressure sensor, so the value comes from the
        // service's answer.
        await(compass, R.id.txtBarPres, "1012.5 mbar");
        click(R.id.txtImperialMetric);
        // The same pressure in inches of mercury: 1012.5 mb × 0.02953 ≈ 29.899 in.
        await(compass, R.id.txtBarPres, "29.899 in");
        // An answer without pressure
        WeatherServer.stop();
        Path data = Files.createTempFile("places", ".csv");
        Files.write(data, "Fogtown,X,51.5,-0.1,UTC,Fog,50,40,60,3,90,99,,0,1\n".getBytes());
        // The new server has a new address, so the URL is set directly on AppManager rather than
        // through the preferences.
        AppManager.getInstance().weatherUrl = WeatherServer.start(0, data);
        // Switching back to metric makes the page read the pressure again, now from the answer
        // without pressure, which shows as N/A.
        click(R.id.txtImperialMetric);
        await(compass, R.id.txtBarPres, "N/A");
    }

    @Test
    public void refreshBlanksTheReadoutsAsksForWeatherAndIgnoresTapsFor1300ms() throws Exception {
        launchInLondon();
        View w = weatherPage();
        await(w, R.id.txtCity, "London");
        fix("gps", 35.6, 139.8);
        View c = main.findViewById(R.id.txtLat).getRootView();
        assertTrue(text(c, R.id.txtLat).length() > 0);
        // The tap blanks the six location readouts at once, before any answer arrives.
        click(R.id.btnRefresh);
        assertEquals("", text(c, R.id.txtLat) + text(c, R.id.txtLng) + text(c, R.id.txtCourse)
                + text(c, R.id.txtAccuracy) + text(c, R.id.txtAlt) + text(c, R.id.txtDensity));
        await(w, R.id.txtCity, "Tokyo");

        // A different provider is used because the gps fix just above falls within that provider's
        // 5 s spacing.
        fix("network", 51.5, -0.1);
        click(R.id.btnRefresh);
        // The 300 ms are real time and do not move the paused looper clock, so this tap still
        // falls inside the 1300 ms window and the page keeps Tokyo.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Tokyo", text(w, R.id.txtCity));
        assertEquals("", text(c, R.id.txtLat));

        // Moving the looper clock ahead by 1300 ms ends the window, so the next tap is taken and
        // asks for London from the network fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        click(R.id.btnRefresh);
        await(w, R.id.txtCity, "London");
    }

    @Test
    public void offlineShowsTheNoInternetPanelAndTryAgainBringsTheDataBack() throws Exception {
        // Set before launch so the first request already finds no network.
        connection(false);
        launchInLondon();
        View w = weatherPage();
        View panel = w.findViewById(R.id.layNoInet);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, w.findViewById(R.id.scrollView).getVisibility());
        assertEquals(View.GONE, w.findViewById(R.id.progress).getVisibility());
        // No idle is needed here: closing hides the panel during the click itself.
        w.findViewById(R.id.btnClose).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        // A refresh while still offline brings the panel back.
        click(R.id.btnRefresh);
        assertEquals(View.VISIBLE, panel.getVisibility());

        connection(true);
        // With the network back, Try again hides the panel and asks again.
        w.findViewById(R.id.btnTryAgain).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        await(w, R.id.txtCity, "London");
        assertEquals(View.VISIBLE, w.findViewById(R.id.scrollView).getVisibility());
    }

    @Test
    public void failuresReportTheKeptAnswer() throws Exception {
        final List<String> calls = new ArrayList<>();
        YahooWeatherHelper helper = YahooWeatherHelper.getInstance();
        helper.addWeatherListener(new WeatherCallBack() {
            @Override
            public void weatherUpdated(WeatherInfo info) {
                calls.add(info.locationCity);
            }

            @Override
            public void updateFailed(WeatherInfo info, boolean noConnection) {
                // Records the kept answer's city, or null when there is none, and whether the
                // failure was for lack of connection.
                calls.add("failed " + (info == null ? null : info.locationCity) + " " + noConnection);
            }
        });
        // A server on a free loopback port that answers every path with 200 and the six bytes of
        // "<html>", a body that is not weather data.
        HttpServer html = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        html.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 6);
            exchange.getResponseBody().write("<html>".getBytes());
            exchange.close();
        });
        html.start();
        Location cairo = new Location("gps");
        cairo.setLatitude(30);
        cairo.setLongitude(31);
        // Four rounds: no location, then Cairo's coordinates, then a wrong path, then the HTML
        // server; places lines up with urls by index.
        String[] urls = {url, url, url + "/nowhere", "http://127.0.0.1:" + html.getAddress().getPort() + "/weather"};
        Location[] places = {null, cairo, null, null};
        try {
            for (int i = 0; i < urls.length; i++) {
                AppManager.getInstance().weatherUrl = urls[i];
                helper.updateWeather(places[i]);
                // Waits until this round has added its callback, at most 200 × 25 ms.
                for (int n = 0; n < 200 && calls.size() <= i; n++) {
                    Thread.sleep(25);
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
        } finally {
            // finally stops the HTML server even when a round throws.
            html.stop(0);
        }
        // The first round fails with no kept answer. After Cairo succeeds, both later failures
        // report the kept Cairo answer, and none of the failures is for lack of connection.
        assertEquals("[failed null false, Cairo, failed Cairo false, failed Cairo false]", calls.toString());
    }
}
