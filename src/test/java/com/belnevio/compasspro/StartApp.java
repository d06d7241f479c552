/*
 * Walks the app the way a launcher start would, inside Robolectric. It points AppManager at a
 * local weather server and registers two sensors. It then loops over activities, building each one
 * from the intent the previous one started. Each pass grants any permission request, feeds
 * MainActivity a GPS fix and sensor readings, runs six seconds of looper time, prints the visible
 * texts and takes the next started intent. When no in-app intent follows, the last activity is
 * drawn into a PNG and the server is stopped.
 */
package com.belnevio.compasspro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnevio.compasspro.utils.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.io.FileOutputStream;
import java.time.Duration;

import weatherservice.WeatherServer;

/**
 * The README's start command (not part of the test run): starts the weather service replacement,
 * launches the manifest's launcher activity the way Android does, lets its clock run and follows
 * each activity it starts, granting location permissions as a user who allows them would. It
 * prints each activity reached with the texts its screen shows and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server's address is set before any activity is built, so weather requests from the
        // screens go to it.
        AppManager.getInstance().weatherUrl = WeatherServer.start();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Both sensors are registered so that getDefaultSensor in sense() finds a sensor of each
        // type.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        while (intent != null) {
            // asSubclass throws ClassCastException if the started component is not an Activity
            // class.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // visible() attaches the window, which gives the views a size for the screenshot and
            // lets isShown() in printTexts return true.
            activity = Robolectric.buildActivity(screen, intent).setup().visible().get();
            System.out.println("== " + screen.getSimpleName());
            // This is null when the activity asked for nothing, which skips the grant step below.
            String[] asked = shadowOf(activity).getLastRequestedPermission() == null ? null
                    : shadowOf(activity).getLastRequestedPermission().requestedPermissions;
            if (asked != null) {
                // Drops any intent queued before the answer, so the one read at the end of this
                // pass is what the screen started after the grant.
                shadowOf(activity).getNextStartedActivity();
                // Granting at the application level makes later permission checks agree with the
                // result delivered next.
                shadowOf(app).grantPermissions(asked);
                int[] granted = new int[asked.length];
                java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked, granted);
            }
            if (activity instanceof MainActivity) {
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(38.959390);
                fix.setLongitude(-95.265483);
                fix.setAltitude(260);
                fix.setAccuracy(4);
                fix.setTime(System.currentTimeMillis());
                // Runs the main-thread tasks already posted, so whatever they register is in place
                // before the fix arrives.
                shadowOf(Looper.getMainLooper()).idle();
                shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
                Thread.sleep(1000);
                // The phone lies flat, its top pointing east.
                sense(sensors, Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.81f);
                sense(sensors, Sensor.TYPE_MAGNETIC_FIELD, -20f, 0f, -40f);
            }
            // The main looper is paused, so this moves its clock six seconds ahead and runs every
            // task due in that span, such as a delayed start of the next screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            printTexts(activity.getWindow().getDecorView());
            // Each call takes the next intent from the started queue; null means the screen
            // started nothing, which ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
            // An intent with no component names no class of this app, so Class.forName could not
            // follow it; it is printed and the loop stops.
            if (intent != null && intent.getComponent() == null) {
                System.out.println("== started outside the app: " + intent);
                intent = null;
            }
        }
        View screen = activity.getWindow().getDecorView();
        // With the w360dp-h640dp-xhdpi qualifiers, at 2 px per dp, the screen is 720 by 1280
        // pixels; NATIVE graphics mode makes draw() fill real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: target/start-screen.png");
        WeatherServer.stop();
    }

    /**
     * Builds one event for the registered default sensor of the given type, with high accuracy and
     * timestamp 1, and hands it to the listeners registered with the sensor manager.
     */
    private static void sense(SensorManager sensors, int type, float... values) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(type)).setValues(values)
                .setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).setTimestamp(1).build());
    }

    /**
     * A depth-first walk that prints every non-empty TextView text, three spaces in and with line
     * breaks turned into spaces; buttons are TextViews, so their labels print too.
     */
    private static void printTexts(View view) {
        // isShown() is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
