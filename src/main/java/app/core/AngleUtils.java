/*
 * Geometry helpers for polygons given as arrays of android.graphics.Point in pixel coordinates.
 * Angles are in degrees in [0, 360), measured from the positive x axis. The angle and distance
 * helpers feed the point-moving methods, and the perimeter and distance methods feed
 * obterPontosReduzidos. sortPointsClockWise orders points by their angle around the vertex mean
 * from calculateCentroid. Polygons are treated as closed, so the edge from the last point back to
 * the first is always included.
 */
package app.core;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AngleUtils {

    /**
     * Degrees to radians: 180 gives PI.
     */
    public static double GrausParaRadians(double g) {
        return g * Math.PI / 180;
    }

    /**
     * Returns the direction from the first point to the second in degrees within [0, 360). For
     * example, (0,0) to (1,-1) gives atan2 -45, which becomes 315.
     */
    public static double angleBetween2Points(double x1, double y1, double x2, double y2) {
        double PI = Math.PI;
        double R = 180 / PI;
        double dx = x2 - x1;
        double dy = y2 - y1;
        double a = Math.atan2(dy, dx);//ret -PI < a <= PI
        double degree = a * R;
        // atan2 can be negative, so 360 is added to map the range (-180, 0) onto (180, 360).
        degree = degree < 0 ? 360 + degree : degree;
        return degree;
    }

    public static double angleBetween2Points(Point pOrigem, Point pDestino) {
        return angleBetween2Points(pOrigem.x, pOrigem.y, pDestino.x, pDestino.y);
    }

    /**
     * Devolve o perimetro de um poligo, cujas coordenadas dos vertices foram fornecidas como argumento.
     *
     * @param pontos Pontos que definem o vertice de um poligo
     * @return perimetro medido em pixel
     */
    public static double calcularPerimetroPoligono(Point[] pontos) {
        // Requires at least one point: an empty array fails at pontos[0], and a single point gives
        // 0.
        double distanciaPrecorrida = 0;

        for (int i = 0; i < pontos.length-1; i++) {
            Point atual = pontos[i];
            Point proximo = pontos[i+1];
            distanciaPrecorrida +=  distance(atual.x, atual.y, proximo.x, proximo.y);
        }

        // Adds the closing edge from the last vertex back to the first, so the result is the
        // closed perimeter.
        Point ponto0 = pontos[0];
        Point ultimoPonto = pontos[pontos.length-1];
        distanciaPrecorrida +=  distance(ponto0.x, ponto0.y, ultimoPonto.x, ultimoPonto.y);


        return distanciaPrecorrida;
    }

    /**
     * Returns the mean of the vertices, not the area centroid, truncated to int. Null entries are
     * skipped and not counted.
     */
    public static Point calculateCentroid(Point[] points) {
        double centroidX = 0, centroidY = 0;
        int count = points.length;

        for (int i = 0; i < points.length; i++) {
            Point point = points[i];
            if (point == null) {
                count--;
                continue;
            }
            centroidX += point.x;
            centroidY += point.y;
        }

        // With no non-null points, count is 0, so 0.0/0 gives NaN, and the int cast turns it into
        // 0, giving (0,0).
        centroidX /= count;
        centroidY /= count;

        return new Point((int) centroidX, (int) centroidY);
    }

    public static double distance(int x1, int y1, int x2, int y2) {
        // The differences are held in double, so squaring large pixel offsets cannot overflow int.
        double x = x1 - x2; //calculating number to square in next step
        double y = y1 - y2;
        double dist = 0;

        dist = x * x + y * y;       //calculating Euclidean distance
        dist = Math.sqrt(dist);
        dist = Math.abs(dist);

        return dist;
    }

    /**
     * Perpendicular distance from p to the infinite line through the two points, using
     * slope-intercept form. A vertical line has no slope, so its distance is the horizontal one.
     */
    public static double distanceToLine(double l1x, double l1y, double l2x, double l2y, Point p) {
        // A vertical line has no finite slope, so only the x offset matters. Example: the line x =
        // 3 and p = (5,9) give 2.
        if (l1x == l2x) {
            return Math.abs(p.x - l1x);
        }
        //Slope of line
        double m = (l1y - l2y) / (l1x - l2x);
        //Using "mx - y + b" the y-intercept is
        double b = l1y - (l1x * m);

        double px = p.x;

        //Change it to ax + by + c = 0
        //mx - y + b = 0
        double a = m;
        double bb = -1;
        double c = b;

        //you get
        //ax + by + c = 0
        //mx - y + c = 0

        double x = Math.abs((a * px + bb * p.y + c)) / Math.sqrt(a * a + bb * bb);

        // Worked example: the line through (0,0) and (2,2) with p = (0,2) gives m = 1 and b = 0,
        // so |0 - 2 + 0| / sqrt(2) ≈ 1.414.
        return x;
    }

    /**
     * Clamps i into [minAngulo, maxAngulo]. If minAngulo exceeds maxAngulo, the result is always
     * minAngulo.
     */
    public static double limitar(double i, double minAngulo, double maxAngulo) {
        return Math.max(Math.min(maxAngulo, i), minAngulo);
    }

    /**
     * True when exactly one argument is true, the same as a != b.
     */
    public static boolean logicalXOR(boolean a, boolean b) {
        return ((a || b) && !(a && b));
    }

    /**
     * Returns a new array with a's elements followed by b's. The Point references themselves are
     * shared, not duplicated.
     */
    public static Point[] mergeArray(Point[] a, Point[] b) {
        Point[] c = new Point[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);

        return c;
    }

    /**
     * For positive b the result is always in [0, b), unlike %. modulo(-1, 4) is 3.
     */
    public static int modulo(int a, int b) {
        int resto = a % b;
        return ((resto < 0) ? (resto + b) : resto);
    }

    /**
     * Replaces each non-null entry in place with a point moved distanciaInflaDeflate pixels toward
     * pDirecao; a negative distance moves it away. A point equal to pDirecao gets angle 0, so it
     * moves along +x.
     */
    public static void moverPontosDirecao(Point[] origem, Point pDirecao, double distanciaInflaDeflate) {
        for (int i = 0; i < origem.length; i++) {
            Point pContra = origem[i];
            if (pContra != null) {
                origem[i] = obterPontoDistancia(pContra, pDirecao, distanciaInflaDeflate);
            }
        }
    }

    /**
     * Span between the smallest and largest x; every element must be non-null.
     */
    public static int obterLargura(Point[] array) {

        int minX = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;

        for (Point point : array) {
            minX = Math.min(minX, point.x);
            maxX = Math.max(maxX, point.x);
        }
        return (maxX - minX);
    }

    /**
     * Returns the array element with the largest x, keeping the first one on ties. An empty array
     * returns the sentinel (MIN_VALUE, MIN_VALUE).
     */
    public static Point obterMaxX(Point... array) {
        Point max = new Point(Integer.MIN_VALUE, Integer.MIN_VALUE);

        for (Point point : array) {
            if (point.x > max.x) {
                max = point;
            }
        }
        return max;
    }

    /**
     * Mirror of obterMaxX. An empty array returns the sentinel (MAX_VALUE, MAX_VALUE).
     */
    public static Point obterMinX(Point... pontos) {
        Point min = new Point(Integer.MAX_VALUE, Integer.MAX_VALUE);

        for (Point point : pontos) {
            if (point.x < min.x) {
                min = point;
            }
        }
        return min;
    }

    public static Point obterPontoConsiderandoDistanciaAngulo(Point currentPoint, double angulo, double distance) {
        double x = currentPoint.x + distance * Math.cos(angulo * Math.PI / 180);
        // Rounds to the nearest pixel, whereas obterPontoDistancia truncates toward zero.
        x = Math.round(x);
        double y = currentPoint.y + distance * Math.sin(angulo * Math.PI / 180);
        y = Math.round(y);

        return new Point((int) x, (int) y);
    }

    /**
     * Moves distance pixels from pOrigem along the direction to pDestino. This is not clamped, so
     * a distance longer than the segment overshoots pDestino.
     */
    public static Point obterPontoDistancia(Point pOrigem, Point pDestino, double distance) {
        double angulo = angleBetween2Points(pOrigem, pDestino);

        double x = pOrigem.x + distance * Math.cos(GrausParaRadians(angulo));
        double y = pOrigem.y + distance * Math.sin(GrausParaRadians(angulo));

        return new Point((int) x, (int) y);
    }

    /**
     * Integer division truncates toward zero: (1,1) and (2,4) give (1,2).
     */
    private static Point obterPontoMedio(Point p1, Point p2) {
        int ptx = (p1.x + p2.x) / 2;
        int pty = (p1.y + p2.y) / 2;
        return new Point(ptx, pty);
    }

    /**
     * Element i is the midpoint of edge i→i+1. The last element uses the closing edge back to
     * point 0.
     */
    public static Point[] obterPontoMedio(Point[] originais) {
        Point[] pontos = new Point[originais.length];
        Point p1;
        Point p2;
        for (int i = 0; i < originais.length; i++) {
            if (i == originais.length - 1) {
                p1 = originais[i];
                p2 = originais[0];
            } else {
                p1 = originais[i];
                p2 = originais[i + 1];
            }
            pontos[i] = obterPontoMedio(p1, p2);
        }

        return pontos;
    }

    /**
     * A partir de um array de Point, uma quantidade de pontos são extraídos em intervalos equidistantes.
     *
     * @param pontos                   Poligo origem
     * @param quantidadePontosDesejados Nova quantidade de pontos desejados
     * @return Array de tamanho 'quantidadePontosDesejados'
     */
    public static Point[] obterPontosReduzidos(Point[] pontos, int quantidadePontosDesejados) {
        // Walks the closed outline and, each time the cumulative length passes the next multiple
        // of perimeter/n, places a point on the current edge. At most one point is placed per
        // edge. The last threshold would equal perimeter + step and can never be passed, so at
        // most n points come from the loop. Example: a square with side 10 and n = 4 has step 10.
        // Edge 0 reaches exactly 10, which is not greater, so no point is placed. Edges 1 to 3
        // each place a point at offset 0, giving vertices 1, 2 and 3, and the fallback adds vertex
        // 0.
        Point[] pontosResultados = new Point[quantidadePontosDesejados];
        double tamanhoPoligono = calcularPerimetroPoligono(pontos);
        double distanciaPercorrida = 0;
        double distanciaParaPercorrer = tamanhoPoligono / quantidadePontosDesejados;
        double proximoPonto = distanciaParaPercorrer;
        double distanciaBase = 0;
        int indiceResultado = 0;

        for (int i = 0; i < pontos.length; i++) {
            Point pAtual;
            Point pProximo;

            if (i == pontos.length - 1) {
                pAtual = pontos[i];
                pProximo = pontos[0];
            } else {
                pAtual = pontos[i];
                pProximo = pontos[i + 1];
            }

            distanciaPercorrida += distance(pAtual.x, pAtual.y, pProximo.x, pProximo.y);
            System.out.println("MathUtil.obterPontosReduzidos distanciaPercorrida : " + distanciaPercorrida + " ; proximoPonto : " + proximoPonto);
            // Strictly greater, so a threshold that lands exactly on a vertex is taken on the next
            // edge, at offset 0 from its start.
            if (distanciaPercorrida > proximoPonto) {
                System.out.println("MathUtil.obterPontosReduzidos criando ponto " + indiceResultado);
                // distanciaBase is the cumulative length before this edge, so the difference is
                // the offset along this edge.
                Point novoPonto = obterPontoDistancia(pAtual, pProximo, proximoPonto - distanciaBase);
                proximoPonto += distanciaParaPercorrer;
                pontosResultados[indiceResultado] = novoPonto;
                indiceResultado++;
            }

            // Must be updated after the check so that the next edge measures its offset from its
            // own start.
            distanciaBase = distanciaPercorrida;
        }

        // Fills only one missing slot, with the first vertex; any further unfilled slots stay
        // null.
        if (indiceResultado < quantidadePontosDesejados) {
            System.out.println("MathUtil.obterPontosReduzidos PRECISAVA DE MAIS UM PONTO. evitando crash");
            pontosResultados[indiceResultado] = pontos[0];
            indiceResultado++;
        }

        System.out.println("MathUtil.obterPontosReduzidos tamanho do array : " + indiceResultado);
        return pontosResultados;
    }

    /**
     * Angles grow from +x toward +y. With screen y pointing down, ascending order runs clockwise
     * on screen. Nulls are dropped, so the result can be shorter than the input, and it holds new
     * Point copies.
     */
    public static Point[] sortPointsClockWise(Point[] originais) {
        System.out.println("MathUtil.sortPointsClockWise");
        List<PointOrder> pointsOrderlist = new ArrayList<>();
        PointOrder pointOrder;
        Point centroid = calculateCentroid(originais);
        for (int i = 0; i < originais.length; i++) {
            if (originais[i] != null) {
                pointOrder = new PointOrder();
                pointOrder.angulo = angleBetween2Points(centroid.x, centroid.y, originais[i].x, originais[i].y);
                pointOrder.point = new Point(originais[i].x, originais[i].y);
                pointsOrderlist.add(pointOrder);
            }
        }

        Point[] fimArray = new Point[pointsOrderlist.size()];

        Collections.sort(pointsOrderlist, new Comparator<PointOrder>() {
            @Override
            public int compare(PointOrder lhs, PointOrder rhs) {
                return Double.compare(lhs.angulo, rhs.angulo);
            }
        });

        for (int i = 0; i < pointsOrderlist.size(); i++) {
            fimArray[i] = pointsOrderlist.get(i).point;
        }

        return fimArray;
    }

    /**
     * Pairs a point with its angle around the centroid so that the sort can order points by angle.
     */
    static class PointOrder {

        double angulo;
        Point point;
    }
}
