/*
 * Displays a bitmap centered in the view with a HandDrawView crop shape drawn over it, and turns
 * that shape into crop data and a clipped bitmap. Touches go to the editor, and two timers keep
 * the display current: one polls rotateByHandle every 20 ms and redraws when it returns true. The
 * other calls endShape every 200 ms after an interaction ends or a draw mode is set. Both post to
 * the UI thread through the hosting Activity, and stopTimers is what ends them. cropToShape is
 * static and works only from a CropResult and the source bitmap.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

import com.dalneren.photo.sticker.creator.wastickerapps.util.ActivityHelper;

import app.core.AngleUtils;
import app.core.GeometryUtils;

import app.models.CropResult;

public class CutEditionView extends View {


    private HandDrawView editor;
    private Bitmap bitmap;
    private PointF touchStart = null;
    /**
     * Null when stopped; runs from a finished interaction or draw-mode change until the next DOWN
     * that starts one.
     */
    private Timer refreshTimer;

    /**
     * Created in the constructor and cancelled only by stopTimers.
     */
    private Timer invalidateTimer;

    /**
     * The context must be an Activity, because the timer tasks cast getContext() to one to reach
     * the UI thread.
     */
    public CutEditionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEditor();
    }

    /**
     * With a zero origin and a scale of 1 this returns the point unchanged, so the editor receives
     * view coordinates.
     */
    private PointF toLocalPoint(float globalX, float globalY) {
        float x;
        float y;
        float scaleRatio = 1;

        PointF c = new PointF(0, 0);
        x = globalX - c.x;
        y = globalY - c.y;

        return new PointF(x / scaleRatio, y / scaleRatio);
    }

    /**
     * Renders the part of bitmap inside the crop path as a new bitmap sized to the rotated crop
     * box. The source is shifted so the rotated box starts at the origin, everything outside the
     * transformed path is cleared, and the top-left crop-sized area is copied out. cropInfo.center
     * is expected to be the image's on-screen offset, as createCutShape sets it.
     */
    public static Bitmap cropToShape(CropResult cropInfo, Bitmap bitmap) {
        Path path = cropInfo.getPath();
        Rect cutRect = cropInfo.bounds;
        Point center = cropInfo.center;
        int centerX = (cropInfo.right + cropInfo.left) / 2;
        int centerY = (cropInfo.bottom + cropInfo.top) / 2;
        double radians = Math.toRadians(-cropInfo.getRotation());

        // The four corners of the crop rectangle are passed to GeometryUtils.rotatePoint with its
        // center and the negated rotation in radians; their coordinates then give the rotated box
        // size.
        Point topLeft = GeometryUtils.rotatePoint(new Point(centerX, centerY), new Point(cropInfo.left, cropInfo.top), radians);
        Point botLeft = GeometryUtils.rotatePoint(new Point(centerX, centerY), new Point(cropInfo.left, cropInfo.bottom), radians);
        Point topRight = GeometryUtils.rotatePoint(new Point(centerX, centerY), new Point(cropInfo.right, cropInfo.top), radians);
        Point botRight = GeometryUtils.rotatePoint(new Point(centerX, centerY), new Point(cropInfo.right, cropInfo.bottom), radians);

        int cropFinalWidth = cropInfo.right - cropInfo.left;
        int cropFinalHeight = cropInfo.bottom - cropInfo.top;

        // The size of the rotated shape's bounding box depends on the quadrant of the rotation
        int angle = AngleUtils.modulo(cropInfo.getRotation(), 360);
        // At exactly 90 or 270 the sides swap, so a 200 by 100 crop becomes 100 by 200; at 0 and
        // 180 the unrotated size is kept.
        if (angle > 0 && angle < 90) {
            cropFinalWidth = topRight.x - botLeft.x;
            cropFinalHeight = botRight.y - topLeft.y;
        } else if (angle == 90 || angle == 270) {
            cropFinalWidth = cropInfo.bottom - cropInfo.top;
            cropFinalHeight = cropInfo.right - cropInfo.left;
        } else if (angle > 90 && angle < 180) {
            cropFinalWidth = topLeft.x - botRight.x;
            cropFinalHeight = topRight.y - botLeft.y;
        } else if (angle > 180 && angle < 270) {
            cropFinalWidth = botLeft.x - topRight.x;
            cropFinalHeight = topLeft.y - botRight.y;
        } else if (angle > 270 && angle < 359) {
            cropFinalWidth = botRight.x - topLeft.x;
            cropFinalHeight = botLeft.y - topRight.y;
        }
        System.out.println("CutEditionView.createFromParceable topLeft : " + topLeft + " ; topRight : " + topRight + " ; center point : " + center);
        System.out.println("CutEditionView.createFromParceable size : " + cropFinalWidth + " x " + cropFinalHeight);


        // Offset of the cut rectangle from the image's top-left on screen, which is the cut's
        // position in bitmap pixels; a cut left of 340 with the image at 140 gives 200.
        int imgDiffX = cutRect.left - center.x;
        int imgDiffY = cutRect.top - center.y;

        int translateFinalX = imgDiffX;
        int translateFinalY = imgDiffY;
        int translateFinalCenterX = imgDiffX + cutRect.width() / 2;
        int translateFinalCenterY = imgDiffY + cutRect.height() / 2;
        // Top-left of a box of the rotated size centered on the cut rectangle's center, in bitmap
        // pixels.
        int finalRotX = translateFinalCenterX - (cropFinalWidth / 2);
        int finalRotY = translateFinalCenterY - (cropFinalHeight / 2);

        int startRotatedShapeX = finalRotX;
        int startRotatedShapeY = finalRotY;


        int centerRotatedCropX = cutRect.width() / 2;
        int centerRotatedCropY = cutRect.height() / 2;


        System.out.println("CutEditionView.createFromParceable startRotatedShapeX,Y : " + startRotatedShapeX + " , " + startRotatedShapeY);

        System.out.println("CutEditionView.createFromParceable translateFinalX,Y : " + translateFinalX + " , " + translateFinalY);


        Bitmap bmpRotated;
        Canvas tempCanvas;
        {

            Matrix m1;
            int newW;
            int newH;


            newW = bitmap.getWidth();
            newH = bitmap.getHeight();
            System.out.println("CutEditionView.createFromParceable bmp size seria : " + newW + " x " + newH);


            // A negative offset means the cut starts before the image edge, so the canvas grows by
            // that amount to make room.
            if (translateFinalX < 0) {
                newW += -translateFinalX;
            }
            if (translateFinalY < 0) {
                newH += -translateFinalY;
            }
            System.out.println("CutEditionView.createFromParceable bmp size ficou : " + newW + " x " + newH);

            // createBitmap rejects zero or negative sizes, so the source must be non-empty here,
            // and cropFinalWidth and cropFinalHeight must be positive further down.
            bmpRotated = Bitmap.createBitmap(newW, newH, Bitmap.Config.ARGB_8888);
            tempCanvas = new Canvas(bmpRotated);


            m1 = new Matrix();
            // Shifting by minus the box start puts the rotated box's top-left at the canvas
            // origin.
            m1.postTranslate(-startRotatedShapeX, -startRotatedShapeY);

            if (!bitmap.isRecycled()) {
                tempCanvas.drawBitmap(bitmap, m1, null);
            }

        }

        Path cropShape = new Path(path);
        Matrix m = new Matrix();
        {
            m.preTranslate(-center.x, -center.y);
            m.preTranslate(-imgDiffX, -imgDiffY);

        }
        cropShape.transform(m);


        // imgDiff plus center equals cutRect's left and top, so these translations move the path
        // into cut-local coordinates. It is then rotated about the cut rectangle's center.
        Path cropRotShape = new Path(path);
        Matrix mRot = new Matrix();
        {
            mRot.preRotate(angle, centerRotatedCropX, centerRotatedCropY);
            mRot.preTranslate(-center.x, -center.y);
            mRot.preTranslate(-imgDiffX, -imgDiffY);

        }
        cropRotShape.transform(mRot);


        RectF cropShapeBounds = new RectF();
        RectF cropRotShapeBounds = new RectF();
        cropShape.computeBounds(cropShapeBounds, true);
        cropRotShape.computeBounds(cropRotShapeBounds, true);


        // Clear everything outside the shape
        Path clearPath = new Path(path);
        // Inverse winding fills everything outside the path, and CLEAR makes those pixels
        // transparent, leaving only the shape.
        clearPath.setFillType(Path.FillType.INVERSE_WINDING);

        Paint pCut = new Paint();
        pCut.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        mRot = new Matrix();
        {
            mRot.preRotate(angle, centerRotatedCropX, centerRotatedCropY);
            mRot.preTranslate(-center.x, -center.y);
            mRot.preTranslate(-imgDiffX, -imgDiffY);
            // Applied after the rotation, this moves the rotated shape's bounds to start at the
            // origin of tempCanvas.
            mRot.postTranslate(-cropRotShapeBounds.left, -cropRotShapeBounds.top);

        }
        clearPath.transform(mRot);


        tempCanvas.drawPath(clearPath, pCut);

        // Only the top-left crop-sized area of the work bitmap is kept; anything beyond it falls
        // outside the smaller bitmap.
        Bitmap newBmp = Bitmap.createBitmap(cropFinalWidth, cropFinalHeight, Bitmap.Config.ARGB_8888);
        Canvas finalBmpCanvas = new Canvas(newBmp);

        if (!bmpRotated.isRecycled()) {
            finalBmpCanvas.drawBitmap(bmpRotated, 0, 0, null);
        }
        return newBmp;
    }

    /**
     * Offset that centers the bitmap in a box: a 1080 by 1200 view and an 800 by 600 bitmap give
     * (140, 300). With no bitmap the size counts as zero and the box center comes back, and a
     * bitmap larger than the box gives negative values.
     */
    private Point computeCenteredOffset(double globalBoxWidth, double globalBoxHeight) {
        double imgLocalWidth = 0;
        double imgLocalHeight = 0;

        if (bitmap != null) {
            imgLocalWidth = bitmap.getWidth();
            imgLocalHeight = bitmap.getHeight();
        }

        int x = (int) ((globalBoxWidth - imgLocalWidth) / 2);
        int y = (int) ((globalBoxHeight - imgLocalHeight) / 2);

        return new Point(x, y);

    }


    /**
     * Does nothing if the timer is already running, so repeated calls never stack timers. The task
     * runs every 200 ms on a timer thread, so invalidate is posted to the UI thread.
     */
    private void startRefreshTimer() {
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            refreshTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (getEditor(CutEditionView.this) != null) {
                        getEditor(CutEditionView.this).endShape();
                        Activity activity = (Activity) getContext();
                        if (activity != null) {
                            activity.runOnUiThread(CutEditionView.this::invalidate);
                        }
                    }
                }
            }, 0, 200);
        }
    }

    /**
     * Lets the timer tasks read the current editor field.
     */
    static HandDrawView getEditor(CutEditionView cutEditionView) {
        return cutEditionView.editor;
    }

    /**
     * Creates the editor with a new shape and a 1 dp stroke, then starts the 20 ms poll that
     * redraws only when rotateByHandle returns true.
     */
    private void initEditor() {
        editor = new HandDrawView();
        editor.newShape();

        editor.setStrokeWidth(ActivityHelper.getDpInt(getResources(), 1.0F));

        invalidateTimer = new Timer();
        invalidateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Activity activity = (Activity) getContext();

                if (activity != null) {
                    if (getEditor(CutEditionView.this) != null) {
                        if (getEditor(CutEditionView.this).rotateByHandle()) {
                            activity.runOnUiThread(CutEditionView.this::invalidate);
                        }
                    }
                }
            }
        }, 0, 20);
    }

    private void stopRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * Cancels both timers. The polling timer is not created again, while setDrawMode or a touch
     * can restart the refresh timer.
     */
    public void stopTimers() {
        stopRefreshTimer();
        if (invalidateTimer != null) {
            invalidateTimer.cancel();
            invalidateTimer = null;
        }
    }

    long lastDrawTime = System.currentTimeMillis();

    /**
     * Completes the editor's crop data with the image's current on-screen offset, the shape kind
     * and the given image uri and size. Any type other than RETANGULAR counts as a circle.
     * cropToShape later subtracts this offset.
     */
    public CropResult createCutShape(Uri bmpUri, int bmpWidth, int bmpHeight) {
        HandDrawView editor = this.editor;

        CropResult cropInfo = editor.getCropInfo();

        {

            cropInfo.center = computeCenteredOffset(this.getMeasuredWidth(), this.getMeasuredHeight());


            if (editor.getShapeType() == HandDrawView.ShapeType.RETANGULAR) {
                cropInfo.shapeKind = CropResult.RECTANGULAR_SHAPE;
            } else {
                cropInfo.shapeKind = CropResult.CIRCLE_SHAPE;
            }
            cropInfo.imageUri = bmpUri;
            cropInfo.width = bmpWidth;
            cropInfo.height = bmpHeight;
        }

        return cropInfo;
    }

    public Bitmap getBmp() {
        return bitmap;
    }

    /**
     * Null only when there is no editor.
     */
    public HandDrawView.ShapeType getDrawMode() {
        HandDrawView.ShapeType result = null;
        if (editor != null) {
            result = editor.getShapeType();
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Time of the latest draw, in milliseconds.
        lastDrawTime = System.currentTimeMillis();

        super.onDraw(canvas);

        // Nothing, not even the crop shape, is drawn until a bitmap is set.
        if (bitmap != null) {

            canvas.save();


            Matrix m;
            {
                m = new Matrix();
                Point center = computeCenteredOffset(this.getMeasuredWidth(), this.getMeasuredHeight());
                // The bitmap is translated to its centered offset while the editor draws in plain
                // view coordinates, which is why shape positions include that offset.
                m.setTranslate(center.x, center.y);
            }


            if (bitmap != null) {
                if (!bitmap.isRecycled()) {
                    canvas.drawBitmap(bitmap, m, null);
                }
            }

            if (editor != null) {
                editor.draw(canvas, this.getContext());
            }

            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // touchStart is cleared on UP so the next gesture records a fresh start.
        int eventAction = event.getAction();
        if (eventAction == MotionEvent.ACTION_UP) {
            touchStart = null;
        }
        // The raw coordinates are read before the event's location is rewritten for the editor.
        float x = event.getX();
        float y = event.getY();
        PointF localPoint = toLocalPoint(event.getX(), event.getY());
        event.setLocation(localPoint.x, localPoint.y);

        boolean result = editor.onTouchEvent(event, 1.0F);

        if (!result) {
            // touchStart keeps the first MOVE point the editor did not consume.
            if (eventAction == MotionEvent.ACTION_MOVE) {

                if (touchStart == null) {
                    touchStart = new PointF(x, y);
                }
            }

        }

        // Redraws after every event, whatever the editor did with it.
        invalidate();

        // Ending an interaction starts the periodic endShape refresh, and a DOWN that starts one
        // stops it so it does not run mid-gesture.
        if ((eventAction == MotionEvent.ACTION_UP) && (editor.isInteracting())) {
            startRefreshTimer();
        } else if ((eventAction == MotionEvent.ACTION_DOWN) && (editor.isInteracting())) {
            stopRefreshTimer();
        }

        return true;
    }

    /**
     * Resets the editor to a new shape of the given type and stops the refresh. For rectangle and
     * circle with a bitmap set, it places the shape over the middle half of the image and restarts
     * the refresh. It reads the measured size, so it needs layout to have happened. An 800 by 600
     * bitmap at offset (140, 300) gives left 340, right 740, top 450, bottom 750.
     */
    public void setDrawMode(HandDrawView.ShapeType mode) {
        editor.setShapeType(mode);
        editor.newShape();
        stopRefreshTimer();

        if ((mode == HandDrawView.ShapeType.RETANGULAR) || (mode == HandDrawView.ShapeType.CIRCLE)) {


            // Start with a shape covering the central half of the image
            if (bitmap != null) {
                Point center = computeCenteredOffset(this.getMeasuredWidth(), this.getMeasuredHeight());

                int cropLeft = (int) (bitmap.getWidth() * 0.25f);
                int cropRight = (int) (bitmap.getWidth() * 0.75f);
                int cropTop = (int) (bitmap.getHeight() * 0.25f);
                int cropBottom = (int) (bitmap.getHeight() * 0.75f);

                int startX = center.x;
                int startY = center.y;

                editor.getShape().setLeft(startX + cropLeft);
                editor.getShape().setRight(startX + cropRight);
                editor.getShape().setTop(startY + cropTop);
                editor.getShape().setBottom(startY + cropBottom);

                editor.armDrawing();


                startRefreshTimer();
            }

        }
        invalidate();

    }

    /**
     * Only stores the bitmap; it appears on the next draw, which this call does not request.
     */
    public void setImageBitmap(Bitmap bitmap2) {
        bitmap = bitmap2;


    }

}
