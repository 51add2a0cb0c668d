/*
 * Round colour swatch view. With no radius set, onDraw fits a circle inside the padded area and
 * draws an outer disc in the shared default colour. Over it goes an inner disc in the chosen
 * colour, or in a repeating tile pattern when the colour is 0, plus an optional stroke. Once
 * setRadius has been called, it instead draws a single white dot centred in the view. The tile
 * bitmap and shader are static, so all instances share one decoded copy.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.dalneren.photo.sticker.creator.wastickerapps.R;
import com.dalneren.photo.sticker.creator.wastickerapps.util.ActivityHelper;

public class CircleView extends View {

    private Paint fillPaint;
    private Paint strokePaint;
    /**
     * Colour of the outer disc; it is static, so changing it affects every instance at its next
     * draw.
     */
    public static int defaultColor = Color.BLACK;
    /**
     * 0 means no colour chosen and selects the tile fill in onDraw.
     */
    private int circleColor = 0;
    private int circleStrokeColor = 0;

    /**
     * Created lazily on the first tile draw and then reused by all instances.
     */
    private static BitmapShader tileShader;
    private static Bitmap tileBitmap;

    /**
     * Null until setRadius is called; once non-null, onDraw always takes the white-dot path.
     */
    private Float radius = null;

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initPaints(context, attrs);
    }

    private void initPaints(Context context, AttributeSet attrs) {
        this.fillPaint = new Paint();
        this.fillPaint.setAntiAlias(true);
        // 4 dp converted to pixels for the current screen density.
        float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        this.strokePaint = new Paint();
        this.strokePaint.setColor(0xffEACC00);
        this.strokePaint.setStrokeWidth(strokeWidth);
        this.strokePaint.setStyle(Paint.Style.STROKE);
    }

    public CircleView(Context context) {
        super(context);
        this.initPaints(context, null);
    }

    public int getCircleColor() {
        return circleColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(this.radius == null) {
            int viewWidth = getWidth();
            int viewHeight = getHeight();
            int paddingLeft = getPaddingLeft();
            int paddingRight = getPaddingRight();
            int paddingTop = getPaddingTop();
            int paddingBottom = getPaddingBottom();

            int usableWidth = viewWidth - (paddingLeft + paddingRight);
            int usableHeight = viewHeight - (paddingTop + paddingBottom);

            // Example: a 100x80 view with 10px padding on every side gives a usable area of 80x60.
            // That makes radius 30 and the centre (50, 40).
            int radius = (Math.min(usableWidth, usableHeight) / 2);
            int centerX = paddingLeft + (usableWidth / 2);
            int centerY = paddingTop + (usableHeight / 2);

            // The inner disc is drawn this much smaller than the outer one, leaving a visible ring
            // of the default colour.
            final int borderWidth = ActivityHelper.getDpInt(getResources(), 2);

            // No color set: fill with a repeating tile bitmap instead
            if (this.circleColor == 0) {
                if (CircleView.tileBitmap == null) {
                    CircleView.tileBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tile32);
                }

                if (CircleView.tileShader == null) {
                    CircleView.tileShader = new BitmapShader(CircleView.tileBitmap, BitmapShader.TileMode.REPEAT, BitmapShader.TileMode.REPEAT);
                }

                this.fillPaint.setShader(CircleView.tileShader);
            } else {
                this.fillPaint.setShader(null);
            }

            // The outer disc is drawn first and the inner disc over it, so only the border of the
            // default colour stays visible.
            this.fillPaint.setColor(CircleView.defaultColor);
            canvas.drawCircle(centerX, centerY, radius, this.fillPaint);

            this.fillPaint.setColor(this.circleColor);
            canvas.drawCircle(centerX, centerY, radius - borderWidth, this.fillPaint);

            // The stroke is drawn only when a non-zero stroke colour was set, and it traces the
            // inner disc's edge.
            if (this.circleStrokeColor != 0) {
                canvas.drawCircle(centerX, centerY, radius - borderWidth, this.strokePaint);
            }
        } else {
            Paint dotPaint = new Paint();

            dotPaint.setStyle(Paint.Style.FILL);
            dotPaint.setColor(Color.WHITE);

            float centerX = getMeasuredWidth() / 2f;
            float centerY = getMeasuredHeight() / 2f;
            // The dot scales with half the view width; for example, a 100px-wide view with radius
            // 0.05 gives 0.05 * 10 * 50 = 25px.
            float circleRadius = this.radius * 10 * centerX;

            canvas.drawCircle(centerX, centerY, circleRadius, dotPaint);
        }
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    public void setCircleStrokeColor(int color) {
        this.circleStrokeColor = color;
        this.strokePaint.setColor(color);
    }

    public void setRadius(float value) {
        this.radius = value;
        this.invalidate();
    }
}
