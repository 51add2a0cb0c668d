/*
 * Shows a layer's bitmap scaled to fit and centred over a tiled checker backdrop, sends touches to
 * that layer in bitmap coordinates, and draws a magnifier and a touch ring while a finger is down.
 * onTouchEvent inverts the same scale and offsets that onDraw uses, so a touch and the pixel drawn
 * beneath it stay matched. The touch points are stored on down or move and cleared on up or
 * cancel. After up or cancel, undo and redo availability is posted to the eraser fragment 100 ms
 * later. setImageBitmap must run before any touch or draw that scales, because getScale reads the
 * layer's bitmap.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.dalneren.photo.sticker.creator.wastickerapps.R;
import com.dalneren.photo.sticker.creator.wastickerapps.util.ActivityHelper;

import app.core.EraserTool;
import app.drawing.Layer;
import app.editor.Density;

public class CutEditionZoomView extends View {

    private Layer layer = null;
    private Handler handler = new Handler();
    private BitmapDrawable transparencyDrawable = null;
    /**
     * Padding in dp, converted to pixels and subtracted once from each view dimension in getScale.
     */
    private final int padding = 6;
    private IFEraserFragment eraserFragment;
    /**
     * Touch position in bitmap coordinates, used to centre the magnifier; it is null whenever no
     * finger is down.
     */
    private PointF imagePoint = null;
    /**
     * Touch position in view pixels; the magnifier's corner choice and the touch ring depend on it
     * being non-null.
     */
    private PointF screenPoint = null;
    private PointF touchPoint = null;
    /**
     * Ring radius in dp-like units, multiplied by Density.scale when drawn.
     */
    private float touchRadius = 0;
    long lastDrawTime = System.currentTimeMillis();

    public CutEditionZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
    }

    private void drawMagnifier(Canvas canvas) {
        if (imagePoint == null) return;
        if (layer == null) {
            return;
        }
        if (layer.getBitmap() == null || layer.getBitmap().isRecycled()) {
            return;
        }

        // Magnifier zoom is 2.5 times the fit scale, so detail appears 2.5 times larger than in
        // the main view.
        final float scale = 2.5f * getScale();
        int sx = canvas.getWidth();
        int sy = canvas.getHeight();
        Bitmap bitmap = layer.getBitmap();
        // touch in the top-left area of the screen,
        // so move the magnifier to the right
        boolean top_corner_enabled = screenPoint.x < (canvas.getWidth() * 0.5) && screenPoint.y < canvas.getHeight() * 0.4;
        // Magnifier radius is 17.5% of the shorter canvas side, e.g. 1080x1920 gives 189 px, a 378
        // px circle.
        int top_corner_r = (int)(Math.min(canvas.getWidth(), canvas.getHeight()) * 0.175f);
        int top_corner_x = ActivityHelper.getDpInt(getResources(), 10.0f);
        int top_corner_y = ActivityHelper.getDpInt(getResources(), 10.0f);
        int top_corner_border = ActivityHelper.getDpInt(getResources(), 5.0f);
        int top_corner_radius = ActivityHelper.getDpInt(getResources(), 2.0f);
        if (top_corner_enabled) {
            // magnifier in the upper right corner
            top_corner_x = canvas.getWidth() - top_corner_x - top_corner_r * 2;
        }

        // Maps bitmap coordinates into the magnifier: imagePoint moves to the origin, is zoomed,
        // then lands on the circle centre (corner + radius). E.g. imagePoint (100,50), corner
        // (30,30), r 189 sends (100,50) to (219,219), the centre.
        Matrix matrix = new Matrix();
        matrix.postTranslate(-imagePoint.x, -imagePoint.y);
        matrix.postScale(scale, scale);
        matrix.postTranslate(top_corner_x, top_corner_y);
        matrix.postTranslate(top_corner_r, top_corner_r);

        {
            // The checker tile uses the same matrix and is drawn first, so transparent pixels of
            // the bitmap show a pattern that zooms with the content.
            BitmapDrawable d = getTransparencyDrawable();
            final BitmapShader shader = new BitmapShader(d.getBitmap(), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            Paint p = new Paint();
            p.setShader(shader);
            p.getShader().setLocalMatrix(matrix);
            canvas.drawCircle(top_corner_x + top_corner_r, top_corner_y + top_corner_r, top_corner_r, p);
        }

        // Painting the contents of the magnifying glass
        {
            // CLAMP stretches edge pixels past the bitmap bounds; because setImageBitmap clears
            // the outer pixels, the area outside the image shows the checkers instead of smeared
            // colour.
            final BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Paint p = new Paint();
            p.setShader(shader);
            p.getShader().setLocalMatrix(matrix);
            canvas.drawCircle(top_corner_x + top_corner_r, top_corner_y + top_corner_r, top_corner_r, p);
        }

        {
            // Black dot marking the exact touched pixel at the magnifier centre, with a thin white
            // ring drawn next.
            Paint p = new Paint();
            p.setStyle(Paint.Style.FILL);
            p.setColor(Color.BLACK);
            canvas.drawCircle(top_corner_x + top_corner_r, top_corner_y + top_corner_r, top_corner_border, p);
        }
        {
            Paint p = new Paint();
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(top_corner_radius);
            p.setColor(Color.WHITE);

            canvas.drawCircle(top_corner_x + top_corner_r, top_corner_y + top_corner_r, top_corner_radius, p);
        }
        {
            // Thick outline whose stroke is centred on the circle edge, so half of the 10 dp width
            // falls outside the magnifier.
            Paint p = new Paint();
            p.setStyle(Paint.Style.STROKE);
            p.setColor(Color.BLACK);
            p.setAntiAlias(true);
            p.setDither(true);
            p.setStrokeWidth(ActivityHelper.getDp(getResources(), 10.0f));
            canvas.drawCircle(top_corner_x + top_corner_r, top_corner_y + top_corner_r, top_corner_r, p);
        }
    }

    /**
     * Centres the scaled bitmap horizontally, e.g. view width 1080, bitmap width 500, scale 2
     * gives 540 - 500 = 40.
     */
    private int getOffsetX(float scale) {
        if (layer != null && layer.getBitmap() != null) {
            int r = (int) (scale * layer.getBitmap().getWidth());
            return getMeasuredWidth() / 2 - r / 2;
        }
        return 0;
    }

    private int getOffsetY(float scale) {
        if (layer != null && layer.getBitmap() != null) {
            int r = (int) (scale * layer.getBitmap().getHeight());
            return getMeasuredHeight() / 2 - r / 2;
        }
        return 0;
    }

    private void notifyEraser(EraserTool eraserTool) {
        eraserFragment.updateFragment(eraserTool.canUndo(), eraserTool.canRedo());
    }

    /**
     * Fit scale: the smaller ratio of padded view size to bitmap size, e.g. a 1080x1920 view at
     * density 3 (18 px padding) with a 512x512 bitmap gives min(1062/512, 1902/512) ≈ 2.07.
     */
    private float getScale() {
        return Math.min((float) (getMeasuredWidth() - dpToPx(padding)) / (float) layer.getBitmap().getWidth(), (float) (getMeasuredHeight() - dpToPx(padding)) / (float) layer.getBitmap().getHeight());
    }

    /**
     * Loads the tile once; its bounds come from the measured size at the first call and are kept
     * afterwards.
     */
    private BitmapDrawable getTransparencyDrawable() {
        if (transparencyDrawable == null) {
            transparencyDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.tile32);
            transparencyDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            transparencyDrawable.setBounds(new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight()));
        }
        return transparencyDrawable;
    }

    public int dpToPx(float dp) {
        Resources r = getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    public Layer getSelectedLayer() {
        return this.layer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        lastDrawTime = System.currentTimeMillis();
        super.onDraw(canvas);

        if (layer != null) {
            Bitmap bitmap = layer.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.save();
                float scale = getScale();
                // The backdrop is drawn before the translate and scale so that it fills the whole
                // view rather than just the image area.
                getTransparencyDrawable().draw(canvas);
                canvas.translate(getOffsetX(scale), getOffsetY(scale));
                canvas.scale(scale, scale);
                Matrix matrix = new Matrix();
                if (!bitmap.isRecycled()) {
                    canvas.drawBitmap(bitmap, matrix, null);
                    canvas.restore();
                }
            } else {
                // Reported to Crashlytics as a non-fatal exception; drawMagnifier still runs but
                // returns early on the same check.
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(new Exception("CutEditionZoomView: Bitmap is null or recycled, skipping draw."));
            }

            // Runs after the canvas restore, so it draws in plain view pixels.
            drawMagnifier(canvas);
        }

        // Black and white half-transparent rings 5 px apart keep the brush outline visible on both
        // light and dark pixels.
        if (screenPoint != null) {
            {
                Paint p = new Paint();
                p.setColor(Color.BLACK);
                p.setStrokeWidth(5);
                p.setAlpha(127);
                p.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(touchPoint.x, touchPoint.y, touchRadius * Density.scale, p);
            }
            {
                Paint p = new Paint();
                p.setColor(Color.WHITE);
                p.setStrokeWidth(5);
                p.setAlpha(127);
                p.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(touchPoint.x, touchPoint.y, touchRadius * Density.scale + 5, p);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float scale = getScale();

        // Inverse of the onDraw transform, e.g. touch x 300, offset 40, scale 2 gives bitmap x
        // 130.
        final float nx = (event.getX() - getOffsetX(scale)) / scale;
        final float ny = (event.getY() - getOffsetY(scale)) / scale;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            imagePoint = new PointF(nx, ny);
            screenPoint = new PointF(event.getX(), event.getY());
            touchPoint = new PointF(event.getX(), event.getY());
            touchRadius = 10;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            imagePoint = new PointF(nx, ny);
            screenPoint = new PointF(event.getX(), event.getY());
            touchPoint = new PointF(event.getX(), event.getY());
            touchRadius = 10;
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            imagePoint = null;
            screenPoint = null;
        }
        // The event is rewritten in place to bitmap coordinates so the layer acts on the pixel
        // under the finger.
        event.setLocation(nx, ny);
        layer.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            Layer layer = getSelectedLayer();
            if (layer != null) {
                EraserTool eraserTool = layer.getEraser();
                if (eraserFragment != null && eraserTool != null) {
                    if (handler == null) {
                        handler = new Handler();
                    }
                    // The lambda captures this eraserTool; the fragment gets its undo/redo state
                    // 100 ms after the gesture ends.
                    handler.postDelayed(() -> notifyEraser(eraserTool), 100);
                }
            }
        }
        invalidate();
        // Returning true claims the gesture, so move and up events keep arriving.
        return true;
    }

    public void setEraserFragment(IFEraserFragment eraserFragment) {
        this.eraserFragment = eraserFragment;
    }

    /**
     * Each call builds a fresh Layer, and the given bitmap is edited in place, so it must be
     * mutable or setPixel throws IllegalStateException.
     */
    public void setImageBitmap(Bitmap bitmap) {
        layer = new Layer(null);
        // clear the outermost pixels so the image edges stay transparent
        for (int x = 0; x < bitmap.getWidth(); x++) {
            bitmap.setPixel(x, 0, Color.TRANSPARENT);
            bitmap.setPixel(x, bitmap.getHeight() - 1, Color.TRANSPARENT);
        }
        for (int y = 0; y < bitmap.getHeight(); y++) {
            bitmap.setPixel(0, y, Color.TRANSPARENT);
            bitmap.setPixel(bitmap.getWidth() - 1, y, Color.TRANSPARENT);
        }
        layer.setBitmap(bitmap);
        // Puts the layer into erasing mode, so forwarded touches erase pixels.
        layer.setErasing(true);
    }
}
