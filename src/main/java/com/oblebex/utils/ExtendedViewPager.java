/*
 * Lets a zoomed image inside the pager pan horizontally before a swipe turns the page.
 */
package com.oblebex.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * - This is an extended viewpager that lets horizontally scrollable views inside it scroll before paging
 */
public class ExtendedViewPager extends ViewPager {

    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param v - checks if underlying view is scrollable
     * @return - returns scrollable state
     */
    @Override
    public final boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // ViewPager's dx is the finger movement, so it is negated: a rightward drag (positive dx)
        // asks whether the image can still scroll toward its left edge.
        if ((v instanceof ZoomableImageView)) {
            return ((ZoomableImageView) v).canScrollHorizontally(-dx);
        } else {
            return super.canScroll(v, checkV, dx, x, y);
        }
    }

}
