/*
 * Crops a uniform border off an Android bitmap by reading all pixels into one row-major array,
 * then counting the rows at top and bottom and the columns at left and right that hold only the
 * border color.
 */
package app.core;

import android.graphics.Bitmap;

public class BitmapTrimmer {

    // Crops away the outer rows and columns that hold only borderColor
    public static Bitmap trimBorderColor(Bitmap bitmap, int borderColor) {
        int top = 0;
        int bottom = 0;
        int left = 0;
        int right = 0;
        final int size = bitmap.getHeight() * bitmap.getWidth();
        final int[] pixels = new int[size];
        int i = 0;
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (i = 0; i < size; i++) {
            if (pixels[i] != borderColor) {
                // Index i sits at row i / width; for example, width 10 with the first non-border
                // pixel at index 23 gives top = 2.
                top = i / bitmap.getWidth();
                break;
            }
        }

        outerLoop1:
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (i = x; i < size; i += bitmap.getWidth()) {
                if (pixels[i] != borderColor) {
                    left = i % bitmap.getWidth();
                    break outerLoop1;
                }
            }
        }

        for (i = size - 1; i >= 0; i--) {
            if (pixels[i] != borderColor) {
                // Counts the rows after the last non-border pixel: width 10, size 80 and a last
                // hit at index 66 give (79 - 66) / 10 = 1.
                bottom = (size - 1 - i) / bitmap.getWidth();
                break;
            }
        }

        outerLoop2:
        for (int x = size - 1; x >= 0; x--) {
            for (i = x; i >= 0; i -= bitmap.getWidth()) {
                if (pixels[i] != borderColor) {
                    // Counts the columns to the right of the hit: a hit in column 6 of width 10
                    // gives right = 3.
                    right = bitmap.getWidth() - 1 - (i % bitmap.getWidth());
                    break outerLoop2;
                }
            }
        }
        final int newWidth = bitmap.getWidth() - left - right;
        final int newHeight = bitmap.getHeight() - top - bottom;

        // If every pixel equals the border color, all four counts stay 0 and the crop spans the
        // whole bitmap.
        if (newWidth > 0 && newHeight > 0) {
            bitmap =
                    Bitmap.createBitmap(
                            bitmap,
                            left,
                            top,
                            bitmap.getWidth() - left - right,
                            bitmap.getHeight() - top - bottom);
        }
        return bitmap;
    }

}
