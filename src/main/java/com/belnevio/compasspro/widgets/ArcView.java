/*
 * Draws a stroked arc that always starts at the top of the view, with its sweep derived from a
 * stored start angle and a requested end angle. setStartAngle records the start and sizes the
 * drawing rectangle from the view's current width and height, so it must run after layout and
 * before setEndAngle. setEndAngle then turns both angles into a signed sweep, and onDraw paints it
 * with the shared paint.
 */
package com.belnevio.compasspro.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.belnevio.compasspro.utils.AppManager;

public class ArcView extends View {
    private float sweepAngle;
    private int color;
    private float startAngle;
    private RectF rect;
    private Paint paint;

    public ArcView(Context context) {
        super(context);
        init();
    }

    public ArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ArcView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        color = Color.RED;
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        // The 11 dp stroke is centred on the arc's path, which is why setStartAngle insets the
        // rectangle by half of it, 5.5 dp.
        paint.setStrokeWidth(AppManager.getInstance().pxFromDp(11.0f));
        paint.setColor(this.color);
        rect = new RectF();
    }

    public int getColor() {
        return this.color;
    }

    public float getStartAngle() {
        return this.startAngle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 270 degrees is the top in Canvas angles. A negative sweepAngle sweeps counter-clockwise.
        canvas.drawArc(this.rect, 270.0f, this.sweepAngle, false, this.paint);
    }

    public void setColor(int color) {
        this.color = color;
        this.paint.setColor(color);
        invalidate();
    }

    /**
     * The sweep is the distance from the start angle back to the end angle, wrapping past 360. For
     * example, start 90 and end 30 give 60, drawn clockwise. Start 30 and end 90 take the else
     * branch and give 300.
     */
    public void setEndAngle(float angle) {
        if (this.startAngle > angle) {
            this.sweepAngle = this.startAngle - angle;
        } else {
            this.sweepAngle = (360.0f - angle) + this.startAngle;
        }
        // Folding keeps the sweep within (-180, 180], so 300 becomes -60, drawn counter-clockwise.
        // Equal angles give 360, which folds to 0, so nothing is drawn.
        if (this.sweepAngle > 180.0f) {
            this.sweepAngle -= 360.0f;
        }
        invalidate();
    }

    public void setStartAngle(float angle) {
        this.startAngle = angle;
        // The rectangle is built from getWidth() and getHeight() here, so it stays empty if this
        // runs before layout.
        this.rect.top = AppManager.getInstance().pxFromDp(5.5f);
        this.rect.left = AppManager.getInstance().pxFromDp(5.5f);
        this.rect.right = getWidth() - AppManager.getInstance().pxFromDp(5.5f);
        this.rect.bottom = getHeight() - AppManager.getInstance().pxFromDp(5.5f);
    }
}
