/*
 * Contract for items on the drawing canvas: drawing, hit testing, moving, resetting, reporting
 * type and label, and dropping selection; implementers must be Parcelable and Serializable.
 */
package app.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Parcelable;

import java.io.Serializable;

public interface DrawableSticker extends Parcelable, Serializable
{
  void draw(Context context, Canvas canvas, boolean isFinalDraw);

  boolean containsPoint(Context context, int x, int y);

  void setPosition(float x, float y);

  void translate(float x, float y);

  void reset();

  int getType();
  String getLabel(Context context);

  void unselect();
  void clearState();
}
