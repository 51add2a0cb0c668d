/*
 * Builds color adjustments for Android drawing. adjustHue appends a luminance-preserving hue
 * rotation to an existing ColorMatrix. applyLightness returns a PorterDuff filter that overlays
 * white or black.
 */
package app.core;

import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

public class HueUtil {

    /**
     * These luminance weights sum to 1, so together with the second set in adjustHue, each row's
     * sine terms cancel for a gray input and grays keep their value under any rotation.
     */
    private static float lumR = 0.213f;
    private static float lumG = 0.715f;
    private static float lumB = 0.072f;

    public static void adjustHue(ColorMatrix cm, float value) {
        // Clamps degrees to [-180, 180], then converts to radians. At 0 the matrix would be the
        // identity, so cm is left untouched.
        value = cleanValue(value, 180f) / 180f * (float) Math.PI;
        if (value == 0) {
            return;
        }
        float cosVal = (float) Math.cos(value);
        float sinVal = (float) Math.sin(value);
        float lumR2 = 0.143f;
        float lumG2 = 0.140f;
        float lumB2 = -0.283f;
        float mat[] = new float[25];
        mat[0] = lumR + cosVal * (1 - lumR) + sinVal * (-lumR);
        mat[1] = lumG + cosVal * (-lumG) + sinVal * (-lumG);
        mat[2] = lumB + cosVal * (-lumB) + sinVal * (1 - lumB);
        mat[3] = 0f;
        mat[4] = 0f;
        mat[5] = lumR + cosVal * (-lumR) + sinVal * lumR2;
        mat[6] = lumG + cosVal * (1 - lumG) + sinVal * lumG2;
        mat[7] = lumB + cosVal * (-lumB) + sinVal * lumB2;
        mat[8] = 0f;
        mat[9] = 0f;
        mat[10] = lumR + cosVal * (-lumR) + sinVal * (-(1 - lumR));
        mat[11] = lumG + cosVal * (-lumG) + sinVal * lumG;
        mat[12] = lumB + cosVal * (1 - lumB) + sinVal * lumB;
        mat[13] = 0f;
        mat[14] = 0f;
        mat[15] = 0f;
        mat[16] = 0f;
        mat[17] = 0f;
        // Index 18 keeps alpha unchanged; the last row is the homogeneous identity row.
        mat[18] = 1f;
        mat[19] = 0f;
        mat[20] = 0f;
        mat[21] = 0f;
        mat[22] = 0f;
        mat[23] = 0f;
        mat[24] = 1f;
        // postConcat applies the hue rotation after whatever cm already does.
        cm.postConcat(new ColorMatrix(mat));
    }

    /**
     * valor is a percent: positive values overlay white at that opacity, and other values overlay
     * black. For example, 50 gives alpha 12750/100 = 127. At 0 the alpha is 0, so nothing visible
     * changes.
     */
    public static PorterDuffColorFilter applyLightness(int valor) {
        if (valor > 0) {
            int alpha = (valor * 255) / 100;

            return new PorterDuffColorFilter(Color.argb(alpha, 255, 255, 255), PorterDuff.Mode.SRC_OVER);
        } else {
            valor *= -1;
            int alpha = (valor * 255) / 100;

            // SRC_ATOP draws the black only where the pixel already has alpha, so transparent
            // areas stay transparent.
            return new PorterDuffColorFilter(Color.argb(alpha, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
        }
    }

    private static float cleanValue(float p_val, float p_limit) {
        return Math.min(p_limit, Math.max(-p_limit, p_val));
    }
}
