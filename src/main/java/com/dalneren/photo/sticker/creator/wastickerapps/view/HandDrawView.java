/*
 * Manages one crop shape drawn on a canvas by touch. In idle mode touches set the shape's origin
 * and end points and are passed to shape.resize. After armDrawing, eight handles resize it,
 * touches inside it move it, and for rectangular and circular shapes the two top corners act as
 * rotate controls. newShape must run before the other public methods, because shape starts null
 * and is built from the current strokeWidth and shapeType. onTouchEvent runs a state machine in
 * interactionMode and maps touches into the shape's unrotated frame, and draw renders under the
 * same rotation.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.dalneren.photo.sticker.creator.wastickerapps.R;

import java.util.ArrayList;
import java.util.List;

import app.core.AngleUtils;
import app.core.GeometryUtils;

import app.models.CropResult;

public class HandDrawView {

    /**
     * Handle indices follow the order getHandleRects builds its list, clockwise from the top left;
     * middle-right is 3 because it lies between the top-right and bottom-right corners.
     */
    private static final int CORNER_TOP_LEFT = 0;
    private static final int CORNER_TOP_CENTER = 1;
    private static final int CORNER_TOP_RIGHT = 2;
    private static final int CORNER_BOTTOM_RIGHT = 4;
    private static final int CORNER_BOTTOM_CENTER = 5;
    private static final int CORNER_BOTTOM_LEFT = 6;
    private static final int CORNER_MIDDLE_LEFT = 7;
    private static final int CORNER_MIDDLE_RIGHT = 3;

    /**
     * IDLE is the first placement of a new shape and DRAW means placed with handles shown. RESIZE
     * and MOVE last from a touch down on a handle or inside the shape until touch up returns to
     * DRAW.
     */
    private static final int MODE_IDLE = 1;
    private static final int MODE_DRAW = 2;
    private static final int MODE_RESIZE = 3;
    private static final int MODE_MOVE = 4;

    public enum ShapeType {
        RETANGULAR,
        CIRCLE
    }

    private int interactionMode = MODE_IDLE;
    private int strokeWidth = 2;
    private int shapeCount = 0;
    /**
     * Counts idle-mode move events; beginGesture starts resizing the shape only once this exceeds
     * 3.
     */
    private int dragSteps = 0;
    private Point rotatedTouch = null;
    private CropShape shape;
    /**
     * Previous touch in raw view coordinates, null between gestures.
     */
    private Point lastTouch = null;
    /**
     * Index of the handle under the current touch, -1 when none; set on ACTION_DOWN in draw mode
     * and cleared on ACTION_UP.
     */
    private int activeHandle = -1;

    private ShapeType shapeType = ShapeType.RETANGULAR;

    private Bitmap rotateLeftIcon;
    private Bitmap rotateRightIcon;
    /**
     * Last touch in the shape's unrotated frame, the base for resize deltas.
     */
    private Point dragOrigin;
    /**
     * Cleared at the start of every touch event and set only when beginGesture resizes the shape,
     * so it holds this event's resize point if there was one.
     */
    private PointF anchorPoint = null;

    private void onDrag(float x, float y) {
        beginGesture(shape, x, y);
    }

    private void resizeShape(float x, float y) {
        // Deltas come from the touch mapped into the shape's unrotated frame, the frame of the
        // edges they move, against dragOrigin, the previous touch in that frame.
        int dx = (int) (x - dragOrigin.x);
        int dy = (int) (y - dragOrigin.y);

        int left = shape.left;
        int right = shape.right;
        int top = shape.top;
        int bottom = shape.bottom;

        // Each handle moves only the edges it sits on. Example: dragging middle-left (7) with dx =
        // -12 moves left 12 pixels outwards and leaves the other three edges alone.
        switch (activeHandle) {
            // The two top corners change the bounds only for a shape type other than RETANGULAR
            // and CIRCLE. For those two types they are the rotate controls, so a resize gesture
            // started on them leaves the bounds as they were.
            case CORNER_TOP_LEFT:
                if (shape.getShape() != ShapeType.RETANGULAR && shape.getShape() != ShapeType.CIRCLE) {
                    shape.left += dx;
                    shape.top += dy;
                }
                break;

            case CORNER_TOP_CENTER:
                shape.top += dy;
                break;

            case CORNER_TOP_RIGHT:
                if (shape.getShape() != ShapeType.RETANGULAR && shape.getShape() != ShapeType.CIRCLE) {
                    shape.right += dx;
                    shape.top += dy;
                }
                break;

            case CORNER_MIDDLE_RIGHT:
                shape.right += dx;
                break;

            case CORNER_BOTTOM_RIGHT:
                shape.right += dx;
                shape.bottom += dy;
                break;

            case CORNER_BOTTOM_CENTER:
                shape.bottom += dy;
                break;

            case CORNER_BOTTOM_LEFT:
                shape.left += dx;
                shape.bottom += dy;
                break;

            case CORNER_MIDDLE_LEFT:
                shape.left += dx;
                break;
        }

        // Each axis must keep at least 10 pixels between its edges, or that axis alone reverts.
        // Example: left 100, right 115, middle-left dragged by dx = 10 gives left 110; 110 + 10 >
        // 115, so left goes back to 100.
        if (shape.left + 10 > shape.right) {
            System.out.println("HandDrawView.actionMoveResizeRect TAMANHO INVALIDO X");
            shape.left = left;
            shape.right = right;
        }

        if (shape.top + 10 > shape.bottom) {
            System.out.println("HandDrawView.actionMoveResizeRect TAMANHO INVALIDO Y");
            shape.top = top;
            shape.bottom = bottom;
        }

        // Rebuilt from the new edges so that draw and containsPoint see the change.
        shape.rebuildPath();
    }

    /**
     * Builds black and white dashed stroke paints with dash and gap both strokeWidth * 2. The
     * white one's phase is shifted by one dash so its dashes fall in the black one's gaps, giving
     * an alternating border; with strokeWidth 2 each dash and gap is 4 pixels. The path starts
     * empty.
     */
    private CropShape createShape() {
        Paint primaryPaint = new Paint();
        primaryPaint.setAntiAlias(true);
        primaryPaint.setStyle(Paint.Style.STROKE);
        primaryPaint.setColor(Color.BLACK);
        primaryPaint.setStrokeWidth(strokeWidth);
        int dash = strokeWidth * 2;
        DashPathEffect effect1 = new DashPathEffect(new float[]{dash, dash}, 0);
        primaryPaint.setPathEffect(effect1);

        Paint secondaryPaint = new Paint();
        secondaryPaint.setAntiAlias(true);
        secondaryPaint.setStyle(Paint.Style.STROKE);
        secondaryPaint.setColor(Color.WHITE);
        secondaryPaint.setStrokeWidth(strokeWidth);
        int dash2 = strokeWidth * 2;
        DashPathEffect effect2 = new DashPathEffect(new float[]{dash2, dash2}, dash2);
        secondaryPaint.setPathEffect(effect2);

        Path shapePath = new Path();

        return new CropShape(shapePath, primaryPaint, secondaryPaint, shapeCount, shapeType);
    }

    private Rect handleRect(int centerX, int centerY, int size) {
        return new Rect(centerX - size, centerY - size, centerX + size, centerY + size);
    }

    /**
     * Each handle's half-size is the smaller of width/15 and height/15, clamped between
     * strokeWidth * 4 and strokeWidth * 8. Example: strokeWidth 2 and a 300 by 150 shape give
     * min(20, 10) = 10, which lies within 8 to 16, so each handle is 20 pixels square.
     */
    private List<Rect> getHandleRects(CropShape shape) {
        int width = shape.right - shape.left;
        int height = shape.bottom - shape.top;
        int sizeByWidth = width / 15;
        int sizeByHeight = height / 15;

        int size = Math.min(sizeByWidth, sizeByHeight);
        size = Math.min(strokeWidth * 8, size);
        size = Math.max(strokeWidth * 4, size);

        // The order must match the CORNER_ constants, since findHandleAt returns an index into
        // this list and resizeShape and draw switch on it.
        List<Rect> rects = new ArrayList<>();
        rects.add(handleRect(shape.left, shape.top, size));
        rects.add(handleRect((shape.right + shape.left) / 2, shape.top, size));
        rects.add(handleRect(shape.right, shape.top, size));
        rects.add(handleRect(shape.right, (shape.top + shape.bottom) / 2, size));
        rects.add(handleRect(shape.right, shape.bottom, size));
        rects.add(handleRect((shape.right + shape.left) / 2, shape.bottom, size));
        rects.add(handleRect(shape.left, shape.bottom, size));
        rects.add(handleRect(shape.left, (shape.top + shape.bottom) / 2, size));
        return rects;
    }

    /**
     * While the shape has no end point, the touch only sets origin and end. After that, the first
     * four calls just increment dragSteps and move the end point. From the fifth call on, each
     * call also passes the touch to shape.resize and records it in anchorPoint.
     */
    private void beginGesture(CropShape shape, float x, float y) {
        if (shape != null && (shape.getEndX() == null || shape.getEndY() == null)) {
            setStartPoint(x, y, shape);
            return;
        }

        // The first few move events only update the end point before the shape is resized
        if (dragSteps > 3) {
            shape.resize(x, y);
            anchorPoint = new PointF(x, y);
        } else {
            dragSteps++;
        }

        shape.setEndX(x);
        shape.setEndY(y);
    }

    /**
     * Picks the handle whose centre is nearest the touch, among those closer than twice a handle's
     * width, or returns -1. Example: 20 pixel handles give a 40 pixel radius, so a touch 30 pixels
     * from one centre and 35 from another picks the first. The touch must already be in the
     * unrotated frame.
     */
    private int findHandleAt(int x, int y) {
        List<Rect> handles = getHandleRects(shape);
        int targetIndex = -1;
        double shortestDistance = Double.MAX_VALUE;

        double threshold = (handles.get(0).right - (handles.get(0).left)) * 2;

        for (int index = 0; index < handles.size(); index++) {
            Rect handle = handles.get(index);
            double distance = AngleUtils.distance(handle.centerX(), handle.centerY(), x, y);
            if (distance < threshold && distance < shortestDistance) {
                shortestDistance = distance;
                targetIndex = index;
            }
        }

        return targetIndex;
    }

    private void setStartPoint(float x, float y, CropShape shape) {
        if (shape != null) {
            shape.setEndX(x);
            shape.setEndY(y);
            shape.setOriginX(x);
            shape.setOriginY(y);
        }
    }

    /**
     * Clears any earlier outline and starts a new one at the touch, with origin and end both set
     * to that point.
     */
    private void startPath(float x, float y, CropShape shape) {
        setStartPoint(x, y, shape);
        shape.getPath().reset();
        shape.getPath().moveTo(x, y);
    }

    /**
     * Leaves first placement for handle editing; from then on touches are rotated into the shape's
     * frame and handles are drawn.
     */
    public void armDrawing() {
        interactionMode = MODE_DRAW;
        shape.rebuildPath();
    }

    /**
     * activeHandle is set only on ACTION_DOWN in draw mode and cleared on ACTION_UP. So this
     * returns true only when called during a touch that went down on a top corner handle, whatever
     * the shape type.
     */
    public boolean rotateByHandle() {
        if (activeHandle == CORNER_TOP_LEFT) {
            shape.rotateLeft();
            return true;
        }

        if (activeHandle == CORNER_TOP_RIGHT) {
            shape.rotateRight();
            return true;
        }

        return false;
    }

    public CropShape getShape() {
        return shape;
    }

    public ShapeType getShapeType() {
        return shapeType;
    }

    /**
     * Copies the unrotated edges, the rotation in degrees and the shape's own bounds; the rotation
     * applies about the centre of those edges, as in draw.
     */
    public CropResult getCropInfo() {
        CropShape shape = this.shape;
        CropResult result = new CropResult();
        result.left = shape.left;
        result.top = shape.top;
        result.right = shape.right;
        result.bottom = shape.bottom;
        result.rotation = shape.getRotation();
        result.bounds = getBounds();
        return result;
    }

    public Rect getBounds() {
        return shape.getBounds();
    }

    public boolean isInteracting() {
        return interactionMode != MODE_IDLE;
    }

    /**
     * Rotates the canvas in degrees about the shape's centre so the unrotated path and handles
     * appear turned. At the end it rotates back by the same angle and pivot, which stays the same
     * because nothing here changes the edges.
     */
    public void draw(Canvas canvas, Context context) {
        float angle = shape.getRotation();
        int centerX = (shape.right + shape.left) / 2;
        int centerY = (shape.bottom + shape.top) / 2;

        canvas.rotate(angle, centerX, centerY);

        if (shape.getPath() != null) {
            canvas.drawPath(shape.getPath(), shape.getFillPaint());
            canvas.drawPath(shape.getPath(), shape.getBorderPaint());
        }

        // Handles appear only once the shape is armed, and need a Context for the icon resources.
        if (interactionMode != MODE_IDLE && context != null && context.getResources() != null) {
            Paint fillPaint = new Paint();
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(Color.BLACK);

            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(Color.WHITE);
            strokePaint.setStrokeWidth(strokeWidth * 1.5f);

            List<Rect> handles = getHandleRects(shape);

            // Each icon is decoded on first use and then kept in its field.
            if (rotateLeftIcon == null) {
                rotateLeftIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_rotate_left);
            }
            if (rotateRightIcon == null) {
                rotateRightIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_rotate_right);
            }

            // Icons extend strokeWidth * 5 pixels beyond the handle on every side; with
            // strokeWidth 2 a 20 pixel handle gets a 40 by 40 icon.
            int iconOffset = strokeWidth * 5;

            for (int index = 0; index < handles.size(); index++) {
                Rect handle = handles.get(index);
                // For RETANGULAR and CIRCLE shapes the two top corners show rotate icons, matching
                // rotateByHandle and the corners resizeShape leaves alone. Every other handle is a
                // black square with a white border.
                if (shape.getShape() == ShapeType.RETANGULAR || shape.getShape() == ShapeType.CIRCLE) {
                    if (index == CORNER_TOP_LEFT) {
                        Rect dest = new Rect(handle.left - iconOffset, handle.top - iconOffset, handle.right + iconOffset, handle.bottom + iconOffset);
                        canvas.drawBitmap(rotateLeftIcon, new Rect(0, 0, rotateLeftIcon.getWidth(), rotateLeftIcon.getHeight()), dest, null);
                    } else if (index == CORNER_TOP_RIGHT) {
                        Rect dest = new Rect(handle.left - iconOffset, handle.top - iconOffset, handle.right + iconOffset, handle.bottom + iconOffset);
                        canvas.drawBitmap(rotateRightIcon, new Rect(0, 0, rotateRightIcon.getWidth(), rotateRightIcon.getHeight()), dest, null);
                    } else {
                        canvas.drawRect(handle, fillPaint);
                        canvas.drawRect(handle, strokePaint);
                    }
                } else {
                    canvas.drawRect(handle, fillPaint);
                    canvas.drawRect(handle, strokePaint);
                }
            }
        }

        float reverseAngle = -shape.getRotation();
        int pivotX = (shape.right + shape.left) / 2;
        int pivotY = (shape.bottom + shape.top) / 2;
        canvas.rotate(reverseAngle, pivotX, pivotY);
    }

    /**
     * Returns true except for a move event in draw mode, which happens after a down that hit
     * neither a handle nor the shape. That event is declined and lastTouch stays unchanged.
     */
    public boolean onTouchEvent(MotionEvent event, float scale) {
        float touchX = event.getX();
        float touchY = event.getY();
        // anchorPoint describes only the current event, so it is cleared first.
        anchorPoint = null;

        // Map the touch into the shape's unrotated coordinate space
        if (interactionMode != MODE_IDLE) {
            Point center = new Point((shape.right + shape.left) / 2, (shape.bottom + shape.top) / 2);
            Point touchPoint = new Point((int) touchX, (int) touchY);
            // The touch is rotated by the shape's rotation about its centre, so hit tests and
            // resizing can compare it with the unrotated left/top/right/bottom.
            rotatedTouch = GeometryUtils.rotatePoint(center, touchPoint, Math.toRadians(shape.getRotation()));
            touchX = rotatedTouch.x;
            touchY = rotatedTouch.y;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A down in idle mode restarts the outline at the touch.
                if (interactionMode == MODE_IDLE) {
                    startPath(touchX, touchY, shape);
                } else if (interactionMode == MODE_DRAW) {
                    // A handle takes priority over the interior, so a touch near an edge inside
                    // the shape resizes rather than moves. A touch that hits neither leaves the
                    // mode at DRAW.
                    int x = (int) touchX;
                    int y = (int) touchY;
                    activeHandle = findHandleAt(x, y);
                    if (activeHandle != -1) {
                        interactionMode = MODE_RESIZE;
                        dragOrigin = new Point(x, y);
                    } else if (shape.containsPoint(touchX, touchY)) {
                        interactionMode = MODE_MOVE;
                        dragOrigin = new Point(x, y);
                    }
                }
                // Stored in raw view coordinates for all modes, which is what the move deltas
                // expect.
                lastTouch = new Point((int) event.getX(), (int) event.getY());
                break;

            case MotionEvent.ACTION_MOVE:
                // A move with no preceding down only records its position, giving the next move a
                // base for deltas.
                if (lastTouch == null) {
                    lastTouch = new Point((int) event.getX(), (int) event.getY());
                } else {
                    if (interactionMode == MODE_IDLE) {
                        onDrag(touchX, touchY);
                    } else if (interactionMode == MODE_RESIZE) {
                        // dragOrigin follows the touch after each resize, so the next event
                        // applies only the change since this one.
                        resizeShape(touchX, touchY);
                        dragOrigin.x = (int) touchX;
                        dragOrigin.y = (int) touchY;
                    } else if (interactionMode == MODE_MOVE) {
                        // Moving uses raw view deltas: shifting the centre by a view-space vector
                        // shifts the shape, rotated about that centre, by the same vector. The
                        // compound assignments below narrow the double deltas back into the
                        // integer edges.
                        double dx = event.getX() - lastTouch.x;
                        double dy = event.getY() - lastTouch.y;

                        shape.left += dx;
                        shape.right += dx;
                        shape.top += dy;
                        shape.bottom += dy;
                        shape.rebuildPath();

                        dragOrigin.x = (int) touchX;
                        dragOrigin.y = (int) touchY;
                    } else {
                        return false;
                    }
                    lastTouch = new Point((int) event.getX(), (int) event.getY());
                }
                break;

            case MotionEvent.ACTION_UP:
                // Ending a resize or move returns to DRAW; idle mode stays idle until armDrawing.
                if (interactionMode == MODE_RESIZE) {
                    interactionMode = MODE_DRAW;
                } else if (interactionMode == MODE_MOVE) {
                    interactionMode = MODE_DRAW;
                }
                // Clearing activeHandle here limits rotateByHandle to the span of one touch.
                lastTouch = null;
                activeHandle = -1;
                break;
        }

        return true;
    }

    /**
     * Takes effect at the next newShape, where createShape reads it.
     */
    public void setShapeType(ShapeType shapeType) {
        this.shapeType = shapeType;
    }

    /**
     * createShape reads it for the paints at the next newShape, and getHandleRects and draw read
     * it on every call for handle and icon sizes. A null argument throws when unboxed.
     */
    public void setStrokeWidth(Integer width) {
        strokeWidth = width;
    }

    /**
     * Replaces the shape with a fresh one numbered by shapeCount and returns to idle placement.
     */
    public void newShape() {
        shapeCount++;
        interactionMode = MODE_IDLE;
        shape = createShape();
    }

    /**
     * Has no effect before the first newShape, while shape is still null.
     */
    public void endShape() {
        if (shape != null) {
            shape.swapPaintColors();
        }
    }
}
