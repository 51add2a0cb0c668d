/*
 * Holds one drawable shape as a Path with two paints, and rebuilds it as a rectangle or oval from
 * a touch start point and the current touch point. The start point has to be set with
 * setTouchStartX and setTouchStartY before updatePath runs, because the rebuild unboxes those
 * Float fields. Every rebuild, translate or scale refreshes a Region built from the path, and
 * intersects hit-tests against that Region. Scaling keeps the shape's top-left corner fixed by
 * translating the path back afterwards.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.view;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import com.dalneren.photo.sticker.creator.wastickerapps.view.HandDrawView.ShapeType;

import java.util.ArrayList;
import java.util.List;

public class PathInfo {

	public int minX;
	public int maxX;
	public int minY;
	public int maxY;

	private List<RectF> clone;

	private Path path;
	private Paint p1;
	private Paint p2;
	private int count;
	private ShapeType pathType;

	private Float startX = null;

	private Float touchLastX = null;
	private Float touchLastY = null;
	private Float startY = null;

	private List<RectF> pontos = new ArrayList<>();

	private Region region = null;


	private int rotate = 0;
	private float sx = 1;
	private float sy = 1;

	public PathInfo(Path path, Paint p1, Paint p2, int count, ShapeType pathType) {
		this.path = path;
		this.p1 = p1;
		this.p2 = p2;
		this.count = count;
		this.pathType = pathType;
	}

	/**
	 * Orders the two points so the box is the same whichever way the finger drags: start (50,40)
	 * and touch (20,90) give minX 20, maxX 50, minY 40, maxY 90.
	 */
	private void recreateCirclePath(float eventoX, float eventoY) {
		minX = (int) Math.min(eventoX, startX);
		minY = (int) Math.min(eventoY, startY);
		maxX = (int) Math.max(eventoX, startX);
		maxY = (int) Math.max(eventoY, startY);

		recreatePath();
	}

	private void recreateRectPath(float eventoX, float eventoY) {
		minX = (int) Math.min(eventoX, startX);
		minY = (int) Math.min(eventoY, startY);
		maxX = (int) Math.max(eventoX, startX);
		maxY = (int) Math.max(eventoY, startY);

		recreatePath();
	}

	/**
	 * The center comes from the min/max fields, not from the path, so after a manual scale or
	 * translate it still reflects the last dragged box.
	 */
	public Point getCenter() {
		RectF rec = new RectF(minX, minY, maxX, maxY);
		return new Point((int) rec.centerX(), (int) rec.centerY());
	}

	public Paint getP1() {
		return p1;
	}

	public Paint getP2() {
		return p2;
	}

	public Path getPath() {
		return path;
	}

	/**
	 * Takes the bounds computed from the path's points with exact set to false, then rounds each
	 * edge to the nearest integer.
	 */
	public Rect getPathBounds() {
		RectF bounds = new RectF();
		path.computeBounds(bounds, false);

		Rect rect = new Rect();
		bounds.round(rect);
		return rect;
	}

	public ShapeType getPathType() {
		return pathType;
	}

	public int getRotate() {
		return rotate;
	}

	public Float getTouchLastX() {
		return touchLastX;
	}

	public Float getTouchLastY() {
		return touchLastY;
	}

	/**
	 * Both sides must be strictly larger than 10 pixels, so a 10 by 50 shape fails this check.
	 */
	public boolean hasMinimalSize() {
		int minSize = 10;
		return getPathBounds().width() > minSize && getPathBounds().height() > minSize;
	}

	/**
	 * Returns false until a rebuild or transform has built the region.
	 */
	public boolean intersects(float x, float y) {
		if (region != null) {
			return region.contains((int) x, (int) y);
		}
		return false;
	}

	/**
	 * With bounds left 100 and top 50 and a scale of 2, the corner moves to 200,100, and a
	 * translate of -100,-50 puts it back at 100,50.
	 */
	public void recreateManualPathScale(float sx2, float sy2) {
		int keepX = getPathBounds().left;
		int keepY = getPathBounds().top;

		Matrix matrix = new Matrix();
		System.out.println("PathInfo.recreateManualPathScale sx " + sx + " ; sy " + sy);
		// Scaling is about the origin (0,0), not about the shape, so the scaled path is moved
		// back to where its top-left corner was.
		matrix.postScale(sx2, sy2);
		path.transform(matrix);
		updateRegion();
		int distanceY = keepY - getPathBounds().top;
		int distanceX = keepX - getPathBounds().left;
		recreateManualPathTranslate(distanceX, distanceY);
	}

	public void recreateManualPathTranslate(int dx, int dy) {
		Matrix matrix = new Matrix();
		matrix.postTranslate(dx, dy);
		path.transform(matrix);
		updateRegion();
	}

	/**
	 * Uses the current min/max fields, so setters or updatePath must fill them first. Any other
	 * shape type leaves the path untouched but still refreshes the region.
	 */
	public void recreatePath() {
		if (pathType == ShapeType.RETANGULAR) {
			path.reset();
			path.moveTo(minX, minY);
			path.lineTo(maxX, minY);
			path.lineTo(maxX, maxY);
			path.lineTo(minX, maxY);
			path.close();
		} else if (pathType == ShapeType.CIRCLE) {
			RectF oval = new RectF(minX, minY, maxX, maxY);
			path.reset();
			path.addOval(oval, Path.Direction.CW);
		}
		updateRegion();
	}

	/**
	 * Changes only the counter, and the path is not transformed here.
	 */
	public void rotateLeft() {
		rotate--;
	}

	public void rotateRight() {
		rotate++;
	}

	public void setMaxX(int maxX) {
		this.maxX = maxX;
	}

	public void setMaxY(int maxY) {
		this.maxY = maxY;
	}

	public void setMinX(int minX) {
		this.minX = minX;
	}

	public void setMinY(int minY) {
		this.minY = minY;
	}

	public void setTouchLastX(Float x) {
		touchLastX = x;
	}

	public void setTouchLastY(Float y) {
		touchLastY = y;
	}

	public void setTouchStartX(Float startX2) {
		startX = startX2;
	}

	public void setTouchStartY(Float startY2) {
		startY = startY2;
	}


	/**
	 * Swaps the colors of the two paints, leaving the Paint objects themselves in place.
	 */
	public void toogleColor() {
		int color1 = p1.getColor();
		int color2 = p2.getColor();
		p1.setColor(color2);
		p2.setColor(color1);
	}

	public void updatePath(float touchX, float touchY) {
		if (pathType == ShapeType.RETANGULAR) {
			recreateRectPath(touchX, touchY);
		} else if (pathType == ShapeType.CIRCLE) {
			recreateCirclePath(touchX, touchY);
		}
		updateRegion();
	}

	public void updateRegion() {
		RectF rectF = new RectF();
		// The bounds are cast to int, which drops fractions, and the result serves as the clip for
		// the path region used by intersects.
		path.computeBounds(rectF, true);
		region = new Region();
		region.setPath(path, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));
	}
}
