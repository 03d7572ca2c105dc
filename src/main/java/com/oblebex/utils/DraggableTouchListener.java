/*
 * Lets the user drag a view around inside its parent by moving it with each touch. An ACTION_DOWN
 * starts a drag. On the first press only, it records the view's size and the parent's width and
 * height as the allowed area. It also stores the offset between the view's position and the raw
 * touch point. Each later ACTION_MOVE places the view at the raw point plus that offset, clamped
 * to the parent's area. ACTION_UP or ACTION_CANCEL ends the drag.
 */
package com.oblebex.utils;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;

public final class DraggableTouchListener implements View.OnTouchListener
{
    private DragCallback listener;
    private boolean dragging;

    private View view;
    private int viewWidth;
    private int viewHeight;
    private float minX;
    private float minY;
    private float maxX;
    private float maxY;
    private float startX;
    private float startY;
    private float touchOffsetX;
    private float touchOffsetY;

    private View parent;

    /**
     * Bounds are measured only once, so the sizes seen on the first press are reused for every
     * later drag.
     */
    private boolean boundsInitialized = false;

    public DraggableTouchListener(final View view)
    {
        this(view, (View)view.getParent());
    }

    private DraggableTouchListener(final View view, final View parent)
    {
        this.view = view;
        this.parent = parent;
        dragging = false;
        boundsInitialized = false;
        listener = null;
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent ev)
    {

        // Every event during a drag is consumed. Events outside a drag that are not a press return
        // false.
        if(dragging)
        {
            // Keep the dragged view inside the parent's bounds
            float[] props = new float[4];
            props[0] = ev.getRawX() + touchOffsetX;
            if (props[0] < minX)
            {
                props[0] = minX;
            }
            // Clamping keeps the whole view inside the area. For example, with viewWidth 100 and
            // maxX 500, a proposed left edge of 460 gives a right edge of 560. That is cut to 500,
            // which moves the left edge back to 400.
            props[2] = props[0] + viewWidth;
            if(props[2] > maxX)
            {
                props[2] = maxX;
                props[0] = props[2] - viewWidth;
            }

            props[1] = ev.getRawY() + touchOffsetY;
            if (props[1] < minY)
            {
                props[1] = minY;
            }
            props[3] = props[1] + viewHeight;
            if(props[3] > maxY)
            {
                props[3] = maxY;
                props[1] = props[3] - viewHeight;
            }

            switch(ev.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    ViewPropertyAnimator animator = view.animate();
                    // A zero duration makes the move take effect immediately, so the view follows
                    // the finger.
                    animator.x(props[0]).y(props[1]).setDuration(0).start();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touchOffsetX = 0;
                    touchOffsetY = 0;
                    dragging = false;
                    break;
            }
            return true;
        }
        else if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            dragging = true;
            if(!boundsInitialized)
            {
                viewWidth = view.getWidth();
                startX = view.getX();
                touchOffsetX = 0;

                viewHeight = view.getHeight();
                startY = view.getY();
                touchOffsetY = 0;

                minX = 0;
                maxX = minX + parent.getWidth();

                minY = 0;
                maxY = minY + parent.getHeight();
                boundsInitialized = true;
            }

            // The offset keeps the grab point under the finger. With the view at x=50 and
            // rawX=120, the offset is -70, so a later rawX of 200 places the view at 130.
            touchOffsetX = v.getX() - ev.getRawX();
            touchOffsetY = v.getY() - ev.getRawY();
            // Returning true for the press makes Android deliver the rest of the gesture to this
            // listener.
            return true;
        }
        else
        {
            return false;
        }
    }

    public interface DragCallback
    {
    }
}
