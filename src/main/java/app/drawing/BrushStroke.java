/*
 * Holds one drawn stroke as a list of straight segments, together with its colors and widths.
 * buildPath turns the segments into a Path, and saveRects and restoreRects keep and bring back a
 * snapshot of the segments. createPaints builds a sharp paint and a blurred glow paint from the
 * stored fields. The Parcel constructor and writeToParcel handle the non-transient fields in one
 * shared fixed order.
 */
package app.drawing;

import android.graphics.BlurMaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A stroke is a list of line segments, one per RectF, from (left, top) to (right, bottom). The
 * paints and the path are not parcelled nor written into templates, so call createPaints after
 * reading a stroke back.
 */
public class BrushStroke implements Parcelable
{
  public transient Paint glowPaint;
  public transient Path path;
  public int order;
  public transient Paint paint;
  public List<RectF> rects;
  /**
   * Snapshot filled by saveRects with copies of each segment; it stays null until saveRects runs
   * or a parcel supplies one.
   */
  public List<RectF> savedRects;
  private int color;
  private int glowColor;
  private int strokeWidth;
  private int glowWidth;
  private boolean closed;
  private static final float BLUR_RADIUS = 15.0F;

  public BrushStroke()
  {
    rects = new ArrayList<>();
    closed = false;
    color = 0;
    glowColor = 0;
    strokeWidth = 0;
    glowWidth = 0;

    ensureInitialized();
  }

  protected BrushStroke(final Parcel in)
  {
    rects = new ArrayList<>();
    closed = false;
    color = 0;
    glowColor = 0;
    strokeWidth = 0;
    glowWidth = 0;

    order = in.readInt();
    strokeWidth = in.readInt();
    glowWidth = in.readInt();
    color = in.readInt();
    glowColor = in.readInt();
    // createTypedArrayList returns null when a null list was written; ensureInitialized below
    // turns a null rects back into an empty list, but savedRects may stay null.
    rects = in.createTypedArrayList(RectF.CREATOR);
    savedRects = in.createTypedArrayList(RectF.CREATOR);
    closed = in.readByte() != 0;

    ensureInitialized();
  }

  /**
   * Lazily creates the path and an empty rects list, so the rest of the class can assume both
   * exist.
   */
  private void ensureInitialized()
  {
    if (path == null) {
      path = new Path();
    }
    if (rects == null) {
      rects = new ArrayList<>();
    }
  }

  public void saveRects()
  {
    savedRects = new ArrayList<>();
    for (final RectF rect : rects) {
      // Each RectF is copied, so later edits to the live segments do not change the snapshot.
      RectF savedRect = new RectF(rect);
      savedRects.add(savedRect);
    }
  }

  public void createPaints()
  {
    paint = new Paint();
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeJoin(Paint.Join.ROUND);
    paint.setDither(true);
    paint.setStrokeCap(Paint.Cap.ROUND);

    glowPaint = new Paint();
    // The glow copies the base settings before width and color are set, so it shares
    // anti-aliasing, style, round joins and caps, then adds a blur of radius 15.
    glowPaint.set(paint);
    glowPaint.setMaskFilter(new BlurMaskFilter(BLUR_RADIUS, BlurMaskFilter.Blur.NORMAL));

    // Widths and colors are read from the fields, so setter calls made before createPaints still
    // take effect.
    paint.setStrokeWidth(strokeWidth);
    paint.setColor(color);

    glowPaint.setStrokeWidth(glowWidth);
    glowPaint.setColor(glowColor);
  }

  // --- Parcelable implementation ---

  @Override
  public int describeContents()
  {
    return 0;
  }

  // --- Getters ---

  public int getColor()
  {
    return color;
  }

  public int getGlowColor()
  {
    return glowColor;
  }

  public int getStrokeWidth()
  {
    return strokeWidth;
  }

  public boolean isClosed()
  {
    return closed;
  }

  public void buildPath()
  {
    path.reset();
    // Runs after reset, so a rects list left null by restoreRects becomes empty and the loop
    // simply adds nothing.
    ensureInitialized();
    for (RectF rect : rects) {
      // Each segment starts with its own moveTo, so segments are never joined: two rects give two
      // separate lines in the path.
      path.moveTo(rect.left, rect.top);
      path.lineTo(rect.right, rect.bottom);
    }
  }

  public void restoreRects()
  {
    // Shallow copy: the list is new but its RectF objects are shared with savedRects. A null
    // snapshot gives null here, which buildPath then replaces with an empty list.
    rects = savedRects == null ? null : new ArrayList<>(savedRects);
    buildPath();
  }

  // --- Setters ---

  public void setColor(int color)
  {

    // The paint exists only after createPaints; the field is stored in every case so later paints
    // pick it up.
    if(paint!=null) {
      paint.setColor(color);
    }
    this.color = color;
  }

  public void setClosed(boolean closed)
  {

    this.closed = closed;
  }

  public void setGlowColor(int glowColor)
  {

    if(glowPaint!=null) {
      glowPaint.setColor(glowColor);
    }
    this.glowColor = glowColor;
  }

  public void setStrokeWidth(int strokeWidth)
  {

    if(paint!=null) {
      paint.setStrokeWidth(strokeWidth);
    }
    this.strokeWidth = strokeWidth;
  }

  public void setGlowWidth(int glowWidth)
  {
    if(glowPaint!=null) {
      glowPaint.setStrokeWidth(glowWidth);
    }
    this.glowWidth = glowWidth;
  }

  public static final Creator<BrushStroke> CREATOR = new Creator<BrushStroke>() {
    @Override
    public BrushStroke createFromParcel(final Parcel in) {
      return new BrushStroke(in);
    }

    @Override
    public BrushStroke[] newArray(final int size) {
      return new BrushStroke[size];
    }
  };

  @Override
  public void writeToParcel(final Parcel dest, final int flags) {
    // Write order must match the read order in the Parcel constructor, or values land in the wrong
    // fields.
    dest.writeInt(order);
    dest.writeInt(strokeWidth);
    dest.writeInt(glowWidth);
    dest.writeInt(color);
    dest.writeInt(glowColor);
    dest.writeTypedList(rects);
    dest.writeTypedList(savedRects);
    dest.writeByte((byte) (closed ? 1 : 0));
  }
}
