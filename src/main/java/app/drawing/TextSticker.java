/*
 * Wraps one TextLayerState as a sticker and drives a MagicText view that draws it and follows
 * drags. A touch flows through containsPoint, which starts a gesture on the view, then translate
 * for each move, then setPosition, which ends the gesture and copies the view's position into the
 * state. Only the state is parcelled; the view is transient and must be rebuilt.
 */
package app.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalneren.photo.sticker.creator.wastickerapps.R;

import app.core.StyledTextUtil;

public class TextSticker implements DrawableSticker {

    public transient MagicText view;

    public TextLayerState state;


    public TextSticker() {
    }

    protected TextSticker(Parcel in) {
        this.state = in.readParcelable(TextLayerState.class.getClassLoader());
    }

    @Override
    public void unselect() {
        state.setSelected(false);
    }

    /**
     * Reads the current view's position, so view must already be set. The new view takes its style
     * from s and gets a copy of that position, while this.state, not s, takes the new view's
     * position.
     */
    public MagicText createView(Context c, final TextLayerState s) {
        Position pos = view.getPosition();
        MagicText v = StyledTextUtil.createTextView(c, s);

        v.setPosition(new Position(pos.x, pos.y));
        state.setPosition(v.getPosition());

        return v;
    }

    @Override
    public void clearState() {

    }

    public void initView(Context context) {
        view = createView(context, state);
    }

    @Override
    public void reset() {
        state.setSelected(true);
    }

    @Override
    public boolean containsPoint(Context c, int x, int y) {

        final Rect bounds = view.getScreenPosition();
        final int rotate = state.getFontRotate();
        int cx = bounds.centerX();
        int cy = bounds.centerY();
        // undo the text rotation so the touch can be tested against the unrotated bounds
        PointF p = rotatePoint(rotate, cx, cy, x, y);

        // The cast truncates toward zero, so 10.7 becomes 10.
        int finalx = (int) p.x;
        int finaly = (int) p.y;

        // A zero-size rect intersects only when the point lies strictly inside the bounds, so
        // touches exactly on an edge miss. actionDown gets the raw, unrotated touch.
        if (bounds.intersects(finalx, finaly, finalx, finaly)) {
            view.actionDown(x, y);
            return true;
        }
        return false;
    }

    /**
     * Maps (x, y) through a rotation of -rotate degrees about (cx, cy). With rotate 90 and center
     * (100, 100), the touch (100, 50) maps to (50, 100).
     */
    private PointF rotatePoint(int rotate, int cx, int cy, int x, int y) {
        PointF dest = new PointF(0, 0);

        float points[] = new float[2];
        points[0] = ((float) x / 1) - dest.x;
        points[1] = ((float) y / 1) - dest.y;
        Matrix m = new Matrix();
        m.postRotate(-rotate, cx, cy);
        m.mapPoints(points);
        return new PointF(points[0], points[1]);
    }


    @Override
    public String getLabel(Context context) {
        // A null state gets the localized fallback label; otherwise the layer's text is returned,
        // and that may itself be null.
        if (state == null) {
            return context.getString(R.string.pure_text);
        }
        return state.getText();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<TextSticker> CREATOR = new Parcelable.Creator<TextSticker>() {
        @Override
        public TextSticker createFromParcel(Parcel source) {
            return new TextSticker(source);
        }

        @Override
        public TextSticker[] newArray(int size) {
            return new TextSticker[size];
        }
    };

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public void translate(float dx, float dy) {
        // Only the view moves here; the state's position catches up in setPosition.
        view.actionMove(dx, dy);
    }

    @Override
    public void setPosition(float cx, float cy) {
        // The gesture ends here, so the next drag starts behind the drag threshold again.
        view.actionUp();
        // The cx and cy arguments are ignored; the state takes whatever position the view ended
        // at.
        state.setPosition(view.getPosition());
    }

    @Override
    public void draw(Context context, Canvas canvas, boolean isFinalDraw) {
        view.customDraw(canvas, 0, 0, 512, isFinalDraw);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The view is transient and not written, so a restored sticker has its state but a null
        // view.
        dest.writeParcelable(this.state, flags);
    }
}
