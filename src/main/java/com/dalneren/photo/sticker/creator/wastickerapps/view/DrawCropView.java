/*
 * Turns a finger stroke over a fit-centred image into a cut-out bitmap. Touches build a Path in
 * view coordinates. On lift, the inverse of the bitmapToView matrix maps the path into bitmap
 * pixels, where it is filled as a mask and the bitmap is drawn into it with SRC_IN. onDraw paints
 * the stroke and, during a drag, a magnifier built from the same matrix. Touches do nothing until
 * setImageBitmap has been called, and a new image clears the old outline.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Free crop: the finger draws an outline over the image, and lifting it cuts the image along the
 * closed outline. The listener gets the cut trimmed to the outline's bounds, and a preview the size
 * of the image with everything outside the outline cleared. While the finger is down, an optional
 * magnifier shows the image under it at twice the size.
 */
public class DrawCropView extends ImageView {

    public interface OnCropListener {
        void onCrop(Bitmap result, Bitmap preview);
    }

    /**
     * The outline is held in view coordinates. A new image or a new finger-down resets it.
     */
    private final Path outline = new Path();
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    /**
     * The last finger point, or null when no finger is down. The magnifier is drawn only while it
     * is set.
     */
    private PointF touch;
    private boolean magnifierEnabled;
    private OnCropListener listener;

    public DrawCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(Color.RED);
        outlinePaint.setStrokeWidth(dpToPx(2));
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        outline.reset();
        super.setImageBitmap(bm);
    }

    public void setMaginfierEnabled(boolean enabled) {
        magnifierEnabled = enabled;
    }

    public void setOnCropListener(OnCropListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch go to parent views.
        if (!isEnabled() || bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each finger-down discards the previous outline, so each cut uses a single
                // stroke.
                outline.reset();
                outline.moveTo(x, y);
                touch = new PointF(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                outline.lineTo(x, y);
                touch = new PointF(x, y);
                break;
            case MotionEvent.ACTION_UP:
                // Closing joins the last point back to the first, so a stroke that doesn't return
                // to its start is still cut as a closed shape.
                outline.close();
                touch = null;
                cut();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Maps bitmap pixels to view coordinates, the way the image is shown.
     */
    private Matrix bitmapToView() {
        // getImageMatrix maps drawable units into the content area, and adding the padding gives
        // view coordinates. Copying it keeps these translations off the view's own matrix.
        Matrix matrix = new Matrix(getImageMatrix());
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        Drawable drawable = getDrawable();
        // The drawable's intrinsic size can differ from the bitmap's pixel size, so the pre-scale
        // first turns bitmap pixels into drawable units. Example: a 400x400 bitmap with an
        // intrinsic size of 200x200 gets 0.5, so pixel 400 maps to unit 200.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            matrix.preScale((float) drawable.getIntrinsicWidth() / bitmap.getWidth(),
                    (float) drawable.getIntrinsicHeight() / bitmap.getHeight());
        }
        return matrix;
    }

    private void cut() {
        Matrix viewToBitmap = new Matrix();
        // Without a listener nothing is computed. A matrix that can't be inverted, such as one
        // with a zero scale, also stops the cut.
        if (listener == null || !bitmapToView().invert(viewToBitmap)) {
            return;
        }
        Path shape = new Path(outline);
        shape.transform(viewToBitmap);
        RectF boundsF = new RectF();
        shape.computeBounds(boundsF, true);
        Rect bounds = new Rect();
        // roundOut grows the float bounds to whole pixels, so 10.2 to 50.7 becomes 10 to 51. The
        // intersect below then clips them to the bitmap.
        boundsF.roundOut(bounds);
        // An outline with no area, or one outside the image, cuts nothing.
        if (!bounds.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            return;
        }

        // The new bitmap starts fully transparent.
        Bitmap preview = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(preview);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // A default Paint fills the path in opaque black, and this fill is the mask.
        canvas.drawPath(shape, paint);
        // SRC_IN keeps bitmap pixels only where the mask has alpha. The anti-aliased mask edge
        // gives partly transparent border pixels.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);

        // The bounds lie inside the bitmap after the intersect, so this sub-bitmap is valid. For
        // example, bounds (10,20)-(110,70) give a 100x50 result.
        Bitmap result = Bitmap.createBitmap(preview, bounds.left, bounds.top, bounds.width(), bounds.height());
        listener.onCrop(result, preview);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(outline, outlinePaint);
        if (magnifierEnabled && touch != null && bitmap != null) {
            drawMagnifier(canvas);
        }
    }

    /**
     * A circle in the top left corner, or the top right one when the finger is on the left half,
     * centred on the point under the finger.
     */
    private void drawMagnifier(Canvas canvas) {
        // The lens radius is 15% of the shorter side, so a 1000x600 view gets a radius of 90 px.
        float radius = Math.min(getWidth(), getHeight()) * 0.15f;
        float margin = dpToPx(10);
        // The lens goes to the side away from the finger: a finger at x=100 in a 1000-wide view
        // puts the lens centre at 1000 - margin - 90.
        float cx = touch.x < getWidth() / 2f ? getWidth() - margin - radius : margin + radius;
        float cy = margin + radius;

        // Each bitmap pixel goes to view coordinates, is shifted so the finger is at the origin,
        // doubled, then moved to the lens centre. So the point under the finger shows at the
        // centre at twice the size.
        Matrix matrix = bitmapToView();
        matrix.postTranslate(-touch.x, -touch.y);
        matrix.postScale(2f, 2f);
        matrix.postTranslate(cx, cy);
        // CLAMP repeats the edge pixels wherever the lens reaches past the bitmap.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        Paint lens = new Paint(Paint.ANTI_ALIAS_FLAG);
        lens.setShader(shader);
        canvas.drawCircle(cx, cy, radius, lens);

        Paint rim = new Paint(Paint.ANTI_ALIAS_FLAG);
        rim.setStyle(Paint.Style.STROKE);
        rim.setStrokeWidth(dpToPx(3));
        rim.setColor(Color.BLACK);
        canvas.drawCircle(cx, cy, radius, rim);
        // The small red ring marks the exact point under the finger.
        rim.setColor(Color.RED);
        canvas.drawCircle(cx, cy, dpToPx(2), rim);
    }

    private float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
