/*
 * A ViewPager whose swipe handling can be switched off with disablePaging. It also catches an
 * IllegalArgumentException thrown by the base touch handling, printing it and reporting the event
 * as unhandled instead of letting it propagate.
 */
package com.belnevio.compasspro.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerFixed extends ViewPager {
    boolean isPagingDisabled;

    public ViewPagerFixed(Context context) {
        super(context);
        this.isPagingDisabled = false;
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.isPagingDisabled = false;
    }

    /**
     * There is no way to re-enable paging, so once this is called both touch overrides always
     * return false.
     */
    public void disablePaging() {
        this.isPagingDisabled = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false here leaves the events to the pages' child views instead of the pager.
        if (this.isPagingDisabled) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false reports that the pager did not consume the event, so no page drag
        // happens.
        if (this.isPagingDisabled) {
            return false;
        }
        try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }
}
