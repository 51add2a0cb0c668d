/*
 * Loads an image from a content URI as a downsampled, upright, mutable ARGB_8888 bitmap.
 * decodeScaledBitmap first decodes only the bounds and reads the orientation through
 * readOrientation. It derives inSampleSize from both, rewinds or reopens the stream for the real
 * decode, and rotates the result with rotateBitmap when the orientation is nonzero.
 */
package app.core;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

public class ScaledBitmapLoader {


  /**
   * Returns the whole-number divisor that fits the image inside the bounds. For example, 4000x3000
   * with orientation 90 becomes 3000x4000, and with a 1000x1000 bound the scale is max(3, 4) = 4.
   */
  private int calculateSampleSize(float width, float height, float maxWidth, float maxHeight, int orientation) {
    // Ensure width and height are swapped so that the scale factor is actually correct
    if (orientation == 90 || orientation == 270) {
      float temp = width;

      width = height;
      height = temp;
    }

    float scale = 1.0f;
    if (width > maxWidth) {
      scale = width / maxWidth;
    }
    if (height > maxHeight) {
      scale = Math.max(scale, height / maxHeight);
    }

    // Rounding up keeps the sampled image within the bounds, and an image already inside them
    // yields 1.
    return (int) Math.ceil(scale);
  }

  /**
   * Returns 0 when the cursor is null, when the query yields no row, or when any exception is
   * thrown, so the caller then skips rotation.
   */
  public int readOrientation(ContentResolver cr, Uri imageUri) {
    int orientation = 0;
    try {
      Cursor cursor = cr.query(
              imageUri,
              new String[]{MediaStore.Images.ImageColumns.ORIENTATION},
              null,
              null,
              null);

      if (cursor != null && cursor.getCount() > 0) {
        cursor.moveToFirst();
        orientation = cursor.getInt(0);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return orientation;
  }

  public Bitmap decodeScaledBitmap(ContentResolver cr, Uri imageUri, float maxBitmapWidth, float maxBitmapHeight) throws IOException {
    InputStream is = cr.openInputStream(imageUri);

    BitmapFactory.Options sizeDetectionOptions = new BitmapFactory.Options();
    sizeDetectionOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
    sizeDetectionOptions.outConfig = sizeDetectionOptions.inPreferredConfig;
    sizeDetectionOptions.inJustDecodeBounds = true;

    BitmapFactory.decodeStream(is, null, sizeDetectionOptions);

    float widthScale = ((float) sizeDetectionOptions.outWidth) / maxBitmapWidth;
    float heightScale = ((float) sizeDetectionOptions.outHeight) / maxBitmapHeight;
    float overallScale = Math.max(widthScale > 1.0f ? widthScale : 1.0f, heightScale > 1.0f ? heightScale : 1.0f);
    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
    bitmapOptions.inJustDecodeBounds = false;

    // Attempt to capture orientation:
    int orientation = readOrientation(cr, imageUri);

    bitmapOptions.inSampleSize = calculateSampleSize(sizeDetectionOptions.outWidth, sizeDetectionOptions.outHeight, maxBitmapWidth, maxBitmapHeight, orientation);

    bitmapOptions.inPurgeable = true;

    // Rewind the stream, or reopen it if it cannot be reset:

    try {
      // The bounds pass has consumed the stream, so the full decode needs it from the start again;
      // a stream that cannot reset is closed and opened anew.
      is.reset();
    }catch (IOException ex){
      is.close();
      is = cr.openInputStream(imageUri);
    }
    // Now decode the bitmap and rotate it:
    Bitmap returnBmp = BitmapFactory.decodeStream(is, null, bitmapOptions);
    if (returnBmp == null){
      throw new IOException("BitmapFactory.decodeStream returned null");
    }
    // The unrotated bitmap is recycled once the rotated one exists, so two full-size images are
    // held only briefly.
    if (orientation != 0) {
      Bitmap rotateBmp = rotateBitmap(returnBmp, orientation);
      returnBmp.recycle();
      System.gc();
      returnBmp = rotateBmp;
    }
    if (returnBmp == null){
      throw new IOException("rotateBmp is null after decode/rotate");
    }
    // The copy is mutable and ARGB_8888, whatever config the decoder produced.
    return returnBmp.copy(Bitmap.Config.ARGB_8888, true);

  }

  public Bitmap  rotateBitmap(Bitmap bm, int rotation) {
    int bmOriginalWidth = bm.getWidth();
    int bmOriginalHeight = bm.getHeight();
    Matrix matrix = new Matrix();
    matrix.postRotate(rotation);
    if (bm.isMutable()) bm.setConfig(Bitmap.Config.ARGB_8888);
    // Filtering (true) smooths the rotated pixels; a 90 or 270 rotation swaps the width and height
    // of the result.
    return Bitmap.createBitmap(bm, 0, 0, bmOriginalWidth, bmOriginalHeight, matrix, true);
  }


}
