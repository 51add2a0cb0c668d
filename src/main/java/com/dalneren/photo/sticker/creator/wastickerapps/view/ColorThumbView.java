/*
 * Image view that, after setColor has been called, paints a solid bar across the bottom tenth of
 * itself, on top of the image.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ColorThumbView extends AppCompatImageView {

    private Paint paint;
    private boolean highlighted = false;

    private void initPaint() {
        this.paint = new Paint();
        this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.paint.setColor(Color.YELLOW);
    }

    public ColorThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initPaint();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if(this.highlighted) {
            // The top edge is the height minus a tenth; for example, a 50px-tall view gets a bar
            // from 45 to 50.
            canvas.drawRect(
                    0,
                    (int)(this.getMeasuredHeight() - (this.getMeasuredHeight() / 10.0)),
                    this.getMeasuredWidth(),
                    this.getMeasuredHeight(),
                    this.paint
            );
        }
    }

    public void setColor(int color) {
        if(this.paint != null) {
            this.paint.setColor(color);
        }

        // Any call turns the bar on, and nothing in this class turns it off.
        this.highlighted = true;
    }
}
