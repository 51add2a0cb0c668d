// Stand-in for a JNI image library (its native code is not available): the same filters in Java,
// on ARGB_8888 pixels in an int[] of width*height (row after row). Both erasers return how many
// pixels they made fully transparent.
package br.com.blackmountain.util.filters;

public final class NativeFilter {

    private NativeFilter() {
    }

    /** Whether the filters can run; the Java versions always can. */
    public static boolean check() {
        return true;
    }

    /**
     * Flood erase: makes transparent the 4-connected region around (x, y) whose pixels lie within
     * threshold of the start pixel, the squared distance summed over the A, R, G and B channels.
     */
    public static int NativeFloodEraser(int width, int height, int[] pixels, int size, int x, int y, int threshold) {
        if (x < 0 || y < 0 || x >= width || y >= height || width * height > size) {
            return 0;
        }
        int seed = pixels[y * width + x];
        boolean[] seen = new boolean[width * height];
        int[] stack = new int[width * height];
        int top = 0;
        int erased = 0;
        stack[top++] = y * width + x;
        seen[y * width + x] = true;
        while (top > 0) {
            int index = stack[--top];
            int color = pixels[index];
            if (distance(color, seed) > threshold) {
                continue;
            }
            if ((color >>> 24) != 0) {
                erased++;
            }
            pixels[index] = color & 0x00FFFFFF;
            int px = index % width;
            int py = index / width;
            if (px > 0 && !seen[index - 1]) {
                seen[index - 1] = true;
                stack[top++] = index - 1;
            }
            if (px < width - 1 && !seen[index + 1]) {
                seen[index + 1] = true;
                stack[top++] = index + 1;
            }
            if (py > 0 && !seen[index - width]) {
                seen[index - width] = true;
                stack[top++] = index - width;
            }
            if (py < height - 1 && !seen[index + width]) {
                seen[index + width] = true;
                stack[top++] = index + width;
            }
        }
        return erased;
    }

    /**
     * Brush-line erase: lowers the alpha of the pixels within radius of each point of the line from
     * (x0, y0) to (x1, y1): by 55 at the brush centre, falling to nothing where the squared distance
     * reaches 55/255 of the squared radius.
     */
    public static int NativeAlphaFill(int width, int height, int[] pixels, int size,
                                      int x0, int y0, int x1, int y1, int radius) {
        int erased = 0;
        int steps = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
        for (int step = 0; step <= steps; step++) {
            int cx = steps == 0 ? x0 : x0 + Math.round((x1 - x0) * (float) step / steps);
            int cy = steps == 0 ? y0 : y0 + Math.round((y1 - y0) * (float) step / steps);
            erased += brush(width, height, pixels, size, cx, cy, radius);
        }
        return erased;
    }

    private static int brush(int width, int height, int[] pixels, int size, int cx, int cy, int radius) {
        int erased = 0;
        double radiusSquared = (double) radius * radius;
        for (int y = Math.max(cy - radius, 0); y <= Math.min(cy + radius, height - 1); y++) {
            for (int x = Math.max(cx - radius, 0); x <= Math.min(cx + radius, width - 1); x++) {
                int dx = x - cx;
                int dy = y - cy;
                double distanceSquared = dx * dx + dy * dy;
                int index = y * width + x;
                if (distanceSquared > radiusSquared || index >= size) {
                    continue;
                }
                int loss = (int) Math.max(55 - 255 * distanceSquared / radiusSquared, 0);
                int alpha = pixels[index] >>> 24;
                if (loss == 0 || alpha == 0) {
                    continue;
                }
                int newAlpha = Math.max(alpha - loss, 0);
                pixels[index] = (newAlpha << 24) | (pixels[index] & 0x00FFFFFF);
                if (newAlpha == 0) {
                    erased++;
                }
            }
        }
        return erased;
    }

    private static int distance(int a, int b) {
        int sum = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int d = ((a >>> shift) & 0xFF) - ((b >>> shift) & 0xFF);
            sum += d * d;
        }
        return sum;
    }
}
