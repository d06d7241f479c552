package com.belnevio.compasspro.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevio.compasspro.widgets.ArcView;

/**
 * The compass page's compass: adds the heading lock (an arc from the heading taken at
 * startHeading() to the current one) and the level bubble.
 */
public class CompassMagnetic extends Compass {

    /** Sine of the tilt that takes the bubble to the rim (0.5: 30 degrees). */
    private static final float FULL_TILT = 0.5f;

    private ArcView arcView;
    private View layStartHeading;
    private TextView txtStartHeading;
    private boolean headingLocked;
    private ImageView imgLeveler;
    private int levelerSize, levelerLeft, levelerTop;

    public CompassMagnetic(Context context) {
        super(context);
    }

    public void setArcView(ArcView arcView) {
        this.arcView = arcView;
    }

    public void setStartAngleViews(View layStartHeading, TextView txtStartHeading) {
        this.layStartHeading = layStartHeading;
        this.txtStartHeading = txtStartHeading;
    }

    /** The bubble rests at (left, top) and moves inside a circle of diameter size. */
    public void setLeveler(ImageView imgLeveler, int size, int left, int top) {
        this.imgLeveler = imgLeveler;
        this.levelerSize = size;
        this.levelerLeft = left;
        this.levelerTop = top;
    }

    /** Locks the current heading as the arc's start and shows it. */
    public void startHeading() {
        headingLocked = true;
        arcView.setStartAngle(azimuth);
        arcView.setEndAngle(azimuth);
        arcView.setVisibility(View.VISIBLE);
        txtStartHeading.setText(headingText(true));
        layStartHeading.setVisibility(View.VISIBLE);
    }

    public void stopHeading() {
        headingLocked = false;
        arcView.setVisibility(View.INVISIBLE);
        layStartHeading.setVisibility(View.GONE);
    }

    @Override
    protected void onHeading() {
        super.onHeading();
        if (headingLocked) arcView.setEndAngle(azimuth);
        if (imgLeveler == null) return;
        // The bubble drifts to the raised side: right edge up gives +x, top edge up gives -y.
        float g = (float) Math.sqrt(gravity[0] * gravity[0] + gravity[1] * gravity[1]
                + gravity[2] * gravity[2]);
        float radius = (levelerSize - imgLeveler.getWidth()) / 2f;
        float dx = gravity[0] / g / FULL_TILT * radius;
        float dy = -gravity[1] / g / FULL_TILT * radius;
        float length = (float) Math.hypot(dx, dy);
        if (length > radius && length > 0) {
            dx *= radius / length;
            dy *= radius / length;
        }
        imgLeveler.setX(levelerLeft + dx);
        imgLeveler.setY(levelerTop + dy);
    }
}
