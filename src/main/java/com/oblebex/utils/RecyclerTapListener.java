/*
 * Reports which RecyclerView item was tapped, as an adapter position, without taking over touch
 * handling. Each intercepted event is hit-tested against the children, and a GestureDetector
 * decides whether the event completes a single tap. Because interception always returns false, the
 * RecyclerView keeps scrolling normally.
 */
package com.oblebex.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public final class RecyclerTapListener implements RecyclerView.OnItemTouchListener
{
    GestureDetector gestureDetector;
    private OnItemTapListener listener;

    public RecyclerTapListener(Context context, OnItemTapListener listener)
    {
        this.listener = listener;
        // Only onSingleTapUp is overridden to return true, so the detector reports true only on
        // the lifting event of a single tap.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
        {
            public final boolean onSingleTapUp(MotionEvent e)
            {
                return true;
            }
        });
    }

    public final boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e)
    {
        float x = e.getX();
        float y = e.getY();
        View childView = null;
        // Children are scanned from last to first, so the child drawn on top wins where children
        // overlap.
        int count = rv.getChildCount() - 1;
        while(true)
        {
            if (count < 0)
            {
                break;
            }
            View child = rv.getChildAt(count);
            float tranX = child.getTranslationX();
            float tranY = child.getTranslationY();
            // The bounds are shifted by the child's translation, so the hit test matches where the
            // item is drawn during animations. Points on the edges count as hits.
            if( (x >= child.getLeft() + tranX) &&
                (x <= child.getRight() + tranX) &&
                (y >= child.getTop() + tranY) &&
                (y <= child.getBottom() + tranY))
            {
                childView = child;
                break;
            }
            --count;
        }

        // Because of short-circuit evaluation, the detector only sees events that land on a child
        // while a listener is set.
        if (childView != null && listener != null && gestureDetector.onTouchEvent(e))
        {
            listener.onItemTap(rv.getChildAdapterPosition(childView));
        }
        return false;
    }

    public final void onTouchEvent(RecyclerView rv, MotionEvent e)
    {
    }

    public final void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept)
    {
    }

    public interface OnItemTapListener
    {
        void onItemTap(int index);
    }
}
