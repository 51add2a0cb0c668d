/*
 * Holds one layer's editable values: position, scale, rotation in degrees, flip, selection, eraser
 * radius and hue, saturation and lightness, along with the public type, label, changed and uri
 * fields. Layer reads and changes these to draw, hit-test and transform its bitmap. The colour
 * defaults of 180, 100 and 100 are the exact values Layer.draw treats as needing no colour filter.
 * Parcels are written and read in the same fixed field order, while Java serialization skips uri.
 */
package app.drawing;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class LayerState implements Parcelable, Serializable
{
    /**
     * Static, so the eraser mode and its flood threshold are shared by every layer.
     */
    public static boolean ERASER_MODE_AUTOMATIC = false;
    /**
     * Static, so one value is shared by every layer.
     */
    public static int THRESHOLD = 15;

    public static final Creator<LayerState> CREATOR = new Creator<LayerState>()
    {
        @Override
        public LayerState createFromParcel(Parcel in)
        {
            return new LayerState(in);
        }

        @Override
        public LayerState[] newArray(int size)
        {
            return new LayerState[size];
        }
    };
    /**
     * Layer.draw sets this to false after a colour-filtered draw.
     */
    public boolean changed;
    public String label;
    /**
     * Layer constructors set 2, and the duplicate handle treats 1, 2 or 3, and 4 differently.
     */
    public int type;
    public transient Uri uri;
    // estado do layer
    private boolean selected;
    private float scaleX;
    private float scaleY;
    private int rotation;
    private boolean flipped;
    /**
     * A fraction of the layer size: 0.05 on a 200x100 layer gives an eraser diameter of 10.
     */
    private float eraserRadius;
    private float hue;
    private float lightness;
    private float saturation;
    private int x;
    private int y;


    public LayerState()
    {
        selected = false;
        scaleX = 1f;
        scaleY = 1f;
        rotation = 0;
        flipped = false;
        eraserRadius = 0.05f;
        hue = 180f; // valor neutro (sem ajuste de matiz)
        lightness = 100F;
        saturation = 100F;
        changed = false;
    }

    /**
     * Defaults are set first and then replaced from the parcel. selected and changed are not
     * parceled, so a restored state is always unselected and unchanged. The reads must follow
     * writeToParcel exactly, including x and y being apart.
     */
    protected LayerState(Parcel in)
    {
        selected = false;
        scaleX = 1f;
        scaleY = 1f;
        rotation = 0;
        flipped = false;
        eraserRadius = 0.05f;
        hue = 180f;
        lightness = 100F;
        saturation = 100F;
        changed = false;
        scaleX = in.readFloat();
        scaleY = in.readFloat();
        rotation = in.readInt();
        x = in.readInt();
        flipped = in.readByte() != 0;
        eraserRadius = in.readFloat();
        hue = in.readFloat();
        lightness = in.readFloat();
        saturation = in.readFloat();
        y = in.readInt();
        type = in.readInt();
        uri = in.readParcelable(Uri.class.getClassLoader());
        label = in.readString();
    }

    public void setScaleX(float scaleX)
    {
        this.scaleX = scaleX;
    }

    public void setScaleY(float scaleY)
    {
        this.scaleY = scaleY;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public void setX(int x)
    {
        this.x = x;
    }

    public void setY(int y)
    {
        this.y = y;
    }

    public void toggleFlip()
    {
        flipped = !flipped;
    }

    public float getHue()
    {
        return hue;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Any change to this order must be matched in LayerState(Parcel), or every later field would
     * be read shifted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeFloat(scaleX);
        dest.writeFloat(scaleY);
        dest.writeInt(rotation);
        dest.writeInt(x);
        dest.writeByte((byte) (flipped ? 1 : 0));
        dest.writeFloat(eraserRadius);
        dest.writeFloat(hue);
        dest.writeFloat(lightness);
        dest.writeFloat(saturation);
        dest.writeInt(y);
        dest.writeInt(type);
        dest.writeParcelable(uri, flags);
        dest.writeString(label);
    }

    public float getLightness()
    {
        return lightness;
    }

    public float getEraserRadius()
    {
        return eraserRadius;
    }

    public int getRotation()
    {
        return rotation;
    }

    /**
     * Layer.draw passes this to Canvas.rotate as degrees.
     */
    public void setRotation(int rotation)
    {
        this.rotation = rotation;
    }

    public float getSaturation()
    {
        return saturation;
    }

    public float getScaleX()
    {
        return scaleX;
    }

    public float getScaleY()
    {
        return scaleY;
    }

    public int getX()
    {
        return x;
    }

    public int getY()
    {
        return y;
    }

    public boolean isFlipped()
    {
        return flipped;
    }

    @Override
    public String toString()
    {
        return "LayerState{" +
                ", x=" + x +
                ", y=" + y +
                "scaleX=" + scaleX +
                ", scaleY=" + scaleY +
                ", rotate=" + rotation +
                ", flip=" + flipped +
                ", radiusEraser=" + eraserRadius +
                ", hue=" + hue +
                ", lightness=" + lightness +
                ", saturation=" + saturation +
                ", changed=" + changed +
                '}';
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setEraserRadius(float radius)
    {
        eraserRadius = radius;
    }
}
