/*
 * Renders a text layer as a TextView that draws itself onto a supplied canvas at a stored
 * position, rotated about the centre of its on-screen rectangle. When a TextLayerState is set, it
 * supplies the text, colours, background, stroke width and selection flag; otherwise the view's
 * own colour and stroke fields are used. customDraw is the core pass: it freezes the view so that
 * its own setText and setTextColor calls cannot trigger relayout or redraw, draws a fill pass and
 * an optional outline pass through the superclass, then restores and unfreezes. Geometry helpers
 * build a speech or thought balloon, a wide background band and text laid along a semicircle. The
 * touch methods move the position only after a drag passes 15 pixels.
 */
package app.drawing;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.dalneren.photo.sticker.creator.wastickerapps.R;
import com.dalneren.photo.sticker.creator.wastickerapps.util.ActivityHelper;
import app.core.StyledTextUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class MagicText extends AppCompatTextView {
    /**
     * Colour of the dashed selection frame. It is static, so it is loaded from resources by the
     * first init call and shared by every instance.
     */
    private static Integer selectedColor;
    /**
     * Padding snapshot taken by freeze, in the order left, right, top, bottom. The
     * getCompoundPadding overrides read indices 0 to 3 from it while frozen.
     */
    private int[] lockedCompoundPadding;
    /**
     * While true, the invalidate, postInvalidate and requestLayout overrides drop their calls
     * rather than queue them, and the padding getters return the snapshot.
     */
    private boolean frozen;
    private Drawable foregroundDrawable;
    /**
     * When non-null, this drives text, colours, background, stroke gating and selection in
     * customDraw. The balloon, curved and stateUpdate paths dereference it without a check, so
     * they require it to be set.
     */
    private TextLayerState state = null;
    private ArrayList<Shadow> outerShadows;
    private ArrayList<Shadow> innerShadows;
    private WeakHashMap<String, Pair<Canvas, Bitmap>> canvasStore;

    /**
     * Join, miter, width and colour are assigned together by setStroke. A null strokeColor makes
     * customDraw skip the outline pass.
     */
    private Paint.Join strokeJoin;
    private float strokeMiter;
    private float strokeWidth;
    private Integer strokeColor;
    /**
     * An outer shadow is added only when both the colour and the radius are non-null.
     */
    private Integer shadowColorRGB;
    private Integer shadowRadius = null;
    private Typeface typeFace;
    /**
     * Mirror of the last colour given to setTextColor; customDraw uses it as the fill colour when
     * no state is set.
     */
    private int textColor;
    /**
     * Finger offset from position, recorded at actionDown and null outside a gesture.
     */
    private PointF touchPoint = null;
    /**
     * Top-left of the layer in canvas coordinates. customDraw translates by it, and
     * getScreenPosition builds its rectangle from it.
     */
    private Position position = new Position();
    /**
     * Fill colour used by the background band and balloon helpers, which unbox it without a null
     * check.
     */
    private Integer backgroundRGB = null;
    private int backgroundAlpha;
    /**
     * Path, paints and bounds shared by the curved-text helpers. Each of them dereferences it, so
     * it must hold an instance before any of them runs.
     */
    private CurvedData curvedData;
    /**
     * Rotation in degrees, applied about the centre of getScreenPosition.
     */
    private int fontRotate = 0;
    /**
     * Tail direction in degrees. Because screen y grows downward, 0 points right and 90 points
     * down.
     */
    private int arrowPosition;
    /**
     * Becomes true once the drag has moved more than 15 pixels from its first move point. Until
     * then, actionMove leaves position untouched.
     */
    private boolean moveLiberado = false;
    private PointF tempPosition = null;

    /**
     * One shadow: blur radius, x and y offset, and ARGB colour. addInnerShadow and addOuterShadow
     * never store a zero radius.
     */
    public static class Shadow {
        float r;
        float dx;
        float dy;
        int color;

        public Shadow(float r, float dx, float dy, int color) {
            this.r = r;
            this.dx = dx;
            this.dy = dy;
            this.color = color;
        }
    }

    /**
     * Passes no attributes, so init skips all XML styling and textColor keeps its default until
     * setTextColor is called.
     */
    public MagicText(Context context) {
        super(context);
        init(null);
    }

    public MagicText(Context context, AttributeSet attrs) {
        super(context, attrs);
        System.out.println("MagicTextView.MagicTextView C2");
        init(attrs);
    }

    public MagicText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        System.out.println("MagicTextView.MagicTextView C3");
        init(attrs);
    }

    /**
     * Guarantees at least one inner shadow, with zero offset in black; its zero radius becomes
     * 0.0001 inside addInnerShadow. Both shadow setters call it first.
     */
    private void createDefaultInnerShadow() {
        if (innerShadows.isEmpty()) {
            addInnerShadow(0, 0, 0, Color.BLACK);
        }
    }

    /**
     * Dashes are twice the border width and gaps three times it. For example, border 3 gives
     * 6-pixel dashes and 9-pixel gaps; border 0 is raised to 1, giving 2 and 3. selectedColor must
     * already be loaded by init.
     */
    private void drawSelectedRect(Canvas canvas, Rect rect, int border) {
        final int BORDER_WIDTH = Math.max(1, border);
        Paint rectPaint = new Paint();
        rectPaint.setPathEffect(new DashPathEffect(new float[]{BORDER_WIDTH * 2, BORDER_WIDTH * 3}, 0));
        rectPaint.setStrokeWidth(BORDER_WIDTH);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setColor(selectedColor.intValue());
        canvas.drawRect(rect, rectPaint);
    }

    /**
     * Fills a horizontal band spanning the top and bottom of the layer, rotated with the text. The
     * two opposite rotations leave the canvas matrix as it was without needing save and restore.
     */
    private void drawTextStyleBackground(Canvas canvas, boolean isSave) {
        Paint rectPaint = new Paint();
        rectPaint.setStyle(Paint.Style.FILL);
        rectPaint.setColor(this.backgroundRGB.intValue());
        rectPaint.setAlpha(backgroundAlpha);
        Rect rect = getScreenPosition();
        // The canvas width is multiplied by four before getBackgroundStyleRect doubles the
        // diagonal, so the band reaches far beyond both canvas edges.
        Rect rectF = getBackgroundStyleRect(canvas.getWidth() * 4, canvas.getHeight());
        canvas.rotate(fontRotate, rect.centerX(), rect.centerY());
        canvas.drawRect(rectF, rectPaint);
        canvas.rotate(-fontRotate, rect.centerX(), rect.centerY());
    }

    /**
     * Fills an oval from getBalloonRect plus a tail path with one paint, so the tail and oval
     * merge into a single shape. Alpha comes from the state, not the backgroundAlpha field.
     */
    private void drawTextStyleBalloon(Canvas canvas, int originX, int originY, int origInalRectWidth, boolean isSave) {
        Rect oldRect = getScreenPosition();
        RectF rect = getBalloonRect(originX, originY, origInalRectWidth, isSave);
        float centerX = rect.centerX();
        float centerY = rect.centerY();
        float sizeX = rect.width();
        float sizeY = rect.height();
        // The tail is built in unrotated coordinates; the rotation below turns the oval and tail
        // together.
        Path path = this.state.isBallonTypeThinking() ? generateBalloonDrawThinking(centerX, centerY, sizeX, sizeY, canvas) : generateBalloonDrawLine(centerX, centerY, sizeX, sizeY, canvas);
        Paint rectPaint = new Paint();
        rectPaint.setColor(this.backgroundRGB.intValue());
        rectPaint.setStyle(Paint.Style.FILL);
        rectPaint.setAlpha(this.state.getBackgroundAlpha());
        rectPaint.setAntiAlias(true);

        canvas.rotate(fontRotate, oldRect.centerX(), oldRect.centerY());

        canvas.drawOval(rect, rectPaint);
        canvas.drawPath(path, rectPaint);

        canvas.rotate(-fontRotate, oldRect.centerX(), oldRect.centerY());
    }

    /**
     * Places each character on the upper half of a circle whose radius is half the width of
     * screenRect, centred on that rectangle. Each character gets an equal angular slot of 180
     * divided by its length. With empty text that slot is infinite, but the loop body never runs,
     * so nothing is drawn.
     */
    private void drawTextStyleCurvedNew(Canvas canvas, int originX, int originY, int origInalRectWidth,
                                        boolean isSave, Rect screenRect) {

        // Example: 4 characters give 45-degree slots, so K = 0..3 sit at 157.5, 112.5, 67.5 and
        // 22.5 degrees. Because the cosine is negative above 90, K = 0 lands leftmost.
        final double STRETCH_B = 180.0D / this.state.getText().length();
        final double RADIO = screenRect.width() / 2.0D;

        // center of the screen rect
        final double ALT = screenRect.centerX();
        final double LARG = screenRect.centerY();

        final int TEXTLENGTH_A = this.state.getText().length();

        this.setTextSize(state.getTextSize());
        int heightGlyph = getMeasuredHeight();

        float widths = curvedData.paint.measureText(this.state.getText());

        // display each character along the circular path
        for (int K = 0; K < TEXTLENGTH_A; K++) {

            // Save and restore wrap each character, so its rotation and translation do not
            // accumulate onto the next character.
            canvas.save();
            String D = String.valueOf(this.state.getText().charAt(K));
            // In right-to-left layouts the leftmost slot receives the last character, so the arc
            // reads right to left. The palette colour below is still chosen by slot K, not by
            // character index.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                int direction = getResources().getConfiguration().getLayoutDirection();
                if (direction == View.LAYOUT_DIRECTION_RTL) {
                    D = String.valueOf(this.state.getText().charAt(TEXTLENGTH_A - 1 - K));
                }
            }
            float ww = curvedData.paint.measureText(D);
            // calculate new angle, starting with maximum top of arc first then
            // slowly spreading around
            double angle = (TEXTLENGTH_A - 1 - K) * STRETCH_B + STRETCH_B / 2.0D;

            double translateX = RADIO * Math.cos(Math.toRadians(angle));
            // This equals RADIO times the absolute sine, so subtracting it from the centre always
            // puts the point on or above the horizontal diameter.
            double translateY = Math.sqrt(RADIO * RADIO - translateX * translateX);

            Paint transparentPaint = new Paint();
            transparentPaint.setStyle(Paint.Style.FILL);

            int transX = (int) (ALT + translateX);
            int transY = (int) (LARG - translateY);

            Rect rect = new Rect();

            curvedData.paint.getTextBounds(D, 0, 1, rect);

            // Moves the baseline down by half the glyph's bound height, so the glyph sits roughly
            // centred on its arc point.
            int baseY = transY + rect.height() / 2;

            // rotate the canvas on center points
            canvas.rotate((float) (90.0D - angle), (float) transX, transY);
            // Shifts left by half the advance width, so the glyph is centred horizontally on its
            // point.
            canvas.translate(transX - ww / 2, baseY);

            // Colours cycle by K modulo the palette size; for example, K = 4 with 3 colours uses
            // index 1. The previous paint colour is restored afterwards.
            if (this.state.getColorPalette() != null) {
                int colorCurrent = curvedData.paint.getColor();
                int corPincel = this.state.getColorPalette().colors.get(K % this.state.getColorPalette().colors.size());
                curvedData.paint.setColor(corPincel);
                canvas.drawText(D, 0, 0, curvedData.paint);
                curvedData.paint.setColor(colorCurrent);
            } else {
                canvas.drawText(D, 0, 0, curvedData.paint);
            }

            // The outline is drawn over the fill only when updateCurvedData created a stroke paint
            // and the state's stroke width is positive.
            if (curvedData.bordaPaint != null && state != null && state.getStrokeWidth() > 0) {
                canvas.drawText(D, 0, 0, curvedData.bordaPaint);
            }

            // A failing restore is printed and the loop continues with the next character.
            try {
                canvas.restore();
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Builds a triangular tail. Its two base points lie on the ellipse at the arrow angle plus and
     * minus 0.15 radians, and its tip lies at 1.4 times the semi-axes along the arrow angle.
     * Example: arrow 90, centre (100, 50), size 200 by 80: the tip is at (100, 106) and the base
     * points are near (85, 89.6) and (115, 89.6).
     */
    private Path generateBalloonDrawLine(float centerX, float centerY, float sizeX, float sizeY, Canvas canvas) {
        double difFactor = .15;
        double extensionFactor = 1.4;

        double arrowRad = Math.toRadians(arrowPosition);
        double xPosition = centerX + (sizeX / 2) * Math.cos(arrowRad);
        double yPosition = centerY + (sizeY / 2) * Math.sin(arrowRad);

        double xPositionDif1 = centerX + (sizeX / 2) * Math.cos(arrowRad + difFactor);
        double yPositionDif1 = centerY + (sizeY / 2) * Math.sin(arrowRad + difFactor);

        double xPositionDif2 = centerX + (sizeX / 2) * Math.cos(arrowRad - difFactor);
        double yPositionDif2 = centerY + (sizeY / 2) * Math.sin(arrowRad - difFactor);

        double xPositionExt = centerX + (sizeX * extensionFactor / 2) * Math.cos(arrowRad);
        double yPositionExt = centerY + (sizeY * extensionFactor / 2) * Math.sin(arrowRad);
        Path path = new Path();

        path.moveTo((float) xPositionDif2, (float) yPositionDif2);
        path.lineTo((float) xPositionExt, (float) yPositionExt);
        path.lineTo((float) xPositionDif1, (float) yPositionDif1);
        path.close();

        return path;
    }

    /**
     * Builds two small circles along the arrow direction, at 1.35 and 1.8 times the semi-axes.
     * Their radii are 5.5 and 3.5 percent of the balloon width, so the outer dot is smaller; a
     * 200-pixel-wide balloon gives radii 11 and 7.
     */
    private Path generateBalloonDrawThinking(float centerX, float centerY, float sizeX, float sizeY, Canvas canvas) {
        double arrowRad = Math.toRadians(arrowPosition);
        double factor1 = 1.35, factor2 = 1.8;
        double xPosition1 = centerX + (sizeX * factor1 / 2) * Math.cos(arrowRad);
        double yPosition1 = centerY + (sizeY * factor1 / 2) * Math.sin(arrowRad);

        double xPosition2 = centerX + (sizeX * factor2 / 2) * Math.cos(arrowRad);
        double yPosition2 = centerY + (sizeY * factor2 / 2) * Math.sin(arrowRad);

        Path path = new Path();
        path.moveTo((float) xPosition1, (float) yPosition1);
        path.addCircle((float) xPosition1, (float) yPosition1, (float) (sizeX * .055), Path.Direction.CW);

        path.moveTo((float) xPosition2, (float) yPosition2);
        path.addCircle((float) xPosition2, (float) yPosition2, (float) (sizeX * .035), Path.Direction.CW);

        path.close();

        return path;
    }

    /**
     * Estimates the screen box of text laid on a semicircular arc that starts at position. The
     * chord width is the canvas width times the state's width percentage. The box is then padded
     * by 0.65 of the scaled line height on the left, top and right, but not the bottom.
     */
    private Rect getCurvedScreenPosition(int canvasWidth, int canvasHeight) {
        Paint curvePaint = new Paint();
        curvePaint.setColor(this.state.getTextColor());
        curvePaint.setStyle(Paint.Style.FILL);
        curvePaint.setStrokeWidth(this.state.getStrokeWidth());
        curvePaint.setAntiAlias(true);

        Path path = new Path();

        int xStart = (int) this.position.x;
        int yStart = (int) this.position.y;

        int xFinal = xStart + (int) ((double) canvasWidth * this.state.getCanvasWidthPercentage());
        // The chord end is only 2.5 percent of the canvas height lower than its start; a
        // 1000-pixel canvas gives 25.
        int yFinal = yStart + (int) (canvasHeight * 0.025);

        RectF rect = getSemicircle(xStart, yStart, xFinal, yFinal, this.state.getCanvasHeightPercentage());

        // Die Pfadgenerierung
        int angles = 180;
        // Android measures angles clockwise from three o'clock with y pointing down, so starting
        // at 180 and sweeping 180 traces the upper half from left, over the top, to right.
        path.addArc(rect, 180, angles);

        PathMeasure pm = new PathMeasure(path, false);

        //compute the text length
        float textWidth = curvePaint.measureText(this.state.getText(), 0, this.state.getText().length());
        //compute the values
        float pathLength = pm.getLength();
        float ratio = (pathLength / textWidth);
        // Scales the text size so the text would span the whole arc. For example, an arc length of
        // 300 and a measured text width of 100 triples the size.
        curvePaint.setTextSize(this.state.getTextSize() * ratio);

        RectF bounds = new RectF();
        path.computeBounds(bounds, true);

        Paint.FontMetrics fm = curvePaint.getFontMetrics();

        float compensadorBase = (fm.descent - fm.ascent) * 0.65f;

        Rect rectRetorno = new Rect(
                (int) (bounds.left - compensadorBase),
                (int) (bounds.top - compensadorBase),
                (int) (bounds.right + compensadorBase),
                (int) (bounds.bottom));

        return rectRetorno;
    }

    /**
     * The circle's centre is the midpoint of the start-to-final segment, and its radius is half
     * that segment's length. Only the bottom edge is scaled by multiplicadorAltura. Example: (0,0)
     * to (300,40) gives centre (150,20) and radius about 151.3.
     */
    private RectF getSemicircle(float xStart, float yStart, float xFinal,
                                float yFinal, double multiplicadorAltura) {

        float widht = xFinal - xStart;
        float x = xStart + widht / 2.0f;
        float height = yFinal - yStart;
        float y = yStart + height / 2.0f;
        float radio = (float) (Math.sqrt((double) widht * widht + (double) height * height) / 2.0);

        return new RectF(x - radio, y - radio, x + radio, (float) (y + radio
                * multiplicadorAltura));
    }

    /**
     * Draws each character separately along customPath. Each character's offset is the measured
     * width of the text before it, so spacing matches one continuous run while each character gets
     * its own palette colour. palleteSize must be positive, or the modulo throws.
     */
    private void normalDraw(List<Integer> colors, int palleteSize, Canvas canvas) {
        for (int z = 0; z < this.state.getText().length(); ++z) {
            float distance = 0;
            if (z > 0) {
                String str = this.state.getText().substring(0, z);
                distance = curvedData.paint.measureText(str);
            }
            curvedData.paint.setColor(colors.get(z % palleteSize));
            canvas.drawTextOnPath(this.state.getText().toCharArray(), z, 1, curvedData.customPath, distance, 0, curvedData.paint);
            if (curvedData.bordaPaint != null && state != null && state.getStrokeWidth() > 0) {
                canvas.drawTextOnPath(this.state.getText().toCharArray(), z, 1, curvedData.customPath, distance, 0, curvedData.bordaPaint);
            }
        }
    }

    /**
     * Walks from the last character to the first, offsetting each by the width of the suffix
     * already placed. For "abc": c at 0, b at width("c"), a at width("bc"). The colour is still
     * picked by the original index z.
     */
    private void rtlDraw(List<Integer> colors, int palleteSize, Canvas canvas) {
        int lengthTextFull = this.state.getText().length();
        int counter = 0;
        for (int z = this.state.getText().length() - 1; z >= 0; --z, counter++) {
            float distance = 0;
            if (counter != 0) {
                String str = this.state.getText().substring(lengthTextFull - counter, lengthTextFull);
                distance = curvedData.paint.measureText(str);
            }
            curvedData.paint.setColor(colors.get(z % palleteSize));
            canvas.drawTextOnPath(this.state.getText().toCharArray(), z, 1, curvedData.customPath, distance, 0, curvedData.paint);
            if (curvedData.bordaPaint != null && state != null && state.getStrokeWidth() > 0) {
                canvas.drawTextOnPath(this.state.getText().toCharArray(), z, 1, curvedData.customPath, distance, 0, curvedData.bordaPaint);
            }
        }
    }

    /**
     * Copies the state's colour, stroke width and text size into the curved fill paint; the size
     * passes through ActivityHelper.getDp. A stroke colour of 0 removes the outline paint, so the
     * draw helpers then skip the outline.
     */
    private void updateCurvedData(int originX, int origInalRectWidth) {
        curvedData.paint.setColor(this.state.getTextColor());
        curvedData.paint.setStrokeWidth(this.state.getStrokeWidth());

        float textSize = this.state.getTextSize();
        float dimen = ActivityHelper.getDp(this.getResources(), textSize);

        curvedData.paint.setTextSize(dimen);

        if (this.state.getStrokeColor() != 0) {
            curvedData.bordaPaint = new Paint();
            curvedData.bordaPaint.setStyle(Paint.Style.STROKE);
            curvedData.bordaPaint.setColor(this.state.getStrokeColor());
            // A stroke is centred on the glyph outline, so doubling the width leaves the
            // configured width outside the glyph edge.
            curvedData.bordaPaint.setStrokeWidth(this.state.getStrokeWidth() * 2);
            curvedData.bordaPaint.setAntiAlias(true);
            curvedData.bordaPaint.setTextSize(curvedData.paint.getTextSize());
        } else {
            curvedData.bordaPaint = null;
        }

        // With no typeface stored, both paints keep whatever typeface they already had.
        if (this.typeFace != null) {
            curvedData.paint.setTypeface(this.typeFace);
            if (curvedData.bordaPaint != null) {
                curvedData.bordaPaint.setTypeface(this.typeFace);
            }
        }

        float currentWidth = curvedData.paint.measureText(this.state.getText());
    }

    /**
     * Recomputes the same arc anchor points as drawTextStyleCurvedNew. It grows the box around
     * each point by half the larger of the glyph's advance and the view's measured height, on both
     * axes, and stores the result in curvedData.boundingRect. Example: point (120, 40), advance
     * 20, height 30 gives x 105 to 135 and y 25 to 55.
     */
    private void updateCurvedRect(Rect screenRect) {
        final double STRETCH_B = 180.0D / this.state.getText().length();
        final double RADIO = screenRect.width() / 2.0D;
        final int TEXTLENGTH_A = this.state.getText().length();

        this.setTextSize(state.getTextSize());
        float heightGlyph = getMeasuredHeight();

        float widths = curvedData.paint.measureText(this.state.getText());

        double centro_X = screenRect.centerX();
        double centro_Y = screenRect.centerY();

        float menorX = Float.MAX_VALUE;
        float menorY = Float.MAX_VALUE;

        float maiorX = Float.MIN_VALUE;
        float maiorY = Float.MIN_VALUE;

        for (int K = 0; K < TEXTLENGTH_A; K++) {
            String D = String.valueOf(this.state.getText().charAt(K));
            float ww = curvedData.paint.measureText(D);
            // calculate new angle, starting with maximum top of arc first then
            // slowly spreading around
            double angle = (TEXTLENGTH_A - 1 - K) * STRETCH_B + STRETCH_B / 2.0D;

            double translateX = RADIO * Math.cos(Math.toRadians(angle));
            double translateY = Math.sqrt(RADIO * RADIO - translateX * translateX);

            translateX = centro_X + translateX;
            translateY = centro_Y - translateY;

            // The integer truncation matches the int cast used when drawing, so the bounds follow
            // the actual drawn anchor points.
            translateX = (int) translateX;
            translateY = (int) translateY;

            menorX = Math.min(menorX, Math.min((float) translateX - (ww / 2), (float) translateX - (heightGlyph / 2)));
            maiorX = Math.max(maiorX, Math.max((float) translateX + (ww / 2), (float) translateX + (heightGlyph / 2)));


            menorY = Math.min(menorY, Math.min((float) translateY - (ww / 2), (float) translateY - (heightGlyph / 2)));
            maiorY = Math.max(maiorY, Math.max((float) translateY + (ww / 2), (float) translateY + (heightGlyph / 2)));

        }
        curvedData.boundingRect = new Rect((int) menorX, (int) menorY, (int) maiorX, (int) maiorY);
    }

    public void actionDown(float x, float y) {
        // Stores the grip point relative to the layer, so dragging keeps the same spot under the
        // finger.
        touchPoint = new PointF(x - position.x, y - position.y);
    }

    /**
     * The first move records tempPosition. The layer stays put until a candidate position is more
     * than 15 pixels from it. Example: from (100,100), a candidate of (110,110) is 14.1 away and
     * does not move the layer; (112,110) is 15.6 away and unlocks it.
     */
    public void actionMove(float x, float y) {
        if (touchPoint != null) {
            float newX = x - touchPoint.x;
            float newY = y - touchPoint.y;
            if(tempPosition==null){
                tempPosition = new PointF(newX,newY);
            }
            double difX = Math.pow(tempPosition.x - newX,2);
            double difY = Math.pow(tempPosition.y - newY,2);

            double dif = Math.abs(Math.sqrt(difX +difY));

            // This check runs before the unlock below, so the move that crosses the threshold does
            // not itself move the layer.
            if(moveLiberado){
                position.x = newX;
                position.y = newY;
            }
            // Re-bases the grip on the current finger position, so the layer does not jump by the
            // distance covered while it was locked.
            if(dif>15 && !moveLiberado){
                moveLiberado = true;
                touchPoint.x = x - position.x;
                touchPoint.y = y - position.y;
            }
        } else {
            System.out.println("MagicTextView.actionMove() : erro, nunca deveria acontecer");
            tempPosition = null;
            moveLiberado = false;

        }
    }

    /**
     * Clears all gesture fields, so the next drag must pass the 15-pixel threshold again.
     */
    public void actionUp() {
        touchPoint = null;
        tempPosition = null;
        moveLiberado = false;
    }

    /**
     * Paint.setShadowLayer treats a zero radius as removing the shadow, so zero is stored as
     * 0.0001 instead.
     */
    public void addInnerShadow(float r, float dx, float dy, int color) {
        if (r == 0) r = 0.0001f;

        innerShadows.add(new Shadow(r, dx, dy, color));
    }

    public void addOuterShadow(float r, float dx, float dy, int color) {
        if (r == 0) r = 0.0001f;

        outerShadows.add(new Shadow(r, dx, dy, color));
    }

    public void clearInnerShadows() {
        innerShadows.clear();
    }

    public void clearOuterShadows() {
        outerShadows.clear();
    }

    /**
     * Steps, in order: rotate about the centre of the screen rectangle; fill the state's
     * background; translate to position; freeze; set spanned text from the state; draw the fill
     * through the superclass; optionally draw an outline pass; restore drawables, background and
     * colour; undo the translation; draw the selection frame; undo the rotation; unfreeze.
     */
    public void customDraw(Canvas originCanvas, int originX, int originY, int originWidth, boolean isSave) {
        // position for when we need it
        int x = 0;
        int y = 0;
        if (this.position != null) {
            x = (int) this.position.x;
            y = (int) this.position.y;
        }

        // One percent of the width becomes the selection border; 1080 gives 10. Widths under 100
        // give 0, which drawSelectedRect raises to 1.
        int allowance = (int) (originWidth * 0.01);

        // Captured once, so the rotation at the start and its reversal at the end use the same
        // pivot even if the view is remeasured in between.
        Rect oldRect = this.getScreenPosition();

        originCanvas.rotate(
                fontRotate,
                oldRect.centerX(),
                oldRect.centerY());

        if (this.state != null && this.state.getBackgroundColor() != null) {
            Paint rectPaint = new Paint();
            rectPaint.setStyle(Paint.Style.FILL);
            rectPaint.setColor(this.state.getBackgroundColor());
            rectPaint.setAlpha(this.state.getBackgroundAlpha());

            // Drawn before the translation, because oldRect is already expressed in canvas
            // coordinates that include position.
            originCanvas.drawRect(oldRect, rectPaint);
        }

        originCanvas.translate(x, y);
        // The setText and setTextColor calls below would otherwise request layout and invalidate
        // the view from inside its own draw.
        this.freeze();

        if (this.state != null && this.state.isLocked()) {
            // For locked layers, extra line spacing is reset to 0, the multiplier is kept, and the
            // view is remeasured.
            this.setLineSpacing(0, this.getLineSpacingMultiplier());
            this.measure(this.getMeasuredWidth(), this.getMeasuredHeight());
        }

        // apply the text colors
        if (this.state != null && this.state.getColorPalette() != null) {
            this.setText(StyledTextUtil.cycleColorsText(this.state.getText(), this.state.getColorPalette()));
        } else if (this.state != null) {
            if (this.state.isEmoji()) {
                this.setText(StyledTextUtil.alternatingText(this.state.getText(), this.state.getTextColor()));
            } else {
                this.setText(StyledTextUtil.coloredText(this.state.getText(), this.state.getTextColor()));
            }

        } else {
            TextPaint p = this.getPaint();
            p.setStyle(Paint.Style.FILL);
            p.setColor(this.textColor);
        }

        // A shadow colour of 0 is fully transparent, so the fill pass draws with no visible
        // shadow.
        super.setShadowLayer(25f, 0f, 0f, 0);
        super.onDraw(originCanvas);

        Drawable[] compoundDrawables = this.getCompoundDrawables();
        Drawable background = this.getBackground();

        // save the main text color for later use
        int mainColor = this.getCurrentTextColor();
        // The outline pass runs when a stroke colour is set and either there is no state or the
        // state's stroke width is positive.
        if (strokeColor != null && ((this.state != null && this.state.getStrokeWidth() > 0) || this.state == null)) {
            TextPaint paint = this.getPaint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(this.strokeJoin);
            paint.setStrokeMiter(this.strokeMiter);
            paint.setStrokeWidth(this.strokeWidth);
            if (this.state != null && this.state.getText() != null) {
                // The text is re-spanned in the stroke colour because the colour spans set earlier
                // would override the paint colour.
                this.setText(StyledTextUtil.coloredText(this.state.getText(), strokeColor));
            }

            // draw the outline for the text
            super.onDraw(originCanvas);

            // The paint goes back to FILL so that later measuring and drawing do not stay in
            // outline mode.
            paint.setStyle(Paint.Style.FILL);

            // reset color
            this.setTextColor(mainColor);
        }


        // restore compound drawables and background
        if (compoundDrawables != null) {
            this.setCompoundDrawablesWithIntrinsicBounds(
                    compoundDrawables[0],
                    compoundDrawables[1],
                    compoundDrawables[2],
                    compoundDrawables[3]);
        }
        this.setBackgroundDrawable(background);
        this.setTextColor(mainColor);

        originCanvas.translate(-x, -y);

        // The selection frame is drawn only on screen; isSave set to true leaves it out.
        if (this.state != null && this.state.isSelected() && !isSave) {
            drawSelectedRect(originCanvas, this.getScreenPosition(), allowance);
        }

        originCanvas.rotate(
                -fontRotate,
                oldRect.centerX(),
                oldRect.centerY());

        // Calls dropped while frozen are not replayed after this.
        this.unfreeze();
    }

    public void freeze() {
        // stash the current padding
        lockedCompoundPadding = new int[]{getCompoundPaddingLeft(), getCompoundPaddingRight(), getCompoundPaddingTop(), getCompoundPaddingBottom()};
        frozen = true;
    }

    public int getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public Integer getBackgroundRGB() {
        return backgroundRGB;
    }

    /**
     * Returns a band twice the diagonal of the given size, centred on half of canvasWidth,
     * spanning the screen rectangle's top and bottom. Example: 400 by 100 gives a diagonal of 412
     * and a width of 824, so the band runs from -212 to 612.
     */
    public Rect getBackgroundStyleRect(int canvasWidth, int canvasHeight) {

        Rect a = getScreenPosition();
        int baseRect = (int) Math.sqrt(canvasWidth * canvasWidth + canvasHeight * canvasHeight);
        int aumento = 2;
        int larguraTemp = (canvasWidth - (int) (baseRect * aumento)) / 2;

        Rect retorno = new Rect(
                larguraTemp,
                a.top,
                (int) ((baseRect * aumento) + larguraTemp),
                a.bottom
        );

        return retorno;
    }

    /**
     * Widens the text rectangle by 5 percent of its width on each side, except when saving: then
     * it only shifts by the origin. It then adds 25 percent of the height above and below plus the
     * state's margin on all sides. Example: text (100,50,300,90), margin 8 gives (82,32,318,108);
     * the width-to-height ratio of 5.5 needs no widening.
     */
    public RectF getBalloonRect(int originX, int originY, int origInalRectWidth, boolean isSave) {
        Rect rectRed = getScreenPosition();
        //expandir margenes para el rectangulo de globo (hacia los lados)
        double expX = rectRed.width() * 0.05;
        int margenX = (int) expX;

        int apliedLeft = rectRed.left - margenX;
        int apliedTop = (rectRed.top);
        int apliedBottom = (rectRed.bottom);
        int apliedRight = rectRed.right + margenX;

        //si es para salvar desplazar el rectrangulo
        if (isSave) {
            apliedLeft = rectRed.left - originX;
            apliedRight = rectRed.right - originX;

            apliedTop = rectRed.top - originY;
            apliedBottom = rectRed.bottom - originY;
        }

        double ratioWidthAndHegh = (double) (apliedRight - apliedLeft) / (double) (apliedBottom - apliedTop);

        int expY = (int) (rectRed.height() * 0.25F);

        int balloonMargin = this.state.getBalloonMargin();


        RectF rectDeBaloon = new RectF(
                apliedLeft - balloonMargin,
                apliedTop - (expY + balloonMargin),
                apliedRight + (balloonMargin),
                apliedBottom + (expY + balloonMargin));

        double targetRatio = 2.5;
        // A box narrower than 2.5 times its height is widened to exactly that ratio about its
        // centre. Example: text 66 wide and 40 high becomes 100 wide, from 80 to 180.
        if ((ratioWidthAndHegh < targetRatio)) {
            double halfWidth = ((double) (apliedBottom - apliedTop) * targetRatio) / 2;
            float centerX = rectDeBaloon.centerX();
            rectDeBaloon.left = (float) (centerX - halfWidth);
            rectDeBaloon.right = (float) (centerX + halfWidth);

            double leftDifText = apliedLeft - rectDeBaloon.left;
            double rightDifText = rectDeBaloon.right - apliedRight;

            double difDeltaHorizDivideMeio = (leftDifText - rightDifText) / 2.0;


            rectDeBaloon.left += difDeltaHorizDivideMeio;
            rectDeBaloon.right += difDeltaHorizDivideMeio;

        }

        return rectDeBaloon;
    }

    @Override
    public int getCompoundPaddingBottom() {
        // While frozen, the snapshot taken by freeze is returned, so padding stays fixed during
        // the draw.
        return !frozen ? super.getCompoundPaddingBottom() : lockedCompoundPadding[3];
    }

    @Override
    public int getCompoundPaddingLeft() {
        return !frozen ? super.getCompoundPaddingLeft() : lockedCompoundPadding[0];
    }

    @Override
    public int getCompoundPaddingRight() {
        return !frozen ? super.getCompoundPaddingRight() : lockedCompoundPadding[1];
    }

    @Override
    public int getCompoundPaddingTop() {
        return !frozen ? super.getCompoundPaddingTop() : lockedCompoundPadding[2];
    }

    public CurvedData getCurvedData() {
        return curvedData;
    }

    public int getFontRotate() {
        return fontRotate;
    }

    @Override
    public Drawable getForeground() {
        // Returns a new ColorDrawable of the current text colour whenever a foreground drawable is
        // set, and null otherwise.
        return foregroundDrawable != null ? new ColorDrawable(getCurrentTextColor()) : foregroundDrawable;
    }

    public Position getPosition() {
        return position;
    }

    /**
     * Expands the layer by 2.5 percent of its measured width on the left, top and bottom, but not
     * the right. Example: position (50,100) and size 200 by 60 give (45,95,250,165). A null
     * position is replaced with the origin.
     */
    public Rect getScreenPosition() {
        int expandX = (int) (getMeasuredWidth() * 0.025);
        if (this.position == null) {
            this.position = new Position(0, 0);
        }
        Rect retorno = new Rect();
        retorno.left = (int) (this.position.x - expandX);
        retorno.top = (int) this.position.y - expandX;
        retorno.right = (int) (this.position.x + getMeasuredWidth());
        retorno.bottom = (int) (this.position.y + getMeasuredHeight() + expandX);
        return retorno;
    }

    public TextLayerState getState() {
        return state;
    }

    public Integer getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * Bounds are relative to the baseline origin, so top is normally negative.
     */
    public Rect getTextViewSize() {
        Rect bounds = new Rect();
        Paint textPaint = this.getPaint();
        textPaint.getTextBounds(this.getText().toString(), 0, this.getText().length(), bounds);
        return bounds;
    }

    /**
     * Reads XML attributes: a font asset, foreground and background as a drawable or colour, an
     * inner shadow, an outer shadow (its colour and radius are kept for the shadow setters), and
     * stroke settings.
     */
    public void init(AttributeSet set) {
        if (selectedColor == null) {
            selectedColor = ContextCompat.getColor(this.getContext(), R.color.selectedColor);
        }
        outerShadows = new ArrayList<Shadow>();
        innerShadows = new ArrayList<Shadow>();

        if (canvasStore == null) {
            canvasStore = new WeakHashMap<String, Pair<Canvas, Bitmap>>();
        }

        if (set != null) {
            TypedArray a = this.getContext().obtainStyledAttributes(set, R.styleable.MagicTextView);
            // The font named by the typeface attribute is loaded from assets as fonts/<name>.ttf.
            String typefaceAssetPath = a.getString(R.styleable.MagicTextView_typeface);

            if (typefaceAssetPath != null) {
                Typeface typeFace = Typeface.createFromAsset(getContext()
                        .getAssets(), String.format("fonts/%s.ttf",
                        typefaceAssetPath));
                setTypeface(typeFace);
            }

            if (a.hasValue(R.styleable.MagicTextView_foreground)) {
                Drawable myFastDrawable = a.getDrawable(R.styleable.MagicTextView_foreground);
                if (myFastDrawable != null) {
                    setForegroundDrawable(myFastDrawable);
                } else {
                    setTextColor(a.getColor(R.styleable.MagicTextView_foreground, 0xFF000000));
                }
            }
            if (a.hasValue(R.styleable.MagicTextView_background)) {
                Drawable background = a.getDrawable(R.styleable.MagicTextView_background);
                if (background != null) {
                    setBackgroundDrawable(background);
                } else {
                    setBackgroundColor(a.getColor(R.styleable.MagicTextView_background, 0xFF000000));
                }
            }

            if (a.hasValue(R.styleable.MagicTextView_innerShadowColor)) {
                this.addInnerShadow(
                        a.getDimensionPixelSize(R.styleable.MagicTextView_innerShadowRadius, 0),
                        a.getDimensionPixelOffset(R.styleable.MagicTextView_innerShadowDx, 0),
                        a.getDimensionPixelOffset(R.styleable.MagicTextView_innerShadowDy, 0),
                        a.getColor(R.styleable.MagicTextView_innerShadowColor, 0xFF000000)
                );
            }
            if (a.hasValue(R.styleable.MagicTextView_outerShadowColor)) {

                shadowColorRGB = a.getColor(R.styleable.MagicTextView_outerShadowColor, 0xFF000000);
                shadowRadius = a.getDimensionPixelSize(R.styleable.MagicTextView_outerShadowRadius, 0);
                this.addOuterShadow(
                        shadowRadius,
                        a.getDimensionPixelOffset(R.styleable.MagicTextView_outerShadowDx, 0),
                        a.getDimensionPixelOffset(R.styleable.MagicTextView_outerShadowDy, 0),
                        shadowColorRGB
                );
            }
            if (a.hasValue(R.styleable.MagicTextView_strokeColor)) {
                float strokeWidth = a.getDimensionPixelSize(R.styleable.MagicTextView_strokeWidth, 1);
                int strokeColor = a.getColor(R.styleable.MagicTextView_strokeColor, 0xFF000000);
                float strokeMiter = a.getDimensionPixelSize(R.styleable.MagicTextView_strokeMiter, 10);
                Paint.Join strokeJoin = null;

                // Attribute values 0, 1 and 2 map to MITER, BEVEL and ROUND. Any other value
                // passes null to setStroke, and the check at the end of init replaces it with
                // MITER.
                switch (a.getInt(R.styleable.MagicTextView_strokeJoin, 0)) {
                    case 0:
                        strokeJoin = Paint.Join.MITER;
                        break;
                    case 1:
                        strokeJoin = Paint.Join.BEVEL;
                        break;
                    case 2:
                        strokeJoin = Paint.Join.ROUND;
                        break;
                }

                this.setStroke(strokeWidth, strokeColor, strokeJoin, strokeMiter);
            }
            // Captured after the attributes are applied, so drawing without a state uses the XML
            // colour.
            this.textColor = this.getCurrentTextColor();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Inner shadows or a foreground drawable switch the view to a software layer.
            if (innerShadows.size() > 0 || foregroundDrawable != null) {
                this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }

        if (strokeJoin == null) strokeJoin = Paint.Join.MITER;
    }

    @Override
    public void invalidate() {
        // Dropped while frozen, so customDraw's own text and colour changes cannot schedule
        // another draw.
        if (!frozen) {
            super.invalidate();
        }
    }

    @Override
    public void invalidate(int l, int t, int r, int b) {
        if (!frozen) {
            super.invalidate(l, t, r, b);
        }
    }

    @Override
    public void invalidate(Rect rect) {
        if (!frozen) {
            super.invalidate(rect);
        }
    }

    @Override
    public void onDraw(Canvas originCanvas) {

        // Draws on screen with a zero origin and the canvas width, so the selection frame can
        // appear.
        customDraw(originCanvas, 0, 0, originCanvas.getWidth(), false);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        if (this.state != null) {
            // A view with a state gets ActivityHelper.getDpInt of 15 added to its width; the
            // height is unchanged.
            width += ActivityHelper.getDpInt(getResources(), 15);

        }

        setMeasuredDimension(width, height);

    }

    @Override
    public void postInvalidate() {
        if (!frozen) {
            super.postInvalidate();
        }
    }

    @Override
    public void postInvalidate(int left, int top, int right, int bottom) {
        if (!frozen) {
            super.postInvalidate(left, top, right, bottom);
        }
    }

    @Override
    public void requestLayout() {
        // Suppressed while frozen, so the setText calls during customDraw do not trigger relayout.
        if (!frozen) {
            super.requestLayout();
        }
    }

    public void setArrowPosition(int arrowPosition) {
        this.arrowPosition = arrowPosition;
    }

    public void setBackgroundAlpha(int backgroundAlpha) {
        this.backgroundAlpha = backgroundAlpha;
    }

    public void setBackgroundRGB(Integer backgroundRGB) {
        this.backgroundRGB = backgroundRGB;
    }

    public void setFontRotate(int fontRotate) {
        this.fontRotate = fontRotate;
    }

    public void setForegroundDrawable(Drawable d) {
        this.foregroundDrawable = d;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    /**
     * Clears outer shadows, then stores the colour with its alpha forced opaque: 0x00336699
     * becomes 0xFF336699. The added shadow uses the argument as given. A null colour keeps the old
     * stored colour, but outer shadows stay cleared.
     */
    public void setShadowColorRGB(Integer colorRGB) {
        outerShadows.clear();
        createDefaultInnerShadow();

        if (colorRGB != null) this.shadowColorRGB = 0xFF000000 | colorRGB.intValue();

        if (colorRGB != null && shadowRadius != null) {
            addOuterShadow(shadowRadius, 0, 0, colorRGB);
        }

    }

    /**
     * Caps the radius at 25, so 40 becomes 25. A null radius clears the stored radius and leaves
     * outer shadows untouched.
     */
    public void setShadowRadius(Integer radius) {

        createDefaultInnerShadow();

        if (radius != null && radius.intValue() > 25) {
            radius = 25;
        }

        shadowRadius = radius;

        if (shadowColorRGB != null && shadowRadius != null) {
            outerShadows.clear();
            addOuterShadow(shadowRadius, 0, 0, shadowColorRGB);
        }
    }

    public void setState(TextLayerState state) {
        this.state = state;
    }

    public void setStroke(float width, int color) {
        // Defaults to a MITER join with miter limit 10.
        setStroke(width, color, Paint.Join.MITER, 10.0f);
    }

    public void setStroke(float width, int color, Paint.Join join, float miter) {
        this.strokeWidth = width;
        this.strokeColor = color;
        this.strokeJoin = join;
        this.strokeMiter = miter;
    }

    public void setStrokeColor(Integer strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    @Override
    public void setTextColor(int color) {
        // Recorded before delegating, so customDraw can restore this colour when no state is set.
        textColor = color;
        super.setTextColor(color);
    }

    @Override
    public void setTypeface(Typeface t) {
        this.typeFace = t;
        super.setTypeface(t);
    }

    /**
     * Requires a state. It copies stroke settings, then picks a typeface. A state typeface is
     * restyled when bold or italic. Without one, default bold or italic faces are used. When
     * neither flag is set and the state has no typeface, the current typeface stays.
     */
    public void stateUpdate() {
        setStrokeColor(this.state.getStrokeColor());
        setStrokeWidth(this.state.getStrokeWidth());
        TextLayerState state = this.state;
        if (state.getTypeface() != null) {
            setTypeface(state.getTypeface());
        }
        if (state.getTypeface() == null) {
            if (state.isBold() && state.isItalic()) {
                setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC), Typeface.BOLD_ITALIC);
            } else if (state.isBold()) {
                setTypeface(Typeface.DEFAULT_BOLD);
            } else if (state.isItalic()) {
                setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC), Typeface.ITALIC);
            }
        } else {
            if (state.isBold() && state.isItalic()) {
                setTypeface(state.getTypeface(), Typeface.BOLD_ITALIC);
            } else if (state.isBold()) {
                setTypeface(state.getTypeface(), Typeface.BOLD);
            } else if (state.isItalic()) {
                setTypeface(state.getTypeface(), Typeface.ITALIC);
            }
        }
    }

    public void unfreeze() {
        frozen = false;
    }

    /**
     * Holder shared by updateCurvedData, updateCurvedRect and the curved draw helpers. A null
     * bordaPaint means no outline is drawn.
     */
    public static class CurvedData {
        Path customPath;
        Paint paint;
        Paint bordaPaint;
        Rect boundingRect;
    }
}
