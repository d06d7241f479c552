/*
 * Draws a horizontal compass tape: the view's width spans rangeDegrees of heading, centred on the
 * current degrees. Each setter stores one value and calls invalidate(), so the next onDraw reads
 * all five fields together. onDraw works out the leftmost heading and the pixels per degree from
 * the view size. It then walks every multiple of 5 degrees in view to draw a tick and, where one
 * applies, a label, and it finishes with an optional centre triangle. A single Paint is shared by
 * every stroke, so each drawing step sets its own colour first.
 */
package com.belnevio.compasspro.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal compass tape: rangeDegrees of headings across the width, centred on the current
 * degrees, with a tick every 5 degrees, N/E/S/W at the cardinal points, a number every 30 degrees
 * and an optional centre marker.
 */
public class CompassView extends View {

    private float degrees;
    /**
     * Divides the width in onDraw: a 360-px view at 180 gives 2 px per degree.
     */
    private float rangeDegrees = 180f;
    private int lineColor = Color.WHITE;
    private int textColor = Color.WHITE;
    private boolean showMarker = true;
    /**
     * Shared by ticks, labels and marker; text size, alignment and stroke are reset from the
     * height on every draw, so a resized view needs nothing else.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDegrees(float degrees) {
        this.degrees = degrees;
        invalidate();
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    public void setShowMarker(boolean showMarker) {
        this.showMarker = showMarker;
        invalidate();
    }

    public void setRangeDegrees(float rangeDegrees) {
        this.rangeDegrees = rangeDegrees;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight();
        // Heading at the left edge; degrees 10 with range 180 gives -80, so it can be negative or
        // past 360.
        float start = degrees - rangeDegrees / 2;
        float pxPerDegree = w / rangeDegrees;
        paint.setTextSize(h * 0.35f);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(Math.max(1f, h / 40));
        // Begins at the first multiple of 5 at or right of the edge (start -82.5: ceil(-16.5) =
        // -16, times 5 gives -80) and includes start + rangeDegrees, so both edges can get a tick.
        for (int d = (int) Math.ceil(start / 5) * 5; d <= start + rangeDegrees; d += 5) {
            float x = (d - start) * pxPerDegree;
            // Wraps into 0..359 for negatives too: -80 % 360 is -80, plus 360 gives 280.
            int heading = (d % 360 + 360) % 360;
            paint.setColor(lineColor);
            // Every 10 degrees the tick reaches 30% of the height; the 5-degree ticks between
            // reach 15%.
            canvas.drawLine(x, 0, x, h * (heading % 10 == 0 ? 0.3f : 0.15f), paint);
            // The cardinal test comes first, so 90 shows "E" rather than "90"; heading / 90 is
            // 0..3 and indexes the four letters. Other multiples of 30, such as 120, show the
            // number, and the rest get no label.
            String label = heading % 90 == 0 ? String.valueOf("NESW".charAt(heading / 90))
                    : heading % 30 == 0 ? String.valueOf(heading) : null;
            if (label != null) {
                paint.setColor(textColor);
                // Baseline at 80% of the height, centred on the tick because the alignment was set
                // to CENTER.
                canvas.drawText(label, x, h * 0.8f, paint);
            }
        }
        if (showMarker) {
            paint.setColor(lineColor);
            // Triangle 0.2 * height wide on the bottom edge, with its tip at 85% of the height
            // above the centre of the width.
            Path marker = new Path();
            marker.moveTo(w / 2 - h * 0.1f, h);
            marker.lineTo(w / 2 + h * 0.1f, h);
            marker.lineTo(w / 2, h * 0.85f);
            marker.close();
            canvas.drawPath(marker, paint);
        }
    }
}
