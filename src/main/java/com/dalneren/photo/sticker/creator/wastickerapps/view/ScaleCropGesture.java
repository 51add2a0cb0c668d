/*
 * Reads a stream of touch events as a two-finger pinch and keeps a running zoom factor.
 * onTouchEvent hands each event to handleTouch. ACTION_DOWN arms the gesture, and the first move
 * with more than one pointer starts the pinch. Later two-pointer moves multiply scale by the ratio
 * of successive finger spans and report whether the fingers spread, closed or drove scale down to
 * the floor. ACTION_UP ends the pinch so that the next one starts from a fresh span.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.view;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Classe para capturar gestos de escala com dois dedos.
 */
public class ScaleCropGesture {

    public enum TouchMode {
        NONE, ZOOM_EQUAL,
        ZOOM_MORE,
        ZOOM_LESS
    }

    ;

    public interface ScaleListener {
        void onScaleEvent(final String text, final int newValue);
    }

    public ScaleCropGesture() {
        super();
    }

    private final float epsilon = 0.001f;
    private boolean skipFirst = true;
    private boolean pinching = false;
    /**
     * The ratio of the newest finger span to the previous one. getScaleDelta passes it on only
     * when it lies within zoomStep of 1.
     */
    private double scaleDelta = 1.0;
    private boolean locked = false;
    /**
     * The finger distance from the previous two-pointer move, used as the baseline for the next
     * ratio.
     */
    private double lastSpan;
    private PointF offset = new PointF(0f, 0f);
    private PointF startFocus = null;
    private PointF lastFocus = null;
    private final PointF center = new PointF(0f, 0f);
    private float savedScale = 1f;
    private float scale = 1f;
    /**
     * The floor for scale. Reaching it resets scale to this value and ends the step with NONE.
     */
    private float minScale = 1 / 5f;
    private final float zoomStep = 0.1f;
    private TouchMode mode = TouchMode.NONE;

    private boolean pendingDown = false;

    /**
     * The focus is the midpoint of the first two pointers, so callers must supply at least two.
     * The first call only stores it as startFocus. Later calls add the size of the focus offset
     * and divide by the current scale before storing the result as lastFocus.
     */
    private void updateFocus(final MotionEvent event) {
        pinching = true;
        final float focusX = (event.getX(1) + event.getX(0)) / 2;
        final float focusY = (event.getY(1) + event.getY(0)) / 2;
        if (startFocus == null) {
            startFocus = new PointF(focusX, focusY);
        } else {

            if (lastFocus != null) {
                startFocus = lastFocus;
            }
            PointF offset = getFocusOffset();
            float corX = (focusX + Math.abs(offset.x)) / scale;
            float corY = (focusY + Math.abs(offset.y)) / scale;
            lastFocus = new PointF(corX, corY);
        }
    }

    public double getScaleDelta() {
        // Holds back outliers: a ratio in (0.9, 1.1] passes through and anything else becomes 1.
        // For example, spans 200 then 210 give 1.05, which is applied; 200 then 260 give 1.3,
        // which becomes 1.
        if (scaleDelta > 1f - zoomStep && scaleDelta <= 1f + zoomStep) {
            return scaleDelta;
        } else {
            return 1f;
        }
    }

    public float getScale() {
        return scale;
    }

    public PointF getFocusOffset() {
        if (center == null || offset == null) {
            return new PointF(0f, 0f);

        }
        // The centre expressed in unscaled units plus the pan. With centre (400,300), scale 2 and
        // no pan, it returns (200,150).
        return new PointF(center.x / scale + offset.x, center.y / scale + offset.y);
    }

    private TouchMode handleTouch(final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pendingDown = true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // A second finger before any pinch starts one here, but only if an ACTION_DOWN came
            // since the last pinch. Otherwise pinching stays false and each such move returns
            // ZOOM_EQUAL.
            if (!pinching && event.getPointerCount() > 1) {
                if (pendingDown) {
                    System.out.println("ScaleCropGesture.onTouchEvent tratando action_dowm");
                    updateFocus(event);
                    pendingDown = false;
                }
                return TouchMode.ZOOM_EQUAL;
            } else if (pinching && event.getPointerCount() != 2) {
                return TouchMode.ZOOM_EQUAL;
            } else if (pinching && event.getPointerCount() == 2) {
                // The first two-finger move only consumes the skip flag and records the span
                // that the next frame is measured against.
                if (skipFirst) {
                    skipFirst = false;
                    lastSpan = computeSpan(event);
                    return TouchMode.ZOOM_EQUAL;
                }
                final double ls = lastSpan;
                lastSpan = computeSpan(event);
                // For example, spans 200 then 210 give 1.05, so a scale of 1.0 becomes 1.05 and
                // the mode is ZOOM_MORE. Equal spans fall into ZOOM_LESS.
                scaleDelta = lastSpan / ls;
                scale *= getScaleDelta();
                // The floor check runs after the multiply, so a pinch that reaches minScale snaps
                // back to it through resetScale.
                if (scale <= minScale) {
                    resetScale();
                    return TouchMode.NONE;
                } else if (ls < lastSpan) {
                    return TouchMode.ZOOM_MORE;
                } else {
                    return TouchMode.ZOOM_LESS;
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Only a full lift ends the pinch. It also re-arms skipFirst, so the next pinch begins
            // with a frame that only records the baseline.
            if (pinching) {
                pinching = false;
                skipFirst = true;
            }
        }
        return TouchMode.NONE;
    }

    private double computeSpan(final MotionEvent event) {
        // The straight-line distance between the first two pointers; it is reached only with
        // exactly two pointers.
        final double dx = event.getX(1) - event.getX(0);
        final double dy = event.getY(1) - event.getY(0);
        return Math.sqrt(dx * dx + dy * dy);
    }

    public TouchMode onTouchEvent(final MotionEvent event) {
        // The result is stored as the current mode before it is returned.
        mode = handleTouch(event);
        return mode;
    }

    public void setScale(final float scale) {
        this.scale = scale;
    }

    public void setCenter(final int x, final int y) {
        this.center.x = x;
        this.center.y = y;
    }

    public void setMinScale(final float minScale) {
        this.minScale = minScale;
    }

    public void setLocked(final boolean locked) {
        this.locked = locked;
    }

    public void panX(final int value) {
        // The pan builds up in offset, which getFocusOffset adds after dividing the centre by
        // scale.
        this.offset.x += value;
    }

    public void panY(final int value) {
        this.offset.y += value;
    }

    public void resetScale() {
        // Both the saved and the live scale drop to the floor, not to 1.
        savedScale = minScale;
        scale = minScale;
    }
}
