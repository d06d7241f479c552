/*
 * Draws a target image centred in the view as a square one fifth of the width on each side. Unless
 * showOnlyTarget is set, it also draws a grid whose lines run through the square's edges and
 * repeat at the same spacing out to the view's borders. The bitmap and paint are created together
 * on the first draw with a non-zero size and are then reused. setShowOnlyTarget and
 * toggleShowOnlyTarget change the flag and request a redraw.
 */
package com.belnevio.compasspro.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.belnevio.compasspro.R;

public class GridView extends View {

    private final Rect dstRect = new Rect();
    private Bitmap crossBitmap;
    private Paint gridPaint;
    private boolean showOnlyTarget = false;

    public GridView(Context context) {
        super(context);
    }

    public GridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean getShowOnlyTarget() {
        return showOnlyTarget;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (width > 0 && height > 0) {
            // For example, a 500×800 view gives interval 100, startX 200 and startY 350.
            int interval = width / 5;
            // crossBitmap and gridPaint are created together, so checking one also covers the
            // other.
            if (crossBitmap == null) {
                crossBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.img_target);
                gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                gridPaint.setStyle(Paint.Style.STROKE);
                gridPaint.setColor(Color.parseColor("#0a0a0a"));
                gridPaint.setStrokeWidth(2.0f);
            }
            int startX = (width - interval) / 2;
            int startY = (height - interval) / 2;
            this.dstRect.set(startX, startY, startX + interval, startY + interval);
            // A null source rectangle scales the whole bitmap into the destination square.
            canvas.drawBitmap(this.crossBitmap, null, this.dstRect, null);
            // A zero interval (very narrow view) would never advance the grid loops
            if (!this.showOnlyTarget && interval > 0) {
                // Each axis is drawn from the square's edge outward in both directions, so the
                // starting line is drawn twice. With the example above, vertical lines fall at
                // 200, 100 and 0, then at 200, 300, 400 and 500. Horizontal lines fall at 350,
                // 250, 150 and 50, then at 350, 450, 550, 650 and 750.
                int x = startX;
                while (x >= 0) {
                    canvas.drawLine(x, 0.0f, x, height, this.gridPaint);
                    x -= interval;
                }
                x = startX;
                while (x <= width) {
                    canvas.drawLine(x, 0.0f, x, height, this.gridPaint);
                    x += interval;
                }
                int y = startY;
                while (y >= 0) {
                    canvas.drawLine(0.0f, y, width, y, this.gridPaint);
                    y -= interval;
                }
                y = startY;
                while (y <= height) {
                    canvas.drawLine(0.0f, y, width, y, this.gridPaint);
                    y += interval;
                }
            }

        }
    }

    public void setShowOnlyTarget(boolean show) {
        this.showOnlyTarget = show;
        invalidate();
    }

    public void toggleShowOnlyTarget() {
        this.showOnlyTarget = !this.showOnlyTarget;
        invalidate();
    }
}
