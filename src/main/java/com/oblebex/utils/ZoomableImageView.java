/*
 * Draws its drawable through one image matrix that update rebuilds on every change: a scale that
 * fits and centres the image in the view, followed by zoomMatrix, which holds the user's zoom and
 * pan in view pixels. The scale and gesture detectors feed zoom and postTranslate into zoomMatrix,
 * and scale is kept equal to its zoom factor. Every change ends in update, which also shifts
 * zoomMatrix so the image leaves no gap at an edge. A new drawable resets the zoom, and update
 * does nothing until the view has a size and the drawable has a width.
 */
package com.oblebex.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * - The zoomable page image: fits the image into the view, zooms with a pinch or a double tap,
 *      and pans while zoomed
 * - ExtendedViewPager asks canScrollHorizontally so a zoomed image pans before the pager pages
 */
public class ZoomableImageView extends AppCompatImageView {

    private static final float MAX_SCALE = 4f;
    /**
     * User zoom and pan, applied after the fit; update adds its edge correction here too, so the
     * next gesture starts from where the image is actually drawn.
     */
    private final Matrix zoomMatrix = new Matrix();
    /**
     * Total zoom held in zoomMatrix, kept within 1 to MAX_SCALE by zoom.
     */
    private float scale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public ZoomableImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles the zoom: when zoomed in, the factor 1/scale returns to 1 (1/3 at scale
                // 3); when not zoomed, it doubles to 2 around the tap.
                if (scale > 1f) {
                    zoom(1f / scale, e.getX(), e.getY());
                } else {
                    zoom(2f, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale > 1f) {
                    // The scroll distances run opposite to the finger's movement, hence the
                    // negation.
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    update();
                }
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        scale = 1f;
        zoomMatrix.reset();
        update();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        update();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Always returns true so the view keeps receiving the whole gesture and both detectors see
        // every event.
        return true;
    }

    /**
     * @param direction - negative to check panning towards the left edge, positive towards the right
     * @return - true while the zoomed image has more to show on that side
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF bounds = imageBounds();
        // When the image isn't zoomed or has no bounds yet, the pager may turn the page at once.
        if (scale <= 1f || bounds == null) {
            return false;
        }
        return direction < 0 ? bounds.left < 0 : bounds.right > getWidth();
    }

    private void zoom(float factor, float focusX, float focusY) {
        // Clamping keeps scale in range: scale 3.5 with factor 1.5 would give 5.25, so newScale is
        // 4 and the matrix scales by 4/3.5 around the focus point.
        float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        zoomMatrix.postScale(newScale / scale, newScale / scale, focusX, focusY);
        scale = newScale;
        update();
    }

    private RectF imageBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || getWidth() == 0) {
            return null;
        }
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getImageMatrix().mapRect(bounds);
        return bounds;
    }

    // Fits the image in the view, then applies the zoom and keeps the image's edges on screen
    private void update() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || getWidth() == 0) {
            return;
        }
        float width = drawable.getIntrinsicWidth();
        float height = drawable.getIntrinsicHeight();
        // Fit example: a 1000×500 image in a 500×500 view gives fit 0.5, so it is drawn 500×250
        // and shifted 125 down to centre it.
        float fit = Math.min(getWidth() / width, getHeight() / height);
        Matrix matrix = new Matrix();
        matrix.setScale(fit, fit);
        matrix.postTranslate((getWidth() - width * fit) / 2, (getHeight() - height * fit) / 2);
        matrix.postConcat(zoomMatrix);

        RectF bounds = new RectF(0, 0, width, height);
        matrix.mapRect(bounds);
        // A dimension smaller than the view is centred; a larger one moves only if an edge shows a
        // gap: in a 500-wide view, bounds 20..1020 give dx -20 and bounds -600..400 give dx 100.
        float dx = bounds.width() <= getWidth() ? (getWidth() - bounds.width()) / 2 - bounds.left
                : Math.max(Math.min(0, -bounds.left), getWidth() - bounds.right);
        float dy = bounds.height() <= getHeight() ? (getHeight() - bounds.height()) / 2 - bounds.top
                : Math.max(Math.min(0, -bounds.top), getHeight() - bounds.bottom);
        zoomMatrix.postTranslate(dx, dy);
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }
}
