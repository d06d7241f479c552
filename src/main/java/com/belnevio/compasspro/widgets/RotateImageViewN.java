package com.belnevio.compasspro.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that turns to a given orientation, animating the shortest way round.
 */
public class RotateImageViewN extends ImageView {
    private static final long ANIMATION_MS = 250;
    /**
     * Rotation the view is turning to, in degrees, not wrapped to 0..359.
     */
    private int angle;

    public RotateImageViewN(Context context) {
        super(context);
    }

    public RotateImageViewN(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Turns the image to degrees clockwise (any value, taken modulo 360). From 270 to 0 it turns
     * +90, not -270.
     */
    public void setOrientation(int degrees) {
        int delta = ((degrees - angle) % 360 + 540) % 360 - 180;
        if (delta == 0) {
            return;
        }
        angle += delta;
        animate().rotation(angle).setDuration(ANIMATION_MS).start();
    }

    /**
     * The orientation last asked for, in 0..359.
     */
    public int getOrientation() {
        return (angle % 360 + 360) % 360;
    }
}
