/*
 * Singleton that fetches weather for a location and fans the result out to registered
 * WeatherCallBack listeners. updateWeather picks a place, starts a worker thread that runs fetch()
 * and then parse(), and posts the outcome to the main looper. The newest successful answer is kept
 * in weatherInfo and passed along with every later failure. The listener list and weatherInfo are
 * only touched inside main-looper posts or by the caller's thread.
 */
package com.belnevio.compasspro.weather;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.belnevio.compasspro.NVApplication;
import com.belnevio.compasspro.utils.AppManager;
import com.belnevio.compasspro.utils.JsonParser;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Asks the weather service (AppManager.weatherUrl) for a place off the main thread, keeps the
 * newest answer and hands results and failures to the listeners on the main thread.
 */
public class YahooWeatherHelper {

    private static YahooWeatherHelper instance;

    /**
     * Registration ignores duplicates, so each listener gets one callback per result.
     */
    private final List<WeatherCallBack> listeners = new ArrayList<>();
    /**
     * The last parsed answer, assigned only inside a main-looper post; it stays null until a
     * request succeeds.
     */
    private WeatherInfo weatherInfo;
    /**
     * Set only when a request actually starts, so a failed attempt with no place does not
     * overwrite it.
     */
    private Location lastLocation;

    public static YahooWeatherHelper getInstance() {
        if (instance == null) {
            instance = new YahooWeatherHelper();
        }
        return instance;
    }

    public void addWeatherListener(WeatherCallBack listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeWeatherListener(WeatherCallBack listener) {
        listeners.remove(listener);
    }

    /**
     * A null location means the last place asked for, else AppManager.currentLocation. With no
     * place at all, or no connection, the listeners get updateFailed.
     */
    public void updateWeather(Location location) {
        if (location == null) {
            location = lastLocation != null ? lastLocation : AppManager.getInstance().currentLocation;
        }
        // When nothing is requested, lastLocation is left as it was and the failure still reaches
        // the listeners through the main looper.
        if (location == null || noConnection()) {
            reportFailure();
            return;
        }
        lastLocation = location;
        // Locale.US with %f prints six decimals with a dot whatever the device locale is, so
        // 38.95939 becomes "38.959390".
        final String address = String.format(Locale.US, "%s?lat=%f&lon=%f",
                AppManager.getInstance().weatherUrl, location.getLatitude(), location.getLongitude());
        // Each call gets its own thread, so overlapping requests can finish in any order, and
        // whichever result is posted last ends up in weatherInfo.
        new Thread(() -> {
            try {
                final WeatherInfo info = parse(fetch(address));
                // Posting to the main looper means weatherInfo is assigned and the listeners are
                // called on the main thread, as WeatherCallBack expects.
                new Handler(Looper.getMainLooper()).post(() -> {
                    weatherInfo = info;
                    // Looping over a copy lets a listener remove itself inside its callback
                    // without breaking the loop.
                    for (WeatherCallBack listener : new ArrayList<>(listeners)) listener.weatherUpdated(info);
                });
            } catch (Exception e) {
                e.printStackTrace();
                // This runs on the worker thread, but reportFailure posts its work, so listeners
                // still hear about it on the main thread; HTTP, I/O and parse errors all end here.
                reportFailure();
            }
        }).start();
    }

    private void reportFailure() {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Connectivity is checked again when the post runs, so noConnection reflects the state
            // at report time rather than at request time.
            boolean noConnection = noConnection();
            for (WeatherCallBack listener : new ArrayList<>(listeners)) listener.updateFailed(weatherInfo, noConnection);
        });
    }

    private static boolean noConnection() {
        ConnectivityManager manager = (ConnectivityManager) NVApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no default network, and that counts as no
        // connection.
        return info == null || !info.isConnected();
    }

    /**
     * The body of a 200 answer; any other status is an IOException.
     */
    private static String fetch(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        // Each timeout is 10 seconds, one for connecting and one for each blocking read, so a
        // stalled server ends in an exception instead of a stuck thread.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            // getResponseCode sends the request and reads the status line, so it is the first call
            // that touches the network.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            }
            // The body is decoded as UTF-8 whatever charset the server declares.
            return out.toString("UTF-8");
        } finally {
            // The finally block releases the connection after a non-200 status or a read failure
            // too.
            connection.disconnect();
        }
    }

    /**
     * Reads {"channel": {...}}; an answer without channel.item is malformed.
     */
    private static WeatherInfo parse(String body) throws IOException {
        JSONObject channel = JsonParser.getObject(JsonParser.createObject(body), "channel");
        // Only the presence of channel.item is checked here; the other sections are read through
        // JsonParser as they are.
        if (!JsonParser.hasKey(channel, "item")) throw new IOException("Malformed weather answer");
        JSONObject item = JsonParser.getObject(channel, "item");
        JSONObject condition = JsonParser.getObject(item, "condition");
        // Only the first element of item.forecast supplies the low and high.
        JSONObject forecast = JsonParser.getObject(JsonParser.getArray(item, "forecast"), 0);
        JSONObject wind = JsonParser.getObject(channel, "wind");
        JSONObject atmosphere = JsonParser.getObject(channel, "atmosphere");
        JSONObject astronomy = JsonParser.getObject(channel, "astronomy");

        WeatherInfo info = new WeatherInfo();
        info.locationCity = JsonParser.getString(JsonParser.getObject(channel, "location"), "city");
        // The device's clock at parse time, not a time taken from the answer.
        info.updatedDate = new Date();
        info.conditionText = JsonParser.getString(condition, "text");
        info.conditionTemp = JsonParser.getString(condition, "temp");
        info.forecastLow = JsonParser.getString(forecast, "low");
        info.forecastHigh = JsonParser.getString(forecast, "high");
        info.windSpeed = JsonParser.getString(wind, "speed");
        info.windDirection = JsonParser.getString(wind, "direction");
        info.atmosphereHumidity = JsonParser.getString(atmosphere, "humidity");
        info.atmospherePressure = JsonParser.getString(atmosphere, "pressure");
        info.atmosphereRising = JsonParser.getString(atmosphere, "rising");
        info.atmosphereVisibility = JsonParser.getString(atmosphere, "visibility");
        info.astronomySunrise = JsonParser.getString(astronomy, "sunrise");
        info.astronomySunset = JsonParser.getString(astronomy, "sunset");
        return info;
    }
}
