/*
 * Rotates an integer point around a center by an angle in radians and truncates the result back to
 * int. With screen y pointing down, a positive angle turns counterclockwise on screen: center
 * (0,0), point (1,0) and angle PI/2 give (0,-1).
 */
package app.core;

import android.graphics.Point;

public class GeometryUtils {

    public static Point rotatePoint(final Point center, final Point point, final double angle) {
        int xc = point.x;
        int yc = point.y;
        int xp = center.x;
        int yp = center.y;
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        int x = (int) ((xc - xp) * cos + (yc - yp) * sin + xp);
        int y = (int) ((-(xc - xp) * sin) + (yc - yp) * cos + yp);
        return new Point(x, y);
    }
}
