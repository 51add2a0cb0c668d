/*
 * Draws one editable vector shape from a ShapeState and turns touches into moves, resizes and
 * handle actions. getBounds derives the on-screen rect from the state's position, base size and
 * scale, and the path, handle and hit-test code all work from that rect. A touch goes through
 * containsPoint first: it hit-tests the shape and its eight handles, runs the delete, rotate,
 * duplicate or zoom action for a selected layer, and seeds lastX/lastY. Later translate calls then
 * either resize through the active handle or move the whole shape, and setPosition clears that
 * gesture state. Only the ShapeState is parceled.
 */
package app.drawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.dalneren.photo.sticker.creator.wastickerapps.R;
import com.dalneren.photo.sticker.creator.wastickerapps.activity.EditionActivity;

import app.core.AngleUtils;
import com.dalneren.photo.sticker.creator.wastickerapps.util.ActivityHelper;
import app.editor.ShapeOptionsFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ShapeLayer implements Parcelable, DrawableSticker {

    /**
     * Icons indexed by handle number; drawHandles fills only slots 0, 2, 4 and 6, so the other
     * four handles get no icon. Fields marked transient are skipped by Java serialization and by
     * Gson's default field rules.
     */
    private final transient Bitmap[] handleBitmaps = new Bitmap[8];
    /**
     * Weak link to the editing screen, used only to open sheets and dialogs from handle taps. It
     * stays null after unparceling or the no-arg constructor until setActivity is called.
     */
    private transient WeakReference<EditionActivity> activityRef;
    /**
     * Resolved from resources on the first drawHandles call and cached for later draws.
     */
    private transient Integer selectedColor;
    /**
     * Most methods dereference this without a null check, so a layer built by the no-arg or
     * activity-only constructor needs setState before hit-testing or translating.
     */
    private ShapeState state = null;

    private transient Rect baseRect = null;       // rect quando começou o resize
    private transient Float lastX = null;         // último X do touch
    private transient Float lastY = null;         // último Y do touch
    /**
     * -1 means no handle, so translate moves instead of resizing; 0 to 7 follow the order built in
     * computeHandleRects.
     */
    private transient int activeHandle = -1;      // qual handle foi acionado

    /**
     * Resizes along the edges that belong to activeHandle while the opposite edges stay put. The
     * first call of a gesture only captures baseRect and returns without touching lastX/lastY, so
     * the next call's dx also includes that first movement. Handles on the left or top shift x/y
     * by the drag and pick a scale that keeps the right or bottom edge at its baseRect position.
     * Handles on the right or bottom keep x/y and move that edge by dx or dy.
     */
    private void resizeFromHandle(float currentX, float currentY) {
        if (baseRect == null) { // só salva a primeira vez
            baseRect = getBounds();
            return;
        }

        Rect startRect = getBounds();

        float dx = currentX - lastX;
        float dy = currentY - lastY;

        int startX = state.getX();
        int startY = state.getY();
        float newX = state.getX() + dx;
        float newY = state.getY() + dy;
        // Example: base width 100, baseRect.right 200 and x 100; dragging 10 px left gives newX 90
        // and a scale of (200-90)/100 = 1.1, so the right edge stays at 90+110 = 200.
        float propSaveX =  (baseRect.right - newX) / ((float) state.getWidth());
        float propSaveY =  (baseRect.bottom - newY) / ((float) state.getHeight());

        // Example: startRect.right 200, x 100, width 100 and dx 10 give (210-100)/100 = 1.1, which
        // moves the right edge to 210. Dividing by the base width, not the current width, yields
        // an absolute scale.
        float propsLastX = (startRect.right + dx - startX) / ((float) state.getWidth());
        float propsLastY = (startRect.bottom + dy - startY) / ((float) state.getHeight());

        // Handle numbers run clockwise from the top-left corner, matching computeHandleRects.
        switch (activeHandle) {
            case 2: // topRight
                state.setScaleX(propsLastX);
                state.setY((int) newY);
                state.setScaleY(propSaveY);
                break;

            case 4: // bottom right
                state.setScaleX(propsLastX);
                state.setScaleY(propsLastY);
                break;

            case 6:// bottom left
                state.setX((int) newX);
                state.setScaleX(propSaveX);
                state.setScaleY(propsLastY);
                break;
            case 0: // top left
                state.setY((int) newY);
                state.setScaleY(propSaveY);

                state.setX((int) newX);
                state.setScaleX(propSaveX);
                break;
            case 3: //  center right
                state.setScaleX(propsLastX);
                break;
            case 7: // center left
                state.setX((int) newX);
                state.setScaleX(propSaveX);
                break;
            case 1: // top center
                state.setY((int) newY);
                state.setScaleY(propSaveY);
                break;
            case 5: // center bottom
                state.setScaleY(propsLastY);
                break;
        }

        // Updated only after a real resize step, so each call's delta is measured from the
        // previous touch.
        lastX = currentX;
        lastY = currentY;
    }

    public ShapeLayer() {
    }

    /**
     * The new state keeps its zero width and height, so the bounds stay empty until setSize is
     * called.
     */
    public ShapeLayer(int type, EditionActivity activity) {
        state = new ShapeState();
        state.setType(type);
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * Leaves state null; setState must follow before the layer is hit-tested or translated.
     */
    public ShapeLayer(EditionActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public ShapeState getState() {
        return state;
    }

    /**
     * The shape's style: the same state as getState.
     */
    public ShapeState getStyle() {
        return state;
    }

    /**
     * Restores only the ShapeState; the activity link, cached color and gesture fields start
     * empty.
     */
    protected ShapeLayer(Parcel in) {
        state  = in.readParcelable(ShapeState.class.getClassLoader());

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the state, which pairs with the Parcel constructor.
        dest.writeParcelable(state, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public void setState(ShapeState state) {
        this.state = state;
    }

    @Override
    public void clearState() {
        //nothing to do
    }
    public static final Creator<ShapeLayer> CREATOR = new Creator<ShapeLayer>() {
        @Override
        public ShapeLayer createFromParcel(Parcel in) {
            return new ShapeLayer(in);
        }

        @Override
        public ShapeLayer[] newArray(int size) {
            return new ShapeLayer[size];
        }
    };

    /**
     * Base size times scale, each product truncated to int, offset by x/y. Example: x 50, width
     * 100 and scaleX 1.25 give left 50 and right 175. Rotation is not applied, and each call
     * returns a new Rect.
     */
    public Rect getBounds() {
        return new Rect(state.getX(), state.getY(), state.getX() + (int) (state.getWidth() * state.getScaleX()), state.getY() + (int) (state.getHeight() * state.getScaleY()));
    }

    /**
     * Fill and stroke share one path and one alpha; setAlpha after setColor replaces the alpha
     * bits of both colors. The shape is rotated about the bounds center inside a save/restore
     * pair, and the handles are drawn after restore, so the dashed frame and the icons stay
     * axis-aligned.
     */
    @Override
    public void draw(Context context, android.graphics.Canvas canvas, boolean isFinalDraw) {
        if(state != null) {
            canvas.save();

            Rect rect = getBounds();

            Paint fillPaint = new Paint();
            fillPaint.setColor(state.getColor());
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setAlpha(state.getBackgroundAlpha());

            Paint strokePaint = new Paint();
            strokePaint.setColor(state.getBorderColor());
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(state.getBorderWidth());
            strokePaint.setAlpha(state.getBackgroundAlpha());

            // Rotaciona no centro do rect
            canvas.rotate(state.getRotation(), rect.centerX(), rect.centerY());

            Path path = createShapePath();
            canvas.drawPath(path, fillPaint);
            canvas.drawPath(path, strokePaint);

            canvas.rotate(state.getRotation(), rect.centerX(), rect.centerY());

            // restore undoes every rotate made since save, returning the canvas to its prior
            // transform.
            canvas.restore();

            if (state.isSelected()) {
                drawHandles(context, canvas, this);
            }
        } else {
            System.out.println("ShapeLayer.customDraw state == null EVITANDO CRASH");
        }
    }
    /**
     * Draws the dashed selection frame around getBounds and centers an icon on each of the four
     * corner handles. The icons are decoded from resources on every call and scaled to a square of
     * 16 times getDensity.
     */
    private void drawHandles(Context context, Canvas canvas, ShapeLayer shapeLayer) {
        if(selectedColor == null) {
            selectedColor = ContextCompat.getColor(context, R.color.selectedColor);
        }

        Paint borderPaint = new Paint();
        // Dash pattern of 5 px on and 10 px off, starting at offset 0.
        borderPaint.setPathEffect(new DashPathEffect(new float[]{5, 10}, 0));
        borderPaint.setStrokeWidth(getDensity(context) * 2);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(selectedColor);

        Rect rectBorder = shapeLayer.getBounds();

        canvas.drawRect(rectBorder, borderPaint);

        List<Rect> handleRects = computeHandleRects(context, shapeLayer);

        handleBitmaps[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_delete_layer);
        handleBitmaps[2] = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_rotate_layer);
        handleBitmaps[4] = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_duplicate_layer);
        handleBitmaps[6] = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_resize_layer);

        // i tracks the handle index so each rect pairs with handleBitmaps[i]; null slots 1, 3, 5
        // and 7 are skipped.
        int i = 0;
        for (Rect r : handleRects) {
            Bitmap handle = handleBitmaps[i];
            if (handle != null) {
                Bitmap scaledIcon = scaleHandleIcon(context, handle);
                int x = (r.centerX() - (scaledIcon.getWidth() / 2));
                int y = (r.centerY() - (scaledIcon.getHeight() / 2));
                canvas.drawBitmap(scaledIcon, x, y,null);
            }
            i++;
        }
    }
    /**
     * Square with a side of 2*handleHalf, centered on the given point.
     */
    private Rect handleRect(int centerX, int centerY, int handleHalf) {
        return new Rect(centerX - handleHalf, centerY - handleHalf, centerX + handleHalf,
                centerY + handleHalf);
    }
    /**
     * Builds eight handle rects clockwise from the top-left: 0 top-left, 1 top-center, 2
     * top-right, 3 right-center, 4 bottom-right, 5 bottom-center, 6 bottom-left, 7 left-center.
     * Each center sits handleHalf outside the bounds, so the handles stay clear of the shape's
     * edges.
     */
    private List<Rect> computeHandleRects(Context context, ShapeLayer shapeLayer) {
        Rect rectBorder = shapeLayer.getBounds();
        ShapeState shapeProperties = shapeLayer.getState();
        int left = shapeProperties.getX();
        int right = left + rectBorder.width();
        int top = shapeProperties.getY();
        int bottom = top + rectBorder.height();
        // Caps the handle size at 5% of the shorter side. Example: 400x200 bounds give min(20, 10)
        // = 10. A shape under 20 px on a side gives 0, which collapses its handle rects to points.
        int minSize = Math.min((int) ((Math.max(right, left) - Math.min(right, left)) * 0.05F),
                (int) ((Math.max(bottom, top) - Math.min(bottom, top)) * 0.05F));
        // handleHalf equals handleSize, so each rect is twice handleSize wide.
        int handleSize = (int) Math.min(getDensity(context) * 5, minSize);
        int handleHalf = handleSize;
        List<Rect> handleRects = new ArrayList<>();
        handleRects.add(handleRect(left - handleHalf, top - handleHalf, handleHalf));

        int centerX = (left + right) / 2;
        handleRects.add(handleRect(centerX, top - handleHalf, handleHalf));

        handleRects.add(handleRect(right + handleHalf, top - handleHalf, handleHalf));

        int centerY = (top + bottom) / 2;
        handleRects.add(handleRect(right + handleHalf, centerY, handleHalf));

        handleRects.add(handleRect(right + handleHalf, bottom + handleHalf, handleHalf));

        handleRects.add(handleRect(centerX, bottom + handleHalf, handleHalf));

        handleRects.add(handleRect(left - handleHalf, bottom + handleHalf, handleHalf));

        handleRects.add(handleRect(left - handleHalf, centerY, handleHalf));
        return handleRects;
    }

    /**
     * Returns the handle whose center lies closer than maxDistance to the touch, or -1 if none
     * does. When several handles are in range, the highest index wins.
     */
    private int findNearestHandle(int touchX, int touchY, List<Rect> handleRects, int shapeBoundsShortestSize) {
        int nearestIndex = -1;
        double maxDistance;

        // Twice the width of handle 0; every handle has the same size. Example: handleHalf 10
        // gives a rect width of 20 and doubleHandleWidth 40.
        double doubleHandleWidth = (Math.max(handleRects.get(0).right, handleRects.get(0).left) - Math.min(handleRects.get(0).right, handleRects.get(0).left))* 2;
        // The int division truncates: a shortest side of 150 gives 37, so with the 40 above,
        // maxDistance is 37.
        maxDistance = Math.min(shapeBoundsShortestSize/4, doubleHandleWidth);
        for (int i = 0; i < handleRects.size(); i++) {
            Rect handleRect = handleRects.get(i);
            double dist = AngleUtils.distance(handleRect.centerX(), handleRect.centerY(), touchX, touchY);

            if (dist < maxDistance && dist < Double.MAX_VALUE) {
                nearestIndex = i;
            }
        }
        return nearestIndex;
    }
    /**
     * Static cache shared by all layers, filled once from the first Context passed in.
     */
    private static Float density = null;

    private float getDensity(Context context) {
        if(density == null) {
            density = ActivityHelper.getDp(context.getResources(), 2.0F);
        }
        return density;
    }

    /**
     * Builds the outline for the shape type inside getBounds, giving each vertex as a fraction of
     * the bounds' width and height so the shape stretches with scaleX/scaleY. Returns null when
     * state is null or the type matches no constant.
     */
    private Path createShapePath() {
        if(this.state != null) {
            int shapeType = this.getState().getType();
            int left, top;


            Rect rect = getBounds();
            final int pathWidth = rect.width();
            final int pathHeight = rect.height();
            left = rect.left;
            top = rect.top;

            // Five-point star: ten vertices alternating between outer tips and inner corners,
            // starting at the top tip.
            if (shapeType == ShapeLayer.STAR_TYPE) {
                Path path = new Path();
                path.moveTo(left + pathWidth * 0.500F, top + pathHeight * 0.015F);
                path.lineTo(left + pathWidth * 0.626F, top + pathHeight * 0.363F);
                path.lineTo(left + pathWidth * 0.979F, top + pathHeight * 0.382F);
                path.lineTo(left + pathWidth * 0.703F, top + pathHeight * 0.616F);
                path.lineTo(left + pathWidth * 0.795F, top + pathHeight * 0.974F);
                path.lineTo(left + pathWidth * 0.499F, top + pathHeight * 0.770F);
                path.lineTo(left + pathWidth * 0.203F, top + pathHeight * 0.971F);
                path.lineTo(left + pathWidth * 0.296F, top + pathHeight * 0.614F);
                path.lineTo(left + pathWidth * 0.020F, top + pathHeight * 0.380F);
                path.lineTo(left + pathWidth * 0.374F, top + pathHeight * 0.363F);
                path.close();
                return path;
            } if (shapeType == ShapeLayer.TRIANGLE_TYPE) {
                Path path = new Path();
                int width = pathWidth / 2;

                path.moveTo(left + width, top);
                path.lineTo(left + pathWidth, top + pathHeight);
                path.lineTo(left, top + pathHeight);
                path.lineTo(left + width, top);
                path.close();
                return path;
            } else if (shapeType == ShapeLayer.RECTANGLE_TYPE) {
                Path path = new Path();
                path.addRect(new RectF(rect.left, rect.top, rect.right, rect.bottom),
                        Path.Direction.CW);
                path.close();
                return path;
            } else if (shapeType == ShapeLayer.ELLIPSE_TYPE) {
                RectF rectF = new RectF(
                        rect.left,
                        rect.top,
                        rect.right,
                        rect.bottom
                );
                Path p = new Path();
                p.addOval(rectF, Path.Direction.CW);
                p.close();
                return p;
            } else if (shapeType == ShapeLayer.ARROW_TYPE) {
                Path path = new Path();
                path.moveTo(left + pathWidth * 0.036F, top + pathHeight * 0.354F);
                path.lineTo(left + pathWidth * 0.641F, top + pathHeight * 0.354F);
                path.lineTo(left + pathWidth * 0.641F, top + pathHeight * 0.150F);
                path.lineTo(left + pathWidth * 0.985F, top + pathHeight * 0.492F);
                path.lineTo(left + pathWidth * 0.641F, top + pathHeight * 0.842F);
                path.lineTo(left + pathWidth * 0.641F, top + pathHeight * 0.639F);
                path.lineTo(left + pathWidth * 0.036F, top + pathHeight * 0.639F);
                path.close();
                return path;
            } else if (shapeType == ShapeLayer.HEART_TYPE) {
                Path path = new Path();
                float startX = left + pathWidth / 2;
                float startY = top + pathHeight / 5;
                path.moveTo(startX, startY);

                path.cubicTo(
                        left + pathWidth * 5 / 14,
                        top,
                        left,
                        top + pathHeight / 15,
                        left + pathWidth / 28,
                        top + pathHeight * 2 / 5
                );

                path.cubicTo(
                        left + pathWidth / 14,
                        top + pathHeight * 2 / 3,
                        left + pathWidth * 3 / 7,
                        top + pathHeight * 5 / 6,
                        startX,
                        top + pathHeight
                );

                path.cubicTo(
                        left + pathWidth * 4 / 7,
                        top + pathHeight * 5 / 6,
                        left + pathWidth * 13 / 14,
                        top + pathHeight * 2 / 3,
                        left + pathWidth * 27 / 28,
                        top + pathHeight * 2 / 5
                );

                path.cubicTo(
                        left + pathWidth,
                        top + pathHeight / 15,
                        left + pathWidth * 9 / 14,
                        top,
                        startX,
                        startY
                );
                path.close();
                return path;
            }

        }
        return null;
    }

    /**
     * Scales an icon to a square of 16 times getDensity pixels whatever its aspect ratio, with
     * filtering on.
     */
    private Bitmap scaleHandleIcon(Context context, Bitmap bitmap) {
        float scale =  getDensity(context);
        int size = (int) (16 * scale);
        return Bitmap.createScaledBitmap(bitmap, size, size, true);
    }
    /**
     * Makes the found handle active so that later translate calls resize. requestedTouchSize is
     * the shorter side of the bounds and limits the reach in findNearestHandle.
     */
    private int hitTestHandle(Context context, PointF point, int requestedTouchSize) {
        List<Rect> handleRects = computeHandleRects(context, this);
        int resultHandle = findNearestHandle((int) point.x, (int) point.y, handleRects, Math.abs(requestedTouchSize));

        if (resultHandle != -1) {
            setActiveHandle(resultHandle);
        }
        return resultHandle;
    }

    /**
     * Shifts the shape by the touch delta rounded to whole pixels; for example, lastX 10.4 and
     * currentX 12.0 give a delta of 1.6, which rounds to 2.
     */
    private void moveBy(float currentX, float currentY) {
        int startX = state.getX();
        int startY = state.getY();

        int touchCenterDx = Math.round(currentX - lastX);
        int touchCenterDy = Math.round(currentY - lastY);
        int newRectLeft = startX + touchCenterDx;
        int newRectTop = startY + touchCenterDy;

        state.setX(newRectLeft);
        state.setY(newRectTop);


        lastX = currentX;
        lastY = currentY;

    }

    public void setActivity(EditionActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * Opens a bottom sheet whose seek bar scales both axes together. Each progress change computes
     * a target of progress/25 and adds the gap between that target and the larger current scale to
     * both axes, which keeps their difference. Example: scales 1.0 and 1.5 at progress 50 give a
     * target of 2.0 and a gap of 0.5, so the scales become 1.5 and 2.0.
     */
    public static void showSeekBarSheet(EditionActivity activity, ShapeState shapeState) {
        BottomSheetDialog bottomSheetDialogEdit = new BottomSheetDialog(activity);

        LayoutInflater inflater = LayoutInflater.from(activity);
        View seekBarView = inflater.inflate(R.layout.seekbar_bottom_sheet, null);
        bottomSheetDialogEdit.setContentView(seekBarView);

        ImageView closeButton = seekBarView.findViewById(R.id.close_button);
        TextView tvPercentage = seekBarView.findViewById(R.id.percentage_text);


        SeekBar seekBar = seekBarView.findViewById(R.id.seekbar);
        // Progress is set before the listener is attached, so opening the sheet does not rescale
        // the shape; a progress of 25 maps to a target scale of 1.
        seekBar.setProgress(25);
        seekBar.setMax(100);
        tvPercentage.setText(seekBar.getProgress() + "%");

        closeButton.setOnClickListener((v)->{
            bottomSheetDialogEdit.dismiss();
        });
        final float initialZoom = Math.max(shapeState.getScaleX(), shapeState.getScaleY());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Holds the larger scale after the last change, so each step adds only the difference.
            float lastZoomSize = initialZoom;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float divisor = 25;
                float scale = (progress / divisor) - lastZoomSize;
                shapeState.addScaleX(scale);
                shapeState.addScaleY(scale);

                lastZoomSize = Math.max(shapeState.getScaleX(), shapeState.getScaleY());

                tvPercentage.setText(progress + "%");
                // Redraws the canvas so the new scale shows while the bar is dragged.
                activity.refreshDrawView();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        bottomSheetDialogEdit.show();
    }
    /**
     * Shape type codes stored in ShapeState's type; createShapePath and getLabel branch on them.
     */
    public static final int ELLIPSE_TYPE = 2;
    public static final int RECTANGLE_TYPE = 1;
    public static final int ARROW_TYPE = 6;

    public static final int HEART_TYPE = 4;
    public static final int STAR_TYPE = 3;
    public static final int TRIANGLE_TYPE = 5;

    @Override
    public void unselect() {
        state.setSelected(false);
    }

    /**
     * Hit-tests the touch and starts a gesture. The shape path becomes a Region clipped to
     * (0,0)-(right,bottom), and a 4x4 square around the touch must overlap it, so touches on empty
     * parts of a star or heart miss. The path is tested unrotated. On a hit, lastX/lastY are
     * seeded so translate measures its deltas from this point.
     */
    @Override
    public boolean containsPoint(Context context, int x, int y) {
        Rect rect = getBounds();
        int xMin = Math.min(rect.left, rect.right);
        int xMax = Math.max(rect.left, rect.right);
        int yMin = Math.min(rect.top, rect.bottom);
        int yMax = Math.max(rect.top, rect.bottom);

        Path path = this.createShapePath();
        Region r1 = new Region(0,0, rect.right, rect.bottom);
        Region r2 = new Region();
        r2.setPath(path,r1);

        Region r3 = new Region();
        Path path2 = new Path();
        path2.addRect(new RectF(x - 2, y - 2, x + 2, y + 2), Path.Direction.CW);
        r3.setPath(path2, r1);

        boolean intersects;
        System.out.println("ShapeLayer.intersects x,y : " + x + "," + y + " ; getRect : " + this.getBounds().toShortString());
        // quickReject cheaply rules out regions whose bounds don't overlap; op then intersects r2
        // in place and returns true if anything is left.
        if (!r2.quickReject(r3) && r2.op(r3, Region.Op.INTERSECT)) {
            intersects = true;
            System.out.println("ShapeLayer.intersects Collision TRUE ");
        } else {
            System.out.println("ShapeLayer.intersects Collision FALSE ");
            intersects = false;
        }
        Rect bounds = getBounds();
        // hitTestHandle also sets activeHandle when a handle is found, which makes the next
        // translate resize.
        int handleTouched = hitTestHandle(context, new PointF(x, y), Math.min(
                bounds.width(), bounds.height()));
        // Handle actions run only while an activity link exists and the activity is still alive,
        // and only for the selected layer, whose handles are drawn.
        EditionActivity activity = null;
        if(activityRef != null && state.isSelected()) {
            activity = activityRef.get();
            if (handleTouched == ShapeLayer.RESIZE_HANDLE) {
                if(activity != null) {
                    ShapeLayer.showSeekBarSheet(activity, this.state);
                }
            } else if (handleTouched == ShapeLayer.ROTATE_HANDLE) {
                if(activity != null) {
                    ShapeOptionsFragment.showRotateSheet(activity, this.state);
                }
            } else if (handleTouched == ShapeLayer.DELETE_HANDLE) {
                if(activity != null) {
                    activity.showDeleteLayerDialog();
                }
            } else if (handleTouched == ShapeLayer.DUPLICATE_HANDLE) {
                if (activity != null) {
                    // getType() in this class always returns 4, the shape layer type, so
                    // duplicateShapeLayer is the branch taken here.
                    if (this.getType() == 2) {
                        activity.addTempLayerBitmap();
                    } else if (this.getType() == 4 || this.getType() == 3) {
                        activity.duplicateShapeLayer();
                    } else if (this.getType() == 1) {
                        activity.duplicateTextLayer();
                    }
                }
            }
        }

        // A handle hit on a selected layer keeps the gesture on this layer even when the touch
        // falls outside the shape itself.
        boolean returnValue =  intersects || (handleTouched != -1 && state.isSelected());
        if (returnValue) {
            lastX = (float)x;
            lastY = (float)y;
            // For an unselected layer, any handle picked by hitTestHandle is cleared, so the drag
            // moves the shape.
            if (!state.isSelected()) {
                setActiveHandle(-1);
            }
        }
        return returnValue;
    }


    /**
     * Returns 4, the shape layer type, for every shape. Read getState().getType() to get the drawn
     * shape.
     */
    @Override
    public int getType() {
        return 4;
    }

    @Override
    public void reset() {
        // Marks the layer selected, which makes draw show the handles and lets containsPoint run
        // their actions.
        state.setSelected(true);
    }


    /**
     * Handle indices that carry actions, matching the icon slots filled in drawHandles.
     */
    public static final int RESIZE_HANDLE = 6; // bottom left
    public static final int ROTATE_HANDLE = 2; //  topRight
    public static final int DELETE_HANDLE = 0; // top left
    public static final int DUPLICATE_HANDLE = 4; //  bottom right

    /**
     * Ignores the coordinates and ends a gesture: it clears the active handle and the resize base
     * so the next drag starts fresh. lastX/lastY are kept, and containsPoint reseeds them on the
     * next hit.
     */
    @Override
    public void setPosition(float x, float y) {
        activeHandle = -1;
        baseRect = null;
    }

    /**
     * Maps the shape type to a localized label, with a generic label for unknown types; any
     * failure, such as a null state, falls back to the literal Shape.
     */
    @Override
    public String getLabel(Context context) {
        try {
            if (this.getState().getType() == RECTANGLE_TYPE) return context.getString(R.string.rectangle);

            if (this.getState().getType() == ARROW_TYPE) return context.getString(R.string.arrow);

            if (this.getState().getType() == ELLIPSE_TYPE) return context.getString(R.string.circle);

            if (this.getState().getType() == HEART_TYPE) return context.getString(R.string.heart);

            if (this.getState().getType() == STAR_TYPE) return context.getString(R.string.star);

            if (this.getState().getType() == TRIANGLE_TYPE) return context.getString(R.string.triangle);

            return context.getString(R.string.pure_shape);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return "Shape";
    }

    /**
     * Sets the base size; the drawn size is this times the current scale.
     */
    public void setSize(int width, int height) {
        state.setWidth(width);
        state.setHeight(height);
    }

    public void setActiveHandle(int handleTouched) {
        this.activeHandle = handleTouched;
    }


    /**
     * Sends a drag point to a resize when a handle is active and to a move otherwise. The null
     * check seeds lastX/lastY when no earlier containsPoint hit set them, which makes the first
     * delta zero.
     */
    @Override
    public void translate(float x, float y) {
        if (lastX == null || lastY == null) {
            lastX = x;
            lastY = y;
        }
        if (activeHandle != -1) {
            resizeFromHandle(x, y);
        } else {
            moveBy(x, y);
        }
    }
}
