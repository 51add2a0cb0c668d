/*
 * Shows a touchable palette: a grid of HSV color cells with one row of grays along the bottom, and
 * reports the picked color to a listener. Both cell lists are built on the first onDraw from the
 * measured size and then kept, so a later size change does not rebuild them. Drawing also turns a
 * preset start color into the selection. Touches move the selection, which is outlined in yellow,
 * and the listener is told when the finger lifts.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dalneren.photo.sticker.creator.wastickerapps.util.ActivityHelper;

import java.util.ArrayList;
import java.util.List;

public class ColorView extends View {
    /**
     * Grid size: the gray row covers the last of the 15 color rows, and both builders treat column
     * index 11 as the last of the 12 columns.
     */
    private final int rows = 15;
    private final int columns = 12;
    /**
     * Null until the first onDraw; touch handling iterates these lists, so it relies on a draw
     * having happened.
     */
    private List<ColorSwatch> colorCells = null;
    private List<ColorSwatch> grayCells = null;
    private ColorSwatch selectedSwatch = null;
    private ColorSelectionListener selectionListener;
    /**
     * -1 means no fixed height; any other value replaces the spec height in onMeasure.
     */
    private int fixedHeight = -1;

    /**
     * Sets the height onMeasure reports in place of the one from the measure spec.
     */
    public void setAltura(int height) {
        fixedHeight = height;
    }

    /**
     * Color to preselect; it is matched exactly against cell colors during drawing and cleared
     * once found, so a value matching no cell selects nothing.
     */
    public void setStartColor(Integer startColor) {
        this.startColor = startColor;
    }

    private Integer startColor = null;

    public void setSelectionListener(ColorSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public ColorView(Context context) {
        super(context);
    }

    public ColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fills colorCells row by row, with one hue per row that advances by a fixed step. The first
     * six columns raise brightness from 0.5, and the last six hold brightness at 1 and lower
     * saturation. Each color is taken before its increment, so with step 0.5/6 column 0 is s=1
     * v=0.5, column 5 is v≈0.917, column 6 is s=1 v=1 and column 11 is s≈0.583.
     */
    private void buildColorGrid(float width, float height, float xStep, float yStep) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);

        float hue = 0;
        float brightness;
        float saturation;

        int y = 0;

        for (int row = 0; row < rows; row++) {
            brightness = 0.5f;
            saturation = 1;
            float step = (0.5f / 6);
            for (int col = 0; col < columns; col++) {
                float x = col * xStep;

                // The array is read as hue, saturation, value.
                int color = Color.HSVToColor(new float[]{
                        hue,
                        saturation,
                        brightness
                });
                paint.setColor(color);

                if (col < 6) {
                    brightness += step;
                } else {
                    saturation -= step;
                    brightness = 1;
                }

                // Cells tile from the origin, and xStep comes from an integer division in onDraw,
                // so 12 steps can fall short of the width; the last column makes up the
                // difference.
                RectF bounds = new RectF(x, y, x + xStep, y + yStep);

                // The last column stretches to the right edge of the view
                if (col == 11) {
                    bounds = new RectF(x, y, width, y + yStep);
                }

                ColorSwatch swatch = new ColorSwatch();
                swatch.bounds = bounds;
                swatch.color = color;
                colorCells.add(swatch);
            }
            // y is an int, but yStep is a whole number of pixels from onDraw's integer division,
            // so the addition loses nothing.
            y += yStep;
            hue += 26.153846153846153;
        }

    }

    /**
     * Builds one row of 12 grays running from y to the bottom edge. The level climbs by about
     * 23.18 per column, so column 0 is black and column 11 reaches 255. Grays are painted after
     * the colors and tested first on touch, so this row covers the last color row.
     */
    private void buildGrayGrid(float width, float height, float xStep, float yStep, float y) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);

        float grayRatio = 0;
        for (int col = 0; col < columns; col++) {

            int color = Color.rgb((int) grayRatio, (int) grayRatio, (int) grayRatio);

            paint.setColor(color);

            double x = col * xStep;

            RectF bounds = new RectF((int) x, y, (int) (x + xStep), height);
            if (col == 11) {
                bounds = new RectF((int) x, y, width, height);
            }

            ColorSwatch swatch = new ColorSwatch();
            swatch.bounds = bounds;
            swatch.color = color;
            grayCells.add(swatch);

            grayRatio += 23.181818F;

        }
    }

    /**
     * Paints each cell. The first cell whose color equals startColor becomes the selection, and
     * startColor is dropped so later draws do not override a touch selection.
     */
    private void drawSwatches(List<ColorSwatch> swatches, Canvas c) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);

        for (ColorSwatch colorSwatch : swatches) {
            paint.setColor(colorSwatch.color);
            c.drawRect(colorSwatch.bounds, paint);
            if (startColor != null) {
                if (startColor.intValue() == colorSwatch.color) {
                    startColor = null;
                    selectedSwatch = colorSwatch;
                }
            }
        }
    }

    /**
     * Null until a cell is selected by touch or by a matched start color.
     */
    public Integer getColor() {
        return selectedSwatch == null ? null : selectedSwatch.color;
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);

        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        // The integer division happens before the float conversion, so segments are whole pixels;
        // a width of 1000 gives 83 per column, and the last column takes the 4 pixels left over.
        float xSegment = w / columns;
        float ySegment = h / rows;
        // Built once with the first measured size and reused afterwards.
        if (colorCells == null) {
            colorCells = new ArrayList<>();
            buildColorGrid(w, h, xSegment, ySegment);
        }

        if (grayCells == null) {
            grayCells = new ArrayList<>();
            buildGrayGrid(w, h, xSegment, ySegment, ySegment * (float) (rows - 1));
        }

        drawSwatches(colorCells, c);
        drawSwatches(grayCells, c);

        // The yellow outline is drawn last so it sits above both grids.
        if (selectedSwatch != null) {
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(ActivityHelper.getDp(getResources(), 2.0F));

            paint.setColor(Color.YELLOW);
            c.drawRect(selectedSwatch.bounds, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without layout params there is nothing to read, so default measuring applies.
        if (this.getLayoutParams() == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // MATCH_PARENT and WRAP_CONTENT both take the size the spec offers; an explicit width in
        // the layout params is used as is.
        int parentWidth = this.getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT ||
                this.getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT
                ? View.getDefaultSize(this.getSuggestedMinimumWidth(), widthMeasureSpec)
                : this.getLayoutParams().width;

        int parentHeight = (fixedHeight != -1) ?
                fixedHeight :
                View.getDefaultSize(this.getSuggestedMinimumHeight(), heightMeasureSpec);

        super.setMeasuredDimension(parentWidth, parentHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // Only MOVE and UP select, so dragging across the grid moves the selection while DOWN
            // alone changes nothing. Grays are tested first because their row overlaps the last
            // color row.
            if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
                for (ColorSwatch colorSwatch : grayCells) {
                    if (colorSwatch.bounds.contains((int) event.getX(), (int) event.getY())) {
                        if (selectedSwatch == null || !selectedSwatch.equals(colorSwatch.bounds)) {
                            selectedSwatch = colorSwatch;
                            invalidate();
                        }
                        return true;
                    }
                }
                for (ColorSwatch colorSwatch : colorCells) {
                    if (colorSwatch.bounds.contains((int) event.getX(), (int) event.getY())) {
                        if (selectedSwatch == null || !selectedSwatch.equals(colorSwatch.bounds)) {
                            selectedSwatch = colorSwatch;
                            invalidate();
                        }
                        return true;
                    }
                }
            }
        } finally {
            // Report the current selection once the finger is lifted
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Runs on every UP, even when the finger ended outside every cell, in which case
                // the previous selection is reported again.
                if (selectedSwatch != null) {
                    if ((selectionListener != null)) {
                        selectionListener.onColorSelected(selectedSwatch.color);
                    }
                }
            }
        }
        // The event is always consumed, so the view keeps getting the MOVE and UP events of the
        // gesture.
        return true;
    }

    /**
     * Receives the selected color as an ARGB int when a touch ends.
     */
    interface ColorSelectionListener {
        void onColorSelected(int color);
    }

    /**
     * Pairs a cell's rectangle in view coordinates with the color painted in it.
     */
    private class ColorSwatch {
        RectF bounds;
        int color;
    }
}
