package app.models;

import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A rectangle or circle cut made on the cut screen, in the coordinates of the view it was drawn
 * on: the shape's edges before rotation, its rotation in degrees, the bounds of the rotated
 * shape, where the image was drawn (center) and the image with the view size it was decoded at.
 * The editor cuts the image again from it.
 */
public class CropResult implements Parcelable {

    public static final int RECTANGULAR_SHAPE = 0;
    public static final int CIRCLE_SHAPE = 1;

    public int left;
    public int top;
    public int right;
    public int bottom;
    public int rotation;
    public Rect bounds;
    public Point center;
    public int shapeKind = RECTANGULAR_SHAPE;
    public Uri imageUri;
    public int width;
    public int height;

    public CropResult() {
    }

    protected CropResult(Parcel in) {
        left = in.readInt();
        top = in.readInt();
        right = in.readInt();
        bottom = in.readInt();
        rotation = in.readInt();
        bounds = in.readParcelable(Rect.class.getClassLoader());
        center = in.readParcelable(Point.class.getClassLoader());
        shapeKind = in.readInt();
        imageUri = in.readParcelable(Uri.class.getClassLoader());
        width = in.readInt();
        height = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(left);
        dest.writeInt(top);
        dest.writeInt(right);
        dest.writeInt(bottom);
        dest.writeInt(rotation);
        dest.writeParcelable(bounds, flags);
        dest.writeParcelable(center, flags);
        dest.writeInt(shapeKind);
        dest.writeParcelable(imageUri, flags);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CropResult> CREATOR = new Creator<CropResult>() {
        @Override
        public CropResult createFromParcel(Parcel in) {
            return new CropResult(in);
        }

        @Override
        public CropResult[] newArray(int size) {
            return new CropResult[size];
        }
    };

    /**
     * The unrotated outline of the cut: the rectangle, or the oval inside it.
     */
    public Path getPath() {
        Path path = new Path();
        if (shapeKind == CIRCLE_SHAPE) {
            path.addOval(new RectF(left, top, right, bottom), Path.Direction.CW);
        } else {
            path.addRect(left, top, right, bottom, Path.Direction.CW);
        }
        return path;
    }

    public int getRotation() {
        return rotation;
    }
}
