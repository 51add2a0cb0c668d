/*
 * Keeps an ordered list of brush strokes and moves it through a Parcel as one typed list, so
 * strokes come back in the order they were added. Each stroke parcels itself through its own
 * creator.
 */
package app.drawing;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StrokeCollection implements Parcelable, Serializable  {

  public List<BrushStroke> strokes =new ArrayList<>();

  public StrokeCollection(){}

  public StrokeCollection(Parcel in) {
    // Read-back strokes have no paints yet; if a null list was written, strokes becomes null
    // rather than empty.
    strokes = in.createTypedArrayList(BrushStroke.CREATOR);
  }

  public void addStroke(BrushStroke stroke){
    strokes.add(stroke);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeTypedList(strokes);
  }

  public static final Creator<StrokeCollection> CREATOR = new Creator<StrokeCollection>() {
    @Override
    public StrokeCollection createFromParcel(Parcel in) {
      return new StrokeCollection(in);
    }

    @Override
    public StrokeCollection[] newArray(int size) {
      return new StrokeCollection[size];
    }
  };
}
