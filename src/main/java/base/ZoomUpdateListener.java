package base;

/**
 * Receives the canvas zoom as a label ("150%") and a percentage whenever a pinch changes it.
 */
public interface ZoomUpdateListener {

    void onScaleEvent(String text, int newValue);
}
