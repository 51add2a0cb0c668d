/*
 * Turns a stream of touch events into a zoom direction for each event and keeps a running scale
 * factor. onTouchEvent classifies each event through getTouchEvent and records the result for
 * getLastScaleType. A two-finger move that follows an ACTION_DOWN opens a scale session and
 * records its focus point. Each later two-finger move compares the finger spacing with the
 * previous move's spacing and multiplies it into currentScale, and ACTION_UP closes the session.
 * The caller supplies the middle point, translation and minimum scale, which getTranslatePoint
 * combines with the current scale.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.view;

import static com.dalneren.photo.sticker.creator.wastickerapps.view.ScaleGesture.SCALE_TYPE.NONE;
import static com.dalneren.photo.sticker.creator.wastickerapps.view.ScaleGesture.SCALE_TYPE.ZOOM_EQUAL;
import static com.dalneren.photo.sticker.creator.wastickerapps.view.ScaleGesture.SCALE_TYPE.ZOOM_LESS;
import static com.dalneren.photo.sticker.creator.wastickerapps.view.ScaleGesture.SCALE_TYPE.ZOOM_MORE;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * This class detect zoom gesture on screen
 *
 */
public class ScaleGesture {

    public enum SCALE_TYPE {
        NONE, ZOOM_EQUAL, ZOOM_MORE, ZOOM_LESS;
    }

    /**
     * True until the first two-finger move of a session has seeded distBetweenFingers; ACTION_UP
     * sets it back to true.
     */
    private boolean firstEvent = true;
    private boolean scaleBegin = false; // inicia false até que aconteça o toque de dois dedos na tela

    /**
     * Ratio of the finger spacing in the latest move to that of the move before; it starts at 1 so
     * the first partial factor is neutral.
     */
    private double lastZooming = 1;
    private double distBetweenFingers;

    private boolean scaleExecutado = false;

    private PointF postTranslation = new PointF(0, 0);
    private PointF lastTranslation;

    private PointF middlePoint = new PointF(0,0);
    private PointF firstFocus = null;
    private PointF secondFocus = null;
    private float lastScale = 1;
    /**
     * Product of every accepted per-move factor since the last setCurrentScale or zoomOriginal; it
     * is clamped at minScale.
     */
    private float currentScale = 1;

    public interface IFZoomUpdate {
        void updateZoomScale(String labelFactor, int opc);
    }

    /**
     * Lower bound for currentScale; setMinScale can replace it.
     */
    private float minScale = 0.2f;
    private float AJUSTE_ZOOM_OUT = 0.001f;
    private float SCALE_STEP = .1f;
    private SCALE_TYPE lastScaleType = NONE;

    /**
     * Set by ACTION_DOWN and consumed by the first multi-finger move, so a scale session only
     * opens after a fresh touch-down.
     */
    private boolean actionDownRequested = false;


    /**
     * Stores the classification so getLastScaleType can report it later.
     */
    public SCALE_TYPE onTouchEvent(MotionEvent event) {
        lastScaleType = getTouchEvent(event);
        return lastScaleType;
    }

    private SCALE_TYPE getTouchEvent(MotionEvent event) {
        // getAction() keeps the pointer index for secondary fingers, so ACTION_POINTER_DOWN and
        // ACTION_POINTER_UP match none of these branches and yield NONE.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            actionDownRequested = true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // A second finger appeared while no session is open; without a pending ACTION_DOWN the
            // session stays closed but ZOOM_EQUAL is still returned.
            if(!scaleBegin && event.getPointerCount() > 1) {
                if(actionDownRequested) {
                    System.out.println("ScaleCropGesture.onTouchEvent tratando action_dowm");
                    actionDown(event);
                    actionDownRequested = false;
                }
                return ZOOM_EQUAL;
            } else if(scaleBegin && event.getPointerCount() != 2) {
                return ZOOM_EQUAL;
            } else if (scaleBegin && event.getPointerCount() == 2) {

                // This skips a frame and records the finger distance that the next frame is
                // measured against.
                if (firstEvent) { // primeiro evento = acabou de clicar na tela. Ignoro!
                    firstEvent = false;
                    distBetweenFingers = spacing(event);
                    return ZOOM_EQUAL;
                }

                double last = distBetweenFingers;
                distBetweenFingers = spacing(event);
                // Example: spacing goes from 200 to 210, so lastZooming is 1.05 and currentScale
                // grows by 5%; a jump to 250 gives 1.25, which getParcialScaleFactor replaces with
                // 1.
                lastZooming = distBetweenFingers / last;

                currentScale *= getParcialScaleFactor();

                // Example: minScale 0.2, currentScale 0.21 times 0.95 gives 0.1995, so the scale
                // snaps to 0.2 and the event reports NONE.
                if (currentScale <= minScale) {
                    zoomOriginal();
                    return NONE;
                }

                // The direction comes from the raw spacing even when the factor was discarded as
                // too large.
                if (last < distBetweenFingers) { // zoom esta aumentando (dedos afastados)
                    return ZOOM_MORE;
                } else {
                    return ZOOM_LESS;
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Ends the session and rearms firstEvent, so the next session's first move only seeds
            // the spacing.
            if(scaleBegin) {
                scaleBegin = false;
                firstEvent = true;
                return NONE;
            }
        }

        return NONE;
    }

    private void actionDown(MotionEvent event) {
        scaleBegin = true;
        // Midpoint of the two fingers in view coordinates.
        float last_x = (event.getX(1) + event.getX(0)) / 2;
        float last_y = (event.getY(1) + event.getY(0)) / 2;
        if(firstFocus == null) {
            firstFocus = new PointF(last_x,last_y);
        } else {

            if(secondFocus != null) {
                // The previous second focus becomes the first, so the two always hold the latest
                // pair.
                firstFocus = secondFocus;
            }
            PointF p = getTranslatePoint();
            // Example: translate point (10, 20), midpoint (110, 60) and scale 2 give a focus of
            // (60, 40).
            float val_x = (Math.abs(p.x) + last_x)/currentScale;
            float val_y = (Math.abs(p.y) + last_y)/currentScale;
            secondFocus = new PointF(val_x,val_y);
        }
    }

    /**
     * Euclidean distance between pointers 0 and 1; it is only reached when two pointers are down.
     */
    private double spacing(MotionEvent event) {
        double x = (event.getX(0) - event.getX(1));
        double y = (event.getY(0) - event.getY(1));
        return Math.sqrt(x * x + y * y);
    }

    public float getTotalScaleFactor() {
        return currentScale;
    }

    /**
     * Retorna o valor do zoom apenas do último evento pressionado, ou seja, da ultima dos dedos.
     * @return lastZooming quando está entre 0.9 e 1.1, senão 1
     */
    public double getParcialScaleFactor() {

        // Step ratios outside (0.9, 1.1] count as 1, which limits each move to about 10% change.
        if (lastZooming > 0.9f && lastZooming <= 1.1f) {
            return lastZooming;
        }
        return 1;
    }

    public PointF getMiddlePoint() {
        return middlePoint;
    }

    public void setCurrentScale(float scale) {
        currentScale = scale;
    }

    public void setMiddlePoint(int middlex, int middley) {
        middlePoint.x = middlex;
        middlePoint.y = middley;
    }

    public void setTranslate(int posx, int posy) {
        lastTranslation = null;
        if(postTranslation != null) {
            postTranslation.x = posx;
            postTranslation.y = posy;
        } else {
            postTranslation = new PointF(posx,posy);
        }
    }

    public void xTranslate(int x) {
        postTranslation.x += x;
    }

    public void yTranslate(int y) {
        postTranslation.y += y;
    }

    public boolean isScaleExecutado() {
        return scaleExecutado;
    }

    public void setScaleExecutado(boolean scaleExecutado) {
        this.scaleExecutado = scaleExecutado;
    }

    /**
     * Resets to the floor minScale rather than to 1, and keeps lastScale equal to it.
     */
    public void zoomOriginal() {
        currentScale = minScale;
        lastScale = currentScale;
    }

    public PointF getTranslatePoint() {
        if(middlePoint == null || postTranslation == null) {
            return new PointF(0, 0);
        } else {
            // Example: middle x 400, scale 2 and translation x 30 give 230.
            return new PointF(middlePoint.x / currentScale + postTranslation.x,
                    middlePoint.y / currentScale + postTranslation.y);
        }
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    public SCALE_TYPE getLastScaleType() {
        return lastScaleType;
    }
}
