/*
 * Image view that draws a strip across its bottom tenth. When a palette with a colour list is set,
 * the strip is split into equal-width blocks, one per colour. Otherwise it is a single bar in the
 * paint's current colour.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.models.ColorPalette;

public class MultiColorThumbView extends AppCompatImageView {

    private Paint paint;
    private ColorPalette colorScheme;

    private void initPaint() {
        this.paint = new Paint();
        this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.paint.setColor(Color.YELLOW);
    }

    public void setColor(ColorPalette colorScheme) {
        this.colorScheme = colorScheme;
        if(this.paint != null) {
            // Set to transparent so the single fallback bar is invisible when a palette with no
            // colour list is set.
            this.paint.setColor(Color.TRANSPARENT);
        }
    }

    public MultiColorThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initPaint();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        int thumbWidth = this.getMeasuredWidth();
        int fromVertical = (int)(this.getMeasuredHeight() - (this.getMeasuredHeight() / 10.0));
        int toVertical = this.getMeasuredHeight();

        if(this.colorScheme != null && this.colorScheme.colors != null) {
            int colorCount = this.colorScheme.colors.size();
            // Integer division: a 100px width with 3 colours gives 33px blocks, leaving the last
            // 1px uncovered.
            int colorWidth = thumbWidth / colorCount;

            int left = 0;
            int right = colorWidth;

            for(Integer color : this.colorScheme.colors) {
                // Each block reuses the shared paint, so after drawing it holds the last palette
                // colour.
                this.paint.setColor(color);

                canvas.drawRect(left, fromVertical, right, toVertical, this.paint);

                left += colorWidth;
                right += colorWidth;
            }
        } else {
            canvas.drawRect(0, fromVertical, thumbWidth, toVertical, this.paint);
        }
    }
}
