package app.drawing;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A point of a text layer on the sticker canvas. It is parcelled with the layer state and written
 * into saved templates, so it is both Parcelable and Serializable.
 */
public class Position implements Parcelable, Serializable {

    public float x;
    public float y;

    public Position() {
    }

    public Position(float x, float y) {
        this.x = x;
        this.y = y;
    }

    protected Position(Parcel in) {
        x = in.readFloat();
        y = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(x);
        dest.writeFloat(y);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Position> CREATOR = new Creator<Position>() {
        @Override
        public Position createFromParcel(Parcel in) {
            return new Position(in);
        }

        @Override
        public Position[] newArray(int size) {
            return new Position[size];
        }
    };

    @Override
    public String toString() {
        return "Position{x=" + x + ", y=" + y + '}';
    }
}
