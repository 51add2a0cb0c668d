/*
 * Holds one shape, either a rectangle or an oval, defined by an axis-aligned box, together with
 * its fill and border paints and a region used for hit tests. A drag first sets the origin through
 * setOriginX and setOriginY. Each resize call with the pointer position then sets the box to the
 * min/max of origin and pointer, regenerates the Path for the shape type and rebuilds the Region
 * that containsPoint queries. The caller supplies the Path object and this class changes it in
 * place, so whoever draws that same object sees each rebuild without fetching a new one.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.view;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import java.util.ArrayList;
import java.util.List;

public class CropShape {

    /**
     * These are box edges in whole pixels. resize keeps left<=right and top<=bottom, but the
     * public fields and setters skip that rule and do not rebuild the path until rebuildPath is
     * called.
     */
    public int top;
    public int left;
    public int right;
    public int bottom;

    /**
     * The origin is the fixed corner of a drag. resize unboxes it, so it must be set before the
     * first resize or a NullPointerException follows.
     */
    private Float originX = null;
    private Float endX = null;
    private Float endY = null;
    private Float originY = null;
    private final List<RectF> rects = new ArrayList<>();
    private final float scaleX = 1f;
    private final float scaleY = 1f;


    private final Paint fillPaint;
    private final Paint borderPaint;
    private final int shapeNumber;
    private final HandDrawView.ShapeType shape;

    /**
     * Stays null until the first rebuild or resize, so containsPoint returns false for a shape
     * that was never laid out.
     */
    private Region region = null;
    private int rotation = 0;

    private final Path path;

    public CropShape(final Path path, final Paint fillPaint, final Paint borderPaint, final int shapeNumber, final HandDrawView.ShapeType shape) {
        super();
        this.path = path;
        this.fillPaint = fillPaint;
        this.borderPaint = borderPaint;
        this.shapeNumber = shapeNumber;
        this.shape = shape;
    }

    /**
     * The oval fits the same normalised box as a rectangle, with fractions truncated toward zero.
     * For example, origin (50,80) and pointer (20.7,100) give left 20, top 80, right 50 and bottom
     * 100.
     */
    private void updateCircleBounds(final float x, final float y) {
        left = (int) Math.min(x, originX);
        top = (int) Math.min(y, originY);
        right = (int) Math.max(x, originX);
        bottom = (int) Math.max(y, originY);
        rebuildPath();
    }

    private void updateRectBounds(final float x, final float y) {
        left = (int) Math.min(x, originX);
        top = (int) Math.min(y, originY);
        right = (int) Math.max(x, originX);
        bottom = (int) Math.max(y, originY);
        rebuildPath();
    }

    public Paint getFillPaint() {
        return fillPaint;
    }

    public Paint getBorderPaint() {
        return borderPaint;
    }

    public Path getPath() {
        return path;
    }

    /**
     * Bounds come from the path's current control points and are rounded to integers, so they
     * reflect the last rebuild and ignore later setter calls.
     */
    public Rect getBounds() {
        RectF boundsF = new RectF();
        path.computeBounds(boundsF, false);
        Rect bounds = new Rect();
        boundsF.round(bounds);
        return bounds;
    }

    public HandDrawView.ShapeType getShape() {
        return shape;
    }

    public int getRotation() {
        return rotation;
    }

    public Float getEndX() {
        return endX;
    }

    public Float getEndY() {
        return endY;
    }

    /**
     * Coordinates are truncated to ints before the region test.
     */
    public boolean containsPoint(float x, float y) {
        if (region != null) return region.contains((int) x, (int) y);
        else return false;
    }

    /**
     * A shape type other than RETANGULAR or CIRCLE leaves the path untouched, but the region is
     * still recomputed from it.
     */
    public void rebuildPath() {
        if (shape == HandDrawView.ShapeType.RETANGULAR) {
            path.reset();
            path.moveTo(left, top);
            path.lineTo(right, top);
            path.lineTo(right, bottom);
            path.lineTo(left, bottom);
            path.close();
        } else if (shape == HandDrawView.ShapeType.CIRCLE) {
            RectF oval = new RectF(left, top, right, bottom);
            path.reset();
            path.addOval(oval, Path.Direction.CW);
        }
        updateRegion();

    }

    /**
     * Each call moves the counter by one step. Callers read it through getRotation.
     */
    public void rotateLeft() {
        rotation--;
    }

    public void rotateRight() {
        rotation++;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setEndX(Float endX) {
        this.endX = endX;
    }

    public void setEndY(Float endY) {
        this.endY = endY;
    }

    public void setOriginX(Float originX) {
        this.originX = originX;
    }

    public void setOriginY(Float originY) {
        this.originY = originY;
    }

    /**
     * Only the colours of the two paints change places; other paint settings stay as they were.
     */
    public void swapPaintColors() {
        int fillColor = fillPaint.getColor();
        int strokeColor = borderPaint.getColor();
        fillPaint.setColor(strokeColor);
        borderPaint.setColor(fillColor);
    }

    /**
     * For either handled type the box is recomputed and the path rebuilt, and that rebuild already
     * refreshes the region. For any other type only the region refresh below runs.
     */
    public void resize(final float x, final float y) {
        if (shape == HandDrawView.ShapeType.RETANGULAR) {
            updateRectBounds(x, y);
        } else if (shape == HandDrawView.ShapeType.CIRCLE) {
            updateCircleBounds(x, y);
        }
        updateRegion();
    }

    /**
     * The clip is the path's exact bounds truncated to ints, so setPath yields the area the path
     * encloses within that box. An empty path gives an empty region.
     */
    public void updateRegion() {
        RectF rect = new RectF();
        this.path.computeBounds(rect, true);
        region = new Region();
        region.setPath(this.path, new Region((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom));
    }
}
