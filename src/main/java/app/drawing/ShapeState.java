/*
 * Holds one shape's position, base size, scale, rotation, colors, alpha, border width, selection
 * flag and type code, and carries them through a Parcel. ShapeLayer computes the drawn size as
 * width times scaleX and height times scaleY, so base size and scale are kept apart. writeToParcel
 * and the Parcel constructor must handle the fields in the same order, because a Parcel is read
 * positionally.
 */
package app.drawing;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ShapeState implements Parcelable, Serializable {

    /**
     * Top-left corner in canvas pixels, as used by getBounds.
     */
    private int x, y;
    /**
     * One of the ShapeLayer type codes.
     */
    private int type;
    private int rotation = 0;
    private int fillColor = 0xFFFF0000;
    private int strokeColor = 0xFFFFFF00;
    /**
     * Alpha from 0 to 255, applied to both the fill and the border paint.
     */
    private int alpha = 255;
    private float strokeWidth;
    private boolean selected;

    private int width;
    private int height;

    public ShapeState() {
    }

    public void setColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void setBorderColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * Absolute scale; the ShapeLayer resize handles set it directly.
     */
    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setBorderWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getBackgroundAlpha() {
        return alpha;
    }

    public int getColor() {
        return fillColor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getBorderColor() {
        return strokeColor;
    }

    public int getHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public int getType() {
        return type;
    }

    public float getBorderWidth() {
        return strokeWidth;
    }

    public int getWidth() {
        return width;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * Defaults to 1, so a new shape draws at its base size.
     */
    private float scaleX = 1f;
    private float scaleY = 1f;
    private int reservedA;
    private int reservedB;

    /**
     * Adds to the current scale with no bound; for example, 1.0 plus -1.5 gives -0.5.
     */
    public void addScaleX(float scale) {
        this.scaleX = scaleX + scale;
    }

    public void addScaleY(float scale) {
        this.scaleY = scaleY + scale;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * The write order must match the read order in the Parcel constructor; a new field goes at the
     * same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(x);
        dest.writeInt(y);
        dest.writeInt(type);
        dest.writeInt(rotation);
        dest.writeInt(fillColor);
        dest.writeInt(strokeColor);
        dest.writeInt(alpha);
        dest.writeFloat(strokeWidth);
        // The boolean is stored as one byte and read back as nonzero.
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeInt(reservedA);
        dest.writeInt(reservedB);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeFloat(scaleX);
        dest.writeFloat(scaleY);
    }

    protected ShapeState(Parcel in) {
        x = in.readInt();
        y = in.readInt();
        type = in.readInt();
        rotation = in.readInt();
        fillColor = in.readInt();
        strokeColor = in.readInt();
        alpha = in.readInt();
        strokeWidth = in.readFloat();
        selected = in.readByte() != 0;
        reservedA = in.readInt();
        reservedB = in.readInt();
        width = in.readInt();
        height = in.readInt();
        scaleX = in.readFloat();
        scaleY = in.readFloat();
    }

    public static final Creator<ShapeState> CREATOR = new Creator<ShapeState>() {
        @Override
        public ShapeState createFromParcel(Parcel in) {
            return new ShapeState(in);
        }

        @Override
        public ShapeState[] newArray(int size) {
            return new ShapeState[size];
        }
    };

    /**
     * Sets the value returned by getBackgroundAlpha.
     */
    public void setBackgroundAlpha(int i) {
        this.alpha = i;
    }
}
