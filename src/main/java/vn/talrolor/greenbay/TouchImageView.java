/*
 * Zooms an image on top of its fit-centre layout. The first pinch copies the fit-centre image
 * matrix into fitMatrix and switches to the MATRIX scale type, and each pinch or pan then edits
 * zoomMatrix in view coordinates. applyZoom composes fitMatrix followed by zoomMatrix into the
 * shown matrix and clamps panning, while scale, the product of the pinch steps, decides when zoom
 * ends and when panning is allowed.
 */
package vn.talrolor.greenbay;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image that zooms with two fingers and pans while zoomed. Taps go to its OnClickListener, and
 * the parent (the pager) may take a swipe only while the image is not zoomed.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_SCALE = 4f;
    private final Matrix fitMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private float scale = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (scale == 1f) {
                    // The fit-centre matrix of the unzoomed image is the base of every zoom.
                    fitMatrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                // The new total is clamped to 1..4 and the step recomputed from it, so scale stays
                // in range: at 3.5 a pinch factor of 1.5 asks for 5.25, is cut to 4, and applies 4
                // / 3.5, about 1.143.
                float factor = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor())) / scale;
                scale *= factor;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyZoom();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale > 1f) {
                    // Scroll distances are the finger's movement reversed, so negating them moves
                    // the image with the finger.
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    applyZoom();
                }
                return true;
            }
        });
    }

    /**
     * The zoomed view area is kept over the whole view, and a zoom back to 1 returns to fit centre.
     */
    private void applyZoom() {
        if (scale <= 1f) {
            scale = 1f;
            zoomMatrix.reset();
            setScaleType(ScaleType.FIT_CENTER);
            return;
        }
        // Mapping the view rectangle through zoomMatrix shows where the zoomed area lies; the
        // translation pulls its edges back over the view, e.g. width 100 with left 10 and right
        // 210 moves x by max(-10, min(0, -110)) = -10.
        RectF area = new RectF(0, 0, getWidth(), getHeight());
        zoomMatrix.mapRect(area);
        zoomMatrix.postTranslate(Math.max(-area.left, Math.min(0, getWidth() - area.right)),
                Math.max(-area.top, Math.min(0, getHeight() - area.bottom)));
        Matrix matrix = new Matrix(fitMatrix);
        matrix.postConcat(zoomMatrix);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // The parent may intercept only at scale 1 with a single finger down, so a pinch that
        // starts unzoomed is not taken as a swipe.
        getParent().requestDisallowInterceptTouchEvent(scale > 1f || event.getPointerCount() > 1);
        return true;
    }
}
