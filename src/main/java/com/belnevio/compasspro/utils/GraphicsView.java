/*
 * Custom view that draws the text "360" in gray at the fixed point (200, 400) with a box around
 * its measured bounds, then draws it again in red, rotated 45 degrees about the centre of those
 * bounds.
 */
package com.belnevio.compasspro.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class GraphicsView extends View {

    private static final String MY_TEXT = "demo: Draw Text on Curve";

    private Paint mPaintText;
    private Path mArc;

    public GraphicsView(Context context) {
        super(context);
        init();
    }

    public GraphicsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Sets up the arc path and a white, 80-pixel, anti-aliased paint; onDraw overrides the colour
     * and style on every draw.
     */
    private void init() {
        mArc = new Path();
        RectF oval = new RectF(100, 100, 200, 250);
        mArc.addArc(oval, -180, 200);

        mPaintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintText.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintText.setColor(Color.WHITE);
        mPaintText.setTextSize(80);
    }

    @Override protected void onDraw(Canvas canvas) {
        int centerX = 200;
        int centerY = 400;

        mPaintText.setColor(Color.GRAY);

        Rect textBounds = new Rect();
        // Bounds are measured from the baseline origin, so top is negative and the box lines up
        // when drawn at the same origin as the text.
        mPaintText.getTextBounds("360", 0, 3, textBounds);

        // Moving the origin to the centre lets the text and its box share (0, 0); the reverse
        // translate restores it before the rotated draw.
        canvas.translate(centerX, centerY);
        mPaintText.setStyle(Paint.Style.FILL);
        canvas.drawText("360", 0, 0, mPaintText);
        mPaintText.setStyle(Paint.Style.STROKE);
        canvas.drawRect(textBounds, mPaintText);
        canvas.translate(-centerX, -centerY);

        float angle = 45;

        // The body runs once with i = 0, so the red text lands at (200, 400), rotated about the
        // gray text's visual centre.
        for(int i = 0; i < 1; i++){
            mPaintText.setColor(Color.RED);
            canvas.rotate(angle, textBounds.exactCenterX() + centerX, textBounds.exactCenterY() + centerY);
            mPaintText.setStyle(Paint.Style.FILL);
            canvas.drawText("360", centerX, 20 * i + centerY, mPaintText);

            angle += 45;
        }
    }

}
