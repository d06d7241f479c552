package com.belnevio.compasspro.utils;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevio.compasspro.widgets.CompassView;

import java.util.Locale;

/**
 * Heading from the accelerometer and the magnetic field, listened to between start() and stop().
 * With AppManager.isTrueNorth the declination at the current location is added. Each heading
 * (0..360) turns the arrow, writes the text ("123° SE") and moves the horizontal compass.
 */
public class Compass implements SensorEventListener {

    /** Weight of a new reading in the low-pass filter; the first reading is taken as it is. */
    private static final float ALPHA = 0.5f;

    private final SensorManager sensorManager;
    /** Filtered accelerometer reading; points up, away from the ground. */
    protected final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    private final float[] rotation = new float[9];
    private final float[] orientation = new float[3];
    private boolean hasGravity, hasGeomagnetic;
    /** Last heading in degrees, 0..360. */
    protected float azimuth;

    private ImageView arrowView;
    private TextView azimuthTextView;
    private boolean showSymbol;
    private CompassView compassView;

    public Compass(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setArrowImageView(ImageView arrowView) {
        this.arrowView = arrowView;
    }

    /** The text shows degrees and compass point, "123° SE". */
    public void setAzimuthTextView(TextView textView) {
        setAzimuthTextView(textView, true);
    }

    /** showSymbol false leaves out the compass point: "123°". */
    public void setAzimuthTextView(TextView textView, boolean showSymbol) {
        this.azimuthTextView = textView;
        this.showSymbol = showSymbol;
    }

    public void setHorizontalCompass(CompassView compassView) {
        this.compassView = compassView;
    }

    public void start() {
        for (int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD}) {
            Sensor sensor = sensorManager.getDefaultSensor(type);
            if (sensor != null) {
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
            }
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int type = event.sensor.getType();
        if (type == Sensor.TYPE_ACCELEROMETER) {
            filter(gravity, event.values, hasGravity);
            hasGravity = true;
        } else if (type == Sensor.TYPE_MAGNETIC_FIELD) {
            filter(geomagnetic, event.values, hasGeomagnetic);
            hasGeomagnetic = true;
        } else {
            return;
        }
        // getRotationMatrix refuses free fall and readings too close to the field's direction.
        if (!hasGravity || !hasGeomagnetic
                || !SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            return;
        }
        SensorManager.getOrientation(rotation, orientation);
        float degrees = (float) Math.toDegrees(orientation[0]);
        Location location = AppManager.getInstance().currentLocation;
        if (AppManager.getInstance().isTrueNorth && location != null) {
            degrees += new GeomagneticField((float) location.getLatitude(),
                    (float) location.getLongitude(), (float) location.getAltitude(),
                    System.currentTimeMillis()).getDeclination();
        }
        azimuth = (degrees % 360 + 360) % 360;
        onHeading();
    }

    private static void filter(float[] out, float[] in, boolean primed) {
        for (int i = 0; i < 3; i++) {
            out[i] = primed ? out[i] + ALPHA * (in[i] - out[i]) : in[i];
        }
    }

    /** "123° SE", or "123°" without the compass point. */
    protected String headingText(boolean withSymbol) {
        int degrees = Math.round(azimuth) % 360;
        return String.format(Locale.US, withSymbol ? "%d\u00b0 %s" : "%d\u00b0", degrees,
                UnitConverter.headingSymbol(degrees));
    }

    /** Called with each new heading (and gravity) to update the views. */
    protected void onHeading() {
        if (arrowView != null) arrowView.setRotation(-azimuth);
        if (azimuthTextView != null) azimuthTextView.setText(headingText(showSymbol));
        if (compassView != null) compassView.setDegrees(azimuth);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
